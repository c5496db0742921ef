/*
 * Draws a vertical scrollbar sized and placed by the visible share and offset, through
 * GameUi.scrollbar; nothing is drawn when everything fits.
 */
@file:Environment(EnvType.CLIENT)

package dev.garbevan.client.screens

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

fun scrollbar(c: class_332, x: Int, y: Int, h: Int, total: Int, visible: Int, offset: Int) {
    if (total <= visible) return
    // For example, h 100, visible 10 and total 200 gives 5, which is raised to the 10-pixel
    // minimum.
    val thumbH = (h * visible / total).coerceAtLeast(10)
    val maxOff = total - visible
    val thumbY = y + (if (maxOff <= 0) 0 else (h - thumbH) * offset / maxOff)
    GameUi.scrollbar(c, x, y, h, thumbY, thumbH, active = false)
}
