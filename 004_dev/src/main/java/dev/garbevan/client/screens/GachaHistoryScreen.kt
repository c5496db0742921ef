/*
 * Shows one gacha's pull history as a scrollable, searchable list and fetches further pages from
 * the server as the user nears the end. The constructor seeds the rows with the first page,
 * `applyPage` appends or replaces rows as replies arrive, and `request` marks a fetch as in
 * flight. Each frame runs any due search, draws the panel, then calls `maybeLoadMore`, so paging
 * is driven by rendering as well as by the scroll wheel. Typing schedules a page-0 query 300 ms
 * later; Enter sends it at once.
 */
package dev.garbevan.client.screens

import dev.garbevan.client.HistoryRow
import dev.garbevan.network.GachaHistoryRequestPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import java.text.SimpleDateFormat
import java.util.Date
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Gacha-history viewer for one gacha with infinite scroll: the first page is
 * passed in on construction and the server is asked for the next page whenever
 * the user scrolls near the bottom. Scrolling is handled by a [GridScroller].
 */
@Environment(EnvType.CLIENT)
class GachaHistoryScreen(
    val gachaId: String,
    private val gachaName: String,
    firstPage: List<HistoryRow>,
    private var total: Int,
) : class_437(class_2561.method_43470("Gacha History")) {

    private companion object {
        const val W = 380
        const val H = 240
        const val PAD = 12
        const val ROW_H = 14
    }

    /**
     * The UI scale and the panel origin; `method_25426` sets them before the layout getters and
     * hit tests are used.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0

    private val searchY get() = py + PAD + 22
    private val listY get() = searchY + 22
    /**
     * With these constants, listY - py = 56, so (240 - 56 - 30) / 14 = 11 rows and a list area of
     * 154 px.
     */
    private val visibleRows get() = ((H - (listY - py) - 30) / ROW_H)
    /**
     * This is a placeholder until `method_25426` rebuilds it with the real `visibleRows`.
     */
    private var bar = GridScroller(cols = 1, visibleRows = 10, pitch = ROW_H)

    private var searchText = ""
    private var searchFocused = false

    private val fmt = SimpleDateFormat("dd/MM/yy HH:mm")

    private val rows = ArrayList<HistoryRow>(firstPage)
    private var nextPage = 1                 // next page to request
    private var requestedAtMs = 0L
    /**
     * A fetch counts as pending for at most 5 s; after that `maybeLoadMore` may ask for the same
     * page again.
     */
    private val loading get() = requestedAtMs != 0L &&
        System.currentTimeMillis() - requestedAtMs < 5_000

    override fun method_25421() = false

    override fun method_25426() {
        // Fit the panel to the real window size; layout then works in scaled coordinates.
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        val gw = (field_22789 / sc).toInt()
        val gh = (field_22790 / sc).toInt()
        // Centers the panel in scaled space; for example, gw = 480 gives px = (480 - 380) / 2 =
        // 50.
        px = (gw - W) / 2
        py = (gh - H) / 2
        bar = GridScroller(cols = 1, visibleRows = visibleRows, pitch = ROW_H)
    }

    // ── pagination ──────────────────────────────────────────────────────────
    /** Called when a history page arrives from the server. */
    fun applyPage(page: Int, newRows: List<HistoryRow>, newTotal: Int) {
        // Page 0 is the reply to a new search, so it replaces the list instead of extending it.
        if (page == 0) { rows.clear(); bar.reset() }
        rows.addAll(newRows)
        total = newTotal
        nextPage = page + 1
        // Clearing the timestamp ends `loading` at once, so the next frame can ask for more.
        requestedAtMs = 0
    }

    private fun request(page: Int) {
        // When the channel can't send, the timestamp is left unset, so nothing is marked as
        // loading and a later frame tries again.
        if (!ClientPlayNetworking.canSend(GachaHistoryRequestPayload.ID)) return
        requestedAtMs = System.currentTimeMillis()
        ClientPlayNetworking.send(
            GachaHistoryRequestPayload(gachaId, searchText.trim(), page))
    }

    /** Near the bottom → fetch the next page (infinite scroll). */
    private fun maybeLoadMore() {
        if (loading || rows.size >= total) return
        // With 50 rows and 11 visible, bottom = 39, so the next page is requested once `firstRow`
        // reaches 37.
        val bottom = (rows.size - visibleRows).coerceAtLeast(0)
        if (bar.firstRow >= bottom - 2) request(nextPage)
    }

    // ── render ──────────────────────────────────────────────────────────────
    override fun method_25394(c: class_332, realX: Int, realY: Int, delta: Float) {
        // Debounced server-side search: re-fetch page 0 a beat after typing stops.
        if (searchDueMs != 0L && System.currentTimeMillis() >= searchDueMs) {
            searchDueMs = 0L
            request(0)
        }
        method_25420(c, realX, realY, delta)
        val m = c.method_51448()
        m.method_22903()
        m.method_22905(sc, sc, 1f)
        // The mouse is mapped into scaled coordinates so it can be compared with the layout
        // values.
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        val tr = field_22793

        GameUi.panel(c, px, py, W, H)
        GameUi.title(c, tr, "GACHA HISTORY", px + W / 2, py + PAD)
        c.method_51433(tr, Ui.trimEllipsis(tr, gachaName, 110), px + PAD, py + PAD, 0x8A8A92, false)
        val count = "${rows.size}/$total"
        c.method_51433(tr, count, px + W - PAD - tr.method_1727(count), py + PAD, 0xFFF2C94C.toInt(), false)

        // search box
        val sx = px + PAD; val sw = W - PAD * 2
        c.method_25294(sx, searchY, sx + sw, searchY + 16, 0xFF101013.toInt())
        GameUi.frame(c, sx, searchY, sw, 16, if (searchFocused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        // The placeholder appears only when the box is empty and unfocused; the trailing `§6|`
        // acts as a caret.
        val shown = if (searchText.isEmpty() && !searchFocused) "§8ค้นหาชื่อผู้เล่น…"
                    else "§f$searchText" + if (searchFocused) "§6|" else ""
        c.method_51439(tr, Ui.colorize(Ui.trimEllipsis(tr, shown, sw - 8)), sx + 4, searchY + 4, 0xFFFFFF, false)

        // list + scrollbar
        val areaH = visibleRows * ROW_H
        GameUi.well(c, sx, listY - 2, sw, areaH + 4)
        // Updated before `rowW` is computed because `bar.active` decides whether space is left for
        // the scrollbar.
        bar.update(rows.size)
        val rowW = sw - 8 - if (bar.active) 6 else 0

        GameUi.scissor(c, sc, sx + 1, listY, sx + sw - 1, listY + areaH)
        // The range is inclusive, so one extra row fills the gap left by `subPx` during partial
        // scrolling.
        for (i in 0..visibleRows) {
            val idx = bar.firstRow + i
            if (idx >= rows.size) break
            val e = rows[idx]
            val y = listY + i * ROW_H - bar.subPx
            // Odd rows get a faint background stripe.
            if (idx % 2 == 1) c.method_25294(sx + 2, y, sx + 2 + rowW, y + ROW_H, 0x22FFFFFF)
            val line = "§8${fmt.format(Date(e.time))} §f${e.player} §7→ §f${e.reward}"
            c.method_51439(tr, Ui.colorize(Ui.trimEllipsis(tr, line, rowW - 4)), sx + 6, y + 3, 0xFFFFFF, false)
        }
        c.method_44380()

        if (rows.isEmpty())
            GameUi.centerText(c, tr, if (loading) "กำลังโหลด…" else "ยังไม่มีประวัติ", sx, listY, sw, areaH, 0x8A8A92)

        bar.render(c, sx + sw - 6, listY, areaH, mx, my)
        maybeLoadMore()

        // footer
        val by = py + H - PAD - 16
        if (loading && rows.isNotEmpty()) {
            val msg = "กำลังโหลดเพิ่ม…"
            c.method_51433(tr, msg, px + W - PAD - tr.method_1727(msg), by + 4, 0x8A8A92, false)
        }
        // `backR` keeps the button bounds from this frame, in the order x1, y1, x2, y2, for the
        // next click test.
        backR = GameUi.button(c, tr, px + PAD, by, 70, 16, "Back", GameUi.Style.SECONDARY, mx, my)
        m.method_22909()
    }
    private var backR = intArrayOf(0, 0, 0, 0)

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        bar.scrolled(v); maybeLoadMore(); return true
    }

    override fun method_25402(realX: Double, realY: Double, b: Int): Boolean {
        if (b == 0) {
            val x = realX / sc; val y = realY / sc
            if (bar.clicked(x, y)) return true
            // A click inside the search box focuses it; any other left click removes focus before
            // the Back test.
            if (x >= px + PAD && x < px + W - PAD && y >= searchY && y < searchY + 16) { searchFocused = true; return true }
            searchFocused = false
            if (x >= backR[0] && x < backR[2] && y >= backR[1] && y < backR[3]) {
                GachaSounds.click(); method_25419(); return true
            }
        }
        return super.method_25402(realX, realY, b)
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        if (bar.dragged(my / sc)) true else super.method_25403(mx, my, b, dx, dy)

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        if (bar.released()) true else super.method_25406(mx, my, b)

    // Server-side search debounce: re-query after the user pauses typing.
    private fun searchChanged() {
        // Only the scroll position is reset here; the current rows stay until the page-0 reply
        // replaces them.
        bar.reset()
        searchDueMs = System.currentTimeMillis() + 300
    }
    private var searchDueMs = 0L

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Only letters, digits, underscore, space and hyphen are accepted, up to 32 characters.
        if (searchFocused && (chr.isLetterOrDigit() || chr in "_ -")) {
            if (searchText.length < 32) { searchText += chr; searchChanged() }
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (searchFocused) {
            when (keyCode) {
                GLFW.GLFW_KEY_BACKSPACE -> { if (searchText.isNotEmpty()) { searchText = searchText.dropLast(1); searchChanged() }; return true }
                // Cancels the pending delayed search and queries immediately.
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { searchDueMs = 0; request(0); return true }
                // Escape is used here only to unfocus the box, so it doesn't reach `super` while
                // typing.
                GLFW.GLFW_KEY_ESCAPE -> { searchFocused = false; return true }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
