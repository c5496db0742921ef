/*
 * Shows the market listings held in GtsClientState and lets the player filter them by tab, type
 * and search text, select one, and buy, cancel or claim it by sending network payloads. Each
 * frame, render filters the listings once, then draws the toolbar, the list or grid, and the
 * detail panel inside a scaled panel space. While drawing it rebuilds the hits list of clickable
 * rectangles and their actions, and the click handler later tests the scaled mouse position
 * against that list. Hover tooltips are stored during the scaled pass and drawn after it, and icon
 * stacks are cached per listing uuid. The list/grid choice lives in the companion object and is
 * saved to a text file.
 */
package dev.fenrelor.client

import dev.fenrelor.network.GtsBuyPayload
import dev.fenrelor.network.GtsCancelPayload
import dev.fenrelor.network.GtsClosePayload
import dev.fenrelor.network.GtsListingInfo
import dev.fenrelor.network.ReqGtsAdminPayload
import dev.fenrelor.network.ReqGtsExpiredPayload
import dev.fenrelor.network.ReqGtsPayload
import dev.gardaren.client.TField
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5348
import net.minecraft.class_7923

/**
 * The parent screen is where the Escape key returns, and each sell screen receives this instance
 * as its own parent.
 */
@Environment(EnvType.CLIENT)
class GtsScreen(private val parent: class_437?) : class_437(class_2561.method_43470("GTS Market")) {

    /**
     * Keyed by listing uuid and filled only when getPokemonStackFromJson parses a non-empty stack,
     * so failed parses are tried again on later frames; claim removes entries.
     */
    internal val jsonPokemonCache = mutableMapOf<String, class_1799>()
    /**
     * getItemStack stores every result here, including the name-based fallback, so each listing is
     * resolved at most once while this screen lives, unless claim removes it.
     */
    internal val itemStackCache = mutableMapOf<String, class_1799>()

    /**
     * The index matches the position of the label in the type selector drawn by drawToolbar, and
     * filteredListings branches on it.
     */
    private var typeFilter = 0 // 0 = All, 1 = Pokemon, 2 = Item
    /**
     * Index 1 switches filteredListings to the player's own listings plus the expired list; the
     * value is also the index of the tab selector.
     */
    private var activeTab = 0 // 0 = All Listings, 1 = Mine
    /**
     * Buying and cancelling take two clicks: the first click stores the listing here, and
     * drawDetail shows Confirm/Back only while the stored uuid matches the shown listing.
     */
    internal var confirmBuy: GtsListingInfo? = null
    internal var confirmCancel: GtsListingInfo? = null
    /**
     * The selection stays set even when a filter hides the listing, in which case drawDetail shows
     * its placeholder until the listing is visible again.
     */
    private var selectedId: String? = null
    /**
     * The position and width given here are replaced in init, which places the field from the
     * layout.
     */
    private val search = TField(0, 0, 10, 16, "ค้นหา ชื่อ / ผู้ขาย...", 32)
    /**
     * render compares this with the field text every frame and resets both scrollers when the text
     * changes, so a shorter result list is not shown scrolled past its end.
     */
    private var lastQuery = ""
    /**
     * The list and grid keep separate scroll positions, and every filter, tab or query change
     * resets both of them together.
     */
    private val listBar = GridScroller(1, 6, 32)
    private val gridBar = GridScroller(6, 4, 48)
    /**
     * Scroll, drag, release and scrollbar clicks all go to the scroller of the view that is
     * currently shown.
     */
    private val bar: GridScroller get() = if (gridView) gridBar else listBar

    /**
     * Set in init. Drawing uses a matrix scaled by this value, and mouse input is divided by it;
     * with a scale of 0.5, a real x of 400 becomes panel x 800.
     */
    private var scale = 1f
    private var originX = 0
    private var originY = 0
    /**
     * Cleared at the start of each render and refilled in draw order. The click handler acts on
     * the first rectangle that contains the point, so a rectangle registered earlier wins where
     * two overlap.
     */
    private val hits = ArrayList<Hit>()
    private var hoverStack: class_1799? = null     // item tooltip: rendered after the scaled pass
    private var hoverLines: List<class_2561>? = null // rich tooltip (grid only)
    /**
     * The result is compared with sellerName ignoring case to decide which listings belong to the
     * local player.
     */
    private fun myName(): String = class_310.method_1551().method_1548().method_1676()

    // ── Layout (panel-space px; mouse coords are divided by `scale`) ─────────
    private val bodyTop get() = searchY + SEARCH_H + 6
    /**
     * With originY at 0: toolY is 12 + 22 = 34, searchY is 34 + 18 + 4 = 56, and bodyTop is 56 +
     * 16 + 6 = 78. The body then ends at 274, and adding 12 px of padding gives H = 286.
     */
    private val toolY get() = originY + PAD + TITLE_H
    private val searchY get() = toolY + BAR_H + 4
    private val listX get() = originX + PAD
    /**
     * 508 − 24 − 8 − 170 = 306, so the list ends at originX + 318, and the gutter leaves exactly 8
     * px before the detail panel.
     */
    private val listW get() = W - PAD * 2 - GUTTER - DETAIL_W
    /**
     * originX + 508 − 12 − 170 = originX + 326, flush with the right padding.
     */
    private val detailX get() = originX + W - PAD - DETAIL_W

    /**
     * r holds left, top, right and bottom in panel pixels; the click test treats right and bottom
     * as exclusive.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)

    /**
     * Builds the visible list in order: drop stale listings, merge them with the expired list
     * according to the tab, filter by type, sort, and finally apply the search text.
     */
    private fun filteredListings(): List<GtsListingInfo> {
        val myName = myName()
        val now = System.currentTimeMillis()
        
        /**
         * An endTime of 0 or less means the listing has no end. A listing whose end time has
         * passed is kept only if the local player is its seller, so other players' stale listings
         * disappear from view.
         */
        val cleanActive = GtsClientState.listings.filter {
            val expired = it.endTime > 0 && it.endTime < now
            !(expired && !it.sellerName.equals(myName, ignoreCase = true))
        }

        /**
         * Both branches remove duplicates by uuid before appending expiredListings, so a listing
         * that appears in both sources is shown once, as the expired copy in the All tab.
         */
        val list = if (activeTab == 1) {
            // "Mine" tab: own listings plus expired listings not already shown
            val myList = cleanActive.filter { it.sellerName.equals(myName, ignoreCase = true) }
            val myIds = myList.map { it.listingUuid }.toSet()
            // Expired entries are added without checking the seller name; the tab depends on the
            // server sending only the player's own expired listings.
            val expiredMine = GtsClientState.expiredListings.filter { it.listingUuid !in myIds }
            myList + expiredMine
        } else {
            // "All" tab: active listings not marked expired, plus the expired ones
            val expiredIds = GtsClientState.expiredListings.map { it.listingUuid }.toSet()
            val activeOnly = cleanActive.filter { it.listingUuid !in expiredIds }
            activeOnly + GtsClientState.expiredListings
        }

        /**
         * The sort is ascending by endTime, so the soonest-ending listings come first and listings
         * with no end time (0 or less) go to the top; Kotlin's sortedBy is stable, so ties keep
         * their merge order.
         */
        val typeFilteredList = when (typeFilter) {
            1 -> list.filter { it.isPokemon }
            2 -> list.filter { !it.isPokemon }
            else -> list
        }.sortedBy { it.endTime }

        /**
         * Matching is a case-insensitive substring test on the Pokémon name, item name and seller
         * name, applied after sorting, so matches keep the sorted order.
         */
        val q = search.text.trim()
        if (q.isBlank()) return typeFilteredList
        return typeFilteredList.filter {
            it.pokemonName.contains(q, true) || it.itemName.contains(q, true) || it.sellerName.contains(q, true)
        }
    }

    private fun isOwn(l: GtsListingInfo) = l.sellerName.equals(myName(), ignoreCase = true)

    /**
     * The server's expired list counts for every seller, but a locally passed end time counts only
     * for the player's own listings; other sellers' passed listings are handled by endPassed in
     * drawDetail instead.
     */
    private fun isExpired(l: GtsListingInfo) =
        GtsClientState.expiredListings.any { it.listingUuid == l.listingUuid } ||
            (isOwn(l) && l.endTime > 0 && l.endTime < System.currentTimeMillis())

    /** End time has passed locally. */
    private fun endPassed(l: GtsListingInfo) = l.endTime > 0 && l.endTime < System.currentTimeMillis()

    /**
     * Runs when the screen is set up. It asks for the full listing set only when the local cache
     * is empty, always asks for expired listings, and then computes scale and origin from the
     * window size.
     */
    override fun method_25426() {
        super.method_25426()
        if (GtsClientState.listings.isEmpty()) {
            ClientPlayNetworking.send(ReqGtsPayload())
        }
        // Request expired listings for seller
        ClientPlayNetworking.send(ReqGtsExpiredPayload())
        // The panel is fitted with a 4 px margin on each side. The origin centres the panel in
        // scaled units: a 960 px wide window at scale 1.5 is 640 panel px wide, so originX = (640
        // − 508) / 2 = 66.
        scale = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        originX = ((field_22789 / scale).toInt() - W) / 2
        originY = ((field_22790 / scale).toInt() - H) / 2
        search.x = listX
        search.y = searchY
        // The Sell Pokemon button starts at originX + 328, so a field that starts at originX + 12
        // and is 312 px wide leaves a 4 px gap before it.
        search.w = 312
    }

    /**
     * Each frame resets hits and hover state, draws everything in scaled panel space, and then
     * draws any tooltip at the real mouse position after the scaled matrix is popped.
     */
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(scale, scale, 1f)
        // Every hover test uses these panel-space coordinates, which match the coordinates of the
        // rectangles stored in hits.
        val mx = (realX / scale).toInt()
        val my = (realY / scale).toInt()
        hits.clear()
        hoverStack = null
        hoverLines = null

        if (search.text != lastQuery) {
            lastQuery = search.text
            listBar.reset()
            gridBar.reset()
        }

        // The list is computed once and passed to both drawListings and drawDetail, so the
        // selection lookup and the rows work from the same filtered set.
        val listings = filteredListings()

        GameUi.panel(ctx, originX, originY, W, H)
        ctx.method_51433(field_22793, "‹ ESC", originX + PAD, originY + PAD, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "GTS MARKET", originX + W / 2, originY + PAD)
        val cnt = "${listings.size}"
        // The count is the filtered size, not the total number of listings, and is right-aligned
        // to the inner edge of the panel.
        ctx.method_51433(field_22793, cnt, originX + W - PAD - field_22793.method_1727(cnt), originY + PAD, 0xFFF2C94C.toInt(), false)

        drawToolbar(ctx, mx, my)
        drawListings(ctx, listings, mx, my)
        drawDetail(ctx, listings, mx, my)

        // Popped before the tooltip so that tooltips are drawn at real scale and real mouse
        // coordinates.
        ctx.method_51448().method_22909()

        // Deferred tooltip — grid cell (ItemStack) has priority, else the rich
        // pre-built lines (Pokémon). Drawn last, unscaled, over everything.
        val stack = hoverStack
        if (stack != null && !stack.method_7960()) ctx.method_51446(field_22793, stack, realX, realY)
        else hoverLines?.let { ctx.method_51434(field_22793, it, realX, realY) }
    }

    // ── Segmented selector ───────────────────────────────────────────────────
    private fun segment(
        ctx: class_332, x: Int, y: Int, w: Int, label: String,
        active: Boolean, mx: Int, my: Int, action: () -> Unit
    ): Int {
        // Draws a toggle cell, registers its click area, and returns its right edge so callers can
        // chain cells left to right.
        val hov = mx in x until x + w && my in y until y + BAR_H
        GameUi.soft(ctx, x, y, x + w, y + BAR_H, if (active) 0xFF27272C.toInt() else if (hov) 0xFF1E1E22.toInt() else 0xFF141417.toInt())
        GameUi.frame(ctx, x, y, w, BAR_H, if (active) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        if (label.isNotEmpty()) GameUi.centerText(ctx, field_22793, label, x, y, w, BAR_H, if (active) 0xFFF2C94C.toInt() else 0xC8C8CC)
        hits += Hit(intArrayOf(x, y, x + w, y + BAR_H), action)
        return x + w
    }

    /**
     * The tab and type selectors run left to right. The action buttons are placed right to left
     * from the inner right edge. The search row follows below.
     */
    private fun drawToolbar(ctx: class_332, mx: Int, my: Int) {
        val y = toolY
        var x = originX + PAD
        for ((i, label) in listOf("ALL", "MINE").withIndex()) {
            // Each segment is followed by a 2 px gap: ALL covers 40 px and MINE starts 42 px after
            // it.
            val w = if (i == 0) 40 else 46
            x = segment(ctx, x, y, w, label, activeTab == i, mx, my) {
                activeTab = i
                listBar.reset(); gridBar.reset()
                // Opening the Mine tab fetches expired listings again, so claimable items are
                // current.
                if (i == 1) ClientPlayNetworking.send(ReqGtsExpiredPayload())
            } + 2
        }
        x += GUTTER
        for ((i, label) in listOf("ALL", "POKEMON", "ITEM").withIndex()) {
            val w = intArrayOf(36, 62, 42)[i]
            x = segment(ctx, x, y, w, label, typeFilter == i, mx, my) {
                typeFilter = i
                listBar.reset(); gridBar.reset()
            } + 2
        }

        // Right-side action buttons
        var rx = originX + W - PAD
        if (GtsClientState.isAdmin) {
            rx -= 52
            hits += Hit(GameUi.button(ctx, field_22793, rx, y, 52, BAR_H, "Admin", GameUi.Style.SECONDARY, mx, my)) {
                ClientPlayNetworking.send(ReqGtsAdminPayload())
            }
            rx -= 4
        }
        rx -= 64
        hits += Hit(GameUi.button(ctx, field_22793, rx, y, 64, BAR_H, "Refresh", GameUi.Style.SECONDARY, mx, my)) {
            ClientPlayNetworking.send(ReqGtsPayload())
        }
        rx -= 22
        // A segment with an empty label draws no text, and the glyph is painted on top of it
        // afterwards.
        segment(ctx, rx, y, BAR_H, "", gridView, mx, my) { chooseView(true) }
        gridIcon(ctx, rx, y, gridView)
        rx -= 20
        segment(ctx, rx, y, BAR_H, "", !gridView, mx, my) { chooseView(false) }
        listIcon(ctx, rx, y, !gridView)

        // Search
        search.render(ctx, field_22793)
        if (search.focused) GameUi.frame(ctx, search.x - 1, search.y - 1, search.w + 2, search.h + 2, 0xFFF2C94C.toInt())
        val sy = searchY
        // Sell Item starts at originX + 424, and Sell Pokemon starts 4 + 92 px further left, at
        // originX + 328.
        val siX = originX + W - PAD - 72
        val spX = siX - 4 - 92
        hits += Hit(GameUi.button(ctx, field_22793, spX, sy, 92, SEARCH_H, "Sell Pokemon", GameUi.Style.SUCCESS, mx, my)) {
            class_310.method_1551().method_1507(GtsSellPokemonScreen(this))
        }
        hits += Hit(GameUi.button(ctx, field_22793, siX, sy, 72, SEARCH_H, "Sell Item", GameUi.Style.SUCCESS, mx, my)) {
            class_310.method_1551().method_1507(GtsSellItemScreen(this))
        }
    }

    /** 3 centered bars — the "list" view-mode glyph. */
    private fun listIcon(ctx: class_332, x: Int, y: Int, active: Boolean) {
        // Draws three bars, each 8 px wide and 1 px tall on a 2 px pitch, offset 5 px right and 6
        // px down inside the 18 px toggle.
        val c = if (active) 0xFFF2C94C.toInt() else 0xFFC8C8CC.toInt()
        val ax = x + 5; val ay = y + 6
        for (i in 0 until 3) ctx.method_25294(ax, ay + i * 2, ax + 8, ay + i * 2 + 1, c)
    }

    /** 2×2 blocks — the "grid" view-mode glyph. */
    private fun gridIcon(ctx: class_332, x: Int, y: Int, active: Boolean) {
        // Draws four 3×3 blocks on a 4 px pitch, starting 5 px inside the toggle.
        val c = if (active) 0xFFF2C94C.toInt() else 0xFFC8C8CC.toInt()
        val ax = x + 5; val ay = y + 5
        for (r in 0 until 2) for (col in 0 until 2)
            ctx.method_25294(ax + col * 4, ay + r * 4, ax + col * 4 + 3, ay + r * 4 + 3, c)
    }

    // ── Shared hit registration + per-row draw ───────────────────────────────
    private fun drawListings(ctx: class_332, listings: List<GtsListingInfo>, mx: Int, my: Int) {
        // Draws the list or the grid, depending on gridView, inside a clipped well. Each visible
        // row or cell registers a hit that selects its listing.
        val top = bodyTop
        GameUi.well(ctx, listX, top, listW, BODY_H)

        if (listings.isEmpty()) {
            // Both scrollers are told the count is zero so they stop showing a thumb while the
            // list is empty.
            listBar.update(0); gridBar.update(0)
            // The search message takes priority over the Mine-tab message, and the Mine-tab
            // message over the general empty message.
            val t = if (search.text.isNotBlank()) "ไม่พบรายการที่ค้นหา"
            else if (activeTab == 1) "คุณยังไม่ได้ลงขาย" else "ยังไม่มีรายการ"
            GameUi.centerText(ctx, field_22793, t, listX, top, listW, BODY_H, 0x8A8A92)
            return
        }

        // Both list (row hover) and grid (cell hover) rely on the mouse sitting
        // on exactly one clipped rect, so wrap drawing AND hit-areas in the same
        // scissor — hover can then never fire in two rows at once.
        val clipTop = top + 1; val clipBot = top + BODY_H - 1
        GameUi.scissor(ctx, scale, listX + 1, clipTop, listX + listW - 1, clipBot)

        if (!gridView) {
            // One more row is drawn than fits, so a partly scrolled row can show at the bottom;
            // subPx shifts every row up by the sub-row scroll offset.
            val ctn = LIST_ROWS + 1; listBar.update(listings.size)
            // 306 − 6 = 300 px, or 294 px when the scrollbar is shown, so rows never run under the
            // bar.
            val rowW = listW - 6 - if (listBar.active) 6 else 0
            for (i in 0 until ctn) {
                val l = listings.getOrNull(i + listBar.firstRow) ?: break
                val rx = listX + 3
                val y = top + 2 + i * (ROW_H + ROW_GAP) - listBar.subPx
                // vy1..vy2 is the part of the row inside the clip. Hover and hits use only this
                // band, so a clipped-off edge cannot be hovered or clicked.
                val vy1 = maxOf(y, clipTop); val vy2 = minOf(y + ROW_H, clipBot)
                val hov = mx in rx until rx + rowW && my in vy1 until vy2
                drawRow(ctx, l, rx, y, rowW, hov, mx, my, vy1, vy2)
                // Rows that are entirely outside the clip have an empty band and register no hit.
                if (vy2 > vy1) hits += Hit(intArrayOf(rx, vy1, rx + rowW, vy2)) { select(l) }
            }
            // The scrollbar is drawn after this call, outside the clipped area.
            ctx.method_44380()
            listBar.render(ctx, listX + listW - 6, top + 2, BODY_H - 4, mx, my)
            return
        }

        val rows = GRID_ROWS + 1; val cols = GRID_COLS; val step = CELL + CELL_GAP
        gridBar.update(listings.size)
        // With step 48 the grid is 6 × 48 + 4 = 292 px wide, so gx = listX + (300 − 292) / 2 + 4 =
        // listX + 8.
        val gx = listX + (listW - 6 - (cols * step + CELL_GAP)) / 2 + CELL_GAP
        for (r in 0 until rows) for (c in 0 until cols) {
            // Listing index is (visible row + first row) × 6 + column; for example, with firstRow
            // 2, row 1 and column 3, the index is 21. Once the index passes the end, the rest of
            // that row is skipped, and later rows find nothing either.
            val l = listings.getOrNull((r + gridBar.firstRow) * cols + c) ?: break
            val x = gx + c * step; val y = top + CELL_GAP + r * step - gridBar.subPx
            val vy1 = maxOf(y, clipTop); val vy2 = minOf(y + CELL, clipBot)
            val hov = mx in x until x + CELL && my in vy1 until vy2
            drawCell(ctx, l, x, y, hov)
            // Only the hovered cell builds a tooltip, and the same visible-band test keeps clipped
            // cells from hovering.
            if (hov) gridHover(l)
            if (vy2 > vy1) hits += Hit(intArrayOf(x, vy1, x + CELL, vy2)) { select(l) }
        }
        ctx.method_44380()
        gridBar.render(ctx, listX + listW - 6, top + 2, BODY_H - 4, mx, my)
    }

    /**
     * Pending confirmations are cleared only when the selection changes, so clicking the selected
     * row again keeps an open Confirm/Back choice.
     */
    private fun select(l: GtsListingInfo) {
        if (selectedId != l.listingUuid) {
            selectedId = l.listingUuid
            confirmBuy = null; confirmCancel = null
        }
    }

    private fun drawRow(
        ctx: class_332, l: GtsListingInfo, x: Int, y: Int, w: Int,
        hov: Boolean, mx: Int, my: Int, vy1: Int, vy2: Int
    ) {
        val sel = l.listingUuid == selectedId
        GameUi.inset(ctx, x, y, w, ROW_H, hov || sel)
        val exp = isExpired(l)
        // The 2 px left stripe marks expired listings first and the player's own listings second;
        // an expired own listing shows only the expired colour.
        if (exp) ctx.method_25294(x, y, x + 2, y + ROW_H, 0xFFB83A34.toInt())
        else if (isOwn(l)) ctx.method_25294(x, y, x + 2, y + ROW_H, 0xFFF2C94C.toInt())

        val ix = x + 5; val iy = y + 3
        drawIcon(ctx, l, ix, iy, 1.5f)
        // Hover → preview the real item's tooltip (only when the visible part
        // of its 24px icon is under the cursor).
        if (!l.isPokemon && mx in ix until ix + 24 && my in maxOf(iy, vy1) until minOf(iy + 24, vy2)) {
            // If the stack cannot be built, the exception is swallowed and no tooltip is shown.
            hoverStack = runCatching { getItemStack(l) }.getOrNull()
        }

        val nx = x + 34
        val (tl, tc) = timeLeft(l, exp)
        val tlW = if (tl.isEmpty()) 0 else field_22793.method_1727(tl) + 6
        // The title is truncated to the row width minus the 34 px icon offset, a 6 px margin and
        // the width of the time text, so it never overlaps the right-aligned time.
        ctx.method_51433(field_22793, field_22793.method_27523(title(l), w - (nx - x) - 6 - tlW), nx, y + 6, 0xFFFFFF, false)
        if (tl.isNotEmpty()) ctx.method_51433(field_22793, tl, x + w - 5 - field_22793.method_1727(tl), y + 6, tc, false)

        val price = "${money(l.price)} ${GtsClientState.currencySymbol}"
        ctx.method_51433(field_22793, price, nx, y + 17, 0xFFF2C94C.toInt(), false)
        // The seller text gets only the width left after the price and 14 px of margins, and is
        // right-aligned on the second line.
        val seller = field_22793.method_27523(
            if (isOwn(l)) "ของคุณ" else l.sellerName,
            w - (nx - x) - field_22793.method_1727(price) - 14
        )
        ctx.method_51433(field_22793, seller, x + w - 5 - field_22793.method_1727(seller), y + 17, if (isOwn(l)) 0xF2C94C else 0x8A8A92, false)
    }

    /** Grid cell: icon + price band. Full info lives in the detail panel. */
    private fun drawCell(ctx: class_332, l: GtsListingInfo, x: Int, y: Int, hov: Boolean) {
        val sel = l.listingUuid == selectedId
        val exp = isExpired(l)
        GameUi.inset(ctx, x, y, CELL, CELL, hov || sel)
        if (exp && !hov && !sel) GameUi.frame(ctx, x, y, CELL, CELL, 0xFFB83A34.toInt())

        // icon
        val labelH = 11
        // x + 10 centres the 24 px icon in the 44 px cell, and (44 − 11 − 24) / 2 + 1 = 5 places
        // it 5 px down, above the 11 px label band.
        drawIcon(ctx, l, x + 10, y + (CELL - labelH - 24) / 2 + 1, 1.5f)

        // label band
        val top = y + CELL - labelH
        GameUi.soft(ctx, x + 1, top, x + CELL - 1, y + CELL - 1, 0xFF141417.toInt())
        // Expired cells replace the price with the expired text in RED.
        if (exp) GameUi.centerText(ctx, field_22793, "หมดเวลา", x, top, CELL, labelH - 1, RED)
        else GameUi.centerText(ctx, field_22793, moneyShort(l.price), x, top, CELL, labelH - 1, 0xFFF2C94C.toInt())

        if (l.isPokemon && l.isShiny) ctx.method_51433(field_22793, "★", x + 3, y + 3, 0xFFF2C94C.toInt(), false)
        if (isOwn(l)) ctx.method_25294(x + CELL - 6, y + 3, x + CELL - 3, y + 6, 0xFFF2C94C.toInt())
    }

    /** Grid cells hold full info — build a rich tooltip (drawn after the
     *  scaled pass in render). Items use their ItemStack tooltip when available. */
    private fun gridHover(l: GtsListingInfo) {
        if (!l.isPokemon) {
            hoverStack = runCatching { getItemStack(l) }.getOrNull()
            if (hoverStack != null) return
        }
        hoverLines = buildList {
            add(class_2561.method_43470(title(l)))
            // The § prefixes are Minecraft formatting codes that colour each part of the tooltip
            // line.
            add(class_2561.method_43470("§6${money(l.price)} ${GtsClientState.currencySymbol}"))
            val tl = timeLeft(l, isExpired(l)).first
            if (tl.isNotEmpty()) add(class_2561.method_43470("§7เหลือ §f$tl"))
            add(class_2561.method_43470("§7ผู้ขาย §f${l.sellerName}"))
        }
    }

    // ── Detail panel (right) ──────────────────────────────────────────────────
    private fun drawDetail(ctx: class_332, listings: List<GtsListingInfo>, mx: Int, my: Int) {
        // Shows the selected listing, looked up in the filtered list, with its stats and one
        // action area pinned to the bottom that depends on ownership and expiry.
        val x = detailX; val w = DETAIL_W; val top = bodyTop; val h = BODY_H
        GameUi.inset(ctx, x, top, w, h)

        val l = listings.find { it.listingUuid == selectedId }
        if (l == null) {
            GameUi.centerText(ctx, field_22793, "เลือกรายการ", x, top + h / 2 - 11, w, 9, 0x8A8A92)
            GameUi.centerText(ctx, field_22793, "เพื่อดูรายละเอียด", x, top + h / 2 + 1, w, 9, 0x8A8A92)
            return
        }

        val own = isOwn(l); val exp = isExpired(l)

        // icon box + name
        GameUi.well(ctx, x + 6, top + 6, 34, 34)
        drawIcon(ctx, l, x + 7, top + 7, 2f)
        // The hover box matches the 34 px icon well at x + 6, and shows a tooltip only for item
        // listings.
        if (!l.isPokemon && mx in x + 6 until x + 40 && my in top + 6 until top + 40) {
            hoverStack = runCatching { getItemStack(l) }.getOrNull()
        }
        val tx = x + 46; val tw = w - 52
        val name = if (l.isPokemon) (if (l.isShiny) "§6★ " else "§f") + l.pokemonName
        else "§f" + itemDisplayName(l)
        ctx.method_51433(field_22793, field_22793.method_27523(name, tw), tx, top + 8, 0xFFFFFF, false)
        val s = if (l.isPokemon) "Lv.${l.pokemonLevel}" +
            (if (l.gender == "MALE") " §9♂" else if (l.gender == "FEMALE") " §c♀" else "") else "x${l.itemCount}"
        ctx.method_51433(field_22793, s, tx, top + 19, 0xC8C8CC, false)
        ctx.method_51433(field_22793, field_22793.method_27523(if (own) "ของคุณ" else "โดย ${l.sellerName}", tw),
            tx, top + 30, if (own) 0xF2C94C else 0x8A8A92, false)

        GameUi.divider(ctx, x + 6, x + w - 6, top + 44)
        var y = top + 48

        if (l.isPokemon) {
            // Tách HA (Hidden Ability) marker (suffix "|HA") ออกจากชื่อ ability จริง
            val isHA = l.ability.endsWith("|HA")
            // The server marks a hidden ability by appending "|HA", so "Levitate|HA" is shown as
            // "Levitate" in the highlight colour; an empty ability without the marker shows a
            // dash.
            val abl = if (isHA) l.ability.removeSuffix("|HA") else l.ability.ifEmpty { "—" }

            kv(ctx, x, w, y, "Type", l.types.ifEmpty { "—" }, 0xFFFFFF)
            y += 10
            kv(ctx, x, w, y, "Nature", l.nature.ifEmpty { "—" }, 0xFFFFFF)
            y += 10
            kv(ctx, x, w, y, "Ability", abl, if (isHA) 0xF2C94C else 0xFFFFFF)
            y += 10
            kv(ctx, x, w, y, "Friend",
                "${l.friendship}  §7Unbreed " + (if (l.unbreed) "§cใช่" else "§aไม่"), 0x5FD068)
            y += 12

            // With w = 170, IV values right-align at x + 104 and EV values at x + 158, forming two
            // number columns under their headers.
            val ivR = x + 104   // เส้นปลายขวาของ IV — จัดชิดขวา
            val evR = x + w - 12 // เส้นปลายขวาของ EV — จัดชิดขวา
            ctx.method_51433(field_22793, "STAT", x + 8, y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "IV", ivR - field_22793.method_1727("IV"), y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "EV", evR - field_22793.method_1727("EV"), y, 0x8A8A92, false)
            y += 10
            val stats = listOf("HP" to (l.hpIv to l.hpEv), "Atk" to (l.atkIv to l.atkEv), "Def" to (l.defIv to l.defEv),
                "SpA" to (l.spAtkIv to l.spAtkEv), "SpD" to (l.spDefIv to l.spDefEv), "Spe" to (l.speedIv to l.speedEv))
            for ((si, pair) in stats.withIndex()) {
                val (n, iv) = pair; val (ivV, evV) = iv
                // Colours are looked up by row index 0–5, so STAT_COLORS needs at least six
                // entries.
                val statColor = GameUi.STAT_COLORS[si]
                ctx.method_51433(field_22793, n, x + 8, y, statColor, false)
                val ivs = ivV.toString(); val evs = evV.toString()
                ctx.method_51433(field_22793, ivs, ivR - field_22793.method_1727(ivs), y, statColor, false)
                ctx.method_51433(field_22793, evs, evR - field_22793.method_1727(evs), y, if (evV > 0) statColor else 0x8A8A92, false)
                y += 9
            }
        } else {
            // item: wrapped name (max 3 lines) + count
            val list = field_22793.method_1728(class_5348.method_29430(itemDisplayName(l)), w - 12)
            for (line in list.take(3)) { ctx.method_51430(field_22793, line, x + 6, y, 0xFFFFFF, false); y += 10 }
            ctx.method_51433(field_22793, "จำนวน x${l.itemCount}", x + 6, y + 2, 0xC8C8CC, false); y += 14
            ctx.method_51433(field_22793, field_22793.method_27523("ชี้ที่ไอคอนเพื่อดูรายละเอียด", w - 12), x + 6, y, 0x8A8A92, false)
        }

        // price + time, then action buttons pinned to the bottom
        val by = top + h - 6 - BAR_H
        val priceY = by - 12
        ctx.method_51433(field_22793, "${money(l.price)} ${GtsClientState.currencySymbol}", x + 6, priceY, 0xFFF2C94C.toInt(), false)
        val (tl, tc) = timeLeft(l, exp)
        if (tl.isNotEmpty()) ctx.method_51433(field_22793, tl, x + w - 6 - field_22793.method_1727(tl), priceY, tc, false)

        val bx = x + 6; val bw = w - 12
        // half = (158 − 4) / 2 = 77, and the second button starts at bx + 81, leaving a 4 px gap.
        val half = (bw - 4) / 2
        // Branches in order: an own expired listing can be claimed; another seller's listing whose
        // time has passed gets an inert button (passing mouse −1, −1 and no hit, so it is never
        // hovered or clicked); own live listings go through cancel; the rest go through buy.
        when {
            own && exp -> hits += Hit(GameUi.button(ctx, field_22793, bx, by, bw, BAR_H, "Claim", GameUi.Style.SUCCESS, mx, my)) { claim(l) }
            !own && endPassed(l) -> GameUi.button(ctx, field_22793, bx, by, bw, BAR_H, "Expired", GameUi.Style.SECONDARY, -1, -1)
            own -> if (confirmCancel?.listingUuid == l.listingUuid) {
                hits += Hit(GameUi.button(ctx, field_22793, bx, by, half, BAR_H, "Confirm", GameUi.Style.DANGER, mx, my)) {
                    // After cancelling, the full listing set is requested again instead of editing
                    // the local lists.
                    ClientPlayNetworking.send(GtsCancelPayload(l.listingUuid)); confirmCancel = null
                    ClientPlayNetworking.send(ReqGtsPayload())
                }
                hits += Hit(GameUi.button(ctx, field_22793, bx + bw - half, by, half, BAR_H, "Keep", GameUi.Style.SECONDARY, mx, my)) { confirmCancel = null }
            } else hits += Hit(GameUi.button(ctx, field_22793, bx, by, bw, BAR_H, "Cancel Listing", GameUi.Style.DANGER, mx, my)) { confirmCancel = l }
            else -> if (confirmBuy?.listingUuid == l.listingUuid) {
                hits += Hit(GameUi.button(ctx, field_22793, bx, by, half, BAR_H, "Confirm", GameUi.Style.SUCCESS, mx, my)) {
                    // After buying, the full listing set is requested again so the bought listing
                    // drops out when the reply arrives.
                    ClientPlayNetworking.send(GtsBuyPayload(l.listingUuid)); confirmBuy = null
                    ClientPlayNetworking.send(ReqGtsPayload())
                }
                hits += Hit(GameUi.button(ctx, field_22793, bx + bw - half, by, half, BAR_H, "Back", GameUi.Style.SECONDARY, mx, my)) { confirmBuy = null }
            } else hits += Hit(GameUi.button(ctx, field_22793, bx, by, bw, BAR_H, "Buy", GameUi.Style.PRIMARY, mx, my)) { confirmBuy = l }
        }
    }

    /**
     * Draws a key at x + 8 and a value at x + 52, with the value truncated to w − 60 = 110 px.
     */
    private fun kv(ctx: class_332, x: Int, w: Int, y: Int, key: String, value: String, color: Int) {
        ctx.method_51433(field_22793, key, x + 8, y, 0x8A8A92, false)
        ctx.method_51433(field_22793, field_22793.method_27523(value, w - 60), x + 52, y, color, false)
    }

    /**
     * Besides sending the request, this removes the listing from both caches and both state lists
     * so it vanishes at once, then asks for expired listings again. selectedId is left as it was,
     * so the detail panel falls back to its placeholder.
     */
    private fun claim(c: GtsListingInfo) {
        // Claiming reuses the cancel request
        ClientPlayNetworking.send(GtsCancelPayload(c.listingUuid))
        
        // Clear from all local caches instantly for visual feedback
        jsonPokemonCache.remove(c.listingUuid)
        itemStackCache.remove(c.listingUuid)
        GtsClientState.listings = GtsClientState.listings.filter { it.listingUuid != c.listingUuid }
        GtsClientState.expiredListings = GtsClientState.expiredListings.filter { it.listingUuid != c.listingUuid }
        
        ClientPlayNetworking.send(ReqGtsExpiredPayload())
    }

    /**
     * For example, a shiny male Pikachu at level 25 gives "§6★ Pikachu §7Lv.25 §9♂", and an item
     * gives its display name followed by " §7x" and the count.
     */
    private fun title(l: GtsListingInfo): String = if (l.isPokemon) {
        ((if (l.isShiny) "§6★ " else "§f") + l.pokemonName + " §7Lv." + l.pokemonLevel +
            (if (l.gender == "MALE") " §9♂" else if (l.gender == "FEMALE") " §c♀" else ""))
    } else "§f" + itemDisplayName(l) + " §7x" + l.itemCount

    /**
     * Returns the text and its colour. The expired flag wins, an endTime of 0 or less returns
     * empty text, which callers skip, and a passed end time returns RED. Units are truncated:
     * 90,000,000 ms is 25 hours, so the result is "1 วัน".
     */
    private fun timeLeft(l: GtsListingInfo, expired: Boolean): Pair<String, Int> {
        if (expired) return "หมดเวลา" to RED
        if (l.endTime <= 0L) return "" to 0
        val diff = l.endTime - System.currentTimeMillis()
        if (diff <= 0L) return "หมดเวลา" to RED
        val sec = diff / 1000; val min = sec / 60; val hrs = min / 60; val days = hrs / 24
        return when {
            days >= 1 -> "$days วัน" to 0x5FD068
            hrs >= 1 -> "$hrs ชม." to 0xF2C94C
            min >= 1 -> "$min นาที" to 0xE8A33C
            else -> "$sec วิ" to RED
        }
    }

    /**
     * Rounds to a whole number with grouping in the default locale; 1234567.6 becomes "1,234,568"
     * in an English locale.
     */
    private fun money(d: Double): String = String.format("%,.0f", d)

    /** Compact price for grid cells: 1.5M / 12k / 9,999 (full = detail panel). */
    private fun moneyShort(d: Double): String = when {
        // 1,500,000 becomes "1.5M" and 12,000 becomes "12k". Values below 10,000 use the full
        // format, so 9,999 stays "9,999".
        d >= 1_000_000 -> "${d1(d / 1_000_000)}M"
        d >= 10_000 -> "${d1(d / 1_000)}k"
        else -> money(d)
    }
    /**
     * Locale.ROOT guarantees a '.' decimal point, so the ".0" check works in every locale; 2.0
     * gives "2" and 12.34 gives "12.3".
     */
    private fun d1(v: Double): String = java.lang.String.format(Locale.ROOT, "%.1f", v)
        .let { if (it.endsWith(".0")) it.dropLast(2) else it }

    /**
     * size is 16 × scale, giving 24 px at 1.5 and 32 px at 2. The stack is drawn at 16 px under a
     * translated and scaled matrix, and a text glyph is used when no stack can be built.
     */
    private fun drawIcon(ctx: class_332, l: GtsListingInfo, x: Int, y: Int, scale: Float) {
        val size = (16 * scale).toInt()
        val stack: class_1799? = if (l.isPokemon) {
            getPokemonStackFromJson(l.listingUuid, l.pokemonJson, l.pokemonName, l.isShiny, l.iconNbt)
        } else {
            runCatching { getItemStack(l) }.getOrNull()
        }

        if (stack == null) {
            GameUi.centerText(ctx, field_22793, if (l.isShiny) "★" else "◆", x, y, size, size,
                if (l.isShiny) 0xFFF2C94C.toInt() else 0x6FB7E0)
            return
        }

        val m = ctx.method_51448()
        m.method_22903()
        m.method_46416(x.toFloat(), y.toFloat(), 0f)
        m.method_22905(scale, scale, 1f)
        ctx.method_51427(stack, 0, 0)
        m.method_22909()
    }

    private fun getPokemonStackFromJson(
        listingUuid: String,
        pokemonJson: String,
        name: String,
        shiny: Boolean,
        iconNbt: String = ""
    ): class_1799? {
        // Only iconNbt is used to build the stack. Cache hits return at once, while misses are not
        // cached, so failures are retried on every frame.
        jsonPokemonCache[listingUuid]?.let { return it }
        
        // ดึงรูปจาก icon NBT (ไอเทม Pokémon)
        if (iconNbt.isEmpty()) return null
        // Parsing needs the current world's registry access; with no world loaded, this returns
        // null.
        val rm = class_310.method_1551().field_1687?.method_30349() ?: return null
        try {
            val hasId = iconNbt.contains("id:") || iconNbt.contains("\"id\"")
            // Without an id key, the fields are wrapped into a poke_ball compound: "{a:1}" becomes
            // "{id:\"cobblemon:poke_ball\",count:1,a:1}".
            val nbtStr = if (!hasId) "{id:\"cobblemon:poke_ball\",count:1,${iconNbt.trimStart('{').trimEnd('}')}}" else iconNbt
            val compound = class_2522.method_10718(nbtStr)
            val stack = class_1799.method_57360(rm, compound)
            if (stack.isPresent && !stack.get().method_7960()) { jsonPokemonCache[listingUuid] = stack.get(); return stack.get() }
        } catch (e: Exception) {}
        // If the wrapped form fails or gives an empty stack, the raw string is parsed as given;
        // all errors are swallowed.
        try {
            val compound2 = class_2522.method_10718(iconNbt)
            val stack2 = class_1799.method_57360(rm, compound2)
            if (stack2.isPresent && !stack2.get().method_7960()) { jsonPokemonCache[listingUuid] = stack2.get(); return stack2.get() }
        } catch (e: Exception) {}
        return null
    }

    private fun getItemStack(c: GtsListingInfo): class_1799 {
        // Order: cache, then the iconNbt parse (which needs a world), then a stack built from
        // itemName.
        itemStackCache[c.listingUuid]?.let { return it }
        val rm = class_310.method_1551().field_1687?.method_30349()
        var stack: class_1799? = null
        if (c.iconNbt.isNotEmpty() && rm != null) {
            try {
                val s = class_1799.method_57360(rm, class_2522.method_10718(c.iconNbt))
                if (s.isPresent && !s.get().method_7960()) stack = s.get()
            } catch (_: Exception) {}
        }
        if (stack == null) {
            // "ns:id|Name" uses the part before the pipe. Otherwise the name is lowercased with
            // spaces turned into underscores, so "Diamond Sword" becomes minecraft:diamond_sword.
            // An id that cannot be parsed falls back to minecraft:dirt.
            val rawId = if (c.itemName.contains("|")) c.itemName.substringBefore("|") else null
            val itemId = (if (rawId != null) class_2960.method_12829(rawId)
                else class_2960.method_12829("minecraft:" + c.itemName.lowercase().replace(" ", "_")))
                ?: class_2960.method_60655("minecraft", "dirt")
            stack = class_1799(class_7923.field_41178.method_10223(itemId), c.itemCount)
        }
        // Fallback stacks are cached too. Exceptions from the registry lookup propagate, which is
        // why the drawing callers wrap this in runCatching.
        itemStackCache[c.listingUuid] = stack
        return stack
    }

    /**
     * When iconNbt is present, the stack's display name is used. Otherwise the text after a pipe
     * is used, or the whole name: "minecraft:diamond|Shiny Gem" shows "Shiny Gem".
     */
    private fun itemDisplayName(c: GtsListingInfo): String {
        if (c.iconNbt.isNotEmpty()) {
            try { val s = getItemStack(c); if (!s.method_7960()) return s.method_7964().string } catch (_: Exception) {}
        }
        return if (c.itemName.contains("|")) c.itemName.substringAfter("|") else c.itemName
    }

    // ── Input ─────────────────────────────────────────────────────────────────
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Only the left button (0) is handled here. The search field sees every click first, then
        // the scrollbar, then hits from the last frame in registration order; the first match
        // plays the click sound and runs its action.
        if (button != 0) return super.method_25402(realX, realY, button)
        val x = realX / scale; val y = realY / scale
        search.click(x, y)
        if (bar.clicked(x, y)) return true
        for (hit in hits) if (x >= hit.r[0] && x < hit.r[2] && y >= hit.r[1] && y < hit.r[3]) {
            GtsSounds.click(); hit.action(); return true
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Only the vertical amount is used, and the event is always reported as handled.
        bar.scrolled(v); return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The y position is converted to panel space to match the scroller's coordinates.
        if (bar.dragged(mouseY / scale)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters go to the search field first, and reach the default handling only if it
        // declines them.
        if (search.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // 256 is the GLFW key code for Escape. It tells the server the market was closed, as
        // method_25419 does, and returns to the parent screen.
        if (k == 256) {
            GtsSounds.closeMenu()
            ClientPlayNetworking.send(GtsClosePayload())
            class_310.method_1551().method_1507(parent); return true
        }
        // Reached only for keys other than Escape.
        if (search.keyPressed(k)) return true
        return super.method_25404(k, s, m)
    }

    override fun method_25421() = false

    /**
     * Plays the close sound and notifies the server before the default close runs.
     */
    override fun method_25419() {
        GtsSounds.closeMenu()
        // Tell the server the market was closed
        ClientPlayNetworking.send(GtsClosePayload())
        super.method_25419()
    }

    /**
     * All sizes are panel pixels, before scaling.
     */
    companion object {
        const val W = 508             // panel width
        const val PAD = 12
        const val TITLE_H = 22        // title text row
        const val BAR_H = 18          // segmented-selector / top-button strip
        const val SEARCH_H = 16
        const val DETAIL_W = 170
        const val GUTTER = 8
        const val BODY_H = 196          // list · grid · detail share one height
        const val ROW_H = 30
        const val ROW_GAP = 2
        const val LIST_ROWS = 6
        const val CELL = 44
        const val CELL_GAP = 4
        const val GRID_COLS = 6
        const val GRID_ROWS = 4
        /**
         * Same widths as the literal 92 and 72 used for the sell buttons in drawToolbar.
         */
        const val SELL_PKM_W = 92
        const val SELL_ITEM_W = 72
        const val H = 286  // 12 pad + 22 title + 18 toolbar + 4 + 16 search + 6 + 196 body + 12 pad
        private const val RED = 0xD04A42
        /**
         * Resolved on every access, inside the Fabric config directory.
         */
        private val viewFile: Path get() =
            FabricLoader.getInstance().configDir.resolve("fenrelor_client_view.txt")

        /**
         * Uses the same truncating breakdown as timeLeft, with English labels and colour codes. An
         * endTime of 0 gives a negative diff and so returns the expired text; 5,400,000 ms returns
         * "§e1 Hrs".
         */
        fun formatTimeLeft(endTimeMs: Long): String {
            val diff = endTimeMs - System.currentTimeMillis()
            if (diff <= 0) return "§cExpired"
            val sec = diff / 1000; val min = sec / 60; val hrs = min / 60; val days = hrs / 24
            return when {
                days >= 1 -> "§a$days Days"
                hrs >= 1 -> "§e$hrs Hrs"
                min >= 1 -> "§6$min Min"
                else -> "§c$sec Sec"
            }
        }

        /**
         * Read once, when the companion object is initialised, and shared by every instance. A
         * missing or unreadable file, or any content other than "grid", selects the list view.
         */
        var gridView: Boolean = runCatching { Files.readString(viewFile).trim() == "grid" }.getOrDefault(false)
            private set

        /**
         * Memory is updated before the write, so if writing the file fails, the choice still lasts
         * for the session.
         */
        fun chooseView(v: Boolean) { gridView = v; runCatching { Files.writeString(viewFile, if (v) "grid" else "list") } }
    }
}
