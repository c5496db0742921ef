/*
 * Presents the local player's inventory as a 9-column grid of four rows, the three main rows first
 * and the hotbar last, and hands a clicked non-empty stack to onPick before switching back to
 * parent. Unlike the donate screen it draws in unscaled screen pixels, with px and py recomputed
 * from the current size on every access. Rendering and clicking each walk the same rowSlots, rowY
 * and gridX geometry, so a layout change must be made in both loops.
 */
package dev.ixnedor.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.ranges.IntRange

/** Item picker showing the player's own inventory; clicking a stack delivers it
 *  to [onPick] and returns to [parent]. */
@Environment(EnvType.CLIENT)
class WqInvPickScreen(
    private val parent: class_437,
    private val title: String,
    private val onPick: (class_1799) -> Unit,
) : class_437(class_2561.method_43470("Pick")) {

    private val pw = 340
    private val ph = 160
    private val cell = 19
    /**
     * Getters rather than fields, so the position follows window resizes without an init override.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * Centres the 9 cells: (340 - 9 * 19) / 2 = 84 px from the panel's left edge.
     */
    private val gridX get() = px + (pw - 9 * cell) / 2
    private val gridY get() = py + 28

    /** Slot indices shown in each row: the 3 main rows, then the hotbar. */
    private fun rowSlots(row: Int): IntRange = when (row) {
        0 -> 9..17
        1 -> 18..26
        2 -> 27..35
        else -> 0..8  // hotbar last
    }

    /**
     * Row 3, the hotbar, sits 4 px lower: its top is gridY + 3 * 19 + 4 = gridY + 61.
     */
    private fun rowY(row: Int): Int = gridY + row * cell + if (row == 3) 4 else 0

    /**
     * Empty when there is no player, in which case every cell falls back to an empty stack through
     * getOrElse and is neither drawn nor clickable.
     */
    private fun inv(): List<class_1799> =
        class_310.method_1551().field_1724?.method_31548()?.field_7547 ?: emptyList()

    override fun method_25421() = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        val x = px; val y = py
        GameUi.panel(ctx, x, y, pw, ph)
        val tr: class_327 = field_22793
        ctx.method_51433(tr, "‹ Back", x + 8, y + 7, 0x8A8A92, false)
        ctx.method_25300(tr, title, x + pw / 2, y + 7, 0xFFFFFF)
        val main = inv()
        var hovered: class_1799? = null
        for (row in 0 until 4) {
            val ry = rowY(row)
            for ((c, slot) in rowSlots(row).withIndex()) {
                val cx = gridX + c * cell
                val stack = main.getOrElse(slot) { class_1799.field_8037 }
                // The lighter fill applies only when the hovered cell holds an item.
                val hov = mouseX in cx until cx + cell && mouseY in ry until ry + cell
                ctx.method_25294(cx, ry, cx + cell - 1, ry + cell - 1,
                    if (hov && !stack.method_7960()) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
                ctx.method_25294(cx, ry, cx + cell - 1, ry + 1, 0xFF2C2C32.toInt())
                if (!stack.method_7960()) {
                    ctx.method_51427(stack, cx + 1, ry + 1)
                    ctx.method_51431(tr, stack, cx + 1, ry + 1)
                    if (hov) hovered = stack
                }
            }
        }
        // Base rendering runs after the grid but before the tooltip, so the tooltip ends up on
        // top.
        super.method_25394(ctx, mouseX, mouseY, delta)
        hovered?.let { ctx.method_51446(tr, it, mouseX, mouseY) }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // The back hit box covers the '‹ Back' label drawn at x + 8, y + 7; its ranges are
        // inclusive, while cell ranges are half-open.
        if (mx in (px + 8)..(px + 48) && my in (py + 4)..(py + 16)) { back(); return true }
        val main = inv()
        for (row in 0 until 4) {
            val ry = rowY(row)
            for ((c, slot) in rowSlots(row).withIndex()) {
                val cx = gridX + c * cell
                if (mx in cx until cx + cell && my in ry until ry + cell) {
                    val stack = main.getOrElse(slot) { class_1799.field_8037 }
                    if (!stack.method_7960()) {
                        WqSounds.click()
                        // onPick runs before the screen switch and receives the stack exactly as
                        // the inventory list returned it.
                        onPick(stack)
                        class_310.method_1551().method_1507(parent)
                    }
                    // A click on any cell is consumed, even an empty one, so it never reaches the
                    // base handler.
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun back() {
        WqSounds.click()
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // 256 is GLFW's Escape key code; it leaves without calling onPick.
        if (k == 256) { back(); return true }
        return super.method_25404(k, s, m)
    }
}
