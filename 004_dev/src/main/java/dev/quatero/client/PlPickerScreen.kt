/*
 * Lets the player pick an item from their own inventory and add it as a loot entry to the tier
 * named by tierId. Each frame drawBody rebuilds the slot grid from the live inventory and
 * registers a click area for each non-empty cell. Once a slot is chosen, it also draws count and
 * weight sliders and a guaranteed toggle. The Add button in drawFooter serializes a one-item copy
 * of the chosen stack, puts it in JSON with the slider values, and passes that to
 * PlClientState.send as "loot_add".
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7225
import kotlin.math.ceil

@Environment(EnvType.CLIENT)
class PlPickerScreen(parent: class_437?, private val tierId: String) :
    PlBaseScreen("Add Loot", parent) {

    /**
     * Inventory slot index of the chosen stack, not its grid position; -1 means nothing is chosen.
     */
    private var selected = -1
    /**
     * Default for the count slider, which is read back through sliderValue when Add is clicked.
     */
    private var count = 1
    private var weight = 10.0
    private var guaranteed = false

    private val cols = 9
    private val cell = 19

    private fun slots(): List<Pair<Int, class_1799>> {
        val inv = class_310.method_1551().field_1724?.method_31548() ?: return emptyList()
        val out = mutableListOf<Pair<Int, class_1799>>()
        // Slots 9 to 35 come first so they fill the top three grid rows, leaving slots 0 to 8 as
        // the bottom row.
        for (i in 9 until 36) out.add(i to inv.method_5438(i))   // inventory
        for (i in 0 until 9) out.add(i to inv.method_5438(i))    // hotbar
        return out
    }

    override fun panelWidth(): Int = 9 * cell + 40
    private val gridH get() = (ceil(slots().size / cols.toDouble()).toInt())
    /**
     * With a player present there are 36 entries, so gridH is 4 and the height is 4*19+6+82 = 164.
     * With no player the list is empty and coerceAtLeast still reserves one row.
     */
    override fun contentHeight(): Int = (gridH).coerceAtLeast(1) * cell + 6 + OPTIONS_H

    companion object {
        private const val OPTIONS_H = 82 // item preview + count + weight + mode toggle + hint
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val gridW = cols * cell
        val gx = contentLeft + (contentW - gridW) / 2
        var gy = contentTop
        slots().forEachIndexed { i, (slot, stack) ->
            val cx = gx + (i % cols) * cell
            val cy = gy + (i / cols) * cell
            // The highlight compares against the slot index, so it stays on the right cell when
            // the grid is rebuilt each frame.
            PlUi.drawItemCell(context, stack, cx, cy, selected == slot)
            if (!stack.method_7960()) {
                hit(cx, cy, 18, 18) {
                    // Picking an item resets the maximum count to 1 and resets the count slider to
                    // match.
                    selected = slot; count = 1; resetSlider("count")
                    setStatus("§aเลือก ${stack.method_7964().string}")
                }
            }
        }
        gy += gridH.coerceAtLeast(1) * cell + 6

        // Re-read from the inventory every frame, so if the chosen slot empties, the options
        // vanish and the hint is shown instead.
        val stack = selectedStack()
        if (stack.method_7960()) {
            context.method_51433(field_22793, "§7คลิกไอเทมในกระเป๋าเพื่อเลือก (click an item)",
                contentLeft, gy + 4, 0xC8C8CC, false)
            return
        }

        context.method_51433(field_22793,
            PlUi.trimW("§f${stack.method_7964().string}", contentW), contentLeft, gy, 0xFFFFFF, false)
        gy += 14
        slider(context, "count", contentLeft, gy, contentW, mouseX, mouseY,
            "Count max", count.toDouble(), 1.0, 64.0, 1.0) { count = it.toInt().coerceAtLeast(1) }
        gy += 16
        slider(context, "weight", contentLeft, gy, contentW, mouseX, mouseY,
            "Weight", weight, 0.0, 100.0, 1.0) { weight = it }

        gy += 16
        toggle(context, contentLeft, gy, 110, 14, mouseX, mouseY, guaranteed,
            if (guaranteed) "Always drops" else "Random pool") { guaranteed = it }
        gy += 18
        context.method_51433(field_22793, if (guaranteed)
                "§7ออกทุกครั้ง และไม่กินโควตาการสุ่มของระดับนี้"
            else "§7อยู่ในกองสุ่ม — โอกาสคิดจาก weight เทียบกับรายการอื่น",
            contentLeft, gy, 0xC8C8CC, false)
    }

    private fun selectedStack(): class_1799 {
        val s = selected
        // Returns the empty stack when nothing is chosen, when there is no player, or when the
        // index is past the inventory size.
        if (s < 0) return class_1799.field_8037
        val inv = class_310.method_1551().field_1724?.method_31548() ?: return class_1799.field_8037
        if (s >= inv.method_5439()) return class_1799.field_8037
        return inv.method_5438(s)
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val stack = selectedStack()
        // Enabled only while the chosen slot holds a non-empty stack.
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY,
            0xCC1EA64C.toInt(), "Add", stack.method_7960().not()) {
            val snbt = encode(stack)
            if (snbt.isBlank()) { setStatus("§cอ่านไอเทมนี้ไม่ได้"); return@button }
            // Reads both sliders with the fields as defaults; the count is clamped to at least 1.
            val c = sliderValue("count", count.toDouble()).toInt().coerceAtLeast(1)
            val w = sliderValue("weight", weight)
            val json = buildString {
                append("{\"tier\":\"").append(PlTierListScreen.escape(tierId)).append("\"")
                append(",\"snbt\":\"").append(PlTierListScreen.escape(snbt)).append("\"")
                append(",\"display\":\"")
                    .append(PlTierListScreen.escape(stack.method_7964().string)).append("\"")
                // min is always 1, so a count of 5 gives "min":1,"max":5.
                append(",\"min\":1,\"max\":$c,\"weight\":${PlUi.num(w)},\"guaranteed\":$guaranteed}")
            }
            if (!PlClientState.send("loot_add", json)) {
                // Reports the size in whole KiB rounded down, so a 3000-byte payload shows 2.
                val kb = json.toByteArray().size / 1024
                setStatus("§cไอเทมนี้ข้อมูลใหญ่เกินไป (${kb} KB) — ใส่เป็นรางวัลไม่ได้ ลองไอเทมที่ไม่มีของอยู่ข้างใน")
            } else {
                setStatus("§aเพิ่ม ${stack.method_7964().string} แล้ว")
                // After a successful send the selection is cleared, which hides the options and
                // disables Add until another item is picked.
                selected = -1
            }
        }
        button(context, contentLeft, footerY, 96, 18, mouseX, mouseY,
            0xAA22324E.toInt(), "Back") { back() }
    }

    /**
     * Serializes a copy of the stack with count 1 to its NBT text form, using the world's registry
     * lookup. Returns an empty string when no world is loaded or serialization throws, and the Add
     * handler reports that as unreadable.
     */
    private fun encode(stack: class_1799): String {
        val world = class_310.method_1551().field_1687 ?: return ""
        return try {
            val one = stack.method_46651(1)
            val nbt = one.method_57358(world.method_30349() as class_7225.class_7874)
            nbt.toString()
        } catch (_: Exception) { "" }
    }
}
