/*
 * Shared colours and helpers for the hand-drawn client screens. Screens draw panels and buttons
 * through GameUi, record Hit rectangles for mouse tests, shorten text with trimW, and play short
 * sound cues on open, close and click. The colour constants also act as the keys that button uses
 * to pick a GameUi style.
 */
package dev.obdanix.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414

@Environment(EnvType.CLIENT)
object Ui {
    const val NAVY = -1440599474
    const val AZURE = -298551080
    const val GREEN = -870406580
    const val RED = -859819970
    const val VIOLET = -864405306
    const val TEXT = 16777215
    const val TEXT_DIM = 11184810
    const val TEXT_MUTED = 8947848

    /**
     * Scales red, green and blue by f and leaves alpha alone. For example, 0xFF808080 with the
     * default 0.66 gives 128 × 0.66 = 84.48 per channel, truncated to 84, which is 0xFF545454.
     */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = argb ushr 24
        val r = ((argb ushr 16) and 0xFF) * f
        val g = ((argb ushr 8) and 0xFF) * f
        val b = (argb and 0xFF) * f
        return (a shl 24) or (r.toInt() shl 16) or (g.toInt() shl 8) or b.toInt()
    }

    @Environment(EnvType.CLIENT)
    data class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val id: String) {
        /**
         * Half-open test: with x 10 and w 5, the values 10.0 to just under 15.0 match, so touching
         * rectangles never both claim a point.
         */
        fun contains(mx: Double, my: Double): Boolean =
            mx >= x && mx < x + w && my >= y && my < y + h
    }

    // ══════════════════════════════════════════════════════════════════════
    // Widgets — drawn through the shared GameUi design.
    // ══════════════════════════════════════════════════════════════════════

    fun panel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.panel(ctx, x, y, w, h)

    fun button(
        ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, base: Int, hovered: Boolean, enabled: Boolean = true,
    ) {
        // Only exact GREEN, RED and AZURE map to their own styles; NAVY, VIOLET, any other value
        // and any disabled button fall back to SECONDARY.
        val style = when {
            !enabled -> GameUi.Style.SECONDARY
            base == GREEN -> GameUi.Style.SUCCESS
            base == RED -> GameUi.Style.DANGER
            base == AZURE -> GameUi.Style.PRIMARY
            else -> GameUi.Style.SECONDARY
        }
        // Hover is passed on by giving GameUi the button's own corner as the pointer position, or
        // -1, -1 when the button is not hovered or is disabled.
        val on = hovered && enabled
        GameUi.button(ctx, tr, x, y, w, h, class_124.method_539(label) ?: label, style,
            mx = if (on) x else -1, my = if (on) y else -1)
    }

    // Cuts the text to fit maxW pixels, ending with ".." when shortened.
    fun trimW(tr: class_327, text: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (tr.method_1727(text) <= maxW) return text
        val ellipsis = ".."
        // The width of the ellipsis is reserved first, so with maxW 50 and a 4-pixel ellipsis the
        // kept text may use 46 pixels.
        val room = maxW - tr.method_1727(ellipsis)
        if (room <= 0) return ""
        val sb = StringBuilder()
        for (ch in text) {
            // Re-measures the growing prefix each step and stops at the first character that would
            // go past room.
            if (tr.method_1727("$sb$ch") > room) break
            sb.append(ch)
        }
        return "$sb$ellipsis"
    }

    fun progress(ctx: class_332, x: Int, y: Int, w: Int, h: Int, fraction: Double) {
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x66000000)
        ctx.method_25294(x, y, x + w, y + h, 0xCC0C0C1A.toInt())
        // The fraction is clamped to 0..1, so w 100 with 0.5 fills 50 pixels; NaN converts to 0
        // and draws only the frame and background.
        val filled = (w * fraction.coerceIn(0.0, 1.0)).toInt()
        if (filled <= 0) return
        ctx.method_25296(x, y, x + filled, y + h, 0xFF5BF08A.toInt(), 0xFF128F42.toInt())
        ctx.method_25294(x, y, x + filled, y + 1, 0xCCE7FFE9.toInt())
    }

    // ══════════════════════════════════════════════════════════════════════
    // UI sound — Cobblemon's PC open/close (pc on/off) and a click.
    // ══════════════════════════════════════════════════════════════════════

    private fun play(path: String, pitch: Float) {
        try {
            val mc = class_310.method_1551()
            val ev = class_3414.method_47908(class_2960.method_60655("cobblemon", path))
            mc.method_1483().method_4873(class_1109.method_4758(ev, pitch))
        } catch (_: Throwable) { /* sound failures are ignored */ }
    }

    fun click() = play("item.pokedex.click", 0.8f)
    fun open() = play("pc.on", 2.0f)
    fun close() = play("pc.off", 1.8f)
}
