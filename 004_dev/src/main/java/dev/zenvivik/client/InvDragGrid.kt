/*
 * Draws the player's inventory as a clickable grid and turns a click or a drag onto a host-set
 * drop zone into an onAdd call. render records the grid origin that slotAt later uses for hit
 * tests, so it must run before the mouse handlers. mouseClicked arms a drag on a non-empty slot,
 * renderDrag draws the held item at the cursor, and mouseReleased ends the drag and chooses
 * between adding the item or cancelling.
 */
package dev.zenvivik.client

import dev.zenvivik.item.CraftItems

import kotlin.math.abs

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923

@Environment(EnvType.CLIENT)
class InvDragGrid(private val onAdd: (itemId: String, pick: class_1799) -> Unit) {

    companion object {
        const val COLUMNS = 9
        /**
         * The three main rows show slots 9..35 and the hotbar row shows slots 0..8.
         */
        const val ROWS = 4                 // ช่อง 3 แถว + แถว hotbar อีก 1 ข้างล่าง

        /**
         * This is the cell pitch; the hover and hit box is only 18, so a 1px gap between cells
         * hits nothing.
         */
        const val CELL = 19                // 1 ช่อง = ไอคอน 16 + ขอบ 3
        /**
         * Equals COLUMNS * CELL - 1, which is the right edge of the hotbar separator line.
         */
        const val WIDTH = 170
        const val HEIGHT = 80
    }

    /**
     * These hold the origin from the last render call and stay at 0,0 until render is first
     * called.
     */
    private var x = 0
    private var y = 0

    /**
     * A value of -1 means no drag; otherwise it holds the inventory slot index that was pressed.
     */
    private var dragSlot: Int = -1
    private var pressX = 0.0
    private var pressY = 0.0

    /**
     * The host sets this rectangle; with zero width or height, overDropZone never matches.
     */
    private var dropX = 0
    private var dropY = 0
    private var dropW = 0
    private var dropH = 0

    val dragging: Boolean get() = dragSlot >= 0

    fun setDropZone(x: Int, y: Int, w: Int, h: Int) {
        dropX = x; dropY = y; dropW = w; dropH = h
    }

    fun render(context: class_332, originX: Int, originY: Int, mouseX: Int, mouseY: Int) {
        x = originX; y = originY
        val player = class_310.method_1551().field_1724 ?: return

        for (row in 0 until 3) {
            for (col in 0 until COLUMNS) {
                val idx = 9 + row * 9 + col
                val stack = player.method_31548().method_5438(idx)
                drawCell(context, stack, originX + col * CELL, originY + row * CELL, mouseX, mouseY)
            }
        }

        // The hotbar sits 4px below the three rows, with a separator line drawn in that gap.
        val hotbarY = originY + 3 * CELL + 4
        context.method_25294(originX, hotbarY - 3, originX + COLUMNS * CELL - 1, hotbarY - 2, 0x33FFFFFF)
        for (col in 0 until COLUMNS) {
            val stack = player.method_31548().method_5438(col)
            drawCell(context, stack, originX + col * CELL, hotbarY, mouseX, mouseY)
        }
    }

    private fun drawCell(ctx: class_332, stack: class_1799, cx: Int, cy: Int, mouseX: Int, mouseY: Int) {
        val hovered = mouseX in cx until (cx + 18) && mouseY in cy until (cy + 18)
        CraftUi.drawItemCell(ctx, stack, cx, cy)
        if (hovered && !stack.method_7960()) ctx.method_25294(cx, cy, cx + 18, cy + 18, 0x40FFFFFF)
    }

    fun renderDrag(context: class_332, mouseX: Int, mouseY: Int) {
        val stack = draggedStack()
        if (stack.method_7960()) return

        if (overDropZone(mouseX.toDouble(), mouseY.toDouble())) {
            // Draws only the top and bottom edges of the drop zone to show that a release here
            // will add the item.
            context.method_25294(dropX, dropY, dropX + dropW, dropY + 1, 0xFF44DD66.toInt())
            context.method_25294(dropX, dropY + dropH - 1, dropX + dropW, dropY + dropH, 0xFF44DD66.toInt())
        }
        // The -8 offset centres the 16px icon on the cursor.
        context.method_51427(stack, mouseX - 8, mouseY - 8)
    }

    private fun draggedStack(): class_1799 {
        if (dragSlot < 0) return class_1799.field_8037
        val player = class_310.method_1551().field_1724 ?: return class_1799.field_8037
        return player.method_31548().method_5438(dragSlot)
    }

    private fun overDropZone(mx: Double, my: Double): Boolean =
        mx >= dropX && mx < dropX + dropW && my >= dropY && my < dropY + dropH

    fun mouseClicked(mx: Double, my: Double): Boolean {
        val slot = slotAt(mx, my) ?: return false
        val player = class_310.method_1551().field_1724 ?: return false
        // Empty slots never start a drag, and returning false lets the click pass through.
        if (player.method_31548().method_5438(slot).method_7960()) return false
        dragSlot = slot
        pressX = mx; pressY = my
        return true
    }

    fun mouseReleased(mx: Double, my: Double): Boolean {
        if (dragSlot < 0) return false
        val slot = dragSlot
        // The drag is cleared before any early return, so every release ends it.
        dragSlot = -1

        val player = class_310.method_1551().field_1724 ?: return false
        val stack = player.method_31548().method_5438(slot)
        if (stack.method_7960()) return false

        // คลิกอยู่กับที่ (ไม่ขยับเกิน 4px) หรือปล่อยลงในกล่อง drop zone = เพิ่มไอเทมนี้
        val hit = slotAt(mx, my)
        // For example, a press at (10,10) and release at (13,12) on the same slot counts as in
        // place; a release at (15,10) must land in the drop zone.
        val inPlace = (hit == slot) && abs(mx - pressX) < 4 && abs(my - pressY) < 4
        if (!inPlace && !overDropZone(mx, my)) return false  // cancel

        CraftUi.click()
        onAdd(idOf(stack), stack)
        return true
    }

    private fun idOf(stack: class_1799): String {
        // Custom definitions get a "def:" prefix; any other item uses its registry id.
        CraftItems.defIdOf(stack)?.let { return "def:$it" }
        return class_7923.field_41178.method_10221(stack.method_7909()).toString()
    }

    /** ช่อง inventory (0..35) ที่อยู่ใต้เมาส์ หรือ null ถ้าไม่โดนช่องไหน */
    private fun slotAt(mx: Double, my: Double): Int? {
        // toInt truncates toward zero, so a point up to one cell left of x still gives col 0; the
        // explicit bounds check below rejects it.
        val col = ((mx - x) / CELL).toInt()
        if (col !in 0 until COLUMNS) return null
        if (mx < x || mx >= x + COLUMNS * CELL) return null
        val rel = my - y
        if (rel < 0) return null

        for (row in 0 until 3) {
            val ry = row * CELL
            if (rel >= ry && rel < ry + 18) return 9 + row * 9 + col
        }

        // For example, rel 62 falls inside 61..78 and returns hotbar slot col, while rel 58 falls
        // in the gap and returns null.
        val hotbarY = 3 * CELL + 4
        if (rel >= hotbarY && rel < hotbarY + 18) return col
        return null
    }
}
