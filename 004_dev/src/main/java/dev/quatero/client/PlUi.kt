package dev.quatero.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import kotlin.math.floor

/** Shared palette + drawing helpers so every screen looks the same. */
@Environment(EnvType.CLIENT)
object PlUi {
    const val NAVY = -1440599474
    const val AZURE = -298551080    // primary action
    const val GREEN = -870406580    // constructive / confirm
    const val RED = -859819970      // destructive
    const val VIOLET = -864405306   // secondary accent
    const val SLATE = -1153810346   // neutral / dismiss
    const val TEXT = 16777215
    const val TEXT_DIM = 13158604
    const val TEXT_OFF = 6974064

    private val CLICK = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN  = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    /** Darken an ARGB colour by a factor (keeps alpha). */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = argb ushr 24 and 0xFF
        // Each channel is scaled and clamped, e.g. with f 0.66, a red of 200 becomes 132; alpha is
        // left unchanged.
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Y for text vertically centred in a y,h row. */
    fun centerY(y: Int, h: Int): Int =
        y + (h - class_310.method_1551().field_1772.field_2000) / 2

    /** Y for a multi-line text block centred in a y,h row (lines * h plus 2px between lines). */
    fun centerY(y: Int, h: Int, lines: Int): Int {
        val tr = class_310.method_1551().field_1772
        // Block height is lines times font height plus 2 px between lines; two 9 px lines take 20
        // px.
        return y + (h - (lines * tr.field_2000 + (lines - 1) * 2)) / 2
    }

    /** Pixel width of [text] in the default font. */
    fun width(text: String): Int = class_310.method_1551().field_1772.method_1727(text)

    /** [text] cut down (with ".." suffix) to fit [maxWidth] px; unchanged when it already fits. */
    fun trimW(text: String, maxWidth: Int): String {
        val tr = class_310.method_1551().field_1772
        if (tr.method_1727(text) <= maxWidth) return text
        val ellipsis = ".."
        val budget = maxWidth - tr.method_1727(ellipsis)
        // When even the ellipsis does not fit, an empty string is returned rather than
        // overflowing.
        if (budget <= 0) return ""
        val sb = StringBuilder()
        var used = 0
        for (ch in text) {
            // Characters are measured one at a time and the loop stops at the first one that would
            // exceed the budget.
            val w = tr.method_1727(ch.toString())
            if (used + w > budget) break
            sb.append(ch)
            used += w
        }
        return sb.toString() + ellipsis
    }

    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.panel(context, x, y, w, h)

    /** Inset well background. */
    fun drawWell(context: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.well(context, x, y, w, h)

    /** Shared scrollbar chrome; returns [x, thumbY, width, thumbH] for callers that keep drag state, or null when nothing scrolls. */
    fun drawScrollbar(context: class_332, x: Int, y: Int, h: Int,
                      contentHeight: Int, viewHeight: Int, scroll: Int): IntArray? {
        // Returns null when everything fits, so callers draw no bar and allow no drag.
        if (contentHeight <= viewHeight) return null
        // The thumb is proportional to the visible share but never under 12 px so it stays
        // grabbable.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(12)
        val maxScroll = contentHeight - viewHeight
        // The long multiply avoids overflow; the scroll is clamped so the thumb stays inside the
        // track.
        val thumbY = y + ((h - thumbH).toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(context, x, y, h, thumbY, thumbH, false)
        return intArrayOf(x, thumbY, 4, thumbH)
    }

    /** Map one of the file-local accent colours onto GameUi's button styles. */
    fun styleOf(base: Int): GameUi.Style = when (base) {
        GREEN -> GameUi.Style.SUCCESS
        RED -> GameUi.Style.DANGER
        AZURE, VIOLET -> GameUi.Style.PRIMARY
        else -> GameUi.Style.SECONDARY
    }

    /** Minecraft-style item slot: well background with a crisp 1px frame. */
    fun drawItemCell(context: class_332, stack: class_1799, x: Int, y: Int, selected: Boolean = false) {
        context.method_25294(x, y, x + 18, y + 18, -15461353)
        GameUi.frame(context, x - 1, y - 1, 20, 20, if (selected) -865972 else -13619146)
        if (stack.method_7960()) return
        context.method_51427(stack, x + 1, y + 1)
        context.method_51431(class_310.method_1551().field_1772, stack, x + 1, y + 1)
    }

    /** Solid colour swatch with a hair ring so color_hex=000000 is still visible. */
    fun drawSwatch(context: class_332, x: Int, y: Int, w: Int, h: Int, rgb: Int) {
        context.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x66000000)
        // The alpha is forced opaque so a black value still draws inside the ring.
        context.method_25294(x, y, x + w, y + h, 0xFF000000.toInt() or (rgb and 0xFFFFFF))
    }

    /** Whole numbers without decimals, anything else with two. */
    fun num(v: Double): String = if (v == floor(v) && !v.isInfinite()) v.toLong().toString() else "%.2f".format(v)

    private fun play(event: class_3414, pitch: Float, volume: Float) {
        // Sound failures are swallowed so a missing sound never breaks the UI action.
        try {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(event, pitch, volume))
        } catch (_: Exception) { /* sound failures are ignored */ }
    }

    // Screen-level sound cues.
    fun click() = play(CLICK, 0.8f, 0.6f)
    fun openMenu() = play(OPEN, 2.0f, 0.6f)
    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)
}
