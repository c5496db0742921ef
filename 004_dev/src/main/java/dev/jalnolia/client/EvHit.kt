package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One clickable box drawn this frame, with the clip band it was drawn in. */
@Environment(EnvType.CLIENT)
class EvHit(val x: Int, val y: Int, val w: Int, val h: Int,
            val clipTop: Int = Int.MIN_VALUE, val clipBottom: Int = Int.MAX_VALUE, val action: () -> Unit) {
    /** Inside the box and inside the clip band it was drawn in. */
    fun contains(mx: Double, my: Double): Boolean =
        mx >= x && mx < x + w && my >= y && my < y + h && my >= clipTop && my < clipBottom
}
