/*
 * Draws an admin list of milestone rows from the shared client state and turns clicks into action
 * messages sent to the server. drawBody lays out two config toggles, then the scrolled and clipped
 * list, drawing each row through drawRow. drawRow records any hovered reward, and drawOverlay
 * later draws it as a tooltip, so the body pass must run before the overlay in each frame. Footer
 * buttons add milestones, a row click opens DxEditScreen for that milestone id, and the cross
 * sends a delete. Scroll position lives in a SmoothScroll that is fed by the wheel, by scrollbar
 * drags and by a per-frame tick with the current maximum.
 */
package dev.valmeza.client

import com.google.gson.JsonObject
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class DxAdminScreen(parent: class_437?) : DxBaseScreen("Pokedex Reward — Admin", parent) {

    companion object {
        /**
         * The drawn background is 2 px shorter than this, which leaves a gap between rows.
         */
        private const val ROW_H = 32
        /**
         * The list starts this far below contentTop, under the toggle strip.
         */
        private const val TOP_H = 20
    }

    private val sm = SmoothScroll(18f)
    /**
     * Reads and writes go through the SmoothScroll, so assigning a value jumps there instead of
     * animating.
     */
    private var scroll: Int
        get() = sm.value
        set(v) = sm.jump(v)

    private val state get() = DxClientState.state
    /**
     * When no state has arrived yet this is empty, so counts and loops treat missing state as zero
     * milestones.
     */
    private fun list(): List<DxMilestoneView> = state?.milestoneList ?: emptyList()

    /**
     * drawBody resets this each frame, and any row that reports a hovered reward sets it, so a
     * later row wins.
     */
    private var hoveredReward: DxRewardView? = null
    private var tipX = 0; private var tipY = 0

    override fun panelWidth() = 440
    override fun contentHeight(): Int {
        // This always reserves room for at least one row, so the empty-list message has space.
        val rows = list().size.coerceAtLeast(1)
        // For example, 3 rows give 20 + 96 + 4 = 120, which is then capped by the available height
        // and never drops below 56.
        return (TOP_H + rows * ROW_H + 4).coerceAtMost(availableContentH()).coerceAtLeast(56)
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Resetting the hover every frame stops a tooltip from lingering after the cursor leaves,
        // even when state is null and the method returns early.
        hoveredReward = null; tipX = realMouseX; tipY = realMouseY
        val s = state ?: return
        var y = contentTop + 4
        // Each toggle is at most 116 px wide and shrinks to half of what is left after 60 px for
        // the label. For example, with contentW 200 each is (200 - 60) / 2 = 70.
        val tw = 116.coerceAtMost((contentW - 60) / 2)
        context.method_51433(field_22793, DxUi.trimW("§7ขั้นรางวัลทั้งหมด §f${list().size}§7/120", contentW - tw * 2 - 12), contentLeft, y, 0xC8C8CC, false)
        // The server stores "off" flags, so the toggle value is inverted before sending
        toggle(context, contentRight - tw * 2 - 6, y - 3, tw, 14, mouseX, mouseY, !s.announceOff,
            if (s.announceOff) "Announce: OFF" else "Announce: ON") {
            DxClientState.send("cfg_set", JsonObject().apply { addProperty("field", "announceOff"); addProperty("value", !it) })
        }
        toggle(context, contentRight - tw, y - 3, tw, 14, mouseX, mouseY, s.claimAll,
            if (s.claimAll) "Claim All: ON" else "Claim All: OFF") {
            DxClientState.send("cfg_set", JsonObject().apply { addProperty("field", "claimAllOff"); addProperty("value", !it) })
        }
        y = contentTop + TOP_H
        val rows = list()
        val listTop = y; val listBottom = contentBottom - 2
        val viewH = (listBottom - listTop).coerceAtLeast(ROW_H)
        val contentPx = rows.size * ROW_H
        // The maximum scroll is how far the rows overflow the view, or zero when they all fit.
        // Ticking before the empty check keeps the scroll clamped even after the list empties.
        sm.tick((contentPx - viewH).coerceAtLeast(0))
        if (rows.isEmpty()) {
            context.method_25300(field_22793, "§7ยังไม่มีขั้นรางวัล — กดปุ่มด้านล่างเพื่อเพิ่ม", panelX + panelW / 2, listTop + 16, 0xFFFFFF)
            return
        }
        // The scrollbar appears only on overflow, and rows then give up 8 px on the right for it.
        val barVisible = contentPx > viewH
        val rowW = contentW - if (barVisible) 8 else 0
        // The clip keeps partly scrolled rows from drawing over the toggles and footer, and it is
        // released after the loop, before the scrollbar draws.
        clip(context, panelX + 1, listTop, panelX + panelW - 1, listBottom)
        rows.forEachIndexed { i, ms ->
            val ry = listTop + i * ROW_H - scroll
            // Rows wholly outside the view are skipped, while partly visible ones still draw and
            // get clipped.
            if (ry + ROW_H < listTop || ry > listBottom) return@forEachIndexed
            drawRow(context, ms, contentLeft, ry, rowW, mouseX, mouseY, listTop, listBottom, i, s.currency)
        }
        context.method_44380()
        if (barVisible) scrollbar(context, contentRight - 3, listTop, viewH, contentPx, viewH, scroll) { sm.drag(it) }
    }

    private fun drawRow(
        context: class_332, ms: DxMilestoneView,
        x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int,
        clipTop: Int, clipBottom: Int, index: Int, currency: String
    ) {
        // Hover tests only the visible part of the row, so a cursor over the clipped-off portion
        // does not highlight it.
        val hovered = mouseX in x until x + w && mouseY >= y.coerceAtLeast(clipTop) && mouseY < (y + ROW_H).coerceAtMost(clipBottom)
        context.method_25294(x, y, x + w, y + ROW_H - 2,
            if (hovered) 0x55253040 else if (index % 2 == 0) 0x33000000 else 0x22000000)

        // Layout works from the right: a 16 px delete cell sits 4 px from the edge, the rewards
        // end 8 px before it, and the text starts after a 54 px mode chip.
        val delW = 16; val delX = x + w - delW - 4
        val rewardsRight = delX - 8
        val chipW = 54
        val textX = x + 6 + chipW + 6

        // Any mode other than STEP or DEX is shown as GLOBAL.
        val chipColor = when (ms.mode) {
            "STEP" -> 0xCC7A38C6.toInt(); "DEX" -> 0xEE3478D8.toInt(); else -> 0xCC1EA64C.toInt()
        }
        val chipLabel = when (ms.mode) { "STEP" -> "STEP"; "DEX" -> "REGION"; else -> "GLOBAL" }
        context.method_25296(x + 6, y + 6, x + 6 + chipW, y + 20, chipColor, DxUi.darker(chipColor))
        context.method_25300(field_22793, chipLabel, x + 6 + chipW / 2, DxUi.centerY(y + 6, 14), 0xFFFFFF)

        // Rewards start 150 px after the text, but no closer than 60 px to it, and when room
        // allows at least 20 px before rewardsRight. If rewardsRight - 20 is below textX + 60, the
        // 60 px minimum wins.
        val rewardsLeft = (textX + 150).coerceIn(textX + 60, (rewardsRight - 20).coerceAtLeast(textX + 60))
        val titleW = (rewardsLeft - textX - 8).coerceAtLeast(40)
        context.method_51433(field_22793, DxUi.trimW("§f${ms.displayTitle}", titleW), textX, y +  4, 0xFFFFFF, false)
        val sub = when (ms.mode) {
            "STEP" -> "ทุก ${ms.everyN} ตัว" + (if (ms.maxRepeat > 0) " · สูงสุด ${ms.maxRepeat} ครั้ง" else "")
            "DEX"  -> "${ms.dexLabel} · ${DxUi.pct(ms.percent)}"
            else   -> DxUi.pct(ms.percent)
        }
        context.method_51433(field_22793, DxUi.trimW("§7$sub §8· รางวัล ${ms.rewardList.size}", titleW), textX, y + 16, 0xC8C8CC, false)

        val view = DxRewardRender.drawRow(context, field_22793, ms.rewardList, rewardsLeft, rewardsRight, y + 7, 16, mouseX, mouseY, currency)
        // Only a non-null result overwrites the frame's hover, so a row without a hovered reward
        // does not clear one found earlier.
        if (view != null) hoveredReward = view

        // The edit hit area ends at x + w - 24, before the delete cell at x + w - 20, so clicking
        // the cross does not also open the editor.
        rowHit(x, y, w - delW - 8, 30, clipTop, clipBottom) { field_22787?.method_1507(DxEditScreen(this, ms.id)) }

        val overDel = mouseX in delX until delX + delW && mouseY >= y + 6 && mouseY < y + 22 && mouseY >= clipTop && mouseY < clipBottom
        context.method_25300(field_22793, if (overDel) "§c✖" else "§7✖", delX + delW / 2, DxUi.centerY(y + 6, 16), 0xFFFFFF)
        // Deleting has no confirmation step, and the list itself changes only when a new state
        // arrives through DxClientState.
        rowHit(delX, y + 4, delW, 20, clipTop, clipBottom) {
            status = "§eลบ ${ms.displayTitle} แล้ว"
            DxClientState.send("ms_del", JsonObject().apply { addProperty("id", ms.id) })
        }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Back is up to 90 px wide, or a third of the panel, and is pinned 8 px from the right
        // edge.
        val backW = 90.coerceAtMost(panelW / 3)
        val backX = panelX + panelW - backW - 8
        button(context, backX, footerY, backW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Back") { back() }

        val left = panelX + 8
        val avail = backX - 6 - left
        // The three add buttons share the space left of Back with two 6 px gaps, and each is
        // clamped to 44 to 96 px.
        val w = ((avail - 12) / 3).coerceIn(44, 96)
        var x = left
        button(context, x, footerY, w, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "+ Global %") { add("GLOBAL") }
        x += w + 6
        button(context, x, footerY, w, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "+ Region %") { add("DEX") }
        x += w + 6
        button(context, x, footerY, w, 18, mouseX, mouseY, 0xCC7A38C6.toInt(), "+ Every N") { add("STEP") }
    }

    override fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {
        hoveredReward?.let { DxRewardRender.drawTooltip(context, field_22793, it, tipX, tipY, state?.currency ?: "") }
    }

    private fun add(mode: String) {
        status = "§aเพิ่มขั้นใหม่แล้ว §7— กดที่แถวเพื่อตั้งรางวัล"
        val o = JsonObject()
        // Every new milestone gets percent 50 and everyN 25, whatever its mode.
        o.addProperty("mode", mode); o.addProperty("percent", 50.0); o.addProperty("everyN", 25)
        DxClientState.send("ms_add", o)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // This always consumes the wheel event and ignores horizontal scrolling.
        sm.wheel(vertical); return true
    }
}
