package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A display transform of one slot (translation in pixels, rotation in degrees, scale). */
@Environment(EnvType.CLIENT)
class BbDisplay(
    val tx: Float, val ty: Float, val tz: Float,
    val rx: Float, val ry: Float, val rz: Float,
    val sx: Float, val sy: Float, val sz: Float,
) {
    /**
     * Exact compares: true only for zero translation and rotation with a scale of exactly 1.
     */
    fun isIdentity(): Boolean =
        tx == 0f && ty == 0f && tz == 0f && rx == 0f && ry == 0f && rz == 0f && sx == 1f && sy == 1f && sz == 1f

    companion object {
        /**
         * The transform that leaves the model unchanged.
         */
        val IDENTITY = BbDisplay(0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f)
    }
}
