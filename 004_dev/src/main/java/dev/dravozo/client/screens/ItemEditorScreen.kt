/*
 * Lists the edit copy's item entries with Edit and Delete buttons, plus buttons to add the held
 * item and go back. Render rebuilds the zones list every frame, pairing each drawn button's
 * rectangle with its action. The click handler replays those zones, so a click always acts on the
 * last frame drawn. Row drawing, scrolling and dragging go through RowList, which gets mouse
 * events before the buttons.
 */
package dev.dravozo.client.screens

import dev.dravozo.client.EquipClientState
import dev.dravozo.config.StatBlock
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import kotlin.math.max
import kotlin.math.min

/**
 * The stats of single items (EquipClientState.editCopy.items, by item id): Edit opens
 * [StatEditScreen], Delete drops the item, "+ Held Item" adds the item in the main hand.
 */
@Environment(EnvType.CLIENT)
class ItemEditorScreen(private val parent: class_437) : class_437(class_2561.method_43470("Item Editor")) {

    /**
     * Refilled on each render in the order the buttons were drawn; the first hit wins.
     */
    private val zones = ArrayList<Pair<IntArray, () -> Unit>>()
    private val panelW = 300; private val panelH = 216
    private fun px() = (field_22789 - panelW) / 2
    private fun py() = (field_22790 - panelH) / 2
    private val rowList = RowList(26, 6)

    override fun method_25421() = false

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        zones.clear()
        val x = px(); val y = py()
        Ui.panel(c, x, y, panelW, panelH)
        Ui.title(c, field_22793, "Item Editor", x + panelW / 2, y + 6)
        c.method_27535(field_22793, Ui.colorize("§7Esc"), x + 8, y + 7, 0xAAAAAA)

        // Taken as a list snapshot so rows index a fixed sequence during this frame; a Delete
        // shows up on the next frame.
        val items = EquipClientState.editCopy.items.entries.toList()
        val listTop = y + 28
        if (items.isEmpty()) {
            c.method_27534(field_22793, Ui.colorize("§7No items yet — hold one and press + Held Item"), x + panelW / 2, listTop + 20, 0x999999)
        }
        // Marks where the row zones start, so only those are clipped below.
        val from = zones.size
        rowList.draw(c, items.size, x + 10, listTop, panelW - 26, x + panelW - 13, mouseX, mouseY) { i, ry, mx, my ->
            val (id, block) = items[i]
            // With panelW 300 the row is 274 wide: Edit sits 176 pixels in, Delete 226 pixels in,
            // and the id is cut to 164 pixels.
            val w = panelW - 26
            Ui.row(c, x + 10, ry, w, 22, false)
            c.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, id, w - 110) + "  §8(${block.stats.size} stats)"),
                x + 16, ry + 7, 0xFFFFFF)
            zoneBtn(c, intArrayOf(x + 10 + w - 98, ry + 2, 46, 18), "Edit", mx, my, Ui.BTN_BLUE) { edit(id, block) }
            zoneBtn(c, intArrayOf(x + 10 + w - 48, ry + 2, 46, 18), "Delete", mx, my, Ui.BTN_RED) {
                EquipClientState.editCopy.items.remove(id)
            }
        }
        // Row buttons are clipped to the list viewport, as in the sets list.
        for (k in zones.size - 1 downTo from) {
            val (r, a) = zones[k]
            val t = max(r[1], listTop); val b = min(r[1] + r[3], listTop + rowList.viewH)
            if (b <= t) zones.removeAt(k) else zones[k] = intArrayOf(r[0], t, r[2], b - t) to a
        }

        val by = y + panelH - 26
        zoneBtn(c, intArrayOf(x + 10, by, 96, 18), "+ Held Item", mouseX, mouseY, Ui.BTN_GREEN) { addHeld() }
        zoneBtn(c, intArrayOf(x + panelW - 66, by, 56, 18), "Back", mouseX, mouseY, Ui.BTN_NEUTRAL) { field_22787?.method_1507(parent) }
    }

    private fun edit(id: String, block: StatBlock) {
        // Passes the map's own StatBlock object, not a copy.
        field_22787?.method_1507(StatEditScreen(this, block, id))
    }

    /** The item in the main hand gets an entry (kept if it has one) and its stats open. */
    private fun addHeld() {
        val stack = class_310.method_1551().field_1724?.method_6047() ?: return
        if (stack.method_7960()) return
        // The registry id of the held item, for example minecraft:diamond_sword.
        val id = class_7923.field_41178.method_10221(stack.method_7909()).toString()
        edit(id, EquipClientState.editCopy.items.getOrPut(id) { StatBlock() })
    }

    private fun zoneBtn(c: class_332, b: IntArray, label: String, mx: Int, my: Int, color: Int, action: () -> Unit) {
        Ui.button(c, field_22793, b, label, mx, my, color)
        zones.add(b to action)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The list gets the click first; if it takes the click, no button fires.
        if (button == 0 && rowList.clicked(mouseX, mouseY)) return true
        if (button == 0) for ((b, action) in zones) if (Ui.hit(b, mouseX, mouseY)) { action(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Only the vertical scroll is used, and the event is always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean { rowList.scrolled(v); return true }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        rowList.released() || super.method_25406(mouseX, mouseY, button)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape goes back to the parent, and the edit copy keeps every change made here.
        if (keyCode == 256) { field_22787?.method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
