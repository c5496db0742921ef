package dev.melrito.client

import kotlin.math.abs
import kotlin.math.exp
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Eased vertical scrolling for the menu screens: wheel notches move a *target* offset and the
 * draw position glides toward it each frame instead of snapping. Wheel-down
 * (`verticalAmount < 0`) increases the offset.
 *
 * Each open screen builds one with whatever notch size suits its rows; the caller keeps pushing
 * its freshly-measured `maxScroll` each frame, so layout changes (searching, resizing) re-clamp.
 */
@Environment(EnvType.CLIENT)
class SmoothScroll(private val step: Float = 18f) {

    private var target = 0f
    private var cur = 0f
    private var lastNs = 0L
    private var max = 0

    /** The eased on-screen scroll offset in pixels. */
    val value: Int get() = cur.toInt()

    /** Re-clamp to the freshly-measured [maxScroll], ease toward the target by the frame delta,
     *  and return the scroll offset to apply this frame. */
    fun tick(maxScroll: Int): Int {
        max = maxScroll.coerceAtLeast(0)
        // Both target and current are re-clamped every tick, so a smaller max (search, resize)
        // pulls the view back in range.
        target = target.coerceIn(0f, max.toFloat())
        cur = cur.coerceIn(0f, max.toFloat())
        val now = System.nanoTime()
        // The first tick has no previous time, so dt is 0 and nothing moves; dt is capped at 0.1 s
        // so a stall cannot overshoot.
        val dt = if (lastNs == 0L) 0f else ((now - lastNs) / 1_000_000_000f).coerceAtMost(0.1f)
        lastNs = now
        // frame-rate-independent exponential ease
        cur += (target - cur) * (1f - exp(-dt * 16f))
        // Snap when within half a pixel so the exponential tail ends and value settles on the
        // exact target.
        if (abs(target - cur) < 0.5f) cur = target
        return cur.toInt()
    }

    /** A wheel notch: move the target by ±[step], clamped (wheel-down `amount < 0` → down). */
    fun wheel(v: Double) {
        // Positive v (wheel up) lowers the target. Example: step 18, v=-1 adds 18 px.
        target = (target - (v * step).toFloat()).coerceIn(0f, max.toFloat())
    }

    /**
     * Drag the target to [v] (clamped) without easing the *current* offset — for a
     * direct-manipulation scrollbar drag.
     */
    fun drag(v: Int) {
        target = v.toFloat().coerceIn(0f, max.toFloat())
    }

    /** Snap both target and current to [v] (default 0). */
    fun jump(v: Int = 0) { target = v.toFloat(); cur = v.toFloat() }
}
