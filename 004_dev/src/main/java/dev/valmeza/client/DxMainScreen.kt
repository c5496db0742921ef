/*
 * Renders a client-side screen of reward milestones taken from the shared DxClientState state: a
 * header with overall caught/total progress, a scrolling list of milestone cards, and footer
 * buttons. Each frame drawBody clears the hover fields and captures the tooltip position, then
 * drawCard records which reward icon or card is under the mouse. drawOverlay reads those fields to
 * draw a tooltip, so it depends on drawBody having run earlier in the same frame. Claim, claim-all
 * and sync requests go out through DxClientState.send, and the list offset comes from a
 * SmoothScroll fed by the wheel and scrollbar drags.
 */
package dev.valmeza.client

import com.google.gson.JsonObject

import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class DxMainScreen : DxBaseScreen("Pokedex Reward", null) {

    /**
     * Pixel offset of the card list, recomputed every frame from smooth.tick and clamped to the
     * overflow height.
     */
    private var scroll = 0
    private val smooth = SmoothScroll()
    /**
     * Hover targets are reset at the start of drawBody and filled while cards draw; a hovered
     * reward icon takes precedence over its card.
     */
    private var hoveredReward: DxRewardView? = null
    private var hoveredCard: DxMilestoneView? = null
    private var tipX = 0
    private var tipY = 0
    /**
     * Time of the last sync request, so that while no state exists a request goes out at most
     * about once per second.
     */
    private var lastSync = 0L

    /**
     * Read on every access, so the screen follows updates to the shared state; it stays null until
     * the first state arrives.
     */
    private val state: DxState? get() = DxClientState.state

    /** รายการทั้งหมด เรียงตามชนิด (ทั่วไป → dex → step) แล้วตาม dexLabel, percent, everyN */
    private fun rows(): List<DxMilestoneView> {
        // With no state the list is empty, and contentHeight still reserves room for one card.
        val s = state ?: return emptyList()
        return s.milestoneList.sortedWith(compareBy(
            { if (it.isStep) 2 else if (it.isDex) 1 else 0 },
            { it.dexLabel },
            { it.percent },
            { it.everyN }))
    }

    private fun headerHeight(): Int = 46
    override fun panelWidth(): Int = 430
    /**
     * For example, 3 rows give 46 + 3*48 + 4 = 194, capped at the available height but never below
     * 98, the height of one card plus the header.
     */
    override fun contentHeight(): Int {
        val rws = rows().size.coerceAtLeast(1)
        val want = headerHeight() + rws * CARD_H + 4
        return want.coerceAtMost(availableContentH()).coerceAtLeast(headerHeight() + CARD_H + 4)
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hoveredReward = null
        hoveredCard = null
        tipX = realMouseX
        tipY = realMouseY

        val s = state
        if (s == null) {
            GameUi.centerText(context, field_22793, "กำลังโหลด...", panelX, contentTop + 20, panelW, 7, 0x8A8A92)
            val now = System.currentTimeMillis()
            // While waiting for state, a frame re-sends sync only when more than 1000 ms have
            // passed, e.g. at 1200 ms but not at 900 ms.
            if (now - lastSync > 1000) { lastSync = now; DxClientState.send("sync") }
            return
        }

        // ── header: percent + bar + ข้อมูล ─────────────────────────────
        var y = contentTop + 4
        val pctText = "§a${DxUi.pct(s.percent)}"
        // The percent text is measured first so the caught line is trimmed to the remaining width
        // minus an 8px gap.
        val pw = DxUi.width(pctText)
        val info = "§fจับแล้ว §a${s.caught} §7/ §f${s.total} §7ตัว"
        context.method_25303(field_22793, DxUi.trimW(info, contentW - pw - 8), contentLeft, y, 0xFFFFFF)
        context.method_25303(field_22793, pctText, contentRight - pw, y, 0xFFFFFF)
        y += 13
        // Converts the 0–100 percent to a fraction, e.g. 37.5 gives 0.375; a total of zero or less
        // shows an empty bar.
        DxUi.drawProgress(context, contentLeft, y, contentW, 10, if (s.total <= 0) 0.0 else s.percent / 100.0)
        y += 14
        // A missing Cobblemon message wins over the trimmed-list warning, which wins over the mail
        // hint.
        val note = when {
            !s.cobblemon -> "§cไม่พบ Cobblemon บนเซิร์ฟเวอร์ — ทุกขั้นจะล็อกไว้"
            s.trimmed    -> "§eรายการยาวเกินไป — ไอคอนบางชิ้นแสดงไม่ครบ"
            else         -> "§7รางวัลทั้งหมดส่งเข้า §fMail §7— กด §fG §7→ §fMail §7เพื่อรับของ"
        }
        context.method_51433(field_22793, DxUi.trimW(note, contentW), contentLeft, y, 0xFFFFFF, false)

        // ── รายการ milestone (scroll) ───────────────────────────────────
        y = contentTop + headerHeight()
        val list = rows()
        val listTop = y
        val listBottom = contentBottom - 2
        val viewH = (listBottom - listTop).coerceAtLeast(CARD_H)
        val contentH = list.size * CARD_H
        // Maximum offset is the overflow, e.g. 5 cards = 240 in a 200px view allows 40; a list
        // that fits allows 0.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))

        if (list.isEmpty()) {
            val msg = if (state?.isOp == true) "§7ยังไม่มีขั้นรางวัล — กด Admin เพื่อสร้าง" else "§7ยังไม่มีขั้นรางวัล"
            GameUi.centerText(context, field_22793, msg, panelX, listTop + 16, panelW, 7, 0xFFFFFF)
            return
        }

        val needs = contentH > viewH
        val cardX = contentLeft
        // Cards give up 8px on the right only when a scrollbar will be drawn.
        val cardW = contentW - if (needs) 8 else 0
        clip(context, panelX + 1, listTop, panelX + panelW - 1, listBottom)
        list.forEachIndexed { i, ms ->
            val cy = listTop + i * CARD_H - scroll
            // Cards entirely above or below the visible band are skipped; partly visible ones are
            // drawn and clipped.
            if (cy + CARD_H < listTop || cy > listBottom) return@forEachIndexed
            drawCard(context, ms, cardX, cy, cardW, mouseX, mouseY, listTop, listBottom, i, s.currency)
        }
        context.method_44380()
        if (needs) scrollbar(context, contentRight - 3, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }
    }

    private fun drawCard(context: class_332, ms: DxMilestoneView, x: Int, y: Int, w: Int,
                         mouseX: Int, mouseY: Int, clipTop: Int, clipBottom: Int, index: Int,
                         currency: String) {
        // Hover uses the card bounds clipped to the list area, so a card part scrolled out of view
        // cannot be hovered.
        val hovered = mouseX >= x && mouseX < x + w && mouseY >= y.coerceAtLeast(clipTop) &&
            mouseY < (y + CARD_H).coerceAtMost(clipBottom)
        GameUi.inset(context, x, y, w, CARD_H - 2, hovered)

        val btnW = 68
        val btnX = x + w - btnW - 4
        val rewardsRight = btnX - 8
        val barX = x + 8
        // Progress bar takes 34% of the card width, at least 60, e.g. 414 gives 140; the title
        // text may use that width plus 4.
        val barW = (w * 34 / 100).coerceAtLeast(60)
        val rewardsLeft = barX + barW + 10
        val rewContentW = (rewardsLeft - barX - 6).coerceAtLeast(40)

        val isClaimable = ms.claimable > 0
        // Claimable wins over done; a card with nothing claimable and nothing claimed is treated
        // as locked.
        val isDone = !isClaimable && ms.claimedCount > 0

        val titleColor = when {
            isClaimable -> "§e"
            isDone      -> "§7"
            else        -> "§f"
        }
        context.method_51433(field_22793, DxUi.trimW(titleColor + ms.displayTitle, rewContentW), barX, y + 5, 0xFFFFFF, false)
        val needLine = if (ms.problem.isNotEmpty()) "§c${ms.problem}" else "§7${ms.needText}"
        context.method_51433(field_22793, DxUi.trimW(needLine, rewContentW), barX, y + 17, 0xC8C8CC, false)
        DxUi.drawProgress(context, barX, y + 30, barW, 6, ms.progress)

        // แถวไอคอนรางวัล ระหว่างข้อความกับปุ่ม
        val itemY = y + 15
        val hovItem = DxRewardRender.drawRow(context, field_22793, ms.rewardList, rewardsLeft, rewardsRight, itemY, 16, mouseX, mouseY, currency)
        // Only a hit overwrites the field, so a hit from an earlier card in this frame is kept.
        if (hovItem != null) hoveredReward = hovItem

        val label = when {
            isClaimable && ms.claimable > 1 -> "§aClaim ×${ms.claimable}"
            isClaimable                     -> "§aClaim"
            // Step milestones show how many times they were claimed instead of a plain Claimed
            // label.
            isDone && ms.isStep             -> "§7×${ms.claimedCount}"
            isDone                          -> "§7Claimed"
            else                            -> "§8Locked"
        }
        val btnY = y + 14
        if (isClaimable) {
            button(context, btnX, btnY, btnW, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), label) { claim(ms.id) }
        } else {
            // Non-claimable cards get a button with a no-op action and false passed, showing the
            // label without a claim.
            button(context, btnX, btnY, btnW, 18, mouseX, mouseY, 0xBB3A4056.toInt(), label, false) { }
        }
        if (hovered && hoveredReward == null) {
            // The card tooltip is limited to the area left of the rewards edge, so the button
            // column does not trigger it.
            if (mouseX < rewardsRight) hoveredCard = ms
        }
    }

    private fun claim(id: String) {
        // The status is set before the request is sent; the body carries only the milestone id.
        status = "§7กำลังรับรางวัล..."
        val body = JsonObject().apply { addProperty("id", id) }
        DxClientState.send("claim", body)
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val s = state ?: return
        // Footer buttons are laid out right to left: Done, then Admin for operators, then Claim
        // All in whatever width is left.
        var right = panelX + panelW - 8
        val doneW = 90.coerceAtMost(panelW / 3)
        button(context, right - doneW, footerY, doneW, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
        right -= doneW + 6

        if (s.isOp) {
            val admBW = 80.coerceAtMost(panelW / 4)
            button(context, right - admBW, footerY, admBW, 18, mouseX, mouseY, 0xCC7A38C6.toInt(), "Admin") {
                field_22787?.method_1507(DxAdminScreen(this))
            }
            right -= admBW + 6
        }

        if (s.claimAll) {
            // Claim All is capped at 110px and dropped entirely when less than 56px remains.
            val caW = (right - (panelX + 8)).coerceAtMost(110)
            val caX = panelX + 8
            if (caW >= 56) {
                val any = s.milestoneList.any { it.claimable > 0 }
                button(context, caX, footerY, caW, 18, mouseX, mouseY, 0xCC1EA64C.toInt(),
                    if (any) "§aClaim All" else "Claim All", any) {
                    status = "§7กำลังรับรางวัลทั้งหมด..."
                    DxClientState.send("claim_all")
                }
            }
        }
    }

    override fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {
        val currency = state?.currency ?: ""
        // A reward tooltip returns early, so the card summary is shown only when no reward icon is
        // hovered.
        hoveredReward?.let { DxRewardRender.drawTooltip(context, field_22793, it, tipX, tipY, currency); return }
        hoveredCard?.let { ms ->  // tooltip สรุปของการ์ด
            val lines = ArrayList<class_2561>()
            lines.add(class_2561.method_43470("§e" + ms.displayTitle))
            lines.add(class_2561.method_43470("§7" + ms.needText))
            if (ms.rewardList.isEmpty()) {
                lines.add(class_2561.method_43470("§8ยังไม่ได้ตั้งรางวัล"))
            } else {
                lines.add(class_2561.method_43470("§7รางวัล:"))
                ms.rewardList.forEach { lines.add(DxRewardRender.summaryLine(it, currency)) }
            }
            context.method_51434(field_22793, lines, tipX, tipY)
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Wheel input always goes to the smooth scroller and is always reported as handled.
        smooth.wheel(vertical)
        return true
    }

    companion object {
        /**
         * Card row height including a 2px gap, since each card background is drawn CARD_H - 2
         * tall.
         */
        private const val CARD_H = 48
        private const val SUMMARY_H = 40
    }
}
