package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A click region drawn this frame and what a left click inside it does. */
@Environment(EnvType.CLIENT)
class WkHit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit) {
    /**
     * Left and top edges are inside, right and bottom outside; e.g. x 10, w 5 covers 10 up to 15.
     */
    fun contains(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
}
