/*
 * Lets the player choose a reward item from their own inventory grid and append it as a JSON
 * object to the items array shared with the parent reward screen. Drawing and click handling each
 * recompute the same grid and button geometry from the centered panel origin, so the drawn cells
 * match the areas that react to clicks. A click on a non-empty cell stores its inventory index and
 * pre-fills the amount field. Add then re-reads that slot from the live inventory, adds the
 * object, notifies the parent and returns to it. Back and Escape also return to the parent.
 */
package dev.ixnedor.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * หน้าจอเลือกไอเทมรางวัล:
 * เลือก "ไอเทม" จากช่อง Hotbar + ช่องเก็บของ แล้วกำหนดจำนวน → กด "Add"
 * → ใส่วัตถุ { "itemId": "...", "count": N, "itemSnbt": "..." } ลงใน [items] แล้วกลับไปที่ [parent]
 */
@Environment(EnvType.CLIENT)
class WqItemPickerScreen(
    private val parent: WqRewardSlotScreen,
    private val items: JsonArray,
) : class_437(class_2561.method_43470("Pick Item")) {

    override fun method_25421(): Boolean = false

    private var amountField: class_342? = null
    /**
     * -1 means no selection; selectedStack treats any index outside the inventory list as an empty
     * stack.
     */
    private var selectedSlot = -1
    private var status = ""

    private val pw = 340; private val ph = 210
    private val cell = 19
    /**
     * Getters recompute on every access, so the panel stays centered after a resize; e.g. width
     * 640 gives (640 - 340) / 2 = 150.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * Nine 19px cells take 171px, so the grid starts (340 - 171) / 2 = 84px into the panel, by
     * integer division.
     */
    private val gridX get() = px + (pw - 9 * cell) / 2
    private val gridY get() = py + 28

    /** แถว 0..2 = ช่องเก็บของ (บนลงล่าง), 3 = ฮอตบาร์ → ดัชนีช่องใน inventory ที่สอดคล้องกัน */
    private fun rowSlots(row: Int): IntRange = when (row) {
        // Rows 0..2 map to inventory indices 9..35, and any other row maps to hotbar indices 0..8,
        // which are drawn last.
        0 -> 9..17; 1 -> 18..26; 2 -> 27..35; else -> 0..8
    }
    /**
     * The hotbar row gets an extra 4px gap, so row 3 sits at gridY + 57 + 4 = 61.
     */
    private fun rowY(row: Int): Int = gridY + row * cell + if (row == 3) 4 else 0

    private fun inv(): List<class_1799> = class_310.method_1551().field_1724?.method_31548()?.field_7547 ?: emptyList()
    private fun selectedStack(): class_1799 {
        // The selection is only an index, so this returns whatever the slot holds now, which may
        // have become empty since it was clicked.
        val l = inv(); return if (selectedSlot in l.indices) l[selectedSlot] else class_1799.field_8037
    }

    override fun method_25426() {
        super.method_25426()
        val am = class_342(field_22793, px + 96, py + ph - 52, 60, 14, class_2561.method_43470(""))
            .apply { method_47404(class_2561.method_43470("§8amount")); method_1880(6) }
        method_37063(am); amountField = am
    }

    private fun darker(c: Int, f: Float = 0.66f): Int {
        val a = (c ushr 24) and 0xFF
        val r = (((c ushr 16) and 0xFF) * f).toInt(); val g = (((c ushr 8) and 0xFF) * f).toInt()
        val b = ((c and 0xFF) * f).toInt()
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        val x = px; val y = py
        GameUi.panel(ctx, x, y, pw, ph)
        val tr = field_22793
        ctx.method_51433(tr, "‹ Back", x + 8, y + 7, 0x8A8A92, false)
        GameUi.title(ctx, tr, "PICK REWARD ITEM", x + pw / 2, y + 5)

        var hovered: class_1799? = null
        val main = inv()
        for (row in 0..3) {
            val ry = rowY(row); val rng = rowSlots(row)
            for (s in rng) {
                val col = s - rng.first; val cx = gridX + col * cell
                val st = if (s in main.indices) main[s] else class_1799.field_8037
                val hov = mouseX in cx until cx + cell && mouseY in ry until ry + cell
                val sel = s == selectedSlot
                // A cell is highlighted when it is selected, or when it is hovered and holds a
                // stack.
                val emptyCell = !sel && (!hov || st.method_7960())
                ctx.method_25294(cx, ry, cx + cell - 1, ry + cell - 1, if (emptyCell) 0xFF141417.toInt() else 0xFF27272C.toInt())
                GameUi.frame(ctx, cx, ry, cell - 1, cell - 1,
                    if (emptyCell) 0xFF303036.toInt() else 0xFFF2C94C.toInt())
                if (!st.method_7960()) {
                    ctx.method_51427(st, cx + 1, ry + 1)
                    ctx.method_51431(tr, st, cx + 1, ry + 1)
                    // Only the stack under the cursor is remembered; its tooltip is drawn after
                    // the widgets, so it appears on top.
                    if (hov) hovered = st
                }
            }
        }

        // ── ชื่อไอเทมที่เลือก ──
        val sel = selectedStack()
        val infoY = rowY(3) + cell + 6
        if (sel.method_7960()) GameUi.centerText(ctx, tr, "§7คลิกเลือกไอเทม", x, infoY, pw, 9, 0xFFFFFF)
        else ctx.method_27534(tr, class_2561.method_43470("เพิ่ม: ").method_10852(sel.method_7964()), x + pw / 2, infoY, 0xFFFFFF)

        ctx.method_51433(tr, "§7Amount", x + 48, y + ph - 48, 0xFFFFFF, false)
        // ปุ่มเพิ่ม
        val bw = 110; val bh = 20; val bx = x + pw - bw - 16; val by = y + ph - 56
        // This only changes the button's look; the click handler checks the selection again on its
        // own.
        val can = !sel.method_7960()
        GameUi.legacyButton(ctx, tr, bx, by, bw, bh, mouseX, mouseY,
            if (can) 0xCC22AA44.toInt() else 0x44333333, if (can) "Add" else "§8Pick First")
        if (status.isNotBlank()) ctx.method_25300(tr, status, x + pw / 2, y + ph - 26, 0xFFFFFF)

        super.method_25394(ctx, mouseX, mouseY, delta)
        hovered?.let { ctx.method_51446(tr, it, mouseX, mouseY) }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt(); val x = px; val y = py

        // Back
        if (mx in (x + 8)..(x + 48) && my in (y + 4)..(y + 16)) { back(); return true }

        // กริด
        val main = inv()
        for (row in 0..3) {
            val ry = rowY(row); val rng = rowSlots(row)
            for (s in rng) {
                val col = s - rng.first; val cx = gridX + col * cell
                if (mx in cx until cx + cell && my in ry until ry + cell) {
                    val st = if (s in main.indices) main[s] else class_1799.field_8037
                    // A click on an empty cell is consumed but leaves the current selection and
                    // amount text unchanged.
                    if (!st.method_7960()) { selectedSlot = s; amountField?.method_1852(st.method_7947().toString()); WqSounds.click() }
                    return true
                }
            }
        }

        // ปุ่มเพิ่ม
        val bw = 110; val bh = 20; val bx = x + pw - bw - 16; val by = y + ph - 56
        if (mx in bx..(bx + bw) && my in by..(by + bh)) {
            val sel = selectedStack()
            // Item SNBT needs the current world's registries; with no world loaded, the click
            // reports the same error as an empty selection.
            val rm = class_310.method_1551().field_1687?.method_30349()
            if (sel.method_7960() || rm == null) { status = "§cเลือกไอเทมก่อน"; return true }
            // Blank or non-numeric text falls back to the stack's own count, and the result is
            // clamped, so "0" becomes 1 and "2000000" becomes 999999.
            val count = (amountField?.method_1882()?.trim()?.toIntOrNull() ?: sel.method_7947()).coerceIn(1, 999_999)
            try {
                val obj = JsonObject()
                obj.addProperty("itemId", class_7923.field_41178.method_10221(sel.method_7909()).toString())
                obj.addProperty("count", count)
                // ข้อมูลไอเทมเต็มรูปแบบ (จำนวน 1 ชิ้น) เข้ารหัสด้วย registry ของโลกปัจจุบัน
                obj.addProperty("itemSnbt",
                    sel.method_46651(1).method_57358(rm).toString())
                items.add(obj)
                WqSounds.click()
                // The parent receives its status message before it is shown again.
                parent.onPicked("§aเพิ่ม ${sel.method_7964().string} x$count แล้ว")
                class_310.method_1551().method_1507(parent)   // กลับไปหน้าเดิมให้เห็นรายการ
            } catch (e: Exception) { status = "§cเพิ่มไอเทมไม่สำเร็จ" }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun back() { WqSounds.click(); class_310.method_1551().method_1507(parent) }
    /**
     * Key code 256 is Escape, which is handled like the Back link.
     */
    override fun method_25404(k: Int, s: Int, m: Int): Boolean { if (k == 256) { back(); return true }; return super.method_25404(k, s, m) }
}
