/*
 * Shows one species in detail: a header with sprite, info lines, form chips and stat bars, then
 * five tabs whose content is a scrolling list of rows. Data arrives asynchronously: requestDetail
 * is called when the screen opens and whenever the species or form changes, and the detail getter
 * adopts the shared client state once it matches. Each frame drawBody calls rebuild, which
 * regenerates the row list only when the rowsKey signature changes. A Row is just a height plus a
 * draw closure, so builders measure and wrap text once and drawing only positions it. Click
 * handlers change tab, moveTab, form or expandedBlocks and clear rowsKey, which makes the next
 * frame rebuild. Header and node labels are queued through overIcons and flushed after the
 * sprites, so text stays above items.
 */
package dev.lorleza.client

import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The tabbed detail screen for one Pokémon: header with stats incl.
 * min/base/max ranges, plus Info · Spawn · Evolution · Moves · Drops tabs.
 * Prev/next walks the open list; the caught flag comes from the client's
 * catch list.
 *
 * Layout rules: wrapped text for anything that can be long (flavour, effects),
 * everything else routed through WkUi.trimW so it cannot draw past the panel edge.
 */
@Environment(EnvType.CLIENT)
class WkDetailScreen(
    private var speciesKey: String,
    private var formId: String,
    parent: class_437?
) : WkBaseScreen("", parent) {

    /**
     * Selected tab id. It must match one of the ids in drawBody's tabDefs and in rebuild's when;
     * any other value produces an empty row list.
     */
    private var tab = "info"
    /**
     * Selected move group on the Moves tab. Empty means unset, and moveRows replaces an empty or
     * stale value with the first group's id while rows are being built.
     */
    private var moveTab = ""
    /**
     * Owns the animated scroll offset: drawBody ticks it every frame with the current maximum, the
     * mouse wheel feeds it deltas and the scrollbar drag sets it directly.
     */
    private val smoothScroll = SmoothScroll(18f)
    /**
     * Reading gives the animated value; writing jumps without animation, so every tab, form or
     * species change that assigns 0 snaps straight to the top instead of gliding there.
     */
    private var scroll: Int
        get() = smoothScroll.value
        set(v) { smoothScroll.jump(v) }
    /**
     * Rows for the active tab, replaced only by rebuild and only when the signature in rowsKey no
     * longer matches the current inputs.
     */
    private var rows: List<Row> = listOf()
    /**
     * Signature of the inputs that rows was built from. Assigning an empty string guarantees a
     * mismatch, which is how every state change here forces a rebuild on the next drawBody.
     */
    private var rowsKey = ""
    /** Signatures of the block lists the player expanded to see in full. */
    private val expandedBlocks = HashSet<String>()

    /**
     * Asks for this species and form as soon as the screen is created; the answer is picked up
     * later by the detail getter, not returned here.
     */
    init {
        WkClientState.requestDetail(speciesKey, formId)
    }

    /**
     * Last detail view that matched this screen's species and form. Keeping it means a response
     * for something else in the shared state does not blank the screen.
     */
    private var shown: WkDetailView? = null
    /**
     * Each read looks at the shared client state and adopts it only when state.k equals speciesKey
     * and state.form equals formId. Otherwise it returns the previous match, so right after goTo
     * or a form change the old view stays on screen until the new one arrives; it is null only
     * before the first match.
     */
    private val detail: WkDetailView?
        get() {
            val state = WkClientState.detail
            if (state != null && state.k == speciesKey && state.form == formId) shown = state
            return shown
        }

    /**
     * Fixed panel size in pixels; the base screen derives panelX, contentW, contentTop and the
     * other layout values used throughout from these.
     */
    override fun panelWidth(): Int = 464
    override fun panelHeight(): Int = 434
    override fun footerHeight(): Int = 18

    /**
     * Draws the title and, when the current species is in the index list, prev/next buttons at the
     * header's right edge.
     */
    override fun drawHeader(context: class_332, mouseX: Int, mouseY: Int) {
        val d = detail
        // Until a view arrives the title is a loading text chosen through WkLang.pick; it is then
        // trimmed to the panel width minus 200 so it leaves room for the arrows.
        val title = if (d == null) WkLang.pick("กำลังโหลด…", "Loading…") else "#${d.dexText} ${d.d}"
        context.method_25300(field_22793, "§6${WkUi.trimW(title, panelW - 200)}", panelX + panelW / 2, panelY + 7, 0xFFFFFF)

        // Prev / next through the open list order, resolved fresh each frame.
        val list = WkClientState.index?.monList ?: return
        // Position of the current species in the open list, looked up every frame; a species that
        // is not in the list gets no arrows at all.
        val at = list.indexOfFirst { it.k == speciesKey }
        if (at < 0) return
        // Each arrow button is its glyph width plus 12 px of padding; next sits flush against
        // headerRight and prev sits 2 px to its left.
        val nextW = WkUi.width("›") + 12
        val prevW = WkUi.width("‹") + 12
        val nextX = headerRight - nextW
        val prevX = nextX - prevW - 2
        // Example: with two 18-px buttons the arrows need headerRight − 42 to be at least panelX +
        // 60, that is headerRight at least panelX + 102; narrower headers skip both buttons.
        if (headerRight - prevW - nextW - 6 < panelX + 60) return // panel too narrow to host the arrows without colliding with the title
        // Next is disabled on the last entry and prev, below, on the first, which keeps list[at +
        // 1] and list[at − 1] inside the list bounds.
        button(context, nextX, panelY + 4, nextW, 15, mouseX, mouseY, 0xAA22324E.toInt(), "›", enabled = at < list.size - 1) {
            goTo(list[at + 1].k)
        }
        button(context, prevX, panelY + 4, prevW, 15, mouseX, mouseY, 0xAA22324E.toInt(), "‹", enabled = at > 0) {
            goTo(list[at - 1].k)
        }
    }

    /** Opens another species on its default form, from the top of the current tab. */
    private fun goTo(key: String) {
        // The move group is cleared too, because the next species may not have the same groups;
        // the current tab and expandedBlocks are kept, the latter being keyed by block list rather
        // than by species.
        speciesKey = key
        formId = ""
        scroll = 0
        rowsKey = ""
        moveTab = ""
        WkClientState.requestDetail(speciesKey, formId)
    }

    // --- layout ------------------------------------------------------------

    /** Header block height: grows when the form chips need more than one line. */
    private fun headerHeight(d: WkDetailView?): Int {
        // Without a view, or with at most one form, there is no chip row and the header uses the
        // base height of 92.
        if (d == null) return HEAD_BASE_H
        if (d.formList.size <= 1) return HEAD_BASE_H
        // Left column is 46% of the content width, at least 140; drawHeaderBlock uses the same
        // formula, so both agree on where the chips wrap. E.g. contentW 440 gives 202.
        val leftW = (contentW * 46 / 100).coerceAtLeast(140)
        val chips = chipRowHeight(leftW, d.formList.map { it.id to it.display() })
        // Only chip height beyond a single 14-px line is added: if chipRowHeight returned 30, the
        // header grows by 16 to 108.
        return HEAD_BASE_H + (chips - 14).coerceAtLeast(0)
    }

    /**
     * Per-frame order: header block, its queued text, tab buttons, lazy rebuild, then clipped row
     * drawing and the scrollbar.
     */
    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val d = detail
        if (d == null) {
            // Shows WkClientState.status when it is non-empty, otherwise the generic loading text,
            // centred near the top of the content area.
            val msg = if (WkClientState.status.isNotEmpty()) WkClientState.status else WkText.loading
            context.method_25300(field_22793, msg, panelX + panelW / 2, contentTop + 24, 0xC8C8CC)
            return
        }
        // The header height depends on the form chips, so it is computed before anything that sits
        // below the header is positioned.
        val headerH = headerHeight(d)
        drawHeaderBlock(context, d, headerH, mouseX, mouseY)
        // Draws the text queued by drawHeaderBlock's overIcons block now, after the 3x sprite, so
        // labels end up above the item render.
        flushOverIcons(context)

        // The tab row sits directly under the header, so a taller chip row pushes the tabs and the
        // list down with it.
        val tabsY = contentTop + headerH
        val tabDefs = listOf(
            "info" to WkText.tabInfo,
            "spawn" to WkText.tabSpawn,
            "evo" to WkText.tabEvo,
            "moves" to WkText.tabMoves,
            "drops" to WkText.tabDrops
        )
        // Five equal tabs with 3-px gaps: contentW 440 gives (440 − 12) / 5 = 85 px each, never
        // below 20.
        val tabW = ((contentW - (tabDefs.size - 1) * 3) / tabDefs.size).coerceAtLeast(20)
        tabDefs.forEachIndexed { i, (id, label) ->
            button(context, contentLeft + i * (tabW + 3), tabsY, tabW, TAB_H, mouseX, mouseY,
                if (tab == id) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label) {
                // Clicking the active tab does nothing; switching to another one resets scroll and
                // forces a rebuild for the new tab.
                if (tab != id) { tab = id; scroll = 0; rowsKey = "" }
            }
        }

        // The list starts 4 px under the tab row and runs to the bottom of the content area.
        val listTop = tabsY + TAB_H + 4
        val listBottom = contentBottom
        val viewH = listBottom - listTop
        // Nothing more is drawn when the panel is too short to leave any list height.
        if (viewH <= 0) return
        // Rows are built and drawn 8 px narrower than the content, leaving a gutter for the
        // scrollbar drawn at contentRight − 3.
        val bodyW = contentW - 8
        // Cheap on most frames: rebuild returns at once while its signature is unchanged.
        rebuild(d, bodyW)

        // Total row height sets the scroll limit: 600 px of rows in a 250-px view can scroll 350;
        // content shorter than the view gives a limit of 0.
        val total = rows.sumOf { it.h }
        smoothScroll.tick((total - viewH).coerceAtLeast(0))
        // Clips drawing to the list band so partly visible rows are cut at listTop and listBottom;
        // the finally block turns the clip off even if a row's draw throws.
        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        try {
            // Rows are laid out from the top, shifted up by the current scroll offset.
            var y = listTop - scroll
            for (row in rows) {
                // Only rows overlapping the visible band are drawn, but y advances for every row
                // so the offsets of later rows stay correct.
                if (y + row.h >= listTop && y < listBottom) {
                    row.draw(context, contentLeft, y, bodyW, mouseX, mouseY)
                }
                y += row.h
            }
            // Queued over-icon text from the rows is flushed while the clip is still active, so it
            // is cut at the list edges like the rows themselves.
            flushOverIcons(context)
        } finally {
            context.method_44380()
        }
        // The scrollbar is drawn outside the clip; dragging it hands the new position to
        // smoothScroll.
        scrollbar(context, contentRight - 3, listTop, viewH, total, viewH, scroll) {
            smoothScroll.drag(it)
        }
    }

    /**
     * Lays out the header in two columns: sprite and info text on the left with the form chips at
     * its foot, stats on the right.
     */
    private fun drawHeaderBlock(context: class_332, d: WkDetailView, headerH: Int, mouseX: Int, mouseY: Int) {
        val baseY = contentTop + 2
        // Same left-column width as headerHeight, so the chip row measured there is the one drawn
        // here; the stats column takes what is left after a 6-px gap.
        val leftW = (contentW * 46 / 100).coerceAtLeast(140)
        val rightX = contentLeft + leftW + 6
        val rightW = contentRight - rightX

        // Sprite of the selected form, drawn at 3x.
        val stack: class_1799 = WkPoke.icon(d.k, d.form)
        // Skipped when the icon stack is empty; the scale is pushed and popped around the item
        // draw so it cannot leak into later drawing.
        if (!stack.method_7960()) {
            val scale = 3f
            context.method_51448().method_22903()
            context.method_51448().method_22904(contentLeft.toDouble(), baseY.toDouble(), 0.0)
            context.method_51448().method_22905(scale, scale, 1f)
            context.method_51427(stack, 0, 0)
            context.method_51448().method_22909()
        }
        // Everything inside is queued for the over-icon pass, which drawBody flushes after this
        // call, so the text lands above the 3x sprite.
        overIcons { over ->
            val infoX = contentLeft + 52
            val infoW = leftW - 52
            var y = baseY
            over.method_51433(field_22793, WkUi.trimW(d.d, infoW), infoX, y, 0xFFFFFF, false)
            y += 10
            var chipX = infoX
            d.typeList.forEach { type ->
                if (chipX + 30 <= infoX + infoW) chipX += WkUi.typeChip(over, chipX, y, type, infoW - (chipX - infoX)) + 3
            }
            y += 14
            // Caught state comes from the client's catch list.
            val caught = WkClientState.caught.contains(d.k)
            // Region names are translated and comma-joined; an empty region list shows a dash.
            val regionName = d.regionList.joinToString(", ") { WkText.region(it) }.ifEmpty { "—" }
            over.method_51433(field_22793, WkUi.trimW("§7${WkText.region} §f$regionName", infoW), infoX, y, 0xFFFFFF, false)
            y += 10
            over.method_51433(field_22793,
                WkUi.trimW("§7Height §f${WkUi.num(d.height)} m  §7Weight §f${WkUi.num(d.weight)} kg", infoW), infoX, y, 0xFFFFFF, false)
            y += 10
            over.method_51433(field_22793, WkUi.trimW("§7${WkText.gender(d.maleRatio)}", infoW), infoX, y, 0xFFFFFF, false)
            y += 10
            over.method_51433(field_22793,
                WkUi.trimW(if (caught) "§a${WkText.caught} ✔" else "§8${WkText.missing}", infoW), infoX, y, 0xFFFFFF, false)

            // Form picker runs under the sprite, so it never overlaps the
            // stats column beside it.
            if (d.formList.size > 1) {
                // Each form is offered as an id paired with its display text; the current formId
                // marks the selected chip.
                val options = d.formList.map { it.id to it.display() }
                val chipsH = chipRowHeight(leftW, options)
                // Anchored at the foot of the header so it never paints down
                // into the tab row.
                val chipsY = contentTop + headerH - chipsH - 6
                // Picking a different chip switches form, resets scroll, forces a rebuild and
                // requests that form's detail; until it arrives, the detail getter keeps returning
                // the previous form's view.
                chipRow(over, contentLeft, chipsY, contentLeft + leftW, mouseX, mouseY, options, formId) { picked ->
                    if (picked != formId) { formId = picked; scroll = 0; rowsKey = ""; WkClientState.requestDetail(speciesKey, formId) }
                }
            }

            // Stats column with min/base/max ranges.
            var sy = baseY
            // The stats column is filled from baseY downward in 11-px steps.
            over.method_51433(field_22793, "§6${WkText.baseStats}", rightX, sy, 0xFFFFFF, false)
            val hint = WkText.statRangeHint
            val hintW = WkUi.width(hint)
            // The range hint is right-aligned and drawn only if it is narrower than the column
            // minus 60, so it cannot run into the column title.
            if (hintW < rightW - 60) over.method_51433(field_22793, hint, contentRight - hintW, sy, 0x8A8A92, false)
            sy += 11
            // Fixed columns: name 34, value 18, range 52; the bar gets the rest minus 8, at least
            // 20. E.g. rightW 230 gives a 118-px bar.
            val nameW = 34; val valW = 18
            val rangeW = 52
            val barW = (rightW - nameW - valW - rangeW - 8).coerceAtLeast(20)
            for (stat in d.statList) {
                over.method_51433(field_22793, "§7${WkText.stat(stat.s)}", rightX, sy, 0xC8C8CC, false)
                over.method_51433(field_22793, "${stat.b}", rightX + nameW, sy, 0xFFFFFF, false)
                // Bar fill is stat.b divided by 255, so a value of 255 fills the bar completely.
                WkUi.drawBar(over, rightX + nameW + valW, sy, barW, 7, stat.b / 255.0, WkText.statColor(stat.s))
                // The range shows stat.lo then stat.hi, right-aligned at the content edge and
                // trimmed to the 52-px range column.
                val range = "§7${stat.lo} §8/ §f${stat.hi}"
                over.method_51433(field_22793, WkUi.trimW(range, rangeW), contentRight - rangeW, sy, 0xC8C8CC, false)
                sy += 11
            }
            // The total line follows the last stat row.
            over.method_51433(field_22793, "§7${WkText.total} §f${d.statTotal}", rightX, sy, 0xC8C8CC, false)

            // The divider sits 3 px above the header's foot, just above the tab row.
            WkUi.rule(over, contentLeft, contentTop + headerH - 3, contentW)
        }
    }

    // --- rows --------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private class Row(val h: Int, val draw: (class_332, Int, Int, Int, Int, Int) -> Unit)

    /**
     * The key joins every input the rows depend on: view identity, tab, move group, width, both
     * state stamps and the expanded set. The set is sorted because HashSet iteration order is not
     * stable, and equal sets must give equal keys.
     */
    private fun rebuild(d: WkDetailView, bodyW: Int) {
        val key = "${d.k}|${d.form}|$tab|$moveTab|$bodyW|${WkClientState.stamp}|${WkLang.stamp}|${expandedBlocks.sorted().joinToString(";")}"
        if (key == rowsKey) return
        rowsKey = key
        /**
         * Unknown tab ids give an empty list rather than failing.
         */
        rows = when (tab) {
            "info" -> infoRows(d, bodyW)
            "spawn" -> spawnRows(d, bodyW)
            "evo" -> evoRows(d, bodyW)
            "moves" -> moveRows(d, bodyW)
            "drops" -> dropRows(d, bodyW)
            else -> listOf()
        }
    }

    // --- row builders ------------------------------------------------------

    private fun header(text: String): Row = Row(13) { ctx, x, y, w, _, _ ->
        ctx.method_51433(field_22793, "§6${WkUi.trimW(text, w)}", x, y + 2, 0xFFFFFF, false)
    }

    /**
     * A single LINE-high row, trimmed to the width it receives at draw time rather than at build
     * time.
     */
    private fun textRow(text: String, color: Int = 0xFFFFFF): Row = Row(LINE) { ctx, x, y, w, _, _ ->
        ctx.method_51433(field_22793, WkUi.trimW(text, w), x, y, color, false)
    }

    /**
     * Empty spacer row that only contributes height.
     */
    private fun blank(h: Int = 4): Row = Row(h) { _, _, _, _, _, _ -> }

    /** Wrapped paragraph — long effect descriptions never overlap or clip. */
    private fun paragraph(raw: String, w: Int, color: Int = 0xC8C8CC): List<Row> {
        // Blank input gives no rows, so callers can append the result without a check.
        if (raw.isBlank()) return listOf()
        // Wraps at the build-time width, never below 40 px; each wrapped line becomes its own row,
        // so scrolling culls line by line.
        val lines = field_22793.method_1728(class_2561.method_43470(raw), w.coerceAtLeast(40))
        return lines.map { line -> Row(LINE) { ctx, x, y, _, _, _ -> ctx.method_51430(field_22793, line, x, y, color, false) } }
    }

    // --- Info tab ----------------------------------------------------------

    private fun infoRows(d: WkDetailView, w: Int): List<Row> {
        // Info tab sections, in order: flavour, abilities, training, riding, breeding and type
        // matchups.
        val out = ArrayList<Row>()
        // Entries with blank text are dropped before the section is decided, so a species whose
        // entries are all blank gets no flavour header at all.
        val flavour = d.dexList.filter { WkText.dexEntry(it).isNotBlank() }
        if (flavour.isNotEmpty()) {
            // Every Pokédex entry with text; untranslated ones say so.
            out += header(WkText.flavour)
            flavour.forEach { entry ->
                out += paragraph(WkText.dexEntry(entry), w)
                if (WkText.dexEntryUntranslated(entry)) out += textRow(WkText.untranslated, 0x8A8A92)
            }
            out += blank(4)
        }
        out += header(WkText.abilities)
        // An empty ability list shows a dash, and the loop below then adds nothing.
        if (d.abilityList.isEmpty()) out += textRow("§8—", 0x8A8A92)
        d.abilityList.forEach { ab ->
            val tag = if (ab.h) " §e(${WkText.hiddenAbility})" else ""
            out += textRow("§f${WkText.ability(ab.n)}$tag", 0xFFFFFF)
            // Ability descriptions wrap 8 px narrower than the body.
            out += paragraph(WkText.abilityDesc(ab.n), w - 8, 0x8A8A92)
            if (WkText.abilityDescUntranslated(ab.n)) out += textRow(WkText.untranslated, 0x8A8A92)
        }
        out += blank(4)
        out += header(WkText.training)
        // The parenthetical note comes from WkLang.pick, one of its two given texts.
        out += textRow("§7Catch Rate §f${d.catchRate} §8${WkLang.pick("(ยิ่งน้อยยิ่งจับยาก · ง่ายสุด 255)", "(lower is harder · 255 is easiest)")}", 0xFFFFFF)
        out += textRow("§7EXP Yield §f${d.baseExp}   §7Base Friendship §f${d.friendship}", 0xFFFFFF)
        out += textRow("§7Growth Rate §f${WkText.expGroup(d.expGroup)}", 0xFFFFFF)
        // Only stats with a non-zero EV yield are listed; none shows a dash.
        val ev = d.statList.filter { it.ev > 0 }.joinToString(", ") { "${WkText.stat(it.s)} +${it.ev}" }
        out += textRow("§7EV Yield §f${ev.ifEmpty { "—" }}", 0xFFFFFF)
        out += blank(4)
        out += header(WkText.riding)
        val ride = d.riding
        // Counts as rideable only when a riding view exists and has at least one style; the seat
        // count is appended only when it is positive.
        if (ride != null && ride.styleList.isNotEmpty()) {
            val styles = ride.styleList.joinToString(", ") { WkText.ridingStyle(it) }
            out += textRow("§7Rideable on §f$styles" + if (ride.seats > 0) "   §7${WkText.seats(ride.seats)}" else "", 0xFFFFFF)
        } else {
            out += textRow("§8${WkText.notRideable}", 0x8A8A92)
        }
        // The shoulder line appears only when the flag is set; nothing is shown otherwise.
        if (d.shoulder) out += textRow("§7${WkText.shoulderMount}", 0xFFFFFF)
        out += blank(4)
        out += header(WkText.breeding)
        out += textRow("§7Egg Groups §f${d.eggGroupList.joinToString(", ") { WkText.eggGroup(it) }.ifEmpty { "—" }}", 0xFFFFFF)
        // The labels line is omitted entirely when there are no labels.
        if (d.labelList.isNotEmpty()) out += textRow("§7Labels §8${d.labelList.joinToString(", ")}", 0xFFFFFF)
        out += blank(4)
        out += header(WkText.matchups)
        out += textRow(WkText.matchupHint, 0xFFFFFF)
        // The grid is the single last row of the tab and is sized from the same body width.
        out += defenceGrid(d.typeList, w)
        return out
    }

    /** The type defence grid, computed from this species' own typing. */
    private fun defenceGrid(types: List<String>, w: Int): Row {
        // Multipliers come from the species' own type list, looked up per type in WkTypes.ORDER.
        val defences = WkTypes.defences(types)
        val cell = 52
        // Cells are 52 wide; columns = width / 52 clamped to 2..9. E.g. width 432 gives 8 columns,
        // and if ORDER held 18 types that is 3 rows, height 3 × 20 + 2 = 62.
        val cols = (w / cell).coerceIn(2, 9)
        val rowCount = (WkTypes.ORDER.size + cols - 1) / cols
        val h = rowCount * 20 + 2
        return Row(h) { ctx, x, y, _, mouseX, mouseY ->
            WkTypes.ORDER.forEachIndexed { i, type ->
                val cx = x + (i % cols) * cell
                val cy = y + (i / cols) * 20
                // A type missing from the defences map counts as neutral 1.0, and neutral cells
                // are drawn in muted text colours.
                val mult = defences[type] ?: 1.0
                ctx.method_25294(cx, cy, cx + cell - 2, cy + 18, WkTypes.multiplierColor(mult))
                // A 1-px dark line marks the top edge of each cell.
                ctx.method_25294(cx, cy, cx + cell - 2, cy + 1, 0xFF2C2C32.toInt())
                ctx.method_51433(field_22793, WkUi.trimW(WkTypes.label(type), cell - 6), cx + 3, cy + 2,
                    if (mult == 1.0) 0xC8C8CC else 0xFFFFFF, false)
                ctx.method_51433(field_22793, WkTypes.multiplierText(mult), cx + 3, cy + 10,
                    if (mult == 1.0) 0x8A8A92 else 0xFFFFFF, false)
                // A tooltip needs the pointer inside the cell and inside the content band, so
                // cells scrolled out of view never show one.
                if (mouseX in cx until (cx + cell - 2) && mouseY in cy until (cy + 18) &&
                    mouseY in contentTop until contentBottom) {
                    hover(listOf("§f${WkTypes.label(type)} §7→ §f${WkTypes.multiplierText(mult)}"), mouseX, mouseY)
                }
            }
        }
    }

    /** One readable `label  value` line inside an accent-barred block. */
    private fun fieldRow(accent: Int, label: String, value: String, w: Int, valueColor: Int = 0xFFFFFF): Row {
        // The value wraps in what is left after accent, padding and the 64-px label column,
        // minimum 40: w 432 gives 432 − 2 − 6 − 64 − 4 = 356.
        val vw = (w - ACCENT_W - CARD_PAD - FIELD_LABEL_W - 4).coerceAtLeast(40)
        val lines = field_22793.method_1728(class_2561.method_43470(value), vw)
        // Height is wrapped lines × 10 + 2 and never below one line, so an empty value still takes
        // one line.
        val h = (lines.size * LINE + 2).coerceAtLeast(LINE + 2)
        return Row(h) { ctx, x, y, _, _, _ ->
            ctx.method_25294(x, y, x + ACCENT_W, y + h, accent)
            val tx = x + CARD_PAD
            // The label is trimmed to its column minus 2 and drawn only once, beside the first
            // value line.
            ctx.method_51433(field_22793, WkUi.trimW("§7$label", FIELD_LABEL_W - 2), tx, y + 1, 0xC8C8CC, false)
            var ly = y + 1
            lines.forEach { line ->
                ctx.method_51430(field_22793, line, tx + FIELD_LABEL_W, ly, valueColor, false)
                ly += LINE
            }
        }
    }

    /** Herd line-up: each member with its share, the viewed species highlighted. */
    private fun herdRow(accent: Int, label: String, herd: List<WkHerdMemberView>, d: WkDetailView, w: Int): Row {
        // Members are joined with " · "; the viewed species is white and the others grey, with a
        // star when m.l is set and an Alpha prefix when m.a is set; §r resets colour after each
        // share.
        val value = herd.joinToString(" · ") { m ->
            val self = m.k == d.k
            val tint = if (self) "§f" else "§7"
            val star = if (m.l) " ★" else ""
            val who = if (m.a) "Alpha ${m.d}$star" else "${m.d}$star"
            "$tint$who §8${WkUi.num(m.p)}%§r"
        }
        // The whole line-up is one fieldRow value, so it wraps like any other field and ends with
        // the canLead note.
        return fieldRow(accent, label, "$value  §8(${WkText.canLead})", w, 0xC8C8CC)
    }

    /**
     * A block list drawn as real items with their names, and a "see all" link
     * that expands it in place.
     */
    private fun blockRow(accent: Int, label: String, specs: List<String>, w: Int): Row {
        // The signature is the joined spec list, so two conditions listing identical blocks share
        // one expanded flag.
        val sig = specs.joinToString(",")
        val full = sig in expandedBlocks
        // The total counts every block the specs stand for, not just the stacks fetched for
        // display.
        val total = specs.sumOf { WkPoke.blockCount(it) }
        // Expanded: up to 64 stacks overall. Collapsed: up to 4 per spec and 8 in all.
        val stacks = if (full) specs.flatMap { WkPoke.blocks(it, EXPANDED_BLOCK_CAP) }.take(EXPANDED_BLOCK_CAP).toList()
        else specs.flatMap { WkPoke.blocks(it, 4) }.take(8).toList()
        // Hidden is what the link offers: 20 blocks with 8 shown gives a "see all" for 12.
        val hidden = (total - stacks.size).coerceAtLeast(0)

        // Icons start right after the label column.
        val iconsX = CARD_PAD + FIELD_LABEL_W
        // Icons are 19 px apart after the label column; w 432 fits (432 − 70) / 19 = 19 per row,
        // always at least 1.
        val perRow = ((w - iconsX) / 19).coerceAtLeast(1)
        val names = specs.joinToString(", ") { WkText.pretty(it.removePrefix("#")) }
        // Collapsed lists always use a single icon line.
        val iconRows = if (full) ((stacks.size + perRow - 1) / perRow) else 1
        // Collapsed: the summary must wrap into whatever the icons left free, or
        // it draws straight across the last sprites.
        val footer = when {
            full -> WkText.collapseBlocks
            hidden > 0 -> WkText.seeAllBlocks(hidden)
            else -> ""
        }
        // Collapsed, the names fit between the icons and the footer: w 432, 8 icons and a 60-px
        // footer give 432 − 70 − 152 − 60 − 10 = 140; expanded, they get the full width after the
        // label.
        val nameW = if (full) (w - iconsX).coerceAtLeast(40)
        else (w - iconsX - stacks.size * 19 - WkUi.width(footer) - 10).coerceAtLeast(40)
        val nameLines = field_22793.method_1728(class_2561.method_43470(names), nameW)
        // Collapsed: one fixed band, so the label stays on the row's first line.
        val h = if (full) (iconRows * 19 + nameLines.size * LINE + 14).coerceAtLeast(LINE + 12)
                else maxOf(16 + 4, nameLines.size * LINE + 4)
        // Expanded height example: 40 stacks at 19 per row and 2 name lines give 3 × 19 + 20 + 14
        // = 91.
        return Row(h) { ctx, x, y, _, mouseX, mouseY ->
            ctx.method_25294(x, y, x + ACCENT_W, y + h, accent)
            ctx.method_51433(field_22793, WkUi.trimW("§7$label", FIELD_LABEL_W - 2), x + CARD_PAD, y + 2, 0xC8C8CC, false)
            var ix = x + iconsX
            var iy = y + 1
            stacks.forEachIndexed { i, stack ->
                if (full && i > 0 && i % perRow == 0) { ix = x + iconsX; iy += 19 }
                WkUi.drawItemCell(ctx, stack, ix, iy)
                if (mouseX in ix..(ix + 17) && mouseY in iy..(iy + 17) && mouseY in contentTop until contentBottom) {
                    hover(listOf("§f${WkPoke.nameOf(stack)}"), mouseX, mouseY)
                }
                ix += 19
            }
            // Collapsed: the sprites sit on the label's line, so the wrapped
            // block names must start clear of them. Expanded: they take their
            // own full-width line below.
            var ly = if (full) iy + 21 else y + 2
            // Collapsed, the names start 2 px after the last icon; ix has reached that point once
            // the loop ends.
            val textX = if (full) x + iconsX else ix + 2
            nameLines.forEach { line ->
                ctx.method_51430(field_22793, line, textX, ly, 0x8A8A92, false)
                ly += LINE
            }
            if (footer.isNotEmpty()) {
                // Collapsed, the footer sits right after the name column; expanded, it starts
                // under the icons.
                val fx = if (full) x + iconsX else textX + nameW + 4
                // Collapsed: pin the footer to the band's first line, where the
                // wrapped names can't reach it; expanded: it follows the list.
                val fy = if (full) ly else y + 6
                val fw = WkUi.width(footer) + 6
                val over = mouseX in fx until (fx + fw) && mouseY in (fy - 1) until (fy + LINE)
                    && mouseY in contentTop until contentBottom
                ctx.method_51433(field_22793, "§8$footer", fx, fy, if (over) 0xCFE4FF else 0x8A8A92, false)
                // remove returns false when the signature was absent, in which case it is added,
                // so each click toggles; clearing rowsKey rebuilds with the new state.
                rowHit(fx, fy - 1, fw, LINE + 1, contentTop, contentBottom) {
                    if (!expandedBlocks.remove(sig)) expandedBlocks.add(sig)
                    rowsKey = ""
                }
            }
        }
    }

    // --- Spawn tab ---------------------------------------------------------

    private fun spawnRows(d: WkDetailView, w: Int): List<Row> {
        // Spawn tab order: legend cards first, then one card per wild spawn.
        val out = ArrayList<Row>()
        // A species that cannot appear in the wild gets its own page.
        if (d.gated) return gatedSpawnRows(d, w)
        // Legendary spawn system: one card per spawn set.
        d.legendList.forEach { legend -> out += legendCard(legend, w) }
        // The "no wild spawn" text appears only when there are no legend cards either; otherwise
        // the tab holds just the cards.
        if (d.spawnList.isEmpty()) {
            if (d.legendList.isEmpty()) {
                out += header(WkText.tabSpawn)
                out += textRow(WkText.noWildSpawn, 0x8A8A92)
                out += textRow(WkText.noWildSpawnHow, 0x8A8A92)
            }
            return out
        }
        // The header counts the wild spawn entries.
        out += header("Wild Spawns (${d.spawnList.size})")
        d.spawnList.forEach { spawn ->
            val accent = WkText.bucketColor(spawn.bucket)
            out += spawnHeaderRow(spawn, accent)

            // Hard requirements in the plain Field -> Value form.
            if (spawn.variantList.isNotEmpty()) {
                // Each space-separated word is prettified on its own, and variants are joined with
                // " · ".
                val v = spawn.variantList.joinToString(" · ") { cap -> cap.split(' ').joinToString(" ") { WkText.pretty(it) } }
                out += fieldRow(accent, WkText.lblVariant, v, w)
            }
            if (spawn.herdList.isNotEmpty()) out += herdRow(accent, WkText.lblHerd, spawn.herdList, d, w)
            spawn.condList.forEach { out += condRows(it, accent, w, false) }
            // A biome count above 0 gets a link row instead of the full list.
            if (spawn.biomeCount > 0) {
                out += Row(LINE + 4) { ctx, x, y, _, mouseX, mouseY ->
                    ctx.method_25294(x, y, x + ACCENT_W, y + LINE + 4, accent)
                    val labelX = x + CARD_PAD + FIELD_LABEL_W
                    // The full location list lives in its own screen; the row just opens it.
                    val label = "§8[ ${WkText.seeAllBiomes} ${spawn.biomeCount} ]"
                    val ww = WkUi.width(label) + 8
                    // The hit test matches the link's drawn width and the row band, limited to the
                    // visible content area.
                    val over = mouseX in labelX until (labelX + ww) && mouseY in y until (y + LINE + 3)
                            && mouseY in contentTop until contentBottom
                    ctx.method_51433(field_22793, label, labelX, y + 2, if (over) 0xCFE4FF else 0x8A8A92, false)
                    rowHit(labelX, y, ww, LINE + 3, contentTop, contentBottom) {
                        // Opens the biome screen with this screen as its parent, passing the
                        // species key and spawn id; nothing happens if the client reference is
                        // null.
                        field_22787?.method_1507(WkSpawnBiomeScreen(d.k, spawn.id, this))
                    }
                }
            }
            // Anti-conditions reuse condRows with a red accent and anti set, which adds the banner
            // and red values.
            spawn.antiList.forEach { out += condRows(it, 0xCCC0303E.toInt(), w, anti = true) }

            // Soft weighting is shown as another condition line, not a tag that
            // can run off the panel.
            spawn.multList.forEach { m ->
                val parts = ArrayList<String>()
                m.condList.forEach { parts += condParts(it) }
                m.antiList.forEach { c -> condParts(c).forEach { parts += "§c✖ $it§r" } }
                // Anti parts are prefixed with a red ✖; a multiplier without any parts shows a
                // catch-all text from WkLang.pick.
                val multStr = parts.joinToString(" · ").ifBlank { WkLang.pick("ทุกกรณี", "always") }
                // The label carries the multiplier, e.g. a factor of 2 reads "×" followed by
                // WkUi.num(2.0).
                out += fieldRow(accent, "${WkText.lblWeight} ×${WkUi.num(m.x)}", multStr, w, 0xC8C8CC)
            }

            // Items it may hold — drawn as the real items, not text.
            if (spawn.heldList.isNotEmpty()) out += heldRow(accent, spawn.heldList, w)

            // A 6-px gap separates consecutive spawn cards.
            out += blank(6)
        }
        return out
    }

    /** The page for a species the wild never produces: a warning bar, the
     *  reason, and any legendary spawn sets that can still produce it. */
    private fun gatedSpawnRows(d: WkDetailView, w: Int): List<Row> {
        val out = ArrayList<Row>()
        // Red warning bar: a faint full-width band with a solid accent strip on the left.
        out += Row(15) { ctx, x, y, ww, _, _ ->
            ctx.method_25294(x, y, x + ww, y + 14, 0x33C0303E)
            ctx.method_25294(x, y, x + ACCENT_W, y + 14, 0xCCC0303E.toInt())
            ctx.method_51433(field_22793, "§c✖ ${WkText.gatedTitle}", x + CARD_PAD, y + 3, 0xE08A8A, false)
        }
        out += paragraph(WkText.gatedWhy, w, 0x8A8A92)
        out += blank(4)
        // Each legendary spawn set naming this species gets its own card.
        if (d.legendList.isEmpty()) {
            out += header(WkText.legendSystem)
            out += paragraph(WkText.gatedNotSet, w, 0xE08A8A)
        } else {
            d.legendList.forEach { out += legendCard(it, w) }
        }
        return out
    }

    /** One legendary spawn set as a card of Field -> Value lines under a coloured bar. */
    private fun legendCard(lg: WkLegendView, w: Int): List<Row> {
        val out = ArrayList<Row>()
        // Gold accent shared by the bar and every field row of the card.
        val accent = 0xCCC79A2E.toInt()
        out += Row(15) { ctx, x, y, ww, _, _ ->
            ctx.method_25294(x, y, x + ww, y + 14, 0x33C79A2E)
            ctx.method_25294(x, y, x + ACCENT_W, y + 14, accent)
            ctx.method_51433(field_22793, "§6★ ${WkText.legendSystem}", x + CARD_PAD, y + 3, 0xFFFFFF, false)
        }
        out += fieldRow(accent, WkText.lblAnnouncedAs, lg.name, w)
        // Blank hours fall back to the "any" time window text.
        out += fieldRow(accent, WkText.lblTime, lg.hours.ifBlank { WkText.timeWindow("any") }, w)
        out += fieldRow(accent, WkText.lblWeather, WkText.weather(lg.weather), w)
        // Height is shown only for maxY of 0 or more, and level only when it is positive.
        if (lg.maxY >= 0) out += fieldRow(accent, WkText.lblHeight, WkText.belowY(lg.maxY), w)
        if (lg.level > 0) out += fieldRow(accent, WkText.lblLevel, "${lg.level}", w)
        out += fieldRow(accent, WkText.lblBiome,
            lg.biomeList.joinToString(", ") { WkText.biome(it) }.ifEmpty { WkText.anyBiome }, w)
        // The finder-only line has an empty label and muted value colour.
        if (lg.protect > 0) {
            out += fieldRow(accent, "",
                WkLang.pick("§8คนที่เจอก่อนได้สิทธิ์คนเดียว ${lg.protect} นาที", "§8Finder-only for ${lg.protect} minutes"), w, 0x8A8A92)
        }
        out += blank(6)
        return out
    }

    /**
     * Spawn header: the bucket badge, an ALPHA/HERD badge when it applies, and
     * the context/level/weight line.
     */
    private fun spawnHeaderRow(spawn: WkSpawnView, accent: Int): Row {
        // One text line plus 6 px, with the bar ending 1 px short so cards stay visually separate.
        val h = LINE + 6
        return Row(h) { ctx, x, y, w, _, _ ->
            ctx.method_25294(x, y, x + w, y + h - 1, 0x60303036)
            ctx.method_25294(x, y, x + ACCENT_W, y + h - 1, accent)
            val label = WkText.bucket(spawn.bucket)
            var tx = x + CARD_PAD
            if (label.isNotEmpty()) {
                val bw = WkUi.width(label) + 10
                // The bucket badge is a gradient from the accent to its darker shade; an empty
                // bucket label draws no badge and leaves tx unmoved.
                ctx.method_25296(tx, y + 2, tx + bw, y + h - 3, accent, WkUi.darker(accent))
                ctx.method_25300(field_22793, label, tx + bw / 2, y + 3, 0xFFFFFF)
                tx += bw + 6
            }
            // Herd role badge: alpha spawns get ALPHA, the herd leader HERD ★,
            // any other herd member HERD.
            val herdBadge: Pair<String, Int>? = when {
                spawn.alpha -> "ALPHA" to HERD_ALPHA
                spawn.herd == "leader" -> "HERD ★" to HERD_PLAIN
                spawn.herd.isNotEmpty() -> "HERD" to HERD_PLAIN
                else -> null
            }
            herdBadge?.let { (text, color) ->
                val bw = WkUi.width(text) + 10
                ctx.method_25296(tx, y + 2, tx + bw, y + h - 3, color, WkUi.darker(color))
                ctx.method_25300(field_22793, text, tx + bw / 2, y + 3, 0xFFFFFF)
                tx += bw + 6
            }
            // An empty level shows a dash, and the per-rule note is appended when rules is above
            // 1.
            val whereAndWhen = "§f${WkText.context(spawn.context)}  §7${WkText.lblLevel} ${spawn.level.ifEmpty { "—" }}  §8${WkText.lblWeight} ${WkUi.num(spawn.weight)}" +
                    if (spawn.rules > 1) " (${WkText.perRule})" else ""
            // The line is trimmed to whatever width the badges left, minus 4.
            ctx.method_51433(field_22793, WkUi.trimW(whereAndWhen, x + w - tx - 4), tx, y + 3, 0xFFFFFF, false)
        }
    }

    /** Every WHERE/WHEN field a condition carries, as separate text parts. */
    private fun condParts(cnd: WkCondView): List<String> = buildList {
        // The fields condRows lays out as labelled lines, here as flat strings for the weight
        // lines.
        if (cnd.biomeList.isNotEmpty()) add(cnd.biomeList.joinToString(", ") { WkText.biome(it) })
        // A named time window wins over an hour list; only one of them is added.
        if (cnd.time.isNotEmpty()) add(WkText.timeWindow(cnd.time))
        else if (cnd.hourList.isNotEmpty()) add(cnd.hourList.joinToString(", "))
        if (cnd.weather.isNotEmpty()) add(WkText.weather(cnd.weather))
        if (cnd.moonList.isNotEmpty()) add(cnd.moonList.joinToString(", ") { WkText.moonPhase(it) })
        if (cnd.sky.isNotEmpty()) add("${WkText.lblSkyLight} ${cnd.sky}")
        if (cnd.light.isNotEmpty()) add("${WkText.lblLight} ${cnd.light}")
        if (cnd.y.isNotEmpty()) add("Y ${cnd.y}")
        // A null sky_visible adds nothing; true or false picks the visible or hidden text.
        cnd.sky_visible?.let { add(if (it) WkText.skyVisible else WkText.skyHidden) }
        if (cnd.structureList.isNotEmpty()) add(cnd.structureList.joinToString(", ") { WkText.pretty(it) })
        if (cnd.baseList.isNotEmpty()) add(cnd.baseList.joinToString(", ") { WkText.pretty(it.removePrefix("#")) })
        if (cnd.nearbyList.isNotEmpty()) add(cnd.nearbyList.joinToString(", ") { WkText.pretty(it.removePrefix("#")) })
        cnd.snack?.let { add(WkText.pokeSnack(it)) }
        if (cnd.lure.isNotEmpty()) add("Lure Lv ${cnd.lure}")
        if (cnd.rod.isNotEmpty()) add(WkText.pretty(cnd.rod.removePrefix("#")))
        if (cnd.rodType.isNotEmpty()) add(WkText.pretty(cnd.rodType))
        if (cnd.bait.isNotEmpty()) add(WkPoke.itemName(cnd.bait))
        if (cnd.x.isNotEmpty()) add("X ${cnd.x}")
        if (cnd.z.isNotEmpty()) add("Z ${cnd.z}")
        if (cnd.depth.isNotEmpty()) add("Depth ${cnd.depth}")
        if (cnd.fluid.isNotEmpty()) add(WkText.pretty(cnd.fluid.removePrefix("#")))
        // Any other field, rendered by its own key rather than dropped.
        cnd.extraList.forEach { add(WkText.extraValue(it)) }
    }

    /**
     * Builds labelled rows for one condition; anti marks it as an exclusion.
     */
    private fun condRows(cnd: WkCondView, accent: Int, w: Int, anti: Boolean): List<Row> {
        val out = ArrayList<Row>()
        // Values are red for anti-conditions and white otherwise.
        val vc = if (anti) 0xE08A8A else 0xFFFFFF
        // Anti-conditions start with a "not here" banner whose accent strip runs 1 px lower than
        // the faint band.
        if (anti) out += Row(LINE + 2) { ctx, x, y, ww, _, _ ->
            ctx.method_25294(x, y, x + ww, y + LINE + 1, 0x22C0303E)
            ctx.method_25294(x, y, x + ACCENT_W, y + LINE + 2, accent)
            ctx.method_51433(field_22793, "§c${WkText.lblNotHere}", x + CARD_PAD, y + 1, 0xE08A8A, false)
        }
        // Each biome gets its source in grey brackets when biomeSource returns one.
        if (cnd.biomeList.isNotEmpty()) {
            // Each biome names where it came from, when it has a source.
            val biomes = cnd.biomeList.joinToString(" · ") {
                val src = WkText.biomeSource(it)
                WkText.biome(it) + if (src.isEmpty()) "" else " §8($src)§r"
            }
            out += fieldRow(accent, WkText.lblBiome, biomes, w, vc)
        }
        if (cnd.dimList.isNotEmpty()) out += fieldRow(accent, WkText.lblDimension, cnd.dimList.joinToString(" · ") { WkText.pretty(it) }, w, vc)
        // Same precedence as condParts: a named time window first, then hours, else no time row.
        val time = when {
            cnd.time.isNotEmpty() -> WkText.timeWindow(cnd.time)
            cnd.hourList.isNotEmpty() -> cnd.hourList.joinToString(", ")
            else -> ""
        }
        if (time.isNotEmpty()) out += fieldRow(accent, WkText.lblTime, time, w, vc)
        if (cnd.weather.isNotEmpty()) out += fieldRow(accent, WkText.lblWeather, WkText.weather(cnd.weather), w, vc)
        if (cnd.moonList.isNotEmpty()) out += fieldRow(accent, WkText.lblMoon, cnd.moonList.joinToString(", ") { WkText.moonPhase(it) }, w, vc)
        if (cnd.sky.isNotEmpty()) out += fieldRow(accent, WkText.lblSkyLight, cnd.sky, w, vc)
        if (cnd.light.isNotEmpty()) out += fieldRow(accent, WkText.lblLight, cnd.light, w, vc)
        if (cnd.y.isNotEmpty()) out += fieldRow(accent, WkText.lblHeight, "Y ${cnd.y}", w, vc)
        cnd.sky_visible?.let { out += fieldRow(accent, WkText.lblSky, if (it) WkText.skyVisible else WkText.skyHidden, w, vc) }
        // Only an explicit true adds the slime chunk row; null and false add nothing.
        if (cnd.slime == true) out += fieldRow(accent, "Chunk", WkText.slimeChunk, w, vc)
        // Snack and fishing conditions.
        cnd.snack?.let { out += fieldRow(accent, "Poke Snack", WkText.pokeSnack(it), w, vc) }
        if (cnd.lure.isNotEmpty()) out += fieldRow(accent, "Lure", "Lv ${cnd.lure}", w, vc)
        // Rod and rod type merge into one row, with empty parts filtered out before joining.
        if (cnd.rod.isNotEmpty() || cnd.rodType.isNotEmpty()) {
            val rod = listOf(cnd.rod, cnd.rodType).filter { it.isNotEmpty() }.joinToString(" · ") { WkText.pretty(it.removePrefix("#")) }
            out += fieldRow(accent, "Rod", rod, w, vc)
        }
        if (cnd.bait.isNotEmpty()) out += fieldRow(accent, "Bait", WkPoke.itemName(cnd.bait), w, vc)
        if (cnd.x.isNotEmpty()) out += fieldRow(accent, "X", cnd.x, w, vc)
        if (cnd.z.isNotEmpty()) out += fieldRow(accent, "Z", cnd.z, w, vc)
        if (cnd.depth.isNotEmpty()) out += fieldRow(accent, "Depth", cnd.depth, w, vc)
        if (cnd.fluid.isNotEmpty()) out += fieldRow(accent, "Fluid", WkText.pretty(cnd.fluid.removePrefix("#")), w, vc)
        // Any other field, rendered by its own key rather than dropped.
        cnd.extraList.forEach { out += fieldRow(accent, WkText.extraLabel(it), WkText.extraValue(it), w, vc) }
        if (cnd.structureList.isNotEmpty()) out += fieldRow(accent, WkText.lblStructure, cnd.structureList.joinToString(" · ") { WkText.pretty(it) }, w, vc)
        // Stand-on and nearby block lists become expandable icon rows, not text.
        if (cnd.baseList.isNotEmpty()) out += blockRow(accent, WkText.lblStandOn, cnd.baseList, w)
        if (cnd.nearbyList.isNotEmpty()) out += blockRow(accent, WkText.lblNear, cnd.nearbyList, w)
        return out
    }

    /**
     * Held items, drawn as actual item stacks in a labelled bar — not a row of
     * text ids.
     */
    private fun heldRow(accent: Int, held: List<WkHeldView>, w: Int): Row {
        // Fixed 20-px band: label on the left, item cells from the label column onward.
        val h = 16 + 4
        return Row(h) { ctx, x, y, _, mouseX, mouseY ->
            ctx.method_25294(x, y, x + ACCENT_W, y + h, accent)
            ctx.method_51433(field_22793, "§7${WkText.lblHeldItem}", x + CARD_PAD, y + 6, 0xC8C8CC, false)
            var ix = x + CARD_PAD + FIELD_LABEL_W
            for (h2 in held) {
                // The loop stops once the next 20-px cell would pass the right edge, so items that
                // do not fit are not drawn.
                if (ix + 20 > x + w) break
                val stack = WkPoke.item(h2.i)
                WkUi.drawItemCell(ctx, stack, ix, y + 1)
                if (mouseX in ix..(ix + 17) && mouseY in (y + 1) until (y + 19) && mouseY in contentTop until contentBottom) {
                    // The tooltip gives the item name and chance, plus an alpha-only line when
                    // h2.a is set.
                    val lines = listOf("§f${WkPoke.itemName(h2.i)}", "§7Chance ${WkUi.num(h2.p)}%") +
                        if (h2.a) listOf("§d${WkText.alphaOnly}") else listOf<String>()
                    hover(lines, mouseX, mouseY)
                }
                ix += 20
            }
        }
    }

    // --- Evolution tab -----------------------------------------------------

    private fun evoRows(d: WkDetailView, w: Int): List<Row> {
        // Evolution tab: one row per edge, then special forms, then moves learned on evolution.
        val out = ArrayList<Row>()
        val evo = d.evo
        // A species without edges still shows its special forms.
        if (evo == null || evo.edgeList.isEmpty()) {
            out += header(WkText.tabEvo)
            out += textRow(WkText.noEvolution, 0x8A8A92)
            out += msdRows(d, w)
            return out
        }
        out += header(WkText.evoFamily(evo.count, evo.stages))
        out += blank(2)
        evo.edgeList.forEach { edge ->
            val from = evo.node(edge.f) ?: return@forEach
            val to = evo.node(edge.t) ?: return@forEach
            val conds = ArrayList<String>()
            conds += WkText.evoKind(edge.kind)
            edge.condList.forEach { conds += it.text() }
            if (edge.tf.isNotBlank()) conds += WkText.evoTargetForm(edge.tf)
            if (edge.perm) conds += WkText.permanent
            // Condition text can be long, so the row height follows its
            // wrapped line count.
            val condText = conds.joinToString(" · ")
            // Height is measured at w − 150, at least 60, while drawing wraps at the arrow width,
            // so lines beyond the row are skipped there.
            val condW = w - 150
            val wrapped = field_22793.method_1728(class_2561.method_43470(condText), condW.coerceAtLeast(60)).size
            // Nodes that name a form need a taller band.
            val anyFormEdge = edge.ff.isNotBlank() || edge.aspectText().isNotBlank()
            // Height is 40, or 50 when a form label is shown, raised to fit: 3 wrapped lines give
            // max(40, 54) = 54.
            val nodeBlockH = if (anyFormEdge) 50 else 40
            val rh = nodeBlockH.coerceAtLeast(wrapped * LINE + 24)
            out += Row(rh) { ctx, x, y, ww, mouseX, mouseY ->
                ctx.method_25294(x, y, x + ww, y + rh - 4, 0x60303036)
                drawEvoNode(ctx, from, edge.ff, x + 2, y + 2, mouseX, mouseY)
                // The evolved stage shows the form it evolves into; its position
                // is computed first so the arrow can end where it starts.
                val toX = x + ww - NODE_W - 2
                drawEvoNode(ctx, to, edge.aspectText(), toX, y + 2, mouseX, mouseY)

                // The arrow lives in the gap between the two boxes, with the
                // items beside it.
                val arrowX = x + NODE_W + 4
                val arrowRight = toX
                // The wrap width for the condition text under the arrow, never below 20.
                val arrowW = (arrowRight - arrowX - 4).coerceAtLeast(20)
                ctx.method_51433(field_22793, "§7──▶", arrowX, y + 4, 0xC8C8CC, false)
                var ix = arrowX + WkUi.width("──▶") + 4
                val held = edge.heldList
                (edge.itemList + held).forEachIndexed { idx, item ->
                    if (ix + 18 > arrowRight) return@forEachIndexed
                    WkUi.drawItemCell(ctx, WkPoke.item(item), ix, y + 1)
                    if (mouseX in ix..(ix + 17) && mouseY in (y + 1) until (y + 19) && mouseY in contentTop until contentBottom) {
                        // Indices below itemList's size are use items, the rest held items, and
                        // the tooltip text says which.
                        val role = if (idx < edge.itemList.size)
                            WkLang.pick("ใช้ไอเทมนี้กับมัน", "Use this item on it")
                        else WkLang.pick("ต้องให้มันถือไอเทมนี้", "It must hold this item")
                        hover(listOf("§f${WkPoke.itemName(item)}", "§7$role"), mouseX, mouseY)
                    }
                    ix += 20
                }
                // Condition lines are wrapped under the arrow; lines that no
                // longer fit in the row are skipped.
                var cy = y + 20
                field_22793.method_1728(class_2561.method_43470(condText), arrowW)
                    .forEach { line ->
                        if (cy + LINE <= y + rh - 4) {
                            ctx.method_51430(field_22793, line, arrowX, cy, 0xC8C8CC, false)
                            cy += LINE
                        }
                    }
            }
        }
        out += msdRows(d, w)
        // Moves learned on evolution, gathered from every edge.
        val evoMoves = evo.edgeList.flatMap { it.moveList }.distinct()
        if (evoMoves.isNotEmpty()) {
            out += blank(4)
            out += header(WkText.movesOnEvolution)
            paragraph(evoMoves.joinToString(", ") { WkText.move(it) }, w).forEach { out += it }
        }
        return out
    }

    /**
     * Special forms this species can change into, each with its partner,
     * items and conditions.
     */
    private fun msdRows(d: WkDetailView, w: Int): List<Row> {
        // A null or empty special-form list adds nothing, not even a header.
        val msd = d.msd ?: return listOf()
        if (msd.isEmpty()) return listOf()
        val out = ArrayList<Row>()
        out += blank(4)
        out += header(WkText.specialForms)
        out += textRow(WkText.specialFormsHelp, 0x8A8A92)
        msd.forEach { f ->
            val conds = ArrayList<String>(4)
            conds += WkText.msdKind(f.kind)
            f.partnerList.forEach { conds += WkText.msdWith(it.d) }
            if (f.needList.isNotEmpty()) conds += WkText.msdNeedsForm(f.needList.joinToString(", ") { WkText.pretty(it) })
            // The last part is picked in order: battle kind, held kind, then by item count, none,
            // several or one.
            conds += when {
                f.kind == "battle" -> WkText.msdBattleOnly
                f.kind == "held" -> WkText.msdHeld
                f.itemList.isEmpty() -> WkText.msdNoItem
                f.itemList.size > 1 -> "${WkText.msdUse} (${WkText.msdAnyItem})"
                else -> WkText.msdUse
            }
            val condText = conds.joinToString(" · ")
            // Layout: [ base + partner ] ──▶ items + condition ... [ result ].
            val partner = f.partnerList.firstOrNull()
            // The left block is 44 px for the base node alone, or 98 with the plus sign and a
            // partner node.
            val leftW = if (partner == null) 44 else 98
            val condLines = field_22793.method_1728(class_2561.method_43470("§7$condText"), (w - leftW - 52).coerceAtLeast(20)).size
            // Height is at least 52; 4 condition lines raise it to 4 × 10 + 24 = 64.
            val rh = maxOf(52, condLines * LINE + 24)
            out += Row(rh) { ctx, x, y, ww, mouseX, mouseY ->
                ctx.method_25294(x, y, x + ww, y + rh - 4, 0x60303036)
                // Source: the exact species AND form that trigger the change.
                drawFormNode(ctx, d.k, d.form, listOf(), d.d, "", x + 2, y + 2, mouseX, mouseY)
                if (partner != null) {
                    ctx.method_51433(field_22793, "§7+", x + 48, y + 12, 0xC8C8CC, false)
                    drawFormNode(ctx, partner.k, "", listOf(), partner.d, "", x + 56, y + 2, mouseX, mouseY)
                }
                // Result: the special form itself, not the whole species.
                val toX = x + ww - NODE_W - 2
                // The result node passes the form's aspects, so its icon shows the special form.
                drawFormNode(ctx, d.k, d.form, f.aspectList, d.d, f.formText(), toX, y + 2, mouseX, mouseY)
                val arrowX = x + leftW + 4
                val arrowW = (toX - arrowX - 4).coerceAtLeast(20)
                ctx.method_51433(field_22793, "§7──▶", arrowX, y + 4, 0xC8C8CC, false)
                var ix = arrowX + WkUi.width("──▶") + 4
                // Items that would overlap the result node are skipped.
                f.itemList.forEach { item ->
                    if (ix + 18 > toX) return@forEach
                    val stack = WkPoke.item(item)
                    WkUi.drawItemCell(ctx, stack, ix, y + 1)
                    if (mouseX in ix..(ix + 17) && mouseY in (y + 1) until (y + 19) && mouseY in contentTop until contentBottom) {
                        val role = if (f.kind == "held") WkText.msdHeld else WkText.msdUse
                        hover(listOf("§f${WkPoke.nameOf(stack)}", "§7$role", "§8$item"), mouseX, mouseY)
                    }
                    ix += 20
                }
                var cy = y + 20
                field_22793.method_1728(class_2561.method_43470("§7$condText"), arrowW).forEach { line ->
                    if (cy + LINE <= y + rh - 4) { ctx.method_51430(field_22793, line, arrowX, cy, 0xC8C8CC, false); cy += LINE }
                }
            }
        }
        return out
    }

    // --- Evolution / MSD node boxes ----------------------------------------
    // A node is an icon, a centred name and an optional form label; clicking
    // one opens that species.

    /** Draws only the node's icon. Labels are drawn later in the over-icon
     *  pass, so no sprite can be composited above the text. */
    private fun drawNodeIcon(ctx: class_332, stack: class_1799, x: Int, y: Int) {
        // An empty stack draws nothing. The 24-px icon, 16 × 1.5, is centred in the 42-px node:
        // (42 − 24) / 2 = 9.
        if (stack.method_7960()) return
        val s = NODE_ICON_SCALE
        val size = 24
        val off = (NODE_W - size) / 2
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904((x + off).toDouble(), y.toDouble(), 0.0)
        ctx.method_51448().method_22905(s, s, 1f)
        ctx.method_51427(stack, 0, 0)
        ctx.method_51448().method_22909()
    }

    /** Centred readable name (+ a secondary form line when the form has one). */
    private fun drawNodeLabels(display: String, formLabel: String, x: Int, y: Int) {
        // Name at y + 26 scaled 0.8, the optional form label at y + 35 scaled 0.7, both centred on
        // the node.
        overIcons { over ->
            val nameScale = 0.8f
            WkUi.drawScaledCentered(over, display, x + NODE_W / 2, y + 26, NODE_W, nameScale, 0xFFFFFF)
            if (formLabel.isNotBlank()) WkUi.drawScaledCentered(over, formLabel, x + NODE_W / 2, y + 35, NODE_W, 0.7f, 0xC8C8CC)
        }
    }

    /** aspects = the aspects of the form to show; an empty list shows the plain form. */
    private fun drawFormNode(ctx: class_332, key: String, form: String, aspects: List<String>, display: String, formLabel: String, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        // The icon is resolved with the given aspects, so an empty list shows the plain form.
        drawNodeIcon(ctx, WkPoke.iconWith(key, form, aspects), x, y)
        drawNodeLabels(display, formLabel, x, y)
        // Hit and hover height is 44 with a form label, otherwise 34, matching the labels drawn.
        val h = if (formLabel.isNotBlank()) 44 else 34
        // Only nodes for a different species are clickable; the current one just shows a tooltip.
        if (key != speciesKey) rowHit(x, y, NODE_W, h, contentTop, contentBottom) { goTo(key) }
        if (mouseX in x until (x + NODE_W) && mouseY in y until (y + h) && mouseY in contentTop until contentBottom) {
            hover(buildList {
                add("§f$display")
                if (formLabel.isNotBlank()) add("§7$formLabel")
                if (key != speciesKey) add("§8${WkLang.pick("คลิกเพื่อดูตัวนี้", "Click to open")}")
            }, mouseX, mouseY)
        }
    }

    /**
     * Evolution-chain node: icon from node.k, labels, click to open and a tooltip.
     */
    private fun drawEvoNode(ctx: class_332, node: WkEvoNode, formLabel: String, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        drawNodeIcon(ctx, WkPoke.icon(node.k), x, y)
        drawNodeLabels(node.d, formLabel, x, y)
        val h = if (formLabel.isNotBlank()) 44 else 34
        // Clicking the node of the current species does nothing.
        rowHit(x, y, NODE_W, h, contentTop, contentBottom) {
            if (node.k != speciesKey) {
                goTo(node.k)
            }
        }
        if (mouseX in x until (x + NODE_W) && mouseY in y until (y + h) && mouseY in contentTop until contentBottom) {
            hover(buildList {
                // The number is zero-padded to four digits, so 25 shows as 0025.
                add("§f${node.d} §7#${"%04d".format(node.n)}")
                if (formLabel.isNotBlank()) add("§7$formLabel")
                add("§8${WkLang.pick("คลิกเพื่อดูตัวนี้", "Click to open")}")
            }, mouseX, mouseY)
        }
    }

    // --- Moves tab ---------------------------------------------------------

    private fun moveRows(d: WkDetailView, w: Int): List<Row> {
        // Moves tab: group chips, source line, column header, then one row per move.
        val out = ArrayList<Row>()
        // Grouped by how the moves are learned, with the group's source shown once.
        val groups = d.moves?.groups() ?: listOf()
        if (groups.isEmpty()) {
            out += header(WkText.tabMoves)
            out += textRow(WkText.noMoves, 0x8A8A92)
            return out
        }
        // Corrected during a rebuild whose key still holds the old value, so the next frame's key
        // differs and the rows are rebuilt once more.
        if (moveTab.isEmpty() || groups.none { it.first == moveTab }) moveTab = groups.first().first

        // Chip text is the translated group name with its move count.
        val options = groups.map { it.first to "${WkText.moveGroup(it.first)} (${it.second.size})" }
        val chipsH = chipRowHeight(w, options)
        // The chip row scrolls with the list and is 4 px taller than its chips.
        out += Row(chipsH + 4) { ctx, x, y, ww, mouseX, mouseY ->
            chipRow(ctx, x, y, x + ww, mouseX, mouseY, options, moveTab) { picked ->
                if (picked != moveTab) { moveTab = picked; scroll = 0; rowsKey = "" }
            }
        }

        // Where this group's data came from, in quiet grey.
        val source = WkText.moveSource(d.moveSource(moveTab))
        if (source.isNotEmpty()) out += textRow("§8$source", 0x8A8A92)

        // Fixed columns — numbers must not drift or the table stops being scannable.
        val current = groups.firstOrNull { it.first == moveTab }?.second ?: listOf()
        // Only the level group shows the Lv column.
        val levelTab = moveTab == "level"
        // Header labels use the same offsets the move rows compute, so columns line up at any
        // width.
        out += Row(LINE + 1) { ctx, x, y, ww, _, _ ->
            val cols = moveColumns(ww, levelTab)
            ctx.method_25294(x, y + 9, x + ww, y + 10, 0x33FFFFFF)
            if (levelTab) ctx.method_51433(field_22793, "§8Lv", x + cols[0], y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "§8Move", x + cols[1], y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "§8Type", x + cols[2], y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "§8Cat", x + cols[3], y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "§8Pow", x + cols[4], y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "§8Acc", x + cols[5], y, 0x8A8A92, false)
            ctx.method_51433(field_22793, "§8PP", x + cols[6], y, 0x8A8A92, false)
        }
        current.forEachIndexed { i, m ->
            out += Row(LINE + 3) { ctx, x, y, ww, mouseX, mouseY ->
                val cols = moveColumns(ww, levelTab)
                // Hover needs the pointer inside both the row and the content band.
                val hot = mouseX in x until (x + ww) && mouseY in y..(y + LINE + 2) && mouseY in contentTop until contentBottom
                ctx.method_25294(x, y, x + ww, y + LINE + 2, WkUi.rowColor(i, hot))
                // Levels of 1 or less show a dash.
                if (levelTab) ctx.method_51433(field_22793, if (m.lv <= 1) "—" else "${m.lv}", x + cols[0], y + 2, 0xC8C8CC, false)
                // The name is trimmed to the gap before the type column.
                ctx.method_51433(field_22793, WkUi.trimW(WkText.move(m.m), cols[2] - cols[1] - 4), x + cols[1], y + 2, 0xFFFFFF, false)
                // Type swatch + the type's NAME — a bare coloured square is a
                // legend the player was never given.
                ctx.method_25294(x + cols[2], y + 2, x + cols[2] + 3, y + LINE, WkTypes.color(m.t))
                ctx.method_51433(field_22793, WkUi.trimW(WkTypes.label(m.t), cols[3] - cols[2] - 8), x + cols[2] + 5, y + 2, 0xC8C8CC, false)
                // category — colour-coded so physical vs special reads at a glance
                ctx.method_51433(
                    field_22793, WkUi.trimW(WkText.moveCategory(m.c), cols[4] - cols[3] - 4),
                    x + cols[3], y + 2, WkText.moveCategoryColor(m.c) or (0xFF shl 24), false
                )
                // Power and accuracy of 0 or less show a dash.
                ctx.method_51433(field_22793, if (m.p <= 0.0) "–" else WkUi.num(m.p), x + cols[4], y + 2, 0xFFFFFF, false)
                ctx.method_51433(field_22793, if (m.a <= 0.0) "–" else WkUi.num(m.a), x + cols[5], y + 2, 0xFFFFFF, false)
                ctx.method_51433(field_22793, "${m.pp}", x + cols[6], y + 2, 0xC8C8CC, false)
                if (hot) {
                    val lines = ArrayList<String>()
                    lines += "§f${WkText.move(m.m)}"
                    lines += "§7${WkTypes.label(m.t)} · ${WkText.moveCategory(m.c)}"
                    // Positive priority gets an explicit plus sign; zero is omitted.
                    if (m.pr != 0) lines += "§7Priority ${if (m.pr > 0) "+" else ""}${m.pr}"
                    val desc = WkText.moveDesc(m.m)
                    if (desc.isNotBlank()) {
                        lines += "§8$desc"
                        // Untranslated text says so, exactly like Pokédex entries.
                        if (WkText.moveDescUntranslated(m.m)) lines += WkText.untranslated
                    }
                    hover(lines, mouseX, mouseY)
                }
            }
        }
        return out
    }

    /** Column x-offsets for Lv, Move, Type, Cat, Pow, Acc and PP. The level-up
     *  tab reserves an Lv column the other tabs give back. */
    private fun moveColumns(w: Int, withLevel: Boolean): IntArray {
        // Example: w 432 with the level column gives typeX 432 − 170 = 262, then cat 314, pow 358,
        // acc 384, pp 410.
        val lvW = if (withLevel) 22 else 0
        val ppW = 22
        val accW = 26
        val powW = 26
        val catW = 44
        val typeW = 52
        // The floor keeps at least 40 px for the name column after the level column.
        val typeX = (w - (ppW + accW + powW + catW + typeW)).coerceAtLeast(lvW + 40)
        val catX = typeX + typeW
        val powX = catX + catW
        val accX = powX + powW
        val ppX = accX + accW
        return intArrayOf(0, lvW, typeX, catX, powX, accX, ppX)
    }

    // --- Drops tab ---------------------------------------------------------

    private fun dropRows(d: WkDetailView, w: Int): List<Row> {
        // Drops tab: drop entries, then items the species may hold from its spawns.
        val out = ArrayList<Row>()
        val drops = d.drops
        out += header(WkText.tabDrops)
        // A null drop view and an empty entry list both show the "no drops" text.
        if (drops == null || drops.entryList.isEmpty()) {
            out += textRow(WkText.noDrops, 0x8A8A92)
        } else {
            // The amount line appears only when the amount text isn't blank.
            if (drops.amount.isNotBlank()) out += textRow("§7${WkText.dropsAtOnce} §f${drops.amount}", 0xFFFFFF)
            // Each drop is a real item stack with its amount and chance.
            drops.entryList.forEach { entry ->
                out += Row(16 + 4) { ctx, x, y, ww, mouseX, mouseY ->
                    val hot = mouseX in x until (x + ww) && mouseY in y until (y + 19) && mouseY in contentTop until contentBottom
                    // Hovered rows get a lighter background.
                    ctx.method_25294(x, y, x + ww, y + 19, if (hot) 0x7045454C else 0x40303036)
                    WkUi.drawItemCell(ctx, WkPoke.item(entry.i), x + 1, y + 1)
                    val name = WkPoke.itemName(entry.i)
                    // The name is trimmed to the row width minus 130, leaving room for the amount
                    // and chance.
                    ctx.method_51433(field_22793, WkUi.trimW(name, ww - 130), x + 22, y + 6, 0xFFFFFF, false)
                    val qty = "§7Amount §f${entry.q}"
                    val chance = "§7Chance §f${WkUi.num(entry.p)}%"
                    val right = "$qty   $chance"
                    val rw = WkUi.width(right)
                    // Amount and chance are right-aligned 2 px from the row edge.
                    ctx.method_51433(field_22793, right, x + ww - rw - 2, y + 6, 0xC8C8CC, false)
                    if (hot) hover(listOf("§f$name", "§8${entry.i}"), mouseX, mouseY)
                }
            }
        }
        // Items this species may hold when it spawns, one entry per item.
        val held = d.spawnList.flatMap { it.heldList }.distinctBy { it.i }
        if (held.isNotEmpty()) {
            out += blank(4)
            out += header(WkText.mayHold)
            out += heldRow(0xBB3A4056.toInt(), held, w)
        }
        return out
    }

    /**
     * Every wheel event is consumed and handed to smoothScroll; the horizontal amount is not used.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        smoothScroll.wheel(vAmount)
        return true
    }

    private companion object {
        /**
         * Layout constants in pixels shared by the header, rows and node boxes.
         */
        private const val HEAD_BASE_H = 92
        private const val TAB_H = 16
        /**
         * One text line's height; every wrapped-line height calculation multiplies by it.
         */
        private const val LINE = 10
        private const val NODE_W = 42
        private const val NODE_ICON_SCALE = 1.5f
        private const val FIELD_LABEL_W = 64
        private const val ACCENT_W = 2
        private const val CARD_PAD = 6
        /**
         * Badge colours for ALPHA and HERD in the spawn header.
         */
        val HERD_ALPHA = 0xCC7A38C6.toInt()
        val HERD_PLAIN = 0xBB3A4056.toInt()
        /** How many blocks an expanded block list shows at most. */
        private const val EXPANDED_BLOCK_CAP = 64
    }
}
