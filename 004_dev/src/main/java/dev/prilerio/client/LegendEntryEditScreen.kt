/*
 * Edits one LegendEntry in place. A layout pass places text fields, buttons, a Pokémon combo and
 * two removable lists, and records row positions that the draw pass reuses for its labels. Typed
 * values reach the entry only through applyToEntry, which runs on closing and before the biome
 * picker opens. Adding or removing an hour range and removing a biome change the entry
 * immediately. Each frame resets and refills the hover index of both lists, and a click removes
 * the hovered row, so removal depends on the last frame drawn.
 */
package dev.prilerio.client

import dev.prilerio.HourRange
import dev.prilerio.LegendCatalog
import dev.prilerio.LegendEntry
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class LegendEntryEditScreen(
    private val parent: LegendEditorScreen,
    private val entry: LegendEntry,
) : class_437(class_2561.method_43470("Edit Legend")) {

    private val weathers = listOf("ANY", "CLEAR", "RAIN", "STORM")
    /**
     * The stored weather is upper-cased, and any value outside weathers falls back to "ANY". For
     * example, "rain" becomes "RAIN", while "snow" becomes "ANY".
     */
    private var weather = entry.weather.uppercase().let { if (it in weathers) it else "ANY" }

    private var panelX = 0; private var panelY = 0; private var panelW = 420; private var panelH = 300

    private lateinit var pokemonCombo: UiCombo
    private val fields = mutableListOf<UiTextField>()
    private val buttons = mutableListOf<UiButton>()
    private val combos = mutableListOf<UiCombo>()
    private lateinit var nameField: UiTextField
    private lateinit var hourStartField: UiTextField
    private lateinit var hourEndField: UiTextField
    private lateinit var maxYField: UiTextField
    private lateinit var weatherBtn: UiButton

    private var yPokemon = 0; private var yName = 0; private var yHour = 0; private var yWeather = 0; private var yMaxY = 0; private var yBiome = 0
    private val rowH = 12
    private var hourListX = 0; private var hourListY = 0; private var hourListW = 0; private var hourVisible = 3; private var hourScroll = 0
    private var biomeListX = 0; private var biomeListY = 0; private var biomeListW = 0; private var biomeVisible = 5
    private var hourRl: RowList? = null
    private var biomeRl: RowList? = null

    /**
     * A value of -1 means no row is hovered; removableList's onHover callback sets these indexes
     * while drawing.
     */
    private var hourHover = -1
    private var biomeHover = -1

    override fun method_25421() = false

    override fun method_25426() {
        // The lists are emptied first, so a repeated layout pass rebuilds the widgets instead of
        // appending duplicates.
        fields.clear(); buttons.clear(); combos.clear()
        // The panel is capped at 440x346 and otherwise leaves a 40px margin on each side and 20px
        // above and below. For example, a 400x300 screen gives a 320x260 panel at (40,20).
        panelW = minOf(field_22789 - 80, 440)
        panelH = minOf(field_22790 - 40, 346)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2

        val lx = panelX + 110
        val fw = panelW - 110 - 20
        var y = panelY + 34

        // The hour list shows 3 rows only when the panel is at least 320 tall, and 2 rows
        // otherwise.
        hourVisible = if (panelH >= 320) 3 else 2

        // Each label y is 4 below its widget row so the text sits inside the 16px-high controls
        // beside it.
        yPokemon = y + 4
        pokemonCombo = UiCombo(lx, y, 180, 16, LegendCatalog.LEGENDS.map { it.id to it.display }, entry.pokemon)
        // Choosing a Pokémon fills the name only while the name field is blank, so a name the user
        // typed is kept.
        pokemonCombo.onSelect = { id ->
            if (nameField.text.isBlank()) nameField.text = LegendCatalog.displayFor(id)
        }
        combos += pokemonCombo
        y += 24

        yName = y + 4
        nameField = txt(lx, y, 200).also { it.text = entry.displayName; it.placeholder = "ชื่อแสดง" }
        y += 24

        yHour = y + 4
        // The start and end fields are seeded from the first hour range, or with 0 and 23 when
        // there is none.
        hourStartField = num(lx, y, 30, entry.hours.firstOrNull()?.start ?: 0)
        hourEndField = num(lx + 52, y, 30, entry.hours.firstOrNull()?.end ?: 23)
        buttons += UiButton(lx + 90, y, 74, 16, "+ Add Range", 0xFF8CF08C.toInt()) { addHourRange() }
        y += 20

        hourListX = lx; hourListY = y; hourListW = fw
        // Space is reserved for the hour list rows plus a 6px gap, so 3 rows take 3*12+6 = 42px.
        y += hourVisible * rowH + 6

        yWeather = y + 4
        weatherBtn = UiButton(lx, y, 90, 16, "Weather: $weather", 0xFFFFFFFF.toInt()) { cycleWeather() }
        buttons += weatherBtn
        y += 24

        yMaxY = y + 4
        maxYField = num(lx, y, 50, entry.maxY)
        y += 24

        yBiome = y + 4
        buttons += UiButton(lx, y, 150, 16, "Pick Biome...", 0xFFF2C94C.toInt()) { openBiomePicker() }
        y += 20

        biomeListX = lx; biomeListY = y; biomeListW = fw
        // The biome list fills the space down to 32px above the panel bottom, clamped to 1..5
        // rows. For example, panelY 0, panelH 346 and biomeListY 250 give (346-32-250)/12 = 5.
        biomeVisible = ((panelY + panelH - 32 - biomeListY) / rowH).coerceIn(1, 5)

        val by = panelY + panelH - 26
        buttons += UiButton(panelX + 16, by, 70, 20, "Delete", 0xFFFF8C8C.toInt()) { onDelete() }
        buttons += UiButton(panelX + panelW - 130, by, 114, 20, "Done", 0xFF8CF08C.toInt()) { method_25419() }
    }

    private fun txt(x: Int, y: Int, w: Int) = UiTextField(x, y, w, 16).also { fields += it }
    private fun num(x: Int, y: Int, w: Int, v: Int) = txt(x, y, w).also { it.numeric = true; it.text = v.toString() }

    private fun cycleWeather() {
        // The choice wraps from STORM back to ANY. indexOf always finds the value, because weather
        // is only ever assigned from this list.
        weather = weathers[(weathers.indexOf(weather) + 1) % weathers.size]
        weatherBtn.label = "Weather: $weather"
    }

    /**
     * Both ends are clamped to 0..23, so 30 becomes 23. The start is not required to precede the
     * end, so a range such as 22-3 passes unchanged.
     */
    private fun typedRange() = HourRange(hourStartField.intValue(0).coerceIn(0, 23), hourEndField.intValue(23).coerceIn(0, 23))

    /**
     * The typed range is appended and the whole list goes through HourRange.normalize before being
     * stored back.
     */
    private fun addHourRange() { entry.hours = HourRange.normalize(entry.hours + typedRange()); hourScroll = 0 }

    private fun openBiomePicker() {
        // Applying first puts the current edits on the entry that the picker receives, so they are
        // not lost.
        applyToEntry()
        field_22787?.method_1507(BiomePickerScreen(this, entry))
    }

    private fun applyToEntry() {
        entry.pokemon = pokemonCombo.value
        val n = nameField.text.trim()
        // A blank name falls back to the catalog display name of the chosen Pokémon.
        entry.displayName = if (n.isBlank()) LegendCatalog.displayFor(entry.pokemon) else n
        entry.weather = weather
        // -1 = ไม่จำกัดความสูง
        entry.maxY = maxYField.intValue(entry.maxY).coerceIn(-1, 384)
        // If every range was removed, the typed start and end become the only range, so the entry
        // keeps at least one.
        if (entry.hours.isEmpty()) entry.hours = mutableListOf(typedRange())
    }

    private fun onDelete() {
        // Delete skips applyToEntry and removes the entry from the shared config list, so any
        // unapplied edits are dropped.
        ClientLegendState.config.entries.remove(entry)
        field_22787?.method_1507(parent)
    }

    override fun method_25419() {
        // Closing writes the field values into the entry and then returns to the parent editor.
        applyToEntry()
        field_22787?.method_1507(parent)
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        // The draw order is background, panel, labels, widgets and lists, with the combo overlays
        // painted last on top.
        method_25420(g, mouseX, mouseY, partial)
        GameUi.panel(g, panelX, panelY, panelW, panelH)
        GameUi.title(g, field_22793, "EDIT LEGENDARY", panelX + panelW / 2, panelY + 8)
        val lx = panelX + 16
        g.method_51433(field_22793, "โปเกม่อน:", lx, yPokemon, 0xFFFFFFFF.toInt(), false)
        g.method_51433(field_22793, "ชื่อแสดง:", lx, yName, 0xFFFFFFFF.toInt(), false)
        g.method_51433(field_22793, "ช่วงเวลา:", lx, yHour, 0xFFFFFFFF.toInt(), false)
        g.method_51433(field_22793, "-", panelX + 110 + 40, yHour, 0xFF8A8A92.toInt(), false)
        g.method_51433(field_22793, "อากาศ:", lx, yWeather, 0xFFFFFFFF.toInt(), false)
        g.method_51433(field_22793, "Y สูงสุด:", lx, yMaxY, 0xFFFFFFFF.toInt(), false)
        g.method_51433(field_22793, "(-1=ไม่จำกัด)", panelX + 110 + 56, yMaxY, 0xFF8A8A92.toInt(), false)
        g.method_51433(field_22793, "ไบโอม:", lx, yBiome, 0xFFFFFFFF.toInt(), false)
        // An empty biome list reads as "all biomes"; otherwise the count is shown.
        val bCount = if (entry.biomes.isEmpty()) "ทุกไบโอม" else "${entry.biomes.size} ไบโอม"
        g.method_51433(field_22793, bCount, panelX + 110 + 156, yBiome, 0xFF8A8A92.toInt(), false)
        fields.forEach { it.render(g, field_22793, mouseX, mouseY) }
        buttons.forEach { it.render(g, field_22793, mouseX, mouseY) }
        combos.forEach { it.render(g, field_22793, mouseX, mouseY) }
        renderHourList(g, mouseX, mouseY)
        renderBiomeList(g, mouseX, mouseY)
        // dropdown ของ combo วาดหลังสุด ให้ทับรายการชั่วโมง/ไบโอม
        combos.forEach { it.renderOverlay(g, field_22793, mouseX, mouseY) }
    }

    // ―― รายการพร้อม ✕ ลบ ―― ใช้ RowList เดิมซ้ำถ้าจำนวนแถวที่เห็นเท่าเดิม แล้ววาดทุกเฟรม
    private fun removableList(
        g: class_332, rlOld: RowList?, visible: Int, items: List<String>,
        x: Int, y: Int, w: Int,
        empty: String, mouseX: Int, mouseY: Int, onHover: (Int) -> Unit,
    ): RowList {
        // The previous RowList is reused only when its visibleRows matches; otherwise a fresh one
        // replaces it.
        val rl = (rlOld?.takeIf { it.visibleRows == visible }) ?: RowList(rowH, visible)
        GameUi.well(g, x - 1, y - 1, w + 2, visible * rowH + 2)
        if (items.isEmpty()) g.method_51433(field_22793, empty, x + 4, y + 2, 0xFF8A8A92.toInt(), false)
        // rl.draw is given the item count and calls back once per drawn row with its index and y.
        // The hover test leaves out the rightmost 6px of the list.
        rl.draw(g, items.size, x, y, w - 6, x + w - 4, mouseX, mouseY) { i, ry, mx, my ->
            val hover = mx >= x && mx < x + w - 6 && my >= ry && my < ry + rowH
            if (hover) {
                // The hover index goes back to the caller, which keeps it for the next click.
                onHover(i)
                g.method_25294(x, ry, x + w - 6, ry + rowH, 0xFF3A2224.toInt())
                g.method_25294(x, ry, x + 2, ry + rowH, 0xFFE34B3B.toInt())
            }
            // Rows are numbered from 1. The ✕ is only a marker, because clicking anywhere on a
            // hovered row removes it.
            g.method_51433(field_22793, "${i + 1}. ${items[i]}", x + 5, ry + 2, 0xFFFFFFFF.toInt(), false)
            g.method_51433(field_22793, "✕", x + w - 16, ry + 2, 0xFFFF8C8C.toInt(), false)
        }
        return rl
    }

    private fun renderHourList(g: class_332, mouseX: Int, mouseY: Int) {
        // The index is reset every frame so that a row the pointer has left cannot still be
        // removed.
        hourHover = -1
        hourRl = removableList(g, hourRl, hourVisible, entry.hours.map { it.label() },
            hourListX, hourListY, hourListW, "(ว่าง = ทุกเวลา)", mouseX, mouseY) { hourHover = it }
    }

    private fun renderBiomeList(g: class_332, mouseX: Int, mouseY: Int) {
        biomeHover = -1
        biomeRl = removableList(g, biomeRl, biomeVisible, entry.biomes,
            biomeListX, biomeListY, biomeListW, "(ว่าง = ทุกไบโอม)", mouseX, mouseY) { biomeHover = it }
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The first combo that reports a drag consumes the event, then the hour list, then the
        // biome list.
        combos.forEach { if (it.dragged(mouseY)) return true }
        if (hourRl?.dragged(mouseY) == true) return true
        if (biomeRl?.dragged(mouseY) == true) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        var c = false
        // Every combo and list is told about the release, rather than only the first one, so each
        // ends its drag.
        combos.forEach { if (it.released()) c = true }
        if (hourRl?.released() == true) c = true
        if (biomeRl?.released() == true) c = true
        return c || super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // fold with `or` runs click on every combo, not just the first that matches. A combo
            // hit also unfocuses all text fields.
            if (combos.fold(false) { a, c -> a or c.click(mouseX, mouseY) }) { fields.forEach { it.focused = false }; return true }
            if (buttons.any { it.click(mouseX, mouseY) }) return true
            // Every field receives the click, and the click is consumed if any field ends up
            // focused.
            fields.forEach { it.click(mouseX, mouseY) }
            if (fields.any { it.focused }) return true
            // RowList.clicked gets the first claim before a click removes a row.
            if (hourRl?.clicked(mouseX, mouseY) == true) return true
            if (biomeRl?.clicked(mouseX, mouseY) == true) return true
            if (hourRl?.inside(mouseX, mouseY) == true) {
                // The index check rejects -1 and any index beyond a list that has shrunk since the
                // last frame.
                if (hourHover in entry.hours.indices) { entry.hours.removeAt(hourHover); return true }
            }
            if (biomeRl?.inside(mouseX, mouseY) == true) {
                if (biomeHover in entry.biomes.indices) { entry.biomes.removeAt(biomeHover); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters go to the first focused combo, then to the first focused field.
        if (combos.firstOrNull { it.focused }?.charTyped(chr) == true) return true
        if (fields.firstOrNull { it.focused }?.charTyped(chr) == true) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (combos.firstOrNull { it.focused }?.keyPressed(keyCode) == true) return true
        val f = fields.firstOrNull { it.focused }
        if (f != null) {
            // Key 256 only unfocuses the field and is not passed on to super.
            if (keyCode == 256) { f.focused = false; return true }
            if (f.keyPressed(keyCode)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hh: Double, v: Double): Boolean {
        // Scrolling goes first to the combos, then to whichever list contains the pointer, where
        // it is consumed.
        if (combos.any { it.mouseScrolled(mouseX, mouseY, v) }) return true
        if (hourRl?.inside(mouseX, mouseY) == true) { hourRl?.scrolled(v); return true }
        if (biomeRl?.inside(mouseX, mouseY) == true) { biomeRl?.scrolled(v); return true }
        return super.method_25401(mouseX, mouseY, hh, v)
    }
}
