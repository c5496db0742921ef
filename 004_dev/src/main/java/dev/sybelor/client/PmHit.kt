package dev.sybelor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A clickable rectangle (x, y, w, h) and what a click on it does. */
@Environment(EnvType.CLIENT)
class PmHit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit) {
    /** Right and bottom edges are outside, so two touching rectangles never both match. */
    fun contains(mx: Double, my: Double): Boolean = mx >= x && mx < x + w && my >= y && my < y + h
}
