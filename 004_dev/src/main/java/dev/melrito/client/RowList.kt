package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Shared scrolled row list (scissor + scrollbar + aligned hit-testing).
 */
@Environment(EnvType.CLIENT)
class RowList(val rowH: Int, val visibleRows: Int) {
    /**
     * At least one visible row is always passed to the scroller, even if visibleRows is 0 or
     * negative.
     */
    private val sc = GridScroller(1, visibleRows.coerceAtLeast(1), rowH)
    private var vx = 0; private var vy = 0; private var vw = 0
    private var pendingRow = -1

    val viewH get() = visibleRows * rowH

    /** Top visible row index (valid after [draw]). */
    val firstRow get() = sc.firstRow

    fun reset() = sc.reset()

    /** Request the next [draw] to bring [row] to the top of the viewport. */
    fun scrollTo(row: Int) { pendingRow = row }

    /** Clip + smooth-scroll the rows and draw the scrollbar. */
    fun draw(ctx: class_332, count: Int, x: Int, top: Int, w: Int, barX: Int, mx: Int, my: Int, scale: Float = 1f,
             row: (idx: Int, y: Int, mx: Int, my: Int) -> Unit) {
        vx = x; vy = top; vw = w
        sc.update(count)
        // The jump is deferred to draw so it happens after update(count) has set the row count it
        // must respect.
        if (pendingRow >= 0) { sc.jumpTo(pendingRow); pendingRow = -1 }
        val inView = mx in x until (x + w) && my in top until (top + viewH)
        // A mouse outside the viewport is passed to rows as -1,-1 so clipped-off parts of rows
        // cannot be hovered.
        val rmx = if (inView) mx else -1; val rmy = if (inView) my else -1
        GameUi.scissor(ctx, scale, x, top, x + w, top + viewH)
        // Goes to visibleRows inclusive so the partly shown row during smooth scrolling is drawn.
        for (i in 0..visibleRows) {
            val idx = sc.firstRow + i; if (idx >= count) break
            row(idx, top + i * rowH - sc.subPx, rmx, rmy)
        }
        ctx.method_44380()
        sc.render(ctx, barX, top, viewH, mx, my)
    }

    fun scrolled(v: Double) = sc.scrolled(v)
    fun clicked(mx: Double, my: Double) = sc.clicked(mx, my)
    fun dragged(my: Double) = sc.dragged(my)
    fun released() = sc.released()

    /**
     * The extra 8px on the right covers the scrollbar beside the rows.
     */
    fun inside(mx: Double, my: Double) = mx >= vx && mx < vx + vw + 8 && my >= vy && my < vy + viewH
}
