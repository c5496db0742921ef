/*
 * Draws and handles the overlay an admin sees while viewing another player's bag, on the client.
 * apply stores the header text, unlocked-slot count and page state that each later frame reads,
 * and clear resets them. isBagView decides whether the open handler is that view. It matches the
 * handler against the id in BackpackClientFlags and a 90-slot layout. drawSkin, drawTooltip and
 * click all locate the five page pills through pillX, so drawing, hover and clicks hit the same
 * rectangles, and a left click on an available pill sends a BpPagePayload.
 */
package dev.bridenex.client

import dev.bridenex.BackpackClientFlags
import dev.bridenex.network.BpPagePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1703
import net.minecraft.class_2561
import net.minecraft.class_332

/**
 * skin ของ UI ถุงตอนแอดมินเปิดดูถุงของผู้เล่น (แถบหัว/กริดล็อก/ช่อง/ปุ่มหน้า)
 * วาดทับ player inventory ของแอดมินเอง
 */
@Environment(EnvType.CLIENT)
object BackpackBagView {
    @Volatile var active = false
    /** true = กำลังดูข้อมูลสำรอง (snapshot) */
    @Volatile var backup = false
    @Volatile var title = ""
    @Volatile var info = ""
    /**
     * Grid cells whose index is at or above this count draw as locked.
     */
    @Volatile var unlocked = 0
    @Volatile var pages = 1
    @Volatile var page = 0

    private const val W = 176
    private const val H = 222
    private const val HEADER_H = 16
    private const val GRID_X = 7
    private const val GRID_Y = 17
    private const val PILL_Y = 127 // แถวปุ่มหน้า 5 ปุ่ม + ป้าย 'ช่องของคุณ'
    private const val PILL_W = 18
    private const val PILL_H = 10
    private const val PILL_GAP = 3

    // พิกัดปุ่มหน้า — ใช้ x ชุดเดียวกันทั้ง draw/tooltip/click กันคลาดเคลื่อน
    private fun pillX(x: Int, p: Int) = x + GRID_X + 1 + p * (PILL_W + PILL_GAP)

    fun apply(active: Boolean, backup: Boolean, title: String, info: String, unlocked: Int, pages: Int, page: Int) {
        this.active = active; this.backup = backup; this.title = title; this.info = info
        // Clamping fits one 6×9 grid and five pills, so pages=7 becomes 5 and page=9 becomes 4.
        // page is not limited to below pages.
        this.unlocked = unlocked.coerceIn(0, 54); this.pages = pages.coerceIn(1, 5)
        this.page = page.coerceIn(0, 4)
    }

    fun clear() = apply(false, false, "", "", 0, 1, 0)

    /** ภาชนะปัจจุบันคือถุงที่แอดมินกำลังดูอยู่ไหม: syncId ตรงกับที่ได้รับแจ้ง และมี 90 ช่อง (ถุง 54 + inventory 36) */
    fun isBagView(handler: class_1703?): Boolean =
        handler != null && active
            && BackpackClientFlags.adminViewSyncId.let { it >= 0 && handler.field_7763 == it }
            && handler.field_7761.size == 90

    // ----- render -----

    fun drawSkin(ctx: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        BpUi.panel(ctx, x, y, W, H, if (backup) 0x3A9A5BE0 else 0x3AE0A64C, HEADER_H)

        // แถบหัว: ป้าย info ชิดขวา
        val chipW = BpUi.tr().method_1727(info) + 10
        // The chip ends 8 px from the panel's right edge and is 10 px wider than its text. A 40-px
        // info string gives chipW 50 and chipX = x+118.
        val chipX = x + W - 8 - chipW
        ctx.method_25294(chipX, y + 3, chipX + chipW, y + HEADER_H - 1, 0x66000000)
        ctx.method_25294(chipX, y + 3, chipX + chipW, y + 4, 0x33FFFFFF)
        BpUi.textCenter(ctx, info, chipX, BpUi.centerY(y + 3, 12), BpUi.GOLD, chipW)
        // ชื่อชิดซ้าย ตัดให้พ้นป้าย info; โหมด backup = สีฟ้า
        BpUi.text(ctx, title, x + 8, BpUi.centerY(y, HEADER_H),
            if (backup) BpUi.AZURE else BpUi.WARN, chipX - (x + 8) - 6)

        // กริด 6×9: ช่องที่เกิน unlocked = ล็อก; หน้าที่ 5 ใช้ลายทอง
        val gold = page == 4
        // The well is drawn first so the cells paint over it. Its 168×110 area starts 3 px left of
        // and 1 px above the first cell.
        if (gold) BpUi.goldWell(ctx, x + 4, y + GRID_Y - 1, 168, 110) else BpUi.well(ctx, x + 4, y + GRID_Y - 1, 168, 110)
        for (r in 0 until 6) for (c in 0 until 9) {
            // Cells are numbered row by row. With unlocked=20, cell r=2, c=2 (i=20) is the first
            // locked one.
            val i = r * 9 + c
            val cx = x + GRID_X + c * 18
            val cy = y + GRID_Y + r * 18
            if (i < unlocked) (if (gold) BpUi.goldCell(ctx, cx, cy) else BpUi.cell(ctx, cx, cy))
            else (if (gold) BpUi.goldLockedCell(ctx, cx, cy) else BpUi.lockedCell(ctx, cx, cy))
        }

        // 5 ปุ่มหน้า: ยังไม่ปลดล็อก = กดไม่ได้; หน้าปัจจุบันมีขีดทองใต้ปุ่ม
        drawPills(ctx, x, y, mouseX, mouseY)

        // ช่อง inventory + hotbar ของแอดมินเอง
        for (r in 0 until 3) for (c in 0 until 9)
            // The admin's 27 inventory cells start at y+138 in 18-px rows and end at y+192. The
            // hotbar below sits at y+196, leaving a 4-px gap.
            BpUi.cell(ctx, x + GRID_X + c * 18, y + HEADER_H + 122 + r * 18)
        for (c in 0 until 9) BpUi.cell(ctx, x + GRID_X + c * 18, y + HEADER_H + 180)
    }

    private fun drawPills(ctx: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        for (p in 0 until 5) {
            // Pills are 21 px apart, so p=2 starts at x+7+1+42 = x+50.
            val bx = pillX(x, p)
            val current = p == page
            // The last argument enables only pills below pages. The pill for the current page gets
            // the azure style.
            BpUi.button(ctx, mouseX, mouseY, bx, y + PILL_Y, PILL_W, PILL_H, (p + 1).toString(), if (current) BpUi.B_AZURE else BpUi.B_NAVY, p < pages)
            if (current) ctx.method_25294(bx + 2, y + PILL_Y + PILL_H - 1, bx + PILL_W - 2, y + PILL_Y + PILL_H, BpUi.GOLD)
        }
        // The label sits where a sixth pill would start, plus 4 px (x+117). Its width is clipped
        // to 51 px so it stops 8 px inside the panel edge.
        val labelX = pillX(x, 5) + 4
        BpUi.text(ctx, "\u00A77ช่องของคุณ", labelX, y + PILL_Y + 1, BpUi.DIM, x + W - 8 - labelX)
    }

    /** tooltip ของปุ่มหน้าและแถบหัว */
    fun drawTooltip(ctx: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        val lines = tooltipLines(x, y, mouseX, mouseY) ?: return
        ctx.method_51434(BpUi.tr(), lines.map(class_2561::method_43470), mouseX, mouseY)
    }

    private fun tooltipLines(x: Int, y: Int, mouseX: Int, mouseY: Int): List<String>? {
        // Pills are tested before the header, so a pill's lines win.
        val p = pillAt(x, y, mouseX, mouseY)
        if (p >= 0) {
            // In backup mode page names are ignored and the label falls back to the page number.
            val name = if (backup) "" else BackpackClientFlags.pageNames.getOrNull(p).takeUnless { it.isNullOrBlank() } ?: ""
            val label = name.ifEmpty { "หน้า ${p + 1}" }
            return when {
                p >= pages -> listOf("§f$label", if (backup) "§7ข้อมูลสำรองนี้ไม่มีของในหน้านี้" else "§cผู้เล่นยังไม่ได้ปลดล็อกหน้านี้")
                backup -> listOf("§f$label", "§7ดูหน้านี้ของข้อมูลสำรอง")
                else -> listOf("§f$label", "§7ดูหน้านี้ของผู้เล่น", "§8หน้าของเจ้าของไม่ขยับตาม")
            }
        }
        // The header hotspot starts at x+4, is 168 px wide (W minus 8) and spans the 16-px header.
        if (BpUi.hovering(mouseX, mouseY, x + GRID_X - 3, y, W - 2 * (GRID_X - 3), HEADER_H)) {
            if (backup) return listOf("§d$title", "§7นี่คือ §fสำเนา§7 ของสภาพกระเป๋าตอนนั้น", "§7หยิบของออกไปได้ — §fของที่เหลือหายไปตอนปิดจอ", "§8ของที่หยิบออกถูกบันทึกใน Audit log")
            // The stuck-items line is spread in only when stuck > 0. Otherwise an empty array adds
            // nothing.
            return listOf(
                "§6$title",
                "§7ช่องที่เปิด: §f$info",
                "§7ใช้ไปแล้ว: §f${BackpackClientFlags.used}§7 ช่อง",
                *(if (BackpackClientFlags.stuck > 0) arrayOf("§6ของค้างนอกช่องที่เปิด: §f${BackpackClientFlags.stuck}§6 ชิ้น") else emptyArray()),
                "§8ช่องมืด = ยังไม่ปลดล็อก (หยิบของค้างออกได้ แต่ใส่เข้าไม่ได้)",
                "§8ทุกอย่างที่หยิบ/ใส่ ถูกบันทึกใน Audit log",
            )
        }
        // null makes drawTooltip return without drawing.
        return null
    }

    private fun pillAt(x: Int, y: Int, mouseX: Int, mouseY: Int): Int {
        // The first pill whose rectangle holds the mouse is returned. -1 means no pill is under
        // the mouse.
        for (p in 0 until 5) if (BpUi.hovering(mouseX, mouseY, pillX(x, p), y + PILL_Y, PILL_W, PILL_H)) return p
        return -1
    }

    /** คลิกซ้ายที่ปุ่มหน้าที่มีอยู่ = ขอเซิร์ฟเวอร์เปลี่ยนหน้า; คลิกโดนปุ่มใดก็ตามถือว่าจัดการแล้ว */
    fun click(x: Int, y: Int, mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled. Other buttons return false.
        if (button != 0) return false
        // Mouse coordinates are converted to Int before the hit test.
        val p = pillAt(x, y, mouseX.toInt(), mouseY.toInt())
        if (p < 0) return false
        if (p < pages) { BpUi.click(); ClientPlayNetworking.send(BpPagePayload(p)) }
        // Any pill hit returns true, including pills at or above pages, so those clicks are
        // consumed without sending a request.
        return true
    }
}
