package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The keyframe channels of one bone in one clip; a null channel leaves that part unposed. */
@Environment(EnvType.CLIENT)
class BbBoneAnim(
    val position: Channel?,
    val rotation: Channel?,
    val scale: Channel?,
) {
    /** One keyframe: values arriving ([pre]) and leaving ([post]), and how it leads to the next. */
    class Key(val time: Float, val pre: FloatArray, val post: FloatArray, val interpolation: String)

    /** Keyframes sorted by time. */
    class Channel(private val keys: List<Key>) {
        /** Writes the x, y, z value at [time] into [out]. */
        fun sample(time: Float, out: FloatArray) {
            // An empty channel leaves [out] as it was.
            if (keys.isEmpty()) return
            val first = keys.first()
            val last = keys.last()
            // Before the first key its arriving value holds; after the last key its leaving value
            // holds.
            if (time <= first.time) { first.pre.copyInto(out); return }
            if (time >= last.time) { last.post.copyInto(out); return }
            var i = 0
            // Always stops before the last key, since time is below last.time here.
            while (keys[i + 1].time <= time) i++
            val a = keys[i]
            val b = keys[i + 1]
            // A step key holds its leaving value until the next key.
            if (a.interpolation == "step") { a.post.copyInto(out); return }
            // Runs 0..1 across the pair and b.time > a.time here; e.g. keys at 1 and 3, time 1.5
            // gives 0.25.
            val s = (time - a.time) / (b.time - a.time)
            if (a.interpolation == "catmullrom" || b.interpolation == "catmullrom") {
                // At either end the missing neighbour is the pair's own key repeated.
                val p0 = keys.getOrElse(i - 1) { a }.post
                val p3 = keys.getOrElse(i + 2) { b }.pre
                for (c in 0 until 3) out[c] = catmullRom(p0[c], a.post[c], b.pre[c], p3[c], s)
            } else {
                for (c in 0 until 3) out[c] = a.post[c] + (b.pre[c] - a.post[c]) * s
            }
        }

        /**
         * Equals p1 at s = 0 and p2 at s = 1.
         */
        private fun catmullRom(p0: Float, p1: Float, p2: Float, p3: Float, s: Float): Float {
            val s2 = s * s
            val s3 = s2 * s
            return 0.5f * (2f * p1 + (p2 - p0) * s + (2f * p0 - 5f * p1 + 4f * p2 - p3) * s2 +
                (3f * p1 - p0 - 3f * p2 + p3) * s3)
        }
    }
}
