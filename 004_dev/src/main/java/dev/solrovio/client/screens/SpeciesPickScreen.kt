/*
 * Shows a centred panel with a search field over a scrollable list of species names from
 * ClientBoss.species, narrowed by name prefix as the user types. method_25426 lays out the panel,
 * field, list and Back button from the screen size, and each render rebuilds the matches and the
 * clickable row rectangles. Clicks then test those rectangles from the last frame. Picking a row
 * calls onPick with the name and returns to parent; Back does the same without picking.
 */
package dev.solrovio.client.screens

import dev.ixvonor.ui.HTextField
import dev.solrovio.client.ClientBoss
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/** Searchable species list from [ClientBoss.species]; [onPick] receives the chosen species. */
@Environment(EnvType.CLIENT)
class SpeciesPickScreen(private val parent: class_437, private val onPick: (String) -> Unit) : class_437(class_2561.method_43470("Species")),
    UiAutoScale {

    /**
     * Reports the panel size plus a 16-pixel margin, so 316 by 256 here.
     */
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    private val panelW = 300
    private val panelH = 240
    private val rowH = 12
    private var px = 0; private var py = 0
    /**
     * Filled by method_25426 from the current screen size; zero until it runs.
     */
    private var listX = 0; private var listY = 0; private var listW = 0; private var visibleRows = 0
    private var scroll = 0

    /**
     * Starts focused, so typing goes to the search without a click first.
     */
    private val nameF = HTextField(0, 0, 0, 16, "\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e0a\u0e37\u0e48\u0e2d\u0e42\u0e1b\u0e40\u0e01\u0e21\u0e48\u0e2d\u0e19", 40)
        .apply { focused = true }
    /**
     * Text seen on the previous frame, used to spot edits.
     */
    private var lastQuery = ""
    private var bBack = IntArray(4)

    /**
     * Name and rectangle for each row drawn on the last frame; mouse clicks are tested against it.
     */
    private val rowRects = ArrayList<Pair<String, IntArray>>()
    /**
     * Built on first access with the visibleRows value at that moment, and kept after that.
     */
    private val rl by lazy { RowList(rowH, visibleRows) }

    override fun method_25421() = false

    override fun method_25426() {
        // Centres the panel; a 640 by 360 screen gives px 170 and py 60.
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        nameF.x = px + 16; nameF.y = py + 30; nameF.w = panelW - 32
        listX = px + 16; listY = py + 52; listW = panelW - 32 - 6
        // Leaves 52 pixels above the list and 36 below for the Back button: (240 - 52 - 36) / 12 =
        // 12 rows.
        visibleRows = (panelH - 52 - 36) / rowH
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    /**
     * Lowercases the trimmed query and keeps names that start with it; an empty query keeps every
     * name. Both cases are capped at the first 300 entries.
     */
    private fun matches(): List<String> {
        val q = nameF.text.trim().lowercase()
        return if (q.isEmpty()) ClientBoss.species.take(300)
               else ClientBoss.species.filter { it.startsWith(q) }.take(300)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§fPick Species"), px + panelW / 2, py + 12, 0xFFFFFF)

        // Any edit to the query resets the list, so a shorter result list is never left scrolled
        // past its end.
        if (nameF.text != lastQuery) { lastQuery = nameF.text; rl.reset() }
        nameF.render(c, field_22793)

        // virtual-scrolled list over the matches
        rowRects.clear()
        // Recomputed every frame, so the list follows the query as it is typed.
        val list = matches()
        // Each row uses the species name both as its text and as the value it stores in rowRects.
        pickList(c, rl, list.size, listX, listY, listW, rowH, mouseX, mouseY, rowRects) { idx -> Triple(list[idx], list[idx], false) }
        if (list.isEmpty()) {
            c.method_27535(field_22793, Ui.colorize("§8(none — try another search)"), listX + 4, listY + 2, 0xAAAAAA)
        }

        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { rl.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean = rl.dragged(my) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean = rl.released() || super.method_25406(mx, my, b)

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            // column scrollbar thumb-drag takes priority over row clicks / buttons
            if (rl.clicked(mx, my)) return true
            if (nameF.inside(mx, my)) { nameF.click(mx, my); return true }
            if (!rl.inside(mx, my)) rowRects.clear()   // click outside the list → no row can be hit
            // The first row rectangle that holds the point wins: the name goes to onPick, then
            // parent is shown.
            for ((s, r) in rowRects) if (Ui.hit(r, mx, my)) { onPick(s); field_22787?.method_1507(parent); return true }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25400(chr: Char, modifiers: Int): Boolean = nameF.charTyped(chr) || super.method_25400(chr, modifiers)
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is kept from the field so the superclass gets it.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && nameF.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
