/*
 * Lets the player pick one of their non-empty inventory stacks by clicking it in a grid nine cells
 * wide. Setup centres the panel and copies the stack references into items, and a GridScroller
 * sets which rows are visible and their pixel offset. Drawing and clicking each find the cell
 * under the mouse with the same index and position math, so a change to one must be made in the
 * other too. A successful pick reopens parent first and then calls onPick with the stack's
 * serialized data and display name.
 */
package dev.solrovio.client.screens

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Inventory-item picker for reward rows. Lists the non-empty stacks in the
 * player's inventory; click one to hand its NBT and name to [onPick].
 */
@Environment(EnvType.CLIENT)
class AddItemScreen(
    private val parent: class_437,
    private val onPick: (nbt: String, name: String) -> Unit,
) : class_437(class_2561.method_43470("Add Item")), UiAutoScale {
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16
    private val cols = 9; private val cell = 18
    // Three visible rows; the grid scrolls when there are more items.
    private val visRows = 3
    /**
     * With 9 columns of 18 px the panel is 9*18+32+8 = 202 px wide and 3*18+70 = 124 px tall, and
     * uiNeedW/uiNeedH add a 16 px margin, giving 218 by 140.
     */
    private val panelW = cols * cell + 32 + 8; private val panelH = visRows * cell + 70
    private var px = 0; private var py = 0; private var gridX = 0; private var gridY = 0

    private var scroll = 0
    private var bBack = IntArray(4)

    private val items = ArrayList<class_1799>()
    private val grid = GridScroller(cols, visRows, cell)

    override fun method_25426() {
        // Centres the panel, for example on a 400 px wide screen px = (400-202)/2 = 99; the grid
        // and the back button are placed relative to it.
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        gridX = px + 16; gridY = py + 30
        bBack = intArrayOf(px + 16, py + panelH - 24, 70, 18)
        // The list is rebuilt each time this runs, and if there is no player it stays empty and
        // only the back button is useful.
        items.clear()
        val p = field_22787?.field_1724 ?: return
        p.method_31548()?.let { inv -> for (i in 0 until inv.method_5439()) { val s = inv.method_5438(i); if (!s.method_7960()) items.add(s) } }
    }

    /** Row count for the current item set. */
    private fun totalRows() = (items.size + cols - 1) / cols

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§fAdd Reward Item"), px + panelW / 2, py + 12, 0xFFFFFF)

        grid.update(items.size)
        var hovered: class_1799? = null
        val viewH = visRows * cell
        // Hover needs the mouse inside the visible grid, so a row clipped off by scrolling cannot
        // be highlighted or show a tooltip.
        val inView = mouseX in gridX until gridX + cols * cell && mouseY in gridY until gridY + viewH
        c.method_44379(gridX, gridY, gridX + cols * cell, gridY + viewH)
        // The row range is inclusive, so up to four rows are drawn and a part-scrolled extra row
        // fills the bottom; with firstRow 5, row 1 and column 2 give index (5+1)*9+2 = 56.
        for (r in 0..visRows) for (col in 0 until cols) {
            val idx = (grid.firstRow + r) * cols + col; if (idx >= items.size) continue
            val x = gridX + col * cell; val y = gridY + r * cell - grid.subPx
            val hov = inView && mouseX in x until x + cell && mouseY in y until y + cell
            c.method_25294(x, y, x + cell - 1, y + cell - 1, if (hov) 0xFF27272C.toInt() else 0xFF141417.toInt())
            GameUi.frame(c, x, y, cell - 1, cell - 1, if (hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            val st = items[idx]; c.method_51427(st, x + 1, y + 1); c.method_51431(field_22793, st, x + 1, y + 1)
            if (hov) hovered = st
        }
        c.method_44380()
        grid.render(c, gridX + cols * cell + 2, gridY, viewH, mouseX, mouseY)

        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        // The tooltip is drawn after the button so it sits on top of it.
        hovered?.let { c.method_51446(field_22793, it, mouseX, mouseY) }
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { grid.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean { if (grid.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy) }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean { if (grid.released()) return true; return super.method_25406(mx, my, b) }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            if (grid.clicked(mx, my)) return true
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
            // item pick
            val reg = field_22787?.field_1687?.method_30349()
            // A click above or below the visible band skips the cell search.
            if (my >= gridY && my < gridY + visRows * cell) {
                for (r in 0..visRows) for (col in 0 until cols) {
                    val idx = (grid.firstRow + r) * cols + col; if (idx >= items.size) continue
                    val x = gridX + col * cell; val y = gridY + r * cell - grid.subPx
                    // If there is no registry access, a click on a cell still returns true below
                    // but picks nothing.
                    if (mx >= x && mx < x + cell && my >= y && my < y + cell && reg != null) {
                        // A copy with its count set to 1 is serialized; if serializing fails the
                        // result is an empty string, which stops the pick.
                        val nbt = try { items[idx].method_7972().also { it.method_7939(1) }.method_57358(reg).toString() } catch (e: Exception) { "" }
                        val nm = try {
                            // The name is the first tooltip line, falling back to the stack's
                            // plain name when that line is blank or the call throws.
                            val lines = items[idx].method_7950(class_1792.class_9635.field_51353, field_22787?.field_1724, class_1836.field_41070)
                            lines.firstOrNull()?.string?.trim()?.takeIf { it.isNotBlank() } ?: items[idx].method_7964().string
                        } catch (e: Exception) {
                            try { items[idx].method_7964().string } catch (e2: Exception) { "" }
                        }
                        // The click is used up even when nothing was picked, so it does not reach
                        // the base handler.
                        if (nbt.isNotBlank()) { field_22787?.method_1507(parent); onPick(nbt, nm) }
                        return true
                    }
                }
            }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
