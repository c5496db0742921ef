package dev.dalvadex.client.screens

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
 * Shared UI toolkit for the client check-in screens. Wraps the shared
 * [dev.melrito.client.GameUi] kit and adds the check-in-only pieces
 * (button helpers, text trim/colour parser, and private shade helper).
 */
@Environment(EnvType.CLIENT)
object Ui {
    // Palette
    const val PANEL_BG = 0xE6181830.toInt()
    const val PANEL_TOP = 0xE6222240.toInt()
    const val PANEL_BOT = 0xE6101022.toInt()
    const val PANEL_GLOW = 0x33FFFFFF
    const val HL_BRIGHT = 0x66FFFFFF
    const val HL_DIM = 0x2EFFFFFF
    const val SEP = 0x3CFFFFFF
    const val CARD_NORMAL = 0xAA22324E.toInt()
    const val CARD_HOVER = 0xDD2C66C4.toInt()
    const val CARD_SELECTED = 0xEE3478D8.toInt()
    const val CARD_DIM = 0x66181038
    const val GOLD = 0xFFFFD700.toInt()
    const val GREEN = 0xFF46C25A.toInt()
    /**
     * Alpha 0xCC is shared by the button backgrounds; button() matches these exact values to pick
     * a GameUi style, so changing one here changes which style it maps to.
     */
    const val GOLD_BG = 0xCC7A38C6.toInt()   // primary button
    const val GREEN_BG = 0xCC1EA64C.toInt()  // green action button
    const val LOCK_BG = 0xCCC0303E.toInt()

    private const val SHADOW = 0x55000000

    /**
     * Scales only the RGB channels by f and keeps alpha untouched; each channel is clamped, so f >
     * 1 brightens without wrapping. Example: 0x80C06040 at f=0.5 gives 0x80603020.
     */
    private fun shade(color: Int, f: Float): Int {
        val a = (color ushr 24) and 0xFF
        val r = (((color ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((color ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((color and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Panel drawn by GameUi. */
    fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.panel(c, x, y, w, h)

    /** One-pixel border. */
    fun border(c: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // Four one-pixel strips; corners overlap, so a translucent colour draws the corner pixels
        // twice.
        c.method_25294(x, y, x + w, y + 1, color)
        c.method_25294(x, y, x + 1, y + h, color)
        c.method_25294(x, y + h - 1, x + w, y + h, color)
        c.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /** Horizontal divider. */
    fun sep(c: class_332, x1: Int, y: Int, x2: Int) = GameUi.divider(c, x1, x2, y)

    /**
     * Draws a button and returns "isHovered" so the caller can pick per-state text.
     * Legacy `§` codes in `label` are stripped before drawing.
     */
    fun button(
        c: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int,
        label: String, mouseX: Int, mouseY: Int,
        accent: Int = CARD_HOVER,
    ): Boolean {
        // Half-open ranges: a pointer at x + w or y + h is outside, matching the drawn width and
        // height.
        val hovered = mouseX in x until (x + w) && mouseY in y until (y + h)
        // Matched by exact value, so any other colour, including a near-copy of a palette entry,
        // falls back to SECONDARY.
        val style = when (accent) {
            GREEN_BG -> GameUi.Style.SUCCESS
            GOLD_BG, CARD_SELECTED -> GameUi.Style.PRIMARY
            LOCK_BG -> GameUi.Style.DANGER
            else -> GameUi.Style.SECONDARY
        }
        // Strip formatting codes, falling back to the raw label.
        GameUi.button(c, tr, x, y, w, h, class_124.method_539(label) ?: label, style, mouseX, mouseY)
        return hovered
    }

    /** Trim text to fit within maxW pixels. */
    fun trim(tr: class_327, s: String, maxW: Int): String {
        var t = s
        // Drops one character per width check, so cost grows with how much is cut; an empty string
        // is returned if nothing fits.
        while (t.isNotEmpty() && tr.method_1727(t) > maxW) t = t.dropLast(1)
        return t
    }

    /** Same as [trim] but appends "…" when text is cut. */
    fun trimEllipsis(tr: class_327, s: String, maxW: Int): String {
        if (tr.method_1727(s) <= maxW) return s
        val ell = "…"
        var t = s
        // The ellipsis is measured along with the text, so the result including "…" stays within
        // maxW; if even "…" alone is too wide it is still appended.
        while (t.isNotEmpty() && tr.method_1727(t + ell) > maxW) t = t.dropLast(1)
        return t + ell
    }

    // ── Chat/config text colour parser (`§c` codes + `#RRGGBB` hex) ──────────

    private fun isHex(ch: Char) =
        (ch in '0'..'9') || (ch in 'a'..'f') || (ch in 'A'..'F')

    /** Parses `§`-colour codes and `#RRGGBB` hex into a styled Text tree. */
    fun colorize(raw: String): class_5250 {
        val result = class_2561.method_43473()
        var style: class_2583 = class_2583.field_24360
        val sb = StringBuilder()
        var i = 0

        fun flush() {
            if (sb.isNotEmpty()) {
                result.method_10852(class_2561.method_43470(sb.toString()).method_10862(style))
                sb.setLength(0)
            }
        }
        while (i < raw.length) {
            val ch = raw[i]
            // Needs six characters after '#'; a shorter or non-hex run is kept as literal text.
            if (ch == '#' && i + 7 <= raw.length) {
                val hex = raw.substring(i + 1, i + 7)
                if (hex.all { isHex(it) }) {
                    flush()
                    // Hex only changes the colour, keeping bold or italic already set.
                    style = style.method_27703(class_5251.method_27717(hex.toInt(16)))
                    i += 7
                    continue
                }
            }
            if (ch == '§' && i + 1 < raw.length) {
                // Codes are lowercased so "§C" works like "§c"; an unknown code letter leaves both
                // characters as text.
                val fmt = class_124.method_544(raw[i + 1].lowercaseChar())
                if (fmt != null) {
                    flush()
                    // The reset code wipes the whole style, including any hex colour, instead of
                    // adding to it.
                    style = if (fmt == class_124.field_1070) class_2583.field_24360 else style.method_27706(fmt)
                    i += 2
                    continue
                }
            }
            sb.append(ch)
            i++
        }
        // Emits trailing text that had no code after it.
        flush()
        return result
    }
}
