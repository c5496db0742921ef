package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A clickable rectangle and what a click on it does. */
@Environment(EnvType.CLIENT)
class PlHit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit) {
    /**
     * Right and bottom edges are outside, so touching rectangles never both match.
     */
    fun contains(mx: Double, my: Double): Boolean = mx >= x && mx < x + w && my >= y && my < y + h
}
