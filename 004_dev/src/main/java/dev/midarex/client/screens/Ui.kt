/*
 * Shared drawing helpers for the pass screens: colour constants, a panel passthrough to GameUi,
 * one-pixel borders and separators, hit testing and a styled button. Every bounds argument is an
 * IntArray of x, y, width and height. The button converts its accent colour into a GameUi style,
 * then draws a fill, a frame, a bottom line and a centred label. Label text passes through
 * trimEllipsis and colorize, which read #RRGGBB colour codes and § formatting codes, while plain
 * strips those codes for the styles that draw unformatted text.
 */
package dev.midarex.client.screens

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
import java.util.Locale

@Environment(EnvType.CLIENT)
internal object Ui {
    const val PANEL_BG = 0xF2161618.toInt()
    const val PANEL_GLOW = 0xFF08080A.toInt()
    const val HL_BRIGHT = 0xFFF2C94C.toInt()
    const val HL_DIM = 0xFF303036.toInt()
    const val SEP = 0xFF2C2C32.toInt()
    const val CARD_NORMAL = 0xFF1E1E22.toInt()
    const val CARD_HOVER = 0xFF27272C.toInt()
    const val CARD_SELECTED = 0xFF3A3322.toInt()

    const val GREEN_BG = 0xCC1F4D1F.toInt()
    const val GOLD_BG = 0xCC6A5A1A.toInt()
    const val RED_BG = 0xCC5A1A1A.toInt()

    fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.panel(c, x, y, w, h)

    /**
     * Only an exact match with one of the three *_BG constants picks a non-secondary style, so any
     * other accent, including the default CARD_HOVER, falls back to SECONDARY.
     */
    private fun styleOf(accent: Int): GameUi.Style = when (accent) {
        GREEN_BG -> GameUi.Style.SUCCESS
        GOLD_BG -> GameUi.Style.PRIMARY
        RED_BG -> GameUi.Style.DANGER
        else -> GameUi.Style.SECONDARY
    }

    fun plain(s: String): String = s.replace(CODES, "")

    /**
     * The pattern removes § together with whatever single character follows it, and # followed by
     * six hex digits, so "§a#FF0000Go" becomes "Go".
     */
    private val CODES = Regex("§.|#[0-9a-fA-F]{6}")

    private fun inkCentered(c: class_332, tr: class_327, t: class_2561, b: IntArray, color: Int, shadow: Boolean) {
        // Ink width is the text width minus one, floored at 0. For b = [10, 20, 60, 16] and a
        // width of 31, ink is 30, x = 10 + 15 = 25 and y = 20 + (16 - 8) / 2 = 24.
        val ink = (tr.method_27525(t) - 1).coerceAtLeast(0)
        c.method_51439(tr, t, b[0] + (b[2] - ink) / 2, b[1] + (b[3] - 1 - 7) / 2, color, shadow)
    }

    fun border(c: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Each side is a one-pixel strip, so the corner pixels are filled twice.
        c.method_25294(x, y, x + w, y + 1, color)
        c.method_25294(x, y, x + 1, y + h, color)
        c.method_25294(x, y + h - 1, x + w, y + h, color)
        c.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun sep(c: class_332, x1: Int, y: Int, x2: Int) = c.method_25294(x1, y, x2, y + 1, SEP)

    fun hit(b: IntArray, mouseX: Double, mouseY: Double): Boolean =
        mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]

    fun button(c: class_332, tr: class_327, b: IntArray, label: String, mouseX: Int, mouseY: Int, accent: Int = CARD_HOVER, active: Boolean = false): Boolean {
        val hovered = mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]
        val style = if (active) GameUi.Style.PRIMARY else styleOf(accent)
        // Hovering only switches the fill from style.fill to style.hover; only SECONDARY also
        // brightens its frame to HL_BRIGHT.
        GameUi.soft(c, b[0], b[1], b[0] + b[2], b[1] + b[3], if (hovered) style.hover else style.fill, 1.1f, 0.88f)
        GameUi.frame(c, b[0], b[1], b[2], b[3], if (hovered && style == GameUi.Style.SECONDARY) HL_BRIGHT else style.frame)
        // Adds a line one pixel above the bottom edge, inset by one pixel on each side, in the
        // frame colour.
        c.method_25294(b[0] + 1, b[1] + b[3] - 2, b[0] + b[2] - 1, b[1] + b[3] - 1, style.frame)

        if (style != GameUi.Style.SECONDARY) {
            val p = plain(label)
            // Thai text and labels containing ':' keep their original case
            val noneThai = p.none { ch -> ch.code in 0x0E00..0x0E7F }
            // "Claim" becomes "CLAIM", while "Tier: 2" and any Thai text stay as they are. The
            // width limit of b[2] - 6 leaves a 3-pixel margin on each side.
            val shown = if (noneThai && !p.contains(':')) p.uppercase(Locale.ROOT) else p
            inkCentered(c, tr, class_2561.method_43470(trimEllipsis(tr, shown, b[2] - 6)), b, style.text, style.shadow)
        } else {
            // The secondary style keeps colour codes by way of colorize and always draws with a
            // shadow.
            inkCentered(c, tr, colorize(trimEllipsis(tr, label, b[2] - 6)), b, style.text, true)
        }
        return hovered
    }

    fun title(c: class_332, tr: class_327, text: class_2561, cx: Int, y: Int, color: Int = 0xFFFFFF) {
        c.method_27534(tr, text, cx, y, color)
        // The underline's half-width is half the text width plus 10, capped at 90. For a text
        // width of 60, half is 40, and the two-row line spans cx - 40 to cx + 40, three pixels
        // below the font height.
        val half = (tr.method_27525(text) / 2 + 10).coerceAtMost(90)
        c.method_25294(cx - half, y + tr.field_2000 + 3, cx + half, y + tr.field_2000 + 5, HL_BRIGHT)
    }

    fun trimEllipsis(tr: class_327, s: String, maxW: Int): String {
        // Width is measured on the colorized form, so codes take up no width. The loop drops one
        // character at a time until t plus "…" fits, and an empty t returns just "…".
        if (tr.method_27525(colorize(s)) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && tr.method_27525(colorize(t + "…")) > maxW) t = t.dropLast(1)
        return "$t…"
    }

    // Builds styled text from #RRGGBB colour codes and § formatting codes
    fun colorize(raw: String): class_5250 {
        // Characters collect in sb until a code changes the style. flush then appends them as one
        // segment carrying the style that was active while they were read.
        val result = class_2561.method_43473()
        var style: class_2583 = class_2583.field_24360
        val sb = StringBuilder()
        fun flush() {
            if (sb.isNotEmpty()) {
                result.method_10852(class_2561.method_43470(sb.toString()).method_10862(style))
                sb.setLength(0)
            }
        }
        var i = 0
        while (i < raw.length) {
            val ch = raw[i]
            // The check i + 7 <= length ensures that all six digits exist. "#12G456" fails the
            // test, so its '#' stays as literal text.
            if (ch == '#' && i + 7 <= raw.length && (1..6).all { raw[i + it].isHex() }) {
                flush()
                style = style.method_27703(class_5251.method_27717(raw.substring(i + 1, i + 7).toInt(16)))
                i += 7
            } else if (ch == '§' && i + 1 < raw.length) {
                // The code character is lowercased, so "§A" acts like "§a". An unknown code, or a
                // § at the end of the string, is kept as literal text.
                val fmt = class_124.method_544(raw[i + 1].lowercaseChar())
                if (fmt != null) {
                    flush()
                    // field_1070 replaces the style with the empty style and drops any earlier
                    // colour; every other code is added to the current style.
                    style = if (fmt == class_124.field_1070) class_2583.field_24360 else style.method_27706(fmt)
                    i += 2
                } else {
                    sb.append(ch); i++
                }
            } else {
                sb.append(ch); i++
            }
        }
        flush()
        return result
    }

    private fun Char.isHex(): Boolean = this in '0'..'9' || this in 'a'..'f' || this in 'A'..'F'
}
