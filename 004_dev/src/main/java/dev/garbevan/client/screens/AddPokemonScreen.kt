/*
 * Provides a client-only screen where the user filters a species list by typing a prefix, selects
 * one row, sets a minimum IV with minus and plus buttons, types alpha and shiny percentages, then
 * confirms. Layout positions are computed in the layout override. Each render rebuilds the
 * clickable row rectangles from the current filter and scroll offset, and the mouse handler reads
 * them, so clicks act on what was last drawn. Confirming passes the values to onPick and returns
 * to the parent screen; Back returns without calling it.
 */
package dev.garbevan.client.screens

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.garbevan.client.ClientGacha
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Searchable species picker → Min IV / Alpha% / Shiny% → add. */
@Environment(EnvType.CLIENT)
class AddPokemonScreen(
    private val parent: class_437,
    private val onPick: (species: String, minIv: Int, shinyPct: Double, alphaPct: Double) -> Unit,
) : class_437(class_2561.method_43470("Add Pokemon")) {

    private val panelW = 300
    private val panelH = 250
    private val rowH = 12
    private var px = 0
    private var py = 0
    private var listX = 0
    private var listY = 0
    private var listW = 0
    private var visibleRows = 0

    private val nameF: HTextField
    private val alphaF: HTextField
    private val shinyF: HTextField
    private val fields = HFields()
    /**
     * Starts at 9 visible rows, the same count the layout step derives, so the first layout
     * normally keeps this instance.
     */
    private var bar = GridScroller(1, 9, rowH)
    private var selected = ""
    private var minIv = 0

    private var bIvMinus = IntArray(4); private var bIvPlus = IntArray(4)
    private var bAdd = IntArray(4); private var bBack = IntArray(4)
    /**
     * Cleared and refilled on every render, so only rows drawn in the latest frame can be clicked.
     */
    private val rowRects = ArrayList<Pair<String, IntArray>>() // species → rect

    init {
        // typing in the search box scrolls the list back to the top
        nameF = fields.add(HTextField(0, 0, 0, 16, "search…", 40, false, false, false)) { bar.reset() }
        alphaF = fields.add(HTextField(0, 0, 60, 16, "0-100", 6, true, true, false).apply { setValue("0") })
        shinyF = fields.add(HTextField(0, 0, 90, 16, "0-100", 12, true, true, false).apply { setValue("0") })
    }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        nameF.x = px + 16; nameF.y = py + 30; nameF.w = panelW - 32
        // Focus moves to the search box only when nothing is focused, so running layout again does
        // not take focus away from the alpha or shiny field.
        if (fields.getFocused() == null) fields.focus(nameF)
        listX = px + 16; listY = py + 52
        listW = panelW - 32 - 6
        // With panelH 250, this is (250 - 52 - 80) / 12 = 118 / 12 = 9 rows after integer
        // division.
        visibleRows = (panelH - 52 - 80) / rowH
        // The scroller is replaced only when the row count changes, so an unchanged layout keeps
        // the current scroll position.
        if (bar.visibleRows != visibleRows) bar = GridScroller(1, visibleRows, rowH)
        bIvMinus = intArrayOf(px + 16, py + panelH - 70, 20, 18)
        bIvPlus = intArrayOf(px + 16 + 60, py + panelH - 70, 20, 18)
        alphaF.x = px + 120; alphaF.y = py + panelH - 70
        shinyF.x = px + panelW - 16 - 90; shinyF.y = py + panelH - 70
        bAdd = intArrayOf(px + panelW - 16 - 90, py + panelH - 26, 90, 18)
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    /**
     * An empty or blank query lists the first 200 species. Otherwise species are kept when they
     * start with the trimmed, lowercased query. The result is always capped at 200 entries.
     */
    private fun matches(): List<String> {
        val q = nameF.text.trim().lowercase()
        return if (q.isEmpty()) ClientGacha.species.take(200)
        else ClientGacha.species.filter { it.startsWith(q) }.take(200)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        GameUi.title(c, field_22793, "ADD POKEMON", px + panelW / 2, py + 8)
        fields.render(c, field_22793)
        rowRects.clear()

        val list = matches()
        bar.update(list.size)
        val listBottom = listY + visibleRows * rowH
        c.method_44379(listX, listY - 1, listX + listW, listBottom - 1)
        // The range is inclusive, so one extra row is drawn. This fills the gap at the bottom when
        // bar.subPx shifts the rows up partway.
        for (i in 0..visibleRows) {
            val idx = bar.firstRow + i
            if (idx >= list.size) break
            val sp = list[idx]
            // The row position is shifted by bar.subPx to allow sub-row scrolling. Rows that move
            // past the top or bottom are cut off by the bracketing calls at 83 and 96.
            val y = listY + i * rowH - bar.subPx
            val sel = sp == selected
            if (sel) { c.method_25294(listX, y - 1, listX + listW, y + rowH - 1, 0xFF33302A.toInt())
                c.method_25294(listX, y - 1, listX + 2, y + rowH - 1, 0xFFF2C94C.toInt()) }
            c.method_27535(field_22793, Ui.colorize((if (sel) "§6" else "§7") + sp), listX + 6, y + 1, 0xFFFFFF)
            // A row becomes clickable only when it lies fully inside the list area. A partly
            // hidden row is drawn but cannot be selected.
            if (y - 1 >= listY - 1 && y + rowH - 1 <= listBottom - 1)
                rowRects.add(sp to intArrayOf(listX, y - 1, listW, rowH))
        }
        c.method_44380()
        // An empty filter result draws a grey notice in place of the list.
        if (list.isEmpty()) c.method_27535(field_22793, Ui.colorize("§8(ไม่พบ — ลองพิมพ์ใหม่)"), listX + 4, listY, 0xAAAAAA)
        bar.render(c, listX + listW + 2, listY, visibleRows * rowH, mouseX, mouseY)

        c.method_27535(field_22793, Ui.colorize("§7Min IV:"), px + 16, py + panelH - 84, 0xAAAAAA)
        Ui.button(c, field_22793, bIvMinus, "§c−", mouseX, mouseY)
        c.method_27534(field_22793, Ui.colorize("§f$minIv"), px + 56, py + panelH - 64, 0xFFFFFF)
        Ui.button(c, field_22793, bIvPlus, "§a+", mouseX, mouseY)
        c.method_27535(field_22793, Ui.colorize("§7Alpha %:"), px + 120, py + panelH - 84, 0xAAAAAA)
        c.method_27535(field_22793, Ui.colorize("§7Shiny %:"), px + panelW - 16 - 90, py + panelH - 84, 0xAAAAAA)
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        // The Add label reads "Pick First" while nothing is selected, and clicking it then does
        // nothing.
        Ui.button(c, field_22793, bAdd, if (selected.isBlank()) "§8Pick First" else "§aAdd", mouseX, mouseY, 0xCC1F4D1F.toInt())
        super.method_25394(c, mouseX, mouseY, delta)
    }

    /**
     * Every wheel event is passed to the scroller and reported as handled, wherever the cursor is.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(my)) return true
        return super.method_25403(mx, my, b, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, b)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            if (fields.click(mx, my)) return true
            if (bar.clicked(mx, my)) return true
            // Row hits are checked after the fields and scrollbar and before the buttons. The
            // first row whose rectangle contains the point becomes the selection.
            rowRects.firstOrNull { Ui.hit(it.second, mx, my) }?.let { selected = it.first; return true }
            // Min IV is kept within 0 to 6. For example, pressing minus at 0 leaves it at 0.
            if (Ui.hit(bIvMinus, mx, my)) { minIv = (minIv - 1).coerceIn(0, 6); return true }
            if (Ui.hit(bIvPlus, mx, my)) { minIv = (minIv + 1).coerceIn(0, 6); return true }
            if (Ui.hit(bAdd, mx, my)) {
                if (selected.isNotBlank()) {
                    // Shiny is passed before alpha, matching the onPick parameter order. Text that
                    // does not parse becomes 0.0, and a value such as 150 becomes 100.0.
                    onPick(selected, minIv,
                        shinyF.text.toDoubleOrNull()?.coerceIn(0.0, 100.0) ?: 0.0,
                        alphaF.text.toDoubleOrNull()?.coerceIn(0.0, 100.0) ?: 0.0)
                    // The screen returns to the parent only after onPick has run.
                    field_22787?.method_1507(parent)
                }
                return true
            }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        fields.charTyped(chr) || super.method_25400(chr, modifiers)
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key presses go to the fields first. The method_25442 result is passed in as the second
        // argument.
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25421(): Boolean = false
}
