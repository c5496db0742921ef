package dev.melrito.client

import kotlin.math.ceil
import kotlin.math.floor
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
 * Drawing helpers for the quick menu: palette, panels, buttons, cards and text that may
 * contain `:emoji:` tokens.
 */
@Environment(EnvType.CLIENT)
object GameUi {

    // PALETTE
    const val PANEL       = -0xDE9E9E8
    const val OUTLINE     = -0xF7F7F6
    const val FRAME       = -0xC5C5C0
    const val CORNER      = -0x95958E
    const val CARD        = -0xE1E1DE
    const val CARD_HOVER  = -0xD8D8D4
    const val CARD_FRAME  = -0xCFCFCA
    const val STRIP       = -0xEBEBE9
    const val DIVIDER     = -0xD3D3CE
    const val GOLD        = -0xD36B4
    const val GOLD_HOVER  = -0x2698
    const val GOLD_DARK   = -0x3665D2
    const val MUTED       = 0x8A8A92
    const val TEXT_DIM    = 0xC8C8CC

    private val EMOJI = Regex(""":[a-z0-9_]+:""")

    // --- SCALE TO FIT ---
    fun fitScale(screenW: Int, screenH: Int, needW: Int, needH: Int): Float =
        minOf(1.0f, (screenW - 8f) / needW, (screenH - 8f) / needH).coerceAtLeast(0.4f)

    // --- SCISSOR, SCALE-AWARE ---
    fun scissor(ctx: class_332, s: Float, x1: Int, y1: Int, x2: Int, y2: Int) =
        ctx.method_44379(floor(x1 * s).toInt(), floor(y1 * s).toInt(),
            ceil(x2 * s).toInt(), ceil(y2 * s).toInt())

    // --- PRIMITIVES ---
    fun frame(ctx: class_332, x: Int, y: Int, w: Int, h: Int, c: Int) {
        ctx.method_25294(x, y, x + w, y + 1, c); ctx.method_25294(x, y + h - 1, x + w, y + h, c)
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, c); ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, c)
    }

    // Corner marks (2 arms per corner). `len` = arm length.
    fun corners(ctx: class_332, x: Int, y: Int, w: Int, h: Int, c: Int, len: Int = 5) {
        // top-left
        ctx.method_25294(x, y, x + len, y + 1, c); ctx.method_25294(x, y, x + 1, y + len, c)
        // top-right
        ctx.method_25294(x + w - len, y, x + w, y + 1, c); ctx.method_25294(x + w - 1, y, x + w, y + len, c)
        // bottom-left
        ctx.method_25294(x, y + h - 1, x + len, y + h, c); ctx.method_25294(x, y + h - len, x + 1, y + h, c)
        // bottom-right
        ctx.method_25294(x + w - len, y + h - 1, x + w, y + h, c); ctx.method_25294(x + w - 1, y + h - len, x + w, y + h, c)
    }

    /**
     * Clamping keeps brightening from carrying into the next channel.
     */
    private fun shadeCh(f: Float, v: Int) = (v * f).toInt().coerceIn(0, 255)
    /**
     * Alpha is kept and each RGB channel is scaled and clamped, so f = 1.25 on channel 240 gives
     * 255, not 300.
     */
    fun shade(c: Int, f: Float) = (c ushr 24 shl 24) or
            (shadeCh(f, c shr 16 and 0xff) shl 16) or
            (shadeCh(f, c shr 8 and 0xff) shl 8) or shadeCh(f, c and 0xff)

    // Vertical gradient = "soft" depth without hard borders.
    fun soft(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int, c: Int, top: Float = 1.25f, bottom: Float = 0.82f) =
        ctx.method_25296(x1, y1, x2, y2, shade(c, top), shade(c, bottom))

    // --- SURFACES ---
    fun panel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // Outer outline sits 2px outside the content and the frame 1px outside, so content
        // coordinates stay the inner area.
        frame(ctx, x - 2, y - 2, w + 4, h + 4, OUTLINE)
        soft(ctx, x - 1, y - 1, x + w + 1, y + h + 1, PANEL, 1.3f, 0.80f)
        frame(ctx, x - 1, y - 1, w + 2, h + 2, FRAME)
        // corner marks on the outer frame
        corners(ctx, x - 1, y - 1, w + 2, h + 2, CORNER, 7)
    }

    fun inset(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean = false) {
        soft(ctx, x, y, x + w, y + h, if (hovered) CARD_HOVER else CARD)
        frame(ctx, x, y, w, h, if (hovered) GOLD else CARD_FRAME)
        // corner marks only on non-hovered frames (hover keeps gold)
        if (!hovered) corners(ctx, x, y, w, h, FRAME, 4)
    }

    fun well(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        soft(ctx, x, y, x + w, y + h, STRIP); frame(ctx, x, y, w, h, CARD_FRAME)
    }

    fun divider(ctx: class_332, x1: Int, x2: Int, y: Int) = ctx.method_25294(x1, y, x2, y + 1, DIVIDER)

    fun title(ctx: class_332, tr: class_327, text: String, cx: Int, y: Int) {
        ctx.method_25300(tr, text, cx, y, 0xffffff)
        // Underline half-width is half the text width plus 10, capped at 90, so it never exceeds
        // 180px.
        val half = (tr.method_1727(text) / 2 + 10).coerceAtMost(90)
        ctx.method_25294(cx - half, y + tr.field_2000 + 3, cx + half, y + tr.field_2000 + 5, GOLD)
    }

    fun header(ctx: class_332, tr: class_327, text: String, x: Int, y: Int): Int =
        ctx.method_51433(tr, text.uppercase(), x, y, GOLD, false)

    // === Text metrics ===
    /** Y at which a line of text is vertically centered in a box of height `h`. */
    fun centerY(tr: class_327, y: Int, h: Int) = y + (h - tr.field_2000) / 2 + 1
    /** Real ink width: text width minus trailing letter spacing. */
    fun inkW(tr: class_327, s: String) = (tr.method_1727(s) - 1).coerceAtLeast(0)

    /**
     * Centers text (with or without emoji) inside the box; any scale other than 1
     * is drawn through a translated and scaled matrix.
     */
    fun centerText(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, w: Int, h: Int, color: Int, shadow: Boolean = false, scale: Float = 1f) {
        val iw = inkW(tr, s) * scale
        val emoji = hasEmoji(s)
        // Emoji lines use a 10px ink box instead of 7px, so they center lower by the difference
        // plus the lift.
        val inkH = if (emoji) 10 else 7   // emoji glyphs are taller than letters
        val lift = if (emoji) 1 else 0     // emoji lines sit one pixel lower
        val ih = inkH * scale
        if (scale == 1f) {
            // At scale 1 the integer path avoids a matrix push; odd leftovers round toward the
            // top-left.
            ctx.method_51433(tr, s, x + (w - iw.toInt()) / 2, y + (h - inkH) / 2 + lift, color, shadow)
            return
        }
        val m = ctx.method_51448()
        m.method_22903()
        // Offsets are fractional here because a scaled ink width rarely lands on whole pixels.
        m.method_46416(x + (w - iw) / 2f, y + (h - ih) / 2f + lift * scale, 0f)
        m.method_22905(scale, scale, 1f)
        ctx.method_51433(tr, s, 0, 0, color, shadow)
        // Pop must pair with the push above, or later draws inherit the scale.
        m.method_22909()
    }

    /** Currency symbol from a namespaced key; empty keys and pokedollar keys map to `:pokedollar:`. */
    fun currencySym(key: String?): String {
        // With no colon, substringAfter returns the whole key, so a bare path is used as is.
        val path = (key ?: "").substringAfter(':').trim()
        // "cobblemon:coin" yields "coin"; null, "", "ns:" and any path mentioning pokedollar (any
        // case) yield ":pokedollar:".
        return if (!path.contains("pokedollar", true) && path.isNotEmpty()) path else ":pokedollar:"
    }

    fun hasEmoji(s: String) = ':' in s && EMOJI.containsMatchIn(s)

    /** Uppercase ONLY text, not inside `:emoji:` (→ `:pokedollar:` stays valid). */
    fun upperKeepEmoji(s: String): String = if (!hasEmoji(s)) s.uppercase() else buildString {
        var last = 0
        for (m in EMOJI.findAll(s)) {
            // Text between tokens is uppercased while each token is appended untouched, so "a
            // :pokedollar: b" becomes "A :pokedollar: B".
            append(s.substring(last, m.range.first).uppercase()); append(m.value); last = m.range.last + 1
        }
        append(s.substring(last).uppercase())
    }

    // === IV line as "#RRGGBBName value" pairs (each stat its own color) ===
    val STAT_COLORS = intArrayOf(0x4CC94C, 0xE34B3B, 0xF5E03C, 0xA45FD6, 0xF0922E, 0x4F9FE0)
    val STAT_NAMES = listOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")
    /**
     * Only the first six values are used, matching both stat arrays; fewer values give a shorter
     * line.
     */
    fun ivLine(values: List<Int>): String = values.take(6).mapIndexed { i, v ->
        "#%06X%s %d".format(STAT_COLORS[i], STAT_NAMES[i], v)
    }.joinToString("  ")

    // === #RRGGBB colors + §-codes ===
    /** Builds text from a raw string with #RRGGBB color codes and §-format codes; §r resets the style. */
    fun colorize(raw: String): class_5250 {
        val out = class_2561.method_43473()
        var style: class_2583 = class_2583.field_24360
        val sb = StringBuilder()
        var i = 0
        fun flush() {
            if (sb.isNotEmpty()) {
                out.method_10852(class_2561.method_43470(sb.toString()).method_10862(style)); sb.setLength(0)
            }
        }
        while (i < raw.length) {
            val c = raw[i]
            // Needs seven chars from i: '#' plus six hex digits, all checked before parsing, so
            // toInt(16) cannot throw; a bare '#' or short run falls through as literal text.
            if (c == '#' && i + 7 <= raw.length && (1..6).all { raw[i + it].isLetterOrDigit() && raw[i + it].uppercaseChar() in "0123456789ABCDEF" }) {   // #RRGGBB
                // Text gathered so far is flushed with the old style first, so the color applies
                // only to what follows; the color replaces any earlier one but keeps other format
                // flags.
                flush(); style = style.method_27703(class_5251.method_27717(raw.substring(i + 1, i + 7).toInt(16))); i += 7; continue
            }
            // A trailing § with no code after it is kept as a literal character.
            if (c == '§' && i + 1 < raw.length) {
                val code = class_124.method_544(raw[i + 1].lowercaseChar())
                if (code != null) {
                    // §r drops every flag and color back to the empty style; other codes layer
                    // onto the current style. An unknown code leaves both chars as plain text.
                    flush(); style = if (code == class_124.field_1070) class_2583.field_24360 else style.method_27706(code); i += 2; continue
                }
            }
            sb.append(c); i++
        }
        flush()
        return out
    }

    // --- BUTTON ---
    @Environment(EnvType.CLIENT)
    enum class Style(val fill: Int, val hover: Int, val frame: Int, val text: Int, val shadow: Boolean) {
        PRIMARY(GOLD, GOLD_HOVER, GOLD_DARK, 0x1A1A1C, false),     // clear call-to-action
        SECONDARY(-0xD5D5D1, -0xCACAC5, -0xBABAB4, 0xe6e6e6, true),         // quiet
        SUCCESS(-0xB340A6, -0x9D2991, -0xD175C6, 0x0F2A14, false),  // filled green + dark green border
        DANGER(-0x47C5CC, -0x2FB5BE, -0x81DBE0, 0xFFFFFF, true),          // filled red + dark red border
    }

    fun button(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String, style: GameUi.Style, mx: Int, my: Int): IntArray {
        val hov = mx in x until (x + w) && my in y until (y + h)
        soft(ctx, x, y, x + w, y + h, if (hov) style.hover else style.fill, 1.10f, 0.88f)   // gradient, not flat
        frame(ctx, x, y, w, h, style.frame)
        // The extra row is one above the bottom edge, making that border 2px.
        ctx.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, style.frame)   // thicker bottom border
        var t = upperKeepEmoji(label)
        // Trimming drops one char at a time until the width fits w - 4, keeping at least one char;
        // strings with emoji are never trimmed, since a cut token would show as raw text.
        if (!hasEmoji(t)) while (t.length > 1 && tr.method_1727(t) > w - 4) t = t.dropLast(1)   // never cut emoji
        centerText(ctx, tr, t, x, y, w, h - 1, style.text, style.shadow)
        // Returned as x1, y1, x2, y2 with exclusive right and bottom edges, matching the hover
        // test.
        return intArrayOf(x, y, x + w, y + h)
    }

    /** Picks a button style from the RGB of a base color. */
    fun styleOfBase(base: Int): Style {
        val r = base shr 16 and 0xff; val g = base shr 8 and 0xff; val b = base and 0xff
        return when {
            // Checks run in order, so a color that is both green-leaning and reddish resolves to
            // SUCCESS first.
            g > r + 30 && g > b -> Style.SUCCESS
            r > g + 40 && r > b + 40 && g < 90 -> Style.DANGER
            r > 140 && g > 90 && b < 70 -> Style.PRIMARY
            else -> Style.SECONDARY
        }
    }

    /**
     * Draws a button from a legacy label and base color. A label starting with `§8` or a base
     * alpha below 0x80 draws a flat disabled button and returns false; otherwise returns
     * whether the mouse is over the button.
     */
    fun legacyButton(ctx: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, base: Int, label: String): Boolean {
        // Format codes are stripped before drawing, so styling comes only from the base color.
        val plain = class_124.method_539(label) ?: label
        // Disabled when the label starts with §8 or the alpha byte is under 0x80; an RGB-only base
        // such as 0x4CC94C has alpha 0 and is always disabled.
        val disabled = label.startsWith("§8") || (base ushr 24) < 128
        if (disabled) {
            soft(ctx, x, y, x + w, y + h, 0xFF1C1C1F.toInt(), 1.10f, 0.88f)
            frame(ctx, x, y, w, h, 0xFF2A2A2F.toInt())
            var t = upperKeepEmoji(plain)
            if (!hasEmoji(t)) while (t.length > 1 && tr.method_1727(t) > w - 4) t = t.dropLast(1)   // never cut emoji
            centerText(ctx, tr, t, x, y, w, h - 1, 0x6A6A70)
            return false
        }
        // Hover is computed here because button() returns bounds, not the hover state.
        val hov = mx in x until (x + w) && my in y until (y + h)
        button(ctx, tr, x, y, w, h, plain, styleOfBase(base), mx, my)
        return hov
    }

    // === CARD ===
    /** Caption band along the bottom of a square card; hovered cards get a gold separator and gold text. */
    fun cardLabel(ctx: class_332, tr: class_327, label: String, x: Int, y: Int, size: Int, labelH: Int, hovered: Boolean) {
        val top = y + size - labelH
        soft(ctx, x + 1, top, x + size - 1, y + size - 1, STRIP)
        ctx.method_25294(x + 1, top, x + size - 1, top + 1, if (hovered) GOLD else CARD_FRAME)   // small caption separator
        var t = label
        if (tr.method_1727(t) > size - 6) {
            // Cut and end with `…`
            while (t.isNotEmpty() && tr.method_1727("$t…") > size - 6) t = t.dropLast(1); t += "…"
        }
        centerText(ctx, tr, t, x, top + 1, size, labelH - 2, if (hovered) GOLD else TEXT_DIM, true)
    }

    // === LABEL ===
    fun badge(ctx: class_332, tr: class_327, text: String, right: Int, y: Int) {
        // One is taken off because text width counts trailing letter spacing.
        val ink = tr.method_1727(text) - 1; val pad = 3
        // Height uses 7px ink rather than the font line height so padding looks even; e.g. pad 3
        // gives 13px.
        val w = ink + pad * 2; val h = 7 + pad * 2   // visual ink height, not fontHeight
        ctx.method_25294(right - w, y, right, y + h, 0xFF101013.toInt()); frame(ctx, right - w, y, w, h, GOLD_DARK)
        ctx.method_51433(tr, text, right - w + pad, y + pad, GOLD, false)
    }

    // === Arrow badge: 11×13 box with a right-pointing gold arrow ===
    fun arrowBadge(ctx: class_332, right: Int, y: Int) {
        val w = 11; val h = 13
        val x = right - w
        ctx.method_25294(x, y, right, y + h, 0xFF101013.toInt())
        frame(ctx, x, y, w, h, GOLD_DARK)
        // 3-wide, 5-tall arrow drawn column by column.
        val ax = x + (w - 3) / 2
        val ay = y + (h - 5) / 2
        // Columns of height 5, 3, 1 form the right-pointing triangle.
        ctx.method_25294(ax, ay, ax + 1, ay + 5, GOLD)
        ctx.method_25294(ax + 1, ay + 1, ax + 2, ay + 4, GOLD)
        ctx.method_25294(ax + 2, ay + 2, ax + 3, ay + 3, GOLD)
    }

    /** Scrollbar: 4px wide track with a gold gradient thumb (brighter while active). */
    fun scrollbar(ctx: class_332, x: Int, trackTop: Int, trackH: Int, thumbTop: Int, thumbH: Int, active: Boolean) {
        ctx.method_25294(x, trackTop, x + 4, trackTop + trackH, 0xFF232328.toInt())
        val g = if (active) GOLD_HOVER else GOLD
        ctx.method_25296(x, thumbTop, x + 4, thumbTop + thumbH, shade(g, 1.08f), shade(g, 0.88f))
    }
}
