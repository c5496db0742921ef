/*
 * Shows and edits the arena settings of one event, identified by eventId. Each frame it reads the
 * event's detail from EvClientState, and while that is missing it re-requests it at most once a
 * second. drawBody lays rows out top-down with a running y cursor and branches on the event style
 * and on paint versus box mode; drawPaint and drawBox take the current y and return the y after
 * their rows. Every control sends its change through EvClientState.set or simple with the event
 * id, so the values shown change only when fresh detail arrives. Scroll range comes from a fixed
 * height estimate corrected by the height measured on the previous frame.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class EvArenaScreen(private val eventId: String, parent: class_437?) :
    EvBaseScreen("Arena", parent) {

    /**
     * Scroll offset in pixels, taken from smooth.tick on every frame that has detail.
     */
    private var scroll = 0
    /**
     * Content height measured at the end of the last drawBody, with scroll added back so it does
     * not depend on the offset; it lets the scroll range grow a frame after rows are added beyond
     * the fullH estimate.
     */
    private var measured = 0
    private val rowH = 16
    private val gap = 6
    /**
     * Arms the two-click clear in drawPaint: the first click sets it, and only the second click
     * sends the clear and resets it.
     */
    private var confirmClear = false
    /**
     * Time of the last detail request, used to throttle retries to one per second.
     */
    private var asked = 0L

    /**
     * Returns null both when no detail is loaded and when the loaded detail belongs to another
     * event, so another event's arena is never drawn here.
     */
    private fun ev() = EvClientState.detail?.takeIf { it.id == eventId }

    override fun panelWidth() = 440
    // ความสูงโดยประมาณของเนื้อหาทั้งหมด — สูงกว่ากรอบ → ใส่เลื่อนได้
    private fun fullH() = 36 + 11 * (rowH + 4) + 5 * gap + 90
    /**
     * Caps the panel at the available height; anything taller scrolls inside it.
     */
    override fun contentHeight() = fullH().coerceAtMost(availableContentH())

    /**
     * Calls super first, then requests this event's detail and stamps asked so the retry in
     * drawBody waits a full second.
     */
    override fun method_25426() {
        super.method_25426()
        EvClientState.simple("event", "id" to eventId)
        asked = System.currentTimeMillis()
    }

    /**
     * While a paint session runs for this event, the live paintTotal is shown instead of the cell
     * count from the last detail, so the number moves while painting.
     */
    private fun cellCount(a: EvArenaDto): Int =
        if (EvClientState.paintEvent == eventId) EvClientState.paintTotal else a.cells

    override fun drawBody(ctx: class_332, mx: Int, my: Int, delta: Float) {
        val e = ev()
        if (e == null) {
            ctx.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop + 6, 0xC8C8CC, false)
            val now = System.currentTimeMillis()
            // Retry throttle: with asked = 0 and a frame at 1200 ms, 1200 > 1000, so it resends
            // and sets asked to 1200.
            if (now - asked > 1000) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return
        }
        val a = e.arena
        // The 8 px kept free holds the scrollbar drawn at contentLeft + w + 2.
        val w = contentW - 8                          // เว้นที่ให้แถบเลื่อน
        val top = contentTop
        val bottom = contentBottom
        // เนื้อหายาวกว่ากรอบ → ใส่เลื่อน ไม่บีบให้ทับฟุตเตอร์
        val viewH = (bottom - top).coerceAtLeast(rowH)
        // Example: fullH 376, measured 450, viewH 300 gives total 450 and maxScroll 150.
        val total = maxOf(fullH(), measured)
        val maxScroll = (total - viewH).coerceAtLeast(0)
        scroll = smooth.tick(maxScroll)

        ctx.method_44379(panelX + 1, top, panelX + panelW - 1, bottom)
        // y starts above the content top by the scroll amount, and each row below advances it by
        // its own height.
        var y = contentTop + 2 - scroll

        clipped(top, bottom) {

        // แต่ละสไตล์ต่างกัน ทั้งข้อความสนามและวิธีกลับ
        val landRacing = EvStyle.usesLines(e.style)
        val hunt = EvStyle.isHunt(e.style)
        if (hunt) {
            ctx.method_51433(field_22793, "§aHide & Seek ใช้ขอบสนามเสมอ", contentLeft, EvUi.centerY(y, rowH), 0xFFFFFF, false)
            ctx.method_51433(field_22793, EvUi.trimW("§8จุดเกิดทั้ง 2 ทีมต้องอยู่ในสนาม", w - 150), contentLeft + 150, EvUi.centerY(y, rowH), 0x6A6A70, false)
        } else if (landRacing) {
            ctx.method_51433(field_22793, "§aสนามภาคพื้นใช้พื้นที่ที่ระบายเสมอ", contentLeft, EvUi.centerY(y, rowH), 0xFFFFFF, false)
            ctx.method_51433(field_22793, EvUi.trimW("§8ถนนที่ระบาย = เส้นทาง ทิศ และรอบ", w - 198), contentLeft + 198, EvUi.centerY(y, rowH), 0x6A6A70, false)
        } else {
            toggle(ctx, contentLeft, y, 190, rowH, mx, my, a.on,
                if (a.on) "ขอบสนามเปิดใช้งาน" else "ขอบสนามปิดอยู่"
            ) { EvClientState.set("arena_set", "on", it, "id" to eventId) }
            ctx.method_51433(field_22793, "§8ปิด = ตกแล้วตกเลย ไม่มีการดึงกลับ", contentLeft + 198, EvUi.centerY(y, rowH), 0x6A6A70, false)
        }
        y += rowH + 4

        // สนามตั้งค่าผิด — แจ้งปัญหา
        if (a.problem.isNotBlank()) {
            ctx.method_51433(field_22793, EvUi.trimW("§cตั้งค่าผิด: §f${a.problem}", w), contentLeft, y, 0xFFFFFF, false)
            y += 12
            ctx.method_51433(field_22793, "§8รอบที่ตั้งเวลาไว้จะถูกยกเลิกจนกว่าจะแก้", contentLeft, y, 0x6A6A70, false)
            y += 12
        }
        y += gap

        // ===== รูปทรงสนาม =====
        if (!landRacing) {
        ctx.method_51433(field_22793, "§7รูปทรงสนาม", contentLeft, y, 0xC8C8CC, false)
        y += 12
        // chipRow returns the height it used; 2 px of padding is added.
        y += chipRow(ctx, contentLeft, y, contentLeft + w, mx, my, listOf(
            "BOX" to "กล่อง 2 มุม", "PAINT" to "ระบายเอง (วาดสนาม)"
        ), a.mode) { EvClientState.setTool(""); EvClientState.set("arena_set", "mode", it, "id" to eventId) } + 2
        }
        ctx.method_51433(field_22793, EvUi.trimW("§8" + EvStyle.arenaNote(e.style), w), contentLeft, y, 0x6A6A70, false)
        y += 11 + gap
        if (landRacing && a.lapLen > 0)
            { ctx.method_51433(field_22793, EvUi.trimW("§7เส้นทางที่ระบบอ่านได้: §f${a.lapLen.toInt()} §7บล็อคต่อรอบ", w), contentLeft, y, 0xFFFFFF, false); y += 13 }

        // Each branch takes the current y and returns the y after its rows.
        y = if (a.isPaint) drawPaint(ctx, mx, my, a, y, w) else drawBox(ctx, mx, my, a, y, w)

        // ===== การดึงกลับ =====
        ctx.method_51433(field_22793, "§7การดึงกลับ", contentLeft, y, 0xC8C8CC, false)
        y += 12
        // Out-of-arena timeout: 1 to 60 seconds in steps of 1; slider returns the height it used.
        y += slider(ctx, "os", contentLeft, y, w, mx, my, "ออกนอกสนามนานเกิน (วินาที)", a.outSec, 1.0, 60.0, 1.0, { "${it.toInt()} วิ" }) {
            EvClientState.set("arena_set", "outSec", it, "id" to eventId) }
        // วิธีดึงกลับต่างกันตามสไตล์
        if (hunt) {
            ctx.method_51433(field_22793, EvUi.trimW("§8ออกนอกสนามเกินเวลานี้ = กลับจุดเกิดของทีม · ตกต่ำกว่าพื้น = กลับทันที", w), contentLeft, y, 0x6A6A70, false); y += 11
        } else if (e.style == "LAND") {
            ctx.method_51433(field_22793, EvUi.trimW("§8ตกหรือออกนอกสนาม = กลับไปที่เช็คพอยต์ล่าสุด หันทางถูก", w), contentLeft, y, 0x6A6A70, false); y += 11
        } else {
        y += slider(ctx, "rw", contentLeft, y, w, mx, my, "ย้อนกลับไปเมื่อ (วินาที)", a.rewindSec, 0.0, 10.0, 0.5, { if (it <= 0) "จุดล่าสุด" else "${EvUi.num2(it)} วิก่อน" }) {
            EvClientState.set("arena_set", "rewindSec", it, "id" to eventId) }
        ctx.method_51433(field_22793, "§8ย้อนน้อยเกินไป = วาร์ปกลับไปตกซ้ำที่เดิม — 2 วินาทีคือค่าที่ปลอดภัย", contentLeft, y, 0x6A6A70, false); y += 11
        }
        y += gap

        if (!hunt) {
        ctx.method_51433(field_22793, "§8ดึงกลับ = วาร์ป \"ตัวโปเกม่อน\" ไม่ใช่ตัวผู้เล่น (วาร์ปคนจะหลุดจากหลัง) + ล้างความเร็ว + กันดาเมจตก", contentLeft, y, 0x6A6A70, false); y += 11
        }
        }

        // Closes the region opened with method_44379 before the body.
        ctx.method_44380()
        // Example: contentTop 60, scroll 40 and final y 400 give measured = 340 + 40 = 380.
        measured = (y - contentTop) + scroll
        scrollbar(ctx, contentLeft + w + 2, top, viewH, maxOf(total, measured), viewH, scroll)
        { smooth.drag(it) }
    }

    // ===== โหมดวาดสีระบาย =====
    private fun drawPaint(ctx: class_332, mx: Int, my: Int, a: EvArenaDto, top: Int, w: Int): Int {
        var y = top
        val n = cellCount(a)

        ctx.method_51433(field_22793, "§7พื้นที่สนาม (ระบายในโลก)", contentLeft, y, 0xC8C8CC, false); y += 12

        // 1) โหมดระบาย — กด = เข้า/ออกโหมด (เพ้นจริงอยู่บนโลก ไม่ใช่ในหน้านี้)
        val half = (w - 4) / 2
        // On selects the paint tool for this event and off clears the tool; status tells the user
        // what to do next.
        toggle(ctx, contentLeft, y, half, rowH, mx, my, EvClientState.paintMode,
            if (EvClientState.paintMode) "กำลังระบายอยู่" else "เปิดโหมดระบาย"
        ) { on ->
            EvClientState.setTool(if (on) "paint" else "", eventId)
            status = if (on) "§aปิดจอนี้ แล้วคลิกซ้าย = ระบาย · คลิกขวา = ลบ · ล้อ = ขนาดแปรง"
                      else "§7ปิดโหมดระบายแล้ว"
        }
        // arenaShow holds a single event id, so only one event's area is shown at a time; hiding
        // also clears the tool, and showing turns playerView off.
        toggle(ctx, contentLeft + half + 4, y, half, rowH, mx, my, EvClientState.arenaShow == eventId, "แสดงพื้นที่สนาม") { on ->
            EvClientState.arenaShow = if (on) eventId else ""
            if (!on) EvClientState.setTool("")
            if (on) EvClientState.playerView = false
        }
        y += rowH + 4
        // Trimmed to w - 128 to leave room for the 120 px clear button and its gap.
        ctx.method_51433(field_22793, EvUi.trimW(if (n > 0) "§7ระบายไว้แล้ว §f$n §7ช่อง §8(1 ช่อง = 1 บล็อค)" else "§8ยังไม่ได้ระบาย — เปิดโหมดแล้วเล็งไปที่ถนน", w - 128), contentLeft, EvUi.centerY(y, rowH), 0xC8C8CC, false)
        // ล้างทั้งหมด — ต้องกดยืนยัน
        val cw = 120
        // Enabled only when at least one cell is painted.
        button(ctx, contentLeft + w - cw, y, cw, rowH, mx, my,
            if (confirmClear) 0xCCC0303E.toInt() else 0xBB3A4056.toInt(),
            if (confirmClear) "กดอีกครั้งเพื่อล้าง" else "ล้างทั้งหมด",
            n > 0
        ) {
            if (confirmClear) {
                confirmClear = false
                EvClientState.simple("paint_clear", "id" to eventId)
                // The local cell set is emptied at once along with the request, without waiting
                // for new detail.
                EvClientState.paintCells.clear()
                status = "§eล้างพื้นที่สนามแล้ว"
            } else {
                confirmClear = true
                status = "§cกดอีกครั้งเพื่อล้างพื้นที่สนามทั้งหมด"
            }
        }
        y += rowH + 6

        // 2) คุมเมาส์
        ctx.method_51433(field_22793, "§7เครื่องมือ (ใช้ตอนปิดจอนี้)", contentLeft, y, 0xC8C8CC, false); y += 12
        for (s in arrayOf(
            "§fคลิกซ้าย §8— §7ระบาย (ลากค้างได้)",
            "§fคลิกขวา §8— §7ลบ (ลากค้างได้)",
            "§fล้อเมาส์ §8— §7ขนาดแปรง 1×1 ถึง 17×17",
            "§fCtrl + คลิกซ้าย §8— §7ถังสี: ไล่ไปตามบล็อคถนนที่ต่อกันทั้งเส้น",
            "§fAlt + คลิกซ้าย §8— §7ลากเส้น: คลิกจุดเริ่ม แล้วคลิกจุดปลาย",
            "§fย่อง + คลิก §8— §7ออกจากโหมด"
        )) { ctx.method_51433(field_22793, EvUi.trimW(s, w), contentLeft, y, 0xC8C8CC, false); y += 11 }
        y += gap

        // 3) ช่วงความสูงที่ยังนับว่าอยู่ในสนาม
        ctx.method_51433(field_22793, "§7ความสูงที่ยังนับว่าอยู่ในสนาม", contentLeft, y, 0xC8C8CC, false); y += 12
        // riseY ranges from 2 to 256 and dropY from 1 to 256, both in whole blocks.
        y += slider(ctx, "up", contentLeft, y, w, mx, my, "สูงจากพื้นถนนได้ (บล็อค)", a.riseY.toDouble(), 2.0, 256.0, 1.0, { it.toInt().toString() }) {
            EvClientState.set("arena_set", "riseY", it, "id" to eventId) }
        y += slider(ctx, "dn", contentLeft, y, w, mx, my, "ต่ำกว่าพื้นถนนแล้วถือว่าตก (บล็อค)", a.dropY.toDouble(), 1.0, 256.0, 1.0, { it.toInt().toString() }) {
            EvClientState.set("arena_set", "dropY", it, "id" to eventId) }
        // คำอธิบายแบบบรรยาย — บอกกฎการวัด ไม่ใช่แค่ค่าเลข
        ctx.method_51433(field_22793, EvUi.trimW(
            "§8วัดจากพื้นถนนช่องที่ยืนอยู่ — สนามขึ้นเขาลงเขาได้",
            w), contentLeft, y, 0x6A6A70, false); y += 11 + gap
        return y
    }

    // ===== โหมดกล่อง 2 มุม =====
    private fun drawBox(ctx: class_332, mx: Int, my: Int, a: EvArenaDto, top: Int, w: Int): Int {
        var y = top
        ctx.method_51433(field_22793, "§7มุมสนาม", contentLeft, y, 0xC8C8CC, false); y += 12

        val half = (w - 4) / 2
        // Same pattern as the paint toggle, but selects the corner tool.
        toggle(ctx, contentLeft, y, half, rowH, mx, my, EvClientState.wandMode,
            if (EvClientState.wandMode) "กำลังเลือกมุมในโลก" else "โหมดเลือกมุมในโลก"
        ) { on ->
            EvClientState.setTool(if (on) "corner" else "", eventId)
            status = if (on) "§aปิดจอนี้ แล้วคลิกซ้าย = มุม A · คลิกขวา = มุม B" else "§7ปิดโหมดเลือกมุมแล้ว"
        }
        toggle(ctx, contentLeft + half + 4, y, half, rowH, mx, my, EvClientState.arenaShow == eventId, "แสดงกรอบสนาม") { on ->
            EvClientState.arenaShow = if (on) eventId else ""
            if (!on) EvClientState.setTool("")
            if (on) EvClientState.playerView = false
        }
        y += rowH + 4

        val bw = 120
        ctx.method_51433(field_22793, if (a.hasA) "§bมุม A §f${a.ax.toInt()}, ${a.ay.toInt()}, ${a.az.toInt()}" else "§bมุม A §8ยังไม่ตั้ง", contentLeft, EvUi.centerY(y, rowH), 0xFFFFFF, false)
        // Sends the corner request; the coordinates shown come from the detail, so they update
        // after the next refresh.
        button(ctx, contentLeft + w - bw, y, bw, rowH, mx, my, 0xAA22324E.toInt(), "Use My Position") {
            EvClientState.simple("arena_corner", "id" to eventId, "which" to "a")
            status = "§aตั้งมุม A ที่ตำแหน่งคุณแล้ว"
        }
        y += rowH + 4
        ctx.method_51433(field_22793, if (a.hasB) "§eมุม B §f${a.bx.toInt()}, ${a.by.toInt()}, ${a.bz.toInt()}" else "§eมุม B §8ยังไม่ตั้ง", contentLeft, EvUi.centerY(y, rowH), 0xFFFFFF, false)
        button(ctx, contentLeft + w - bw, y, bw, rowH, mx, my, 0xAA22324E.toInt(), "Use My Position") {
            EvClientState.simple("arena_corner", "id" to eventId, "which" to "b")
            status = "§aตั้งมุม B ที่ตำแหน่งคุณแล้ว"
        }
        y += rowH + 4
        // Enabled when either corner is set.
        button(ctx, contentLeft, y, bw, rowH, mx, my, 0xCCC0303E.toInt(), "Clear Corners", a.hasA || a.hasB) {
            EvClientState.simple("arena_clear", "id" to eventId)
            status = "§eล้างมุมสนามแล้ว"
        }
        // Example: min (0, 60, 0) and max (30, 70, 20) give 30×20×10, that is X span × Z span × Y
        // span.
        val summary = if (a.hasBox)
            "§7ขนาด §f${(a.maxX - a.minX).toInt()}§7×§f${(a.maxZ - a.minZ).toInt()}§7×§f${(a.maxY - a.minY).toInt()} §8(กว้าง×ยาว×สูง)"
        else "§8ต้องตั้งครบทั้งสองมุมกล่องถึงจะใช้ได้"
        ctx.method_51433(field_22793, EvUi.trimW(summary, w - bw - 8), contentLeft + bw + 8, EvUi.centerY(y, rowH), 0xC8C8CC, false)
        y += rowH + gap

        // เส้นตาย — ต่ำกว่านี้ดึงกลับทันที
        ctx.method_51433(field_22793, "§7เส้นตาย (ต่ำกว่านี้ = ดึงกลับทันที)", contentLeft, y, 0xC8C8CC, false); y += 12
        // The row's y is saved before the slider advances it, so the button sits beside the
        // slider, which is narrowed by 100 px to fit the 96 px button and a 4 px gap.
        val fallRowY = y
        y += slider(ctx, "fy", contentLeft, y, w - 100, mx, my, "ความสูง Y", a.fallY.toDouble(), -128.0, 384.0, 1.0, { it.toInt().toString() }) {
            EvClientState.set("arena_set", "fallY", it, "id" to eventId) }
        // Enabled only while a custom fall line is set; pressing it sends fallAuto true to return
        // to the box-derived line.
        button(ctx, contentLeft + w - 96, fallRowY, 96, 14, mx, my,
            if (a.hasFall) 0xAA22324E.toInt() else 0xCC1EA64C.toInt(),
            "ตามก้นกล่อง", a.hasFall
        ) {
            // ให้เซิร์ฟเวอร์คำนวณเส้นตายจากก้นกล่องเอง
            EvClientState.set("arena_set", "fallAuto", true, "id" to eventId)
            status = "§aเส้นตายกลับไปตามก้นกล่องแล้ว"
        }
        ctx.method_51433(field_22793,
            if (a.hasFall) "§8กำหนดเอง — กด \"ตามก้นกล่อง\" เพื่อให้เลื่อนตามกล่องอัตโนมัติ"
            else "§8อัตโนมัติ = ก้นกล่อง −3 บล็อค",
            contentLeft, y, 0x6A6A70, false); y += 11 + gap

        return y
    }

    /**
     * The vertical wheel amount goes to smooth.wheel; returning true reports the event as handled.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { smooth.wheel(v); return true }

    override fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        // Done returns through back().
        button(ctx, contentRight - 96, footerY, 96, 18, mx, my, 0xEE3478D8.toInt(), "Done") { back() }
    }
}
