/*
 * Shows the player's 36 inventory slots as a 9 by 4 grid, reading each stack live on every frame,
 * and lets the user select a non-empty slot and enter a count. Add appends an ITEM ComposeReward
 * built from the slot index and the count, then returns to the parent screen. Layout is fixed on
 * init. Render stores the Add button's hover state for the click handler to use. The stack is
 * re-checked when Add is clicked, so a slot emptied after it was selected adds nothing.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.mail.ComposeReward

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Pick a stack from the player's inventory (36 slots: hotbar + main) then a count →
 * appends a reward draft. Shows the player's real items (icon + count).
 */
@Environment(EnvType.CLIENT)
class ComposeAddItemScreen(private val parent: class_437) : class_437(class_2561.method_43470("Add Item")) {
    private val fields = HFields()
    private val countField: HTextField

    private var px = 0; private var py = 0; private var pw = 0; private var ph = 0
    private var gridX = 0; private var gridY = 0
    /**
     * -1 means no selection; a click sets it only on a slot that holds a stack at that moment.
     */
    private var selectedSlot = -1
    private var hovAdd = false

    init {
        // Four digits at most, so no typed value can exceed MAX_COUNT of 9999.
        val f = HTextField(0, 0, 70, 16, maxLen = 4, digitsOnly = true)
        f.setValue("1")
        countField = fields.add(f)
    }

    override fun method_25426() {
        super.method_25426()
        // Panel width is 9 * 18 + 28 = 190; the height is a fixed 184.
        pw = COLS * CELL + PAD * 2
        ph = 184
        px = (field_22789 - pw) / 2; py = (field_22790 - ph) / 2
        gridX = px + PAD
        // The grid starts below the title at py + 32 and is 4 * 18 = 72 pixels tall.
        gridY = py + TITLE_H + PAD
        // count box sits below the grid
        countField.x = gridX + 70
        // Places the count field at gridY + 82, just under the grid's bottom edge at gridY + 72.
        countField.y = gridY + ROWS * CELL + 10
    }

    /** Live stack for hotbar/inventory slot `i` (0..35). */
    private fun stackAt(i: Int): class_1799 =
        class_310.method_1551().field_1724?.method_31548()?.method_5438(i) ?: class_1799.field_8037

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        MailUi.drawPanel(g, px, py, pw, ph, 0x3AC040FF, 0xC040FF)
        MailUi.title(g, "Add Item", px + pw / 2, py + PAD - 6)

        // item grid
        for (i in 0 until 36) {
            // Slot i sits in column i % 9 and row i / 9, e.g. slot 10 is drawn at gridX + 18,
            // gridY + 18.
            val col = i % COLS; val row = i / COLS
            val cx = gridX + col * CELL; val cy = gridY + row * CELL
            // Both ends of the range are inclusive, so neighbouring cells share an edge pixel and
            // can both highlight there.
            val hov = mx in cx..(cx + CELL) && my in cy..(cy + CELL)
            g.method_25294(cx, cy, cx + CELL, cy + CELL, if (hov) 0xFF27272C.toInt() else 0xFF141417.toInt())
            // Gold frame when the cell is either selected or hovered.
            GameUi.frame(g, cx, cy, CELL, CELL, if (i != selectedSlot && !hov) 0xFF303036.toInt() else 0xFFF2C94C.toInt())
            val st = stackAt(i)
            if (!st.method_7960()) {
                g.method_51427(st, cx + 1, cy + 1)
                g.method_51431(field_22793, st, cx + 1, cy + 1)
            }
        }

        // count row
        g.method_25303(field_22793, "§7Count:", px + PAD, gridY + ROWS * CELL + PAD, 0xAAAAAA)
        g.method_25303(field_22793, "§81 - ${MAX_COUNT} (เกิน 1 stack ได้)", px + PAD, gridY + ROWS * CELL + 30, 0x888888)
        fields.render(g, field_22793)

        // Re-read every frame, so if the selected slot empties, the button falls back to "Select
        // an item".
        val sel = if (selectedSlot >= 0) stackAt(selectedSlot) else class_1799.field_8037
        hovAdd = MailUi.button(g, px + PAD, py + ph - PAD - 24, pw - PAD * 2, 24, mx, my, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(),
            if (sel.method_7960()) "§7Select an item" else "§fAdd (${sel.method_7964().string})")
        super.method_25394(g, mx, my, pt)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // Buttons other than the left one go straight to the default handling.
        if (button != 0) return super.method_25402(mx, my, button)
        if (fields.click(mx, my)) return true
        // pick a slot
        for (i in 0 until 36) {
            val col = i % COLS; val row = i / COLS
            val cx = gridX + col * CELL; val cy = gridY + row * CELL
            if (mx.toInt() in cx..(cx + CELL) && my.toInt() in cy..(cy + CELL)) {
                if (!stackAt(i).method_7960()) selectedSlot = i
                return true
            }
        }
        if (hovAdd && selectedSlot >= 0 && !stackAt(selectedSlot).method_7960()) {
            MailSounds.click()
            // Blank or unparsable text gives 1, and the result is clamped to 1..9999, so "0"
            // becomes 1.
            val count = (countField.text.toIntOrNull() ?: 1).coerceIn(1, MAX_COUNT)
            ComposeDraft.rewards.add(ComposeReward("ITEM", selectedSlot, count))
            class_310.method_1551().method_1507(parent)
            return true
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(key: Int, sc: Int, mods: Int): Boolean {
        // Key 256 closes back to the parent without adding anything.
        if (key == 256) { MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(key, class_437.method_25442())) return true
        return super.method_25404(key, sc, mods)
    }
    override fun method_25400(c: Char, m: Int): Boolean = fields.charTyped(c) || super.method_25400(c, m)
    override fun method_25421() = false

    companion object {
        /**
         * 9 columns by 4 rows covers the 36 slots, with 18 px cells.
         */
        const val COLS = 9; const val ROWS = 4; const val CELL = 18
        const val PAD = 14; const val TITLE_H = 18; const val MAX_COUNT = 9999
    }
}
