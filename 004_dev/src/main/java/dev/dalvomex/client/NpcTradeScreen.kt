/*
 * Draws a custom trade window for the current NPC from the shared NpcTradeData state, closing
 * itself when NpcTradeData.tooFar() reports true. Each frame it scales to a fixed 470×262 logical
 * panel, draws a scrollable offer list on the left and a give/get detail pane for the selected
 * offer on the right, and rebuilds a list of clickable rectangles as it draws. The mouse-click
 * override converts screen coordinates into the same logical space and lets the two GridScrollers
 * claim clicks before matching those rectangles, newest first. The Trade button hands the chosen
 * offer id to NpcTradeDealScreen.
 */
package dev.dalvomex.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * ⛨ NPC Trade — รายการที่ NPC นี้ทำ + ปุ่ม "แลก". เลือกรายการ → เห็น ให้ / ได้ →
 * กด แลก → [NpcTradeDealScreen]. No Minecraft widgets.
 */
@Environment(EnvType.CLIENT)
class NpcTradeScreen : class_437(class_2561.method_43470("Trade")) {

    private val g = GameUi
    /**
     * Click targets in logical (scaled) coordinates; cleared at the start of every frame and
     * refilled by the draw code, so clicks always match what was last drawn.
     */
    private val hits = mutableListOf<Hit>()
    private var sc = 1f
    private var px = 0; private var py = 0
    /**
     * Index into NpcTradeData.trades; clamped each frame because the trade list can shrink between
     * frames.
     */
    private var selected = 0

    /**
     * Tooltip targets found during drawing and drawn last, after the scale is popped, so they use
     * raw mouse coordinates.
     */
    private var hoverStack: class_1799? = null
    private var hoverLines: List<class_2561>? = null

    private fun bodyTop() = py + PAD + 34
    /**
     * The result does not depend on py: 262 - 46 - 12 = 204.
     */
    private fun bodyH() = H - (bodyTop() - py) - PAD
    /**
     * Rounded down to whole rows: (204 - 4) / 30 * 30 = 180, so listBar shows 6 rows.
     */
    private fun listH() = (bodyH() - 4) / ROW * ROW

    private val listBar by lazy { GridScroller(cols = 1, visibleRows = listH() / ROW, pitch = ROW) }
    /**
     * Starts with a placeholder of 100 rows; drawDetail swaps in a scroller sized to the real pane
     * height, counted in pixels because pitch is 1.
     */
    private var detailBar = GridScroller(cols = 1, visibleRows = 100, pitch = 1)

    override fun method_25426() {
        // Fits the panel plus an 8px margin, then centres it in logical units; e.g. a 1000px-wide
        // window at sc = 2 gives 500 logical, so px = (500 - 470) / 2 = 15.
        sc = g.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, dt: Float) {
        method_25420(ctx, mx, my, dt)
        hits.clear(); hoverStack = null; hoverLines = null

        if (NpcTradeData.tooFar()) { method_25419(); return }

        // Everything up to the matching pop is drawn in logical units, which is why the mouse is
        // divided by sc next.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val lmx = (mx / sc).toInt(); val lmy = (my / sc).toInt()
        val tr = field_22793

        g.panel(ctx, px, py, W, H)
        ctx.method_51433(tr, "‹ ESC", px + PAD, py + PAD, 9079442, false)
        hits.add(Hit(px + PAD - 2, py + PAD - 2, 36, 12) { method_25419() })
        g.title(ctx, tr, "TRADE", px + W / 2, py + PAD)
        g.centerText(ctx, tr, "§7" + trimW(NpcTradeData.npcName, 200), px, py + PAD + 17, W, 10, 16777215)

        val bal = NpcTradeData.money(NpcTradeData.balance)
        // Balance box is the text width plus 6px padding each side, right-aligned against the
        // panel edge.
        val bw = tr.method_1727(bal) + 12
        val bxx = px + W - PAD - bw
        g.well(ctx, bxx, py + PAD - 4, bw, 16)
        g.centerText(ctx, tr, bal, bxx, py + PAD - 4, bw, 16, -865972)

        val trades = NpcTradeData.trades
        val top = bodyTop()
        val lx = px + PAD
        if (trades.isEmpty()) {
            g.centerText(ctx, tr, "ยังไม่มีรายการแลกของ", px, top, W, bodyH(), 9079442)
        } else {
            selected = selected.coerceIn(0, trades.size - 1)
            val listW = LW; val viewH = listH()
            g.well(ctx, lx, top, listW, bodyH())
            listBar.update(trades.size)
            // Outside the list viewport the mouse is passed as -1 so rows clipped by the scissor
            // cannot show hover or register hits.
            val inside = lmx >= lx && lmx < lx + listW && lmy >= top + 2 && lmy < top + 2 + viewH
            g.scissor(ctx, sc, lx + 1, top + 2, lx + listW - 1, top + 2 + viewH)
            var r = 0
            // Draws one row past the visible count (7 when 6 fit) so a row partly scrolled in by
            // subPx is still painted.
            while (r <= viewH / ROW) {
                val idx = listBar.firstRow + r
                if (idx >= trades.size) break
                val y = top + 2 + r * ROW - listBar.subPx
                drawOffer(ctx, trades[idx], idx, lx + 2, y, listW - 10,
                    if (inside) lmx else -1, if (inside) lmy else -1)
                r++
            }
            ctx.method_44380()
            listBar.render(ctx, lx + listW - 6, top + 2, viewH, lmx, lmy)

            drawDetail(ctx, trades[selected], lx + listW + 8, top,
                px + W - PAD - (lx + listW + 8), bodyH(), lmx, lmy)
        }

        ctx.method_51448().method_22909()
        hoverStack?.let { ctx.method_51446(tr, it, mx, my) }
        hoverLines?.let { ctx.method_51434(tr, it, mx, my) }
    }

    private fun drawOffer(ctx: class_332, t: NpcTradeDto, idx: Int, x: Int, y: Int, w: Int, mx: Int, my: Int) {
        val hover = mx >= x && mx < x + w && my >= y && my < y + ROW - 2
        val sel = idx == selected
        // Selected beats hovered for the fill colour; the frame uses one colour for both.
        g.soft(ctx, x, y, x + w, y + ROW - 2, if (sel) -13422550 else if (hover) -14211284 else -14803422)
        g.frame(ctx, x, y, w, ROW - 2, if (sel || hover) -865972 else -13619146)
        val out = t.outputs.firstOrNull()
        // Only the first output decides the row icon; with no outputs or no stack the row falls
        // back to an empty stack and the text moves left to x + 6.
        val icon = out?.let { NpcTradeData.stackOf(it.itemSnbt) } ?: class_1799.field_8037
        if (!icon.method_7960()) ctx.method_51427(icon, x + 4, y + 6)
        val tx = x + if (icon.method_7960()) 6 else 24
        ctx.method_51433(field_22793, trimW(t.label, (x + w) - tx - 4), tx, y + 5, 16777215, false)
        val st = if (t.max > 0) "§aแลกได้ ${t.max} ครั้ง" else "§cของไม่พอ"
        ctx.method_51433(field_22793, st, tx, y + 16, 16777215, false)
        // Choosing a different offer resets the detail scroll; clicking the already selected row
        // does nothing.
        if (hover) hits.add(Hit(x, y, w, ROW - 2) { if (selected != idx) { selected = idx; detailBar.reset() } })
    }

    private fun drawDetail(ctx: class_332, t: NpcTradeDto, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val tr = field_22793
        g.inset(ctx, x, y, w, h)
        g.centerText(ctx, tr, "§f" + trimW(t.label, w - 16), x, y + 5, w, 11, 16777215)
        g.divider(ctx, x + 8, x + w - 8, y + 20)

        // With the pane width of 282 this gives colW = (282 - 16 - 12 - 6) / 2 = 124, leaving room
        // for the scrollbar on the right.
        val pad = 8; val midGap = 12; val colW = (w - pad * 2 - midGap - 6) / 2
        val gx = x + pad; val gtx = gx + colW + midGap
        g.centerText(ctx, tr, "GIVE", gx, y + 25, colW, 10, -865972)
        g.centerText(ctx, tr, "GET", gtx, y + 25, colW, 10, -865972)

        val by = y + 40
        // Space between the 40px header and the 30px button footer: 204 - 70 = 134 pixels.
        val bh = h - 40 - 30
        val rowH = 30
        val rows = maxOf(t.inputs.size, t.outputs.size)
        // The last row's 4px gap is dropped from the scroll height; e.g. 3 rows give 86 pixels.
        val listContent = rows * rowH - 4
        // Replacing the scroller discards its scroll position, so this only happens when the pane
        // height changes.
        if (detailBar.visibleRows != bh) detailBar = GridScroller(cols = 1, visibleRows = bh, pitch = 1)
        detailBar.update(listContent)
        val off = (detailBar.firstRow * 1)
        val linsIn = mx >= x && mx < x + w && my >= by && my < by + bh

        g.scissor(ctx, sc, x + 1, by, x + w - 1, by + bh)
        t.inputs.forEachIndexed { i, e ->
            drawEntryLine(ctx, e, gx, by + i * rowH - off, colW, t.have.getOrElse(i) { 0.0 }, true,
                if (linsIn) mx else -1, if (linsIn) my else -1)
        }
        t.outputs.forEachIndexed { i, e ->
            drawEntryLine(ctx, e, gtx, by + i * rowH - off, colW, null, false,
                if (linsIn) mx else -1, if (linsIn) my else -1)
        }
        ctx.method_44380()
        detailBar.render(ctx, x + w - pad - 4, by, bh, mx, my)

        val sepX = gx + colW + midGap / 2
        ctx.method_25294(sepX, by, sepX + 1, by + bh, -13882318)

        g.divider(ctx, x + 8, x + w - 8, y + h - 30)
        // Button is 120 wide, centred horizontally and placed 6px into the 30px footer.
        val bw = 120; val bx = x + (w - bw) / 2; val byb = y + h - 30 + (30 - 18) / 2
        g.button(ctx, tr, bx, byb, bw, 18, "Trade", if (t.max > 0) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY, mx, my)
        // The click target is registered whatever t.max is; only the button style reflects whether
        // the trade is possible.
        hits.add(Hit(bx, byb, bw, 18) { class_310.method_1551().method_1507(NpcTradeDealScreen(this, t.id)) })
    }

    private fun drawEntryLine(ctx: class_332, e: NpcTradeEntryDto, x: Int, y: Int, w: Int,
                              have: Double?, isInput: Boolean, mx: Int, my: Int) {
        val tr = field_22793
        val ih = 26
        ctx.method_25294(x, y, x + w, y + ih, -15198181)
        g.frame(ctx, x, y, w, ih, -13619146)
        // Money entries show the amount and, for inputs only, whether the owned amount covers it,
        // then skip the item layout.
        if (e.kind == "MONEY") {
            g.centerText(ctx, tr, NpcTradeData.money(e.amount), x, y + 1, w, 12, -865972)
            if (have != null) {
                val ok = have >= e.amount
                g.centerText(ctx, tr, if (ok) "§aพอ ✓" else "§cไม่พอ ✗", x, y + 13, w, 10, 16777215)
            }
            return
        }
        // item
        val icon = NpcTradeData.stackOf(e.itemSnbt)
        if (!icon.method_7960()) {
            ctx.method_51427(icon, x + 4, y + (ih - 16) / 2)
            // Only the 22px icon area triggers a tooltip; Pokémon entries use their own lines
            // instead of the stack tooltip.
            if (mx >= x && mx < x + 22 && my >= y && my < y + ih) {
                if (e.pokemon) hoverLines = e.tooltip(isInput) else hoverStack = icon
            }
        }
        val tx = x + 24
        val labelW = (x + w) - tx - 4
        // A blank display name falls back to the stack's own name.
        val name = if (e.display.isBlank()) icon.method_7964().string else e.display
        ctx.method_51433(tr, trimW("§f$name", labelW), tx, y + 4, 16777215, false)
        val count = "§7x${e.count}"
        if (have != null) {
            val ok = have >= e.count
            // Whole amounts print without decimals, e.g. 3.0 as "3", while 2.5 prints as "2.5".
            val h = if (have == have.toLong().toDouble()) have.toLong().toString() else "%.1f".format(have)
            ctx.method_51433(tr, trimW("$count  " + (if (ok) "§aมี $h ✓" else "§cมี $h ✗"), labelW), tx, y + 14, 16777215, false)
        } else {
            ctx.method_51433(tr, count, tx, y + 14, 16777215, false)
        }
    }

    private fun trimW(s: String, maxW: Int): String {
        // Strings containing emoji are returned untrimmed even when too wide.
        if (field_22793.method_1727(s) <= maxW || g.hasEmoji(s)) return s
        var t = s
        // Drops characters until the text plus an ellipsis fits; if nothing fits the result is the
        // ellipsis alone.
        while (t.isNotEmpty() && field_22793.method_1727(t + "…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            val lx = mx / sc; val ly = my / sc
            // Scrollbars take left clicks first; hits are then checked newest first so later-drawn
            // elements win where rectangles overlap.
            if (listBar.clicked(lx, ly) || detailBar.clicked(lx, ly)) return true
            for (h in hits.asReversed()) if (lx >= h.x && lx < h.x + h.w && ly >= h.y && ly < h.y + h.h) {
                NpcSounds.click(); h.action(); return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the vertical position is forwarded, and the list scroller is asked first.
        if (listBar.dragged(my / sc) || detailBar.dragged(my / sc)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // both scrollers must be released, so no short-circuit here
        val listReleased = listBar.released()
        val detailReleased = detailBar.released()
        if (listReleased || detailReleased) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25401(mx: Double, my: Double, hA: Double, vA: Double): Boolean {
        val lx = mx / sc
        // The horizontal split is the right edge of the offer list; everything to its right
        // scrolls the detail pane, and scrolling is always reported as handled.
        if (lx < px + PAD + LW) listBar.scrolled(vA) else detailBar.scrolled(vA)
        return true
    }

    override fun method_25421() = false

    /**
     * A rectangle in logical coordinates and the action run when a left click lands inside it.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    private companion object {
        /**
         * W and H are the logical panel size, LW the offer list width and ROW the row pitch shared
         * by the list and the detail entries.
         */
        const val W = 470; const val H = 262; const val PAD = 12
        const val LW = 156; const val ROW = 30; const val EROW = 30
    }
}
