/*
 * Edits the reward list for one time tier or one weekly rank and sends it to the server. Rows
 * start from the JSON array given to the constructor, grow through an item picker and shrink
 * through per-row delete buttons. Each render rebuilds the list of clickable rectangles, and the
 * mouse handler checks that list, so a click only reaches controls drawn in the latest frame.
 * Saving turns the rows back into JSON, checks the minutes field in tier mode, sends one network
 * message and returns to the parent screen.
 */
package dev.zalmevex.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.ixvonor.ui.HItemPickerScreen
import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7225
import org.lwjgl.glfw.GLFW

/**
 * จัดไอเท็มรางวัลของ "ระดับเวลา" หรือ "อันดับประจำสัปดาห์"
 * — แก้จำนวนนาที + ลิสต์ของ (เพิ่ม/ลบ, ไอเท็มซ้ำได้) → บันทึก
 * @param originalMinutes != null = แก้ระดับ ; rank != null = แก้อันดับ
 */
@Environment(EnvType.CLIENT)
class StRewardScreen(
    private val parent: class_437?,
    private val titleText: String,
    private val originalMinutes: Int?,
    private val rank: Int?,
    initial: JsonArray?,
) : class_437(class_2561.method_43470("Rewards")) {

    /**
     * One reward entry: the item as SNBT text, its amount, a display name kept only for the saved
     * JSON, and an icon stack that stays empty for rows loaded from JSON until they are decoded at
     * draw time.
     */
    private class Row(val snbt: String, val count: Int, val display: String, val icon: class_1799)
    private val rows = ArrayList<Row>()
    private val minutesField = HTextField(0, 0, 54, 16, "นาที", 4, true)
    private var scroll = 0
    private val sbar = SmoothBar(12f)
    private var contentH = 0
    private var viewH = 0
    private var status = ""
    /**
     * Decoded stacks keyed by SNBT text, so each distinct string is parsed once, including failed
     * parses that yield the empty stack.
     */
    private val iconCache = HashMap<String, class_1799>()
    /**
     * Click targets collected during render and read by the mouse handler; cleared at the start of
     * every frame.
     */
    private val hits = ArrayList<StHit>()

    init {
        // Entries without an itemSnbt string are skipped; a missing count defaults to 1 and a
        // missing display to an empty string.
        initial?.forEach { e ->
            val o = e.asJsonObject
            val snbt = o.get("itemSnbt")?.asString ?: return@forEach
            rows.add(Row(snbt, o.get("count")?.asInt ?: 1, o.get("display")?.asString ?: "", class_1799.field_8037))
        }
        // A null or non-positive minute value leaves the field blank, so save refuses it until a
        // positive number is typed.
        minutesField.setValue(if (originalMinutes != null && originalMinutes > 0) originalMinutes.toString() else "")
    }

    override fun method_25421() = false

    /**
     * Parses SNBT with the current world's registry access; with no client or world loaded, or on
     * any parse error, it returns the empty stack, which render shows as an unreadable item.
     */
    private fun decode(snbt: String): class_1799 {
        val mc = field_22787 ?: return class_1799.field_8037
        val lvl = mc.field_1687 ?: return class_1799.field_8037
        return runCatching {
            class_1799.method_57360(lvl.method_30349() as class_7225.class_7874, class_2522.method_10718(snbt)).orElse(class_1799.field_8037)
        }.getOrDefault(class_1799.field_8037)
    }

    private fun icon(snbt: String) = iconCache.getOrPut(snbt) { decode(snbt) }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        // The panel is at most 340 by 210, keeps a 10-pixel margin on each side in small windows
        // and is then centered; a 300-wide window gives W = 280 and x = 10.
        val W = minOf(340, field_22789 - 20)
        val H = minOf(210, field_22790 - 20)
        val x = (field_22789 - W) / 2
        val y = (field_22790 - H) / 2
        GameUi.panel(ctx, x, y, W, H)

        ctx.method_25303(field_22793, "§7‹ Back", x + 8, y + 7, 0xFFFFFF)
        hits.add(StHit(x + 6, y + 5, 44, 12) { method_25419() })
        ctx.method_25300(field_22793, "§6$titleText", x + W / 2, y + 7, 0xFFFFFF)

        val pad = 10
        val ix = x + pad
        val iw = W - pad * 2
        var cy = y + 26

        // The minutes field is drawn only in tier mode and pushes everything below it down by 24
        // pixels.
        if (originalMinutes != null) {
            ctx.method_25303(field_22793, "§7ครบกี่นาที", ix, cy + 4, 0xFFFFFF)
            minutesField.x = ix + 64; minutesField.y = cy
            minutesField.render(ctx, field_22793)
            cy += 24
        }

        ctx.method_25303(field_22793, "§eของรางวัล", ix, cy, 0xFFFFFF)
        val addW = 96
        HUi.button(ctx, field_22793, ix + iw - addW, cy - 4, addW, 16, mouseX, mouseY, 0xEE3478D8.toInt(), "+ Add item")
        hits.add(StHit(ix + iw - addW, cy - 4, addW, 16) {
            HUi.click()
            field_22787?.method_1507(HItemPickerScreen(this, "เลือกของรางวัล") { sel ->
                if (sel.snbt.length <= 24000) {
                    rows.add(Row(sel.snbt, sel.amount, sel.stack.method_7964().string, sel.stack))
                    status = "§aเพิ่มแล้ว"
                } else status = "§cไอเทมนี้ข้อมูลใหญ่เกินไป ใส่ไม่ได้"
            })
        })
        cy += 14

        val footY = y + H - 24
        // The list fills the space between the header and the footer, leaving 6 pixels above the
        // footer.
        val listH = footY - cy - 6
        ctx.method_25294(ix, cy, ix + iw, cy + listH, 0x22000000)
        val rowH = 18
        // The scroll bar gets the total content height of 18 pixels per row and the visible
        // height, and returns the current offset; 10 rows give 180 against, say, a 120-pixel list.
        scroll = sbar.tick(rows.size * rowH, listH)
        ctx.method_44379(ix, cy, ix + iw, cy + listH)
        var ry = cy - scroll
        for ((i, r) in rows.withIndex()) {
            // Rows that are partly visible are still drawn and cut off by the clip region; rows
            // wholly outside it are skipped.
            if (ry + rowH >= cy && ry <= cy + listH) {
                ctx.method_25294(ix, ry, ix + iw, ry + rowH - 1, if (i % 2 == 0) 0x33000000 else 0x22000000)
                // Rows added from the picker already carry a stack; loaded rows fall back to the
                // cached decode.
                val st = if (r.icon.method_7960()) icon(r.snbt) else r.icon
                if (!st.method_7960()) { ctx.method_51427(st, ix + 3, ry + 1); ctx.method_51431(field_22793, st, ix + 3, ry + 1) }
                val name = if (st.method_7960()) "§c<อ่านไอเทมไม่ได้>" else st.method_7964().string
                val main = HUi.trimW(field_22793, "§f$name §7x${r.count}", iw - 46)
                ctx.method_25303(field_22793, main, ix + 24, HUi.centerY(field_22793, ry, rowH - 1), 0xFFFFFF)
                val rx = ix + iw - 14
                ctx.method_25303(field_22793, "§c✖", rx, HUi.centerY(field_22793, ry, rowH - 1), 0xFFFFFF)
                // A delete target is added only when the whole row lies inside the list, so the
                // hidden part of a clipped row cannot be clicked.
                if (ry >= cy && ry + rowH <= cy + listH) {
                    // The index is captured now and used on click; the next frame rebuilds every
                    // target from the shortened list.
                    val idx = i
                    hits.add(StHit(rx - 3, ry, 17, rowH) { HUi.click(); rows.removeAt(idx) })
                }
            }
            ry += rowH
        }
        ctx.method_44380()
        contentH = ry + scroll - cy; viewH = listH
        sbar.render(ctx, ix + iw + 2, cy, listH, mouseX, mouseY)
        if (rows.isEmpty()) ctx.method_25303(field_22793, "§8ยังไม่มีของรางวัล — กด Add item", ix + 4, cy + 4, 0xFFFFFF)

        // The status text is trimmed to leave 160 pixels of room for the Save button.
        if (status.isNotEmpty()) ctx.method_25303(field_22793, HUi.trimW(field_22793, status, iw - 160), ix, footY + 4, 0xFFFFFF)
        val saveX = x + W - pad - 74
        HUi.button(ctx, field_22793, saveX, footY, 74, 16, mouseX, mouseY, 0xCC1EA64C.toInt(), "Save")
        hits.add(StHit(saveX, footY, 74, 16) { HUi.click(); save() })

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun save() {
        val arr = JsonArray()
        for (r in rows) {
            val o = JsonObject()
            o.addProperty("itemSnbt", r.snbt); o.addProperty("count", r.count); o.addProperty("display", r.display)
            arr.add(o)
        }
        // In tier mode the new and the original minutes are both sent; invalid input sets the
        // status and returns without sending or closing.
        if (originalMinutes != null) {
            val min = minutesField.text.toIntOrNull()
            if (min == null || min <= 0) { status = "§cใส่จำนวนนาทีให้ถูกต้อง"; return }
            StNet.send("admin_save_tier") { addProperty("minutes", min); addProperty("originalMinutes", originalMinutes); add("rewards", arr) }
        } else if (rank != null) {
            StNet.send("admin_save_weekly") { addProperty("rank", rank); add("rewards", arr) }
        }
        // The screen closes right after sending, without waiting for any reply.
        method_25419()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The scroll bar gets the first claim. The minutes field then sees every left click,
            // and hit targets are checked newest first, so controls drawn later win where they
            // overlap.
            if (sbar.clicked(mouseX, mouseY)) return true
            minutesField.click(mouseX, mouseY)
            for (i in hits.indices.reversed()) if (hits[i].inside(mouseX, mouseY)) { hits[i].action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * The wheel is always consumed and goes only to the scroll bar, wherever the pointer is.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean { sbar.wheel(vAmount); return true }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean { if (sbar.dragged(mouseY)) return true; return super.method_25403(mouseX, mouseY, button, dx, dy) }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean { if (sbar.released()) return true; return super.method_25406(mouseX, mouseY, button) }
    override fun method_25400(ch: Char, modifiers: Int): Boolean = minutesField.charTyped(ch) || super.method_25400(ch, modifiers)
    override fun method_25404(key: Int, scan: Int, modifiers: Int): Boolean {
        // Key presses go to the minutes field first; Escape otherwise returns to the parent.
        if (minutesField.keyPressed(key)) return true
        if (key == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(key, scan, modifiers)
    }

    /**
     * Closing reopens the parent screen passed in, which may be null.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }
}
