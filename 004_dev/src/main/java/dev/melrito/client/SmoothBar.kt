package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * A vertical scrollbar: an eased-offset [SmoothScroll] plus its mouse hit-testing (click its
 * track to jump, press-drag its thumb to scroll continuously). The caller ticks it with the
 * current content/viewport heights, renders it, and forwards input.
 */
@Environment(EnvType.CLIENT)
class SmoothBar(step: Float = 20f) {

    private val scroll = SmoothScroll(step)

    // layout, captured each [tick] / [render]
    private var content = 0; private var view = 0
    private var barX = 0; private var barY = 0; private var barH = 0
    private var thumbY = 0; private var thumbH = 0
    /** Thumb-grab offset while dragging; `< 0` when not dragging. */
    private var grab = -1.0

    /** The eased on-screen scroll offset. */
    val offset: Int get() = scroll.value

    /** True when the content overflows the viewport, i.e. the bar is drawn. */
    val active: Boolean get() = content > view

    /** Retarget + ease the offset (clamped to `content - view`); returns the offset to apply. */
    fun tick(contentH: Int, viewH: Int): Int {
        content = contentH; view = viewH
        // Overflow is floored at 0, so content shorter than the view keeps the offset pinned to 0.
        return scroll.tick((contentH - viewH).coerceAtLeast(0))
    }

    /** Draw the bar at `(x, y)` spanning `h`; `mx`/`my` drive the hover glow. */
    fun render(ctx: class_332, x: Int, y: Int, h: Int, mx: Int, my: Int) {
        barX = x; barY = y; barH = h
        if (!active) return
        // Thumb height is the visible fraction of the track, floored at 12 px so very long content
        // keeps a grabbable thumb. Example: h=120, view=180, content=540 gives 40.
        thumbH = (h * view / content).coerceAtLeast(12)
        val max = (content - view).coerceAtLeast(1)
        // Long math keeps (h - thumbH) * offset from overflowing Int; max is at least 1 so an
        // equal content and view never divides by zero. Example: h=100, thumbH=25, offset 150 of
        // max 300 gives thumbY = y + 37.
        thumbY = y + ((h - thumbH).toLong() * scroll.value.coerceIn(0, max) / max).toInt()
        val over = grab >= 0 || (mx in x until x + 4 && my in thumbY until thumbY + thumbH)
        GameUi.scrollbar(ctx, x, y, h, thumbY, thumbH, over)
    }

    /** Wheel → scroll (wheel-down increases the offset). Returns false when not scrollable so
     *  the caller can fall through. */
    fun wheel(v: Double): Boolean {
        if (!active) return false
        scroll.wheel(v); return true
    }

    /** Snap to offset [v] (default 0). */
    fun jump(v: Int = 0) = scroll.jump(v)

    /** A click: grab the thumb, or land+grab the thumb centre when clicking the track. False if
     *  the click is outside the bar (the caller then handles it as a content click). */
    fun clicked(mx: Double, my: Double): Boolean {
        // The hit zone is a little wider than the 4 px drawn bar (x-2 up to x+6), so near-misses
        // still grab it.
        if (!active || mx < barX - 2 || mx >= barX + 6 || my < barY || my >= barY + barH) return false
        // Grabbing on the thumb keeps the pointer's offset inside it; a track click centres the
        // thumb under the pointer before moving.
        grab = if (my >= thumbY && my < thumbY + thumbH) (my - thumbY).toDouble() else thumbH / 2.0
        to(my); return true
    }

    /** Drag while grabbing. Returns true if it consumed the drag. */
    fun dragged(my: Double): Boolean {
        if (grab < 0) return false
        to(my); return true
    }

    /** Release the grab. Returns true if there was one. */
    fun released(): Boolean {
        if (grab < 0) return false
        grab = -1.0; return true
    }

    /** Map the pointer to a content offset and move the scroll target there. */
    private fun to(my: Double) {
        // Travel is at least 1 so a thumb filling the whole track cannot divide by zero in the
        // mapping below.
        val travel = (barH - thumbH).coerceAtLeast(1)
        val top = (my - barY - grab).coerceIn(0.0, travel.toDouble())
        // Thumb top maps linearly onto 0..content-view. Example: travel 80, top 40, overflow 300
        // gives target 150.
        scroll.drag((top / travel * (content - view)).toInt())
    }
}
