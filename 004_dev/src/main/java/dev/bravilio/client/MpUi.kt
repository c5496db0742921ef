package dev.bravilio.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_5481

/**
 * Shared drawing helpers, palette and UI sounds for the Marketplace screens.
 * Panels and buttons are drawn through [GameUi].
 */
@Environment(EnvType.CLIENT)
object MpUi {
    // ARGB palette; button colours are mapped to GameUi styles in [styleOf].
    val NAVY      = 0xAA22324E.toInt()
    val STEEL     = 0xEE4E6180.toInt()
    val AZURE     = 0xEE3478D8.toInt()
    val GREEN     = 0xEE1EA64C.toInt()
    val RED       = 0xEEC0303E.toInt()
    val VIOLET    = 0xEE7A38C6.toInt()
    val GOLD      = 0xEEC79A22.toInt()

    /** Scales only the RGB channels of [argb] by [f], keeping its alpha. */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = argb ushr 24 and 0xFF
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        // Example with the default f of 0.66: 0xEE3478D8 becomes 0xEE224F8E, since alpha 0xEE
        // stays and each colour channel is truncated toward zero.
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Draws the shared GameUi panel; the accent colours are accepted but not used. */
    fun drawPanel(ctx: class_332, x: Int, y: Int, w: Int, h: Int,
                  accentTop: Int = 0x3A4DA8E1, accentBottom: Int = 0x004DA8E1) {
        GameUi.panel(ctx, x, y, w, h)
    }

    /**
     * Matching is by exact colour value, so a shade made with darker or any colour outside the
     * palette falls to SECONDARY.
     */
    private fun styleOf(base: Int): GameUi.Style = when (base) {
        GREEN -> GameUi.Style.SUCCESS
        RED -> GameUi.Style.DANGER
        AZURE, GOLD -> GameUi.Style.PRIMARY
        else -> GameUi.Style.SECONDARY
    }

    /** Draws a GameUi button tinted by [base]; returns whether an enabled button is hovered.
     *  Disabled buttons use the secondary style and ignore the mouse. */
    fun button(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
               base: Int, label: String, enabled: Boolean = true): Boolean {
        // The right and bottom edges are exclusive, so a w by h button covers exactly w by h
        // pixels.
        val hov = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        val tr = class_310.method_1551().field_1772
        GameUi.button(ctx, tr!!, x, y, w, h, label,
            if (enabled) styleOf(base) else GameUi.Style.SECONDARY,
            if (enabled) mouseX else -1, if (enabled) mouseY else -1)
        return hov
    }

    /** Draws [text], cut off at [maxW] pixels when it is wider. */
    fun drawTextTrimmed(ctx: class_332, tr: class_327,
                        text: class_2561, x: Int, y: Int, maxW: Int,
                        color: Int = 0xFFFFFF) {
        val line: class_5481 =
            if (tr.method_27525(text) <= maxW) text.method_30937()
            else class_2477.method_10517().method_30934(tr.method_1714(text, maxW))
        ctx.method_51430(tr, line, x, y, color, false)
    }

    /** Small white label drawn at 0.75 scale. */
    fun drawSmall(ctx: class_332, tr: class_327, text: String,
                  x: Int, y: Int) {
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
        ctx.method_51448().method_22905(0.75f, 0.75f, 1.0f)
        ctx.method_51433(tr, text, 0, 0, 0xFFFFFF, false)
        ctx.method_51448().method_22909()
    }

    fun duration(ms: Long): String {
        // Zero or negative remaining time shows the expired label instead of a duration.
        if (ms <= 0L) return "หมดอายุ"
        val mins = ms / 60_000
        val days = mins / 1440; val hours = (mins % 1440) / 60
        // At most two units are shown: days with hours, or hours with minutes. For example,
        // 90,061,000 ms is 1501 minutes, which reads as 1 day 1 hour.
        return when { days > 0 -> "$days วัน ${hours} ชม."
            hours > 0 -> "$hours ชม. ${mins % 60} นาที"
            else -> "${mins.coerceAtLeast(1)} นาที" }
    }

    /**
     * Whole values drop the ".0", so 5.0 gives "5" and 5.5 stays "5.5".
     */
    fun num(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()

    /** Truncate [s] with "…" to fit [maxW] px in the default font. */
    fun trimW(s: String, maxW: Int): String {
        val tr = class_310.method_1551().field_1772
        if (tr.method_1727(s) <= maxW) return s
        var out = s
        // The ellipsis width counts toward maxW. If even "…" alone is too wide, the loop empties
        // the text and returns just "…".
        while (out.isNotEmpty() && tr.method_1727("$out…") > maxW) out = out.dropLast(1)
        return "$out…"
    }

    // -- Cobblemon sound effects (cobblemon:item.pokedex.click / pc.on / pc.off) ----
    private fun play(path: String, pitch: Float) {
        // Any failure while building or playing the sound is swallowed, so a missing sound event
        // never breaks the UI.
        try {
            val ev = class_3414.method_47908(
                class_2960.method_60655("cobblemon", path))
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(ev, pitch))
        } catch (_: Throwable) {}
    }
    fun click() = play("item.pokedex.click", 0.8f)
    fun open()  = play("pc.on", 2.0f)
    fun close() = play("pc.off", 1.8f)
}
