package dev.valmeza.client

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

/** Shared drawing helpers, colours and UI sounds for the Dx screens. */
@Environment(EnvType.CLIENT)
object DxUi {
    // Status colours (ARGB).
    const val NAVY    = 0xAA22324E.toInt()
    const val AZURE   = 0xEE3478D8.toInt()
    const val GREEN   = 0xCC1EA64C.toInt()
    const val RED     = 0xCCC0303E.toInt()
    const val VIOLET  = 0xCC7A38C6.toInt()
    const val SLATE   = 0xBB3A4056.toInt()

    // Text
    const val TEXT     = 0xFFFFFF
    const val TEXT_DIM = 0xC8C8CC
    const val TEXT_OFF = 0x8A8A92

    // Sounds -----------------------------------------------------------------
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN: class_3414  = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    // GameUi helpers --------------------------------------------------------------

    /** Maps a Dx colour constant to the matching GameUi button style. */
    fun style(base: Int): GameUi.Style = when (base) {
        GREEN -> GameUi.Style.SUCCESS
        RED -> GameUi.Style.DANGER
        AZURE -> GameUi.Style.PRIMARY
        else -> GameUi.Style.SECONDARY
    }

    /** Darker shade of an ARGB colour; the alpha is kept. */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // The shift is unsigned so negative ARGB ints still yield alpha 0..255.
        val a = (argb ushr 24) and 0xFF
        // Factors above 1 would brighten; coerceIn keeps each channel within 0..255.
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** y to vertically centre a line of text inside a box of y+h. */
    fun centerY(y: Int, h: Int): Int {
        val tr = class_310.method_1551().field_1772
        return y + (h - tr.field_2000) / 2
    }

    /** Width of a string with the standard font. */
    fun width(text: String): Int =
        class_310.method_1551().field_1772.method_1727(text)

    /** Trim a string so its pixel width stays within maxWidth, appending ".." if trimmed. */
    fun trimW(text: String, maxWidth: Int): String {
        val tr = class_310.method_1551().field_1772
        if (tr.method_1727(text) <= maxWidth) return text
        val ell = ".."
        val budget = maxWidth - tr.method_1727(ell)
        // When even ".." does not fit, nothing is drawn rather than an overflowing ellipsis.
        if (budget <= 0) return ""
        val sb = StringBuilder()
        var w = 0
        for (ch in text) {
            val cw = tr.method_1727(ch.toString())
            // Stops at the first char that overflows, so the kept prefix is never wider than
            // budget.
            if (w + cw > budget) break
            sb.append(ch)
            w += cw
        }
        // A trailing section sign would start a formatting code with no code char after it;
        // dropping it keeps the ".." from being read as one.
        if (sb.isNotEmpty() && sb[sb.length - 1] == '\u00A7') sb.deleteCharAt(sb.length - 1)
        return sb.toString() + ell
    }

    /**
     * Draw a styled text (keeping its colours and formatting) within a pixel width, trimming it
     * to fit if too long.
     */
    fun drawStyled(context: class_332, text: class_2561, x: Int, y: Int, maxW: Int, shadow: Boolean = true) {
        if (maxW <= 0) return
        val tr = class_310.method_1551().field_1772
        // Styled text is trimmed only when wider than maxW, so short text keeps its original
        // component.
        val fmt = if (tr.method_27525(text) <= maxW) text else tr.method_1714(text, maxW)
        val ord = class_2477.method_10517().method_30934(fmt)
        if (shadow) context.method_35720(tr, ord, x, y, 0xFFFFFF)
        else context.method_51430(tr, ord, x, y, 0xFFFFFF, false)
    }

    /** Draws a panel background via `GameUi.panel`. */
    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.panel(context, x, y, w, h)
    }

    /** Draws a recessed well via `GameUi.well`. */
    fun drawWell(context: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.well(context, x, y, w, h)
    }

    /** Flat progress bar with border and gradient fill — `fraction` between 0 and 1. */
    fun drawProgress(context: class_332, x: Int, y: Int, w: Int, h: Int, fraction: Double) {
        context.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
        val f = fraction.coerceIn(0.0, 1.0)
        // Clamped fraction times width, e.g. w 100 and 0.375 gives a 37 px fill.
        val fill = (w * f).toInt().coerceIn(0, w)
        // A zero-width gradient is skipped entirely.
        if (fill > 0) {
            val g = GameUi
            val t = g.shade(0xFF4CBF5A.toInt(), 1.10f)
            val b = g.shade(0xFF4CBF5A.toInt(), 0.85f)
            context.method_25296(x, y, x + fill, y + h, t, b)
        }
        // Outer border.
        GameUi.frame(context, x - 1, y - 1, w + 2, h + 2, 0xFF303036.toInt())
    }

    /** Draws a slim scrollbar via `GameUi.scrollbar`. Returns `[thumbX, thumbY, thumbW, thumbH]`, or null if nothing scrolls. */
    fun drawScrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int, scroll: Int): IntArray? {
        // Content that fits needs no scrollbar, and this also keeps maxScroll above zero for the
        // division below.
        if (contentHeight <= viewHeight) return null
        val thumbW = 4
        // Thumb scales with the visible share but stays at least 14 px tall so it remains
        // grabbable.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(14)
        val maxScroll = contentHeight - viewHeight
        val travel = h - thumbH
        val s = scroll.coerceIn(0, maxScroll)
        // Long math avoids Int overflow on large content; e.g. travel 86, s 50, maxScroll 100 puts
        // the thumb 43 px down.
        val thumbY = y + ((travel.toLong() * s) / maxScroll).toInt()
        GameUi.scrollbar(context, x, y, h, thumbY, thumbH, false)
        return intArrayOf(x, thumbY, thumbW, thumbH)
    }

    /** 18x18 item cell: dark background + optional accent ring when selected, with the item + corner stack count. */
    fun drawItemCell(context: class_332, stack: class_1799, x: Int, y: Int, selected: Boolean = false) {
        context.method_25294(x, y, x + 18, y + 18, 0x44000000)
        if (selected) {
            val t = 0xFF44DD66.toInt()
            // The ring is four 1 px bars drawn just outside the 18x18 cell.
            context.method_25294(x - 1, y - 1, x + 19, y, t)
            context.method_25294(x - 1, y + 18, x + 19, y + 19, t)
            context.method_25294(x - 1, y, x, y + 18, t)
            context.method_25294(x + 18, y, x + 19, y + 18, t)
        }
        // Empty stacks show only the background and ring.
        if (stack.method_7960()) return
        context.method_51427(stack, x + 1, y + 1)
        context.method_51431(class_310.method_1551().field_1772, stack, x + 1, y + 1)
    }

    /** Formats a number: integer without a trailing ".0", otherwise 2 decimals. */
    fun num(v: Double): String =
        if (v == Math.floor(v) && !v.isInfinite()) v.toLong().toString() else "%.2f".format(v)

    /** Formats a percentage: integer without a trailing ".0", otherwise 1 decimal. */
    fun pct(v: Double): String {
        // Rounds to one decimal first, e.g. 12.96 becomes 13.0 and prints "13%", 12.34 prints
        // "12.3%".
        val r = Math.round(v * 10.0) / 10.0
        return if (r == Math.floor(r)) "${r.toLong()}%" else "%.1f%%".format(r)
    }

    private fun play(event: class_3414, pitch: Float, volume: Float) {
        // Sound failures are swallowed so a missing sound never breaks a UI action.
        try {
            class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(event, pitch, volume))
        } catch (_: Exception) {
            // sound not available — ignored
        }
    }

    fun click() = play(CLICK, 0.8f, 0.6f)
    fun openMenu() = play(OPEN, 2.0f, 0.6f)
    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)
}
