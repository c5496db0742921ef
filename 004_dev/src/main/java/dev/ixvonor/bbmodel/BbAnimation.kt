package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One animation clip: its length in seconds, loop mode ("loop", "once", "hold") and the
 *  channels per bone name. */
@Environment(EnvType.CLIENT)
class BbAnimation(
    val length: Float,
    val loop: String,
    val bones: Map<String, BbBoneAnim>,
) {
    /** Clip time for [elapsed] seconds of play, or null once a "once" clip has ended.
     *  A clip without length stays at 0. */
    fun timeFor(elapsed: Float): Float? {
        // A zero or negative length would make the loop modulo NaN, so such a clip stays at time
        // 0.
        if (length <= 0f) return 0f
        // Any mode other than "loop" and "hold" plays once; e.g. "loop" with length 2 at 5 s gives
        // 1.
        return when (loop) {
            "loop" -> elapsed.coerceAtLeast(0f) % length
            "hold" -> elapsed.coerceIn(0f, length)
            else -> if (elapsed >= length) null else elapsed.coerceAtLeast(0f)
        }
    }
}
