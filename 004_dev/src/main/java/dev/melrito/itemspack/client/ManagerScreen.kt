/*
 * Draws a centred panel with a six-column grid of pack cards taken from PackClientState.packs,
 * each with a type-coloured strip, a 2x icon, a trimmed name and Give and Edit buttons, plus a
 * Create button. Rendering records which button the mouse is over in hoveredCreate, hoveredGive
 * and hoveredEdit, and method_25402 acts on those values, so a click depends on the last drawn
 * frame. GridScroller holds the scroll position: render gives it the pack count, and scroll, drag,
 * release and click events reach it before anything else. Escape returns to the parent given to
 * the constructor.
 */
package dev.melrito.itemspack.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.UiAutoScale
import dev.melrito.itemspack.EditAction
import dev.melrito.itemspack.Pack

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class ManagerScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Items Pack Manager")), UiAutoScale {

    /**
     * Panel width plus 16: 6*66 + 5*6 + 2*16 + 16 = 474.
     */
    override fun uiNeedW() = COLS * CARD_W + (COLS - 1) * GAP + PAD * 2 + 16
    /**
     * Panel height plus 16: 24 + 3*84 + 2*6 + 2*16 + 16 = 336.
     */
    override fun uiNeedH() = TITLE_H + VIS_ROWS * CARD_H + (VIS_ROWS - 1) * GAP + PAD * 2 + 16

    companion object {
        const val COLS = 6          // grid columns
        const val VIS_ROWS = 3      // visible rows
        const val CARD_W = 66       // card width  (6*66 = 396)
        const val CARD_H = 84       // card height
        const val GAP = 6           // spacing between cards
        const val ICON = 32         // 2x item icon
        const val PAD = 16
        const val TITLE_H = 24
        const val BTN_H = 14
    }

    /**
     * Panel origin and size, set in method_25426 from the screen size and read by render and
     * drawCard.
     */
    private var px = 0; private var py = 0; private var pw = 0; private var ph = 0
    private var scroll = 0
    /**
     * -1 or false means nothing is hovered; the index fields are reset at the start of each
     * frame's grid pass and read by method_25402.
     */
    private var hoveredGive = -1; private var hoveredEdit = -1; private var hoveredCreate = false

    // Scrolls rows of cards; row pitch is card height plus gap.
    private val grid = GridScroller(COLS, VIS_ROWS, CARD_H + GAP)

    /**
     * Re-read from PackClientState on every access instead of copied once, so each frame and click
     * sees the current list.
     */
    private val packs: List<Pack> get() = PackClientState.packs

    override fun method_25426() {
        super.method_25426()
        // Example: pw = 396 + 30 + 32 = 458 and ph = 24 + 252 + 12 + 32 = 320; px and py centre
        // this panel in field_22789 by field_22790 with integer division.
        pw = COLS * CARD_W + (COLS - 1) * GAP + PAD * 2
        ph = TITLE_H + VIS_ROWS * CARD_H + (VIS_ROWS - 1) * GAP + PAD * 2
        px = (field_22789 - pw) / 2
        py = (field_22790 - ph) / 2
    }

    override fun method_25394(context: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(context, mx, my, delta)
        PackUi.drawPanel(context, px, py, pw, ph)

        context.method_51433(field_22793, "\u2039 ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        PackUi.title(context, "Items Pack Manager", px + pw / 2, py + PAD - 5)

        val btnW = 78; val btnX = px + pw - PAD - btnW
        hoveredCreate = PackUi.button(context, btnX, py + PAD - 7, btnW, 16, mx, my,
            0xDD33DD55.toInt(), 0xFF55FF77.toInt(), "\u00a7f+ Create")

        hoveredGive = -1; hoveredEdit = -1
        val gridX = px + PAD
        val gridY = py + PAD + TITLE_H
        // With no packs only this hint is drawn, and the card loop below breaks on its first
        // index.
        if (packs.isEmpty()) {
            context.method_25300(field_22793, "\u00a77ยังไม่มีแพ็ค — กด + Create", px + pw / 2, gridY + 30, 0xAAAAAA)
        }

        val gridW = CARD_W * COLS + GAP * (COLS - 1)
        // Height of the visible rows and the gaps between them: 3*84 + 2*6 = 264.
        val gridH = CARD_H * 3 + GAP * 2
        // The count goes to the scroller before firstRow and subPx are read, so they match the
        // current list size.
        grid.update(packs.size)
        val overGrid = mx in gridX until gridX + gridW && my in gridY until gridY + gridH
        // Outside the grid area the mouse reaches drawCard as -1, -1, so a card scrolled partly
        // out of view can't show or take a hover there.
        val mxG = if (overGrid) mx else -1; val myG = if (overGrid) my else -1
            // Called with the grid rectangle and paired with method_44380 after the card loop.
            context.method_44379(gridX, gridY, gridX + gridW, gridY + gridH)
            // One extra row covers the partly scrolled-in row.
            for (r in 0 until (VIS_ROWS + 1)) {
                val row = r + grid.firstRow
                for (c in 0 until COLS) {
                    // Example: with firstRow 2 and c 3, i = 2*6 + 3 = 15; the break ends a row at
                    // the last pack, and each later row breaks at c 0.
                    val i = row * COLS + c
                    if (i >= packs.size) break
                    // subPx lifts every row by the partial scroll within one row, and rows that go
                    // past the grid are cut off there.
                    drawCard(context, i, gridX + c * (CARD_W + GAP), gridY + r * (CARD_H + GAP) - grid.subPx, mxG, myG)
                }
            }
            context.method_44380()

            // The scrollbar sits 8 px in from the panel's right edge and is drawn after
            // method_44380.
            grid.render(context, px + pw - 8, gridY, gridH, mx, my)
        super.method_25394(context, mx, my, delta)
    }

    private fun drawCard(context: class_332, i: Int, x: Int, y: Int, mx: Int, my: Int) {
        val pack = packs[i]
        val random = pack.type == "RANDOM"
        GameUi.inset(context, x, y, CARD_W, CARD_H)
        // accent strip at the top, coloured by pack type
        val accent = if (random) 0xFFA45FD6.toInt() else if (pack.type == "SHINY") 0xFF7FE0FF.toInt() else 0xFFF2C94C.toInt()
        // The strip spans y+1 to y+3 and leaves 1 px free at each side of the card.
        context.method_25294(x + 1, y + 1, x + CARD_W - 1, y + 3, accent)

        // item icon (2x), centred horizontally on the card
        val ix = x + (CARD_W - ICON) / 2; val iy = y + 6
            val mat = context.method_51448()
            // The icon is drawn at 0,0 after the matrix is moved to ix, iy and scaled by 2, so it
            // spans ICON px; method_22903 and method_22909 bracket this so the name and buttons
            // are drawn unscaled.
            mat.method_22903(); mat.method_22904(ix.toDouble(), iy.toDouble(), 0.0); mat.method_22905(2f, 2f, 1f)
            context.method_51427(packIcon(pack), 0, 0)
            mat.method_22909()
        // name (just below icon, 2px gap)
        val ny = iy + ICON + 2
        // The name is trimmed to CARD_W - 4 = 62 px and centred on the card.
        context.method_25300(field_22793, trim(pack.name, CARD_W - 4), x + CARD_W / 2, ny, 0xFFFFFF)

        // buttons below name (anchored to bottom so they always fit)
        val by = y + CARD_H - BTN_H - 4
        // Two buttons of (66 - 6) / 2 = 30 px, Give at x+3 and Edit at x+33, meeting in the middle
        // with 3 px left at each outer edge; by = y + 84 - 14 - 4 = y + 66.
        val half = (CARD_W - 6) / 2
        val gx = x + 3; val ex = x + CARD_W - 3 - half
        // A true result from PackUi.button means the mouse is over it, and this card's index is
        // kept for the click handler.
        if (PackUi.button(context, gx, by, half, BTN_H, mx, my,
                0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "\u00a7fGive")) hoveredGive = i
        if (PackUi.button(context, ex, by, half, BTN_H, mx, my,
                0xBB2060CC.toInt(), 0xFF66AAFF.toInt(), "\u00a7fEdit")) hoveredEdit = i
    }


    private fun packIcon(pack: Pack): class_1799 = PackRender.packIcon(pack.iconSnbt)

    private fun trim(s: String, maxW: Int): String {
        // Text that fits is returned as is; otherwise characters are dropped from the end until
        // the text plus the ellipsis fits, leaving only the ellipsis if nothing fits.
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // The scroller gets the vertical amount first, and the base screen sees the event only
        // when the scroller returns false.
        return grid.scrolled(v) || super.method_25401(mx, my, h, v)
    }

    override fun method_25403(mx: Double, my: Double, btn: Int, dx: Double, dy: Double): Boolean {
        // Only my goes to the scroller, so dragging follows vertical movement alone.
        return grid.dragged(my) || super.method_25403(mx, my, btn, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, btn: Int): Boolean {
        return grid.released() || super.method_25406(mx, my, btn)
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        // A click the scroller takes ends here, before any hover value from the last frame is
        // used.
        if (btn == 0) {
            if (grid.clicked(mx, my)) return true
            if (hoveredCreate) { class_310.method_1551().method_1507(CreateChoiceScreen(this)); return true }
            // The packs.indices check rules out -1 and an index left over after the list shrank
            // since the last frame.
            if (hoveredGive in packs.indices) {
                // Give the pack item to the player themselves.
                ItemsPackClientNet.sendEdit(EditAction(action = "giveself", packId = packs[hoveredGive].id, count = 1))
                return true
            }
            // The editor gets the pack id, not the list index, so it does not depend on list
            // order.
            if (hoveredEdit in packs.indices) { class_310.method_1551().method_1507(EditScreen(this, packs[hoveredEdit].id)); return true }
        }
        return super.method_25402(mx, my, btn)
    }

    override fun method_25404(key: Int, scan: Int, mods: Int): Boolean {
        // Escape opens parent directly, which may be null, and does not reach the base handler.
        if (key == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(key, scan, mods)
    }

    override fun method_25421() = false
}
