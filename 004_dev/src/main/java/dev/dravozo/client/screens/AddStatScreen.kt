/*
 * Shows a centered, scrollable panel of the stats that StatCatalog.inactive(b) reports as not yet
 * active on the StatBlock, and activates the one the user clicks. Each render recomputes that
 * list, draws its rows through RowList and records the row under the mouse in hovered. The click
 * handler then reads hovered, so a click acts on the row found by the most recent draw. Picking a
 * stat or pressing Escape returns to parent, and wheel, drag and release events go to RowList
 * first.
 */
package dev.dravozo.client.screens

import dev.dravozo.config.StatBlock
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class AddStatScreen(private val parent: class_437, private val b: StatBlock) :
    class_437(class_2561.method_43470("Add Stat")) {

    private var scroll = 0
    private val panelW = 332; private val panelH = 220
    /**
     * Centers the panel horizontally: a screen 854 pixels wide gives (854 - 332) / 2 = 261.
     */
    private fun px() = (field_22789 - panelW) / 2
    private fun py() = (field_22790 - panelH) / 2
    private fun listTop() = py() + 28
    private val rowH = 26
    private val maxVisible = 6
    private val rowList = RowList(rowH, maxVisible)
    private var hovered = -1

    override fun method_25421() = false

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        val x = px(); val y = py()
        Ui.panel(c, x, y, panelW, panelH)
        Ui.title(c, field_22793, "Add Stat", x + panelW / 2, y + 6)
        c.method_27535(field_22793, Ui.colorize("§7Esc"), x + 8, y + 7, 0xAAAAAA)

        val avail = StatCatalog.inactive(b)
        if (avail.isEmpty()) {
            c.method_27534(field_22793,
                Ui.colorize("§7เพิ่มครบทุก stat แล้ว"),
                x + panelW / 2, listTop() + 30, 0x999999)
        }
        // The row width leaves room for the RowList scrollbar column, which is drawn 2 pixels
        // right of the rows at x + 8 + 310 + 2.
        val rowW = panelW - 22
        hovered = -1
        rowList.draw(c, avail.size, x + 8, listTop(), rowW, x + 8 + rowW + 2, mouseX, mouseY) { i, ry, mx, my ->
            val def = avail[i]
            // Rows are drawn rowH - 2 = 24 pixels tall, so the 2-pixel gap between rows counts as
            // no hover.
            val hov = mx in (x + 8) until (x + 8 + rowW) && my in ry until (ry + rowH - 2)
            if (hov) hovered = i
            Ui.row(c, x + 8, ry, rowW, rowH - 2, hov)
            c.method_27535(field_22793,
                Ui.colorize("§f" + Ui.trimEllipsis(field_22793, def.name, rowW - 16)),
                x + 14, ry + 3, 0xFFFFFF)
            c.method_27535(field_22793,
                Ui.colorize("§8" + Ui.trimEllipsis(field_22793, def.desc, rowW - 16)),
                x + 14, ry + 14, 0x888888)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // RowList gets the click first, so a click it consumes never activates a stat.
            if (rowList.clicked(mouseX, mouseY)) return true
            val avail = StatCatalog.inactive(b)
            // hovered comes from the last draw. The inside check stops a click outside the list
            // viewport from acting on that stored index, and the indices check covers a list that
            // has shrunk since then.
            if (hovered in avail.indices && rowList.inside(mouseX, mouseY)) {
                avail[hovered].activate(b)
                field_22787?.method_1507(parent)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (rowList.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        return rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return rowList.released() || super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW key code for Escape.
        if (keyCode == 256) { field_22787?.method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
