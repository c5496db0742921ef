/*
 * Shows a scrollable, server-side-searched history list that is filled page by page from network
 * replies. Init lays out the panel and asks for page 0; request sends the trimmed search text, the
 * tier filter id and a page number; applyPage, called from outside with each reply, replaces or
 * extends the rows. Each render fires any due debounced search, draws the list and asks for the
 * next page near the bottom. Typing, backspace and the filter button reset scrolling and start a
 * new page-0 query, either at once or after a 300 ms delay.
 */
package dev.midarex.client.screens

import dev.midarex.client.HistoryEntry
import dev.midarex.config.RarityTier
import dev.midarex.network.BannerHistoryRequestPayload
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import java.text.SimpleDateFormat
import java.util.Date
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Serverwide banner history. The back button returns to the parent screen.
 */
@Suppress("IntroduceWhenSubject")
@Environment(EnvType.CLIENT)
class HistorySectionScreen(private val parent: class_437) : class_437(class_2561.method_43470("History")) {

    /**
     * Panel size is fixed; every position below is derived from it in init, so these must not
     * change between init and render.
     */
    private val panelW = 360
    private val panelH = 230
    private val rowH = 11
    private var px = 0;
    private var py = 0
    private var listX = 0;
    private var listY = 0;
    private var listW = 0;
    private var visibleRows = 0
    // [x, y, w, h]
    private var bFilter = IntArray(4);
    private var bBack = IntArray(4);
    private var bSearch = IntArray(4)
    /**
     * Filter cycles through entries.size + 1 values; any nonzero value is shifted down by one to
     * index the tier list.
     */
    private var filterIndex = 0  // 0 = ทั้งหมด, else RarityTier.entries[i-1]
    private var searchText = ""
    private var searchFocused = false
    private var scroll = 0
    private val fmt = SimpleDateFormat("dd/MM/yy HH:mm")

    // Server-side search: rows come from successive pages, fetched as
    // the user scrolls. Debounced while typing so we don't query on every key.
    private val rows = ArrayList<HistoryEntry>()
    /**
     * Row count reported by the server; once rows.size reaches it, no more pages are requested.
     */
    private var total = 0
    private var nextPage = 0
    /**
     * Nonzero only while a request is outstanding; applyPage sets it back to 0.
     */
    private var requestedAtMs = 0L
    /**
     * Zero means no debounced search is pending; otherwise the time at which render should send
     * it.
     */
    private var searchDueMs = 0L
    /**
     * Loading expires after 5000 ms so a lost reply cannot block requests forever: a request sent
     * at 1000 counts as loading until 6000.
     */
    private val loading get() = requestedAtMs != 0L && System.currentTimeMillis() - requestedAtMs < 5000
    private var rl: RowList? = null

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        listX = px + 14; listY = py + 44; listW = panelW - 28 - 6
        // With these sizes, (230 - 44 - 30) / 11 gives 14 visible rows.
        visibleRows = (panelH - 44 - 30) / rowH
        bFilter = intArrayOf(px + panelW - 14 - 120, py + 24, 120, 16)
        bSearch = intArrayOf(px + 14, py + 24, panelW - 28 - 120 - 6, 16)
        bBack = intArrayOf(px + 14, py + panelH - 24, 70, 18)
        // The row list is rebuilt only when the row count changes, so re-running init keeps the
        // current scroll; on first init rl is null and always gets built.
        if (rl?.visibleRows != visibleRows) rl = RowList(rowH, visibleRows)
        // Skips fetching when rows are already loaded or a request is in flight, so re-running
        // init does not refetch.
        if (rows.isEmpty() && !loading) request(0)
    }

    private fun tierFilterId(): String = if (filterIndex == 0) "" else RarityTier.entries[filterIndex - 1].id

    private fun request(page: Int) {
        // Returning here leaves requestedAtMs untouched, so loading stays false and the empty-list
        // message shows instead of the loading one.
        if (!ClientPlayNetworking.canSend(BannerHistoryRequestPayload.ID)) return
        requestedAtMs = System.currentTimeMillis()
        ClientPlayNetworking.send(BannerHistoryRequestPayload(searchText.trim(), tierFilterId(), page))
    }

    /** Applies a page of results received from the server. */
    fun applyPage(page: Int, newRows: List<HistoryEntry>, newTotal: Int) {
        // Page 0 starts a new result set and replaces the list; any other page is appended.
        if (page == 0) {
            rows.clear()
            scroll = 0
            rl?.reset()
        }
        rows.addAll(newRows)
        total = newTotal
        nextPage = page + 1
        requestedAtMs = 0
    }

    private fun maybeLoadMore() {
        if (loading || rows.size >= total) return
        // With 50 rows and 14 visible, maxOff is 36, so the next page is asked for once the first
        // shown row reaches 34; with fewer rows than fit, maxOff is 0 and it asks at once.
        val maxOff = (rows.size - visibleRows).coerceAtLeast(0)
        if ((rl?.firstRow ?: 0) >= maxOff - 2) request(nextPage)
    }

    private fun queryChanged() {
        // Does not query directly: each keystroke moves the deadline 300 ms ahead, so only a pause
        // in typing sends a request.
        scroll = 0;
        rl?.reset(); searchDueMs = System.currentTimeMillis() + 300
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The debounce is checked here because render runs every frame.
        if (searchDueMs != 0L && System.currentTimeMillis() >= searchDueMs) {
            // Cleared before requesting so the search fires once.
            searchDueMs = 0
            request(0)
        }
        method_25420(c, mouseX, mouseY, delta)

        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§fBANNER HISTORY"), px + panelW / 2, py + 6)
        val count = Ui.colorize("§7แสดง §f${rows.size}§7/§f$total")
        c.method_27535(
            field_22793, count, px + panelW - 14 - field_22793.method_27525(count), py + 6, 0xFFFFFF
        )
        Ui.button(
            c,
            field_22793,
            bFilter,
            "Filter: " + if (filterIndex == 0) "§fAll" else tierColor(RarityTier.entries[filterIndex - 1].id) + tierDisplay(
                RarityTier.entries[filterIndex - 1].id
            ),
            mouseX,
            mouseY
        )
        c.method_25294(
            bSearch[0],
            bSearch[1],
            bSearch[0] + bSearch[2],
            bSearch[1] + bSearch[3],
            0xFF101013.toInt()
        )
        Ui.border(
            c,
            bSearch[0],
            bSearch[1],
            bSearch[2],
            bSearch[3],
            if (searchFocused) 0xFFF2C94C.toInt() else 0xFF303036.toInt()
        )
        // Placeholder text appears only when the box is empty and unfocused; a caret is appended
        // while focused.
        val searchShown =
            if (searchText.isEmpty() && !searchFocused) "§8ค้นหาชื่อผู้เล่น…" else "§f$searchText" + (if (searchFocused) "§e|" else "")
        c.method_27535(
            field_22793,
            Ui.colorize(Ui.trimEllipsis(field_22793, searchShown, bSearch[2] - 8)),
            bSearch[0] + 4,
            bSearch[1] + (bSearch[3] - 8) / 2,
            0xFFFFFF
        )

        GameUi.well(c, listX - 2, listY - 2, listW + 4, visibleRows * rowH + 4)
        rl?.draw(c, rows.size, listX, listY, listW, listX + listW + 2, mouseX, mouseY) { i, y, _, _ ->
            val e = rows[i]
            // Marks a guaranteed entry with a star and a failed one with a cross.
            val mark = (if (e.guaranteed) "§e★" else "") + (if (!e.success) "§c✗" else "")
            val line = "§8${fmt.format(Date(e.time))} §f${e.player} ${tierColor(e.tier)}${tierDisplay(e.tier)} §f${e.species} $mark"
            c.method_27535(
                field_22793,
                Ui.colorize(Ui.trimEllipsis(field_22793, line, listW)),
                listX,
                y + 1,
                0xFFFFFF
            )
        }
        // Runs after drawing so it sees the list's current first row.
        maybeLoadMore()
        if (rows.isEmpty()) c.method_27535(
            field_22793,
            Ui.colorize(if (loading) "§8กำลังโหลด…" else "§8(ยังไม่มีประวัติ)"),
            listX,
            listY,
            0xAAAAAA
        )
        if (loading && rows.isNotEmpty()) c.method_27535(
            field_22793, Ui.colorize("§8กำลังโหลดเพิ่ม…"),
            px + panelW - 14 - field_22793.method_1727("กำลังโหลดเพิ่ม…"), py + panelH - 20, 0xAAAAAA
        )

        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25401(mx: Double, my: Double, hAmount: Double, vAmount: Double): Boolean {
        // Scroll input is always consumed, wherever the mouse is.
        rl?.scrolled(vAmount); return true
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        (rl?.dragged(my) == true) || super.method_25403(mx, my, b, dx, dy)

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        (rl?.released() == true) || super.method_25406(mx, my, b)

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // The list gets the click first, then the search box.
            if (rl?.clicked(mx, my) == true) return true
            if (Ui.hit(bSearch, mx, my)) {
                searchFocused = true; return true
            }
            // Any other left click drops search focus, including clicks on the buttons.
            searchFocused = false
            if (Ui.hit(bFilter, mx, my)) {
                // With three tiers the index runs 0, 1, 2, 3, then back to 0.
                filterIndex = (filterIndex + 1) % (RarityTier.entries.size + 1)
                // Cancels a pending typed search, since the request below already uses the current
                // text.
                searchDueMs = 0
                scroll = 0;
                rl?.reset()
                request(0)
                return true
            }
            if (Ui.hit(bBack, mx, my)) {
                field_22787?.let { it.method_1507(parent) }; return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Only letters, digits, underscore, space and hyphen are accepted, up to 32 characters;
        // extra characters are still consumed.
        if (searchFocused && (chr.isLetterOrDigit() || chr == '_' || chr == ' ' || chr == '-')) {
            if (searchText.length < 32) {
                searchText += chr; queryChanged()
            }
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (searchFocused) when (keyCode) {
            // Sends the query at once and drops the pending debounced one.
            257, 335 -> {
                searchDueMs = 0
                request(0); return true
            }

            259 -> {
                // Backspace on empty text does nothing but is still consumed.
                if (searchText.isNotEmpty()) {
                    searchText = searchText.dropLast(1); queryChanged()
                }
                return true
            }

            // Only drops focus; the key is consumed here instead of reaching super.
            256 -> {
                searchFocused = false; return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
}
