/*
 * Builds the wiki's main screen, which shows a search row with three multi-select dropdowns over a
 * scrollable grid of monster cards, plus a footer line with counts. Each frame, drawBody lays out
 * the controls and records where each dropdown panel should appear in the anchor fields.
 * drawOverlay then draws the open panels at those anchors. visible() filters WkClientState.index
 * against the search text and the three selections, and caches the result until the inputs or
 * WkClientState.stamp change. Clicking a card opens WkDetailScreen, and the header adds buttons
 * for the biome screen and, for operators only, the admin screen.
 */
package dev.lorleza.client

import com.google.gson.JsonObject
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าหลักของ wiki: ช่องค้นหา + dropdown กรอง region / type / สถานะจับ
 * แล้วแสดงการ์ดมอนเป็น grid ที่เลื่อนได้ กดการ์ดเพื่อเปิด [WkDetailScreen]
 */
@Environment(EnvType.CLIENT)
class WkMainScreen(parent: class_437? = null) : WkBaseScreen("Pokemon Wiki", parent) {

    /**
     * With these constants, three full-size rows need CARD_H * MAX_ROWS + GAP * 2 = 168 px of grid
     * height, which is the threshold drawBody uses to pick full-size cards.
     */
    private companion object {
        const val CARD_W     = 46
        const val CARD_H     = 54   // การ์ดใหญ่สุด: เลข dex + icon + ชื่อ
        const val CARD_H_MID = 46
        const val CARD_H_MIN = 36   // การ์ดเล็กสุด
        const val GAP        = 3
        const val MAX_COLS   = 9
        const val MAX_ROWS   = 3
        const val NAME_SCALE = 0.8f
    }

    // เปลี่ยนหน้า = เลื่อน grid กลับบนสุด
    private var page: Int
        get() = 0
        set(value) {
            // Any assignment ignores its value and only snaps the grid to the top, and reading
            // always gives 0, so the dropdown callbacks use `page = 0` purely as a reset.
            smoothScroll.jump(0)
        }
    private val search = WkField(placeholder = "", maxLength = 32)
    private val regionFilter = Dropdown("region")
    private val typeFilter = Dropdown("type")
    private val statusFilter = Dropdown("status")

    // เลื่อน grid การ์ดแบบนุ่ม
    private val smoothScroll = SmoothScroll(57f)

    // ตำแหน่งที่วาง panel ของ dropdown แต่ละอัน
    private var anchorRegion = intArrayOf(0, 0)
    /**
     * These stay at (0, 0) until drawBody has placed the dropdown buttons at least once, and they
     * are only refreshed while the buttons fit.
     */
    private var anchorType = intArrayOf(0, 0)
    private var anchorStatus = intArrayOf(0, 0)

    /**
     * The request goes out on every construction, so returning to a fresh instance re-requests the
     * caught set.
     */
    init {
        // ขอสถานะจับทุกครั้งที่เปิดหน้านี้
        WkClientState.send("caught", JsonObject())
    }

    // แคชผลกรอง: คำค้น/filter เดิมและ stamp เดิม → ใช้รายการเดิม
    private var cached: List<WkMonView> = emptyList()
    /**
     * An example key is "pika|kanto||caught", built from the search text and each dropdown's
     * selections joined with commas.
     */
    private var cacheKey = ""
    private var cacheStamp: Long = -1L

    private fun visible(): List<WkMonView> {
        val index = WkClientState.index ?: return emptyList()
        val key = "${search.text}|${regionFilter.selected.joinToString(",")}|" +
            "${typeFilter.selected.joinToString(",")}|${statusFilter.selected.joinToString(",")}"
        // A stamp change with the same key still recomputes, so new server data refreshes the
        // list.
        if (key == cacheKey && WkClientState.stamp == cacheStamp) return cached
        val q = search.text.trim().lowercase()
        // A query like "25" also parses as a number and matches dex 25 exactly, alongside any name
        // or key containing "25".
        val num = q.toIntOrNull()
        val caught = WkClientState.caught
        val wantCaught = "caught" in statusFilter.selected
        val wantMissing = "missing" in statusFilter.selected
        // All four conditions must hold. An empty selection or empty query passes everything for
        // that condition.
        cached = index.monList.filter { m ->
            // สถานที่: set ว่าง = ไม่กรอง; มีเลือก = เกิดได้ใน region ที่เลือก "อย่างน้อย" 1 อัน
            (regionFilter.selected.isEmpty() || m.regions.any { it in regionFilter.selected }) &&
                // ประเภท: เป็น type ที่เลือกใดประเภทหนึ่ง
                (typeFilter.selected.isEmpty() || m.types.any { it in typeFilter.selected }) &&
                // สถานะ: ทั้งคู่/ไม่มีทั้งคู่ = ไม่กรอง
                (!(wantCaught xor wantMissing) || caught.contains(m.k) == wantCaught) &&
                // ค้น: หมายเลขตรง / ชื่อ / key / type
                (q.isEmpty() || (num != null && m.n == num) ||
                    m.d.lowercase().contains(q) || m.k.contains(q) ||
                    m.types.any { it.startsWith(q) })
        }
        // The scroll only resets when the filters change, not when only the stamp moves, so a data
        // refresh keeps the reader's place.
        if (key != cacheKey) smoothScroll.jump(0)
        cacheKey = key
        cacheStamp = WkClientState.stamp
        return cached
    }

    private fun regionOptions(): List<Pair<String, String>> =
        WkClientState.index?.regionList?.map { it.id to it.label } ?: emptyList()
    private fun typeOptions(): List<Pair<String, String>> {
        // The list falls back to WkTypes.ORDER when there is no index or its type list is empty.
        // For example, live [fire, cosmic, water] becomes the ORDER-sorted fire and water,
        // followed by cosmic.
        val live = WkClientState.index?.typeList?.takeIf { it.isNotEmpty() } ?: WkTypes.ORDER
        // type ที่รู้จักเรียงตาม ORDER ก่อน แล้วต่อท้ายด้วย type อื่นเรียงตามตัวอักษร
        val known = WkTypes.ORDER.filter { it in live }
        val extra = live.filter { it !in WkTypes.ORDER }.sorted()
        return (known + extra).map { it to WkTypes.label(it) }
    }
    private fun statusOptions(): List<Pair<String, String>> = listOf(
        "caught" to WkText.caught,
        "missing" to WkText.missing,
    )

    // ───── layout ─────
    override fun panelWidth(): Int = 468
    override fun panelHeight(): Int = 257
    override fun footerHeight(): Int = 18

    /**
     * The button text is empty for no selection, the option's label for one selection, and the
     * count (for example "3") for several.
     */
    private fun summary(d: Dropdown, options: List<Pair<String, String>>): String = when (d.count) {
        0 -> ""
        1 -> options.firstOrNull { it.first == d.selected.first() }?.second ?: ""
        else -> "${d.count}"
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        var y = contentTop + 3
        if (WkClientState.index == null) {
            // ยังไม่มี index: แสดงสถานะถ้ามี ไม่งั้นแสดงกำลังโหลด
            val status = WkClientState.status.ifEmpty { WkText.loading }
            context.method_25300(field_22793, status, panelX + panelW / 2, contentTop + 20, 0xC8C8CC)
            return
        }

        val regionOpts = regionOptions()
        val typeOpts = typeOptions()
        val statusOpts = statusOptions()

        // แถวค้นหา + dropdown — ช่องค้นหากินที่ที่เหลือ
        val btnH = 15
        // Each button is sized to its label plus 26 px and capped at 120. The type button is
        // measured with a fixed sample type name.
        val regionW = (WkUi.width("${WkText.region}: ${WkText.all}") + 26).coerceAtMost(120)
        val typeW = (WkUi.width("${WkText.type}: Electric") + 26).coerceAtMost(120)
        val statusW = (WkUi.width("${WkText.status}: ${WkText.missing}") + 26).coerceAtMost(120)
        // The extra 8 covers the two 4 px gaps between the three buttons.
        val dropTotal = regionW + typeW + statusW + 8
        val fieldW = (contentW - dropTotal - GAP * 2).coerceAtLeast(60)
        search.placeholder = WkText.search
        // dropdown เปิดอยู่ → เลิกโฟกัสช่องค้นหา
        if (anyDropdownOpen()) search.focused = false
        search.setBounds(contentLeft, y, fieldW, btnH)
        search.render(context)
        val sx = contentRight - dropTotal
        // แสดง dropdown เฉพาะเมื่อกว้างพอ
        if (dropTotal <= contentW - 70) {
            anchorRegion = intArrayOf(sx, y + btnH + 2)
            dropdownButton(context, sx, y, regionW, btnH, mouseX, mouseY, regionFilter,
                WkText.region, summary(regionFilter, regionOpts))
            anchorType = intArrayOf(sx + regionW + 4, y + btnH + 2)
            dropdownButton(context, sx + regionW + 4, y, typeW, btnH, mouseX, mouseY, typeFilter,
                WkText.type, summary(typeFilter, typeOpts))
            anchorStatus = intArrayOf(sx + regionW + typeW + 8, y + btnH + 2)
            dropdownButton(context, sx + regionW + typeW + 8, y, statusW, btnH,
                mouseX, mouseY, statusFilter, WkText.status, summary(statusFilter, statusOpts))
        } else {
            closeDropdowns() // หน้าแคบ ไม่มีปุ่มรับ → กัน panel ค้าง
        }
        y += btnH + 4
        WkUi.rule(context, contentLeft, y, contentW)
        y += 4

        // grid การ์ด = พื้นที่ที่เหลือ
        val gridTop = y
        // เว้นแถวข้อมูลท้าย content
        val gridBottom = contentBottom - 16
        val gridH = gridBottom - gridTop
        if (gridH < CARD_H_MIN) {
            context.method_25300(field_22793, WkText.tooSmall, panelX + panelW / 2, gridTop + 4, 0xC8C8CC)
            return
        }

        // ความสูงการ์ดตามพื้นที่ grid: สูงพอ 3 แถวเต็ม = การ์ดใหญ่
        val cardH = when {
            // For example, gridH 168 or more gives 54 px cards, 46 to 167 gives 46 px, and 36 to
            // 45 gives 36 px. Anything below 36 already returned.
            gridH >= CARD_H * MAX_ROWS + GAP * (MAX_ROWS - 1) -> CARD_H
            gridH >= CARD_H_MID -> CARD_H_MID
            else -> CARD_H_MIN
        }
        // The 8 px reserved for the scrollbar comes off first. For example, contentW 450 gives
        // (445) / 49 = 9 columns, which is also the cap.
        val cols = ((contentW - 8 + GAP) / (CARD_W + GAP)).coerceIn(1, MAX_COLS)
        val rows = ((gridH + GAP) / (cardH + GAP)).coerceIn(1, MAX_ROWS)
        val pitch = cardH + GAP
        val list = visible()
        // This is a ceiling division. For example, 10 entries in 9 columns need 2 rows.
        val totalRowsY = (list.size + cols - 1) / cols
        val viewH = rows * pitch - GAP
        val fullH = (totalRowsY * pitch - GAP).coerceAtLeast(0)
        // The scroll range is the full content height minus the visible height, clamped at 0 so
        // short lists cannot scroll.
        val scroll = smoothScroll.tick((fullH - viewH).coerceAtLeast(0))
        val gridW = cols * CARD_W + (cols - 1) * GAP
        // จัด grid กลางแนวนอน เว้นที่ให้ scrollbar
        val gridX = contentLeft + (contentW - 8 - gridW) / 2

        // grid scroll ผ่าน GUI scissor — dropdown เป็น overlay เห็นเต็ม
        val gridBottomV = gridTop + viewH
        val inGrid = mouseX >= gridX && mouseX < gridX + gridW &&
            mouseY >= gridTop && mouseY < gridBottomV
        // Coordinates of -1 keep cards that are partly drawn outside the clipped grid from
        // reacting to the pointer.
        val mx = if (inGrid) mouseX else -1
        val my = if (inGrid) mouseY else -1
        context.method_44379(gridX - 1, gridTop, gridX + gridW + 1, gridBottomV)
        // For example, scroll 80 with pitch 57 starts at row 1, drawn at gridTop + 57 - 80 =
        // gridTop - 23, and the clip hides the cut-off part.
        val firstRow = scroll / pitch
        // The inclusive range draws one extra row so the partially revealed row at the bottom is
        // filled while scrolling.
        for (r in 0..rows) {
            val row = firstRow + r
            for (c in 0 until cols) {
                val i = row * cols + c
                if (i >= list.size) break
                val cx = gridX + c * (CARD_W + GAP)
                val cy = gridTop + row * pitch - scroll
                drawCard(context, list[i], cx, cy, cardH, mx, my, gridTop, gridBottomV)
            }
        }
        // The queued number and name text is flushed before the clip ends, so it stays inside the
        // grid and lands on top of the icons.
        flushOverIcons(context)
        context.method_44380()
        // scrollbar ข้าง grid; ลากแล้วเลื่อน grid
        scrollbar(context, gridX + gridW + 4, gridTop, viewH, fullH, viewH, scroll) {
            smoothScroll.drag(it)
        }

        if (list.isEmpty()) {
            context.method_25300(field_22793, WkText.noMatch, panelX + panelW / 2, gridTop + 16, 0xC8C8CC)
        }

        // The footer line shows the filtered count, and adds the size of the whole caught set only
        // when that set is non-empty.
        val info = buildString {
            append(WkLang.pick("§7${list.size} ตัว", "§7${list.size} entries"))
            if (WkClientState.caught.isNotEmpty()) {
                append(" · §a${WkText.caught} ${WkClientState.caught.size}")
            }
        }
        context.method_51433(field_22793, WkUi.trimW(info, contentW), contentLeft, contentBottom - 12, 0xC8C8CC, false)
    }

    // ───── dropdown panels วาดทับสุด ─────
    override fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {
        // Each panel uses the anchor recorded during the previous drawBody. Changing a selection
        // resets the scroll through the page setter.
        dropdownPanel(context, mouseX, mouseY, regionFilter, anchorRegion[0], anchorRegion[1],
            regionOptions()) { page = 0 }
        dropdownPanel(context, mouseX, mouseY, typeFilter, anchorType[0], anchorType[1],
            typeOptions(), WkTypes::color) { page = 0 }
        dropdownPanel(context, mouseX, mouseY, statusFilter, anchorStatus[0], anchorStatus[1],
            statusOptions()) { page = 0 }
    }

    /** การ์ดมอน: พื้น + ขอบบน + แถบสีประเภท + icon + เลข/ชื่อ; hover มีกรอบทอง,
     *  ยังไม่จับ = เลขและชื่อเป็นสีแดง */
    private fun drawCard(context: class_332, mon: WkMonView, x: Int, y: Int, cardH: Int,
                         mouseX: Int, mouseY: Int, clipTop: Int, clipBottom: Int) {
        // dropdown เปิดอยู่ = ไม่ hover การ์ด
        val hovered = !anyDropdownOpen()
                && mouseX in x until x + CARD_W && mouseY in y until y + cardH && inContent(mouseY.toDouble())
        // Caught cards get a near-opaque dark background, and missing cards get a translucent red
        // tint that deepens on hover.
        val caught = mon.k in WkClientState.caught

        // สีพื้นการ์ดตามสถานะจับ / hover
        val bg = when {
            caught && hovered -> 0xDD27272C.toInt()
            caught -> 0xCC1E1E22.toInt()
            hovered -> 0x66C04452
            else -> 0x3AA03040
        }
        context.method_25294(x, y, x + CARD_W, y + cardH, bg)
        val rim = when {
            hovered -> 0xFFF2C94C.toInt()   // ทอง
            caught -> 0x22FFFFFF
            else -> 0x55FF8A8A
        }
        context.method_25294(x, y, x + CARD_W, y + 1, rim)
        if (hovered) GameUi.frame(context, x, y, CARD_W, cardH, 0xFFF2C94C.toInt())
        WkUi.typeStripe(context, x, y + 1, 3, cardH - 2, mon.types) // แถบสีประเภท
        // ชื่ออยู่ล่างสุดเสมอ icon อยู่กลางพื้นที่ระหว่างเลขกับชื่อ
        val nameY = y + cardH - 10
        val artTop = y + 11
        // artH works out to cardH - 23, which is 31 for 54 px cards (2x icon) and 23 or 13 for the
        // smaller cards (1x icon).
        val artH = nameY - 2 - artTop
        val stack: class_1799 = WkPoke.icon(mon.k)
        if (!stack.method_7960()) {
            val s = if (artH >= 30) 2f else 1f // ใบเล็กอย่าให้ icon 2x ชนตัวเลข
            val px = (16 * s).toInt()
            // For a 2x icon on a 54 px card, this places it at x + 7 and artTop + (31 - 32) / 2 =
            // artTop + 0.
            val ix = x + (CARD_W - px) / 2
            val iy = artTop + (artH - px) / 2
            // The push/pop pair keeps the translate and scale local to this icon, so later cards
            // draw at normal size.
            context.method_51448().method_22903()
            context.method_51448().method_22904(ix.toDouble(), iy.toDouble(), 0.0)
            context.method_51448().method_22905(s, s, 1f)
            context.method_51427(stack, 0, 0)
            context.method_51448().method_22909()
        }
        // ตัวอักษร (เลข/ชื่อ) วาด "หลัง" icon — ลงคิวไว้ แล้วปล่อยทีเดียวตอน flushOverIcons
        overIcons {
            it.method_51433(field_22793, mon.dexText, x + 5, y + 3, if (caught) 0xC8C8CC else 0xFF7B7B, false)
            // ★ มุมขวาบนของมอนตำนาน
            if (mon.lg) it.method_51433(field_22793, "§6★", x + CARD_W - 9, y + 3, 0xFFFFFF, false)
            // ชื่อบรรทัดเดียว ย่อ 0.8 เท่า
            WkUi.drawScaledCentered(it, mon.d, x + CARD_W / 2, nameY, CARD_W - 6,
                NAME_SCALE, if (caught) 0xFFFFFF else 0xFF7B7B)
        }

        // The hit area is given the grid's visible top and bottom along with the card rectangle.
        rowHit(x, y, CARD_W, cardH, clipTop, clipBottom) {
            field_22787?.method_1507(WkDetailScreen(mon.k, "", this))
        }
        if (hovered) {
            // tooltip: ชื่อ + เลข / ประเภท / ร่างพิเศษ / สถานะจับ / ตำนาน
            val lines = ArrayList<String>(5)
            lines += "\u00A7f${mon.d}  \u00A77#${mon.dexText}"
            if (mon.types.isNotEmpty())
                lines += "\u00A77${mon.types.joinToString(" / ") { WkTypes.label(it) }}"
            // ร่างพิเศษ: บอกจำนวนใน tooltip
            if (mon.f > 0) lines += "\u00A77${
                WkLang.pick("ร่างพิเศษ ${mon.f} ร่าง", "${mon.f} extra forms")}"
            lines += if (caught) "\u00A7a${WkText.caught}" else "\u00A7c${WkText.missing}"
            if (mon.lg) lines += "\u00A76\u2605 ${WkText.legendSystem}"
            hover(lines, mouseX, mouseY)
        }
    }

    /** header: ปุ่ม Admin ชิดขวา (op เท่านั้น) */
    override fun drawHeader(context: class_332, mouseX: Int, mouseY: Int) {
        super.drawHeader(context, mouseX, mouseY)
        // "What spawns here" opens the biome screen, for every player
        val hereW = WkUi.width(WkText.titleBiomeHere) + 16
        button(context, panelX + 48, panelY + 4, hereW, 15, mouseX, mouseY, 0xAA22324E.toInt(),
            WkText.titleBiomeHere) { field_22787?.method_1507(WkBiomeScreen(this)) }
        // Only the Admin button depends on operator status. The biome button above is drawn for
        // every player.
        if (!WkClientState.isOp) return // Admin = สิทธิ์ op ล้วน
        val adminW = WkUi.width(WkText.admin) + 16
        var bx = headerRight - adminW
        // Below panelX + 80 the Admin button would crowd the header title and the biome button, so
        // it is left out.
        if (bx < panelX + 80) return // header แคบเกินไป — ซ่อนปุ่ม
        button(context, bx, panelY + 4, adminW, 15, mouseX, mouseY, 0xCC7A38C6.toInt(),
            WkText.admin) {
            field_22787?.method_1507(WkAdminScreen(this))
        }
    }

    // ───── routing ─────
    // คลิกนอก content = เลิกโฟกัสช่องค้นหา
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean =
        if (!inContent(mouseY)) { search.focused = false; false }
        else search.mouseClicked(mouseX, mouseY)
    override fun keysHandled(keyCode: Int): Boolean = search.keyPressed(keyCode)
    override fun charsHandled(chr: Char): Boolean = search.charTyped(chr)
    /**
     * An open dropdown consumes the wheel first. Otherwise the grid scrolls, and the event is
     * always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        if (dropdownScrolled(vAmount)) return true
        smoothScroll.wheel(vAmount) // เลื่อน grid
        return true
    }
}
