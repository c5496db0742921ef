/*
 * Generic single-choice picker: the caller supplies value-to-label pairs, the chosen value and a
 * callback. Rendering highlights the row whose value equals current, and the list opens scrolled
 * so that row is in view. A left click on a row calls onPick with its value and then shows the
 * parent again, so a parent whose init rebuilds its state must store the choice inside the
 * callback. Back and close return without calling onPick.
 */
package dev.solrovio.client.screens

import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Pick one entry from a provided list. */
@Environment(EnvType.CLIENT)
class ListPickScreen(
    private val parent: class_437,
    private val title: String,
    private val options: List<Pair<String, String>>,        // value to label
    private val current: String,
    private val onPick: (String) -> Unit
) : class_437(class_2561.method_43470("Pick")), UiAutoScale {
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16
    private val panelW = 280
    private val panelH = 230
    private val rowH = 14
    private var px = 0; private var py = 0; private var listX = 0; private var listY = 0; private var listW = 0
    private var visibleRows = 0; private var scroll = 0
    private var bBack = IntArray(4)
    private val rowRects = ArrayList<Pair<String, IntArray>>()   // value -> rect
    /**
     * If current is absent, indexOfFirst gives -1 and there is no scroll. With 11 visible rows and
     * current at index 20, the list scrolls to 20 - 5 = 15, placing that row mid-view.
     */
    private val rl by lazy { RowList(rowH, visibleRows).also { val ci = options.indexOfFirst { p -> p.first == current }; if (ci >= visibleRows) it.scrollTo(ci - visibleRows / 2) } }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        listX = px + 16; listY = py + 34; listW = panelW - 32 - 6
        // (230 - 34 - 36) / 14 = 11 rows.
        visibleRows = (panelH - 34 - 36) / rowH
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
        val ci = options.indexOfFirst { it.first == current }
        if (ci >= visibleRows) scroll = ci - visibleRows / 2
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§f$title"), px + panelW / 2, py + 12, 0xFFFFFF)
        rowRects.clear()
        // With no options only this hint shows; pickList still runs with a size of zero.
        if (options.isEmpty()) c.method_27534(field_22793, Ui.colorize("§7Loading… (re-open if empty)"), px + panelW / 2, py + 60, 0xFFFFFF)
        // The flag marks the row of the current value.
        pickList(c, rl, options.size, listX, listY, listW, rowH, mouseX, mouseY, rowRects) { i ->
            val (v, l) = options[i]; Triple(v, l, v == current)
        }
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { rl.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean = rl.dragged(my) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean = rl.released() || super.method_25406(mx, my, b)

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn == 0) {
            if (rl.clicked(mx, my)) return true
            // Only clicks inside the list area may match a row rectangle.
            if (!rl.inside(mx, my)) rowRects.clear()
            for ((v, r) in rowRects) if (Ui.hit(r, mx, my)) { onPick(v); field_22787?.method_1507(parent); return true }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, btn)
    }

    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
