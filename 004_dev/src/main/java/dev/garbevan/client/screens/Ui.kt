/*
 * Shared drawing helpers for the screens: an ARGB palette, outlines, separators, rectangle hit
 * tests, buttons, width-limited text and a converter from color markup to styled text. Buttons and
 * hit tests use the same [x, y, width, height] IntArray, and both count the right and bottom edges
 * as inside. Button labels and trimEllipsis go through colorize, so the markup codes themselves
 * are not drawn and their widths are measured on the styled text.
 */
package dev.garbevan.client.screens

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

@Environment(EnvType.CLIENT)
object Ui {
    // Palette (ARGB).
    const val PANEL_BG = 0xCC141426.toInt()
    const val PANEL_GLOW = 0x33FFFFFF
    const val HL_BRIGHT = 0x55FFFFFF
    const val HL_DIM = 0x33FFFFFF
    const val SEP = 0x44FFFFFF
    const val CARD_NORMAL = 0xFF1E1E22.toInt()
    const val CARD_HOVER = 0xFF27272C.toInt()
    const val CARD_SELECTED = 0xFF33302A.toInt()
    const val GREEN_BG = 0xCC1F4D1F.toInt()
    const val GOLD_BG = 0xCC6A5A1A.toInt()
    const val RED_BG = 0xCC5A1A1A.toInt()

    fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.panel(c, x, y, w, h)

    /**
     * Fills four 1-pixel strips along the inner edges, so the outline stays inside the w by h box
     * and the corner pixels are filled twice.
     */
    fun border(c: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        c.method_25294(x, y, x + w, y + 1, color)
        c.method_25294(x, y, x + 1, y + h, color)
        c.method_25294(x, y + h - 1, x + w, y + h, color)
        c.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    fun sep(c: class_332, x1: Int, y: Int, x2: Int) =
        c.method_25294(x1, y, x2, y + 1, SEP)

    /**
     * Bounds are inclusive: a button at x 16 with width 131 accepts mouseX from 16.0 through
     * 147.0.
     */
    fun hit(b: IntArray, mouseX: Double, mouseY: Double) =
        mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]

    // Button: soft fill + frame + bottom shade + centered (colorized) label.
    // [active] forces the highlighted look. Returns whether the mouse is over it.
    fun button(
        c: class_332, tr: class_327, b: IntArray, label: String,
        mouseX: Int, mouseY: Int,
        accent: Int = CARD_HOVER, active: Boolean = false
    ): Boolean {
        // Same test as hit, using integer mouse coordinates; keep the two in step so the hover
        // look matches the clickable area.
        val hover = mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]
        GameUi.soft(c, b[0], b[1], b[0] + b[2], b[1] + b[3],
            if (hover || active) CARD_HOVER else 0xFF2A2A2F.toInt(), top = 1.1f, bottom = 0.88f)
        GameUi.frame(c, b[0], b[1], b[2], b[3], if (hover || active) 0xFFF2C94C.toInt() else 0xFF45454C.toInt())
        // One-pixel shade line just above the bottom edge, inset one pixel on each side so it sits
        // inside the frame.
        c.method_25294(b[0] + 1, b[1] + b[3] - 2, b[0] + b[2] - 1, b[1] + b[3] - 1, 0xFF45454C.toInt())
        // Label centered horizontally and vertically.
        val t = colorize(label)
        // Integer division rounds down: for b = [16, 94, 131, 18] and a text width of 31, x = 16 +
        // (131 - 30) / 2 = 66 and y = 94 + (18 - 8) / 2 = 99.
        c.method_51439(tr, t, b[0] + (b[2] - (tr.method_27525(t) - 1)) / 2, b[1] + (b[3] - 1 - 7) / 2, 0xFFFFFF, true)
        return hover
    }

    fun trimEllipsis(tr: class_327, s: String, maxW: Int): String {
        // Removes one raw character at a time until text plus "…" fits; if even "…" alone is wider
        // than maxW, the loop empties the string and returns just "…".
        if (tr.method_27525(colorize(s)) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && tr.method_27525(colorize(t + "…")) > maxW) t = t.dropLast(1)
        return t + "…"
    }

    /**
     * Renders color markup into a text component. Supports:
     *  - §X / &X codes (vanilla 0-9 a-f k l m n o r)
     *  - #RRGGBB hex color (applies until changed)
     */
    fun colorize(raw: String): class_5250 {
        // Each run of plain text becomes a child of this empty root, carrying the style that was
        // active when the run ended.
        val out = class_2561.method_43473()
        var style = class_2583.field_24360
        val buf = StringBuilder()
        // Called before every style change, so text collected so far keeps the old style instead
        // of picking up the new one.
        fun flush() {
            if (buf.isNotEmpty()) {
                out.method_10852(class_2561.method_43470(buf.toString()).method_10862(style))
                buf.setLength(0)
            }
        }
        var i = 0
        while (i < raw.length) {
            val ch = raw[i]
            // Hex color: #RRGGBB
            if (ch == '#' && i + 7 <= raw.length && (1..6).all { isHex(raw[i + it]) }) {
                flush()
                val hex = raw.substring(i + 1, i + 7).toInt(16)
                style = style.method_27703(class_5251.method_27717(hex))
                i += 7
                continue
            }
            // Vanilla color/format code: §X or &X
            if ((ch == '§' || ch == '&') && i + 1 < raw.length) {
                // The code letter is lowercased, so "&A" matches "&a"; an unknown letter, or a
                // marker at the very end, stays as literal text.
                val fmt = class_124.method_544(raw[i + 1].lowercaseChar())
                if (fmt != null) {
                    flush()
                    // The reset format drops everything back to the empty style; any other format
                    // is added on top of the current style, color included.
                    style = if (fmt == class_124.field_1070) class_2583.field_24360 else style.method_27706(fmt)
                    i += 2
                    continue
                }
            }
            buf.append(ch)
            i++
        }
        // Writes out any trailing text; an empty input gives a root with no children.
        flush()
        return out
    }

    private fun isHex(ch: Char) = ch in '0'..'9' || ch in 'a'..'f' || ch in 'A'..'F'
}
