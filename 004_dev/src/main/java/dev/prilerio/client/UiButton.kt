package dev.prilerio.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

/** Button drawn by the screen itself; [color] picks its style, [action] runs on a left click inside it. */
@Environment(EnvType.CLIENT)
class UiButton(var x: Int, var y: Int, var w: Int, var h: Int, var label: String, var color: Int, val action: () -> Unit) {
    fun render(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        GameUi.legacyButton(ctx, tr, x, y, w, h, mx, my, color, label)
    }

    fun click(mx: Double, my: Double): Boolean {
        // Half-open bounds: x = 10, w = 20 covers 10 up to but not including 30. The mouse button
        // is not checked here.
        if (mx < x || mx >= x + w || my < y || my >= y + h) return false
        action()
        return true
    }
}
