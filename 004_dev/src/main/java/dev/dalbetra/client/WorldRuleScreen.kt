/*
 * Client screen that lists rule groups on the left and a filtered list of rules with ON/OFF
 * buttons on the right, drawn each frame from ClientWruleState.data. Clicking a rule button sends
 * a WruleTogglePayload for the selected group. method_25426 sets px, py, W and H, and every layout
 * helper derives from them, so it must run before any render. Each render rebuilds the hits list.
 * method_25402 lets the two RowLists and the search field claim a click first, then checks the
 * hits from the last frame. The selected group, type filter and search text are read by the
 * drawing code and changed by the click actions.
 */
package dev.dalbetra.client

import dev.ixvonor.ui.HTextField
import dev.dalbetra.config.WruleData
import dev.dalbetra.network.WruleTogglePayload
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าเมนู World Rules — รายการกลุ่มอยู่คอลัมน์ซ้าย เลือกดูทีละกลุ่ม, คอลัมน์ขวามีช่องค้นหา rule,
 * ปุ่มกรอง All/Vanilla/Mods และรายการ rule พร้อมปุ่ม ON/OFF
 *
 * วาด panel/ปุ่มร่วมกันใน [WruleUi]
 *
 * เลย์เอาต์: outer ไม่ scroll / เฉพาะรายการกลุ่มและรายการ rule ที่ scroll เอง
 */
@Environment(EnvType.CLIENT)
class WorldRuleScreen : class_437(class_2561.method_43470("World Rules")) {
    @Environment(EnvType.CLIENT)
    companion object {
        const val PAD = 10
        // ความกว้างคอลัมน์กลุ่ม (ซ้าย)
        const val LEFT_W = 134

        // แถวใน RowList — กลุ่ม 2 บรรทัด (ชื่อ+desc), rule 2 บรรทัด (ชื่อ+desc)
        const val GROUP_ROW = 24
        const val RULE_ROW = 26
    }

    /**
     * Panel size is capped at 430x258 and kept 8 px smaller than the window; px/py is the top-left
     * corner that centres it.
     */
    private var W = 430; private var H = 258
    private var px = 0; private var py = 0

    private var selectedGroup = ""     // key กลุ่มใน data.groups ที่เลือกอยู่ — ว่าง = ยังไม่เลือก
    /**
     * The type button cycles this value 0 → 1 → 2 → 0.
     */
    private var typeFilter = 0         // 0 = ทั้งหมด, 1 = vanilla, 2 = mods
    // ช่องค้นหา — HTextField ของ ixvonor-lib (ESC ไม่ส่งเข้าช่อง จึงยังปิดจอตามปกติ)
    private val searchField = HTextField(0, 0, 0, 15, "ค้นหา rule...", 32)
    /**
     * Compared with the search text on every render; a change resets the rule list's scroll.
     */
    private var lastSearch = ""        // ตรวจจับเปลี่ยนข้อความ → reset scroll ผล filter ใหม่

    // รายการซ้าย = กลุ่ม, ขวา = rule — สร้างใหม่ใน init เมื่อจำนวนแถวที่พอดีเปลี่ยน
    private var groupList: RowList? = null
    private var ruleList: RowList? = null
    /**
     * Cleared at the start of every render, so clicks are only tested against rows and buttons
     * drawn in the latest frame. While data is null it stays empty.
     */
    private val hits = ArrayList<Hit>()

    // ไม่ใช่ pause menu
    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        // Example: a 400x240 window gives W=392, H=232 and px=py=4.
        W = minOf(430, field_22789 - 8); H = minOf(258, field_22790 - 8)
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        // ช่องค้นหาในคอลัมน์ขวา เว้นที่ให้ปุ่ม Vanilla/Mods ทางขวา
        val rx = px + PAD + LEFT_W + 8; val rw = W - PAD * 2 - LEFT_W - 8
        // At full width rw = 430 − 20 − 134 − 8 = 268, so the field is 206 wide, leaving room for
        // the 56-px type button plus a 6-px gap.
        searchField.x = rx; searchField.y = contentTop(); searchField.w = rw - 62
        // สร้าง RowList ใหม่เมื่อจำนวนแถวที่พอดีเปลี่ยน
        val gv = groupRowsVisible().coerceAtLeast(1)
        // A list is replaced only when its visible row count changes, so its scroll position
        // survives otherwise. coerceAtLeast(1) keeps at least one row in very small windows.
        if (groupList == null || groupList!!.visibleRows != gv) groupList = RowList(GROUP_ROW, gv)
        val rv = ruleRowsVisible().coerceAtLeast(1)
        if (ruleList == null || ruleList!!.visibleRows != rv) ruleList = RowList(RULE_ROW, rv)
    }

    private fun contentTop() = py + 26                    // แถว Group | ค้นหา + ปุ่ม Vanilla/Mods
    private fun contentBottom() = py + H - 18             // เหนือแถบ hint ล่าง
    private fun rulesTop() = contentTop() + 20            // ใต้แถวค้นหา — รายการ rule ขวา

    // จำนวนแถวที่พอดีในแต่ละรายการ
    private fun groupRowsVisible() = (contentBottom() - contentTop()) / GROUP_ROW
    /**
     * With H=258: group rows = (240 − 26) / 24 = 8; rule rows = (240 − 46) / 26 = 7 (integer
     * division drops the remainder).
     */
    private fun ruleRowsVisible() = (contentBottom() - rulesTop()) / RULE_ROW

    // --- filter ---

    private fun filteredRules(data: WruleData): List<WruleData.Rule> {
        // Matching is a case-insensitive prefix match on the rule name; a blank query matches
        // every rule.
        val q = searchField.text.trim().lowercase()
        return data.rules.filter { r ->
            val typeOk = if (r.special) true else when (typeFilter) {
                1 -> r.vanilla
                2 -> !r.vanilla
                else -> true
            }
            typeOk && (q.isBlank() || r.name.lowercase().startsWith(q))
        }
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hits.clear()
        method_25420(ctx, mouseX, mouseY, delta) // เบลอฉาก
        WruleUi.drawPanel(ctx, px, py, W, H)

        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + 7, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "WORLD RULES", px + W / 2, py + 6)

        val data = ClientWruleState.data
        // Until data arrives, only the title and the loading text are drawn and no hit areas
        // exist.
        if (data == null) {
            GameUi.centerText(ctx, field_22793, "กำลังโหลดข้อมูล...", px, py, W, H, 0x8A8A92)
            return
        }

        val top = contentTop()

        // --- คอลัมน์ซ้าย: รายการกลุ่ม (RowList) ---
        val gx = px + PAD
        val gl = groupList ?: return
        GameUi.well(ctx, gx - 1, top - 1, LEFT_W + 2, gl.viewH + 2)
        gl.draw(ctx, data.groups.size, gx, top, LEFT_W - 6, gx + LEFT_W - 4, mouseX, mouseY) { i, ry, mx, my ->
            val g = data.groups[i]; val selected = g.key == selectedGroup
            val hov = mx >= gx && mx < gx + LEFT_W - 6 && my >= ry && my < ry + GROUP_ROW - 2
            val w = LEFT_W - 6
            GameUi.inset(ctx, gx, ry, w, GROUP_ROW - 2, hov || selected)
            if (selected) ctx.method_25294(gx + 1, ry + 1, gx + 3, ry + GROUP_ROW - 3, 0xFFF2C94C.toInt()) // แกนเลือก
            ctx.method_51433(field_22793, field_22793.method_27523(g.display, w - 10), gx + 6, ry + 3, if (selected) 0xF2C94C else 0xFFFFFF, false)
            if (g.desc.isNotBlank()) ctx.method_51433(field_22793, field_22793.method_27523(g.desc, w - 10), gx + 6, ry + 13, 0x8A8A92, false)
            val key = g.key
            // The key is copied into a local so the lambda keeps this row's group. The
            // cTop/cBottom bounds stop rows that are scrolled partly out of the list from taking
            // clicks. Choosing a group also resets the rule list's scroll.
            hits.add(Hit(gx, ry, w, GROUP_ROW - 2, top, top + gl.viewH) { selectedGroup = key; ruleList?.reset(); WruleUi.click() })
        }

        // --- คอลัมน์ขวา: ค้นหา + ปุ่มประเภท ---
        val rx = px + PAD + LEFT_W + 8; val rw = W - PAD * 2 - LEFT_W - 8
        if (searchField.text != lastSearch) { lastSearch = searchField.text; ruleList?.reset() }
        searchField.render(ctx, field_22793)

        val typeLabel = when (typeFilter) { 1 -> "Vanilla"; 2 -> "Mods"; else -> "All" }
        WruleUi.button(ctx, rx + rw - 56, top - 1, 56, 17, mouseX, mouseY, 0xBB1E6FB0.toInt(), 0xFF66C0FF.toInt(), typeLabel)
        // Without clip bounds this hit uses Hit's default MIN/MAX range, so only its own rectangle
        // limits it.
        hits.add(Hit(rx + rw - 56, top - 1, 56, 17) { typeFilter = (typeFilter + 1) % 3; ruleList?.reset(); WruleUi.click() })
        // --- คอลัมน์ขวา: รายการ rule (RowList) ---
        val shown = filteredRules(data)
        val listTop = rulesTop()
        val rl = ruleList ?: return
        if (shown.isEmpty()) GameUi.centerText(ctx, field_22793, "ไม่พบ rule ที่ค้นหา", rx, listTop, rw, rl.viewH, 0x8A8A92)
        rl.draw(ctx, shown.size, rx, listTop, rw - 6, rx + rw - 4, mouseX, mouseY) { i, ry, mx, my ->
            val r = shown[i]; val w = rw - 6
            GameUi.inset(ctx, rx, ry, w, RULE_ROW - 2)
            if (r.special) ctx.method_25294(rx + 1, ry + 1, rx + 3, ry + RULE_ROW - 3, 0xFFA45FD6.toInt()) // แกนม่วง = rule พิเศษ
            ctx.method_51433(field_22793, (if (r.special) "§d" else "§f") + field_22793.method_27523(r.name, w - 58), rx + 6, ry + 3, 0xFFFFFF, false)
            ctx.method_51433(field_22793, "§7" + field_22793.method_27523(r.desc, w - 58), rx + 6, ry + 13, 0xFFFFFF, false)
            // ค่าในกลุ่มที่เลือก: true = ON, false = OFF, null = MIX
            val value = ClientWruleState.valueOf(selectedGroup, r.key)
            val (label, base, hi) = when {
                value == true -> Triple("ON", 0xBB11AA33.toInt(), 0xFF55FF77.toInt())
                value == false -> Triple("OFF", 0xBBCC1111.toInt(), 0xFFFF6666.toInt())
                else -> Triple("MIX", 0xBBB07A10.toInt(), 0xFFFFD066.toInt())
            }
            val bx = rx + w - 46
            WruleUi.button(ctx, bx, ry + 4, 42, 17, mx, my, base, hi, label)
            val group = selectedGroup; val ruleKey = r.key
            hits.add(Hit(bx, ry + 4, 42, 17, listTop, listTop + rl.viewH) {
                // Sends value != true, so ON sends false, and OFF or MIX sends true. The row shows
                // the new value only after ClientWruleState changes.
                ClientPlayNetworking.send(WruleTogglePayload(group, ruleKey, value != true))
                WruleUi.click()
            })
        }

        // แถบ hint ล่าง
        GameUi.centerText(ctx, field_22793, "คลิก ON/OFF เพื่อสลับค่า • All Dimensions = ตั้งทุก dimension พร้อมกัน", px, py + H - 15, W, 9, 0x6A6A70)
        // Called after the custom drawing, so anything super draws appears on top.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The lists get the first chance at a click, then the search field, then the hit
            // areas.
            if (groupList?.clicked(mouseX, mouseY) == true) return true
            if (ruleList?.clicked(mouseX, mouseY) == true) return true
            // HTextField.click คืน false ถ้าไม่โดน → ตรวจพื้นที่คลิกต่อ
            if (searchField.click(mouseX, mouseY)) return true
            // The first matching hit wins. The x/y ranges include the right and bottom edges,
            // while cBottom is exclusive.
            for (h in hits.toList()) {
                if (mouseX in h.x.toDouble()..(h.x + h.w).toDouble()
                    && mouseY in h.y.toDouble()..(h.y + h.h).toDouble()
                    && mouseY >= h.cTop && mouseY < h.cBottom
                ) {
                    h.action(); return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (groupList?.dragged(mouseY) == true) return true
        if (ruleList?.dragged(mouseY) == true) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both released() calls run before the OR, so neither list is skipped by short-circuiting.
        val a = groupList?.released() ?: false
        val b = ruleList?.released() ?: false
        return a || b || super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // scroll ตามคอลัมน์ที่เมาส์ชี้ (กลุ่มซ้าย | rule ขวา)
        if (mouseX < px + PAD + LEFT_W + 6) groupList?.scrolled(verticalAmount)
        else ruleList?.scrolled(verticalAmount)
        return true
    }

    // ส่งตัวอักษรเข้าช่องค้นหาก่อน
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        searchField.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Keys the search field does not use fall through to super.
        if (keyCode != 256 && searchField.keyPressed(keyCode)) return true // ESC ไม่ส่งเข้าช่องค้นหา → ปิดจอตามปกติ
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // WruleUi.closeMenu() runs before the default close handling.
        WruleUi.closeMenu(); super.method_25419()
    }

    // พื้นที่คลิก + action; cTop/cBottom = ช่วง y ของ viewport ที่คลิกได้
    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val cTop: Int = Int.MIN_VALUE,
                      val cBottom: Int = Int.MAX_VALUE, val action: () -> Unit)
}
