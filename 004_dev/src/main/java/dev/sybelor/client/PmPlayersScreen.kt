/*
 * Shows a paged, searchable list of players with their premium status, and lets the user pick one
 * to grant days to, set days for or revoke. Everything shown comes from PmClientState.state, and
 * every action goes out through PmClientState.send with the current search text and page. drawBody
 * fires any delayed search that is due, lays out the search bar, pager, control row and optional
 * tier chips, then draws the scrolled rows. The input overrides pass clicks, keys, characters and
 * the wheel to the two fields and the smooth scroll.
 */
package dev.sybelor.client

import com.google.gson.JsonObject

import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PmPlayersScreen(parent: class_437?) : PmBaseScreen("Premium — Players", parent) {

    companion object {
        /**
         * Spacing between rows; each row is painted 2 pixels shorter, which leaves a gap between
         * neighbours.
         */
        private const val ROW_H = 24
        /**
         * Wait time after the last edit of the search text before a query is sent.
         */
        private const val TYPE_DELAY_MS = 300L
    }

    override fun panelWidth(): Int = 460

    /**
     * An empty value means nothing is selected; give and the enabled state of Give and Set both
     * check for it.
     */
    private var selectedUuid = ""
    private var selectedName = ""

    private val search = PmField(placeholder = "ค้นหาชื่อผู้เล่น", maxLength = 32)
    private val daysField = PmField(placeholder = "30", maxLength = 4).apply { text = "30" }
    private var page = 0
    /**
     * Stays blank until a chip is clicked, and give sends it blank in that case, even though the
     * chip row then highlights the first tier.
     */
    private var tierId = ""
    private val sm = SmoothScroll(18f)
    /**
     * Reading gives the smoothed position; assigning jumps straight to a value.
     */
    private var scroll: Int
        get() = sm.value
        set(v) = sm.jump(v)
    /**
     * Zero means no search is pending; otherwise it holds the wall-clock time in milliseconds at
     * which drawBody should call refresh.
     */
    private var queryDueAt = 0L

    init {
        daysField.onCommit = { give(false) }
        // Pressing commit in the search field queries at once instead of waiting for the typing
        // delay.
        search.onCommit = { refresh() }
        // หน่วงการค้นหาไว้จนกว่าจะหยุดพิมพ์
        search.onChange = {
            page = 0
            queryDueAt = System.currentTimeMillis() + TYPE_DELAY_MS
        }
        // First sync, with empty search text and page 0.
        refresh()
    }

    private val state get() = PmClientState.state

    private fun refresh() {
        // Clearing the due time first means a delayed query that is still pending will not send
        // the same search a second time.
        queryDueAt = 0L
        sync(search.text, page)
    }

    /** ความสูงส่วนควบคุมเหนือรายการ (เพิ่มแถวรุ่นเมื่อมีหลายรุ่น) */
    private fun topH(): Int = if ((state?.tierList?.size ?: 0) > 1) 62 else 44

    /**
     * With one tier and 3 players this is 44 + 3×24 + 6 = 122, capped at availableContentH. The
     * floor of 74 is applied last, so it wins if the available height is smaller.
     */
    override fun contentHeight(): Int {
        val rows = (state?.playerList?.size ?: 0).coerceAtLeast(1)
        return (topH() + rows * ROW_H + 6).coerceAtMost(availableContentH())
            .coerceAtLeast(topH() + ROW_H + 6)
    }

    override fun drawBody(g: class_332, mx: Int, my: Int, td: Float) {
        // Runs the delayed search at frame time: a key pressed at t sets the due time to t+300,
        // and the first frame drawn after that sends the query.
        if (queryDueAt != 0L && System.currentTimeMillis() >= queryDueAt) refresh()
        val s = state ?: return
        var y = contentTop + 2
        // แถบค้นหา
        val pageW = 58
        // Leaves room for the 58-pixel pager plus a 6-pixel gap, but never drops below 60.
        val sw = (bodyW - pageW - 6).coerceAtLeast(60)
        search.setBounds(contentLeft, y, sw, 16)
        search.render(g)
        // ตัวเลือกหน้า
        val pages = s.playerPages.coerceAtLeast(1)
        val pnl = contentLeft + bodyW - pageW
        // Both pager buttons step from the page the server reported, not the local page, and are
        // clamped to 0…pages−1.
        button(g, pnl, y, 16, 16, mx, my, 0xAA22324E.toInt(), "‹", s.playerPage > 0) {
            page = (s.playerPage - 1).coerceAtLeast(0); refresh()
        }
        // Centered at pnl + 29, the middle of the 58-pixel pager.
        g.method_25300(field_22793, "§7${s.playerPage + 1}/$pages", pnl + 29, PmUi.centerY(y, 16), 0xFFFFFF)
        button(g, pnl + pageW - 16, y, 16, 16, mx, my, 0xAA22324E.toInt(), "›", s.playerPage < pages - 1) {
            page = (s.playerPage + 1).coerceAtMost(pages - 1); refresh()
        }
        y += 20
        // แถวควบคุม: label · ช่องวัน · Give · Set (ปุ่มอยู่ชิดขวาเสมอ)
        val setW = 44
        val giveW = 52
        val fieldW = 40
        // Laid out right to left from the right edge R: Set at R−44, Give at R−100, the days field
        // at R−144, then the label just left of the field.
        val setX = contentLeft + bodyW - setW
        val giveX = setX - giveW - 4
        val fieldX = giveX - fieldW - 4
        val lblR = fieldX - PmUi.width("วัน") - 4
        val hasSel = selectedUuid.isNotEmpty()
        val lbl = if (hasSel) "§fเลือก: $selectedName" else "§7คลิกชื่อในรายการเพื่อเลือก"
        // The selection label is trimmed to the space left of the days label, with a minimum width
        // of 10.
        g.method_51433(field_22793, PmUi.trimW(lbl, (lblR - contentLeft - 6).coerceAtLeast(10)), contentLeft, PmUi.centerY(y, 16), 0xFFFFFF, false)
        g.method_51433(field_22793, "§7วัน", lblR, PmUi.centerY(y, 16), 0xA8B0C0, false)
        daysField.setBounds(fieldX, y, fieldW, 16)
        daysField.render(g)
        button(g, giveX, y, giveW, 16, mx, my, 0xCC1EA64C.toInt(), "Give", hasSel) { give(false) }
        button(g, setX, y, setW, 16, mx, my, 0xEE3478D8.toInt(), "Set", hasSel) { give(true) }
        y += 20
        // แถวรุ่น
        if (s.tierList.size > 1) {
            val opts = s.tierList.map { it.id to it.name }
            // With no chip chosen yet, the first tier is shown as current.
            val cur = tierId.ifBlank { s.tierList.firstOrNull()?.id ?: "" }
            chipRow(g, contentLeft, y - 2, contentLeft + bodyW, mx, my, opts, cur) { tierId = it }
        }

        // ---- รายการผู้เล่น (เลื่อนเฉพาะรายการ) ----
        val listTop = contentTop + topH()
        // The list starts topH below the content top, the same offset contentHeight reserves.
        val listBot = contentBottom - 2
        val listH = (listBot - listTop).coerceAtLeast(ROW_H)
        val rows = s.playerList
        val totalRowsH = rows.size * ROW_H
        // The maximum scroll is the overflow: 10 rows (240) in a 150-pixel list allow 90, and a
        // list that fits allows 0.
        sm.tick((totalRowsH - listH).coerceAtLeast(0))

        // With no rows, the message depends on whether a search is active, and the method returns
        // before any list drawing.
        if (rows.isEmpty()) {
            val msg = if (search.text.isBlank()) "§7ยังไม่มีใครมี Premium — พิมพ์ชื่อเพื่อค้นหาผู้เล่นแล้วกด Give" else "§7ไม่พบผู้เล่นชื่อนี้"
            g.method_25300(field_22793, msg, panelX + panelW / 2, listTop + 16, 0xFFFFFF)
            return
        }
        // An 8-pixel scrollbar column appears only when the rows overflow, and the rows are
        // narrowed to make room for it.
        val barW = if (totalRowsH > listH) 8 else 0
        val rowW = contentW - barW
        g.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBot)
        rows.forEachIndexed { i, p ->
            val ry = listTop + i * ROW_H - scroll
            // Rows entirely outside the list are skipped; with scroll 30, row 0 has ry =
            // listTop−30, so ry+24 < listTop.
            if (ry + ROW_H < listTop || ry > listBot) return@forEachIndexed
            drawRow(g, p, contentLeft, ry, rowW, mx, my, listTop, listBot, i)
        }
        g.method_44380()
        if (totalRowsH > listH) {
            scrollbar(g, contentRight - 3, listTop, listH, totalRowsH, listH, scroll) { sm.drag(it) }
        }
    }

    private fun drawRow(g: class_332, p: PmPlayerView, x: Int, y: Int, w: Int, mx: Int, my: Int, clipTop: Int, clipBot: Int, idx: Int) {
        val selected = p.uuid == selectedUuid
        // The vertical hover range is clipped to the list, so a partly hidden row reacts only to
        // its visible part.
        val hovered = mx in x until (x + w) && my in y.coerceAtLeast(clipTop) until (y + ROW_H).coerceAtMost(clipBot)
        // พื้นหลังแถวลายอ่อน + เส้นคั่น
        val bg = when {
            // Selection outranks hover, which outranks the alternating stripes.
            selected -> 0xFF33302A.toInt()
            hovered -> 0xFF27272C.toInt()
            idx % 2 == 0 -> 0xFF1E1E22.toInt()
            else -> 0xFF1A1A1E.toInt()
        }
        g.method_25294(x, y, x + w, y + ROW_H - 2, bg)
        // แถบเน้นซ้ายเมื่อเลือก
        if (selected) g.method_25294(x, y, x + 2, y + ROW_H - 2, 0xFFF2C94C.toInt())

        // ปุ่ม Revoke ขวาสุด (เฉพาะคนที่ active)
        val actW = if (p.active) 16 else 0
        // Active players get a 16-pixel revoke slot at the right end; inactive rows have none.
        val actX = x + w - actW - 4
        // เวลาเหลือแสดงเด่น (ชิดขวา ก่อนปุ่ม)
        val timeRight = if (p.active) actX - 6 else x + w - 6
        val leftStr = if (p.active) "§a${p.leftText}" else "§7${p.leftText}"
        // The remaining-time text is capped at half the row width.
        val leftW = (PmUi.width(leftStr) + 4).coerceAtMost(w / 2)
        val leftX = timeRight - leftW
        // ชื่อ แถบบน, แท็ก/รวม แถบล่าง (มีระยะไม่ทับกัน)
        val line1W = (leftX - x - 12).coerceAtLeast(30)
        // The first line is at least 30 pixels wide, even if this runs into the time text.
        val nameCol = if (p.active) "§f" else "§7"
        val dot = if (p.online) " §a●" else ""
        val nameStr = nameCol + p.name
        // The name is trimmed to leave room for the online dot, so the dot is always drawn.
        val nameDraw = (line1W - PmUi.width(dot)).coerceAtLeast(10)
        g.method_51433(field_22793, PmUi.trimW(nameStr, nameDraw) + dot, x + 6, y + 3, 0xFFFFFF, false)

        // A tier "Gold" with 45 total days gives "Gold · รวม 45 วัน"; with neither, the
        // never-had-premium text is used.
        val line2 = buildString {
            if (p.tier.isNotBlank()) append("§7" + p.tier)
            if (p.totalDays > 0) {
                if (isNotEmpty()) append(" §8· ")
                append("§8รวม ${p.totalDays} วัน")
            }
            if (isEmpty()) append("§8ยังไม่เคยมี Premium")
        }
        g.method_51433(field_22793, PmUi.trimW(line2, line1W), x + 6, y + 13, 0xA8B0C0, false)

        // เวลาเหลือ (สีเขียวเมื่อยังเหลือ)
        g.method_51433(field_22793, PmUi.trimW(leftStr, leftW), leftX, PmUi.centerY(y, ROW_H - 2), 0xFFFFFF, false)

        // คลิกเลือก (กว้างถึงก่อนปุ่ม)
        rowHit(x, y, w - actW - 8, ROW_H - 2, clipTop, clipBot) {
            // Reached through the row hit area, which stops actW + 8 pixels short of the right
            // edge so it does not cover the revoke button.
            selectedUuid = p.uuid
            selectedName = p.name
            setStatus("§7เลือก §f${p.name}")
        }
        if (p.active) {
            // The pointer also has to be inside the list bounds, so a clipped button is not
            // highlighted.
            val overBtn = mx in actX until (actX + actW) && my in (y + 4) until (y + ROW_H - 4) && my in clipTop until clipBot
            g.method_25300(field_22793, if (overBtn) "§c✖" else "§7✖", actX + actW / 2, PmUi.centerY(y, ROW_H - 2), 0xFFFFFF)
            rowHit(actX, y + 2, actW, ROW_H - 6, clipTop, clipBot) {
                setStatus("§eยกเลิก Premium ของ ${p.name} แล้ว")
                // Sends the search text and page along with the uuid, matching the fields give
                // sends.
                PmClientState.send("revoke", JsonObject().apply {
                    addProperty("uuid", p.uuid); addProperty("q", search.text); addProperty("page", page)
                })
            }
        }
    }

    /**
     * replace selects "setdays" over "grant". The status line is set before sending, so it reports
     * success before any reply arrives.
     */
    private fun give(replace: Boolean) {
        if (selectedUuid.isEmpty()) { setStatus("§cเลือกผู้เล่นก่อน"); return }
        // Surrounding spaces are ignored; "" and non-numbers give null, and "0030" becomes 30.
        val d = daysField.text.trim().toIntOrNull()
        if (d == null || d <= 0) { setStatus("§cจำนวนวันต้องเป็นตัวเลขมากกว่า 0"); return }
        setStatus(if (replace) "§aตั้งเป็น $d วันให้ $selectedName แล้ว" else "§aให้ $selectedName $d วันแล้ว")
        PmClientState.send(if (replace) "setdays" else "grant", JsonObject().apply {
            addProperty("uuid", selectedUuid); addProperty("name", selectedName)
            addProperty("days", d); addProperty("tierId", tierId)
            addProperty("q", search.text); addProperty("page", page)
        })
    }

    override fun drawFooter(g: class_332, mx: Int, my: Int) {
        // The Back button is at most 90 pixels wide, or a third of the panel if that is smaller.
        val backW = 90.coerceAtMost(panelW / 3)
        button(g, panelX + panelW - backW - 8, footerY, backW, 18, mx, my, 0xAA22324E.toInt(), "Back") { back() }
        // สถิติสั้น ๆ อยู่ข้างเดียวกับปุ่ม Back (ล้นไม่ทับ)
        val statX = panelX + 8
        val avail = panelX + panelW - backW - 8 - 6 - statX
        // Stats are skipped when less than 60 pixels remain beside the Back button.
        if (avail < 60) return
        val s = state
        val stat = if (s != null) "§7พบ §f${s.playerTotal} §7รายการ §8· §7ใช้งานอยู่ §f${s.activeCount} §7คน" else ""
        g.method_51433(field_22793, PmUi.trimW(stat, avail), statX, PmUi.centerY(footerY, 18), 0xA8B0C0, false)
    }


    override fun fieldsClicked(mx: Double, my: Double): Boolean {
        if (!inContent(my)) return false
        // Both fields are always called, with no short-circuit, so each one sees the click.
        val a = search.mouseClicked(mx, my); val b = daysField.mouseClicked(mx, my); return a || b
    }

    override fun keysHandled(keyCode: Int): Boolean {
        // Short-circuits, so the search field gets first claim on a key.
        return search.keyPressed(keyCode) || daysField.keyPressed(keyCode)
    }

    override fun charsHandled(chr: Char): Boolean {
        // Non-digit characters are consumed and dropped while the days field has focus.
        if (daysField.focused && !chr.isDigit()) return true
        return search.charTyped(chr) || daysField.charTyped(chr)
    }

    /**
     * The wheel is always consumed and scrolls the player list wherever the pointer is.
     */
    override fun method_25401(mx: Double, my: Double, dx: Double, dy: Double): Boolean {
        // เลื่อนเฉพาะลิสต์ผู้เล่น
        sm.wheel(dy); return true
    }
}
