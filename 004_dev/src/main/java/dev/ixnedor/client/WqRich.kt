package dev.ixnedor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Quest names and descriptions with item icons: "[n]" stands for the n-th donate item (1-based).
 * A text is cut into segments, each a String or the class_1799 drawn in its place.
 */
@Environment(EnvType.CLIENT)
object WqRich {
    /** An icon takes this many units in a line. */
    private const val ICON_W = 10
    /**
     * Only digits between the brackets match; "[a]" or "[]" stays text.
     */
    private val TOKEN = Regex("""\[(\d+)]""")

    /** "[n]" with no n-th item stays text; a text without icons is one String. */
    fun parse(text: String, donate: List<Pair<class_1799, Long>>): List<Any> {
        val out = ArrayList<Any>()
        var at = 0
        for (m in TOKEN.findAll(text)) {
            // An n with no item, including 0, is skipped and stays inside the next text piece.
            // With two items, "Give [1] or [3]" → "Give ", item 1, " or [3]".
            val stack = donate.getOrNull(m.groupValues[1].toInt() - 1)?.first ?: continue
            if (m.range.first > at) out.add(text.substring(at, m.range.first))
            out.add(stack)
            at = m.range.last + 1
        }
        // An empty text still gives one empty String, so callers never get an empty list.
        if (at < text.length || out.isEmpty()) out.add(text.substring(at))
        return out
    }

    fun width(tr: class_327, segs: List<Any>, colour: String): Int =
        segs.sumOf { if (it is String) tr.method_1727(colour + it) else ICON_W }

    /** Cuts from the end until the segments and "…" fit [maxW]. */
    fun trimToWidth(tr: class_327, segs: List<Any>, maxW: Int, colour: String): List<Any> {
        if (width(tr, segs, colour) <= maxW) return segs
        val out = ArrayList(segs)
        // Strings shrink one character at a time; an icon or a one-character String goes whole.
        // Width is measured again each round.
        while (out.isNotEmpty() && width(tr, out, colour) + tr.method_1727("…") > maxW) {
            val last = out.last()
            if (last is String && last.length > 1) out[out.size - 1] = last.dropLast(1) else out.removeAt(out.size - 1)
        }
        // The "…" is added even if every segment was cut.
        out.add("…")
        return out
    }

    /** Draws the segments centred on [cx]; icons are items shrunk to [ICON_W]. */
    fun drawCentered(ctx: class_332, tr: class_327, segs: List<Any>, cx: Int, y: Int, colour: String) {
        var x = cx - width(tr, segs, colour) / 2
        for (s in segs) {
            if (s is String) {
                ctx.method_51433(tr, colour + s, x, y, 0xFFFFFF, false)
                x += tr.method_1727(colour + s)
            } else {
                val m = ctx.method_51448()
                m.method_22903()
                // One unit up to line the icon up with the text.
                m.method_46416(x.toFloat(), (y - 1).toFloat(), 0f)
                // Items draw 16 units wide; 10/16 scales one to ICON_W.
                m.method_22905(ICON_W / 16f, ICON_W / 16f, 1f)
                ctx.method_51427(s as class_1799, 0, 0)
                m.method_22909()
                x += ICON_W
            }
        }
    }
}
