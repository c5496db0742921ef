package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043

/**
 * A texture animation: frames stacked vertically in [strip]. Each tick
 * [advance] copies the current frame band into [backing] and re-uploads
 * [texture].
 */
@Environment(EnvType.CLIENT)
class BbTexAnim(
    private val strip: class_1011,
    private val backing: class_1011,
    private val texture: class_1043,
    private val frameH: Int,
    /** Frame bands to play per cycle, in order (repeats encode hold times). */
    private val order: IntArray,
    private val stepMs: Long,
) {
    private var shown: Int = -1

    fun advance(now: Long) {
        if (order.isEmpty() || frameH <= 0) return
        // Step index cycles through order; e.g. stepMs 100, now 1250 and 4 entries give step 12 %
        // 4 = 0. A non-positive stepMs pins playback to the first entry.
        val step = if (stepMs <= 0L) 0 else ((now / stepMs) % order.size).toInt()
        val frame = order[step]
        // The frame is recorded before copying, so a failed or out-of-range frame is not retried
        // until another frame is shown.
        if (frame == shown) return
        shown = frame
        try {
            val y0 = frame * frameH
            // A band reaching past the strip's height is skipped.
            if (y0 + frameH > strip.method_4323()) return
            for (dy in 0 until frameH) {
                val row = y0 + dy
                val w = backing.method_4307()
                for (px in 0 until w) backing.method_4305(px, dy, strip.method_4315(px, row))
            }
            // Re-uploads the backing image only after the whole band has been copied.
            texture.method_4524()
        } catch (e: Throwable) {
            // a failed frame copy is skipped
        }
    }

    fun close() {
        try {
            strip.close()
        } catch (e: Throwable) {
            // already released
        }
    }
}
