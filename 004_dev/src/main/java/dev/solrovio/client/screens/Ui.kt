package dev.solrovio.client.screens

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

/** Design system — every color & primitive used by the menu. Minecraft UI, no roleplay theming.
 *  The palette is gold on graphite: a gold focus frame and title rule, crisp white title text,
 *  and dark grey card surfaces. */
@Environment(EnvType.CLIENT)
object Ui {
    // panel + accent palette
    const val BUILD = "09-15"                  // build tag
    const val PANEL_BG  = 0xF2161618.toInt()   // near-black panel, high opacity
    const val PANEL_GLOW = 0xFF08080A.toInt()  // dark frame
    const val HL_BRIGHT = 0xFFF2C94C.toInt()   // gold — focus frame / title rule
    const val HL_DIM    = 0xFF303036.toInt()   // dim grey — idle frame
    const val SEP       = 0xFF2C2C32.toInt()   // hairline divider / rule
    // button + card element surfaces (0xAARRGGBB)
    const val CARD_NORMAL   = 0xFF1E1E22.toInt()   // list card rest
    const val CARD_HOVER    = 0xFF27272C.toInt()   // list card hover
    const val CARD_SELECTED = 0xFF3A3322.toInt()   // list card selected
    const val GREEN_BG = 0xCC1F4D1F.toInt()        // success button
    const val GOLD_BG  = 0xCC6A5A1A.toInt()        // primary button
    const val RED_BG   = 0xCC5A1A1A.toInt()        // danger button

    /** Panel background, drawn by [GameUi]. */
    fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.panel(c, x, y, w, h)

    /** Screen title (always drawn white) with a gold rule below it. */
    fun title(c: class_332, tr: class_327, text: class_2561, cx: Int, y: Int, color: Int = 0xFFFFFF) {
        c.method_27534(tr, text, cx, y, 0xFFFFFF)
        // The rule is half the text width plus 10 on each side, capped at 90. A 100px title gives
        // a half of 60 and a 120px rule.
        val half = (tr.method_27525(text) / 2 + 10).coerceAtMost(90)
        c.method_25294(cx - half, y + tr.field_2000 + 3, cx + half, y + tr.field_2000 + 5, HL_BRIGHT)
    }

    /** Accent → GameUi button style. */
    private fun styleOf(accent: Int): GameUi.Style = when (accent) {
        // Matching uses exact ARGB equality, so any other accent (including the CARD_HOVER
        // default) falls to SECONDARY.
        GREEN_BG    -> GameUi.Style.SUCCESS
        GOLD_BG     -> GameUi.Style.PRIMARY
        RED_BG      -> GameUi.Style.DANGER
        else        -> GameUi.Style.SECONDARY
    }

    /** Strip colour markup (§x, &x, #RRGGBB) so raw codes never render as text. */
    fun plain(s: String): String = CODES.replace(s, "")

    /**
     * '&' only counts when followed by a real format code, so text like "A&B" keeps its ampersand.
     * '§' strips any character after it. '#' strips only a full six-digit hex run.
     */
    private val CODES = Regex("§.|&[0-9a-fk-orA-FK-OR]|#[0-9a-fA-F]{6}")

    /** Draws [t] centred in [b] on its ink width (measured width minus the trailing pixel). */
    private fun inkCentered(c: class_332, tr: class_327, t: class_2561, b: IntArray, color: Int, shadow: Boolean) {
        // The trailing pixel is removed so glyph spacing does not pull the text off centre. It is
        // clamped so empty text gives 0.
        val ink = (tr.method_27525(t) - 1).coerceAtLeast(0)
        // The 7 is the glyph height and the extra 1 is the row below it, so a 20px button puts the
        // text 6px down.
        c.method_51439(tr, t, b[0] + (b[2] - ink) / 2, b[1] + (b[3] - 1 - 7) / 2, color, shadow)
    }

    /** 1px box outline. */
    fun border(c: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        c.method_25294(x, y, x + w, y + 1, color)
        c.method_25294(x, y, x + 1, y + h, color)
        c.method_25294(x, y + h - 1, x + w, y + h, color)
        c.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    /** Hairline rule. */
    fun sep(c: class_332, x1: Int, y: Int, x2: Int) = c.method_25294(x1, y, x2, y + 1, SEP)

    /** True when (mouseX,mouseY) is inside [x,y,w,h]. */
    fun hit(b: IntArray, mouseX: Double, mouseY: Double) = mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]

    /** Scale RGB by f (screen edge shading). */
    fun dim(argb: Int, f: Float): Int {
        // ushr keeps alpha unsigned; alpha is never scaled.
        val a = argb ushr 24
        // Each channel is clamped, so f > 1 brightens without overflowing. For example, 0xFF804020
        // with f = 0.5 gives 0xFF402010.
        val r = (((argb shr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb shr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val bl = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or bl
    }

    /** Card-style button: selection tint + accent border + hover brighten; crisp labels.
     *  Renders via the shared [GameUi] pipeline: [active] forces the primary style, otherwise
     *  the accent colour picks Success/Danger/Primary/Secondary; [solid] is unused. Styled
     *  labels are upper-cased plain text, except Thai text and labels containing ':'. */
    @Suppress("UNUSED_PARAMETER")
    fun button(c: class_332, tr: class_327, b: IntArray, label: String, mouseX: Int, mouseY: Int, accent: Int = CARD_HOVER, active: Boolean = false, enabled: Boolean = true, solid: Boolean = false): Boolean {
        if (!enabled) {
            // Disabled buttons never report a click and always show the neutral grey look.
            GameUi.soft(c, b[0], b[1], b[0] + b[2], b[1] + b[3], 0xFF222226.toInt(), 1.1f, 0.88f)
            GameUi.frame(c, b[0], b[1], b[2], b[3], HL_DIM)
            val lit: class_2561 = class_2561.method_43470(trimEllipsis(tr, plain(label), b[2] - 6))
            inkCentered(c, tr, lit, b, 0x6A6A70, false); return false
        }
        // Both edges are inclusive, the same as hit(), so the right and bottom pixel columns count
        // as hovering.
        val hover = mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]
        val style = if (active) GameUi.Style.PRIMARY else styleOf(accent)
        GameUi.soft(c, b[0], b[1], b[0] + b[2], b[1] + b[3], if (hover) style.hover else style.fill, 1.1f, 0.88f)
        GameUi.frame(c, b[0], b[1], b[2], b[3], if (hover && style == GameUi.Style.SECONDARY) HL_BRIGHT else style.frame)
        // The underline is drawn one pixel inside the frame and sits just above the bottom edge.
        c.method_25294(b[0] + 1, b[1] + b[3] - 2, b[0] + b[2] - 1, b[1] + b[3] - 1, style.frame) // accent underline
        if (style != GameUi.Style.SECONDARY) {
            var p = plain(label)
            // This is the Unicode Thai block. Upper-casing is skipped for it, and for labels with
            // ':'.
            val noThai = p.none { it.toInt() in 0x0E00..0x0E7F }
            if (noThai && ':' !in p) p = p.uppercase()   // upper-case plain labels, never Thai
            val lit: class_2561 = class_2561.method_43470(trimEllipsis(tr, p, b[2] - 6))
            inkCentered(c, tr, lit, b, style.text, style.shadow); return hover
        }
        // Secondary buttons keep their § colouring.
        inkCentered(c, tr, colorize(trimEllipsis(tr, label, b[2] - 6)), b, style.text, true); return hover
    }

    /** Ellipsize a colorize()d (§-marked) text to fit maxW pixels. */
    fun trimEllipsis(tr: class_327, s: String, maxW: Int): String {
        // Width is measured on the colorized text, so markup characters take up no width. In the
        // worst case only the ellipsis is returned.
        if (tr.method_27525(colorize(s)) <= maxW) return s
        var t = s
        // The loop drops one character at a time until the text plus the ellipsis fits.
        while (t.isNotEmpty() && tr.method_27525(colorize(t + "\u2026")) > maxW) t = t.dropLast(1)
        return t + "\u2026"
    }

    /** True for a hexadecimal digit. */
    private fun isHex(ch: Char) = ch in '0'..'9' || ch in 'a'..'f' || ch in 'A'..'F'

    /** Parse inline colour markup into a text component:
     *  §<code> / &<code> (legacy codes; §r/&r → plain) and #RRGGBB (truecolour). Other chars
     *  pass through. */
    fun colorize(raw: String): class_5250 {
        val result = class_2561.method_43473()
        var style = class_2583.field_24360
        val sb = StringBuilder()
        fun flush() { if (sb.isNotEmpty()) { result.method_10852(class_2561.method_43470(sb.toString()).method_10862(style)); sb.setLength(0) } }
        var i = 0
        while (i < raw.length) {
            val ch = raw[i]
            // This needs six hex digits after '#'. Anything shorter is kept as literal text.
            if (ch == '#' && i + 7 <= raw.length && (1..6).all { isHex(raw[i + it]) }) {
                flush(); style = style.method_27703(class_5251.method_27717(Integer.parseInt(raw.substring(i + 1, i + 7), 16))); i += 7; continue
            }
            // If the character after '§' or '&' is not a known code, the marker is kept as plain
            // text.
            if ((ch == '§' || ch == '&') && i + 1 < raw.length) {
                val fmt = class_124.method_544(raw[i + 1].lowercaseChar())
                // A reset goes back to the empty style, which also drops any earlier #RRGGBB
                // colour.
                if (fmt != null) { flush(); style = if (fmt == class_124.field_1070) class_2583.field_24360 else style.method_27706(fmt); i += 2; continue }
            }
            sb.append(ch); i++
        }
        // Text left after the last code still has to be appended.
        flush()
        return result
    }
}
