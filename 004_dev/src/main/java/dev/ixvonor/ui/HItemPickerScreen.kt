/*
 * Lets the player pick a stack from their own 36 inventory slots, set an amount, and hand both
 * back through onPick. Each render redraws the panel, grid, selected-item row, amount field and
 * buttons, and rebuilds the hits list of clickable rectangles with their actions. Mouse clicks are
 * resolved against that list, so only areas drawn in the latest frame respond. Clicking a filled
 * slot stores a copy in picked and prefills the amount; Add runs confirm, which closes back to
 * parent after a successful pick.
 */
package dev.ixvonor.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7225

/**
 * Grid ของ "กระเป๋า" จริง + ช่องจำนวน (พิมพ์ได้)
 */
@Environment(EnvType.CLIENT)
class HItemPickerScreen(
    private val parent: class_437?,
    private val titleText: String = "เลือกไอเทมจากกระเป๋า",
    private val onPick: (HPickedItem) -> Unit,
) : class_437(class_2561.method_43470("Pick Item")) {

    /**
     * The panel is centred from the screen size, e.g. width 854 gives px = (854 - 340) / 2 = 257.
     */
    private val pw = 340; private val ph = 218
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * Each cell is 19 px wide, so the 9-column grid is 171 px and gridX sits (340 - 171) / 2 = 84
     * px inside the panel.
     */
    private val cell = 19; private val gridCols = 9
    private val gridW get() = gridCols * cell
    private val gridX get() = px + (pw - gridW) / 2
    private val gridY get() = py + 30

    /**
     * -1 marks no selection, since real slot indices are 0..35.
     */
    private var selectedSlot = -1
    /**
     * Holds a copy taken at click time, so later inventory changes do not alter the chosen item.
     */
    private var picked: class_1799 = class_1799.field_8037
    private val amountField = HTextField(0, 0, 60, 15, "จำนวน", maxLen = 5, digitsOnly = true)
    private var status: String = ""

    /**
     * A clickable rectangle with exclusive right and bottom edges, checked in the click handler.
     */
    private class Hit(val x1: Int, val y1: Int, val x2: Int, val y2: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()

    /**
     * Disabled buttons are drawn but register no hit, so clicking them does nothing.
     */
    private fun btn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int,
                    base: Int, label: String, enabled: Boolean = true, action: () -> Unit) {
        HUi.button(ctx, field_22793, x, y, w, h, mx, my, base, label, enabled)
        if (enabled) hits.add(Hit(x, y, x + w, y + h, action))
    }

    // กระเป๋าจริง: 9-35 = แถวบน, 0-8 = hotbar
    private fun rowSlots(row: Int) = when (row) {
        0 -> 9..17; 1 -> 18..26; 2 -> 27..35; else -> 0..8
    }
    /**
     * Row 3 is the hotbar and is pushed down 6 px to separate it from the three upper rows, e.g.
     * rowY(3) = gridY + 57 + 6.
     */
    private fun rowY(row: Int) = gridY + row * cell + (if (row == 3) 6 else 0)

    /**
     * Returns an empty list when there is no player, so every slot then falls back to an empty
     * stack.
     */
    private fun inv(): List<class_1799> = class_310.method_1551().field_1724?.method_31548()?.field_7547 ?: emptyList()
    private fun selectedStack(): class_1799 = picked

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(ctx, mouseX, mouseY, partialTick)
        // hits is cleared here because it must only describe what this frame draws.
        hits.clear(); val px = px; val py = py; val pw = pw; val ph = ph

        HUi.panel(ctx, px, py, pw, ph)
        ctx.method_51433(field_22793, "‹ Back", px + 10, py + 7, 0x8A8A92, false)
        hits.add(Hit(px + 8, py + 4, px + 56, py + 18) { method_25419() })
        ctx.method_25300(field_22793, "§b$titleText", px + pw / 2, py + 7, 0xFFFFFF)

        // grid ของเป้ "กระเป๋าจริง" (4 แถว)
        val main = inv()
        var hoveredStack: class_1799? = null
        for (row in 0..3) {
            val ry = rowY(row)
            for ((col, slot) in rowSlots(row).withIndex()) {
                val cx = gridX + col * cell
                // The last pixel column and row of each cell are left out as a 1 px gap.
                val hov = mouseX in cx until cx + cell - 1 && mouseY in ry until ry + cell - 1
                ctx.method_25294(cx, ry, cx + cell - 1, ry + cell - 1, if (hov) 0x55253040 else 0x33000000)
                if (slot == selectedSlot) {
                    val c = -0xB21E75
                    ctx.method_25294(cx, ry, cx + cell - 1, ry + 1, c)
                    ctx.method_25294(cx, ry + cell - 2, cx + cell - 1, ry + cell - 1, c)
                    ctx.method_25294(cx, ry, cx + 1, ry + cell - 1, c)
                    ctx.method_25294(cx + cell - 2, ry, cx + cell - 1, ry + cell - 1, c)
                }
                val st = main.getOrElse(slot) { class_1799.field_8037 }
                if (!st.method_7960()) {
                    ctx.method_51427(st, cx + 1, ry + 1); ctx.method_51431(field_22793, st, cx + 1, ry + 1)
                    if (hov) hoveredStack = st
                }
                if (!st.method_7960()) {
                    // The copy is captured per slot, so the click action keeps the stack as it
                    // looked when drawn.
                    val snapshot = st.method_7972()
                    hits.add(Hit(cx, ry, cx + cell - 1, ry + cell - 1) {
                        HUi.click(); selectedSlot = slot; picked = snapshot
                        // A click on a slot prefills the field with that stack's count, never
                        // below 1.
                        amountField.text = snapshot.method_7947().coerceAtLeast(1).toString()
                        status = ""
                    })
                }
            }
        }

        // ===== แถว: ไอเทมที่เลือก + ช่องจำนวน + Confirm =====
        val infoY = rowY(3) + cell + 10
        val sel = selectedStack()
        if (sel.method_7960()) {
            ctx.method_25303(field_22793, "§8คลิกไอเทมในกระเป๋าเพื่อเลือก", px + 12, infoY + 3, 0xFFFFFF)
        } else {
            ctx.method_51427(sel, px + 12, infoY)
            ctx.method_51431(field_22793, sel, px + 12, infoY)
            // The name gets the width between the icon and the amount label, 340 - 194 = 146 px.
            val nameW = (px + pw - 160) - (px + 34)
            HUi.drawStyled(ctx, field_22793, sel.method_7964(), px + 34, HUi.centerY(field_22793, infoY, 16), nameW)
        }
        // ช่องจำนวน (ขวา, เหนือปุ่ม)
        ctx.method_25303(field_22793, "§7จำนวน", px + pw - 150, infoY + 4, 0xFFFFFF)
        amountField.x = px + pw - 105; amountField.y = infoY
        amountField.render(ctx, field_22793)

        val btnY = py + ph - 26
        btn(ctx, px + pw - 112, btnY, 100, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "§aAdd", !sel.method_7960()) { confirm() }
        btn(ctx, px + 12, btnY, 80, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Back") { method_25419() }
        if (status.isNotEmpty()) {
            val sx = px + 100
            val s = HUi.trimW(field_22793, status, (px + pw - 118) - sx)
            ctx.method_25303(field_22793, s, sx, HUi.centerY(field_22793, btnY, 18), 0xFFFFFF)
        }
        // The tooltip is drawn after the base render so it stays on top.
        super.method_25394(ctx, mouseX, mouseY, partialTick)
        hoveredStack?.let { ctx.method_51446(field_22793, it, mouseX, mouseY) }
    }

    private fun confirm() {
        val stack = selectedStack()
        if (stack.method_7960()) { status = "§cยังไม่ได้เลือกไอเทม"; return }
        // An empty or unparsable field falls back to the stack count, and the result is clamped to
        // at least 1.
        val amount = amountField.intValue(stack.method_7947().coerceAtLeast(1)).coerceAtLeast(1)
        val regs: class_7225.class_7874? = class_310.method_1551().field_1687?.method_30349()
        if (regs == null) { status = "§cยังไม่พร้อม ลองใหม่อีกครั้ง"; return }
        // The item is serialized as a one-count copy with the world's registries; any exception
        // yields an empty string.
        val snbt = try { stack.method_46651(1).method_57358(regs).toString() } catch (e: Exception) { "" }
        if (snbt.isBlank()) { status = "§cอ่านข้อมูลไอเทมนี้ไม่ได้"; return }
        HUi.click()
        // The stack passed on has count 1; the chosen quantity travels separately in amount.
        onPick(HPickedItem(stack.method_46651(1), amount, snbt))
        method_25419()
    }

    override fun method_25421() = false
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (amountField.click(mouseX, mouseY)) return true
            // Hits are checked newest first, so areas registered later in render win where
            // rectangles overlap.
            for (h in hits.asReversed()) {
                if (mouseX >= h.x1 && mouseX < h.x2 && mouseY >= h.y1 && mouseY < h.y2) { h.action(); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25400(chr: Char, modifiers: Int): Boolean = if (amountField.charTyped(chr)) true else super.method_25400(chr, modifiers)
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // This key closes the screen before the amount field can see it.
        if (keyCode == 256) { method_25419(); return true }
        if (amountField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing returns to parent, which may be null.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }
}
