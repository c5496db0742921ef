/*
 * Draws a scaled, centred bounty panel that lists the quests from ClientBountyStateHolder as
 * scrollable cards, each with a progress bar, a reward preview or notice, and one action button.
 * The panel layout is computed in unscaled coordinates on init. Each render frame rebuilds the
 * claim and reroll hit rectangles from what it drew, and the click handler reads those same maps.
 * Button clicks only send network payloads; the updated quest state comes back through the state
 * holder. Scrolling, dragging and releasing are all passed to one GridScroller, which also takes
 * the first pick of clicks.
 */
package dev.nordebex.client.screens

import dev.nordebex.client.ClientBountyStateHolder
import dev.nordebex.network.ClaimAllPayload
import dev.nordebex.network.ClaimPayload
import dev.nordebex.network.CloseBountyPayload
import dev.nordebex.network.RerollPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Bounty quest list with progress bars, reward previews and claim/reroll buttons. */
@Environment(EnvType.CLIENT)
class BountyScreen : class_437(class_2561.method_43470("Bounty Quest")) {

    /**
     * Four cards fit in the viewport, so the panel height is 4 * 48 + 70 = 262.
     */
    private val VISIBLE = 4
    private val panelW = 424
    private val panelH = VISIBLE * 48 + 70
    private var panelX = 0; private var panelY = 0
    /**
     * Scale factor from init; all layout fields are in coordinates divided by this value.
     */
    private var sc = 1f

    /**
     * Keyed by quest level and refilled on every render, so a click can only hit a button that was
     * drawn fully inside the list on the last frame.
     */
    private val rerollRects = HashMap<Int, IntArray>()     // level -> x,y,w,h
    private val claimRects = HashMap<Int, IntArray>()
    /**
     * Footer button rectangles as x, y, w, h; they are set in init and stay fixed between resizes.
     */
    private var adminRect = IntArray(4)
    private var claimAllRect = IntArray(4)
    private var closeRect = IntArray(4)

    private var cardTop = 0; private var cardH = 46; private var cardX = 0; private var cardW = 0

    /**
     * The layout is derived from the fixed panel size, so cardH always works out to (262 - 24 - 6
     * - 36) / 4 = 196 / 4 = 49, inside the 38..54 clamp.
     */
    override fun method_25426() {
        // The 8 px margin keeps the panel off the window edges once it is scaled to fit.
        sc = GameUi.fitScale(field_22789, field_22790, panelW + 8, panelH + 8)
        val vw = (field_22789 / sc).toInt(); val vh = (field_22790 / sc).toInt()
        // The virtual width and height are the window size divided by sc, so the panel is centred
        // in scaled space.
        panelX = (vw - panelW) / 2; panelY = (vh - panelH) / 2

        cardTop = panelY + 36
        val footerY = panelY + panelH - 24
        cardH = ((footerY - 6 - cardTop) / VISIBLE).coerceIn(38, 54)
        cardX = panelX + 10; cardW = panelW - 28

        // Admin is left-aligned, Claim All is centred and 100 wide, and Close is right-aligned 12
        // px from the edge, all on the footer row.
        adminRect = intArrayOf(panelX + 12, footerY, 96, 18)
        claimAllRect = intArrayOf(panelX + panelW / 2 - 50, footerY, 100, 18)
        closeRect = intArrayOf(panelX + panelW - 12 - 64, footerY, 64, 18)
        // the scroller's row pitch has to follow the recomputed card height
        if (bar.pitch != cardH) bar = GridScroller(1, VISIBLE, cardH)
    }

    /**
     * Starts with a pitch of 46, so the first init replaces it with a scroller that uses the
     * computed pitch of 49.
     */
    private var bar = GridScroller(1, VISIBLE, 46)

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)

        context.method_51448().method_22903()
        context.method_51448().method_22905(sc, sc, 1f)
        // The mouse position is converted into the same scaled space as the layout; tooltips below
        // still use the raw mouseX and mouseY.
        val mx = (mouseX / sc).toInt(); val my = (mouseY / sc).toInt()

        val tr = field_22793
        val st = ClientBountyStateHolder.state

        Ui.panel(context, panelX, panelY, panelW, panelH)
        context.method_51433(tr, "BOUNTY QUEST", panelX + 14, panelY + 12, 0xFFF2C94C.toInt(), false)
        // The header shows the live reset countdown through fmtDur and the remaining rerolls
        // against the quota, and it is right-aligned by subtracting its rendered width.
        val info = "§7รีเซ็ตใน §f${fmtDur(ClientBountyStateHolder.liveReset())}" +
                " §8| §7Reroll §f${st.rerollLeft}§7/§f${st.rerollQuota}"
        context.method_51439(tr, Ui.colorize(info),
            panelX + panelW - 14 - tr.method_27525(Ui.colorize(info)), panelY + 12, 0xFFFFFF, false)
        Ui.sep(context, panelX + 12, panelY + 28, panelX + panelW - 12)

        var rewardTooltipStack: class_1799? = null
        var questTooltip: List<class_2561>? = null
        rerollRects.clear(); claimRects.clear()

        // Quests are ordered by level, and the scroller is told the row count before firstRow and
        // subPx are read.
        val quests = st.quests.sortedBy { it.level }
        bar.update(quests.size)
        // With cardH 49 the list viewport is 192 px tall, and each card is 45 px with a 4 px gap.
        val listH = cardH * VISIBLE - 4
        val inList = mx in cardX until (cardX + cardW) && my in cardTop until (cardTop + listH)
        // A pointer outside the list becomes -1, so cards scrolled under the header or footer
        // cannot show hover states.
        val hmx = if (inList) mx else -1; val hmy = if (inList) my else -1
        GameUi.scissor(context, sc, cardX, cardTop, cardX + cardW, cardTop + listH)
        // The inclusive range draws up to five rows, so a row that is partly scrolled in at the
        // bottom still appears, clipped by the scissor.
        for (r in 0..VISIBLE) {
            val idx = bar.firstRow + r
            if (idx >= quests.size) break
            val q = quests[idx]
            val ry = cardTop + r * cardH - bar.subPx; val ch = cardH - 4
            // A card only stays interactive while fully inside the viewport.
            val whole = ry >= cardTop && ry + ch <= cardTop + listH
            val cmx = if (whole) hmx else -1; val cmy = if (whole) hmy else -1
            val hov = cmx in cardX until (cardX + cardW) && cmy in ry until (ry + ch)
            GameUi.inset(context, cardX, ry, cardW, ch, hov)
            // colour stripe
            val stripe = when {
                // Green means complete and off cooldown, grey means on cooldown, and yellow means
                // in progress.
                q.progress >= q.amount && !q.onCooldown -> 0xFF46C25A.toInt()
                q.onCooldown -> 0xFF5A5A62.toInt()
                else -> 0xFFF2C94C.toInt()
            }
            context.method_25294(cardX + 1, ry + 1, cardX + 3, ry + ch - 1, stripe)

            // category icon
            val isz = (ch - 8).coerceIn(16, 30)
            val ix = cardX + 8; val iy = ry + (ch - isz) / 2
            if (q.iconNbt.isNotBlank()) {
                // quests with an icon item show that instead of a type badge
                RewardIcon.drawIcon(context, q.iconNbt, ix, iy, isz / 16f)
            } else if (q.elementIcon.isNotBlank()) {
                TypeSprite.draw(context, q.elementIcon, ix, iy, isz)
            }
            val tx = ix + isz + 6

            // layout budget: reserve the right edge for reroll button + progress text
            val btnW = 56
            val prog = "§7${q.progress}§8/§7${q.amount}"
            val progW = tr.method_27525(Ui.colorize(prog))
            // Everything left of this x belongs to text and the progress bar; the right edge holds
            // the 56 px button.
            val rightLimit = cardX + cardW - btnW - 10

            // header line: only the first line of a multi-line title is drawn;
            // the remaining lines show as a tooltip when hovering the `[?]` marker row
            val rawTitle = q.title
            val titleParts = rawTitle.split('\n')
            val title = Ui.colorize(titleParts[0])
            context.method_51439(tr, title, tx, ry + 6, 0xFFFFFF, false)
            if (titleParts.size > 1) {
                val qx = tx + tr.method_27525(title) + 4
                context.method_51439(tr, Ui.colorize("§8[?]"), qx, ry + 6, 0xFFFFFF, false)
                // The hover area is the whole top 21 px band from cardX to rightLimit, not just
                // the marker glyph.
                if (cmx in (cardX..rightLimit) && cmy in (ry..(ry + 20))) {
                    questTooltip = titleParts.drop(1).map { Ui.colorize(it) }
                }
            }
            context.method_51439(tr, Ui.colorize(prog), rightLimit - progW, ry + 6, 0xFFFFFF, false)

            // progress bar
            val bx = tx; val by = ry + 17; val bw = rightLimit - tx; val bh = 3
            if (bw > 4) {
                context.method_25294(bx, by, bx + bw, by + bh, 0xFF101013.toInt())
                // A zero amount gives an empty bar instead of a division by zero, and overshooting
                // progress is capped at full.
                val frac = if (q.amount > 0) (q.progress.toFloat() / q.amount).coerceIn(0f, 1f) else 0f
                context.method_25294(bx, by, bx + (bw * frac).toInt(), by + bh,
                    if (q.progress >= q.amount) 0xFF46C25A.toInt() else 0xFFF2C94C.toInt())
            }

            // bottom line: reward preview or per-quest notice
            val notice = ClientBountyStateHolder.noticeFor(q.level)
            if (notice != null) {
                val ntxt = Ui.colorize(notice)
                val ntw = tr.method_27525(ntxt)
                val ncx = (tx + rightLimit) / 2
                // The red box is centred between the title x and rightLimit, with 5 px of padding
                // on each side of the text.
                val nbx = ncx - ntw / 2 - 5; val nby = ry + ch - 14
                context.method_25294(nbx, nby, nbx + ntw + 10, nby + 12, 0xFF7E2420.toInt())
                GameUi.frame(context, nbx, nby, ntw + 10, 12, 0xFFD04A42.toInt())
                // The centred label strips every two-character colour code, while the width was
                // measured on the colourised text.
                GameUi.centerText(context, tr, notice.replace(Regex("§."), ""),
                    nbx, nby, ntw + 10, 12, 0xFFFFFF)
            } else {
                val maxRew = bw.coerceAtLeast(20)
                // Returns the stack under the pointer, if any, so its tooltip can be drawn after
                // the scale is popped.
                val hovered = RewardIcon.draw(context, q.reward, tx, ry + ch - 12, maxRew, cmx, cmy)
                if (hovered != null) rewardTooltipStack = hovered
            }

            // right action button
            val bxx = cardX + cardW - btnW - 6; val byy = ry + (ch - 16) / 2
            val noReroll = q.targetType == "TIER_GROUP"
            // The checks run in priority order: claimable, then cooldown, then complete but not
            // yet claimable, then TIER_GROUP locked, and only otherwise Reroll.
            if (q.claimable) {
                GameUi.button(context, tr, bxx, byy, btnW, 16, "✔ Claim", GameUi.Style.SUCCESS, cmx, cmy)
                if (whole) claimRects[q.level] = intArrayOf(bxx, byy, btnW, 16)
            } else if (q.onCooldown) {
                chip(context, bxx, byy, btnW, "⏳" + fmtCd(ClientBountyStateHolder.liveCooldown(q.cooldownRemaining)), 0xC8C8CC)
            } else if (q.progress >= q.amount) {
                chip(context, bxx, byy, btnW, "…", 0x8A8A92)
            } else if (noReroll) {
                chip(context, bxx, byy, btnW, "LOCKED", 0x8A8A92)
            } else {
                Ui.button(context, tr, bxx, byy, btnW, 16, "Reroll", cmx, cmy)
                if (whole) rerollRects[q.level] = intArrayOf(bxx, byy, btnW, 16)
            }
        }
        // The scissor ends before the scrollbar, which sits outside the card column at panelX +
        // panelW - 12.
        context.method_44380()
        bar.render(context, panelX + panelW - 12, cardTop, listH, mx, my)

        if (st.isOp) Ui.button(context, tr, adminRect[0], adminRect[1], adminRect[2], adminRect[3], "Admin Mode", mx, my)
        val anyClaimable = quests.any { it.claimable }
        // The click handler applies the same any-claimable check, so a hidden Claim All button
        // cannot be clicked.
        if (anyClaimable) Ui.button(context, tr, claimAllRect[0], claimAllRect[1], claimAllRect[2], claimAllRect[3], "✔ Claim All", mx, my, 0xCC1EA64C.toInt())
        Ui.button(context, tr, closeRect[0], closeRect[1], closeRect[2], closeRect[3], "Close", mx, my)

        // The global notice shows as a toast for 4.5 s after noticeAt, pushed to z 500 so it draws
        // over the cards.
        val nAge = System.currentTimeMillis() - ClientBountyStateHolder.noticeAt
        if (ClientBountyStateHolder.notice.isNotBlank() && nAge < 4500) {
            val msg = Ui.colorize(ClientBountyStateHolder.notice)
            val w = tr.method_27525(msg) + 20
            val bxN = panelX + (panelW - w) / 2; val byN = panelY + 36
            context.method_51448().method_22903(); context.method_51448().method_46416(0f, 0f, 500f)
            context.method_25294(bxN - 1, byN - 1, bxN + w + 1, byN + 17, 0xFF000000.toInt())
            context.method_25294(bxN, byN, bxN + w, byN + 16, 0xFF7E2420.toInt())
            GameUi.frame(context, bxN, byN, w, 16, 0xFFD04A42.toInt())
            GameUi.centerText(context, tr, ClientBountyStateHolder.notice, bxN, byN, w, 16, 0xFFFFFF, true)
            context.method_51448().method_22909()
        }

        // The scale is popped before the tooltips, so they are positioned with unscaled mouse
        // coordinates.
        context.method_51448().method_22909()
        rewardTooltipStack?.let { context.method_51446(tr, it, mouseX, mouseY) }
        questTooltip?.let { context.method_51434(tr, it, mouseX, mouseY) }
    }

    /**
     * An inert 16 px status box that looks like a button but is never added to a hit map.
     */
    private fun chip(ctx: class_332, x: Int, y: Int, w: Int, s: String, color: Int) {
        ctx.method_25294(x, y, x + w, y + 16, 0xFF18181B.toInt())
        GameUi.frame(ctx, x, y, w, 16, 0xFF303036.toInt())
        GameUi.centerText(ctx, field_22793, s, x, y, w, 16, color)
    }

    /**
     * Examples: 3725 gives "1h 2m", 125 gives "2m" and 45 gives "45s".
     */
    private fun fmtDur(sec: Long) = when {
        sec >= 3600 -> "${sec / 3600}h ${(sec % 3600) / 60}m"
        sec >= 60 -> "${sec / 60}m"
        else -> "${sec}s"
    }

    /**
     * A compact cooldown format: 3725 gives "1h02m", 125 gives "2:05" and 45 gives "45s".
     */
    private fun fmtCd(sec: Long) = when {
        sec >= 3600 -> "${sec / 3600}h${"%02d".format((sec % 3600) / 60)}m"
        sec >= 60 -> "${sec / 60}:${"%02d".format(sec % 60)}"
        else -> "${sec}s"
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // A scroll is consumed only when the scroller reports that it moved.
        if (verticalAmount != 0.0 && bar.scrolled(verticalAmount)) return true
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            // Only the left button is handled, and raw coordinates are divided by sc to match the
            // layout rectangles.
            val mx = realX / sc; val my = realY / sc
            // the scrollbar gets the first pick of clicks
            if (bar.clicked(mx, my)) return true
            // Claim is checked before reroll and sends the quest level; the server response
            // updates the state shown next frame.
            for ((level, r) in claimRects) if (inRect(mx, my, r)) { ClientPlayNetworking.send(ClaimPayload(level)); return true }
            for ((level, r) in rerollRects) if (inRect(mx, my, r)) { ClientPlayNetworking.send(RerollPayload(level)); return true }
            val st = ClientBountyStateHolder.state
            // Admin Mode needs the op flag both to draw and to click, and it opens the admin
            // screen with this screen passed in.
            if (st.isOp && inRect(mx, my, adminRect)) { field_22787?.method_1507(BountyAdminScreen(this)); return true }
            if (st.quests.any { it.claimable } && inRect(mx, my, claimAllRect)) { ClientPlayNetworking.send(ClaimAllPayload()); return true }
            if (inRect(mx, my, closeRect)) { method_25419(); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    /** Drag the scrollbar thumb. */
    override fun method_25403(realX: Double, realY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Only the vertical position, scaled, is used to move the thumb.
        if (bar.dragged(realY / sc)) return true
        return super.method_25403(realX, realY, button, deltaX, deltaY)
    }

    override fun method_25406(realX: Double, realY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(realX, realY, button)
    }

    /**
     * Half-open bounds, so a pixel on the right or bottom edge is outside the rectangle.
     */
    private fun inRect(mx: Double, my: Double, r: IntArray) =
        mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]

    /**
     * The server is told the screen is closing before the normal close runs.
     */
    override fun method_25419() { ClientPlayNetworking.send(CloseBountyPayload()); super.method_25419() }
    /**
     * Returns false, so this screen does not ask the game to pause while it is open.
     */
    override fun method_25421(): Boolean = false
}
