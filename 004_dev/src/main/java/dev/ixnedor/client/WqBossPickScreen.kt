/*
 * Shows the boss list held in WqBossList in a scrollable, clipped table and lets the user choose
 * one entry for the parent edit screen. Opening the screen sends a bosslist request; each frame
 * then redraws from whatever WqBossList holds, so the rows appear once the list has been filled.
 * Each frame, the render pass rebuilds the clickable rectangles in hits at the spots where it
 * draws. The mouse handlers test clicks against those same rectangles, and the scroller gets the
 * first chance at every mouse event. Picking an entry, Clear, Back, Done and Esc all return to the
 * same parent instance.
 */
package dev.ixnedor.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าเลือกบอส — ขอรายการจากเซิร์ฟ (`bosslist`) ตอนเปิด แล้ววาดจาก [WqBossList]
 *
 * แต่ละแถว: ชื่อบอส + species + สถานะ ; tag `[Random]` สีม่วง = pool, `↳ ` เทา = มี parent ;
 * สถานะ: เขียว = พร้อมเกิด, แดง = ยังตั้งไม่ครบ
 *
 * คลิกแถว → ใส่ id เป็น buff arg ของ parent แล้วกลับ ; Clear = id ว่าง ;
 * Back/Done/Esc = กลับหน้าแก้โดยไม่เปลี่ยน
 */
@Environment(EnvType.CLIENT)
class WqBossPickScreen(
    private val parent: WqQuestEditScreen,
    private val current: String,
) : class_437(class_2561.method_43470("Pick Boss")) {

    private val pw = 380
    private val ph = 220
    /**
     * Centres the panel; for example, if field_22789 is 500, then px = (500 - 380) / 2 = 60.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private val rowH = 20          // ความสูงต่อแถว (สำหรับคลิก — แถว 18 + ช่องว่าง 2)
    private val visible = 7       // จำนวนแถวที่มองเห็น
    private val listTop get() = py + 30

    // แถบเลื่อนของรายการ
    private val bar = GridScroller(1, 7, 20)

    // ปุ่มที่คลิกได้ — rebuild ทุกเฟรม ตรงตำแหน่งที่วาด → mouseClicked เทียบพิกัดเดียวกัน
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Filled in draw order: Back, then the rows, then Clear and Done. Clicks take the first match
     * in that order.
     */
    private val hits = ArrayList<Hit>()

    // ไม่หยุดเกมขณะเปิดหน้านี้
    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        // ขอรายการบอสจากเซิร์ฟ
        WqNet.send("bosslist", "")
    }

    private fun darker(c: Int, f: Float = 0.66f): Int {
        val a = (c ushr 24) and 0xff
        val r = (((c ushr 16) and 0xff) * f).toInt()
        val g = (((c ushr 8) and 0xff) * f).toInt()
        val b = ((c and 0xff) * f).toInt()
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    private fun btn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, base: Int, label: String) =
        GameUi.legacyButton(ctx, field_22793, x, y, w, h, mx, my, base, label)
    private fun trimW(s: String, maxW: Int): String {
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727(t) > maxW) t = t.dropLast(1)
        return t
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hits.clear()
        method_25420(ctx, mouseX, mouseY, delta) // วาดพื้นหลัง
        val x = px
        val y = py

        GameUi.panel(ctx, x, y, pw, ph)
        val tr = field_22793

        // แถบบน: Back + ชื่อจอ
        ctx.method_51433(tr, "‹ Back", x + 8, y + 7, 0x8A8A92, false)
        hits.add(Hit(x + 8, y + 4, 40, 12) { back() })
        GameUi.title(ctx, tr, "PICK BOSS", x + pw / 2, y + 5)

        val list = WqBossList.entries
        // An empty list before any update reads as still loading. An empty list after an update
        // means the server sent none or the JSON could not be read.
        if (list.isEmpty()) {
            val msg = if (!WqBossList.loaded) "§7กำลังโหลดรายชื่อบอส…"
            else "§cไม่พบบอสสักตัว — สร้างที่ §f/bossworld menu §cก่อน"
            ctx.method_25303(tr, msg, x + 14, listTop + 6, 0xFFFFFF)
        }

        // แถบเลื่อน — อัปเดตตามจำนวนรายการ
        bar.update(list.size)

        // คอลัมน์: tag + ชื่อ | species | สถานะ — ตัดข้อความให้พอดีความกว้างคอลัมน์
        val rowX = x + 14
        // With rowW = 352, the name takes rowX+6 to +164, the species +170 to +254 and the status
        // +260 to +352, so the columns never overlap.
        val rowW = pw - 28
        val statusTxtW = 92
        val statusTxtX = rowX + rowW - statusTxtW
        val speciesTxtX = rowX + 170
        val speciesTxtW = 84
        val nameTxtX = rowX + 6
        val nameTxtW = 158
        val viewBottom = listTop + visible * rowH

        // วาดแถวภายใน scissor ของ viewport; แถวที่โผล่ไม่เต็มถูกตัด และคลิก/hover ไม่ได้
        ctx.method_44379(rowX, listTop, rowX + rowW, viewBottom)
        // Every hit added after this index belongs to a row; the filter after the loop uses it to
        // tell rows from the Back hit.
        val pendingStart = hits.size // กรอง hit ของแถว off-clip ทีหลัง (ไม่ให้คลิกชน)
        // The range is inclusive, so it draws eight rows. When the scroller has shifted by subPx,
        // a partial eighth row can show at the bottom.
        for (i in 0..visible) {
            val rIdx = bar.firstRow + i
            if (rIdx >= list.size) break
            val e = list[rIdx]
            val ry = listTop + i * rowH - bar.subPx

            // hover เฉพาะแถวที่อยู่ใน viewport เต็มแถว
            val hv = if (ry >= listTop && ry + rowH <= viewBottom) mouseX else -1
            val isHover = rowX <= hv && hv <= rowX + rowW &&
                ry <= mouseY && mouseY <= ry + rowH - 2
            // The row is marked as chosen when its id equals current. It gets a blue background
            // plus a 2 px gold strip down its left edge.
            val chosen = e.id == current
            val bg = when {
                chosen -> 0x553478D8 // เลือกอยู่
                isHover -> 0x55253040
                rIdx % 2 == 0 -> 0x33000000
                else -> 0x22000000
            }
            ctx.method_25294(rowX, ry, rowX + rowW, ry + rowH - 2, bg)
            if (chosen) ctx.method_25294(rowX, ry, rowX + 2, ry + rowH - 2, 0xFFF2C94C.toInt())

            // ชื่อบอส + tag ต้นทาง
            val tag = when {
                // Pool is checked first, so a pool that also has a parent shows only the Random
                // tag.
                e.pool -> "§d[Random] "          // pool = ม่วง
                e.parent.isNotBlank() -> "§8↳ "  // มี parent = ลูกศรเทา
                else -> ""
            }
            ctx.method_25303(tr, trimW(tag + "§f" + e.name, nameTxtW), nameTxtX, ry + 5, 0xFFFFFF)
            // species เทา; pool แสดง (สุ่มสมาชิก)
            val sp = when {
                e.pool -> "§8(สุ่มสมาชิก)"
                e.species.isBlank() -> "§c(ไม่มี species)"
                else -> "§7" + e.species
            }
            ctx.method_25303(tr, trimW(sp, speciesTxtW), speciesTxtX, ry + 5, 0xFFFFFF)
            // สถานะ: เขียว = พร้อมเกิด, แดง = ยังตั้งไม่ครบ
            val status = if (e.ready) "§aพร้อมเกิด" else "§cยังตั้งไม่ครบ"
            ctx.method_25303(tr, trimW(status, statusTxtW), statusTxtX, ry + 5, 0xFFFFFF)
            hits.add(Hit(rowX, ry, rowW, rowH - 2) { pick(e.id) })
        }
        // Ends the clip before the scroller and the bottom bar are drawn, so those are not cut
        // off.
        ctx.method_44380()
        // กรอง hit ของแถวที่โผล่ไม่เต็ม viewport ออก
        run {
            val keep = ArrayList<Hit>(hits.size - pendingStart)
            for ((k, h) in hits.withIndex()) {
                val isRow = k >= pendingStart
                // For example, viewBottom - rowH = listTop + 120. With subPx = 5, row 0 sits at
                // listTop - 5 and row 7 at listTop + 135, so both are dropped, while rows 1 to 6
                // stay clickable.
                if (!isRow || h.y in listTop..(viewBottom - rowH)) keep.add(h)
            }
            hits.clear(); hits.addAll(keep)
        }

        // แถบเลื่อนด้านขวาของรายการ
        bar.render(ctx, x + pw - 10, listTop, visible * rowH, mouseX, mouseY)

        // แถบล่าง — ค่าที่เลือกอยู่ + Clear + Done
        val cur = when {
            current.isBlank() -> "§8ยังไม่ได้เลือก"
            // The label falls through four cases: nothing chosen, the name found in the list, the
            // raw id while the list has not loaded, and an id missing from a loaded list.
            WqBossList.nameOf(current) != null ->
                "§7ตอนนี้: §f" + WqBossList.nameOf(current)
            !WqBossList.loaded -> "§7ตอนนี้: §f$current"   // ยังไม่ได้รายการ — แสดง id ดิบ
            else -> "§7ตอนนี้: §c(ไม่พบบอส id นี้แล้ว)"
        }
        // The text is capped at pw - 240 = 140 px, which keeps it left of the Clear button at x +
        // 162.
        ctx.method_25303(tr, trimW(cur, pw - 240), x + 14, y + ph - 21, 0xFFFFFF)
        btn(ctx, x + pw - 218, y + ph - 26, 96, 16, mouseX, mouseY, 0xCC9A3030.toInt(), "§fClear")
        hits.add(Hit(x + pw - 218, y + ph - 26, 96, 16) { pick("") })
        btn(ctx, x + pw - 110, y + ph - 26, 96, 16, mouseX, mouseY, 0xEE3478D8.toInt(), "§fDone")
        hits.add(Hit(x + pw - 110, y + ph - 26, 96, 16) { back() })
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /** เลือก → ใส่ id เป็น buff arg ของ parent แล้วกลับหน้าแก้ */
    private fun pick(id: String) {
        // Clear calls this with an empty string, so the parent's buff arg is set to empty rather
        // than left unchanged.
        parent.setBuffArg(id)
        back()
    }

    /** กลับหน้าแก้เดิม */
    private fun back() {
        WqSounds.click()
        // Goes back to the stored parent instance, so its other edits are kept.
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // The scroller gets the left click first, so a click on the bar never falls through to a
        // row beneath it.
        if (button == 0 && bar.clicked(mx, my)) return true
        if (button == 0) {                   // ปุ่ม/แถว
            // Coordinates are compared inclusively on all four edges. Hits hold only what was
            // drawn in the last frame, so rows that have scrolled away cannot be clicked.
            for (h in hits.toList()) {
                if (mx >= h.x && mx <= h.x + h.w && my >= h.y && my <= h.y + h.h) {
                    WqSounds.click()
                    h.action(); return true
                }
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25401(mx: Double, my: Double, hAmount: Double, vAmount: Double): Boolean {
        if (bar.scrolled(vAmount)) return true
        return super.method_25401(mx, my, hAmount, vAmount)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Handling Esc here and returning true keeps the default close from running, so the user
        // goes back to the parent instead of closing.
        if (k == 256) { back(); return true }   // Esc = กลับหน้าแก้
        return super.method_25404(k, s, m)
    }
}
