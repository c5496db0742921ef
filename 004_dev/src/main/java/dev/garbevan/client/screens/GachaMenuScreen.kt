package dev.garbevan.client.screens

import dev.garbevan.client.ClientGacha
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Gacha menu: lists every configured gacha with Edit (open Builder) / Rename (GUI-typed) / Delete per row.
 * Create enters designate mode so the player right-clicks a block in the world to place a gacha,
 * instead of typing coordinates.
 */
@Environment(EnvType.CLIENT)
class GachaMenuScreen : class_437(class_2561.method_43470("Gacha")) {

    /**
     * Fixed panel size in pixels; with these numbers the list fits (250 - 56 - 40) / 22 = 7 whole
     * rows.
     */
    private val panelW = 320; private val panelH = 250; private val rowH = 22

    /**
     * Layout positions are recomputed in method_25426 from the current screen size, so they stay
     * zero until it runs.
     */
    private var px = 0; private var py = 0
    private var listX = 0; private var listY = 0; private var listW = 0
    private var visibleRows = 0
    /**
     * Starts with 7 visible rows, which matches what method_25426 computes from the fixed panel
     * constants.
     */
    private var bar = GridScroller(1, 7, rowH)

    /**
     * Each button rectangle is stored as x, y, width, height, the form passed to Ui.button and
     * Ui.hit.
     */
    private var bCreate = IntArray(4)
    private var bSave = IntArray(4); private var bCancel = IntArray(4)

    /**
     * Pairs of gacha index and button rectangle, rebuilt on every render, so clicks are matched
     * against the most recently drawn frame.
     */
    private val editRects = mutableListOf<Pair<Int, IntArray>>()
    private val renameRects = mutableListOf<Pair<Int, IntArray>>()
    private val deleteRects = mutableListOf<Pair<Int, IntArray>>()

    // State when the menu opened, restored by Cancel unless a config sync has replaced it since
    private val openedConfig = ClientGacha.config
    /**
     * Copies the list of entries (not the entries themselves); renames change entries in place, so
     * their names are also captured separately on the next line for Cancel.
     */
    private val openedGachas = openedConfig.gachas.toList()
    private val openedNames = openedGachas.map { it.name }

    override fun method_25426() {
        // Centers the panel; the rows and bottom buttons below are placed relative to px and py.
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        bCreate = intArrayOf(px + 16, py + 30, panelW - 32, 18)
        listX = px + 16; listY = py + 56; listW = panelW - 32 - 6
        visibleRows = (panelH - 56 - 40) / rowH
        // The scroller is replaced only when the row count changes, so its scroll position
        // survives a resize that keeps the same count.
        if (bar.visibleRows != visibleRows) bar = GridScroller(1, visibleRows, rowH)
        // Save and Cancel split the inner width with a 6 px gap: each is (320 - 32) / 2 - 3 = 141
        // px wide.
        bSave = intArrayOf(px + 16, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
        bCancel = intArrayOf(px + 16 + (panelW - 32) / 2 + 3, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        c.method_27534(field_22793, Ui.colorize("§6§lGacha §7(${ClientGacha.config.gachas.size})"), px + panelW / 2, py + 12, 0xFFFFFF)

        val f = field_22793
        Ui.button(c, f, bCreate, "§a+ Create Gacha (คลิกบล็อค)", mouseX, mouseY, accent = 0xCC1F4D1F.toInt())

        // Clearing first means rows that are scrolled out of view leave no clickable rectangles
        // behind.
        editRects.clear(); renameRects.clear(); deleteRects.clear()
        val gachas = ClientGacha.config.gachas
        bar.update(gachas.size)
        val listBottom = listY + visibleRows * rowH
        c.method_44379(listX, listY, listX + listW, listBottom)
        // One extra row is drawn so a partially scrolled row at the bottom still shows
        for (i in 0..visibleRows) {
            val idx = bar.firstRow + i; if (idx >= gachas.size) break
            val g = gachas[idx]
            // subPx shifts every row up by the partial scroll offset; with subPx = 10, row 0
            // starts 10 px above listY.
            val iy = listY + i * rowH - bar.subPx
            // In that example row 0 is not whole, so its buttons are drawn but cannot be clicked.
            val whole = iy >= listY && iy + rowH - 3 <= listBottom
            c.method_25294(listX, iy, listX + listW, iy + rowH - 3, 0xFF1E1E22.toInt())
            Ui.border(c, listX, iy, listW, rowH - 3, 0x33FFFFFF)

            c.method_27535(field_22793, Ui.colorize("§f${Ui.trimEllipsis(field_22793, g.name, 110)}" +
                " §8(${g.x},${g.y},${g.z}) §7พูล:${g.pool.size}"), listX + 5, iy + 5, 0xFFFFFF)

            // Buttons are laid out right to left from the list's right edge: with listW = 282,
            // Delete starts at 260, Rename at 208 and Edit at 162.
            val bDel = intArrayOf(listX + listW - 22, iy + 1, 22, rowH - 5)
            val bRen = intArrayOf(bDel[0] - 52, iy + 1, 50, rowH - 5)
            val bEdt = intArrayOf(bRen[0] - 46, iy + 1, 44, rowH - 5)
            Ui.button(c, f, bEdt, "§bEdit", mouseX, mouseY)
            Ui.button(c, f, bRen, "§eRename", mouseX, mouseY, accent = 0xCC6A5A1A.toInt())
            Ui.button(c, f, bDel, "§cX", mouseX, mouseY, accent = 0xCC5A1A1A.toInt())
            // Only fully visible rows are clickable
            if (whole) { editRects.add(idx to bEdt); renameRects.add(idx to bRen); deleteRects.add(idx to bDel) }
        }
        c.method_44380()
        if (gachas.isEmpty()) c.method_27535(field_22793, Ui.colorize("§8(ยังไม่มีกาชา — กด Create Gacha)"), listX + 4, listY + 4, 0xAAAAAA)
        bar.render(c, listX + listW + 2, listY, visibleRows * rowH, mouseX, mouseY)

        Ui.button(c, f, bSave, "§aSave & Close", mouseX, mouseY, accent = 0xCC1F4D1F.toInt())
        Ui.button(c, f, bCancel, "§7Cancel", mouseX, mouseY)

        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25421() = false

    /**
     * Only the vertical amount moves the list, and the scroll event is always consumed.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy) }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true; return super.method_25406(mx, my, b) }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            // The scroller sees left clicks first, so a click on the bar never reaches a row
            // button.
            if (bar.clicked(mx, my)) return true
            if (Ui.hit(bCreate, mx, my)) {
                // Enable designate mode and drop the player into the world
                // so they can right-click a block to place the gacha there.
                ClientGacha.sendSave()
                ClientGacha.designateMode = true
                field_22787?.field_1724?.method_7353(
                    class_2561.method_43470("§6[Gacha] §eคลิกขวาที่บล็อคเพื่อกำหนดเป็นกาชา"), true)
                method_25419(); return true
            }
            for ((idx, r) in editRects) if (Ui.hit(r, mx, my)) {
                field_22787?.method_1507(GachaEditScreen(this, idx)); return true }
            for ((idx, r) in renameRects) if (Ui.hit(r, mx, my)) {
                // The gacha is looked up again by index, and the rename callback does the same
                // later, so an index that is no longer valid does nothing.
                val g = ClientGacha.config.gachas.getOrNull(idx) ?: return true
                field_22787?.method_1507(TextInputScreen(this, "เปลี่ยนชื่อกาชา", g.name, 48) { v ->
                    ClientGacha.config.gachas.getOrNull(idx)?.name = v
                }); return true
            }
            for ((idx, r) in deleteRects) if (Ui.hit(r, mx, my)) {
                // Removal changes the live list right away and shifts later indices; the row
                // rectangles are rebuilt on the next render.
                if (idx in ClientGacha.config.gachas.indices) ClientGacha.config.gachas.removeAt(idx); return true }

            if (Ui.hit(bSave, mx, my)) { ClientGacha.sendSave(); method_25419(); return true }
            if (Ui.hit(bCancel, mx, my)) {
                // Cancel restores the snapshot only if the config object is still the one seen at
                // open; otherwise the synced config is left as it is.
                if (ClientGacha.config === openedConfig) {
                    openedConfig.gachas.clear(); openedConfig.gachas.addAll(openedGachas)
                    // Names are restored by position because openedNames runs parallel to
                    // openedGachas.
                    openedGachas.forEachIndexed { i, g -> g.name = openedNames[i] }
                }
                method_25419(); return true
            }
        }
        // Other mouse buttons and left clicks that hit nothing are passed on to the base class.
        return super.method_25402(mx, my, b)
    }
}
