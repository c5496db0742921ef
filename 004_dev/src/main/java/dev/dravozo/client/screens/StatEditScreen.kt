/*
 * Edits the stats of one StatBlock in a centered panel and rebuilds its clickable areas on every
 * frame. Drawing lays out a scrollable row per active stat through RowList, places a cached text
 * field in each row, and records each button as a bounds-and-action pair in zones. Row buttons are
 * clipped to the list's visible band. Click handling tries RowList first, then the value fields,
 * then zones, so every click target comes from the previous frame's drawing, and field edits reach
 * the block as soon as the text changes between frames.
 */
package dev.dravozo.client.screens

import dev.ixvonor.ui.HTextField
import dev.dravozo.config.StatBlock
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Stat editor for a [StatBlock]. Shows one scrollable list row per active [StatCatalog] entry,
 * each with an inline value field that writes through on change. Nature stats also get a button
 * that opens [NaturePickScreen], and every row has its own "Remove" button. "+ Add Stat" opens
 * [AddStatScreen], and "Clear All" removes every stat.
 */
@Environment(EnvType.CLIENT)
class StatEditScreen(
    private val parent: class_437, private val b: StatBlock, private val header: String,
) : class_437(class_2561.method_43470("Edit Stats")) {

    /**
     * Bounds as x, y, width, height, paired with the click action. The list is emptied and
     * refilled by each draw, so clicks hit only what was last drawn.
     */
    private val zones = ArrayList<Pair<IntArray, () -> Unit>>()
    private val panelW = 332
    private val panelH = 224
    private val maxVisible = 5
    private val rowPitch = 28
    /**
     * Rows are drawn 26 tall at a spacing of 28, which leaves a 2-pixel gap between them.
     */
    private val rowList = RowList(rowPitch, maxVisible)

    private val px get() = (field_22789 - panelW) / 2
    private val py get() = (field_22790 - panelH) / 2
    /**
     * The list starts just below the separator drawn at py + 43.
     */
    private val listTop get() = py + 44

    override fun method_25421() = false

    /** Value field per stat name. [fieldFor] creates the fields lazily, and [rebuild] clears them. */
    private val valueFields = HashMap<String, HTextField>()

    /** Text from last frame's edit per field — diffed each render to detect a change and write through. */
    private val lastValue = HashMap<String, String>()

    private fun fieldFor(def: StatDef): HTextField = valueFields.getOrPut(def.name) {
        // Seeding lastValue with the initial text keeps the first frame's diff from writing the
        // unchanged value back into the block.
        HTextField(0, 0, 40, 13, "", 10, digitsOnly = false).apply { setValue(def.get(b)); lastValue[def.name] = text }
    }

    /** Stats were removed — drop the cached fields so they are recreated from the block. */
    private fun rebuild() {
        valueFields.clear()
        lastValue.clear()
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        zones.clear()
        val x = px; val y = py
        Ui.panel(c, x, y, panelW, panelH)
        c.method_27534(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, header, panelW - 40)), x + panelW / 2, y + 7, 0xFFFFFF)
        c.method_27535(field_22793, Ui.colorize("§7Esc"), x + 8, y + 7, 0xAAAAAA)

        zoneBtn(c, intArrayOf(x + panelW - 96, y + 25, 86, 16), "+ Add Stat", mouseX, mouseY, 0xDD27A85B.toInt()) {
            field_22787?.method_1507(AddStatScreen(this, b))
        }
        Ui.sep(c, x + 10, y + 43, x + panelW - 10)

        val active = StatCatalog.active(b)
        // Drops fields for stats that are no longer active, so a stat re-added later gets a fresh
        // field that reads the block.
        valueFields.keys.retainAll(active.map { it.name }.toSet())
        if (active.isEmpty()) {
            c.method_27534(field_22793, Ui.colorize("§7ยังไม่มี stat — กด + Add Stat"), x + panelW / 2, listTop + 24, 0x999999)
        }
        val rowW = panelW - 22
        val top = listTop
        // Index of the first zone owned by a row; only zones added after it are clipped below.
        val from = zones.size
        rowList.draw(c, active.size, x + 8, top, rowW, x + 8 + rowW + 2, mouseX, mouseY) { i, rowY, mx, my ->
            val def = active[i]
            Ui.row(c, x + 8, rowY, rowW, 26, false)
            c.method_27535(field_22793, Ui.colorize("§f" + Ui.trimEllipsis(field_22793, def.name, rowW - 172)), x + 14, rowY + 3, 0xFFFFFF)
            c.method_27535(field_22793, Ui.colorize("§8" + Ui.trimEllipsis(field_22793, def.desc, rowW - 22)), x + 14, rowY + 16, 0x888888)

            val f = fieldFor(def)
            // Positions are set only while a row is drawn, so a field scrolled out of view keeps a
            // stale position; the click handler guards against this with rowList.inside.
            f.x = x + 8 + rowW - 92; f.y = rowY + 2
            f.render(c, field_22793)
            // Writes through only when the text differs from last frame, so def.set is not called
            // on every frame.
            if (f.text != lastValue[def.name]) { lastValue[def.name] = f.text; def.set(b, f.text) }

            if (def.kind == StatKind.NATURE) {
                // A null or blank value shows "pick"; otherwise the first letter is uppercased, so
                // "calm" shows "Calm".
                val cur = def.get2?.invoke(b)?.ifBlank { "pick" }?.replaceFirstChar { it.uppercase() } ?: "pick"
                zoneBtn(c, intArrayOf(x + 8 + rowW - 160, rowY + 2, 64, 13), cur, mx, my, 0xDD2E74D8.toInt()) {
                    field_22787?.method_1507(NaturePickScreen(this, b))
                }
            }
            zoneBtn(c, intArrayOf(x + 8 + rowW - 46, rowY + 2, 44, 13), "Remove", mx, my, 0xDDCB4A41.toInt()) {
                // Clearing both caches makes every remaining field reload from the block on the
                // next frame.
                def.remove(b); rebuild()
            }
        }
        // Clips each row zone to the list band. With top 90 and a band end of 110, a button at y
        // 100 with height 13 becomes y 100 with height 10, and one at y 70 ends at 83, which is at
        // or above 90, so it is dropped. Walking backward keeps removeAt from shifting entries not
        // yet visited.
        for (k in zones.size - 1 downTo from) {
            val (r, a) = zones[k]
            val t = maxOf(r[1], top); val bt = minOf(r[1] + r[3], top + rowList.viewH)
            if (bt <= t) zones.removeAt(k) else zones[k] = intArrayOf(r[0], t, r[2], bt - t) to a
        }

        zoneBtn(c, intArrayOf(x + 10, y + panelH - 24, 78, 18), "Clear All", mouseX, mouseY, 0xDDCB4A41.toInt()) {
            // Removes every catalog stat, whether active or not, then drops the cached fields.
            StatCatalog.ALL.forEach { it.remove(b) }; rebuild()
        }
        zoneBtn(c, intArrayOf(x + panelW - 66, y + panelH - 24, 56, 18), "Back", mouseX, mouseY, 0xDD4A4A7E.toInt()) { field_22787?.method_1507(parent) }
    }

    private fun zoneBtn(c: class_332, bounds: IntArray, label: String, mx: Int, my: Int, color: Int, action: () -> Unit) {
        Ui.button(c, field_22793, bounds, label, mx, my, color)
        zones.add(bounds to action)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // RowList gets the click first; if it consumes it, the fields' focus is left
            // unchanged.
            if (rowList.clicked(mouseX, mouseY)) return true
            var hitField = false
            // Every field's focus is reset here, so a click outside all fields unfocuses them
            // before the zones are checked.
            valueFields.values.forEach {
                val here = rowList.inside(mouseX, mouseY) && it.inside(mouseX, mouseY)
                it.focused = here
                if (here) { it.click(mouseX, mouseY); hitField = true }
            }
            if (hitField) return true
            // Runs only the first matching zone in drawing order, then stops.
            for ((bounds, action) in zones) if (Ui.hit(bounds, mouseX, mouseY)) { action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Scroll, drag and release go to rowList first and fall back to the base screen when it does
     * not consume them.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean =
        rowList.scrolled(v) || super.method_25401(mouseX, mouseY, h, v)
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        rowList.released() || super.method_25406(mouseX, mouseY, button)
    /**
     * Typed characters go to the first focused field, if there is one.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        valueFields.values.firstOrNull { it.focused }?.charTyped(chr) == true || super.method_25400(chr, modifiers)
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Handled before the fields, so a focused field never receives this key; it returns to
        // parent just as Back does.
        if (keyCode == 256) { field_22787?.method_1507(parent); return true }
        if (valueFields.values.firstOrNull { it.focused }?.keyPressed(keyCode) == true) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
