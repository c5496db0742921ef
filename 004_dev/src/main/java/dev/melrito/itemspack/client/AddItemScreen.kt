/*
 * Shows the player's 36 slots in a 9x4 grid, lets a click select a non-empty slot, and sends an
 * "additem" EditAction with that slot index, a count and a percent before returning to parent.
 * method_25426 sizes the panel and creates the text widgets. method_25394 draws the grid and
 * records whether the Add button is hovered. method_25402 relies on that flag, so sending depends
 * on the state left by the latest draw.
 */
package dev.melrito.itemspack.client

import dev.melrito.itemspack.EditAction
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * หน้า "Add Item" — grid ของไอเทมในคลัง player (36 ช่อง = hotbar+main) ไฮไลต์ช่องที่เลือก
 * ใส่จำนวน + % สุ่ม แล้ว Add → ส่ง EditAction("additem")
 */
@Environment(EnvType.CLIENT)
class AddItemScreen(private val parent: class_437, private val packId: String, private val random: Boolean) : class_437(class_2561.method_43470("Add Item")) {

    private var countField: class_342? = null
    private var percentField: class_342? = null
    private var px = 0; private var py = 0; private var pw = 0; private var ph = 0
    private var gridX = 0; private var gridY = 0
    private var selectedSlot = -1
    private var hovAdd = false

    override fun method_25426() {
        super.method_25426()
        pw = COLS * CELL + PAD * 2
        val fieldsH = if (random) 48 else 26
        // Height stacks the sections: fixed mode gives 14+18+72+8+26+8+24+14 = 184 and random mode
        // gives 206, while pw = 9*18+28 = 190.
        ph = PAD + TITLE_H + (ROWS * CELL) + 8 + fieldsH + 8 + 24 + PAD
        px = (field_22789 - pw) / 2; py = (field_22790 - ph) / 2
        gridX = px + PAD; gridY = py + PAD + TITLE_H

        val fY = gridY + ROWS * CELL + 10
        countField = class_342(field_22793, px + PAD + 70, fY, 70, 16, class_2561.method_43470("")).apply { method_1852("1") }.also { method_37063(it) }
        if (random) {
            // percentField exists only in random mode and stays null otherwise; the send path
            // checks random before reading it.
            percentField = class_342(field_22793, px + PAD + 70, fY + 22, 70, 16, class_2561.method_43470("")).apply { method_47404(class_2561.method_43470("§7auto")) }.also { method_37063(it) }
        }
    }

    /**
     * Falls back to class_1799.field_8037 when field_1724 is null, so drawing and clicks then
     * treat the slot as empty.
     */
    private fun stackAt(slot: Int): class_1799 = class_310.method_1551().field_1724?.method_31548()?.method_5438(slot) ?: class_1799.field_8037

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        PackUi.drawPanel(ctx, px, py, pw, ph)
        ctx.method_25300(field_22793, "§b+ Add Item — เลือกจากกระเป๋า", px + pw / 2, py + PAD - 6, 0xFFFFFF)

        // grid ของคลัง
        for (i in 0 until COLS * ROWS) {
            // Index to cell: i = 10 gives column 1 and row 1, so cx = gridX+18 and cy = gridY+18.
            val cx = gridX + (i % COLS) * CELL
            val cy = gridY + (i / COLS) * CELL
            val hov = mouseX in cx..(cx + CELL) && mouseY in cy..(cy + CELL)
            val sel = i == selectedSlot
            val bg = when { sel -> 0x8833CC55.toInt(); hov -> 0x55FFFFFF; else -> 0x33000000 }
            ctx.method_25294(cx, cy, cx + CELL, cy + CELL, bg)
            val st = stackAt(i)
            if (!st.method_7960()) { ctx.method_51427(st, cx + 1, cy + 1); ctx.method_51431(field_22793, st, cx + 1, cy + 1) }
        }

        val fY = gridY + ROWS * CELL + 10
        ctx.method_25303(field_22793, "§7Count:", px + PAD, fY + 4, 0xAAAAAA)
        if (random) ctx.method_25303(field_22793, "§7Percent:", px + PAD, fY + 26, 0xAAAAAA)

        val sel = if (selectedSlot >= 0) stackAt(selectedSlot) else class_1799.field_8037
        hovAdd = PackUi.button(ctx, px + PAD, py + ph - PAD - 24, pw - PAD * 2, 24, mouseX, mouseY,
            0xDD33DD55.toInt(), 0xFF55FF77.toInt(),
            if (sel.method_7960()) "§7เลือกไอเทมก่อน" else "§fAdd \u00A77(${sel.method_7964().string})")
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25421() = false

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            for (i in 0 until COLS * ROWS) {
                val cx = gridX + (i % COLS) * CELL
                val cy = gridY + (i / COLS) * CELL
                // The ranges are inclusive, so a shared edge pixel hits the lower-indexed cell
                // first. A click on an empty cell is consumed but leaves the selection unchanged.
                if (mouseX.toInt() in cx..(cx + CELL) && mouseY.toInt() in cy..(cy + CELL)) {
                    if (!stackAt(i).method_7960()) selectedSlot = i
                    return true
                }
            }
            // The slot is checked again because its contents may have changed since it was
            // selected.
            if (hovAdd && selectedSlot >= 0 && !stackAt(selectedSlot).method_7960()) {
                // Count is clamped to 1..64: "100" sends 64, while "0" or non-numeric text sends
                // 1.
                val cnt = countField?.method_1882()?.toIntOrNull()?.coerceIn(1, 64) ?: 1
                // Percent is clamped to 0.01..100; outside random mode, or for unparsable text, it
                // is sent as -1.0.
                val pct = if (random) percentField?.method_1882()?.toDoubleOrNull()?.coerceIn(0.01, 100.0) ?: -1.0 else -1.0
                ItemsPackClientNet.sendEdit(EditAction("additem", packId, slot = selectedSlot, percent = pct, count = cnt))
                class_310.method_1551().method_1507(parent)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to parent without sending.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    companion object { const val COLS = 9; const val ROWS = 4; const val CELL = 18; const val PAD = 14; const val TITLE_H = 18 }
}
