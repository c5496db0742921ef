/*
 * A rectangular click area paired with its action.
 */
package dev.talrovo.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class InHit(val x: Int, val y: Int, val w: Int, val h: Int,
                    val action: (Double, Double) -> Unit) {
    /**
     * Left and top edges count as inside; right and bottom edges do not.
     */
    fun inside(mx: Double, my: Double) = mx >= x && mx < x + w && my >= y && my < y + h
}
