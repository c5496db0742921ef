/*
 * Draws a read-only, two-pane mail history view for one player and routes its mouse and key input.
 * method_25426 computes all layout coordinates and sends one history request per screen instance.
 * Rendering then reads the shared MailClientState.history, and ignores it unless its uuid matches
 * this screen's. Each frame draws the top bar, summary, card list and detail pane; a hovered
 * reward records a pending tooltip that is painted after the superclass render. The hover flags
 * and hoveredRow set while drawing are what the click handler reads, so clicks act on the most
 * recent frame. Closing or changing player clears the shared history before switching screens.
 */
package dev.melrito.mail.client

import dev.melrito.client.RowList
import dev.melrito.mail.MailHistoryData
import dev.melrito.mail.MailHistoryEntry
import dev.melrito.mail.MailRewardView

import kotlin.math.max

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Two-pane mail history screen:
 *  - top bar: player name + a Change button that opens the searchable
 *    recipient picker (re-fetching that player's history);
 *  - LEFT: a scrollable card list (sender-accented sidebar, date + subject,
 *    reward icons + status line) with a sender-filter button;
 *  - RIGHT: detail pane for the selected card - subject, meta, the wrapped
 *    body (clipped to the available space), reward icons with tooltips,
 *    claim + box status; read-only.
 */
@Environment(EnvType.CLIENT)
class MailHistoryScreen(
    private val parent: class_437,
    private val uuid: String,
    private val playerName: String,
) : class_437(class_2561.method_43470("Mail History")) {

    /**
     * Layout sizes in GUI pixels: PANEL_W and PANEL_H fix the centered panel, ROW_H plus GAP is
     * the row pitch given to RowList, and CARD_ICONS_MAX caps the icons a card shows before a +N
     * count.
     */
    companion object {
        const val PANEL_W = 452
        const val PANEL_H = 232
        const val PAD = 12
        const val TITLE_H = 16
        const val BAR_H = 18
        const val LEFT_W = 190
        const val ROW_H = 24
        const val GAP = 2
        const val BTN_W = 72
        const val BTN_H = 16
        const val CARD_ICON = 12
        const val CARD_ICONS_MAX = 4
    }

    /**
     * Cycled in order by the filter button; ALL at index 0 matches every entry, and the other
     * values must equal MailHistoryEntry.sender exactly.
     */
    private val senderFilters = listOf("ALL", "OP", "WEB", "SYSTEM")
    private var filterIdx = 0

    /**
     * Layout cache filled by method_25426; until that runs these hold 0 or 1, so drawing and hit
     * tests depend on init having happened first.
     */
    private var px = 0
    private var py = 0
    private var listTop = 0
    private var rightX = 0
    private var rightW = 0
    private var visibleRows = 1

    private var scroll = 0
    /**
     * Keeping the id rather than an index lets the selection survive filter changes; if the
     * filtered list no longer holds it, selected is null and the detail pane shows its prompt.
     */
    private var selectedId: String? = null // id of the selected entry

    /**
     * Written during render and read on the next click, so they describe the cursor position of
     * the last frame drawn; hoveredRow is -1 when no card is under the cursor.
     */
    private var hovFilter = false
    private var hovChange = false
    private var hoveredRow = -1

    /**
     * When both are set, the view tooltip (ITEM or PACK rewards in the detail pane) is drawn and
     * the text tooltip is skipped.
     */
    private var pendingTooltip: String? = null
    private var pendingTooltipView: MailRewardView? = null
    /**
     * 0 means no request has been sent yet; otherwise it is the start time for the 5000 ms timeout
     * message.
     */
    private var requestedAt = 0L

    /**
     * Recomputed on every access; history loaded for another uuid counts as not loaded, so a stale
     * response for a different player is never shown.
     */
    private val data: MailHistoryData?
        get() = MailClientState.history?.takeIf { it.uuid == uuid }

    /**
     * Rebuilt on each access; null data gives an empty list. Example: with the OP filter, only
     * entries whose sender is exactly OP remain.
     */
    private val entries: List<MailHistoryEntry>
        get() {
            val f = senderFilters[filterIdx]
            return (data?.entries ?: emptyList())
                .filter { f == "ALL" || it.sender == f }
        }

    private val selected: MailHistoryEntry?
        get() = entries.firstOrNull { it.id == selectedId }

    // rebuilt whenever visibleRows changes
    private var rowList: RowList? = null
    /**
     * Reuses the cached RowList while its visibleRows matches the current value; otherwise it
     * builds and caches a new one, so a change in row count starts fresh RowList state.
     */
    private fun rl(): RowList {
        rowList?.let { if (it.visibleRows == visibleRows) return it }
        return RowList(ROW_H + GAP, visibleRows).also { rowList = it }
    }

    /**
     * Centers the panel and derives the pane geometry. Example: on a 640x360 screen, px = 94, py =
     * 64, listTop = 64+12+16+18+12 = 122, rightX = 304, rightW = 230, visibleRows =
     * (296-12-122)/26 = 6.
     */
    override fun method_25426() {
        super.method_25426()
        px = (field_22789 - PANEL_W) / 2
        py = (field_22790 - PANEL_H) / 2
        listTop = py + PAD + TITLE_H + BAR_H + 12 // +12 = summary line
        rightX = px + PAD + LEFT_W + 8
        rightW = PANEL_W - PAD * 2 - LEFT_W - 8
        visibleRows = ((py + PANEL_H - PAD - listTop) / (ROW_H + GAP)).coerceAtLeast(1)

        // The guard stops a repeated call of this method from sending another request, because
        // requestedAt is nonzero only after the first.
        if (requestedAt == 0L) {
            requestedAt = System.currentTimeMillis()
            MailAdminNet.requestHistory(uuid)
        }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        MailUi.drawPanel(context, px, py, PANEL_W, PANEL_H, 0x3AC040FF, 0xC040FF)

        // title + back hint
        context.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        MailUi.title(context, "Mail History", px + PANEL_W / 2, py + PAD - 4)

        // top bar: player name on the left, Change and filter buttons on the right
        val barY = py + PAD + TITLE_H - 2
        // Buttons are right-aligned: the filter button touches the right padding, and Change sits
        // 4 px to its left with a fixed 72 px width.
        val filterX = px + PANEL_W - PAD - BTN_W
        val changeX = filterX - 4 - 72
        hovFilter = MailUi.button(context, filterX, barY, BTN_W, BTN_H, mouseX, mouseY, 0xBB2060CC.toInt(), 0xFF66AAFF.toInt(), "§f" + senderFilters[filterIdx])
        hovChange = MailUi.button(context, changeX, barY, 72, BTN_H, mouseX, mouseY, 0xBB9020CC.toInt(), 0xFFDD66FF.toInt(), "§fChange")
        // The space between the left padding and the Change button, so a long player name gets an
        // ellipsis instead of overlapping the button.
        val leftBudget = changeX - 4 - (px + PAD)
        context.method_25303(field_22793, trim("§7ผู้เล่น: §f$playerName", leftBudget),
            px + PAD, barY + 4, 0xFFFFFF)

        drawSummary(context)

        // right-pane divider
        context.method_25294(rightX - 5, listTop, rightX - 4, py + PANEL_H - PAD, 0x44FFFFFF)

        // Reset before drawing so that a tooltip appears only if some reward is hovered in this
        // frame.
        pendingTooltip = null
        pendingTooltipView = null

        val d = data
        // No matching data yet: once more than 5000 ms have passed since the request, the red
        // message replaces the loading text. The buttons drawn above stay active, so Change still
        // opens the picker.
        if (d == null) {
            val waited = System.currentTimeMillis() - requestedAt
            val msg = if (waited > 5000) "§cไม่ได้รับข้อมูลจากเซิร์ฟเวอร์ §7- กด Change เพื่อลองใหม่" else "§7กำลังโหลด..."
            context.method_25300(field_22793, msg, px + PANEL_W / 2, py + 116, 0xAAAAAA)
            super.method_25394(context, mouseX, mouseY, delta)
            return
        }

        drawList(context, mouseX, mouseY)
        drawDetail(context, mouseX, mouseY)

        // The superclass render runs before the tooltip so the tooltip draws over any widgets.
        super.method_25394(context, mouseX, mouseY, delta)
        val tv = pendingTooltipView
        if (tv != null) MailRender.drawStackTooltip(context, tv, mouseX, mouseY)
        else pendingTooltip?.let { context.method_51438(field_22793, class_2561.method_43470(it), mouseX, mouseY) }
    }

    /**
     * shown counts the entries actually delivered and total is the reported count. When fewer
     * arrived, a suffix carrying the shown count is appended; for example, total 120 with 50
     * entries adds the suffix with 50.
     */
    private fun drawSummary(context: class_332) {
        val d = data ?: return
        val shown = d.entries.size
        val cut = if (shown < d.total) " §8(แสดง $shown ล่าสุด)" else ""
        context.method_25303(field_22793,
            trim("§7ทั้งหมด §f${d.total} §7ฉบับ · รับรางวัลแล้ว §a${d.claimedCount} §7· ย้อนหลัง §f${d.retentionDays} §7วัน$cut", PANEL_W - PAD * 2),
            px + PAD, py + PAD + TITLE_H + 18, 0x999999)
    }

    // ---------------- left: card list ----------------

    private fun drawList(context: class_332, mouseX: Int, mouseY: Int) {
        // Reset every frame; drawCard sets it only for the card under the cursor, so a click in a
        // gap or below the list selects nothing.
        hoveredRow = -1
        val list = entries
        if (list.isEmpty()) {
            context.method_25300(field_22793, "§7ไม่มีประวัติ", px + PAD + LEFT_W / 2, listTop + 20, 0xAAAAAA)
            return
        }
        // The row list gets the entry count and list bounds; its callback receives an index, a row
        // y and mouse coordinates, and draws that entry as a card.
        val rows = rl()
        val listRight = px + PAD + LEFT_W - GAP * 2
        rows.draw(context, list.size, px + PAD, listTop, LEFT_W - GAP * 3, listRight, mouseX, mouseY) { idx, ry, mx, my ->
            drawCard(context, list[idx], px + PAD, ry, mx, my, idx)
        }
    }

    private fun drawCard(context: class_332, e: MailHistoryEntry, x: Int, y: Int, mx: Int, my: Int, idx: Int) {
        val w = LEFT_W - GAP * 3
        val h = ROW_H
        // Half-open ranges, so a pixel on a card's right or bottom edge is not part of it.
        val hovered = mx in x until (x + w) && my in y until (y + h)
        if (hovered) hoveredRow = idx
        val sel = e.id == selectedId
        MailUi.row(context, x, y, w, h, sel || hovered)

        // sender sidebar
        context.method_25294(x + 1, y + 1, x + 3, y + h - 1, senderAccent(e.sender))

        val tx = x + 5
        val tw = w - 9

        // line 1: subject + date
        val timeW = smallW(e.dateText)
        drawSmall(context, "§7" + e.dateText, tx + tw - timeW, y + 4)
        context.method_25303(field_22793, "§f" + trim(e.subject, tw - timeW - 4), tx, y + 3, 0xFFFFFF)

        // line 2: reward icons (right) + status (left)
        val icons = e.rewards.take(CARD_ICONS_MAX)
        // Width reserved on the right: 13 px per shown icon plus the scaled +N label. Example: 6
        // rewards with rewardTotal 9 give 4 icons (52 px), extra = 9-4 = 5, and the width of "+5"
        // plus 2.
        val iconsW = icons.size * (CARD_ICON + 1) +
            run {
                // Taking the max of rewardTotal and the list size counts hidden rewards even when
                // rewardTotal is smaller than the delivered list.
                val extra = (max(e.rewardTotal, e.rewards.size) - icons.size)
                if (extra > 0) smallW("+" + extra) + 2 else 0
            }
        var ix = tx + tw - iconsW
        val iconY = y + 11
        for (rv in icons) {
            // Rewards draw at 16 px; translating to the icon origin and scaling by 12/16 = 0.75
            // shrinks them to CARD_ICON, and the pop restores the transform for later draws.
            val scale = CARD_ICON / 16f
            val m = context.method_51448()
            m.method_22903()
            m.method_22904(ix.toDouble(), iconY.toDouble(), 0.0)
            m.method_22905(scale, scale, 1f)
            MailRender.drawReward(context, rv, 0, 0)
            m.method_22909()
            if (mx in ix..(ix + CARD_ICON) && my in iconY..(iconY + CARD_ICON)) {
                pendingTooltip = MailRender.tooltip(rv)
            }
            ix += CARD_ICON + 1
        }
        val extra = max(e.rewardTotal, e.rewards.size) - icons.size
        if (extra > 0) drawSmall(context, "§7+" + extra, ix + 2, y + 15)

        // Divided by 0.8 because drawSmall renders at 80% while trim measures unscaled width; a
        // 100 px slot allows 125 unscaled px.
        val statusBudget = ((tw - iconsW - 4) / 0.8f).toInt()
        drawSmall(context, trim(senderTag(e.sender) + " " + e.claimText + " §8· " + e.boxText, statusBudget), tx, y + 15)
    }

    // ---------------- right: detail ----------------

    private fun drawDetail(context: class_332, mouseX: Int, mouseY: Int) {
        val e = selected
        if (e == null) {
            context.method_25300(field_22793, "§7เลือกเมลเพื่อดูรายละเอียด", rightX + rightW / 2, py + 116, 0xAAAAAA)
            return
        }

        // The pane is laid out from the bottom: the status line sits 10 px above the bottom
        // padding and the two reward rows sit 20 and 38 px above it. The body fills the space
        // between the meta line and the first reward row.
        val statusY = py + PANEL_H - PAD - 10
        val rewardY2 = statusY - 20
        val rewardY1 = rewardY2 - 18
        var ty = listTop

        // subject
        context.method_25303(field_22793, "§f" + trim(e.subject, rightW), rightX, ty, 0xFFFFFF)
        ty += field_22793.field_2000 + 2

        // meta (recipient)
        val target = if (e.global) "§7ถึง: §fทุกคน (ประกาศ)" else "§7ถึง: §f$playerName"
        context.method_25303(field_22793, trim(senderTag(e.sender) + " §7" + e.dateText + " §8· " + target, rightW), rightX, ty, 0x999999)
        ty += field_22793.field_2000 + 4

        // body (clipped wrapped lines)
        val body = "§7" + e.body
        val lines = field_22793.method_1728(class_2561.method_43470(body), rightW)
        val lineH = field_22793.field_2000 + 1
        // Counts the lines that fit above rewardY1 less 2 px; on overflow one slot is kept for the
        // ellipsis. Example: 40 px free with lineH 10 gives 4 slots, so a 7-line body draws 3
        // lines and then the ellipsis.
        val bodyMaxLines = ((rewardY1 - 2 - ty) / lineH).coerceAtLeast(0)
        val overflow = lines.size > bodyMaxLines
        val draw = if (overflow) (bodyMaxLines - 1).coerceAtLeast(0) else lines.size
        for (i in 0 until draw) {
            context.method_51430(field_22793, lines[i], rightX, ty, 0xCCCCCC, false)
            ty += lineH
        }
        if (overflow && bodyMaxLines > 0) {
            context.method_25303(field_22793, "§8…", rightX, ty, 0x888888)
            ty += lineH
        }

        // reward stacks (2 rows × cols)
        val cols = (rightW / 18).coerceAtLeast(1)
        val maxShow = cols * 2
        var hasMoreRewards = 0
        if (e.rewards.isEmpty()) {
            context.method_25303(field_22793, "§8ไม่มีรางวัลแนบมา", rightX, rewardY1 + 4, 0x888888)
        } else {
            for ((i, rv) in e.rewards.take(maxShow).withIndex()) {
                val rowY = if (i < cols) rewardY1 else rewardY2
                val sx = rightX + (i % cols) * 18
                MailRender.drawReward(context, rv, sx, rowY)
                if (mouseX in sx..(sx + 16) && mouseY in rowY..(rowY + 16)) {
                    // ITEM and PACK rewards store the view for the stack tooltip; other kinds
                    // store a text tooltip.
                    if (rv.kind == "ITEM" || rv.kind == "PACK") pendingTooltipView = rv
                    else pendingTooltip = MailRender.tooltip(rv)
                }
            }
            // Hidden count uses the larger of rewardTotal and the delivered list size, minus the
            // slots actually drawn.
            hasMoreRewards = maxOf(e.rewardTotal, e.rewards.size) - e.rewards.take(maxShow).size
        }
        val moreTag = if (hasMoreRewards > 0) " §8(+ อีก " + hasMoreRewards + " รางวัล)" else ""

        // status line
        context.method_25303(field_22793, trim("${e.claimText} §8· ${e.boxText}$moreTag", rightW), rightX, statusY, 0xFFFFFF)
    }

    /**
     * Any sender other than OP or WEB, including unexpected values, gets the SYSTEM tag;
     * senderAccent uses the same fallback for its colour.
     */
    private fun senderTag(sender: String): String = when (sender) {
        "OP" -> "§d[OP]"
        "WEB" -> "§b[WEB]"
        else -> "§7[SYSTEM]"
    }

    private fun senderAccent(sender: String): Int = when (sender) {
        "OP" -> 0xFFDD66FF.toInt()
        "WEB" -> 0xFF55CCFF.toInt()
        else -> 0xFF888899.toInt()
    }

    /**
     * Draws at 80% scale from the given origin; callers measure with smallW to match. Popping the
     * matrix keeps the scale from affecting later draws.
     */
    private fun drawSmall(context: class_332, text: String, x: Int, y: Int) {
        val m = context.method_51448()
        m.method_22903()
        m.method_22904(x.toDouble(), y.toDouble(), 0.0)
        m.method_22905(0.8f, 0.8f, 1f)
        context.method_25303(field_22793, text, 0, 0, 0xAAAAAA)
        m.method_22909()
    }

    private fun smallW(text: String): Int = (field_22793.method_1727(text) * 0.8f).toInt()

    /**
     * Returns the text unchanged if it fits. Otherwise it drops trailing characters until the text
     * plus an ellipsis fits maxW, leaving only the ellipsis if nothing fits; a budget of zero or
     * less gives an empty string.
     */
    private fun trim(text: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727(s + "…") > maxW) s = s.dropLast(1)
        return s + "…"
    }

    // ---------------- interaction ----------------

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Wheel input goes to the list only when the pointer is left of the divider; RowList
        // reports whether it used the amount.
        if (mouseX < rightX - 5 && rl().scrolled(verticalAmount)) {
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // RowList gets drag and release events first; the superclass handles them only if RowList
        // declines.
        return rl().dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return rl().released() || super.method_25406(mouseX, mouseY, button)
    }

    /**
     * RowList gets first claim on left clicks. Otherwise the button flags and hoveredRow from the
     * last render decide the action, with one click sound for whichever applies.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (rl().clicked(mouseX, mouseY)) return true
            val list = entries
            if (hovFilter || hovChange) MailSounds.click()
            else if (hoveredRow in list.indices) MailSounds.click()
            if (hovFilter) {
                // Wraps from SYSTEM back to ALL and resets the cached row list, since the filtered
                // list length changes.
                filterIdx = (filterIdx + 1) % senderFilters.size
                rowList?.reset()
                return true
            }
            if (hovChange) {
                // Change recipient -> same searchable picker; selecting a player
                // re-requests ITS history slice.
                val mc = class_310.method_1551()
                // The picker gets this screen as its parent. Picking a player clears the shared
                // history and opens a new history screen with the original parent, whose init
                // sends the new request.
                mc.method_1507(RecipientScreen(this, "§dSelect Player", false) { u, n ->
                    MailClientState.clearHistory()
                    mc.method_1507(MailHistoryScreen(parent, u, n))
                })
                return true
            }
            if (hoveredRow in list.indices) {
                selectedId = list[hoveredRow].id
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW escape key code; it is routed through method_25419 so that the close
        // sound and the history clearing also apply.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Clearing the shared history stops a later screen for the same uuid from showing this data
     * before its own request returns.
     */
    override fun method_25419() {
        MailSounds.closeMenu()
        MailClientState.clearHistory()
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25421() = false
}
