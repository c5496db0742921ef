/*
 * Holds the colour constants and small drawing and text helpers for the BattlePass screen. Panels,
 * dividers and buttons are passed on to GameUi, while borders are drawn here as four one-pixel
 * strips. The text helpers shorten strings to fit a pixel width measured by the text renderer.
 * colorize turns a string with inline `§` codes and `#RRGGBB` colours into styled text, and the
 * button style is picked by matching the accent colour against these constants.
 */
package dev.dralavex.client.screens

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
 * Color tokens and small widget/text helpers for the BattlePass screen.
 */
@Environment(EnvType.CLIENT)
object Ui {
    // Panel and separator drawing delegate to GameUi.

    fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) = dev.melrito.client.GameUi.panel(c, x, y, w, h)

    /**
     * Draws the top, left, bottom and right strips in that order, each one pixel thick, inside the
     * w×h box that starts at (x, y); the corner pixels are filled twice.
     */
    fun border(c: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        c.method_25294(x, y, x + w, y + 1, color); c.method_25294(x, y, x + 1, y + h, color)
        c.method_25294(x, y + h - 1, x + w, y + h, color); c.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun sep(c: class_332, x1: Int, y: Int, x2: Int) = dev.melrito.client.GameUi.divider(c, x1, x2, y)

    /** GameUi button styled by [accent]: GREEN_BG success · GOLD_BG/CARD_SELECTED primary · LOCK_BG danger · otherwise secondary. Returns whether it is hovered. */
    fun button(
        c: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int,
        label: String, mouseX: Int, mouseY: Int, accent: Int = CARD_HOVER,
    ): Boolean {
        // Bounds are half-open, so a cursor at x + w or y + h is outside; the returned value comes
        // from this test, not from GameUi.
        val hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        // Matches the exact colour value, so an accent that differs from these constants by even
        // its alpha byte gets the secondary style.
        val style = when (accent) {
            GREEN_BG -> dev.melrito.client.GameUi.Style.SUCCESS
            GOLD_BG, CARD_SELECTED -> dev.melrito.client.GameUi.Style.PRIMARY
            LOCK_BG -> dev.melrito.client.GameUi.Style.DANGER
            else -> dev.melrito.client.GameUi.Style.SECONDARY
        }
        // The label's § formatting codes are stripped, so the button's style sets its colour.
        dev.melrito.client.GameUi.button(c, tr, x, y, w, h, class_124.method_539(label) ?: label, style, mouseX, mouseY)
        return hovered
    }

    /**
     * Drops one trailing character at a time until the measured width fits, and returns an empty
     * string if no prefix fits.
     */
    fun trim(tr: class_327, s: String, maxW: Int): String {
        var t = s
        while (t.isNotEmpty() && tr.method_1727(t) > maxW) t = t.dropLast(1)
        return t
    }

    /** Like [trim] but with an ellipsis when truncated. */
    fun trimEllipsis(tr: class_327, s: String, maxW: Int): String {
        // A string that already fits comes back unchanged, with no ellipsis.
        if (tr.method_1727(s) <= maxW) return s
        val ell = "…"
        var t = s
        // If even the ellipsis alone is wider than maxW, the loop empties t and the result is just
        // "…", which still overflows.
        while (t.isNotEmpty() && tr.method_1727(t + ell) > maxW) t = t.dropLast(1)
        return t + ell
    }

    private fun isHex(ch: Char) = ch in '0'..'9' || ch in 'a'..'f' || ch in 'A'..'F'

    /** Vanilla `§<code>` codes plus `#RRGGBB` hex → styled text. */
    fun colorize(raw: String): class_5250 {
        val result = class_2561.method_43473()
        var style: class_2583 = class_2583.field_24360
        val sb = StringBuilder()
        // Appends the buffered text as one segment in the current style, so each style change must
        // flush before the style is replaced.
        fun flush() {
            if (sb.isNotEmpty()) {
                result.method_10852(class_2561.method_43470(sb.toString()).method_10862(style))
                sb.setLength(0)
            }
        }
        var i = 0
        while (i < raw.length) {
            val ch = raw[i]
            // A hex colour needs '#' followed by six hex digits; "ab#12AB34cd" gives "ab" in the
            // old style and "cd" coloured 12AB34, and a short or non-hex run stays as literal
            // text.
            if (ch == '#' && i + 7 <= raw.length && (1..6).all { isHex(raw[i + it]) }) {
                flush()
                style = style.method_27703(class_5251.method_27717(raw.substring(i + 1, i + 7).toInt(16)))
                i += 7
                continue
            }
            // A `§` with an unknown code letter, or at the end of the string, is not consumed and
            // is kept as literal text.
            if (ch == '§' && i + 1 < raw.length) {
                val f = class_124.method_544(raw[i + 1].lowercaseChar())
                if (f != null) {
                    flush()
                    // A reset code clears all styling, including a hex colour; any other code is
                    // added to the current style.
                    style = if (f == class_124.field_1070) class_2583.field_24360 else style.method_27706(f)
                    i += 2
                    continue
                }
            }
            sb.append(ch)
            i++
        }
        flush()
        return result
    }

    /**
     * Colours are packed ARGB ints with alpha in the top byte, so the negative literals are
     * colours whose alpha is 0x80 or higher.
     */
    const val PANEL_BG = -434628560
    const val PANEL_TOP = -433970624
    const val PANEL_BOT = -435154910
    const val PANEL_GLOW = 0x33ffffff
    const val HL_BRIGHT = 0x66ffffff
    const val HL_DIM = 0x2effffff
    const val SEP = 0x3cffffff
    const val CARD_NORMAL = -1440599474
    const val CARD_HOVER = -584292668
    const val CARD_SELECTED = -298551080
    const val CARD_DIM = 1712857144
    const val GOLD = -0x2900
    const val GREEN = -12139942
    const val GOLD_BG = -864405306
    const val GREEN_BG = -870406580
    const val LOCK_BG = -859819970
    private const val SHADOW = 0x55000000
}
