/*
 * Draws the player's 36 inventory slots as a 4×9 grid over a parent screen. A left click on a
 * non-empty slot moves that stack into the main hand and returns to the parent. Rendering and
 * click handling walk the same rows through rowSlots and rowY, so drawn cells and hit boxes line
 * up; changing the layout in one place but not the other breaks picking. The panel is re-centred
 * from the screen size on each access, and the inventory is read live on every frame and click.
 */
package dev.lanvenix.client

import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2868
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Shows the whole inventory (4×9: main + hotbar) in-screen; click a slot to pick.
 *
 *  Grid: 4 rows × 9 cols, CELL=20 (19 drawn + 1 gap so the grid fits the
 *  panel). Panel 220×138, compact. */
@Environment(EnvType.CLIENT)
class ShopInvPickScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Pick Item")), UiAutoScale {
    /**
     * The needed size is the panel plus 16 on each axis: 220+16 and 138+16.
     */
    override fun uiNeedW() = 236; override fun uiNeedH() = 154

    companion object { const val PW = 220; const val PH = 138; const val CELL = 20 }
    /**
     * Computed from the current width on each access, so the panel stays centred after a resize; a
     * width of 400 gives px 90.
     */
    private val px get() = (field_22789 - PW) / 2
    private val py get() = (field_22790 - PH) / 2
    private val gridX get() = px + 20
    private val gridY get() = py + 30

    // Row layout: 0-2 = main (s9..35), 3 = hotbar (s0..8).
    private fun rowSlots(row: Int) = when (row) {
        // Rows 0–2 list slots 9–35 in order and row 3 lists 0–8, so the hotbar is drawn at the
        // bottom even though its slots come first in the list.
        0 -> 9..17; 1 -> 18..26; 2 -> 27..35; else -> 0..8 // row3 = hotbar
    }
    // hotbar (row 3) sits below the main block with a gap.
    private fun rowY(row: Int) = gridY + row * CELL + (if (row == 3) 6 else 0)

    /**
     * Returns an empty list when there is no player, so every slot falls back to the empty stack
     * instead of failing.
     */
    private fun inv(): List<class_1799> {
        val p = class_310.method_1551().field_1724 ?: return emptyList()
        return p.method_31548()?.field_7547 ?: emptyList()
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    override fun method_25421() = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        GameUi.panel(ctx, px, py, PW, PH)
        GameUi.title(ctx, field_22793, "PICK ITEM", px + PW / 2, py + 6)

        val main = inv()
        // Falls back to -1 when there is no player, so no slot gets the selected-slot highlight.
        val sel = class_310.method_1551().field_1724?.method_31548()?.field_7545 ?: -1
        var hovered: class_1799? = null
        for (row in 0..3) {
            val ry = rowY(row)
            for ((col, slot) in rowSlots(row).withIndex()) {
                val cx = gridX + col * CELL
                val stack: class_1799 = if (slot in main.indices) main[slot] else class_1799.field_8037
                // Hover boxes are 19 pixels (CELL - 1), so the 1-pixel gap between cells belongs
                // to no slot, and empty slots never count as hovered.
                val hov = !stack.method_7960() && mouseX in cx until (cx + CELL - 1) && mouseY in ry until (ry + CELL - 1)
                ctx.method_25294(cx, ry, cx + CELL - 1, ry + CELL - 1, if (hov) 0xFF27272C.toInt() else 0xFF141417.toInt())
                GameUi.frame(ctx, cx, ry, CELL - 1, CELL - 1,
                    if (hov || slot == sel) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
                if (!stack.method_7960()) {
                    ctx.method_51427(stack, cx + 1, ry + 1)
                    ctx.method_51431(field_22793, stack, cx + 1, ry + 1)
                    // The tooltip is held until after super.render so it is drawn on top of the
                    // grid.
                    if (hov) hovered = stack
                }
            }
        }
        GameUi.centerText(ctx, field_22793,
            "§8คลิกไอเทมที่จะใช้", px, py + PH - 14, PW, 9, 0x8A8A92)

        super.method_25394(ctx, mouseX, mouseY, delta)
        hovered?.let { ctx.method_51446(field_22793, it, mouseX, mouseY) }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val main = inv()
        for (row in 0..3) {
            val ry = rowY(row)
            for ((col, slot) in rowSlots(row).withIndex()) {
                val cx = gridX + col * CELL
                // Uses the same 19-pixel boxes as rendering, so a click in a gap falls through to
                // super.
                if (mx !in cx until (cx + CELL - 1) || my !in ry until (ry + CELL - 1)) continue
                val stack: class_1799 = if (slot in main.indices) main[slot] else class_1799.field_8037
                // True consumes the click but leaves the screen open.
                if (stack.method_7960()) return true // ignore empty slots
                HUi.click()
                toHand(slot)
                class_310.method_1551().method_1507(parent) // close → return to parent
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Bring the picked slot into the main hand. Hotbar (0-8) = direct select;
     *  main-inventory slots are picked into the hand via the interaction manager. */
    private fun toHand(slot: Int) {
        val mc = class_310.method_1551()
        val p = mc.field_1724 ?: return
        // Hotbar slots are selected locally, and the same index is then sent to the server in the
        // packet built from slot.
        if (slot in 0..8) {
            p.method_31548().field_7545 = slot
            mc.method_1562()?.method_52787(class_2868(slot))
        } else {
            mc.field_1761?.method_2916(slot)
        }
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        if (k == 256) { class_310.method_1551().method_1507(parent); return true } // ESC back
        return super.method_25404(k, s, m)
    }
}
