package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import kotlin.math.exp

/**
 * Scroll state and floating scrollbar for a grid of rows.
 *
 * With a [pitch] the scroll position is tracked in pixels (target + eased
 * current) and eased toward the target every frame; without one it moves in
 * whole rows with no easing. Horizontal mode draws the bar as a horizontal
 * strip, for a wheel-scrolled text line instead of a row grid.
 *
 * The screen calls [update] every frame and renders the bar with [render];
 * the screen routes the wheel ([scrolled]), bar hit-testing ([clicked]) and
 * thumb drag ([dragged]/[released]) to the scroller. The bar is "floating":
 * it only exists while content actually overflows.
 */
@Environment(EnvType.CLIENT)
class GridScroller(
    val cols: Int = 3,
    val visibleRows: Int = 3,
    /** px per row for eased motion; 0 = position in whole rows without easing. */
    val pitch: Int = 0,
    val horizontal: Boolean = false,
    /** Rows (or text-line steps) per mouse-wheel notch. */
    val wheelRows: Int = 1,
) {
    private var maxRow = 0
    private var target = 0f
    private var current = 0f
    private var lastNs = 0L
    private var trackX = 0; private var trackY = 0; private var trackH = 0
    private var thumbY = 0; private var thumbH = 0
    private var dragging = false
    private var grab = 0.0

    /**
     * Unit of position: pixels per row with a pitch, otherwise one row.
     */
    private val unit get() = if (pitch > 0) pitch.toFloat() else 1f
    /**
     * Ceiling division: 7 items in 3 columns give 3 rows.
     */
    fun totalRows(count: Int) = (count + cols - 1) / cols
    private val maxPos get() = maxRow * unit

    /** Call once per frame, before rendering rows. Advances the animation. */
    fun update(count: Int) {
        // With 10 rows and 3 visible, maxRow is 7; when everything fits it is 0 and the scroller
        // is inactive.
        maxRow = (totalRows(count) - visibleRows).coerceAtLeast(0)
        // Clamped every frame because the item count can shrink between frames.
        target = target.coerceIn(0f, maxPos); current = current.coerceIn(0f, maxPos)
        val now = System.nanoTime()
        // First frame moves nothing, and a pause longer than 0.1s is capped so the list does not
        // jump.
        val dt = if (lastNs == 0L) 0f else ((now - lastNs) / 1e9f).coerceAtMost(0.1f)
        lastNs = now
        if (pitch <= 0) { current = target; return }
        // Exponential ease toward the target at a rate of 16 per second.
        val k = 1f - exp(-dt * 16f)
        current += (target - current) * k
        // Snaps the last half pixel so the motion ends exactly on the target.
        if (Math.abs(target - current) < 0.5f) current = target
    }

    /** Drop back to the top — call whenever the underlying list changes. */
    fun reset() { target = 0f; current = 0f }

    /**
     * Snap straight to [row] — WITHOUT easing. (update() then has nothing
     * left to ease: current == target.)
     */
    fun jumpTo(row: Int) {
        // Clamped to the same range update enforces.
        target = (row * unit).coerceIn(0f, maxPos)
        current = target
    }

    /**
     * Floating bar rule: only when some rows are hidden.
     */
    val active get() = maxRow > 0
    /** First visible row. */
    val firstRow get() = (current / unit).toInt()
    /** Pixel offset of [firstRow]'s top edge; 0 without a pitch. */
    val subPx get() = if (pitch > 0) (current - firstRow * unit).toInt() else 0

    /** Floating accent bar at (x,y) with length [h]. Draws nothing if not needed. */
    fun render(ctx: class_332, x: Int, y: Int, h: Int, mouseX: Int, mouseY: Int) {
        trackX = x; trackY = y; trackH = h
        if (!active) return
        // Thumb covers the visible fraction of the content, at least 14px.
        thumbH = (h * visibleRows / (maxRow + visibleRows)).coerceAtLeast(14)

        if (horizontal) {
            // In horizontal mode h is the track length along x and thumbY holds an x position.
            thumbY = x + ((h - thumbH) * (current / maxPos)).toInt() // x doubles as lateral offset
            // Horizontal bar is 4px tall; hover needs the cursor within 4px of its top.
            val over = dragging || (mouseY in y..y + 3 && mouseX in thumbY until thumbY + thumbH)
            ctx.method_25294(x, y, x + h, y + 4, 0xFF232328.toInt())
            val g = if (over) 0xFFFFD968.toInt() else 0xFFF2C94C.toInt()
            ctx.method_25296(thumbY, y, thumbY + thumbH, y + 4, GameUi.shade(g, 1.08f), GameUi.shade(g, 0.88f))
        } else {
            thumbY = y + ((h - thumbH) * (current / maxPos)).toInt()
            val over = dragging || (mouseX in x..x + 3 && mouseY in thumbY until thumbY + thumbH)
            GameUi.scrollbar(ctx, x, y, h, thumbY, thumbH, over)
        }
    }

    /** Wheel: true if consumed. v<0 = scroll toward later content. */
    fun scrolled(v: Double): Boolean {
        if (!active) return false
        // Only the sign of v is used, so any wheel delta moves by exactly wheelRows rows.
        target = (target - Math.signum(v).toFloat() * unit * wheelRows).coerceIn(0f, maxPos)
        // Rounds to a row boundary so wheel scrolling always rests on whole rows even after a drag
        // left a partial offset.
        if (pitch > 1) target = (Math.round(target / unit) * unit).coerceIn(0f, maxPos)
        return true
    }

    fun clicked(mx: Double, my: Double): Boolean {
        if (!active) return false
        if (horizontal) {
            // The hit zone reaches 2px beyond the bar on one side and 6px overall, wider than the
            // drawn bar.
            if (my < trackY - 2 || my >= trackY + 6 || mx < trackX || mx >= trackX + trackH) return false
            dragging = true
            // Grabbing the thumb keeps the cursor offset; clicking the bare track centres the
            // thumb on the cursor.
            grab = if (mx >= thumbY && mx < thumbY + thumbH) mx - thumbY else thumbH / 2.0
            fromThumb(mx - grab)
            return true
        }
        if (mx < trackX - 2 || mx >= trackX + 6 || my < trackY || my >= trackY + trackH) return false
        dragging = true
        grab = if (my >= thumbY && my < thumbY + thumbH) my - thumbY else thumbH / 2.0
        fromThumb(my - grab)
        return true
    }

    /**
     * In horizontal mode the caller must pass the x coordinate here, since fromThumb measures from
     * trackX.
     */
    fun dragged(my: Double): Boolean { if (!dragging) return false; fromThumb(my - grab); return true }
    fun released(): Boolean { if (!dragging) return false; dragging = false; return true }

    private fun fromThumb(top: Double) {
        // At least 1 to avoid dividing by zero when the thumb fills the track.
        val range = (trackH - thumbH).coerceAtLeast(1)
        val rel = ((top - (if (horizontal) trackX else trackY)) / range).coerceIn(0.0, 1.0)
        // Without a pitch, the drag target is rounded to a whole row.
        target = if (pitch > 0) (rel * maxPos).toFloat() else Math.round(rel * maxRow).toFloat()
    }
}
