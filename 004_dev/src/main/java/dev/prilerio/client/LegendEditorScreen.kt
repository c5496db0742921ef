/*
 * Builds and drives a client-side editor for the legend spawn config held in ClientLegendState.
 * method_25426 computes every position from field_22789 and field_22790 and creates a row of
 * labelled numeric header fields, a search field, a column-headed scrollable list and a button
 * bar. method_25394 then draws them each frame. renderList records which filtered row is under the
 * mouse, and method_25402 later uses that hoveredIdx to open LegendEntryEditScreen. Every button
 * action and row click first runs applyHeaderFields, which writes the clamped header values back
 * into the shared config.
 */
package dev.prilerio.client

import dev.prilerio.HourRange
import dev.prilerio.LegendEntry
import dev.prilerio.net.LegendForceSpawnPayload
import dev.prilerio.net.LegendHistoryQueryPayload
import dev.prilerio.net.LegendSaveConfigPayload
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Minimal main editor. Legend list is scrollable; click a row to open the per-Pokemon editor. */
@Environment(EnvType.CLIENT)
class LegendEditorScreen : class_437(class_2561.method_43470("Legend Spawn Editor")) {
    /**
     * ARGB colour constants. The top byte is alpha, so the 0x55 and 0x33 values draw translucent
     * and the 0x00 value is fully transparent.
     */
    companion object {
        const val C_SHADOW = 0x55000000
        const val C_BORDER = 0x33FFFFFF
        // high-bit ARGB colours are written as Long literals and narrowed to Int
        val C_BODY_TOP = 0xE6222240.toInt()
        val C_BODY_BOT = 0xE6101022.toInt()
        const val C_ACCENT = 0x3AFFC24D
        const val C_ACCENT0 = 0x00FFC24D
        const val C_ROW = 0xFF141417.toInt()
        const val C_ROW_HOVER = 0xFF27272C.toInt()
        const val GOLD = 0xFFF2C94C.toInt()
        const val WHITE = 0xFFFFFFFF.toInt()
        const val GRAY = 0xFF8A8A92.toInt()
    }

    // layoutState
    private var panelX = 0; private var panelY = 0
    /**
     * These are defaults only. method_25426 overwrites both from the screen size before anything
     * is drawn.
     */
    private var panelW = 480
    private var panelH = 350
    /**
     * Fixed row height. It is passed to the RowList and divides the list's free height into
     * visibleRows.
     */
    private val rowH = 18

    // list scrolling
    private var listX = 0; private var listY = 0; private var listW = 0
    /**
     * Bottom edge of the list area. It also bounds the scroll-wheel hit test in method_25401.
     */
    private var listBottom = 0
    private var colHeaderY = 0
    private var visibleRows = 0
    /**
     * Set back to 0 together with rl.reset() whenever the search text changes.
     */
    private var scroll = 0
    // Column x starts (computed from list width in init)
    private var cName = 0; private var cTime = 0; private var cWeather = 0; private var cBiome = 0

    private val headerLabels = ArrayList<Placed>() // label text with its position, computed at init
    /**
     * Holds every text field in creation order, numeric and search alike. Rendering, clicks, typed
     * characters and key presses all walk this list.
     */
    private val fields = ArrayList<UiTextField>()
    private val buttons = ArrayList<UiButton>()

    /**
     * These are assigned in method_25426. Reading one earlier, for example through filtered() or
     * applyHeaderFields, throws for an uninitialised lateinit.
     */
    private lateinit var minField: UiTextField
    private lateinit var maxField: UiTextField
    private lateinit var chanceField: UiTextField
    private lateinit var protectField: UiTextField
    private lateinit var minPlayersField: UiTextField
    private lateinit var levelField: UiTextField
    private lateinit var ivField: UiTextField
    private lateinit var maxBossField: UiTextField
    private lateinit var searchField: UiTextField

    // Row drawing/selection delegated to the shared RowList.
    private var rl: RowList? = null
    /**
     * Index into filtered(), not into entries. It is -1 when no row was under the cursor in the
     * last drawn frame.
     */
    private var hoveredIdx = -1

    /**
     * Read from ClientLegendState.config on every access, so a config replaced there is picked up
     * on the next frame.
     */
    private val entries: MutableList<LegendEntry>
        get() = ClientLegendState.config.entries

    /**
     * Case-insensitive substring match on displayName or the pokemon id. A blank or
     * whitespace-only query returns the whole list.
     */
    private fun filtered(): List<LegendEntry> {
        val q = searchField.text.trim()
        return if (q.isBlank()) entries
        else entries.filter {
            it.displayName.contains(q, true) || it.pokemon.contains(q, true)
        }
    }

    override fun method_25426() {
        fields.clear(); buttons.clear(); headerLabels.clear()
        // The panel is the screen size minus margins, clamped. For example, field_22789 = 854
        // gives 794, capped to 500, while 200 gives 140, raised to 240.
        panelW = (field_22789 - 60).coerceAtMost(500).coerceAtLeast(240)
        panelH = (field_22790 - 50).coerceAtMost(360).coerceAtLeast(160)
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2

        val cfg = ClientLegendState.config
        val contentX = panelX + 16
        val contentW = panelW - 32
        var x = contentX
        var y = panelY + 36

        // Adds 4 px of spacing after each label's text width.
        fun wLbl(t: String) = field_22793.method_1727(t) + 4
        // place a label at the current x and advance past it
        fun lbl(t: String) { headerLabels.add(Placed(t, x, y + 4)); x += wLbl(t) }
        // number field
        fun fld(w: Int, v: Int): UiTextField {
            val f = num(x, y, w, v); x += w + 10; return f
        }
        // keep a group on the current line; if it doesn't fit, wrap back to the left edge
        fun group(need: Int) {
            // Wraps only when something already sits on the line, so an oversized group still
            // starts at the left edge. For example, with contentX 16, contentW 448, x 400 and need
            // 60, 400+60+6 > 464, so x returns to 16 and y moves down 22.
            if (x > contentX && x + need + 6 > contentX + contentW) {
                x = contentX; y += 22
            } else if (x > contentX) x += 6
        }

        // Row 1: interval, chance, protection, minimum players
        group(wLbl("ทุกๆ:") + 28 + 10 + wLbl("-") + 28 + 10 + wLbl("นาที"))
        // The preceding group call sized the min field, max field and unit label as one unit, so
        // they never split across lines.
        lbl("ทุกๆ:"); minField = fld(28, cfg.intervalMinMinutes)
        lbl("-"); maxField = fld(28, cfg.intervalMaxMinutes)
        lbl("นาที")
        group(wLbl("โอกาส%:") + 28)
        lbl("โอกาส%:"); chanceField = fld(28, cfg.chancePercent)
        group(wLbl("ป้องกัน:") + 28)
        lbl("ป้องกัน:"); protectField = fld(28, cfg.protectMinutes)
        group(wLbl("ผู้เล่น≥:") + 28)
        lbl("ผู้เล่น≥:"); minPlayersField = fld(28, cfg.minOnlinePlayers)
        // Row 2: level, perfect IVs, max bosses, search
        x = contentX; y += 22
        // Row 2 always starts on a fresh line, so the level field needs no group check.
        lbl("เลเวล:"); levelField = fld(30, cfg.bossLevel)
        group(wLbl("IV31:") + 24)
        lbl("IV31:"); ivField = fld(24, cfg.minPerfectIvs)
        group(wLbl("สูงสุด:") + 24)
        lbl("สูงสุด:"); maxBossField = fld(24, cfg.maxActiveBosses)
        group(wLbl("ค้นหา:") + 70)
        lbl("ค้นหา:")
        // search takes the remaining width (at most 220, at least 60)
        val searchW = (contentX + contentW - x).coerceIn(60, 220)
        // searchW is clamped to 60..220. For example, 150 px remaining gives 150 and 400 px gives
        // 220.
        searchField = UiTextField(x, y, searchW, 16)
        searchField.placeholder = "ค้นหาชื่อเทพ..."
        // Resets scrolling because the old offset may point past the end of a shorter filtered
        // list.
        searchField.onChange = { scroll = 0; rl?.reset() }
        fields.add(searchField)

        listX = contentX; listW = contentW
        colHeaderY = y + 28
        listY = colHeaderY + 12
        val listBottomLimit = panelY + panelH - 34
        // For example, with listBottomLimit 300, listY 120 and rowH 18, 180/18 gives 10 rows. The
        // result is at least 1 even if the space is negative.
        visibleRows = ((listBottomLimit - listY) / rowH).coerceAtLeast(1)
        // Trims the list to whole rows but keeps at least 4 px of height.
        listBottom = minOf(listY + visibleRows * rowH, listBottomLimit).coerceAtLeast(listY + 4)
        // rebuild RowList only when the number of visible rows changed
        if (rl?.visibleRows != visibleRows) { rl = RowList(rowH, visibleRows) }
        // column starts as fractions of listW
        cName = listX + 6
        // With listW 448, the time column starts at listX+179, weather at listX+286 and biome at
        // listX+358, which gives the name column the widest span.
        cTime = listX + listW * 40 / 100
        cWeather = listX + listW * 64 / 100
        cBiome = listX + listW * 80 / 100
        // --- Buttons: natural widths, shrunk proportionally when they don't fit ---
        val by = panelY + panelH - 26
        val blabels = listOf("+ Add", "Force Spawn", "History", "Save")
        val bcolors = listOf(0xFF8CF08C.toInt(), GOLD, 0xFFE0B6FF.toInt(), 0xFF8CC8FF.toInt())
        // Labels, colours and actions are parallel lists indexed together, so all three must keep
        // the same length.
        val bacts = listOf<() -> Unit>({ onAdd() }, { onForce() }, { onHistory() }, { onSave() })
        val closeW = field_22793.method_1727("Close") + 16
        val fill = 5
        var widths: List<Int> = blabels.map { field_22793.method_1727(it) + 16 }
        // Room left for the four buttons after the side margins, the Close button and one 5-px gap
        // per button.
        val avail = panelW - 32 - closeW - fill * blabels.size
        val natural = widths.sum()
        if (natural > avail && avail > 0) {
            // Scales each width by avail/natural, using Long for the product. For example, natural
            // 300 and avail 240 turn a 90-px button into 72. Each width is floored at 30, and no
            // scaling happens when avail is 0 or less.
            widths = widths.map { (it.toLong() * avail / natural).toInt().coerceAtLeast(30) }
        }
        var bx = panelX + 16
        for (i in blabels.indices) {
            buttons.add(UiButton(bx, by, widths[i], 20, blabels[i], bcolors[i], bacts[i]))
            bx += widths[i] + fill
        }
        // Close is anchored to the right margin, independent of where the other buttons end.
        buttons.add(UiButton(panelX + panelW - 16 - closeW, by, closeW, 20, "Close", WHITE) { method_25419() })
    }

    /**
     * Creates a numeric field showing v and registers it in fields so it renders and receives
     * input.
     */
    private fun num(x: Int, y: Int, w: Int, v: Int): UiTextField {
        val f = UiTextField(x, y, w, 16); f.numeric = true; f.text = v.toString()
        fields.add(f); return f
    }

    // Push the header param fields into the config so add / force / history / save see the current values.
    private fun applyHeaderFields() {
        val c = ClientLegendState.config
        c.intervalMinMinutes = minField.intValue(c.intervalMinMinutes).coerceIn(1, 24 * 60)
        // Max is clamped after the new min is stored, so it can never be below it. For example,
        // min 30 and max 10 store 30 and 30.
        c.intervalMaxMinutes = maxField.intValue(c.intervalMaxMinutes).coerceIn(c.intervalMinMinutes, 24 * 60)
        c.chancePercent = chanceField.intValue(c.chancePercent).coerceIn(0, 100)
        c.protectMinutes = protectField.intValue(c.protectMinutes).coerceIn(0, 60)
        c.bossLevel = levelField.intValue(c.bossLevel).coerceIn(0, 100)
        // Perfect-IV count is kept within 0..6.
        c.minPerfectIvs = ivField.intValue(c.minPerfectIvs).coerceIn(0, 6)
        c.maxActiveBosses = maxBossField.intValue(c.maxActiveBosses).coerceIn(0, 999)
        c.minOnlinePlayers = minPlayersField.intValue(c.minOnlinePlayers).coerceIn(0, 999)
    }

    private fun onAdd() {
        applyHeaderFields()
        // The entry is appended before its editor opens, so it stays in the list even if nothing
        // is edited. It starts with one 0-23 hour range, weather ANY and no biomes.
        val e = LegendEntry("arceus", "Arceus", mutableListOf(HourRange(0, 23)), "ANY", -1, mutableListOf())
        entries.add(e)
        field_22787?.method_1507(LegendEntryEditScreen(this, e))
    }

    /**
     * The header values are applied locally only. The force payload itself carries no config.
     */
    private fun onForce() { applyHeaderFields(); ClientPlayNetworking.send(LegendForceSpawnPayload(false, 1, null)) }

    private fun onHistory() {
        applyHeaderFields()
        // Clears the stored draft in ClientHistoryState before the query is sent.
        ClientHistoryState.draft = ""
        ClientPlayNetworking.send(LegendHistoryQueryPayload("", 0))
    }

    /**
     * Sends the whole config, serialised by ClientLegendState.toJson, including the values just
     * applied.
     */
    private fun onSave() { applyHeaderFields(); ClientPlayNetworking.send(LegendSaveConfigPayload(ClientLegendState.toJson())) }

    private fun renderList(g: class_332, mx: Int, my: Int) {
        val data = filtered()
        g.method_25294(listX, listY, listX + listW, listBottom, C_ROW)
        // Cleared every frame so that a row only counts as hovered while the cursor is over it. If
        // rl is null, nothing is drawn and the value stays -1.
        hoveredIdx = -1
        val r = rl ?: return
        r.draw(g, data.size, listX, listY, listW - 6, listX + listW - 4, mx, my) { idx, ry, mxL, myL ->
            val e = data[idx]
            // The hover test uses the coordinates RowList hands back and leaves out the rightmost
            // 6 px of the list.
            if (mxL >= listX && mxL < listX + listW - 6 && myL >= ry && myL < ry + rowH) {
                hoveredIdx = idx
                g.method_25294(listX, ry, listX + listW - 6, ry + rowH, C_ROW_HOVER)
                g.method_25294(listX, ry, listX + 2, ry + rowH, GOLD)
            }
            // Summarises the hour ranges. For example, three ranges show the first label followed
            // by +2.
            val times = when {
                e.hours.isEmpty() -> "ทุกเวลา"
                e.hours.size == 1 -> e.hours[0].label()
                else -> "${e.hours[0].label()} +${e.hours.size - 1}"
            }
            val biome = when {
                e.biomes.isEmpty() -> "ทุก"
                e.biomes.size == 1 -> e.biomes[0]
                else -> "${e.biomes.size} biome"
            }
            // Each cell is clipped to its column width, less a margin, before centring.
            cellCentered(g, clip(e.displayName, cTime - cName - 4), cName, cTime, ry + 5, WHITE)
            cellCentered(g, times, cTime, cWeather, ry + 5, GRAY)
            cellCentered(g, e.weather, cWeather, cBiome, ry + 5, GRAY)
            cellCentered(g, clip(biome, listX + listW - cBiome - 8), cBiome, listX + listW, ry + 5, GRAY)
        }
        // An empty filtered list, including when no entry matches the search, shows a message in
        // place of rows.
        if (data.isEmpty()) g.method_51433(field_22793, "ไม่พบรายการ", listX + 6, listY + 6, GRAY, false)
    }

    // Scrollbar drag and release go to the RowList first.
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // An active RowList drag consumes the event before the default handling.
        if (rl?.dragged(my) == true) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (rl?.released() == true) return true
        return super.method_25406(mx, my, button)
    }

    /** Center text [s] in the column window start..end */
    private fun cellCentered(g: class_332, s: String, start: Int, end: Int, y: Int, color: Int) {
        // Centres the text in its column. For example, start 100, end 200 and text width 40 give x
        // = 130. Text wider than the column starts left of start.
        val x = start + (end - start - field_22793.method_1727(s)) / 2
        g.method_51433(field_22793, s, x, y, color, false)
    }

    /** Column header text centered in start..end, drawn in gold */
    private fun headerCentered(g: class_332, s: String, start: Int, end: Int, y: Int) {
        val x = start + (end - start - field_22793.method_1727(s)) / 2
        g.method_51433(field_22793, s, x, y, GOLD, false)
    }

    private fun clip(s: String, maxW: Int): String {
        // Drops one trailing character at a time until the text fits. It returns an empty string
        // if even a single character is too wide.
        var t = s; while (t.isNotEmpty() && field_22793.method_1727(t) > maxW) t = t.dropLast(1); return t
    }

    override fun method_25421(): Boolean = false

    override fun method_25394(g: class_332, mx: Int, my: Int, delta: Float) {
        // Draw order decides overlap: background, panel, labels, fields, column headers, divider,
        // list, and buttons last.
        method_25420(g, mx, my, delta)
        GameUi.panel(g, panelX, panelY, panelW, panelH)
        GameUi.title(g, field_22793, "LEGEND SPAWN EDITOR", panelX + panelW / 2, panelY + 8)
        headerLabels.forEach { g.method_51433(field_22793, it.text, it.x, it.y, WHITE, false) }
        fields.forEach { it.render(g, field_22793, mx, my) }
        val hy = colHeaderY
        headerCentered(g, "ชื่อ", cName, cTime, hy)
        headerCentered(g, "เวลา", cTime, cWeather, hy)
        headerCentered(g, "อากาศ", cWeather, cBiome, hy)
        headerCentered(g, "ไบโอม", cBiome, listX + listW, hy)
        // A 1-px divider drawn 2 px above listY.
        g.method_25294(listX, colHeaderY + 10, listX + listW, colHeaderY + 11, C_BORDER)
        renderList(g, mx, my)
        buttons.forEach { it.render(g, field_22793, mx, my) }
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // RowList owns the scroll-thumb grab
            if (rl?.clicked(mx, my) == true) return true
            // Buttons are hit-tested before fields and rows, and the first button that accepts the
            // click ends handling.
            for (b in buttons) if (b.click(mx, my)) return true
            // Every field receives the click. If any field ends up focused, the click stops here.
            for (f in fields) f.click(mx, my)
            if (fields.any { it.focused }) return true
            // click the highlighted row (hovered tracked by renderList)
            val data = filtered()
            // Requires both a hover index valid for the current filter and the pointer inside the
            // RowList, because hoveredIdx comes from the previous frame.
            if (hoveredIdx in data.indices && rl?.inside(mx, my) == true) {
                applyHeaderFields()   // keep header params before leaving for the edit screen
                field_22787?.method_1507(LegendEntryEditScreen(this, data[hoveredIdx]))
                return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25400(c: Char, modifiers: Int): Boolean {
        // Typed characters go only to the first focused field. Without a focused field, they fall
        // through to the default handling.
        val t = fields.firstOrNull { it.focused } ?: return super.method_25400(c, modifiers)
        return t.charTyped(c) || super.method_25400(c, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // while a field is focused, Escape only unfocuses it instead of closing the screen
        val f = fields.firstOrNull { it.focused }
        if (f != null) {
            if (keyCode == 256) { f.focused = false; return true }
            if (f.keyPressed(keyCode)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // The hit box includes the right edge but excludes listBottom. Wheel input outside it
        // falls through to the default handling.
        if (mx >= listX && mx <= listX + listW && my >= listY && my < listBottom) {
            rl?.scrolled(v); return true
        }
        return super.method_25401(mx, my, h, v)
    }

    /**
     * Immutable label text and position, built in method_25426 and drawn each frame.
     */
    @Environment(EnvType.CLIENT)
    private class Placed(val text: String, val x: Int, val y: Int)
}
