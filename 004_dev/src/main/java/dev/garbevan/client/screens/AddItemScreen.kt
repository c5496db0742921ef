/*
 * Shows the player's non-empty inventory stacks in a scrollable 9-wide grid inside a centred panel
 * and hands the chosen stack, serialised at count 1, to the callback before reopening the parent
 * screen. Layout positions and the item list are rebuilt on each init, so rendering and clicking
 * both work from that snapshot. Rendering and click handling use the same cell formula (row offset
 * by the scroller's first row, y shifted up by its sub-pixel offset), so they must stay in step.
 */
package dev.garbevan.client.screens

import dev.melrito.client.GridScroller

import java.util.ArrayList

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7225

/** Grid of the player's inventory items; picking one passes its NBT (count 1) to [onPick] and returns to the parent screen. */
@Environment(EnvType.CLIENT)
class AddItemScreen(
    private val parent: class_437,
    private val onPick: (String) -> Unit,
) : class_437(class_2561.method_43470("Add Item")) {

    private val cols = 9
    private val visRows = 3
    private val cell = 18

    /**
     * With 9 columns of 18 px the panel is 9*18+32+8 = 202 px wide and 3*18+70 = 124 px tall.
     */
    private val panelW = cols * cell + 32 + 8
    private val panelH = visRows * cell + 70
    private var px = 0; private var py = 0
    private var gridX = 0; private var gridY = 0
    private val bar = GridScroller(cols, visRows, cell)
    private var bBack = IntArray(4)
    private val items = ArrayList<class_1799>()

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        gridX = px + 16
        gridY = py + 30
        bBack = intArrayOf(px + 16, py + panelH - 24, 70, 18)
        // Collect non-empty inventory stacks.
        items.clear()
        // With no player inventory available the list stays empty and the grid draws nothing.
        val inv = field_22787?.field_1724?.method_31548() ?: return
        for (i in 0 until inv.method_5439()) {
            val st = inv.method_5438(i)
            if (!st.method_7960()) items.add(st)
        }
    }

    /**
     * Ceiling division: 10 items give (10+8)/9 = 2 rows.
     */
    private fun totalRows() = (items.size + cols - 1) / cols

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(g, mouseX, mouseY, delta)
        Ui.panel(g, px, py, panelW, panelH)
        g.method_27534(field_22793, Ui.colorize("§6§lเลือกไอเทมจากกระเป๋า"), px + panelW / 2, py + 12, 0xFFFFFF)

        // The scroller is refreshed with the current item count each frame before its first row
        // and sub-pixel offset are read.
        bar.update(items.size)
        var hover: class_1799? = null
        val gridBottom = gridY + visRows * cell
        g.method_44379(gridX, gridY, gridX + cols * cell, gridBottom)
        // One row beyond visRows is visited so a row partly scrolled into view at the bottom is
        // still drawn.
        for (r in 0..visRows) for (c in 0 until cols) {
            val idx = (bar.firstRow + r) * cols + c
            if (idx >= items.size) continue
            val x = gridX + c * cell; val y = gridY + r * cell - bar.subPx
            // The hover test also requires the pointer inside the grid's vertical bounds, so parts
            // of a cell lying outside the grid area do not highlight or show a tooltip.
            val isHover = mouseY >= gridY && mouseY < gridBottom &&
                mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell
            g.method_25294(x, y, x + cell - 1, y + cell - 1, if (isHover) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            val st = items[idx]
            g.method_51427(st, x + 1, y + 1)
            g.method_51431(field_22793, st, x + 1, y + 1)
            if (isHover) hover = st
        }
        g.method_44380()
        bar.render(g, gridX + cols * cell + 2, gridY, visRows * cell, mouseX, mouseY)

        Ui.button(g, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        // The tooltip is drawn after the grid and buttons so it sits on top of them.
        hover?.let { g.method_51446(field_22793, it, mouseX, mouseY) }

        super.method_25394(g, mouseX, mouseY, delta)
    }

    override fun method_25421() = false

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Scrolling is passed on and consumed wherever the pointer is.
        bar.scrolled(v); return true
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        if (bar.dragged(my)) true else super.method_25403(mx, my, b, dx, dy)

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        if (bar.released()) true else super.method_25406(mx, my, b)

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            // The scrollbar gets the click first, then the back button, then the grid cells.
            if (bar.clicked(mx, my)) return true
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
            val registries: class_7225.class_7874? = field_22787?.field_1687?.method_30349()
            val gridBottom = gridY + visRows * cell
            for (r in 0..visRows) for (c in 0 until cols) {
                val idx = (bar.firstRow + r) * cols + c
                if (idx >= items.size) continue
                val x = gridX + c * cell; val y = gridY + r * cell - bar.subPx
                // Cells only partly visible are skipped, so only fully shown items can be picked.
                if (y < gridY || y + cell > gridBottom) continue
                if (mx >= x && mx < x + cell && my >= y && my < y + cell && registries != null) {
                    val nbt = try {
                        // The stack is copied before its count is set to 1, so the inventory stack
                        // itself is left unchanged.
                        val copy = items[idx].method_7972(); copy.method_7939(1)
                        copy.method_57358(registries).toString()
                    } catch (e: Exception) { "" }
                    if (nbt.isNotBlank()) {
                        onPick(nbt)
                        field_22787?.method_1507(parent)
                    }
                    // A click on a cell is consumed even when serialisation failed or gave a blank
                    // result and nothing was picked.
                    return true
                }
            }
        }
        return super.method_25402(mx, my, b)
    }
}
