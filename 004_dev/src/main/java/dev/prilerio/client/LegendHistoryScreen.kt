/*
 * Shows a paged, searchable list of legend spawn records read from ClientHistoryState.page, with
 * consecutive rows of the same date grouped under a day header. method_25426 computes all position
 * fields, and rebuild, the list renderer and the mouse handlers all read them, so it must run
 * first. Every search, page step or refresh is sent as a LegendHistoryQueryPayload through submit;
 * the screen never edits the page itself. onPage resets scroll and status and regroups items from
 * whatever page ClientHistoryState holds. Typing starts a short countdown that method_25393 ticks
 * down before sending one request, and status messages expire the same way.
 */
package dev.prilerio.client

import dev.prilerio.HistoryPage
import dev.prilerio.HistoryRow
import dev.prilerio.net.LegendHistoryQueryPayload
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_437

/**
 * The screen keeps its own layout, scroll and search-timer state, but reads rows through the page
 * getter, so each access sees the page ClientHistoryState holds at that moment.
 */
@Environment(EnvType.CLIENT)
class LegendHistoryScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Legend Spawn History")) {

    companion object {
        const val C_SHADOW = 0x55000000
        const val C_BORDER = 0x33FFFFFF
        val C_BODY_TOP = 0xE6222240.toInt()
        val C_BODY_BOT = 0xE6101022.toInt()
        const val C_ACCENT = 0x3AFFC24D
        const val C_ACCENT0 = 0x00FFC24D

        val WHITE = 0xFFFFFFFF.toInt()
        val GOLD = 0xFFF2C94C.toInt()
        val GRAY = 0xFF8A8A92.toInt()
        val DIM = 0xFF8B8B9E.toInt()
        val TIME_COL = 0xFF9FD0FF.toInt()
        val DISABLED = 0xFF6A6A78.toInt()

        // heights of a spawn row and of a day header
        private const val ROW_H = 22
        private const val SEP_H = 14

        private const val HINT =
            "ชื่อผู้เล่น · ชื่อเทพ · 11/08/2026 · 08/2026 · 2026 · d:11 m:8 y:2026"

        /**
         * Built once when the companion loads, from a sound id in the cobblemon namespace.
         */
        private val CLICK = class_3414.method_47908(
            class_2960.method_60655("cobblemon", "item.pokedex.click")
        )

        /**
         * Plays CLICK with 0.8 and 0.6 through method_4873. Any exception is swallowed, so a
         * failed sound never stops the button action that follows it.
         */
        fun click() {
            try {
                class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4757(CLICK, 0.8f, 0.6f))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Fallback panel size; method_25426 overwrites all four from the screen size.
     */
    private var panelX = 0
    private var panelY = 0
    private var panelW = 520
    private var panelH = 400

    /**
     * Layout cache filled by method_25426 and read by drawing, hit tests and scroll math; every
     * value stays 0 until that method runs.
     */
    private var listX = 0
    private var listY = 0
    private var listW = 0
    private var listBottom = 0
    private var rowRight = 0
    private var colTimeX = 0
    private var colPlayerX = 0
    private var colPlayerW = 0
    private var colLegendX = 0
    private var colLegendW = 0
    private var hintY = 0
    private var headerY = 0
    private var pageLabelL = 0
    private var pageLabelR = 0

    private val buttons = ArrayList<UiButton>()
    private lateinit var searchField: UiTextField

    private val page: HistoryPage get() = ClientHistoryState.page

    /** A grouped row: either a day header or a spawn. */
    private sealed class Item {
        class Day(val date: String, val count: Int) : Item()
        class Spawn(val row: HistoryRow) : Item()
    }

    /**
     * Flat display list built by rebuild: each Day header followed by its Spawn entries, in page
     * row order.
     */
    private val items = ArrayList<Item>()
    /**
     * Pixel offset from the top of the content, taken from smooth in clampScroll.
     */
    private var scrollPx = 0
    private val smooth = SmoothScroll(18f)
    private var dragging = false
    /**
     * Distance from the thumb top to the cursor when a drag starts, so the thumb does not jump
     * under the mouse.
     */
    private var dragGrab = 0
    /**
     * -1 means nothing is pending; a positive value is the number of ticks left before
     * method_25393 calls submit(0).
     */
    private var searchDelay = -1 // live search waits for typing to pause
    private var status = ""
    /**
     * Ticks left before status is cleared; say sets it to 60.
     */
    private var statusTicks = 0

    /**
     * Text width plus 8px padding on each side, never below 34: a label 10px wide gives 26, which
     * is raised to 34.
     */
    private fun btnW(label: String): Int = (field_22793.method_1727(label) + 16).coerceAtLeast(34)

    /** Vertical center for a single line of text in a [h]px control at [y]. */
    private fun centerY(y: Int, h: Int): Int = y + (h - field_22793.field_2000 + 1) / 2

    /**
     * Returns s unchanged when it already fits, and an empty string when maxW is zero or negative.
     * Otherwise it drops characters from the end until text plus ellipsis fits. If even one
     * character is too wide, t empties and the bare ellipsis is returned whatever maxW is.
     */
    private fun trimW(s: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * Panel width is the screen width minus 40, clamped to 220..520: a 1000px screen gives 520 and
     * panelX 240, and a 400px screen gives 360 and panelX 20. Buttons are cleared first so
     * repeated calls do not stack duplicates.
     */
    override fun method_25426() {
        buttons.clear()

        panelW = (field_22789 - 40).coerceAtMost(520).coerceAtLeast(220)
        panelH = (field_22790 - 40).coerceAtMost(400).coerceAtLeast(140)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2

        val contentX = panelX + 12
        val contentW = panelW - 24

        // --- row 1: search field + Search/Clear ---
        val r1 = panelY + 28
        val labelW = field_22793.method_1727("ค้นหา:") + 6
        val searchW = btnW("Search")
        val clearW = btnW("Clear")
        // The 8 covers two 4px gaps, one before Search and one before Clear.
        val fieldW = (contentW - labelW - searchW - clearW - 8).coerceAtLeast(40)
        // Restores the draft kept in ClientHistoryState, so text typed before the layout ran again
        // reappears.
        searchField = UiTextField(contentX + labelW, r1, fieldW, 16).apply {
            text = ClientHistoryState.draft
            placeholder = "ค้นหาชื่อผู้เล่น / ชื่อเทพ / วันที่..."
            // Each change stores the draft and restarts the countdown at 8. Steady typing
            // therefore keeps postponing the request, and only the pause after the last keystroke
            // sends one.
            onChange = { q ->
                ClientHistoryState.draft = q
                searchDelay = 8 // ~0.4s of quiet, then one request
            }
        }
        var bx = contentX + labelW + fieldW + 4
        buttons.add(UiButton(bx, r1, searchW, 16, "Search", WHITE) { click(); submit(0) })
        bx += searchW + 4
        // Clear also cancels any pending delayed search, so no second request follows this
        // immediate one.
        buttons.add(UiButton(bx, r1, clearW, 16, "Clear", WHITE) {
            click()
            searchField.text = ""
            ClientHistoryState.draft = ""
            searchDelay = -1
            submit(0)
        })

        hintY = panelY + 48
        headerY = panelY + 62

        // --- footer ---
        val fy = panelY + panelH - 24
        val prevW = btnW("Prev")
        val nextW = btnW("Next")
        val refreshW = btnW("Refresh")
        val closeW = btnW("Close")
        // Prev and Next go through goPage, which answers an out-of-range page with a status
        // message instead of sending.
        buttons.add(UiButton(contentX, fy, prevW, 18, "Prev", WHITE) { click(); goPage(page.page - 1) })
        buttons.add(UiButton(contentX + prevW + 4, fy, nextW, 18, "Next", WHITE) { click(); goPage(page.page + 1) })
        // The page label gets the space from just after Next to 6px before Refresh, and render
        // centers it there.
        val centerX = contentX + prevW + 4 + nextW + 6
        val refreshX = contentX + contentW - closeW - 4 - refreshW
        buttons.add(UiButton(refreshX, fy, refreshW, 18, "Refresh", WHITE) { click(); submit(page.page) })
        buttons.add(UiButton(contentX + contentW - closeW, fy, closeW, 18, "Close", WHITE) { click(); method_25419() })
        pageLabelL = centerX
        pageLabelR = refreshX - 6

        // --- list ---
        listX = contentX
        listW = contentW
        listY = panelY + 74
        // The list is always at least one spawn row tall, even on very short panels.
        listBottom = (fy - 6).coerceAtLeast(listY + 22)
        rowRight = listX + listW - 6

        colTimeX = listX + 4
        val timeW = field_22793.method_1727("00:00:00") + 8
        colPlayerX = colTimeX + timeW
        // The width left after the time column is split 45% for player and 55% for legend: with
        // rest 200, player gets 90 and legend 110.
        val rest = (rowRight - colPlayerX - 4).coerceAtLeast(40)
        colPlayerW = rest * 45 / 100
        colLegendX = colPlayerX + colPlayerW
        colLegendW = rest - colPlayerW

        // Must follow the layout above, because rebuild ends in clampScroll, which reads listY and
        // listBottom.
        rebuild()
    }

    /**
     * Returns to the top, drops any status message and regroups items from the page
     * ClientHistoryState now holds.
     */
    fun onPage() {
        scrollPx = 0
        smooth.jump(0)
        status = ""
        statusTicks = 0
        rebuild()
    }

    /**
     * Groups runs of consecutive rows that share a date. Rows are not sorted here, so dates A, A,
     * B, A give Day(A,2), two spawns, Day(B,1), one spawn, Day(A,1), one spawn.
     */
    private fun rebuild() {
        items.clear()
        val rows = page.rows
        var i = 0
        while (i < rows.size) {
            val date = rows[i].date
            var n = 0
            while (i + n < rows.size && rows[i + n].date == date) n++
            items.add(Item.Day(date, n))
            for (k in 0 until n) items.add(Item.Spawn(rows[i + k]))
            i += n
        }
        clampScroll()
    }

    /**
     * Day headers count 14px and spawns 22px, so one day with three spawns is 80px.
     */
    private fun contentHeight(): Int {
        var h = 0
        for (it in items) h += if (it is Item.Day) SEP_H else ROW_H
        return h
    }

    /**
     * Passes smooth.tick the largest allowed offset, which is content height minus view height,
     * floored at 0, and stores the result. With 80px of content in a 200px view that maximum is 0.
     */
    private fun clampScroll() {
        val viewH = listBottom - listY
        scrollPx = smooth.tick((contentHeight() - viewH).coerceAtLeast(0))
    }

    /**
     * The query text is cut to 120 characters and the page floored at 0 before sending; page 0 is
     * the first page.
     */
    private fun submit(p: Int) {
        ClientPlayNetworking.send(LegendHistoryQueryPayload(searchField.text.take(120), p.coerceAtLeast(0)))
    }

    /**
     * Bounds are checked against the page count of the data now shown. With a pageCount of 0,
     * every non-negative request gets the last-page message.
     */
    private fun goPage(p: Int) {
        when {
            p < 0 -> say("หน้าแรกแล้ว")
            p >= page.pageCount -> say("หน้าสุดท้ายแล้ว")
            else -> submit(p)
        }
    }

    private fun say(s: String) {
        status = s
        statusTicks = 60
    }

    /**
     * When searchDelay reaches 0 it is set back to -1 before submitting, so each pause sends
     * exactly one request.
     */
    override fun method_25393() {
        if (searchDelay > 0) {
            searchDelay--
            if (searchDelay == 0) {
                searchDelay = -1
                submit(0)
            }
        }
        if (statusTicks > 0) {
            statusTicks--
            if (statusTicks == 0) status = ""
        }
    }

    override fun method_25421(): Boolean = false

    /**
     * Draw order matters: panel, title, hint and headers come first, then the list, then buttons
     * and the search field on top.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(g, mouseX, mouseY, partialTick)

        GameUi.panel(g, panelX, panelY, panelW, panelH)

        g.method_51433(field_22793, "Legend Spawn History", panelX + 12, panelY + 7, GOLD, false)

        g.method_51433(field_22793, "ค้นหา:", panelX + 12, centerY(panelY + 28, 16), WHITE, false)

        // hint line (left) + summary (right)
        val summary = when {
            // A total of zero or less shows the no-history text, a search that matched everything
            // shows the plain total, and anything else shows matched out of total.
            page.total <= 0 -> "ยังไม่มีประวัติ"
            page.matched == page.total -> "ทั้งหมด ${page.total} ครั้ง"
            else -> "พบ ${page.matched} จาก ${page.total} ครั้ง"
        }
        val sumW = field_22793.method_1727(summary)
        // a status message or a server note takes the spot the hint lives in
        val shown = when {
            status.isNotEmpty() -> status
            page.note.isNotEmpty() -> page.note
            else -> HINT
        }
        val shownColor = when {
            status.isNotEmpty() -> GOLD
            page.note.isNotEmpty() -> GOLD
            else -> DIM
        }
        // The left text gets the inner width minus the summary width and an 8px gap, so it never
        // runs into the right-aligned summary.
        g.method_51433(field_22793, trimW(shown, panelW - 24 - sumW - 8), panelX + 12, hintY, shownColor, false)
        g.method_51433(field_22793, summary, panelX + panelW - 12 - sumW, hintY, GRAY, false)

        g.method_51433(field_22793, "เวลา", colTimeX, headerY, GOLD, false)
        g.method_51433(field_22793, trimW("ผู้เล่น", colPlayerW - 4), colPlayerX, headerY, GOLD, false)
        g.method_51433(field_22793, trimW("เทพ", colLegendW - 4), colLegendX, headerY, GOLD, false)
        g.method_25294(listX, headerY + 11, listX + listW, headerY + 12, C_BORDER)

        renderList(g, mouseX, mouseY)

        for (b in buttons) b.render(g, field_22793, mouseX, mouseY)
        searchField.render(g, field_22793, mouseX, mouseY)

        // Drawn only when more than 24px are free between Next and Refresh. The number is shown
        // 1-based, while page.page counts from 0.
        if (pageLabelR - pageLabelL > 24) {
            val label = "Page ${page.page + 1} / ${page.pageCount}"
            val t = trimW(label, pageLabelR - pageLabelL)
            val x = pageLabelL + (pageLabelR - pageLabelL - field_22793.method_1727(t)) / 2
            g.method_51433(field_22793, t, x, centerY(panelY + panelH - 24, 18), GRAY, false)
        }
    }

    /**
     * The empty message checks page.total to tell "no records at all" apart from "a search with no
     * matches".
     */
    private fun renderList(g: class_332, mouseX: Int, mouseY: Int) {
        g.method_25294(listX, listY, listX + listW, listBottom, 0x22000000)

        if (items.isEmpty()) {
            val msg = if (page.total <= 0) "ยังไม่มีเทพเกิดถูกบันทึกไว้" else "ไม่พบรายการที่ตรงกับคำค้น"
            val t = trimW(msg, listW - 8)
            g.method_51433(
                field_22793, t,
                listX + (listW - field_22793.method_1727(t)) / 2,
                listY + (listBottom - listY) / 2 - 4,
                GRAY, false
            )
            return
        }

        val viewH = listBottom - listY
        val contentH = contentHeight()
        // Called on every frame, so scrollPx is re-read from smooth and re-limited whenever the
        // list is drawn.
        clampScroll()
        val hovering = mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listBottom

        g.method_44379(listX, listY, listX + listW, listBottom)
        var y = listY - scrollPx
        var band = 0 // alternating band over spawn rows only
        for (it in items) {
            val h = if (it is Item.Day) SEP_H else ROW_H
            // Only items that overlap the visible band are drawn, but y advances for all of them
            // so later positions stay correct.
            if (y + h > listY && y < listBottom) {
                when (it) {
                    is Item.Day -> drawDay(g, it, y)
                    is Item.Spawn -> {
                        val hover = hovering && mouseY >= y && mouseY < y + h
                        drawRow(g, it.row, y, band, hover)
                    }
                }
            }
            // band counts spawns whether or not they are visible and skips day headers, so each
            // row keeps the same stripe while scrolling.
            if (it is Item.Spawn) band++
            y += h
        }
        g.method_44380()

        if (contentH > viewH) {
            val x = listX + listW - 3
            g.method_25294(x, listY, x + 4, listBottom, 0xFF232328.toInt())
            // Thumb height matches the visible share, with a minimum of 14: a 200px view over
            // 800px of content gives 50. Its top moves by (viewH - barH) * scrollPx / (contentH -
            // viewH), so scrollPx 300 puts it 75px down. The Long product avoids Int overflow, and
            // the contentH > viewH check keeps the divisor above zero.
            val barH = (viewH * viewH / contentH).coerceAtLeast(14)
            val barY = listY + ((viewH - barH).toLong() * scrollPx / (contentH - viewH)).toInt()
            GameUi.scrollbar(g, x, listY, listBottom - listY, barY, barH, dragging)
        }
    }

    /**
     * The date is trimmed to leave room for the right-aligned count plus an 8px gap.
     */
    private fun drawDay(g: class_332, day: Item.Day, y: Int) {
        g.method_25294(listX, y, listX + listW, y + SEP_H, 0x2AFFC24D)
        g.method_25294(listX, y, listX + listW, y + 1, 0x66FFC24D)

        val count = "${day.count} ครั้ง"
        val cw = field_22793.method_1727(count)
        val ty = centerY(y, SEP_H)
        g.method_51433(field_22793, count, rowRight - cw, ty, DIM, false)
        g.method_51433(field_22793, trimW(day.date, rowRight - (listX + 6) - cw - 8), listX + 6, ty, GOLD, false)
    }

    private fun drawRow(g: class_332, r: HistoryRow, y: Int, band: Int, hover: Boolean) {
        if (hover) g.method_25294(listX, y, listX + listW, y + ROW_H, 0x33FFFFFF)
        else if (band % 2 == 1) g.method_25294(listX, y, listX + listW, y + ROW_H, 0x22000000)

        // two lines per entry: name/legend above, place/coords under
        val y1 = y + 3
        val y2 = y + 12

        g.method_51433(field_22793, r.time, colTimeX, y1, TIME_COL, false)
        g.method_51433(field_22793, trimW(r.player, colPlayerW - 4), colPlayerX, y1, WHITE, false)
        g.method_51433(field_22793, trimW(r.legend, colLegendW - 4), colLegendX, y1, GOLD, false)

        // The second line joins biome, dimension and coordinates with " · ", skipping empty parts:
        // biome "plains" with an empty dim gives "plains · 1, 64, -3". It runs from colPlayerX to
        // rowRight, across both name columns.
        val where = StringBuilder()
        if (r.biome.isNotEmpty()) where.append(r.biome)
        if (r.dim.isNotEmpty()) {
            if (where.isNotEmpty()) where.append(" · ")
            where.append(r.dim)
        }
        if (where.isNotEmpty()) where.append(" · ")
        where.append(r.x).append(", ").append(r.y).append(", ").append(r.z)
        if (r.forced) where.append(" · สั่งเกิดเอง")
        g.method_51433(field_22793, trimW(where.toString(), rowRight - colPlayerX), colPlayerX, y2, DIM, false)
    }

    /**
     * Left clicks go to the buttons first, then the search field, and a click that leaves the
     * field focused is consumed. Otherwise a click in the rightmost 4px of the list starts a
     * scrollbar drag.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = mouseX
            val my = mouseY
            for (b in buttons) if (b.click(mx, my)) return true

            searchField.click(mx, my)
            if (searchField.focused) return true

            // scrollbar drag
            val viewH = listBottom - listY
            val contentH = contentHeight()
            if (contentH > viewH && mx >= listX + listW - 4 && mx <= listX + listW && my >= listY && my < listBottom) {
                val barH = (viewH * viewH / contentH).coerceAtLeast(14)
                val barY = listY + ((viewH - barH).toLong() * scrollPx / (contentH - viewH)).toInt()
                dragging = true
                // A click on the thumb keeps its grab point; a click elsewhere on the track grabs
                // the thumb's middle. The immediate drag call below then moves the thumb under the
                // cursor.
                dragGrab = if (my >= barY && my < barY + barH) (my - barY).toInt() else barH / 2
                method_25403(mx, my, 0, 0.0, 0.0)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Turns the thumb top (mouseY minus dragGrab, clamped to 0..range) back into a content offset:
     * with range 150, off 75 and 600px of hidden content, the target is 300. range is floored at 1
     * so the division never hits zero.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (dragging) {
            val viewH = listBottom - listY
            val contentH = contentHeight()
            if (contentH > viewH) {
                val barH = (viewH * viewH / contentH).coerceAtLeast(14)
                val range = (viewH - barH).coerceAtLeast(1)
                val off = (mouseY - listY - dragGrab).toInt().coerceIn(0, range)
                smooth.drag(((contentH - viewH).toLong() * off / range).toInt())
                clampScroll()
            }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    /**
     * Only a left-button release ends a drag; other releases fall through.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (dragging && button == 0) {
            dragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * The wheel scrolls only while the cursor is over the list.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, dx: Double, dy: Double): Boolean {
        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY < listBottom) {
            smooth.wheel(dy)
            clampScroll()
            return true
        }
        return super.method_25401(mouseX, mouseY, dx, dy)
    }

    /**
     * Typed characters go to the search field first.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /**
     * While the field is focused it gets keys first, and Escape there never closes the screen.
     * Only with the field unfocused does Escape reach the close branch below.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (searchField.focused) {
            when (keyCode) {
                256 -> { // Escape just leaves the field
                    searchField.focused = false
                    return true
                }
                257, 335 -> { // Enter searches
                    // Cancels any pending delayed search, so Enter sends exactly one request.
                    searchDelay = -1
                    submit(0)
                    return true
                }
            }
            if (searchField.keyPressed(keyCode)) return true
        }
        if (keyCode == 256) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Goes back to the screen this one was opened from when one was given, and otherwise defers to
     * super.
     */
    override fun method_25419() {
        if (parent != null) field_22787?.method_1507(parent) else super.method_25419()
    }
}
