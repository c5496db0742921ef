package dev.zalmevex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A clickable area registered while drawing; [action] runs when a click lands inside it. */
@Environment(EnvType.CLIENT)
class StHit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit) {
    /** Half-open on the right and bottom edges, like the hover tests of the buttons. */
    fun inside(mx: Double, my: Double): Boolean = mx >= x && mx < x + w && my >= y && my < y + h
}
