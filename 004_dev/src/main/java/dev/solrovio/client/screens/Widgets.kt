@file:Environment(EnvType.CLIENT)

package dev.solrovio.client.screens

import dev.melrito.client.GameUi
import dev.melrito.client.RowList

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** Scrollbar column beside a scrollable list; nothing is drawn when everything fits. */
fun scrollbar(c: class_332, x: Int, y: Int, h: Int, total: Int, visible: Int, offset: Int) {
    // The thumb size and position below divide by total and maxOff, so returning here keeps them
    // non-zero.
    if (total <= visible) return
    // The thumb is at least 10px. For example, h=100, visible=20, total=80 gives a 25px thumb with
    // 75px of travel.
    val thumbH = (h * visible / total).coerceAtLeast(10)
    val maxOff = total - visible
    // The thumb moves in proportion to the offset, so offset = maxOff puts it flush with the
    // bottom.
    val thumbY = y + if (maxOff <= 0) 0 else (h - thumbH) * offset / maxOff
    GameUi.scrollbar(c, x, y, h, thumbY, thumbH, false)
}

/**
 * A [RowList]-backed picker list. Draws the themed hover/selected-highlighted scrollable
 * rows and records the click-rects, rebuilt each frame. Caller owns layout and the
 * item list; [item] maps an absolute index to (value, label, selected).
 */
fun pickList(
    c: class_332, rl: RowList, count: Int, x: Int, y: Int, w: Int, rowH: Int,
    mx: Int, my: Int, rects: MutableList<Pair<String, IntArray>>,
    item: (Int) -> Triple<String, String, Boolean>
) {
    val g = GameUi
    val tr = class_310.method_1551().field_1772
    // The rects are rebuilt from the visible rows every frame, so rows scrolled out of view cannot
    // be clicked.
    rects.clear()
    g.well(c, x - 1, y - 1, w + 2, rl.viewH + 2)
    rl.draw(c, count, x, y, w, barX = x + w + 2, mx, my) { i, ry, rmx, rmy ->
        val (value, label, selected) = item(i)
        // The right and bottom edges are exclusive here, unlike Ui.hit, so neighbouring rows never
        // both light up.
        val hov = rmx >= x && rmx < x + w && rmy >= ry && rmy < ry + rowH
        if (hov || selected) { c.method_25294(x, ry, x + w, ry + rowH, Ui.CARD_HOVER); c.method_25294(x, ry, x + 2, ry + rowH, Ui.HL_BRIGHT) }
        // Colour codes go in front of the label and are measured by trimEllipsis, so they take no
        // width.
        val txt = when { selected -> "§e✔ $label"; hov -> "§f$label"; else -> "§7$label" }
        c.method_51439(tr, Ui.colorize(Ui.trimEllipsis(tr, txt, w - 8)), x + 5, ry + (rowH - 8) / 2 + 1, 0xFFFFFF, false)
        // The hit rect is one pixel shorter than the row, which leaves a gap that belongs to
        // neither row.
        rects += value to intArrayOf(x, ry, w, rowH - 1)
    }
}
