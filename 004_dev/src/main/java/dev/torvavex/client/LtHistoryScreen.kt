/*
 * Shows paged trade history that is read from LtClientState, with a search field whose requests go
 * out through LtClientState.send as "history" messages carrying the query and page number. Typing
 * into the focused field schedules a search, and drawBody fires it once 400 ms pass without
 * further input. The Search button and key code 257 search at once. Rows get a date header each
 * time a row's date differs from the previous row's, so same-day rows must arrive next to each
 * other. listHeight and drawBody must add heights in the same way so that scrolling and culling
 * stay in step.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HTextField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * History — search bar + paged results grouped by date.
 */
@Environment(EnvType.CLIENT)
class LtHistoryScreen(parent: class_437?) : LtBaseScreen("Legend Trade — History", parent) {

    /**
     * The placeholder text lists example query forms, including a full date, a month/year and a
     * year.
     */
    private val search = HTextField(0, 0, 200, 15,
        "ชื่อผู้เล่น / ชื่อเทพ / 13/08/2026 / 08/2026 / 2026", maxLen = 64)
    private var lastTyped = 0L
    private var pendingSearch = false

    /**
     * Registers the field with the base screen's field list and seeds it with
     * LtClientState.histQuery.
     */
    init {
        fields.add(search)
        search.text = LtClientState.histQuery
    }

    private val dayH = 14
    /**
     * Leaves room for two text lines, since the second line is drawn field_2000 + 1 below the
     * first; with field_2000 = 9 this gives 3 + 20 + 4 = 27.
     */
    private fun getRowH() = 3 + (field_22793.field_2000 + 1) * 2 + 4

    override fun panelWidth() = 460

    /**
     * Adds a 14-px header each time the date changes; for dates A, A, B with 27-px rows the total
     * is 14+27+27+14+27 = 109.
     */
    private fun listHeight(): Int {
        var h = 0
        var day = ""
        for (it in LtClientState.histRows) {
            if (it.date != day) { day = it.date; h += dayH }
            h += getRowH()
        }
        return h
    }

    /**
     * Never counts less than one row height, so an empty list still leaves space for the
     * no-results message.
     */
    override fun contentHeight() = 26 + listHeight().coerceAtLeast(getRowH()) + 6

    override fun headerRight() = "§7${LtClientState.histMatched}/${LtClientState.histTotal}"

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = panelX + 10
        val w = panelW - 20 - 6
        var y = contentTop + 4
        search.x = x; search.y = y; search.w = panelW - 20 - 80
        search.render(ctx, field_22793)
        btn(ctx, x + search.w + 6, y, 70, 15, mouseX, mouseY, 0xEE3478D8.toInt(), "Search") { doSearch(0) }
        y += 20

        // Polling during render performs the debounce, and clearing the flag first keeps the
        // request from being sent every frame.
        if (pendingSearch && System.currentTimeMillis() - lastTyped > 400) { pendingSearch = false; doSearch(0) }

        val top = y
        val viewH = contentBottom - top
        val rows = LtClientState.histRows
        if (rows.isEmpty()) {
            ctx.method_25300(field_22793, "§7ไม่มีรายการที่ตรงกับที่ค้นหา", panelX + panelW / 2, top + 12, 0xffffff)
            return
        }
        val contentH = listHeight()
        var ry = top - scroll; var day = ""
        rows.forEachIndexed { i, r ->
            if (r.date != day) {
                day = r.date
                // Headers and rows are only drawn when they overlap the visible range, but ry
                // always advances so that offsets match listHeight.
                if (ry + dayH >= top && ry <= contentBottom) {
                    val dw = field_22793.method_1727(r.date) + 8
                    ctx.method_25294(x + dw + 4, ry + 6, x + w, ry + 7, 0xFF2C2C32.toInt())
                    ctx.method_51433(field_22793, r.date, x + 4, ry + 3, 0xFFF2C94C.toInt(), false)
                }
                ry += dayH
            }
            if (ry + getRowH() >= top && ry <= contentBottom) {
                ctx.method_25294(x, ry, x + w, ry + getRowH() - 2, if (i % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
                val timeW = field_22793.method_1727(r.time) + 8
                ctx.method_25303(field_22793, "§8${r.time}", x + 4, ry + 3, 0xffffff)
                val head = "§f${r.player} §7สังเวย §e${r.left} §7+ §e${r.right}"
                ctx.method_25303(field_22793, trim(head, w - timeW - 8), x + timeW, ry + 3, 0xffffff)
                val star = if (r.shiny) "§b★ " else ""
                val tail = "§7ได้รับ $star§a${r.result} §8(${r.tier})"
                ctx.method_25303(field_22793, trim(tail, w - timeW - 8), x + timeW, ry + 3 + field_22793.field_2000 + 1, 0xffffff)
            }
            ry += getRowH()
        }
        scrollbar(ctx, panelX + panelW - 11, top, viewH, contentH, viewH)
    }

    private fun doSearch(page: Int) {
        // The query is placed into a JSON string by interpolation, so quotes and backslashes are
        // removed to keep that literal well-formed.
        val q = search.text.replace("\"", "").replace("\\", "")
        LtClientState.send("history", "{\"q\":\"$q\",\"page\":$page}")
        // Scroll is reset because a new query or page replaces the row list.
        scroll = 0
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        val handled = super.method_25400(chr, modifiers)
        // Only accepted characters typed into the focused field restart the 400 ms wait.
        if (handled && search.focused) { lastTyped = System.currentTimeMillis(); pendingSearch = true }
        return handled
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // This key is consumed before the base handler runs and skips the debounce.
        if (search.focused && keyCode == 257) { doSearch(0); return true }
        val handled = super.method_25404(keyCode, scanCode, modifiers)
        if (handled && search.focused) { lastTyped = System.currentTimeMillis(); pendingSearch = true }
        return handled
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val page = LtClientState.histPage
        val count = LtClientState.histPageCount
        // Prev is enabled only above page 0, and Next only below count - 1.
        btn(ctx, panelX + 10, footerY, 70, 18, mouseX, mouseY, 0xAA22324E.toInt(), "‹ Prev", page > 0) { doSearch(page - 1) }
        btn(ctx, panelX + 86, footerY, 70, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Next ›", page < count - 1) { doSearch(page + 1) }
        val note = LtClientState.histNote
        // Shows the page as 1-based and appends histNote only when it is not blank.
        val label = "§7หน้า §f${page + 1}§7/§f$count" + if (note.isBlank()) "" else "  §8$note"
        ctx.method_25303(field_22793, trim(label, panelW - 260), panelX + 164, footerY + 5, 0xffffff)
        btn(ctx, panelX + panelW - 10 - 66, footerY, 66, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Close") { onBack() }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The scrollbar gets the click before the base handlers do.
        if (scrollbarClicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
}
