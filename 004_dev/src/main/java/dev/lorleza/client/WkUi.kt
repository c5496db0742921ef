package dev.lorleza.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_5348
import net.minecraft.class_5481
import kotlin.math.floor

/**
 * Shared UI primitives for the in-game wiki, drawn through the
 * `dev.melrito.client.GameUi` toolkit, plus the Pokédex UI sounds.
 *
 * THEMING: every color is a public constant, so the wiki's palette is the block
 * below. The tokens are mapped onto GameUi's schemes:
 *   AZURE → PRIMARY · GREEN → SUCCESS · RED → DANGER · everything else → SECONDARY.
 */
@Environment(EnvType.CLIENT)
object WkUi {
    // ── Palette tokens (ARGB; the text colors carry no alpha) ──
    const val NAVY           = 0xAA22324E.toInt()
    const val AZURE          = 0xEE3478D8.toInt()   // → GameUi.Style.PRIMARY
    const val GREEN          = 0xCC1EA64C.toInt()   // → GameUi.Style.SUCCESS
    const val RED            = 0xCCC0303E.toInt()   // → GameUi.Style.DANGER
    const val VIOLET         = 0xCC7A38C6.toInt()
    const val SLATE          = 0xBB3A4056.toInt()   // also the fill of an untyped stripe
    const val TEXT           = 0xFFFFFF
    const val TEXT_DIM       = 0xC8C8CC
    const val TEXT_OFF       = 0x8A8A92
    const val OVER_ICON_Z    = 250.0
    const val ROW_A          = 0x40303036           // zebra list rows
    const val ROW_B          = 0x22303036
    const val ROW_HOVER      = 0x7045454C
    // Card fills
    const val CARD           = 0xCC1E1E22.toInt()
    const val CARD_HOVER     = 0xDD27272C.toInt()
    const val CARD_MISSING   = 0x3AA03040
    const val CARD_MISSING_HOVER = 0x66C04452
    const val TEXT_MISSING   = 0xFF7B7B
    const val WELL           = 0xCC141417.toInt()
    const val BAND           = 0x60303036

    /** Map a wiki colour constant onto GameUi's scheme. Green/red/azure are the only
     *  saturated tokens; everything else is neutral. */
    fun style(base: Int): GameUi.Style = when (base) {
        AZURE -> GameUi.Style.PRIMARY
        GREEN -> GameUi.Style.SUCCESS
        RED   -> GameUi.Style.DANGER
        else  -> GameUi.Style.SECONDARY
    }

    /** An opaque, brightened variant of a color (each channel moved `f` toward white). */
    fun brighten(argb: Int, f: Float = 0.35f): Int {
        // Alpha is forced to FF, so the result is opaque whatever the input alpha was.
        val a = 0xFF
        val r = (argb ushr 16) and 0xFF; val g = (argb ushr 8) and 0xFF; val b = argb and 0xFF
        // Each channel moves the fraction f of its distance to 255. Example: r=100, f=0.35 gives
        // 100+155*0.35=154.
        val nr = (r + (255 - r) * f).toInt().coerceIn(0, 255)
        val ng = (g + (255 - g) * f).toInt().coerceIn(0, 255)
        val nb = (b + (255 - b) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (nr shl 16) or (ng shl 8) or nb
    }
    /** A darkened variant of an ARGB color; alpha is kept. */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = (argb ushr 24) and 0xFF
        // Each channel is scaled by f with truncation. Example: 200*0.66 gives 132.
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Y at which text of the font's own height is centered in an `h`-tall band
     *  starting at `y`. */
    fun centerY(y: Int, h: Int): Int = y + (h - class_310.method_1551().field_1772.field_2000) / 2

    fun width(text: String): Int = class_310.method_1551().field_1772.method_1727(text)

    /** Truncate `text` so it fits within `maxWidth` px (appending "..").
     *  `maxWidth` is a pixel budget, not a character count. We measure the widest
     *  prefix that fits, then add the ellipsis; a budget too small for the ellipsis
     *  itself yields an empty string. */
    fun trimW(text: String, maxWidth: Int): String {
        val f = class_310.method_1551().field_1772
        // Text that already fits is returned as-is, with no ellipsis added.
        if (f.method_1727(text) <= maxWidth) return text
        val ell = ".."
        val budget = maxWidth - f.method_1727(ell)
        // If the budget cannot even hold "..", the result is empty rather than a bare ellipsis.
        if (budget <= 0) return ""
        // Accumulate glyph widths (measured by string) to find the longest fitting
        // prefix, then append the ellipsis.
        val sb = StringBuilder()
        var used = 0
        for (ch in text) {
            val w = f.method_1727(ch.toString())
            // The loop stops at the first glyph that overflows. Widths are summed per character,
            // so kerning across characters is not accounted for.
            if (used + w > budget) break
            sb.append(ch); used += w
        }
        // If we cut the string right after a `§` (formatting code), that trailing `§`
        // would eat the first char of ".." as a color code. Drop a dangling `§`
        // before appending.
        if (sb.isNotEmpty() && sb.last() == '\u00A7') sb.deleteCharAt(sb.length - 1)
        return sb.toString() + ell
    }

    /** Draw a styled text component, trimmed to fit `maxW`, with or without shadow. */
    fun drawStyled(context: class_332, text: class_2561, x: Int, y: Int, maxW: Int,
                   color: Int = TEXT, shadow: Boolean = false) {
        // With a non-positive width nothing could fit, so nothing is drawn.
        if (maxW <= 0) return
        val font = class_310.method_1551().field_1772
        // The text is only cut to width when it overflows; a component that fits is passed through
        // unchanged.
        val fitted: class_5348 = if (font.method_27525(text) <= maxW) text else font.method_1714(text, maxW)
        val ordered: class_5481 = class_2477.method_10517().method_30934(fitted)
        if (shadow) context.method_35720(font, ordered, x, y, color)
        else context.method_51430(font, ordered, x, y, color, false)
    }

    /** The framed panel every panel/card/dialog sits in, drawn by GameUi. */
    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.panel(context, x, y, w, h)

    /** An inset dark well, drawn by GameUi. */
    fun drawWell(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.well(context, x, y, w, h)

    /** A dark input band with a frame that is lit when focused.
     *  Call exactly where the editbox sits. */
    fun drawField(context: class_332, x: Int, y: Int, w: Int, h: Int, focused: Boolean) {
        context.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
        GameUi.frame(context, x, y, w, h, if (focused) 0xFFF2C94C.toInt()
                                          else 0xFF303036.toInt())
    }

    /** A faint horizontal rule. */
    fun rule(context: class_332, x: Int, y: Int, w: Int) = GameUi.divider(context, x, x + w, y)

    /** Zebra stripe for a list row; `index` parity drives the banding, `hovered`
     *  overrides it. */
    fun rowColor(index: Int, hovered: Boolean): Int =
        if (hovered) ROW_HOVER else if (index % 2 == 0) ROW_A else ROW_B

    /** Stat bar: a dark framed track with a gradient fill of `base` covering
     *  `fraction` of the width, a top sheen and a bright tip while not full. */
    fun drawBar(context: class_332, x: Int, y: Int, w: Int, h: Int, fraction: Double, base: Int) {
        // dark inset trough
        context.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x55203058)
        context.method_25296(x, y, x + w, y + h, 0xCC10182E.toInt(), 0xCC0A1022.toInt())
        val f = fraction.coerceIn(0.0, 1.0)
        // The fill width is clamped to both ends of the track. An out-of-range fraction or
        // rounding can never overdraw past the track.
        val fillW = (w * f).toInt().coerceIn(0, w)
        // An empty bar stops after the trough, so the sheen and tip are skipped.
        if (fillW <= 0) return
        context.method_25296(x, y, x + fillW, y + h, base, darker(base, 0.62f))
        // top sheen
        context.method_25294(x, y, x + fillW, y + 1, 0x66FFFFFF)
        // highlight at the fill's right tip
        if (fillW < w) context.method_25294(x + fillW - 1, y, x + fillW, y + h, 0x99FFFFFF.toInt())
    }

    /** A slim vertical scrollbar drawn by GameUi. Returns the thumb rect
     *  (x, y, width, height) for click/drag hit-testing, or null when the content fits. */
    fun drawScrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int,
                      viewHeight: Int, scroll: Int): IntArray? {
        // When everything fits there is no scrollbar, so callers must handle a null return.
        if (contentHeight <= viewHeight) return null
        // The thumb is proportional to the visible share of the content but never shorter than
        // 14px, so it stays grabbable on very long lists.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(14)
        val track = h - thumbH
        val maxScroll = contentHeight - viewHeight
        // Thumb offset is track * scroll / maxScroll, done in Long so a large product cannot
        // overflow Int. maxScroll is positive because the content-fits case already returned, so
        // there is no divide by zero. Example: h=100, view=50, content=200 gives a 25px thumb, a
        // 75px track and maxScroll=150; scroll=60 puts the thumb at y+30.
        val thumbY = y + (track.toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(context, x, y, h, thumbY, thumbH, /*hover*/ false)
        // The thumb width of 4 is what this hit-test rect assumes for the drawn bar.
        return intArrayOf(x, thumbY, 4, thumbH)
    }

    /** A framed item-icon cell: an 18px inset well holding the item and its decorations. */
    fun drawItemCell(context: class_332, stack: class_1799, x: Int, y: Int) {
        GameUi.well(context, x, y, 18, 18)
        // Empty stacks still get their well, so grid cells stay uniform.
        if (stack.method_7960()) return
        context.method_51427(stack, x + 1, y + 1)
        context.method_51431(class_310.method_1551().field_1772, stack, x + 1, y + 1)
    }

    /** A type chip: a gradient of the type's color with a dark top rim and the type
     *  label centered on it. Returns the chip width. */
    fun typeChip(context: class_332, x: Int, y: Int, type: String, maxW: Int = 60): Int {
        val text = WkTypes.label(type)
        // Label width plus 10px padding, capped at maxW. A capped chip relies on trimW below to
        // keep the label inside it.
        val w = (width(text) + 10).coerceAtMost(maxW)
        val col = color(type)
        context.method_25296(x, y, x + w, y + 12, col, darker(col, 0.7f))
        context.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt())
        // truncate to the inner budget so a long label never bleeds past the chip edge
        context.method_25300(class_310.method_1551().field_1772,
            trimW(text, w - 4), x + w / 2, centerY(y, 12), 0xFFFFFF)
        return w
    }

    /** Draw text centered at `centerX` at the given scale: the pose is scaled and the
     *  coordinates are divided by [scale]. Trimmed to fit [maxW] before scaling. */
    fun drawScaledCentered(context: class_332, text: String, centerX: Int, y: Int,
                           maxW: Int, scale: Float, color: Int) {
        val font = class_310.method_1551().field_1772
        // The budget is divided by the scale because the text is measured unscaled. At scale 2 a
        // 100px slot allows 50 unscaled px, which is 100 on screen.
        val fitted = trimW(text, (maxW / scale).toInt())
        // push/pop bracket the scale, so later drawing keeps the identity pose. Every push here
        // must be matched by a pop.
        context.method_51448().method_22903()
        context.method_51448().method_22905(scale, scale, 1f)
        // Coordinates are divided by scale because the pose scaling multiplies them back. Rounding
        // keeps the center within half a pixel.
        context.method_25300(font, fitted, Math.round(centerX / scale), Math.round(y / scale), color)
        context.method_51448().method_22909()
    }

    /** A type stripe: one opaque gradient band per type (at most two, stacked
     *  vertically) with a dark seam between them; untyped entries get a slate band. */
    fun typeStripe(context: class_332, x: Int, y: Int, w: Int, h: Int, types: List<String>) {
        if (types.isEmpty()) {
            context.method_25296(x, y, x + w, y + h, SLATE, darker(SLATE, 0.5f))
            return
        }
        // Only the first two types are drawn, and any further entries are ignored.
        val n = types.size.coerceAtMost(2)
        for (i in 0 until n) {
            // Integer band edges are computed from the running index, so the bands tile h exactly
            // with no gap even when h is odd. Example: h=7, n=2 gives bands 0–3 and 3–7.
            val top = y + i * h / n
            val bottom = y + (i + 1) * h / n
            // The type color is forced to opaque by replacing its alpha with FF, keeping only the
            // RGB.
            val c = 0xFF000000.toInt() or (color(types[i]) and 0xFFFFFF)
            context.method_25296(x, top, x + w, bottom, c, darker(c, 0.5f))
        }
        // The seam sits at h/2, which matches the first band's bottom edge when n is 2.
        if (n > 1) context.method_25294(x, y + h / 2, x + w, y + h / 2 + 1, 0x55000000) // thin separator seam
    }

    private fun color(type: String): Int = WkTypes.color(type)

    /**
     * Whole values print without a decimal, so 3.0 becomes "3" and 2.5 becomes "2.5". Infinity is
     * excluded because floor(inf)==inf would otherwise go through toLong. NaN fails the equality
     * check and takes the "%.1f" branch.
     */
    fun num(v: Double): String = if (v == floor(v) && !v.isInfinite()) v.toLong().toString() else "%.1f".format(v)

    // ── Pokédex UI sounds ──
    private val CLICK =
        class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN =
        class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE =
        class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    private fun play(event: class_3414, pitch: Float, volume: Float) {
        // Sound playback is best-effort, and any exception is swallowed so a UI action never fails
        // because of audio.
        try {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(event, pitch, volume))
        } catch (_: Exception) {
            // a failing UI sound is ignored
        }
    }
    /**
     * Click is played lower and quieter. Open and close share volume but use different high
     * pitches so they sound distinct.
     */
    fun click() = play(CLICK, 0.8f, 0.6f)
    fun openMenu() = play(OPEN, 2.0f, 0.6f)
    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)
}
