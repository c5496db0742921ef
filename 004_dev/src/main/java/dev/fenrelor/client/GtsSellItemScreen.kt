/*
 * Lets the player pick one inventory stack, enter a price and an amount, and send a
 * GtsSellItemPayload before returning to the parent screen. method_25426 sets the scale sc and the
 * panel origin px/py, and every derived position depends on them, so it must run before the first
 * draw or click. Drawing is scaled by sc, and mouse input is divided by sc, so hit tests in
 * method_25402 use the same rowSlots/rowY geometry as the draw loop. The selected slot index is
 * the shared state that the grid, the info line, the Max button and trySell all read through
 * selectedStack().
 */
package dev.fenrelor.client

import dev.fenrelor.network.GtsSellItemPayload
import dev.gardaren.client.TField
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Holds parent so that Escape and a successful listing both return to it.
 */
@Environment(EnvType.CLIENT)
class GtsSellItemScreen(private val parent: class_437) : class_437(class_2561.method_43470("Sell Item")) {

    // Logical (GUI-scale-independent) layout.
    private companion object {
        const val W = 260
        const val PAD = 12
        const val TITLE_H = 22
        const val CELL = 19                 // 18 px slot + 1 gap
        const val COLS = 9
        const val FIELD_H = 16
        const val LABEL_W = 46
        /**
         * H matches the stacked layout: sellY is py+188, the 18-high sell button ends at py+206,
         * and PAD brings the total to 218.
         */
        const val H = 218
    }

    private var sc = 1f
    private var px = 0
    private var py = 0

    private val priceField = TField(0, 0, 10, FIELD_H, placeholder = "เช่น 10000", maxLen = 12)
    private val amountField = TField(0, 0, 10, FIELD_H, placeholder = "จำนวน", maxLen = 6)
    /**
     * -1 means nothing is selected; the getOrElse lookups then yield field_8037.
     */
    private var selectedSlot = -1            // index ใน main inventory (0 = hotbar ซ้ายสุด)
    private var hoverItemStack: class_1799? = null

    /**
     * Centres the 171-wide grid in the 236 inner width. For example, (260-24-171)/2 = 32 in
     * integer division, so the grid starts at px+44.
     */
    private val gridX get() = px + PAD + (W - 2 * PAD - COLS * CELL) / 2
    private val gridY get() = py + PAD + TITLE_H

    // แถว inventory เรียง "ช่องปกติก่อน แล้วแถวบาร์"
    private fun rowSlots(row: Int) = when (row) {
        // The three storage rows come first, and the hotbar is drawn last as row 3.
        0 -> 9..17      // แถวช่องเก็บของ ชั้นบน
        1 -> 18..26     // แถวช่องเก็บของ ชั้นกลาง
        2 -> 27..35     // แถวช่องเก็บของ ชั้นล่าง
        else -> 0..8    // แถวบาร์ (hotbar)
    }
    /**
     * Row 3 gets an extra 4 px gap to separate the hotbar from the storage rows.
     */
    private fun rowY(row: Int) = gridY + row * CELL + (if (row == 3) 4 else 0)
    private val infoY get() = rowY(3) + CELL + 8
    private val priceY get() = infoY + 12 + 6
    private val amountY get() = priceY + FIELD_H + 6
    private val sellY get() = amountY + FIELD_H + 10
    /**
     * This is the left edge of the 40-wide Max button, placed flush with the right padding at
     * px+208.
     */
    private val maxX get() = px + W - PAD - 40

    /**
     * Falls back to an empty list when there is no player, which is why every slot lookup goes
     * through getOrElse.
     */
    private val inv get() = class_310.method_1551().field_1724?.method_31548()?.field_7547 ?: emptyList<class_1799>()
    private fun selectedStack(): class_1799 = inv.getOrElse(selectedSlot) { class_1799.field_8037 }
    /**
     * Sums the counts of all slots that method_31577 reports as matching the selected stack, so an
     * amount can span several stacks. For example, matching stacks of 64 and 10 give 74.
     */
    private fun ownedTotal(): Int {
        val sel = selectedStack()
        if (sel.method_7960()) return 0
        return inv.sumOf { if (!it.method_7960() && class_1799.method_31577(it, sel)) it.method_7947() else 0 }
    }

    /**
     * The logical screen is the real size divided by sc, and the panel is centred in it. For
     * example, a width of 800 with sc 2 gives lw 400 and px = (400-260)/2 = 70.
     */
    override fun method_25426() { super.method_25426()
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        val lw = (field_22789 / sc).toInt(); val lh = (field_22790 / sc).toInt()
        px = (lw - W) / 2; py = (lh - H) / 2
        val fx = px + PAD + LABEL_W
        priceField.x = fx; priceField.y = priceY; priceField.w = 146
        // The amount field stops 4 px short of the Max button.
        amountField.x = fx; amountField.y = amountY; amountField.w = maxX - 4 - fx
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        // This is paired with the pop before the tooltip, so everything in between is drawn in
        // logical units.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        // Cleared every frame, so a tooltip appears only while the cursor is over a non-empty slot
        // in this frame.
        hoverItemStack = null

        GameUi.panel(ctx, px, py, W, H)
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "SELL ITEM", px + W / 2, py + PAD)

        // ── ตาราง 3 แถว×9 = 27 ช่องเก็บของ + แถวบาร์ 1 แถว, คลิกเลือก stack เดียว
        GameUi.well(ctx, gridX - 2, gridY - 2, COLS * CELL + 4, 4 * CELL + 8)
        val inventory = inv
        for (row in 0 until 4) {
            val y = rowY(row)
            for ((col, slot) in rowSlots(row).withIndex()) {
                val x = gridX + col * CELL
                val stack = inventory.getOrElse(slot) { class_1799.field_8037 }
                val hovered = mx in x until x + CELL && my in y until y + CELL
                val selected = slot == selectedSlot
                val empty = stack.method_7960()
                // A slot is highlighted when it is selected, or when it is hovered and holds an
                // item.
                val tint = if (selected || (hovered && !empty)) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
                GameUi.soft(ctx, x, y, x + CELL - 1, y + CELL - 1, tint)
                GameUi.frame(ctx, x, y, CELL - 1, CELL - 1, if (selected) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
                if (!empty) {
                    ctx.method_51427(stack, x + 1, y + 1)
                    ctx.method_51431(field_22793, stack, x + 1, y + 1)
                    if (hovered) hoverItemStack = stack
                }
            }
        }

        // คำอธิบายไอเทมที่เลือก
        val sel = selectedStack()
        if (sel.method_7960()) {
            GameUi.centerText(ctx, field_22793, "คลิกเลือกไอเทมที่ต้องการขาย", px, infoY, W, 9, 0x8A8A92)
        } else {
            val label = "§f" + sel.method_7964().string + " §7(มีทั้งหมด x${ownedTotal()})"
            val trimmed = field_22793.method_27523(label, W - PAD * 2)
            GameUi.centerText(ctx, field_22793, trimmed, px, infoY, W, 9, 0xFFFFFF)
        }

        // ช่องใส่ราคา + จำนวน
        ctx.method_51433(field_22793, "ราคา", px + PAD, priceY + (FIELD_H - 8) / 2, 0xC8C8CC, false)
        ctx.method_51433(field_22793, "จำนวน", px + PAD, amountY + (FIELD_H - 8) / 2, 0xC8C8CC, false)
        priceField.render(ctx, field_22793); amountField.render(ctx, field_22793)
        for (f in arrayOf(priceField, amountField)) if (f.focused) GameUi.frame(ctx, f.x - 1, f.y - 1, f.w + 2, f.h + 2, 0xFFF2C94C.toInt())
        ctx.method_51433(field_22793, GtsClientState.currencySymbol, priceField.x + priceField.w + 6, priceY + (FIELD_H - 8) / 2, 0xFFF2C94C.toInt(), false)
        GameUi.button(ctx, field_22793, maxX, amountY, 40, FIELD_H, "Max", GameUi.Style.SECONDARY,
            if (sel.method_7960()) -1 else mx, if (sel.method_7960()) -1 else my)

        // ปุ่มลงขาย
        val canSell = !sel.method_7960()
        GameUi.button(ctx, field_22793, px + PAD, sellY, W - PAD * 2, 18,
            if (canSell) "List for sale" else "เลือกไอเทมก่อน", if (canSell) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY,
            if (canSell) mx else -1, if (canSell) my else -1)

        // The pop happens before the tooltip, so the tooltip is placed with the unscaled mouse
        // position.
        ctx.method_51448().method_22909()
        hoverItemStack?.let { if (!it.method_7960()) ctx.method_51446(field_22793, it, realX, realY) }
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(realX, realY, button)
        val x = realX / sc; val y = realY / sc
        // Both fields see every left click before any hit test, so focus can change even when a
        // later branch consumes the click.
        priceField.click(x, y); amountField.click(x, y)

        // คลิกเลือกช่อง inventory
        val inventory = inv
        for (row in 0 until 4) {
            val cy = rowY(row)
            for ((col, slot) in rowSlots(row).withIndex()) {
                if (inRect(x, y, gridX + col * CELL, cy, CELL, CELL)) {
                    val stack = inventory.getOrElse(slot) { class_1799.field_8037 }
                    if (!stack.method_7960()) {
                        selectedSlot = slot
                        // Pre-fills the amount with everything the player owns of that item, the
                        // same value Max gives.
                        amountField.text = ownedTotal().toString() // ค่าเริ่มต้น = ทั้งหมด (Max)
                        GtsSounds.click()
                    }
                    // The click is consumed even on an empty slot, which leaves the current
                    // selection unchanged.
                    return true
                }
            }
        }
        if (inRect(x, y, maxX, amountY, 40, FIELD_H)) {            // Max
            if (!selectedStack().method_7960()) { amountField.text = ownedTotal().toString(); GtsSounds.click() }
            return true
        }
        if (inRect(x, y, px + PAD, sellY, W - PAD * 2, 18)) {      // List for sale
            if (trySell()) GtsSounds.click() else GtsSounds.error()
            return true
        }
        return super.method_25402(realX, realY, button)
    }

    private fun trySell(): Boolean {
        val sel = selectedStack()
        if (sel.method_7960()) return false
        // An unparsable price aborts the listing. A blank or unparsable amount falls back to the
        // owned total.
        val price = priceField.text.trim().toDoubleOrNull() ?: return false
        val owned = ownedTotal()
        // The amount is clamped to the owned range. For example, with 74 owned, typing 100 sends
        // 74 and typing 0 sends 1.
        val amount = (amountField.text.trim().toIntOrNull() ?: owned).coerceIn(1, owned)
        if (price <= 0.0 || amount <= 0) return false
        // ส่ง slot + ชื่อไอเทมไปเซิร์ฟเวอร์
        val expectedName = sel.method_7964().string
        ClientPlayNetworking.send(GtsSellItemPayload(price, amount, selectedSlot, expectedName))
        // Returns to the parent right after sending, without waiting for any reply.
        class_310.method_1551().method_1507(parent)
        return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        when {
            // The price accepts digits and at most one dot; the amount accepts digits only.
            // Characters reach only the focused field.
            priceField.focused -> { if (chr.isDigit() || (chr == '.' && !priceField.text.contains('.'))) priceField.charTyped(chr) }
            amountField.focused -> if (chr.isDigit()) amountField.charTyped(chr)
            else -> return super.method_25400(chr, modifiers)
        }
        return true
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        when (k) {
            GLFW.GLFW_KEY_ESCAPE -> { GtsSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { if (trySell()) GtsSounds.click() else GtsSounds.error(); return true }
            // If the price field is focused, focus moves to the amount field; in every other case,
            // including no focus, it moves to the price field.
            GLFW.GLFW_KEY_TAB -> { val toAmount = priceField.focused; priceField.focused = !toAmount; amountField.focused = toAmount; return true }
            else -> if (priceField.keyPressed(k) || amountField.keyPressed(k)) return true
        }
        return super.method_25404(k, s, m)
    }

    override fun method_25421(): Boolean = false
    /**
     * The test is half-open, so a point on the right or bottom edge falls into the next cell
     * rather than both.
     */
    private fun inRect(x: Double, y: Double, rx: Int, ry: Int, w: Int, h: Int) = x >= rx && x < rx + w && y >= ry && y < ry + h
}
