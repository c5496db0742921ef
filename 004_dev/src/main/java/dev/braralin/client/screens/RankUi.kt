/*
 * Holds shared drawing helpers for rank screens: colour dimming, panels, dialogs, frames, buttons
 * and cards, each built on GameUi calls or direct fills on the given context. The object keeps no
 * state beyond its two accent constants, so the helpers can be called in any order within a render
 * pass.
 */
package dev.braralin.client.screens

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** Shared rank UI helpers; panels and frames delegate to [GameUi]. */
@Environment(EnvType.CLIENT)
object RankUi {
    const val ACCENT_TOP: Int = 0x3AFFC24D
    const val ACCENT_BOTTOM: Int = 0xFFC24D

    /**
     * Same channel scaling as the screen's private copy: alpha is kept, and each RGB channel is
     * multiplied by f and clamped to 0..255.
     */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = argb ushr 24 and 0xFF
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Both panel and dialog pass only the rectangle on to GameUi.panel.
     */
    fun panel(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
              accentTop: Int = ACCENT_TOP, accentBottom: Int = ACCENT_BOTTOM) =
        GameUi.panel(ctx, x, y, w, h)

    fun dialog(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
               accentTop: Int = ACCENT_TOP, accentBottom: Int = ACCENT_BOTTOM) =
        GameUi.panel(ctx, x, y, w, h)

    fun border(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean) =
        GameUi.frame(ctx, x, y, w, h, if (hovered) 0xFFF2C94C.toInt() else 0xFF303036.toInt())

    /** Button with soft fill, frame, bottom line and centered label; returns whether it is hovered. */
    fun button(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
               mouseX: Int, mouseY: Int,
               base: Int, label: String, accent: Int = 0x66FFC24D): Boolean {
        val g = dev.melrito.client.GameUi
        // Half-open ranges make the hover area exactly w by h px; the returned flag lets callers
        // react to clicks.
        val hov = mouseX in x until x + w && mouseY in y until y + h
        g.soft(ctx, x, y, x + w, y + h, if (hov) 0xFF35353B.toInt() else 0xFF2A2A2F.toInt(), 1.1f, 0.88f)
        g.frame(ctx, x, y, w, h, if (hov) 0xFFF2C94C.toInt() else 0xFF45454C.toInt())
        // A 1 px line two pixels above the bottom edge, inset by one pixel on each side.
        ctx.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFF45454C.toInt())
        val tr = class_310.method_1551().field_1772
        // The label is centred within h - 1 so it sits above that bottom line.
        g.centerText(ctx, tr, label, x, y, w, h - 1, 0xFFFFFF, true)
        return hov
    }

    fun card(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
             base: Int = 0xFF1E1E22.toInt(), highlight: Boolean = false) {
        GameUi.soft(ctx, x, y, x + w, y + h, base)
        // A highlighted card gets the same gold frame colour used for hovered buttons.
        if (highlight) GameUi.frame(ctx, x, y, w, h, 0xFFF2C94C.toInt())
    }
}
