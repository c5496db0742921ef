package dev.zenvivik.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414

/**
 * Palette and drawing primitives for the craft GUI. Panels, wells, scrollbars and
 * frames are delegated to [GameUi]; the screens own layout and hitboxes.
 */
@Environment(EnvType.CLIENT)
object CraftUi {
    // ARGB
    const val NAVY = 0xAA22324E.toInt()      // panel fill
    const val AZURE = 0xEE3478D8.toInt()     // button fill
    const val GREEN = 0xCC1EA64C.toInt()     // success / active
    const val RED = 0xCCC0303E.toInt()       // danger
    const val VIOLET = 0xCC7A38C6.toInt()    // accent
    const val SLATE = 0xBB3A4056.toInt()     // neutral / disabled
    const val TEXT = 0xFFFFFF                 // neutral light
    const val TEXT_DIM = 0xA8B0C0             // secondary text
    const val TEXT_OFF = 0x808080             // disabled text

    /** Scale an ARGB colour's RGB toward black — for a button's hover/pressed shade. */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // Alpha is kept as read, so only RGB darken; e.g. 0xEE3478D8 at 0.66 gives 0xEE224F8E.
        val a = (argb ushr 24) and 0xff
        val r = (((argb ushr 16) and 0xff) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xff) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xff) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Sounds are built from Cobblemon ids at class load; play() swallows any failure to play them.
     */
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    /** Y of text (one line) vertically centred inside a bar of height [h] at [y]. */
    fun centerY(y: Int, h: Int): Int = y + (h - class_310.method_1551().field_1772.field_2000) / 2

    fun width(text: String): Int = class_310.method_1551().field_1772.method_1727(text)

    /** Trim with an ellipsis so [text] fits in [maxWidth] px. */
    fun trimW(text: String, maxWidth: Int): String {
        val tr = class_310.method_1551().field_1772
        if (tr.method_1727(text) <= maxWidth) return text
        // The ellipsis width is reserved first, so the kept prefix plus ".." never exceeds
        // maxWidth.
        val ell = ".."
        val budget = maxWidth - tr.method_1727(ell)
        // Too narrow for even the ellipsis yields an empty string rather than overflowing.
        if (budget <= 0) return ""
        val sb = StringBuilder()
        var w = 0
        // Widths are summed per character, so kerning between glyphs is not counted.
        for (ch in text) {
            val cw = tr.method_1727(ch.toString())
            if (w + cw > budget) break
            sb.append(ch); w += cw
        }
        return "$sb$ell"
    }

    /** Panel background, drawn by [GameUi]. */
    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.panel(context, x, y, w, h)

    /** Inset well for embedded regions (lists, item pools, detail panes). */
    fun drawWell(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.well(context, x, y, w, h)

    /** A thin vertical scrollbar for a scrolled region whose [contentHeight] exceeds
     *  [viewHeight]. Returns the thumb rect `[x, y, w, h]` (for hit-testing / drag)
     *  or null when nothing scrolls. */
    fun drawScrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int, scroll: Int, active: Boolean = false): IntArray? {
        if (contentHeight <= viewHeight) return null
        // The thumb never shrinks below 12 px; e.g. h 100, view 50, content 400 gives 12, not 12.5
        // rounded down.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(12)
        val maxScroll = contentHeight - viewHeight
        // Long arithmetic keeps the product from overflowing Int; scroll is clamped so the thumb
        // stays inside the track.
        val thumbY = y + ((h - thumbH).toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(context, x, y, h, thumbY, thumbH, active)
        // The hit rect is always 4 px wide, regardless of how GameUi draws the bar.
        return intArrayOf(x, thumbY, 4, thumbH)
    }

    /** Map a UI colour to one of the [GameUi] button styles. */
    fun styleOf(base: Int): GameUi.Style = when (base) {
        GREEN -> GameUi.Style.SUCCESS
        VIOLET, AZURE -> GameUi.Style.PRIMARY
        RED -> GameUi.Style.DANGER
        else -> GameUi.Style.SECONDARY
    }

    /** An 18x18 item slot with a frame; renders [stack] inside. [selected] gets a
     *  gold border. Shared by every grid/tile so slots read as one family. */
    fun drawItemCell(context: class_332, stack: class_1799, x: Int, y: Int, selected: Boolean = false) {
        context.method_25294(x, y, x + 18, y + 18, 0xFF101013.toInt()) // dark well so items pop
        GameUi.frame(context, x - 1, y - 1, 20, 20, if (selected) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        // An empty stack still gets the well and frame, so empty slots keep the grid shape.
        if (stack.method_7960()) return
        context.method_51427(stack, x + 1, y + 1)
        context.method_51431(class_310.method_1551().field_1772, stack, x + 1, y + 1)
    }

    private fun play(event: class_3414, pitch: Float, volume: Float) {
        try {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(event, pitch, volume))
        } catch (_: Exception) {}
    }

    /** Cobblemon's button tick (pokedex click @0.8). */
    fun click() = play(CLICK, 0.8f, 0.6f)
    /** Popup open (Cobblemon pc.on). */
    fun openMenu() = play(OPEN, 2.0f, 0.6f)
    /** Popup close (Cobblemon pc.off). */
    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)
}
