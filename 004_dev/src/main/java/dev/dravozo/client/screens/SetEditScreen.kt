/*
 * Edits an equipment set directly on the object passed in, with no separate save step. The name
 * field writes through while it is drawn, and Remove and + Held Item change the piece list at
 * once. Bonus Stats opens StatEditScreen on the set's bonus block, with this screen as its parent.
 * zoneBtn clears and rebuilds the click zones during each draw, and the mouse handler tests them
 * in order. Back and Esc just show the parent again.
 */
package dev.dravozo.client.screens

import dev.dravozo.config.EquipSet
import dev.ixvonor.ui.HTextField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Edits one set in place: its name, its pieces (up to four; the held item is added as a piece)
 * and its bonus stats in [StatEditScreen]. Back/Esc returns to [parent].
 */
@Environment(EnvType.CLIENT)
class SetEditScreen(private val parent: class_437, private val set: EquipSet) :
    class_437(class_2561.method_43470("Edit Set")) {

    /**
     * Filled only by zoneBtn during drawing; each entry is an [x, y, w, h] rectangle and the
     * action a left click inside it runs.
     */
    private val zones = ArrayList<Pair<IntArray, () -> Unit>>()
    private val panelW = 300; private val panelH = 216
    /**
     * Panel origin, recomputed from the current screen size on each call, so layout follows the
     * window.
     */
    private fun px() = (field_22789 - panelW) / 2
    private fun py() = (field_22790 - panelH) / 2
    /**
     * Created at 0, 0 and moved to its real spot before every render; it starts out holding the
     * set's current name.
     */
    private val nameField = HTextField(0, 0, 180, 14, "Set name", 32).apply { setValue(set.display) }

    override fun method_25421() = false

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        zones.clear()
        val x = px(); val y = py()
        Ui.panel(c, x, y, panelW, panelH)
        Ui.title(c, field_22793, "Edit Set", x + panelW / 2, y + 6)
        c.method_27535(field_22793, Ui.colorize("§7Esc"), x + 8, y + 7, 0xAAAAAA)

        c.method_27535(field_22793, Ui.colorize("§7Name"), x + 10, y + 31, 0xAAAAAA)
        nameField.x = x + 50; nameField.y = y + 28
        nameField.render(c, field_22793)
        // The name is written through as it is typed.
        if (nameField.text != set.display) set.display = nameField.text
        Ui.sep(c, x + 10, y + 48, x + panelW - 10)

        c.method_27535(field_22793, Ui.colorize("§7Pieces §8(${set.pieces.size}/4)"), x + 10, y + 54, 0xAAAAAA)
        set.pieces.forEachIndexed { i, piece ->
            val ry = y + 66 + i * 22
            Ui.row(c, x + 10, ry, panelW - 20, 20, false)
            c.method_27535(field_22793, Ui.colorize("§f" + Ui.trimEllipsis(field_22793, piece, panelW - 90)), x + 16, ry + 6, 0xFFFFFF)
            // The lambda runs later, on a click after drawing has finished, so removing from
            // set.pieces never happens during this forEachIndexed loop.
            zoneBtn(c, intArrayOf(x + panelW - 60, ry + 3, 46, 14), "Remove", mouseX, mouseY, Ui.BTN_RED) { set.pieces.remove(piece) }
        }
        // The add button takes the slot just below the last piece and is not drawn at four pieces;
        // addHeld itself does not check the count.
        if (set.pieces.size < 4) {
            zoneBtn(c, intArrayOf(x + 10, y + 66 + set.pieces.size * 22, 96, 16), "+ Held Item", mouseX, mouseY, Ui.BTN_GREEN) { addHeld() }
        }

        val by = y + panelH - 26
        zoneBtn(c, intArrayOf(x + 10, by, 96, 18), "Bonus Stats", mouseX, mouseY, Ui.BTN_BLUE) {
            field_22787?.method_1507(StatEditScreen(this, set.bonus, "${set.display} §7· Bonus"))
        }
        zoneBtn(c, intArrayOf(x + panelW - 66, by, 56, 18), "Back", mouseX, mouseY, Ui.BTN_NEUTRAL) { field_22787?.method_1507(parent) }
    }

    /** The item in the main hand becomes a piece, once. */
    private fun addHeld() {
        // Without a player there is no main-hand stack, so nothing is added.
        val stack = class_310.method_1551().field_1724?.method_6047() ?: return
        // An empty hand adds nothing.
        if (stack.method_7960()) return
        // Pieces are stored as the item's registry id string, which is also what the duplicate
        // check on the next line compares.
        val id = class_7923.field_41178.method_10221(stack.method_7909()).toString()
        if (id !in set.pieces) set.pieces.add(id)
    }

    /**
     * Drawing the button and registering its rectangle in one step keeps what is shown and what
     * can be clicked identical.
     */
    private fun zoneBtn(c: class_332, b: IntArray, label: String, mx: Int, my: Int, color: Int, action: () -> Unit) {
        Ui.button(c, field_22793, b, label, mx, my, color)
        zones.add(b to action)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The name field gets the click first, so a click on it never reaches a zone beneath.
            if (nameField.click(mouseX, mouseY)) return true
            for ((b, action) in zones) if (Ui.hit(b, mouseX, mouseY)) { action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Typed characters go to the name field first, and only reach the base screen if the field
     * does not take them.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        nameField.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Esc is checked before the name field so it always leaves, even while the field is being
        // typed in.
        if (keyCode == 256) { field_22787?.method_1507(parent); return true }
        if (nameField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
