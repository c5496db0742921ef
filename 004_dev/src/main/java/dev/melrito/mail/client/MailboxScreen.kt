/*
 * Draws a scaled two-pane mailbox over MailClientState.mails, with filter tabs and bulk buttons on
 * top, a scrolling list of rows on the left and the selected mail's body, rewards and buttons on
 * the right. Each pass of method_25394 clears and rebuilds the hits list of clickable rectangles
 * paired with closures. method_25402 then tests a click against that list, so clicks act on the
 * layout from the latest draw. Mouse coordinates are divided by scale before any hit test so they
 * match the panel's scaled space. Mail data is not changed locally; actions send requests through
 * MailClient.sendAction or a payload.
 */
package dev.melrito.mail.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.mail.MailRewardView
import dev.melrito.mail.MailView
import dev.melrito.mail.RequestAdminPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Two-pane mailbox: the filtered mail list on the left, the selected mail on the right.
 */
@Environment(EnvType.CLIENT)
class MailboxScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Mailbox")) {

    /**
     * scale, panelX and panelY are set in method_25426; panelX and panelY are in scaled units, not
     * screen pixels.
     */
    private var scale = 1f
    private var panelX = 0
    private var panelY = 0

    private val visibleRows = 4
    /**
     * Scrolls the left list only; drawList passes it the row count and reads firstRow and subPx
     * back. 36 matches ROW_H + GAP, the pitch each row is drawn at.
     */
    private val bar = GridScroller(1, visibleRows, 36)
    private var filter = Filter.ALL
    /**
     * An id rather than an index, and selected() searches all mails, not the filtered list. The
     * detail pane therefore keeps showing a mail the current filter hides, such as one just marked
     * read under the Unread filter.
     */
    private var selectedId: String? = null
    private val hits = ArrayList<Hit>()
    /**
     * Reset at the start of each draw and set by hover checks in drawDetail. If both are set,
     * tipView wins.
     */
    private var tipText: String? = null
    private var tipView: MailRewardView? = null

    private enum class Filter(val label: String) { ALL("All"), UNREAD("Unread"), REWARDS("Rewards") }
    /**
     * r holds left, top, right and bottom; right and bottom are exclusive in the click test.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)

    /**
     * Example: panelY + 12 + 22 + 16 + 6 gives listTop = panelY + 56.
     */
    private val listTop get() = panelY + PAD + TITLE_H + BAR_H + 6
    private val listBottom get() = panelY + H - PAD
    /**
     * rightX = panelX + 198 and rightW = 452 - 24 - 176 - 10 = 242.
     */
    private val rightX get() = panelX + PAD + LEFT_W + 10
    private val rightW get() = (W - PAD * 2) - LEFT_W - 10
    /**
     * 4 rows × 36 - 2 gives listTop + 142; the gap after the last row is left out.
     */
    private val listClipBottom get() = listTop + visibleRows * (ROW_H + GAP) - GAP

    private val all get() = MailClientState.mails
    /**
     * count uses the same predicates, so each tab's number equals the length of its list.
     */
    private fun list() = when (filter) {
        Filter.ALL -> all
        Filter.UNREAD -> all.filter { !it.read }
        Filter.REWARDS -> all.filter { it.hasRewards && !it.claimed }
    }
    private fun count(f: Filter) = when (f) {
        Filter.ALL -> all.size
        Filter.UNREAD -> all.count { !it.read }
        Filter.REWARDS -> all.count { it.hasRewards && !it.claimed }
    }
    private fun selected() = all.firstOrNull { it.id == selectedId }

    override fun method_25426() {
        super.method_25426()
        // Example: screen width 960 at scale 2 gives panelX = (480 - 452) / 2 = 14.
        scale = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        panelX = ((field_22789 / scale).toInt() - W) / 2
        panelY = ((field_22790 / scale).toInt() - H) / 2
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(scale, scale, 1f)
        // Drawing below runs under the scale transform, so hover tests need the pointer in the
        // same scaled units.
        val mx = (realX / scale).toInt(); val my = (realY / scale).toInt()
        // Clearing first means rectangles from the previous draw can never receive a click.
        hits.clear(); tipText = null; tipView = null

        GameUi.panel(ctx, panelX, panelY, W, H)
        ctx.method_51433(field_22793, "\u2039 ESC", panelX + PAD, panelY + PAD, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "MAILBOX", panelX + W / 2, panelY + PAD)

        drawBar(ctx, mx, my)

        // ── detail divider ──
        ctx.method_25294(rightX - 6, listTop, rightX - 5, listBottom, 0xFF2C2C32.toInt())

        drawList(ctx, mx, my)
        drawDetail(ctx, mx, my)

        // The pose is popped before tooltips, so they are drawn at the unscaled realX and realY.
        ctx.method_51448().method_22909()
        tipView?.let { MailRender.drawStackTooltip(ctx, it, realX, realY) }
            ?: tipText?.let { ctx.method_51438(field_22793, class_2561.method_43470(it), realX, realY) }
    }

    private fun btn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String,
                    st: GameUi.Style, mx: Int, my: Int, act: () -> Unit) {
        // The hit rectangle is the one GameUi.button reports, so the drawn and clickable areas
        // agree.
        hits.add(Hit(GameUi.button(ctx, field_22793, x, y, w, h, label, st, mx, my), act))
    }

    private fun drawBar(ctx: class_332, mx: Int, my: Int) {
        val y = panelY + PAD + TITLE_H
        var x = panelX + PAD
        for (f in Filter.values()) {
            // Example label "UNREAD 3"; the tab is the text width plus 12.
            val label = "${f.label.uppercase()} ${count(f)}"
            val w = GameUi.inkW(field_22793, label) + 12
            val active = f == filter
            val hov = mx in x until x + w && my in y until y + BAR_H
            GameUi.soft(ctx, x, y, x + w, y + BAR_H,
                if (active) 0xFF27272C.toInt() else if (hov) 0xFF1E1E22.toInt() else 0xFF141417.toInt())
            GameUi.frame(ctx, x, y, w, BAR_H, if (active) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            GameUi.centerText(ctx, field_22793, label, x, y, w, BAR_H,
                if (active) 0xFFF2C94C.toInt() else 0xC8C8CC)
            val ff = f
            hits.add(Hit(intArrayOf(x, y, x + w, y + BAR_H)) {
                // Resets the scroller to its top; the next drawList call gives it the new list's
                // size.
                if (filter != ff) { filter = ff; bar.update(0) }
            })
            x += w + 4
        }
        // Buttons are placed right to left from the panel's right edge. With operator rights: rx
        // starts at panelX + 440, Admin at 378, Delete All at 304, Claim All at 230.
        var rx = panelX + W - PAD
        if (MailClientState.isOp) {                 // only operators get the Admin button
            rx -= 62
            btn(ctx, rx, y, 62, BAR_H, "Admin", GameUi.Style.SECONDARY, mx, my) {
                ClientPlayNetworking.send(RequestAdminPayload())
                class_310.method_1551().method_1507(AdminScreen(this))
            }
            rx -= 4
        }
        rx -= 70
        btn(ctx, rx, y, 70, BAR_H, "Delete All", GameUi.Style.DANGER, mx, my) {
            class_310.method_1551().method_1507(MailConfirmScreen(this, "Delete All",
                listOf("§7ลบ Mail ที่รับรางวัลแล้วทั้งหมด?", "§7(เฉพาะ Mail ที่อ่านและรับของแล้ว)"),
                "Delete") {
                // Runs only after the confirm screen accepts. The selection is cleared because the
                // selected mail may be among those deleted.
                MailClient.sendAction("delete_claimed"); selectedId = null
            })
        }
        rx -= 74
        btn(ctx, rx, y, 70, BAR_H, "Claim All", GameUi.Style.PRIMARY, mx, my) {
            MailClient.sendAction("claim_all")
        }
    }

    private fun drawList(ctx: class_332, mx: Int, my: Int) {
        val mails = list()
        // An empty list shows a message and returns before the scroller is updated or any row hit
        // is added.
        if (mails.isEmpty()) {
            val t = when (filter) {
                Filter.ALL -> "ไม่มี Mail"
                Filter.UNREAD -> "อ่านครบแล้ว"
                Filter.REWARDS -> "ไม่มีรางวัลค้างรับ"
            }
            ctx.method_51433(field_22793, t, panelX + PAD + (LEFT_W - field_22793.method_1727(t)) / 2,
                listTop + 20, 0x8A8A92, false)
            return
        }
        bar.update(mails.size)
        // Rows give up 8 pixels on the right while the scrollbar is shown.
        val rowW = LEFT_W - (if (bar.active) 8 else 0)
        GameUi.scissor(ctx, scale, panelX + PAD, listTop, panelX + PAD + LEFT_W, listClipBottom)
        // 0..visibleRows draws five rows, one more than fit. This fills the bottom while scrolled
        // part-way; break stops at the end of the list.
        for (i in 0..visibleRows) {
            val m = mails.getOrNull(i + bar.firstRow) ?: break
            // Subtracting subPx moves rows by partial amounts; the scissor hides what spills past
            // the list area.
            drawRow(ctx, m, panelX + PAD, listTop + i * (ROW_H + GAP) - bar.subPx, rowW, mx, my)
        }
        ctx.method_44380()
        bar.render(ctx, panelX + PAD + LEFT_W - 4, listTop, visibleRows * (ROW_H + GAP) - GAP, mx, my)
    }

    private fun drawRow(ctx: class_332, m: MailView, x: Int, y: Int, w: Int, mx: Int, my: Int) {
        // clipped by the scissor, so test only the visible slice of the row
        val vy1 = maxOf(y, listTop); val vy2 = minOf(y + ROW_H, listClipBottom)
        val hov = mx in x until x + w && my in vy1 until vy2
        val sel = m.id == selectedId
        GameUi.inset(ctx, x, y, w, ROW_H, sel)
        // Gold strip marks unread; a grey strip marks hover on a read, unselected row.
        if (!m.read) ctx.method_25294(x, y, x + 2, y + ROW_H, 0xFFF2C94C.toInt())
        else if (hov && !sel) ctx.method_25294(x, y, x + 2, y + ROW_H, 0xFF3A3A40.toInt())

        // The open icon appears only when the mail is read and has nothing left to claim.
        val opened = m.read && (!m.hasRewards || m.claimed)
        ctx.method_25293(if (opened) MAIL_OPEN else MAIL, x + 5, y + 8, 18, 18, 0f, 0f, 16, 16, 16, 16)

        val tx = x + 5 + 18 + 5
        val tw = w - (tx - x) - 4
        val exp = m.expireText ?: ""
        // Measured width is scaled by 0.8 to match the size small() draws at.
        val expW = if (exp.isBlank()) 0 else (field_22793.method_1727(exp) * 0.8f).toInt()
        if (expW > 0) small(ctx, exp, tx + tw - expW, y + 5, 0xD04A42)
        ctx.method_51433(field_22793, m.dateText, tx, y + 4, 0x8A8A92, false)
        val sx = tx + field_22793.method_1727(m.dateText) + 5
        // The subject gets what remains after the date, a 5-pixel gap and, if present, the expiry
        // text plus 4.
        val subjW = tw - (sx - tx) - (if (expW > 0) expW + 4 else 0)
        ctx.method_51433(field_22793, trim(m.subject, subjW), sx, y + 4,
            if (sel) 0xFFF2C94C.toInt() else if (m.read) 0xC8C8CC else 0xFFFFFF, false)

        // mini reward icons
        val ry = y + 18
        var ix = tx
        // At most five icons, 15 pixels apart at 0.875 scale; extra rewards show as "+N".
        for (rv in m.rewards.take(5)) {
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416(ix.toFloat(), (ry - 2).toFloat(), 0f)
            ctx.method_51448().method_22905(0.875f, 0.875f, 1f)
            MailRender.drawReward(ctx, rv, 0, 0)
            ctx.method_51448().method_22909()
            ix += 15
        }
        if (m.rewards.size > 5) small(ctx, "+${m.rewards.size - 5}", ix + 1, ry, 0x8A8A92)
        // claimed tag at the right edge of the reward line
        if (m.hasRewards && m.claimed) {
            small(ctx, "รับแล้ว", tx + tw - (field_22793.method_1727("รับแล้ว") * 0.8f).toInt(), ry, 0x5FD36E)
        }
        // Only the visible slice is clickable, so a row scrolled fully outside the clip gets no
        // hit.
        if (vy2 > vy1)
            hits.add(Hit(intArrayOf(x, vy1, x + w, vy2)) {
                selectedId = m.id
                if (!m.read) MailClient.sendAction("read", m.id)   // selecting an unread mail marks it read
            })
    }

    private fun drawDetail(ctx: class_332, mx: Int, my: Int) {
        val m = selected()
        if (m == null) {
            val t = "เลือก Mail เพื่อดูรายละเอียด"
            ctx.method_51433(field_22793, t, rightX + (rightW - field_22793.method_1727(t)) / 2,
                (listTop + listBottom) / 2 - 4, 0x8A8A92, false)
            return
        }
        var y = listTop
        ctx.method_51433(field_22793, trim(m.subject, rightW), rightX, y, 0xFFFFFF, true)
        y += 11
        ctx.method_51433(field_22793, trim("${m.senderDisplay} · ${m.dateText}", rightW), rightX, y,
            0x8A8A92, false)
        y += 11
        GameUi.divider(ctx, rightX, rightX + rightW, y)
        y += 5

        // ── button stack (laid out from the bottom up) ──
        val by = listBottom - 18
        val curY = by - 22
        val row2 = curY - 18
        val row1 = row2 - 18
        val headerY = row1 - 13
        // Body text stops above the Rewards header if there are rewards, otherwise 6 above the
        // buttons.
        val bodyBottom = if (m.rewards.isNotEmpty()) headerY - 4 else by - 6

        // wrapped body, cut with an ellipsis when it does not fit
        val lines = field_22793.method_1728(class_2561.method_43470(m.body), rightW)
        // Each line is 10 pixels. If lines are cut, the last slot holds the ellipsis: fits 5 with
        // 8 lines draws 4 lines and "…".
        val fits = ((bodyBottom - y) / 10).coerceAtLeast(0)
        val cut = lines.size > fits
        for (i in 0 until (if (cut) (fits - 1).coerceAtLeast(0) else lines.size)) {
            ctx.method_51430(field_22793, lines[i], rightX, y, 0xC8C8CC, false); y += 10
        }
        if (cut && fits > 0) ctx.method_51433(field_22793, "…", rightX, y, 0x8A8A92, false)

        if (m.rewards.isNotEmpty()) {
            GameUi.header(ctx, field_22793, "Rewards", rightX, headerY)
            // With rightW 242, perRow is 13, so up to 26 non-currency rewards fill row1 and row2.
            val perRow = (rightW / 18).coerceAtLeast(1)
            val items = m.rewards.filter { it.kind != "CURRENCY" }
            val cap = perRow * 2
            items.take(cap).forEachIndexed { i, rv ->
                val ry = if (i < perRow) row1 else row2
                val ix = rightX + (i % perRow) * 18
                MailRender.drawReward(ctx, rv, ix, ry)
                if (mx in ix until ix + 16 && my in ry until ry + 16) {
                    // ITEM and PACK rewards get the stack tooltip; other kinds get a text tooltip.
                    if (rv.kind == "ITEM" || rv.kind == "PACK") tipView = rv else tipText = MailRender.tooltip(rv)
                }
            }
            if (items.size > cap) small(ctx, "+${items.size - cap}", rightX + perRow * 18, row2 + 4, 0x8A8A92)
            // Currency rewards share one row at curY: up to four entries, 60 pixels apart, with
            // their text trimmed to 40.
            val currency = m.rewards.filter { it.kind == "CURRENCY" }
            currency.take(4).forEachIndexed { i, rv ->
                val ix = rightX + i * 60
                MailRender.drawReward(ctx, rv, ix, curY)
                ctx.method_51433(field_22793, trim(rv.text, 40), ix + 18, curY + 4, 0xFFF2C94C.toInt(), false)
                if (mx in ix until ix + 16 && my in curY until curY + 16) tipText = MailRender.tooltip(rv)
            }
        }

        val delW = 60
        // With rightW 242, Claim is 176 wide, leaving 6 pixels before Delete.
        val claimW = rightW - delW - 6
        if (m.hasRewards && !m.claimed) {
            btn(ctx, rightX, by, claimW, 18, "Claim", GameUi.Style.PRIMARY, mx, my) {
                MailClient.sendAction("claim", m.id)
            }
        } else {
            val t = if (m.hasRewards) "รับรางวัลแล้ว" else "ไม่มีรางวัล"
            ctx.method_51433(field_22793, t, rightX, by + 5,
                if (m.hasRewards) 0x5FD36E else 0x8A8A92, false)
        }
        // warn before erasing an unclaimed reward
        btn(ctx, rightX + rightW - delW, by, delW, 18, "Delete", GameUi.Style.DANGER, mx, my) {
            // The warning changes when the mail still has an unclaimed reward.
            val warn = if (m.hasRewards && !m.claimed) "§cยังไม่ได้รับรางวัล — จะหายถาวร!" else "§7ลบ Mail นี้?"
            class_310.method_1551().method_1507(MailConfirmScreen(this, "Delete Mail",
                listOf("§7ลบ §f${trim(m.subject, 200)}", warn), "Delete") {
                // Clears the selection, since the deleted mail would otherwise stay selected.
                MailClient.sendAction("delete", m.id); selectedId = null
            })
        }
    }

    /**
     * Translating before scaling keeps x and y as the unscaled top-left corner while the text is
     * drawn at 0.8 size.
     */
    private fun small(ctx: class_332, text: String, x: Int, y: Int, color: Int) {
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f)
        ctx.method_51433(field_22793, text, 0, 0, color, false)
        ctx.method_51448().method_22909()
    }

    /**
     * Drops one character at a time until the text plus an ellipsis fits. If nothing fits, it
     * returns just "…".
     */
    private fun trim(text: String, maxW: Int): String {
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727("$s…") > maxW) s = s.dropLast(1)
        return "$s…"
    }

    override fun method_25401(realX: Double, realY: Double, h: Double, v: Double): Boolean {
        // Wheel input scrolls the list only while the pointer is left of the divider, compared in
        // scaled units.
        if (realX / scale < rightX - 6 && bar.scrolled(v)) return true
        return super.method_25401(realX, realY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Drag and release go to the scroller first, so a scrollbar drag is not passed to the base
        // class.
        if (bar.dragged(mouseY / scale)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Left button only. The scrollbar is checked first. lastOrNull picks the most recently
     * registered rectangle, so elements drawn later take precedence where areas overlap.
     */
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / scale; val y = realY / scale
            if (bar.clicked(x, y)) return true
            hits.lastOrNull { x >= it.r[0] && x < it.r[2] && y >= it.r[1] && y < it.r[3] }?.let {
                MailSounds.click(); it.action(); return true
            }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Returns to the screen passed in as parent, which may be null.
        if (keyCode == 256) { // ESC
            MailSounds.closeMenu()
            class_310.method_1551().method_1507(parent); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false

    companion object {
        private const val W = 452
        private const val H = 240
        private const val PAD = 12
        private const val TITLE_H = 22
        private const val BAR_H = 16
        private const val LEFT_W = 176
        private const val ROW_H = 34
        private const val GAP = 2
        private const val ICON = 18
        private const val REWARD = 14

        /**
         * Icons for the list rows: MAIL_OPEN for opened mails, MAIL otherwise.
         */
        private val MAIL = class_2960.method_60655("huataewmonmail", "textures/gui/mail.png")
        private val MAIL_OPEN = class_2960.method_60655("huataewmonmail", "textures/gui/mail_open.png")
    }
}
