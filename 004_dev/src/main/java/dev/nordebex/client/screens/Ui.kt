package dev.nordebex.client.screens

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_5251

/**
 * Visual theme — thin wrapper over the shared [GameUi] library. Keeps the
 * `Ui.panel` / `Ui.button` / color-constant API so call sites stay readable;
 * [Ui.panel], [Ui.sep] and [Ui.button] delegate to [GameUi], while [Ui.border]
 * fills plain one-pixel edges.
 *
 * The color constants are fixed ARGB values for places that need a raw color.
 *
 * Hex colors: inline `#RRGGBB` in strings.
 */
@Environment(EnvType.CLIENT)
object Ui {
    // Glass panel backing.
    const val PANEL_BG   = 0xE6181830.toInt()
    const val PANEL_TOP  = 0xE6222240.toInt()
    const val PANEL_BOT  = 0xE6101022.toInt()
    const val PANEL_GLOW = 0x33FFFFFF
    // Layered accent lines.
    const val HL_BRIGHT  = 0x66FFFFFF.toInt()
    const val HL_DIM     = 0x2EFFFFFF
    const val SEP        = 0x3CFFFFFF
    // Glassy card backgrounds for entries / rows.
    const val CARD_NORMAL   = 0xFF1E1E22.toInt()
    const val CARD_HOVER    = 0xFF27272C.toInt()
    const val CARD_SELECTED = 0xFF33302A.toInt()
    const val CARD_DIM      = 0xFF18181B.toInt()
    const val GOLD = 0xFFF2C94C.toInt()
    const val GREEN = 0xFF46C25A.toInt()
    const val GOLD_BG  = 0xCC7A38C6.toInt()
    const val GREEN_BG = 0xCC1EA64C.toInt()
    const val LOCK_BG  = 0xCCC0303E.toInt()
    private const val SHADOW = 0x55000000

    private fun shade(color: Int, factor: Float): Int {
        // Alpha is kept unchanged; only RGB channels are scaled and clamped, so 0xFF808080 with
        // factor 1.5 gives 0xFFC0C0C0.
        val a = color ushr 24
        val r = (((color ushr 16) and 0xFF) * factor).toInt().coerceIn(0, 255)
        val g = (((color ushr 8) and 0xFF) * factor).toInt().coerceIn(0, 255)
        val b = ((color and 0xFF) * factor).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Rounded, layered panel backing (delegates to [GameUi.panel]). */
    fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.panel(c, x, y, w, h)

    fun border(c: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Four one-pixel fills trace the rectangle's edges; the corners are drawn twice.
        c.method_25294(x, y, x + w, y + 1, color); c.method_25294(x, y, x + 1, y + h, color)
        c.method_25294(x, y + h - 1, x + w, y + h, color); c.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun sep(c: class_332, x1: Int, y: Int, x2: Int) = GameUi.divider(c, x1, x2, y)

    /**
     * A clickable button drawn through [GameUi.button]. Returns whether the mouse is inside
     * the button; the caller runs the action on click. [accent] picks the style: green →
     * success, gold / selected → primary, lock → danger, anything else → secondary.
     * Formatting codes are stripped from [label].
     */
    fun button(
        c: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String,
        mouseX: Int, mouseY: Int, accent: Int = CARD_HOVER,
    ): Boolean {
        val hovered = mouseX in x until x + w && mouseY in y until y + h
        // Only these exact constant values map to styles; any other ARGB value, including the
        // default, falls back to secondary.
        val style = when (accent) {
            GREEN_BG, GREEN -> GameUi.Style.SUCCESS
            GOLD_BG, CARD_SELECTED -> GameUi.Style.PRIMARY
            LOCK_BG -> GameUi.Style.DANGER
            else -> GameUi.Style.SECONDARY
        }
        // Strips each § and the character after it, whether or not it is a valid code.
        val plain = label.replace(Regex("§."), "")
        // Hover coordinates are passed as -1 when outside, so the shared button draws its
        // unhovered look.
        GameUi.button(c, tr, x, y, w, h, plain, style, if (hovered) mouseX else -1, if (hovered) mouseY else -1)
        return hovered
    }

    /** Hard-trim [s] so it fits [maxW] pixels — no ellipsis. */
    fun trim(tr: class_327, s: String, maxW: Int): String {
        // Drops one character at a time until the width fits; an over-wide string can end up
        // empty.
        var t = s; while (t.isNotEmpty() && tr.method_1727(t) > maxW) t = t.dropLast(1); return t
    }
    /** Trim [s] to fit [maxW] pixels, appending … when truncated. */
    fun trimEllipsis(tr: class_327, s: String, maxW: Int): String {
        if (tr.method_1727(s) <= maxW) return s
        val ell = "…"; var t = s
        // The ellipsis width is counted while trimming, so the result including … fits maxW unless
        // maxW is narrower than the ellipsis alone.
        while (t.isNotEmpty() && tr.method_1727(t + ell) > maxW) t = t.dropLast(1); return t + ell
    }

    /** True for a hexadecimal digit. */
    private fun Char.isHex(): Boolean = this in '0'..'9' || this in 'a'..'f' || this in 'A'..'F'

    /** Builds styled text from `§` formatting codes and inline `#RRGGBB` hex colors. */
    fun colorize(raw: String): class_5250 {
        val result = class_2561.method_43473()
        var style = class_2583.field_24360
        val buf = StringBuilder()
        var i = 0
        fun flush() {
            if (buf.isNotEmpty()) { result.method_10852(class_2561.method_43470(buf.toString()).method_10862(style)); buf.setLength(0) }
        }
        while (i < raw.length) {
            val c = raw[i]
            // A hex color needs '#' plus exactly six hex digits; "#12345" or "#12G456" is kept as
            // plain text.
            if (c == '#' && i + 7 <= raw.length && (1..6).all { raw[i + it].isHex() }) {
                flush()
                val hex = raw.substring(i + 1, i + 7)
                // Color replaces only the color of the current style, so bold or italic codes set
                // earlier stay on.
                style = style.method_27703(class_5251.method_27717(hex.toInt(16)))
                i += 7
                continue
            }
            if (c == '§' && i + 1 < raw.length) {
                // Codes are matched case-insensitively; an unknown code letter leaves both
                // characters as literal text.
                val fmt = class_124.method_544(raw[i + 1].lowercaseChar())
                if (fmt != null) {
                    flush()
                    // The reset code drops every style, including any hex color set earlier.
                    style = if (fmt == class_124.field_1070) class_2583.field_24360
                            else style.method_27706(fmt)
                    i += 2
                    continue
                }
            }
            buf.append(c); i++
        }
        // Text after the last code is appended here; an empty input returns an empty component.
        flush()
        return result
    }
}
