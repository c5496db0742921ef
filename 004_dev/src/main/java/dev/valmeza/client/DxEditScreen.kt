/*
 * Shows an editor for one milestone, looked up by id in DxClientState on every access, so it
 * reflects server updates and notices deletion. drawBody lays the controls out top to bottom by
 * advancing a running y. Each control's callback sends one change through DxClientState.send. The
 * mode, dex and number controls send at once through set, while the title is sent only by
 * commitTitle. wantedHeight sizes the scrollable body, and SmoothScroll keeps the offset between
 * frames. drawBody records which reward icon is hovered, and drawOverlay then draws its tooltip.
 */
package dev.valmeza.client

import com.google.gson.JsonObject
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * แก้หนึ่งไมล์สโตน — เลือกรูปแบบ (Pokedex รวม / รายภูมิภาค / ทุก N ตัว), ตั้งเปอร์เซ็นต์หรือจำนวนตัว,
 * ชื่อขั้น และรายการรางวัล — กดแถว → [DxRewardEditScreen] เพื่อแก้ละเอียด หรือกด ✖ เพื่อลบทันที
 *
 * การเปลี่ยนรูปแบบ/Dex/ตัวเลข ส่งไปเซิร์ฟทันที ส่วนชื่อขั้นส่งเมื่อกด Set, commit ช่อง หรือตอนออกจากหน้า
 */
@Environment(EnvType.CLIENT)
class DxEditScreen(parent: class_437?, private val id: String) : DxBaseScreen("Edit Milestone", parent) {

    /**
     * The zero bounds are placeholders; drawBody calls setBounds each frame before render.
     */
    private val titleField = DxField(0, 0, 0, 0, "ชื่อขั้น (เว้นว่าง = ตั้งให้อัตโนมัติ)", maxLength = 64)
    /**
     * The milestone title is copied into the field only once, otherwise every frame would
     * overwrite what the user is typing.
     */
    private var titleSeeded = false
    private val bodySm = SmoothScroll(18f)
    private val bodyScroll: Int
        get() = bodySm.value
    /**
     * Recomputed in every drawBody; until the first frame it is 0, so the wheel is ignored.
     */
    private var maxScroll = 0
    /**
     * Cleared at the start of each drawBody and set only while a reward icon is under the mouse.
     */
    private var hoveredReward: DxRewardView? = null
    private var tipX = 0
    private var tipY = 0

    /**
     * Null once the milestone is deleted or no state is loaded, so every user re-checks it.
     */
    private val ms
        get() = DxClientState.state?.find(id)

    private fun modeOptions(): List<Pair<String, String>> = listOf(
        "GLOBAL" to "Pokedex รวม",
        "DEX" to "รายภูมิภาค",
        "STEP" to "ทุก N ตัว"
    )

    private fun dexOptions(): List<Pair<String, String>> =
        DxClientState.state?.dexList?.map { it.id to it.label } ?: emptyList()

    override fun panelWidth() = 420

    /** ความสูงเนื้อหาที่ "อยาก" จะเป็น — ความสูงที่วาดจริงอาจถูกตัดให้พอดีพื้นที่ที่มี แล้วใช้สกอร์ลแทน */
    private fun wantedHeight(): Int {
        // A removed milestone only shows a one-line message, so a fixed 80 is enough.
        val m = ms ?: return 80
        var h = 4
        val w = contentW - 8
        // Example for a non-dex percent milestone with 3 rewards: 4 + (chip row + 8) + 14 + 26 +
        // 20 + 3*22 + 6, which is 136 plus the chip row height.
        h += chipRowHeight(w, modeOptions()) + 8
        if (m.isDex) h += chipRowHeight(w, dexOptions()) + 8
        h += if (m.isStep) 36 else 14      // slider เปอร์เซ็นต์ ~14 / slider N ตัว + สูงสุด ~36
        h += 26                            // ชื่อขั้น (label + ช่อง+ปุ่ม Set) ~18 + ช่องว่าง ~8
        h += 20                            // หัว "รางวัล n/12"
        // An empty list still reserves one row for the "no rewards" hint.
        h += (m.rewardList.size.coerceAtLeast(1)) * REWARD_H
        return h + 6
    }

    /**
     * The extra height is reached by scrolling, with maxScroll taken from the unclamped
     * wantedHeight.
     */
    override fun contentHeight(): Int = wantedHeight().coerceAtMost(availableContentH())

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hoveredReward = null
        tipX = realMouseX; tipY = realMouseY
        val m = ms
        if (m == null) {
            context.method_25300(field_22793, "§cขั้นนี้ถูกลบไปแล้ว",
                panelX + panelW / 2, contentTop + 20, 0xFFFFFF)
            return
        }
        if (!titleSeeded) {
            titleField.text = m.title
            titleSeeded = true
        }

        // สกอร์ลถ้าเนื้อหา "อยากจะสูง" กว่าพื้นที่วาดจริง
        val avail = contentBottom - contentTop
        // For example, wanted 300 with 200 available gives a maxScroll of 100. It is 0 when
        // everything fits.
        maxScroll = (wantedHeight() - avail).coerceAtLeast(0)
        // Ticked before bodyScroll is read below, so the offset stays within 0..maxScroll.
        bodySm.tick(maxScroll)
        if (maxScroll > 0) {
            scrollbar(context, contentRight - 3, contentTop, avail, wantedHeight(), avail, bodyScroll) {
                bodySm.drag(it)
            }
        }
        // The body narrows by 8 only when the scrollbar is drawn, keeping rows clear of it.
        val bodyW = contentW - if (maxScroll > 0) 8 else 0
        val rightEdge = contentLeft + bodyW

        // Subtracting bodyScroll moves all content up as the user scrolls down.
        var y = contentTop + 4 - bodyScroll
        // โหมด (ปุ่มเลือก)
        y += chipRow(context, contentLeft, y, rightEdge, mouseX, mouseY, modeOptions(), m.mode) {
            set("mode", it)
        }
        y += 8
        if (m.isDex) {
            val dexes = dexOptions()
            // With no dex list, a 14 px error line stands in for the chip row.
            if (dexes.isEmpty()) {
                context.method_51433(field_22793, "§cยังอ่าน Pokedex ของ Cobblemon ไม่ได้",
                    contentLeft, y, 0xFFFFFF, false)
                y += 14
            } else {
                y += chipRow(context, contentLeft, y, rightEdge, mouseX, mouseY, dexes, m.dexId) {
                    set("dexId", it)
                }
            }
            y += 8
        }
        if (m.isStep) {
            // The value is converted to Int before set, so the server receives a JSON integer. The
            // range is 1–500 in steps of 1.
            y += slider(context, "everyN", contentLeft, y, bodyW, mouseX, mouseY,
                "§7ทุกกี่ตัว", m.everyN.toDouble(), 1.0, 500.0, 1.0,
                { "${it.toInt()} ตัว" }) { set("everyN", it.toInt()) } + 4
            // A maxRepeat of 0 is labelled unlimited. The range is 0–200.
            y += slider(context, "maxRepeat", contentLeft, y, bodyW, mouseX, mouseY,
                "§7สูงสุดกี่ครั้ง", m.maxRepeat.toDouble(), 0.0, 200.0, 1.0,
                { if (it <= 0) "ไม่จำกัด" else "${it.toInt()} ครั้ง" }) { set("maxRepeat", it.toInt()) } + 4
        } else {
            // Percent stays a Double, in 0.5 steps from 1 to 100.
            y += slider(context, "percent", contentLeft, y, bodyW, mouseX, mouseY,
                "§7ต้องถึงกี่ %", m.percent, 1.0, 100.0, 0.5, { DxUi.pct(it) }) { set("percent", it) }
        }
        y += 8
        // ชื่อขั้น — ช่องกรอกต่อจาก label, ปุ่ม Set ชิดขวา
        val labelW = DxUi.width("§7ชื่อขั้น") + 6
        context.method_51433(field_22793, "§7ชื่อขั้น", contentLeft, DxUi.centerY(y, 18),
            0xC8C8CC, false)
        val setW = 54
        // The field fills the space between the label and the 54 px Set button, but is never
        // narrower than 40. For example, bodyW 404 and labelW 40 give 304.
        titleField.setBounds(contentLeft + labelW, y + 2, (bodyW - labelW - setW - 6).coerceAtLeast(40), 14)
        titleField.render(context)
        // Reassigned every frame, so it always runs commitTitle on this screen.
        titleField.onCommit = { commitTitle() }
        button(context, rightEdge - setW, y, setW, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Set") { commitTitle() }
        y += 26

        // รางวัล
        context.method_51433(field_22793, "§7รางวัล §f${m.rewardList.size}§7/12",
            contentLeft, y, 0xC8C8CC, false)
        y += 12
        val currency = DxClientState.state?.currency ?: ""
        if (m.rewardList.isEmpty()) {
            context.method_51433(field_22793, "§8ยังไม่มีรางวัล — กด Add Reward ด้านล่าง",
                contentLeft + 4, y + 4, 0xFFFFFF, false)
        } else m.rewardList.forEachIndexed { idx, r ->
            val ry = y + idx * REWARD_H
            // Only rows that overlap the visible content area are drawn.
            if (ry + REWARD_H >= contentTop && ry <= contentBottom)
                drawRewardRow(context, m, r, idx, contentLeft, ry, bodyW, mouseX, mouseY, currency)
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Returning false when nothing overflows leaves the wheel event unhandled here.
        if (maxScroll <= 0) return false
        bodySm.wheel(verticalAmount)
        return true
    }

    private fun drawRewardRow(
        context: class_332, m: DxMilestoneView, r: DxRewardView, idx: Int,
        x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int, currency: String
    ) {
        // The bottom 2 px of each REWARD_H row are a gap and do not count as hovered.
        val hovered = mouseX in x until (x + w) && mouseY in y until (y + REWARD_H - 2)
        context.method_25294(x, y, x + w, y + REWARD_H - 2, if (hovered) 0x55253040 else 0x33000000)
        // ปุ่มลบทางขวาสุด
        val delW = 16
        val delX = x + w - delW - 4
        // ไอคอน
        val stack = DxRewardRender.stackOf(r)
        if (!stack.method_7960()) {
            DxUi.drawItemCell(context, stack, x + 4, y + 2)
            // The tooltip target is set only over the 18 px icon cell, not the whole row.
            if (mouseX in (x + 4)..(x + 22) && mouseY in (y + 2)..(y + 20)) hoveredReward = r
        }
        // ข้อความสรุป — กดเพื่อแก้ละเอียด
        val nameX = x + 26
        val nameW = (delX - nameX - 8).coerceAtLeast(40)
        DxUi.drawStyled(context, DxRewardRender.summaryLine(r, currency), nameX, DxUi.centerY(y, 20), nameW)
        // The clickable area stops before the delete button, so a delete click does not also open
        // the editor.
        hit(x, y, w - delW - 8, 20) {
            field_22787?.method_1507(DxRewardEditScreen(this, m.id, idx))
        }
        // ปุ่มลบ
        val overDel = mouseX in delX until (delX + delW) && mouseY in y until (y + REWARD_H - 2)
        context.method_25300(field_22793, if (overDel) "§c✖" else "§7✖",
            delX + delW / 2, DxUi.centerY(y, 20), 0xFFFFFF)
        hit(delX, y, delW, 20) {
            // The status text is set right after sending; the row disappears once new state
            // arrives.
            status = "§eลบรางวัลแล้ว"
            DxClientState.send("rw_del", JsonObject().apply {
                addProperty("msId", m.id); addProperty("index", idx)
            })
        }
    }

    private fun commitTitle() {
        val m = ms ?: return
        // An unchanged title sends nothing.
        if (titleField.text == m.title) {
            status = "§7ชื่อเดิมอยู่แล้ว"
            return
        }
        // A blank title is shown as automatic, and the blank text itself is what gets sent.
        status = "§aตั้งชื่อเป็น \"${titleField.text.ifBlank { "อัตโนมัติ" }}\" แล้ว"
        DxClientState.send("ms_set", JsonObject().apply {
            addProperty("id", id); addProperty("field", "title"); addProperty("value", titleField.text)
        })
    }

    private fun set(field: String, value: Any) {
        status = "§aบันทึกแล้ว"
        DxClientState.send("ms_set", JsonObject().apply {
            addProperty("id", id); addProperty("field", field)
            // Int and Double values go out as JSON numbers. Anything else, such as the mode or
            // dexId strings, is sent as text.
            when (value) {
                is Int -> addProperty("value", value)
                is Double -> addProperty("value", value)
                else -> addProperty("value", value.toString())
            }
        })
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val m = ms
        // Adding is blocked once 12 rewards exist, matching the "/12" header, or when the
        // milestone is gone.
        val canAdd = m != null && m.rewardList.size < 12
        button(context, panelX + 8, footerY, 120, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "+ Add Reward", canAdd) {
            // An index of -1 asks DxRewardEditScreen for a new reward instead of editing an
            // existing one.
            field_22787?.method_1507(DxRewardEditScreen(this, id, -1))
        }
        val doneW = 90
        button(context, panelX + panelW - doneW - 8, footerY, doneW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Back") {
            back()
        }
    }

    override fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {
        hoveredReward?.let { DxRewardRender.drawTooltip(context, field_22793, it, tipX, tipY,
            DxClientState.state?.currency ?: "") }
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        // A click outside the content area drops the title field's focus and leaves the click
        // unconsumed.
        if (!inContent(mouseY)) { titleField.focused = false; return false }
        return titleField.mouseClicked(mouseX, mouseY)
    }

    override fun keysHandled(keyCode: Int) = titleField.keyPressed(keyCode)
    override fun charsHandled(chr: Char) = titleField.charTyped(chr)

    /** ปิดหน้า — commit ชื่อที่ค้างไว้ก่อน */
    override fun back() {
        // The titleSeeded check keeps the never-filled empty field from sending a blank title. If
        // the milestone is gone, commitTitle returns without sending.
        if (titleSeeded && titleField.text != (ms?.title ?: "")) commitTitle()
        super.back()
    }

    companion object {
        /**
         * Row pitch is 22 px, with 20 px of background and a 2 px gap.
         */
        private const val REWARD_H = 22
    }
}
