/*
 * Lets the admin pick an item from their own inventory and append it as an ITEM PtReward to the
 * list shared with PtRewardEditScreen. The grid shows main inventory slots 9–35 in three rows with
 * the hotbar below. Clicking a non-empty slot stores its index and pre-fills the amount with the
 * stack's count. Add saves a one-count copy of the stack as SNBT, using a value from the world,
 * and stores the typed amount separately. It then reports to the parent through onRewardAdded and
 * returns there. ESC goes back without adding anything.
 */
package dev.zentavik.client

import dev.zentavik.config.PtReward
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PtItemPickerScreen(
    private val parent: PtRewardEditScreen,
    private val rewards: MutableList<PtReward>
) : class_437(class_2561.method_43470("Pick Item")) {

    private val pw = 340; private val ph = 210
    private val px get() = (field_22789 - pw) / 2; private val py get() = (field_22790 - ph) / 2

    private var amountField: class_342? = null
    /**
     * -1 means nothing is selected. selectedStack then falls back to the empty-stack constant.
     */
    private var selectedSlot = -1
    private var status = ""

    /**
     * Nine 19 px cells make a 171 px grid, centred in the 340 px panel.
     */
    private val cell = 19; private val gridCols = 9
    private val gridW get() = gridCols * cell
    private val gridX get() = px + (pw - gridW) / 2
    private val gridY get() = py + 28

    // slots ใน inventory: 0-8 hotbar, 9-35 main
    private fun rowSlots(row: Int) = when(row) {
        // The else branch is row 3, so the hotbar is drawn last, below the main rows.
        0 -> 9..17; 1 -> 18..26; 2 -> 27..35; else -> 0..8
    }
    /**
     * Row 3 gets an extra 4 px gap, so it starts at gridY+61 instead of gridY+57.
     */
    private fun rowY(row: Int) = gridY + row * cell + if (row == 3) 4 else 0

    /**
     * With no player the list is empty, and every cell draws as an empty slot.
     */
    private fun inv(): List<class_1799> = class_310.method_1551().field_1724?.method_31548()?.field_7547 ?: emptyList()
    private fun selectedStack(): class_1799 = inv().getOrElse(selectedSlot) { class_1799.field_8037 }

    override fun method_25426() {
        super.method_25426()
        // The 6-character limit fits the largest amount accepted, 999999.
        amountField = class_342(field_22793, px + 96, py + ph - 52, 60, 14, class_2561.method_43470("")).also {
            it.method_47404(class_2561.method_43470("§7จำนวน"))
            it.method_1880(6)
            method_37063(it)
        }
    }

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        ptPanel(g, px, py, pw, ph)
        g.method_51433(field_22793, "‹ Back", px + 12, py + 8, 0x8A8A92, false)
        GameUi.title(g, field_22793, "PICK REWARD ITEM", px + pw / 2, py + 5)

        // inventory grid
        val inv = inv()
        for (row in 0..3) {
            val ry = rowY(row)
            rowSlots(row).forEachIndexed { col, slot ->
                val cx = gridX + col * cell
                val stack = inv.getOrElse(slot) { class_1799.field_8037 }
                // until gives each slot exactly 19 px of hit area, unlike the inclusive ranges
                // used for buttons.
                val hov = mx in cx until cx + cell && my in ry until ry + cell
                val sel = slot == selectedSlot
                // An empty slot never lights up on hover; only the selection or a filled hovered
                // slot does.
                val lit = sel || (hov && !stack.method_7960())
                g.method_25294(cx, ry, cx + cell - 1, ry + cell - 1, if (lit) 0xFF27272C.toInt() else 0xFF141417.toInt())
                GameUi.frame(g, cx, ry, cell - 1, cell - 1, if (lit) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
                if (!stack.method_7960()) {
                    g.method_51427(stack, cx + 1, ry + 1)
                    g.method_51431(field_22793, stack, cx + 1, ry + 1)
                }
            }
        }

        // selected indicator
        val sel2 = selectedStack()
        // The info line sits 6 px below the hotbar row.
        val infoY = rowY(3) + cell + 6
        if (sel2.method_7960()) g.method_25300(field_22793, "§7คลิกเลือกไอเทม", px + pw / 2, infoY, 0xFFFFFF)
        else g.method_25300(field_22793, "§fเพิ่ม: §e${sel2.method_7964().string}", px + pw / 2, infoY, 0xFFFFFF)

        g.method_25303(field_22793, "§7Amount", px + 48, py + ph - 48, 0xFFFFFF)

        // Add button
        val bw = 110; val bh = 20; val bx = px + pw - bw - 16; val by = py + ph - 56
        // The Add button is always drawn, but its colour and label show whether a stack is
        // selected.
        val can = !sel2.method_7960()
        GameUi.legacyButton(g, field_22793, bx, by, bw, bh, mx, my,
            if (can) 0xCC22AA44.toInt() else 0x44333333,
            if (can) "✔ Add" else "§8Pick First")

        if (status.isNotBlank()) g.method_25300(field_22793, status, px + pw / 2, py + ph - 26, 0xFFFFFF)
        super.method_25394(g, mx, my, pt)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val inv = inv()
        for (row in 0..3) {
            val ry = rowY(row)
            rowSlots(row).forEachIndexed { col, slot ->
                val cx = gridX + col * cell
                // Any click inside a cell is consumed. An empty cell keeps the previous selection.
                // A filled one overwrites the typed amount with that stack's count.
                if (mx in cx until cx + cell && my in ry until ry + cell) {
                    val stack = inv.getOrElse(slot) { class_1799.field_8037 }
                    if (!stack.method_7960()) {
                        selectedSlot = slot
                        amountField?.method_1852(stack.method_7947().toString())
                        PtSounds.click()
                    }
                    return true
                }
            }
        }

        // Add button
        val bw = 110; val bh = 20; val bx = px + pw - bw - 16; val by = py + ph - 56
        if (mx in bx..(bx + bw) && my in by..(by + bh)) {
            val stack = selectedStack()
            val mc = class_310.method_1551()
            val rm = mc.field_1687?.method_30349()
            // Needs both a selected stack and a loaded world before anything is saved.
            if (stack.method_7960() || rm == null) { PtSounds.error(); status = "§cเลือกไอเทมก่อน"; return true }
            // Text that is not a number falls back to the stack count. The result is clamped, so
            // "0" becomes 1, and "abc" on a stack of 32 gives 32.
            val amount = (amountField?.method_1882()?.trim()?.toIntOrNull() ?: stack.method_7947()).coerceIn(1, 999999)
            try {
                // เก็บ nbt ของ stack จริง แต่ set count ให้ตรงที่กรอก
                val toSave = stack.method_46651(1)
                val snbt = toSave.method_57358(rm).toString()
                // displayName is the stack's name at pick time.
                rewards.add(PtReward().also { it.type = "ITEM"; it.itemSnbt = snbt; it.itemCount = amount; it.displayName = stack.method_7964().string })
                PtSounds.click()
                // The parent is told about the new reward before it becomes the active screen
                // again.
                parent.onRewardAdded("§aเพิ่ม ${stack.method_7964().string} x$amount แล้ว")
                mc.method_1507(parent)
            } catch (e: Exception) {
                // A failure while building the reward keeps this screen open and shows an error
                // status.
                PtSounds.error(); status = "§cเพิ่มไอเทมไม่สำเร็จ"
            }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // ESC returns to the parent screen without adding a reward.
        if (k == 256) { PtSounds.click(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(k, s, m)
    }

    override fun method_25421(): Boolean = false
}
