package dev.fennoza.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** Panel, flat button and colour helpers of the pasture screens, on [GameUi]. */
@Environment(EnvType.CLIENT)
object PastureUi {
    /** Scales the RGB channels by 0.66, keeping alpha. */
    fun darker(argb: Int): Int {
        // ushr keeps the sign out of the shift. For example, 0xFF804020 becomes 0xFF542A15: 128 ×
        // 0.66 = 84.48 → 84, 64 → 42, 32 → 21.
        val a = (argb ushr 24) and 0xFF
        val r = (((argb ushr 16) and 0xFF) * 0.66f).toInt()
        val g = (((argb ushr 8) and 0xFF) * 0.66f).toInt()
        val b = ((argb and 0xFF) * 0.66f).toInt()
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** A [GameUi] panel with an accent gradient along its top edge. */
    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, accentTop: Int, accentBottom: Int) {
        GameUi.panel(ctx, x, y, w, h)
        // A 2 px strip from y + 1 to y + 3, inset 1 px from each side.
        ctx.method_25296(x + 1, y + 1, x + w - 1, y + 3, accentTop, accentBottom)
    }

    /** A flat button in [base] ([bright] when hovered) with its label centred; returns whether it is hovered. */
    fun button(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, base: Int, bright: Int, label: String): Boolean {
        // Half-open range: a mouse at x + w or y + h is outside, matching the filled area.
        val hov = mx in x until x + w && my in y until y + h
        ctx.method_25294(x, y, x + w, y + h, if (hov) bright else base)
        GameUi.centerText(ctx, class_310.method_1551().field_1772, label, x, y, w, h, 0xFFFFFF)
        return hov
    }
}
