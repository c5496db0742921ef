/*
 * Shows the player's 36 inventory slots as a 9x4 grid. A left click on a non-empty cell passes the
 * stack's registry id, its serialized form and its count to onPick, then reopens parent. Drawing
 * and clicking walk the grid with the same gridX/gridY/cell geometry and read live stacks through
 * stackAt, so the clicked cell matches the drawn one. Escape reopens parent without calling
 * onPick.
 */
package dev.gardaren.client.screens

import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentSounds

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/** Lets the player pick an item from their inventory; reports its id, SNBT and count, then returns to [parent]. */
@Environment(EnvType.CLIENT)
class TournamentItemPickScreen(
    private val parent: class_437,
    private val onPick: (itemId: String, snbt: String, count: Int) -> Unit,
) : class_437(class_2561.method_43470("Pick Item")) {

    override fun method_25421() = false

    private val cell = 18
    private val cols = 9
    private val rows = 4
    /**
     * 9*18+40 = 202 wide, so the 162-pixel grid has a 20-pixel margin on each side and gridX() =
     * px + 20.
     */
    private val pw = cols * cell + 40
    private val ph = 150
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private fun gridX() = px + (pw - cols * cell) / 2
    private fun gridY() = py + 40

    /** Main inventory slot for grid cell [row][col] (row 0-2 = main 9..35, row 3 = hotbar 0..8). */
    private fun slotAt(row: Int, col: Int) = if (row < 3) 9 + row * cols + col else col

    /**
     * Returns the empty stack when there is no client, player or inventory. For example, row 1 col
     * 4 reads slot 9+9+4 = 22, and row 3 col 4 reads hotbar slot 4.
     */
    private fun stackAt(row: Int, col: Int): class_1799 {
        return field_22787?.field_1724?.method_31548()?.method_5438(slotAt(row, col)) ?: class_1799.field_8037
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        method_25420(g, mouseX, mouseY, partial)
        TUi.panel(g, px, py, pw, ph)
        TUi.c(g, field_22793, "§bเลือกไอเทมจากกระเป๋า", px + pw / 2, py + 7, 16777215)
        TUi.c(g, field_22793, "§7คลิกไอเทมเพื่อใช้เป็นรางวัล §8· §7ESC ยกเลิก", px + pw / 2, py + 22, 16777215)

        val gx = gridX(); val gy = gridY()
        var hovered = class_1799.field_8037
        for (row in 0 until rows) for (col in 0 until cols) {
            val cx = gx + col * cell; val cy = gy + row * cell
            // Both ends are included, so a pointer on a shared edge highlights two adjacent cells,
            // and the later cell in loop order sets hovered.
            val hov = mouseX in cx..(cx + cell) && mouseY in cy..(cy + cell)
            g.method_25294(cx, cy, cx + cell, cy + cell, if (hov) -14211284 else -15461353)
            val st = stackAt(row, col)
            if (!st.method_7960()) {
                g.method_51427(st, cx + 1, cy + 1)
                g.method_51431(field_22793, st, cx + 1, cy + 1)
                if (hov) hovered = st
            }
        }
        // The tooltip is drawn after the whole grid so it sits above every cell; empty cells never
        // set hovered.
        if (!hovered.method_7960()) g.method_51446(field_22793, hovered, mouseX, mouseY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val gx = gridX(); val gy = gridY()
            for (row in 0 until rows) for (col in 0 until cols) {
                val cx = gx + col * cell; val cy = gy + row * cell
                // This uses the same inclusive bounds as drawing. The first non-empty matching
                // cell in row-major order is taken, and an empty match just lets the loop
                // continue.
                if (mouseX in cx.toDouble()..(cx + cell).toDouble() && mouseY in cy.toDouble()..(cy + cell).toDouble()) {
                    val st = stackAt(row, col)
                    if (!st.method_7960()) {
                        TournamentSounds.click()
                        // Serializing needs the world's registry access; with no world loaded, or
                        // if serializing throws, snbt is an empty string and the pick still goes
                        // ahead.
                        val snbt = try {
                            field_22787?.field_1687?.method_30349()?.let { st.method_57358(it).toString() } ?: ""
                        } catch (_: Throwable) { "" }
                        val id = class_7923.field_41178.method_10221(st.method_7909()).toString()
                        // The count is raised to at least 1 before it is reported.
                        onPick(id, snbt, st.method_7947().coerceAtLeast(1))
                        // onPick runs before parent is reopened, so any state it sets is already
                        // in place when parent is shown.
                        class_310.method_1551().method_1507(parent)
                        return true
                    }
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW escape key; it returns to parent without picking.
        if (keyCode == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
