/*
 * Lists the recorded kills of one boss, parsed from a JSON array of HistoryEntry, as a searchable,
 * scrollable board of rank, date, player and damage rows. Initialisation lays out the panel and
 * checks whether the local player has permission level 2. Each draw filters entries by the search
 * text and resets scrolling when that text changes. drawRow records each drawn row's rectangle in
 * rowRects, and click handling reads those rectangles, so only rows drawn in the last frame can be
 * opened. For permitted viewers such a click opens BossDropCardScreen for that entry, with this
 * screen as its parent.
 */
package dev.solrovio.client.screens

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.ixvonor.ui.HTextField
import dev.solrovio.config.HistoryEntry
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Kill-history board for ONE boss. Every player can open it; ONLY an op (client permission
 * level 2) sees each row's drop count and can click a row to open that entry's drops.
 */
@Environment(EnvType.CLIENT)
class BossHistoryScreen(
    private val parent: class_437?,
    private val bossName: String,
    json: String,
) : class_437(class_2561.method_43470("Boss History")), UiAutoScale {

    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    /**
     * Malformed JSON or a JSON null both leave an empty list, so the screen still opens.
     */
    private val entries: List<HistoryEntry> =
        try {
            Gson().fromJson<List<HistoryEntry>>(json, object : TypeToken<List<HistoryEntry>>() {}.type) ?: emptyList()
        } catch (_: Exception) { emptyList() }

    private val panelW = 380
    private val panelH = 252
    private val rowH = 22
    private val visibleRows = 7

    private var px = 0; private var py = 0
    private var listX = 0; private var listY = 0; private var listW = 0
    private val search = HTextField(0, 0, 0, 15, "ค้นหาชื่อผู้เล่น / วันที่", 40)
    private var bBack = IntArray(4)
    /**
     * Rebuilt every frame by drawRow: each visible entry paired with its [x, y, w, h] rectangle
     * for hit-testing clicks.
     */
    private val rowRects = mutableListOf<Pair<HistoryEntry, IntArray>>()
    /**
     * Re-read on every initialisation; it stays false when there is no local player.
     */
    private var isOp = false

    /** Shared wheel + drag-to-scroll list. */
    private val rl: RowList = RowList(rowH, visibleRows)
    /**
     * Search text from the previous frame, compared on each draw to detect edits.
     */
    private var lastQuery: String = ""

    companion object {
        private val FMT = DateTimeFormatter.ofPattern("dd/MM HH:mm")
    }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        isOp = field_22787?.field_1724?.method_5687(2) == true
        search.x = px + 14; search.y = py + 42; search.w = panelW - 28
        // Auto-focus (no click needed).
        search.focused = true
        listX = px + 14; listY = py + 64; listW = panelW - 28 - 6
        bBack = intArrayOf(px + 14, py + panelH - 24, 70, 18)
    }

    /**
     * Uses the machine's time zone; any failure gives an empty string, so the row still draws and
     * only a name match can find it.
     */
    private fun dateStr(t: Long): String = try {
        Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).format(FMT)
    } catch (_: Exception) { "" }

    /**
     * Case-insensitive substring match on the player name or the formatted date text; a blank or
     * all-space query returns every entry in stored order.
     */
    private fun filtered(): List<HistoryEntry> {
        val q = search.text.trim().lowercase()
        return if (q.isBlank()) entries
        else entries.filter {
            it.playerName.lowercase().contains(q) || dateStr(it.time).lowercase().contains(q)
        }
    }

    /**
     * ARGB colours for the rank stripe; ranks outside 1 to 3 get dark grey.
     */
    private fun rankColor(rank: Int): Int = when (rank) {
        1 -> 0xFFF2C94C.toInt()
        2 -> 0xFFC4C8D0.toInt()
        3 -> 0xFFCD7F32.toInt()
        else -> 0xFF303036.toInt()
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        this.method_25420(c, mouseX, mouseY, delta)
        GameUi.panel(c, px, py, panelW, panelH)
        GameUi.title(c, field_22793, "BOSS HISTORY", px + panelW / 2, py + 8)
        // subheader: boss name (& codes become § codes before colorize) + a "last 7 days" note
        val name = Regex("&([0-9a-fk-orA-FK-OR])").replace(bossName, "§$1")
        val sub = Ui.colorize(
            Ui.trimEllipsis(field_22793, name, panelW - 120) + " §8· §77 วันล่าสุด")
        c.method_51439(field_22793, sub, px + (panelW - field_22793.method_27525(sub)) / 2, py + 27, 0xFFFFFF, false)

        // reset the wheel offset when the search text changed
        if (search.text != lastQuery) { lastQuery = search.text; rl.reset() }
        search.render(c, field_22793)
        rowRects.clear()
        val list = filtered()

        // recessed well behind the rows
        GameUi.well(c, listX - 1, listY - 1, listW + 2, rl.viewH + 2)
        rl.draw(c, list.size, listX, listY, listW, listX + listW + 2, mouseX, mouseY) { idx, ry, mx, my ->
            drawRow(c, list[idx], ry, mx, my)
        }
        if (list.isEmpty())
            // Separates having no history at all from a search that matched nothing.
            GameUi.centerText(c, field_22793, if (entries.isEmpty()) "ยังไม่มีประวัติใน 7 วันนี้" else "ไม่พบผลการค้นหา",
                listX, listY, listW, rl.viewH, 0x8A8A92)

        if (isOp) c.method_51433(field_22793, "คลิกแถวเพื่อดูของที่ดรอป", bBack[0] + bBack[2] + 8, bBack[1] + 5, 0x8A8A92, false)
        val cnt = "${list.size} รายการ"
        // Right-aligned by subtracting the text width from the panel's inner right edge.
        c.method_51433(field_22793, cnt, px + panelW - 14 - field_22793.method_1727(cnt), bBack[1] + 5, 0x8A8A92, false)

        Ui.button(c, field_22793, bBack, "‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    private fun drawRow(c: class_332, e: HistoryEntry, y: Int, mx: Int, my: Int) {
        val h = rowH - 2
        // Only ops get hover highlighting, matching the fact that only they can open rows.
        val hover = isOp && mx >= listX && mx < listX + listW && my >= y && my < y + h
        GameUi.inset(c, listX, y, listW, h, hover)
        // rank stripe (left edge) in the medal colour
        val col = rankColor(e.rank)
        c.method_25294(listX + 1, y + 1, listX + 4, y + h - 1, col)

        // Centres text of height 7 in the row: with rowH 22, h = 20 and ty = y + 6.
        val ty = y + (h - 7) / 2
        // Top three reuse the stripe colour with its alpha byte masked off.
        c.method_51433(field_22793, "#${e.rank}", listX + 9, ty, if (e.rank in 1..3) col and 0xFFFFFF else 0xC8C8CC, false)
        val date = dateStr(e.time)
        c.method_51433(field_22793, date, listX + 36, ty, 0x8A8A92, false)

        // Grouping separators follow the default locale; in English, 1234567 gives "1,234,567
        // dmg".
        val dmg = "%,d dmg".format(e.damage)
        val drops = if (isOp) "  (${e.items.size})" else ""
        val dmgW = field_22793.method_1727(dmg); val dropW = if (drops.isEmpty()) 0 else field_22793.method_1727(drops)
        val rightEdge = listX + listW - 7
        c.method_51433(field_22793, dmg, rightEdge - dropW - dmgW, ty, 0xFF6B5E, false)
        if (drops.isNotEmpty()) c.method_51433(field_22793, drops, rightEdge - dropW, ty, 0x7FD68A, false)

        // player name takes the remaining middle
        val nameX = listX + 36 + field_22793.method_1727(date) + 8
        // The name gets the space between the date and the damage text, less an 8-pixel gap, and
        // longer names are trimmed with an ellipsis.
        val nameMax = rightEdge - dropW - dmgW - 8 - nameX
        val name = Ui.trimEllipsis(field_22793, e.playerName, nameMax)
        c.method_51433(field_22793, name, nameX, ty, if (hover) 0xF2C94C else 0xFFFFFF, false)

        rowRects.add(e to intArrayOf(listX, y, listW, h))
    }

    // ── wheel + drag-to-scroll ──
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        rl.scrolled(v); return true
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        rl.dragged(my) || super.method_25403(mx, my, b, dx, dy)

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        rl.released() || super.method_25406(mx, my, b)

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            if (rl.clicked(mx, my)) return true
            if (search.click(mx, my)) return true
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
            // Rows are hit-tested only when the viewer is an op and RowList reports the point
            // inside its area.
            if (isOp && rl.inside(mx, my)) {
                for ((e, r) in rowRects) if (Ui.hit(r, mx, my)) {
                    // Passes this same instance as parent, so Back in the drop card returns to
                    // this board with its entries and search field intact.
                    field_22787?.method_1507(BossDropCardScreen(this, e, dateStr(e.time))); return true
                }
            }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        search.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        (keyCode != GLFW.GLFW_KEY_ESCAPE && search.keyPressed(keyCode)) || super.method_25404(keyCode, scanCode, modifiers)

    override fun method_25419() { field_22787?.method_1507(parent) }
    /**
     * Returning false keeps the game from pausing while the board is open.
     */
    override fun method_25421(): Boolean = false
}
