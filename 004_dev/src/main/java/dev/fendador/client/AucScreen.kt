/*
 * Builds the auction list screen. Each frame, layout() filters the board lots (or the claim lots)
 * by the current tab and search text, sorts them, and splits them into full-width server rows and
 * a two-column player grid. contentHeight and drawBody both call layout(), so the scroll height
 * and the drawn y positions come from the same numbers. drawBody records the icon under the mouse
 * in hoverLot or hoverStack, and drawOverlay reads those fields after the body pass to draw a stat
 * card or an item tooltip. Tab, sort and search changes reset pageScroll to zero, and cards and
 * buttons send a request through AucClientState before opening the bid, sell or admin screen.
 */
package dev.fendador.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_4587

/**
 * Auction marketplace panel:
 *
 *  - top action bar: search, kind dropdown (all / pokemon / item / bids / mine /
 *    claims), sort dropdown (ending soon / newest / lowest / highest / hot) and
 *    a refresh button;
 *  - server lots as full-width rows, player lots in a 2-column tile grid with
 *    icon wells and clock + actions footers;
 *  - footer with the quota readout, list buttons and the admin ⚙ button
 *    → [AucAdminScreen].
 *
 * Hovering a Pokémon icon shows a stat card; hovering an item icon shows the
 * item's own tooltip.
 */
@Environment(EnvType.CLIENT)
class AucScreen(parent: class_437?) : AucBaseScreen("Auction", parent) {
    /**
     * Holds one of the TAB_ keys. It picks the base list and per-tab filter in filteredLots,
     * decides whether server lots are split out in layout, and decides which buttons drawActions
     * shows.
     */
    private var tab = TAB_ALL
    /**
     * Holds one of the SORT_ keys; any value not matched in filteredLots falls back to ascending
     * endAt.
     */
    private var sort = SORT_ENDING

    /**
     * Any edit to the query resets pageScroll, so the newly filtered list is viewed from the top.
     */
    private val search = AucField(placeholder = "ค้นหา", maxLength = 40).apply {
        onChange = { pageScroll = 0 }
    }

    /**
     * Both hover fields are cleared at the start of every drawBody and set only by drawLotIcon, so
     * drawOverlay always sees the icon hovered in the frame just drawn. A Pokémon lot sets
     * hoverLot and any other lot sets hoverStack.
     */
    private var hoverStack: class_1799? = null
    private var hoverLot: AucClientState.Lot? = null

    override fun panelWidth() = 470

    /**
     * After the base setup, this sends "open" and asks for the claim list, which also feeds the
     * count shown on the claims entry of the kind dropdown.
     */
    override fun method_25426() {
        super.method_25426()
        AucClientState.send("open")
        AucClientState.requestClaims()
    }

    // ─── Data ─────────────────────────────────────────────────────────────

    private fun kinds() = listOf(
        TAB_ALL to "ทั้งหมด",
        TAB_POKEMON to "Pokemon",
        TAB_ITEM to "Item",
        TAB_BIDS to "ที่ฉันบิด",
        TAB_MINE to "ของฉัน",
        TAB_CLAIMS to (AucClientState.claims.size.let { n ->
            if (n > 0) "กล่องรับของ ($n)" else "กล่องรับของ"
        })
    )

    /**
     * Each key here must match a case in filteredLots's sort switch, or that choice silently sorts
     * by ending time.
     */
    private fun sorts() = listOf(
        SORT_ENDING to "ใกล้ปิด", SORT_NEW to "ใหม่", SORT_CHEAP to "ถูก",
        SORT_RICH to "แพง", SORT_HOT to "บิดเยอะ"
    )

    /** Case-insensitive search over name, seller and item id; a blank query matches all. */
    private fun matches(l: AucClientState.Lot, q: String): Boolean {
        // The early return keeps every lot visible for an empty or whitespace query, including
        // lots whose name, seller and item id are all null.
        if (q.isBlank()) return true
        // Null fields compare as empty strings, and the match is a plain substring test, so the
        // query "Ab" matches a seller named "xabc".
        val needle = q.lowercase()
        return (l.name ?: "").lowercase().contains(needle)
                || (l.seller ?: "").lowercase().contains(needle)
                || (l.itemId ?: "").lowercase().contains(needle)
    }

    /** The lots the current tab/search/sort pick from the board (or claims). */
    private fun filteredLots(): List<AucClientState.Lot> {
        val q = search.text
        // On the claims tab the list is AucClientState.claims; every other tab reads the board,
        // with a null lot list treated as empty.
        val base = if (tab == TAB_CLAIMS) AucClientState.claims else AucClientState.board.lots ?: emptyList()
        // The search runs before the tab filter. Both are plain filters, so their order does not
        // change the result.
        var list = base.filter { lot -> matches(lot, q) }
        list = when (tab) {
            TAB_POKEMON -> list.filter { it.isPokemon }
            TAB_ITEM -> list.filter { !it.isPokemon }
            // The bids tab keeps only lots flagged leading, and the mine tab keeps only lots
            // flagged mine.
            TAB_BIDS -> list.filter { it.leading }
            TAB_MINE -> list.filter { it.mine }
            else -> list
        }
        // Kotlin's sortedBy and sortedByDescending are stable, so lots with equal keys keep their
        // board or claims order.
        list = when (sort) {
            SORT_NEW -> list.sortedByDescending { it.seq }
            SORT_CHEAP -> list.sortedBy { it.price }
            SORT_RICH -> list.sortedByDescending { it.price }
            SORT_HOT -> list.sortedByDescending { it.bidCount }
            else -> list.sortedBy { it.endAt }
        }
        return list
    }

    /**
     * The slices the body renders — computed once so [contentHeight] and body
     * drawing agree on every y pixel. Server lots get their own full-width rows
     * under the filter bar; the player grid keeps the 2-column tile layout for
     * everything else.
     */
    private fun layout(): Layout {
        // filterH matches the 16 px action bar in drawBody, and the 8 added to total matches
        // drawBody's y += bar + 8, so the two stay in step.
        val filterH = 16
        val lots = filteredLots()
        // Claims are never split out, so on the claims tab every lot goes into the grid, even one
        // with serverLot set.
        val serverLots = if (tab == TAB_CLAIMS) emptyList() else lots.filter { it.serverLot }
        // The grid drops a lot if any server lot has the same id. A null id equals another null
        // id, so a player lot with a null id is dropped whenever some server lot also has a null
        // id.
        val gridLots = lots.filterNot { g -> serverLots.any { it.id == g.id } }
        // A 12 px note line is reserved when the economy is off or the board reports hidden lots.
        // drawBody draws the matching text and advances by exactly noteH.
        val note = when {
            !AucClientState.board.economy -> 12
            AucClientState.board.truncated > 0 -> 12
            else -> 0
        }
        // Rounds up to whole rows: 5 tiles take 3 rows.
        val gridRows = (gridLots.size + 1) / 2
        // Every row includes a trailing GAP. For example, 1 server lot and 3 grid lots give
        // 1*(74+6) + 2*(98+6) = 288.
        val bodyH = serverLots.size * (SERVER_CARD_H + GAP) + gridRows * (CARD_H + GAP)
        // The first matching case wins: claims, then an active search, then the bids and mine
        // tabs, then the generic empty board.
        val empty = when {
            lots.isNotEmpty() -> ""
            tab == TAB_CLAIMS -> "ไม่มีของรอรับ"
            search.text.isNotBlank() -> "ไม่พบรายการที่ค้นหา"
            tab == TAB_BIDS -> "คุณยังไม่ได้เสนอราคารายการไหน"
            tab == TAB_MINE -> "คุณยังไม่ได้ลงประมูล"
            else -> "ยังไม่มีรายการประมูล"
        }
        // With no lots, the body keeps 26 px for the centred empty-state line instead of card
        // rows.
        val bodyHLaid = if (lots.isEmpty()) 26 else bodyH
        // Continuing the example with no note line: 16 + 8 + 0 + 288 + 4 = 316.
        val total = filterH + 8 + note + bodyHLaid + 4
        return Layout(filterH, note, serverLots, gridLots, empty, total)
    }

    /**
     * A per-call snapshot; nothing caches it, so every contentHeight and drawBody call recomputes
     * the filter and sort.
     */
    private class Layout(
        val filterH: Int,
        val noteH: Int,
        val serverLots: List<AucClientState.Lot>,
        val gridLots: List<AucClientState.Lot>,
        val emptyText: String,
        val total: Int
    )

    /**
     * Must agree with how far drawBody moves y, or the scroll range and the drawn cards drift
     * apart.
     */
    override fun contentHeight() = layout().total

    override fun drawHeaderExtra(dc: class_332, mouseX: Int, mouseY: Int) {
        // The header count is the whole board size, ignoring tab, search and claims.
        val n = (AucClientState.board.lots ?: emptyList()).size
        val txt = "§7$n"
        dc.method_51433(
            field_22793, txt, panelX + panelW - 10 - AucUi.width(txt), panelY + 7, 0xC8C8CC, false
        )
    }

    override fun drawBody(dc: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Clearing both fields first means a tooltip disappears as soon as no icon is hovered.
        hoverStack = null
        hoverLot = null
        val lay = layout()
        var y = bodyTop
        val bx = contentLeft
        val bw = contentW

        // Top action bar: [ค้นหา search……][kind▾][sort▾][⟳]
        val bar = 16
        val refW = 22
        val gap = 4
        val minSearch = 60
        // slots is the width left for the two dropdowns after the refresh button and three gaps,
        // at least 40, and each dropdown is capped at half of it.
        val slots = (bw - refW - gap * 3).coerceAtLeast(40)
        var kindW = 116.coerceAtMost(slots / 2)
        var sortW = 104.coerceAtMost(slots / 2)
        // Search takes the remainder. For bw = 450: slots = 416, kindW = 116, sortW = 104, searchW
        // = 450 - 22 - 116 - 104 - 12 = 196.
        var searchW = bw - refW - kindW - sortW - gap * 3
        // Below 60 px the search field is hidden and its space goes to the dropdowns.
        val showSearch = searchW >= minSearch
        if (!showSearch) {
            searchW = 0
            // Only two gaps are counted once search is gone; for odd free widths the extra pixel
            // goes to sort.
            val free = bw - refW - kindW - sortW - gap * 2
            if (free > 0) { kindW += free / 2; sortW += free - free / 2 }
            // Unfocusing stops keys and characters from reaching a field that is no longer drawn.
            search.focused = false
        }
        // Positions are built right to left from the refresh button, so the dropdowns always stay
        // flush with the right edge.
        val refX = bx + bw - refW
        val sortX = refX - gap - sortW
        val kindX = sortX - gap - kindW
        if (showSearch) {
            search.setBounds(bx, y, searchW, bar)
            search.render(dc)
        }
        // Picking the claims tab also asks for fresh claims, so the list refreshes on entry.
        dropdown(dc, "kind", kindX, y, kindW, bar, mouseX, mouseY, "", kinds(), tab) {
            tab = it; pageScroll = 0
            if (it == TAB_CLAIMS) AucClientState.requestClaims()
        }
        dropdown(dc, "sort", sortX, y, sortW, bar, mouseX, mouseY, "เรียง", sorts(), sort) { sort = it; pageScroll = 0 }
        // Refresh re-requests both the board and the claims and sets a status line.
        button(dc, refX, y, refW, bar, mouseX, mouseY, 0xAA22324E.toInt(), "⟳") {
            AucClientState.requestBoard(); AucClientState.requestClaims(); status = "§7รีเฟรชแล้ว"
        }
        y += bar + 8

        // The economy message takes priority over the hidden-lots note, mirroring the two
        // conditions that reserved noteH in layout.
        if (lay.noteH > 0) {
            val text = when {
                !AucClientState.board.economy ->
                    "§cระบบเงินยังไม่พร้อม — เสนอราคาไม่ได้ตอนนี้"
                else -> "§7แสดง ${(AucClientState.board.lots ?: emptyList()).size} รายการ · ซ่อนอีก ${AucClientState.board.truncated} — ใช้ช่องค้นหา"
            }
            dc.method_51433(field_22793, AucUi.trimW(text, bw), bx, y, 0xC8C8CC, false)
            y += lay.noteH
        }

        // Returns before any card is drawn, which keeps the 26 px body that layout reserved.
        if (lay.emptyText.isNotEmpty()) {
            // Empty: just the centred line — no panel.
            GameUi.centerText(dc, field_22793, lay.emptyText, bx, y + 8, bw, 7, 0x8A8A92)
            return
        }

        // Server lots: full-width rows above the player grid.
        for (lot in lay.serverLots) {
            drawServerCard(dc, lot, bx, y, bw, mouseX, mouseY)
            y += SERVER_CARD_H + GAP
        }
        // Player auction tiles: 2 columns.
        val colW = (bw - GAP) / 2
        for ((i, lot) in lay.gridLots.withIndex()) {
            // Even indices go to the left column and odd ones to the right. Index 3, for example,
            // is column 1, row 1, at x = bx + 228.
            val cx = bx + (i % 2) * (colW + GAP)
            val cy = y + (i / 2) * (CARD_H + GAP)
            drawCard(dc, lot, cx, cy, colW, mouseX, mouseY)
        }
    }

    /**
     * The extra y test against the content area (±2 px) keeps scrolled-off cards from counting as
     * hovered, so they register neither clicks nor tooltips.
     */
    private fun hovering(mouseX: Int, mouseY: Int, x: Int, y: Int, w: Int, h: Int): Boolean =
        mouseX in x until x + w && mouseY in y until y + h &&
                mouseY >= contentTop - 2 && mouseY < contentBottom + 2

    /**
     * The card well, plus a 2px state stripe on the left edge:
     * gold = server lot, green = your lot, blue = you lead.
     */
    private fun cardBackground(
        dc: class_332, x: Int, y: Int, w: Int, h: Int, lot: AucClientState.Lot, hovered: Boolean
    ) {
        GameUi.inset(dc, x, y, w, h, hovered)
        // Only one stripe is shown: server beats mine, mine beats leading, and 0 means no stripe
        // is drawn.
        val stripe = when {
            lot.serverLot -> 0xFFF2C94C.toInt()
            lot.mine -> 0xFF4CBF5A.toInt()
            lot.leading -> 0xFF6FB7E0.toInt()
            else -> 0
        }
        if (stripe != 0) dc.method_25294(x, y, x + 2, y + h, stripe)
    }

    /** Icon well for a lot: the lot's icon stack, or a glyph fallback. */
    private fun drawLotIcon(
        dc: class_332, lot: AucClientState.Lot, x: Int, y: Int, cell: Int,
        scale: Float, mouseX: Int, mouseY: Int
    ) {
        // A null icon id is looked up as an empty string; when no stack comes back, a glyph stands
        // in and no hover is recorded.
        val stack = AucUi.icon(lot.icon ?: "")
        if (stack == null) {
            GameUi.well(dc, x, y, cell, cell)
            GameUi.centerText(dc, field_22793, if (lot.isPokemon) "◆" else "▣", x, y, cell, cell,
                if (lot.isPokemon) 0x6FB7E0 else 0xE8A33C)
            return
        }
        AucUi.drawIcon(dc, stack, x, y, cell, scale)
        // Hover is recorded only for real icon stacks, and only inside the icon cell, not the
        // whole card.
        if (hovering(mouseX, mouseY, x, y, cell, cell)) {
            if (lot.isPokemon) hoverLot = lot else hoverStack = stack
        }
    }

    // ─── Hover (Pokémon stat card / item tooltip) ─────────────────────────

    /** Header lines of the Pokémon stat card. */
    private fun tipHead(lot: AucClientState.Lot): List<String> {
        val out = ArrayList<String>()
        // Gender strings other than "MALE" and "FEMALE", including null, add no symbol.
        val genderCode = when (lot.gender) { "MALE" -> " §9♂"; "FEMALE" -> " §c♀"; else -> "" }
        out += (if (lot.shiny) "§d✦ " else "") + "§b${lot.name}$genderCode §7Lv.${lot.level}"
        if (!lot.types.isNullOrBlank()) out += "§7Type §f${lot.types}"
        if (!lot.nature.isNullOrBlank()) out += "§7Nature §f${lot.nature}"
        val ability = lot.ability ?: ""
        if (ability.isNotBlank()) {
            // A "|HA" suffix is stripped and shown gold with a tag, so "Levitate|HA" renders as
            // "Levitate (HA)".
            val ha = ability.endsWith("|HA")
            out += "§7Ability ${if (ha) "§6" else "§f"}${ability.removeSuffix("|HA")}${if (ha) " §6(HA)" else ""}"
        }
        out += "§7Friendship §a${lot.friendship}"
        out += "§7Unbreed ${if (lot.unbreed) "§cyes" else "§ano"}"
        return out
    }

    private fun ivCode(v: Int) = when {
        v >= 31 -> "§a"; v >= 25 -> "§e"; else -> "§f"
    }

    /**
     * Pokémon stat card: the header lines, then a table of stat name, IV and
     * EV columns (right-aligned numbers), placed beside the mouse and kept on
     * screen.
     */
    private fun drawPokemonTip(dc: class_332, lot: AucClientState.Lot, mouseX: Int, mouseY: Int) {
        val head = tipHead(lot)
        val rows = listOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")
        val ivs = lot.ivs ?: emptyList()
        val evs = lot.evs ?: emptyList()
        // The column widths come from the widest stat label, the widest IV ("31") and the widest
        // EV ("252"), plus padding, so the numbers line up on fixed right edges.
        val nameW = rows.maxOf { AucUi.width(it) } + 10
        val ivW = AucUi.width("31") + 10
        val evW = AucUi.width("252") + 14
        val tableW = nameW + ivW + evW
        // The card is as wide as the widest header line or the table, whichever is larger.
        val labelW = maxOf(head.maxOfOrNull { AucUi.width(it) } ?: 0, tableW)
        val w = labelW + 12
        // Height covers the header lines, one IV/EV heading row and six stat rows, plus the 4 px
        // spacer and padding. With 5 header lines: (5+1+6)*11 + 4 + 12 = 148.
        val h = (head.size + 1 + rows.size) * TIP_LINE + 4 + TIP_PAD * 2
        var px = mouseX + 12
        // The card sits below-right of the mouse and flips to the left when it would pass
        // field_22789 - 4.
        if (px + w > field_22789 - 4) px = mouseX - 12 - w
        // coerceAtLeast(4) keeps the range valid when the card is wider than the limit; otherwise
        // coerceIn would throw because min exceeds max.
        px = px.coerceIn(4, (field_22789 - w - 4).coerceAtLeast(4))
        var py = mouseY + 12
        if (py + h > field_22790 - 4) py = field_22790 - 4 - h
        py = py.coerceIn(4, (field_22790 - h - 4).coerceAtLeast(4))
        // The method_22903/method_22909 pair brackets the drawing, with the finally block undoing
        // the (0, 0, 400) offset even if drawing throws. method_51452 runs both before the push
        // and in the finally block.
        val m: class_4587 = dc.method_51448()
        dc.method_51452()
        m.method_22903()
        m.method_46416(0f, 0f, 400f)
        try {
            GameUi.frame(dc, px - 1, py - 1, w + 2, h + 2, 0xFF08080A.toInt())
            GameUi.soft(dc, px, py, px + w, py + h, 0xFF1E1E22.toInt())
            GameUi.frame(dc, px, py, w, h, 0xFF303036.toInt())
            val lx = px + TIP_PAD
            var ly = py + TIP_PAD
            head.forEach { line ->
                dc.method_51433(field_22793, line, lx, ly, 0xFFFFFF, false)
                ly += TIP_LINE
            }
            // This 4 px spacer is the same 4 counted in h.
            ly += 4
            // Right edges of the IV and EV columns.
            val ivRight = lx + nameW + ivW
            val evRight = ivRight + evW
            dc.method_51433(field_22793, "§8IV", ivRight - AucUi.width("IV"), ly, 0x8A8A92, false)
            dc.method_51433(field_22793, "§8EV", evRight - AucUi.width("EV"), ly, 0x8A8A92, false)
            ly += TIP_LINE
            rows.forEachIndexed { i, r ->
                val iv = ivs.getOrElse(i) { 0 }
                val ev = evs.getOrElse(i) { 0 }
                // Odd rows get a translucent band for readability.
                if (i % 2 == 1) dc.method_25294(px + 1, ly - 1, px + w - 1, ly + TIP_LINE - 1, 0x1E000000)
                // Indexed by row 0 to 5, so STAT_COLORS must hold at least six entries.
                val sc = GameUi.STAT_COLORS[i]
                dc.method_51433(field_22793, r, lx, ly, sc, false)
                val ivS = iv.toString()
                dc.method_51433(field_22793, ivS, ivRight - AucUi.width(ivS), ly, sc, false)
                val evS = ev.toString()
                dc.method_51433(
                    field_22793, evS, evRight - AucUi.width(evS), ly, if (ev > 0) sc else 0x8A8A92, false
                )
                ly += TIP_LINE
            }
        } finally {
            dc.method_51452()
            m.method_22909()
        }
    }

    // ─── Tiles ────────────────────────────────────────────────────────────

    private fun priceLine(lot: AucClientState.Lot): String {
        // With a bid the line shows the current bid and the bid count; otherwise it shows the
        // start price.
        val c = AucClientState.currency()
        return if (lot.hasBid)
            "§6${AucUi.money(lot.bid)} §7$c §8· ${lot.bidCount} ครั้ง"
        else
            "§6${AucUi.money(lot.startPrice)} §7$c §8· เริ่มต้น"
    }

    /** Top name line: gender + shiny + name + lv (Pokémon) / name + ×count (item). */
    private fun nameLine(lot: AucClientState.Lot): String =
        if (lot.isPokemon) {
            // Same gender mapping as tipHead; item names add a count suffix only when count is
            // above 1.
            val g = when (lot.gender) { "MALE" -> " §9♂"; "FEMALE" -> " §c♀"; else -> "" }
            (if (lot.shiny) "§d✦ " else "") + "§b${lot.name}$g §7Lv.${lot.level}"
        } else {
            "§f${lot.name}" + (if (lot.count > 1) " §7x${lot.count}" else "")
        }

    /**
     * The essential info on the card: Pokémon → type(s), ability, then perfect
     * IVs + nature; items → the id.
     */
    private fun bodyLines(lot: AucClientState.Lot): List<String> {
        // Items show the id after the first colon, so "minecraft:diamond" becomes "diamond"; an id
        // without a colon is shown whole.
        if (!lot.isPokemon) return listOf("§8" + (lot.itemId ?: "").substringAfter(':'))
        val out = ArrayList<String>()
        // Types split on '/' with blank parts dropped. Each part gets AucUi.typeCode on the
        // untrimmed text and a capitalised trimmed name, so "fire/flying" becomes "Fire" and
        // "Flying" joined by a grey slash.
        val types = (lot.types ?: "").split('/').filter { it.isNotBlank() }
        if (types.isNotEmpty()) out += "§7Type " + types.joinToString("§8/") {
            AucUi.typeCode(it) + it.trim().replaceFirstChar { c -> c.uppercase() }
        }
        val ability = lot.ability ?: ""
        if (ability.isNotBlank()) {
            val ha = ability.endsWith("|HA")
            out += "§7Ability ${if (ha) "§6" else "§f"}${ability.removeSuffix("|HA")}${if (ha) " §6(HA)" else ""}"
        }
        // Perfect-IV count and nature share one line, for example "3×31 · Adamant", and the line
        // is omitted when both are absent.
        val tail = ArrayList<String>()
        val perfect = lot.perfectIvs
        if (perfect > 0) tail += "§a${perfect}×31"
        if (!lot.nature.isNullOrBlank()) tail += "§7${lot.nature}"
        if (tail.isNotEmpty()) out += tail.joinToString(" §8· ")
        return out
    }

    /**
     * Auction-tile card, two per row: state stripe, 40px icon well, then name +
     * Type/Ability + price + bidder/seller, and a thin thermometer clock above
     * the action buttons.
     */
    private fun drawCard(
        dc: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int
    ) {
        val hovered = hovering(mouseX, mouseY, x, y, w, CARD_H)
        cardBackground(dc, x, y, w, CARD_H, lot, hovered)
        // Clicking the card opens the bid screen.
        if (hovered) {
            // The whole card becomes a click target only while hovered, which ties clicks to the
            // same visible-area rule as hover.
            silentHit(x, y, w, CARD_H) { openDetail(lot) }
        }

        val pad = 5
        val ix = x + pad
        val iy = y + pad
        drawLotIcon(dc, lot, ix, iy, ICON_CELL, 2.5f, mouseX, mouseY)

        // Info column: name, type/ability, price, bidder · seller
        val tx = ix + ICON_CELL + 5
        // The text column starts 5 px after the 40 px icon well and is at least 20 px wide.
        val tW = (x + w - pad - tx).coerceAtLeast(20)
        var ty = y + pad
        // The line step is field_2000 + 1 here, while the server row uses + 2.
        val lh = field_22793.field_2000 + 1
        dc.method_51433(field_22793, AucUi.trimW(nameLine(lot), tW), tx, ty, 0xFFFFFF, false)
        ty += lh
        // A Pokémon can add up to three body lines, pushing the price and bidder lines lower on
        // the tile.
        bodyLines(lot).forEach { line ->
            dc.method_51433(field_22793, AucUi.trimW(line, tW), tx, ty, 0xC8C8CC, false)
            ty += lh
        }
        dc.method_51433(field_22793, AucUi.trimW(priceLine(lot), tW), tx, ty, 0xFFFFFF, false)
        ty += lh
        val who = if (lot.hasBid) "§7ผู้บิด §f${lot.bidder}" else "§8ยังไม่มีผู้เสนอราคา"
        val seller = if (lot.serverLot) "§6[SERVER]" else "§8โดย ${lot.seller}"
        dc.method_51433(
            field_22793, AucUi.trimW("$who §8· $seller", tW), tx, ty, 0xC8C8CC, false
        )

        // Footer: quiet thermometer clock + action buttons.
        val cy = y + CARD_H - 26
        drawClockRow(dc, lot, x + pad, cy, w - pad * 2)
        drawActions(dc, lot, x + pad, y + CARD_H - 18, w - pad * 2, mouseX, mouseY)
    }

    /** Server lot row — full width, icon well on the left, actions on the right. */
    private fun drawServerCard(
        dc: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int
    ) {
        val hovered = hovering(mouseX, mouseY, x, y, w, SERVER_CARD_H)
        cardBackground(dc, x, y, w, SERVER_CARD_H, lot, hovered)
        // Gold frame while idle; the hovered inset replaces it.
        if (!hovered) GameUi.frame(dc, x, y, w, SERVER_CARD_H, 0xFFC99A2E.toInt())
        if (hovered) {
            silentHit(x, y, w, SERVER_CARD_H) { openDetail(lot) }
        }

        val pad = 6
        val iCell = 44
        // The icon is centred vertically: (74 - 44) / 2 = 15 px from the top.
        drawLotIcon(dc, lot, x + pad, y + (SERVER_CARD_H - iCell) / 2, iCell, 2.5f, mouseX, mouseY)

        val btnW = 92
        val tx = x + pad + iCell + 6
        // The text column stops 8 px short of the 92 px button column and is at least 40 px wide.
        val tW = (x + w - pad - btnW - 8 - tx).coerceAtLeast(40)
        var ty = y + 6
        val lh = field_22793.field_2000 + 2
        dc.method_51433(field_22793, AucUi.trimW("§d★ Server Auction", tW), tx, ty, 0xFFFFFF, false)
        ty += lh
        dc.method_51433(field_22793, AucUi.trimW(nameLine(lot), tW), tx, ty, 0xFFFFFF, false)
        ty += lh
        // Body lines are joined onto one row. A Pokémon with no type, ability, perfect IVs or
        // nature yields nothing, and the row is skipped so later lines move up.
        bodyLines(lot).joinToString(" §8· ").let { line ->
            if (line.isNotBlank()) {
                dc.method_51433(field_22793, AucUi.trimW(line, tW), tx, ty, 0xC8C8CC, false)
                ty += lh
            }
        }
        dc.method_51433(field_22793, AucUi.trimW(priceLine(lot), tW), tx, ty, 0xFFFFFF, false)
        ty += lh
        val who = if (lot.hasBid) "§7ผู้บิด §f${lot.bidder}" else "§8ยังไม่มีผู้เสนอราคา"
        dc.method_51433(field_22793, AucUi.trimW(who, tW), tx, ty, 0xC8C8CC, false)

        // Quiet thermometer clock + action buttons.
        drawClockRow(dc, lot, tx, y + SERVER_CARD_H - 12, tW)
        // Tall 16 px buttons are centred vertically: (74 - 16) / 2 = 29.
        drawActions(dc, lot, x + w - pad - btnW, y + (SERVER_CARD_H - 16) / 2, btnW, mouseX, mouseY, tall = true)
    }

    /**
     * Thermometer clock toward closing: a hairline time bar (1h horizon, via
     * [AucUi.timeBar]) plus the remaining-time text, which turns red under a
     * minute.
     */
    private fun drawClockRow(dc: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int) {
        // Remaining time is measured against AucClientState.serverNow(), in the same units as
        // endAt and the millisecond constants below.
        val remain = lot.endAt - AucClientState.serverNow()
        // The label is capped at half the row (at least 20 px); a closed lot shows a red closed
        // label instead of a clock.
        val label = AucUi.trimW(
            if (remain <= 0) "§cปิดแล้ว" else "§f${AucUi.clock(remain)}", (w / 2).coerceAtLeast(20)
        )
        val labelW = AucUi.width(label) + 4
        // The bar gets whatever the label leaves, at least 10 px.
        val barW = (w - labelW).coerceAtLeast(10)
        // A 3,600,000 ms (one hour) horizon is passed to AucUi.timeBar.
        AucUi.timeBar(dc, x, y + 3, barW, remain, 3_600_000L)
        // The light-red colour applies only from 1 to 59,999 ms left; a closed label already
        // carries its own red code.
        dc.method_51433(
            field_22793, label, x + barW + 4, y - 1,
            if (remain in 1L until 60_000L) 0xFF8A8A else 0xFFFFFF, false
        )
    }

    /** Action buttons for a lot: claim, manage, or bid + buyout. */
    private fun drawActions(
        dc: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int,
        mouseX: Int, mouseY: Int, tall: Boolean = false
    ) {
        val h = if (tall) 16 else 15
        // A lot without an id gets no buttons at all.
        val lotId = lot.id ?: return
        val econ = AucClientState.board.economy
        // On the claims tab every lot shows only a Claim button, whatever its other flags.
        if (tab == TAB_CLAIMS) {
            button(dc, x, y, w, h, mouseX, mouseY, 0xCC1EA64C.toInt(), "Claim") {
                AucClientState.claim(lotId); status = "§7กำลังรับของ…"
            }
            return
        }
        // Own lots get one button that opens the detail screen; its label changes once someone has
        // bid.
        if (lot.mine) {
            button(dc, x, y, w, h, mouseX, mouseY, 0xBB3A4056.toInt(),
                if (lot.hasBid) "มีคนบิดแล้ว" else "จัดการ") { openDetail(lot) }
            return
        }
        // The buyout button appears only for a positive buyout and splits the width with Bid: w =
        // 212 gives 104 px each with a 4 px gap.
        val hasBo = lot.buyout > 0.0
        val bidW = if (hasBo) (w - 4) / 2 else w
        // The flag passed to button is false while the economy is down or the player already
        // leads.
        button(dc, x, y, bidW, h, mouseX, mouseY, 0xEE3478D8.toInt(),
            if (lot.leading) "นำอยู่" else "Bid", econ && !lot.leading) {
            openDetail(lot)
        }
        if (hasBo) {
            val bx = x + bidW + 4
            val bw = w - bidW - 4
            button(
                dc, bx, y, bw, h, mouseX, mouseY, 0xCC1EA64C.toInt(),
                AucUi.trimW("Buy ${AucUi.money(lot.buyout)}", bw - 6), econ
            ) {
                // Buyout asks for the lot detail, then opens the bid screen with its third
                // argument set to true.
                AucClientState.requestDetail(lotId)
                class_310.method_1551().method_1507(AucBidScreen(this, lotId, true))
            }
        }
    }

    private fun openDetail(lot: AucClientState.Lot) {
        // A lot with a null id opens nothing; the detail request is sent before the bid screen
        // opens.
        val lotId = lot.id ?: return
        AucUi.click()
        AucClientState.requestDetail(lotId)
        class_310.method_1551().method_1507(AucBidScreen(this, lotId))
    }

    /**
     * Footer: admin gear, then list-item + list-pokemon buttons packed
     * right-to-left, and the quota readout on the left. Each button is skipped
     * (not clipped) when it would pass the left edge, and the readout only
     * shows when it fits in the space left over.
     */
    override fun drawFooter(dc: class_332, mouseX: Int, mouseY: Int) {
        // The layout moves rx leftward from 8 px inside the panel's right edge.
        val l = AucClientState.listInfo
        val bh = 18
        var rx = panelX + panelW - 8
        // Admin gear (footer's right end).
        if (AucClientState.listInfo.isAdmin) {
            val bw = 22
            rx -= bw
            button(dc, rx, footerY, bw, bh, mouseX, mouseY, 0xCC7A38C6.toInt(), "⚙") {
                AucClientState.send("admin_get")
                class_310.method_1551().method_1507(AucAdminScreen(this))
            }
            rx -= 4
        }
        // List buttons, right-to-left, while they fit.
        val leftGuard = panelX + 8
        val itemW = 84
        // Each button is drawn only if its left edge stays at or right of leftGuard. With panelW =
        // 470 and the gear, rx moves from panelX + 462 to 436, to 348 after List Item, and to 244
        // after List Pokemon.
        if (rx - itemW >= leftGuard) {
            rx -= itemW
            button(dc, rx, footerY, itemW, bh, mouseX, mouseY, 0xEE3478D8.toInt(), "List Item") {
                class_310.method_1551().method_1507(AucSellScreen(this, false))
            }
            rx -= 4
        }
        val pkW = 104
        if (rx - pkW >= leftGuard) {
            rx -= pkW
            button(dc, rx, footerY, pkW, bh, mouseX, mouseY, 0xCC1EA64C.toInt(), "List Pokemon") {
                // Asks for the party before opening the sell screen in Pokémon mode.
                AucClientState.requestParty()
                class_310.method_1551().method_1507(AucSellScreen(this, true))
            }
        }
        // Quota readout at the footer's left.
        val quota = "§7ช่องประมูล §f${l.used}§7/§f${l.quota}" +
                (if (l.premiumExtra > 0) " §8(+${l.premiumExtra} Premium)" else "")
        // The quota text appears only when its width fits between leftGuard and 8 px before the
        // leftmost button.
        if (rx - 8 - leftGuard >= AucUi.width(quota)) {
            dc.method_51433(field_22793, quota, leftGuard, AucUi.centerY(footerY, bh), 0xC8C8CC, false)
        }
    }

    override fun drawOverlay(dc: class_332, mouseX: Int, mouseY: Int) {
        // No tooltips while a dropdown is open.
        if (openDropdown != null) return
        // A Pokémon card wins over an item tooltip, and both use realMouseX/realMouseY rather than
        // the passed coordinates.
        hoverLot?.let { drawPokemonTip(dc, it, realMouseX, realMouseY); return }
        // Stacks for which method_7960 returns true get no tooltip.
        hoverStack?.let { if (!it.method_7960()) dc.method_51446(field_22793, it, realMouseX, realMouseY) }
    }

    // ─── Input plumbing ───────────────────────────────────────────────────

    override fun onDropdownOpened() { search.focused = false }

    /**
     * The search field is the only input field, so clicks, keys and characters all go to it, and
     * its result tells the base class whether the input was handled.
     */
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = search.mouseClicked(mouseX, mouseY)

    override fun keysHandled(keyCode: Int) = search.keyPressed(keyCode)

    override fun charsHandled(chr: Char) = search.charTyped(chr)

    companion object {
        // Player-lot tile height.
        private const val CARD_H = 98
        // Server-lot row height.
        private const val SERVER_CARD_H = 74
        // Spacing between cards and grid columns.
        private const val GAP = 6
        // Icon well size on player-lot tiles.
        private const val ICON_CELL = 40

        // These keys are shared by the kind dropdown, filteredLots and the layout and action
        // checks, so each must stay unique.
        private const val TAB_ALL = "all"
        private const val TAB_POKEMON = "pokemon"
        private const val TAB_ITEM = "item"
        private const val TAB_BIDS = "bids"
        private const val TAB_MINE = "mine"
        private const val TAB_CLAIMS = "claims"

        // These keys must match the cases in filteredLots.
        private const val SORT_ENDING = "ending"
        private const val SORT_NEW = "new"
        private const val SORT_CHEAP = "cheap"
        private const val SORT_RICH = "rich"
        private const val SORT_HOT = "hot"

        // Stat card padding and line height.
        private const val TIP_PAD = 6
        private const val TIP_LINE = 11
    }
}
