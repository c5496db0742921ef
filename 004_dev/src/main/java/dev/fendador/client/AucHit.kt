package dev.fendador.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * A clickable rectangle and its action. A hit recorded while the body was drawn keeps the body's
 * clip band, so a click only counts where the scrolled content is visible.
 */
@Environment(EnvType.CLIENT)
class AucHit(
    val x: Int, val y: Int, val w: Int, val h: Int,
    val clipTop: Int, val clipBottom: Int,
    val action: () -> Unit,
) {
    /**
     * With no clip band given, the band spans the whole Int range, so only the rectangle decides.
     */
    constructor(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) : this(x, y, w, h, Int.MIN_VALUE, Int.MAX_VALUE, action)

    /** Right and bottom edges (and the band's bottom) are outside. */
    fun contains(mx: Double, my: Double): Boolean =
        mx >= x && mx < x + w && my >= y && my < y + h && my >= clipTop && my < clipBottom
}
