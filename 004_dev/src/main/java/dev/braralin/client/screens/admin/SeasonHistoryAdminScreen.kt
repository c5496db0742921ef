/*
 * Admin screen that asks the server for the season history when it opens, then redraws
 * ClientRankState.adminSeasonHistory on every frame. Seasons are listed newest first on the left,
 * and the selected season's leaderboard is shown on the right. The selection is kept as an index
 * into the unsorted shared list, so each sorted row is mapped back to that list with indexOf. Each
 * pane has its own GridScroller for pixel offset, wheel and drag. Mouse events reach the scrollers
 * before the code tests which row was clicked.
 */
package dev.braralin.client.screens.admin

import dev.braralin.client.ClientRankState
import dev.braralin.client.ClientSeasonSnapshot
import dev.braralin.client.screens.RankScreen
import dev.braralin.network.AdminRequestPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Admin: season history archive (newest first). Left = seasons, right = that
 * season's archived final leaderboard. Each list has its own slim scroller.
 * Read-only.
 */
@Environment(EnvType.CLIENT)
class SeasonHistoryAdminScreen(private val parent: class_437?) :
    class_437(class_2561.method_43470("Season History")), RankScreen {

    private val panelW = 420; private val panelH = 320
    private var panelX = 0; private var panelY = 0
    /**
     * The value -1 makes getOrNull return null, so the detail pane shows the "choose a season"
     * prompt until a row is clicked.
     */
    private var selectedIndex = -1            // index into the FULL history list
    private val listW = 120; private val rowH = 22; private val detailRowH = 14
    /**
     * These row counts only hold until the first render replaces a scroller whose visibleRows
     * differs. The list pane computes 12 rows, but the detail pane computes (320-80)/14 = 17, so
     * detailBar is rebuilt.
     */
    private var listBar = GridScroller(1, 12, rowH)
    private var detailBar = GridScroller(1, 16, detailRowH)

    override fun method_25426() {
        super.method_25426()
        // This recomputes the centred panel origin every time the screen is initialised, so all
        // later geometry follows the current window size.
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
        ClientPlayNetworking.send(AdminRequestPayload("request_season_history", ""))
    }
    /**
     * Nothing needs to be done here, because render reads the shared state directly on each frame.
     */
    override fun onDataSync() {}

    private fun listTop() = panelY + 32
    /**
     * This is the number of whole rows that fit in the list pane: (320-56)/22 = 12 rows, or 264
     * px.
     */
    private fun listRows() = (panelH - 56) / rowH

    /** Newest first for display. */
    private fun sorted(): List<ClientSeasonSnapshot> =
        ClientRankState.adminSeasonHistory.sortedByDescending { it.seasonNumber }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        GameUi.panel(context, panelX, panelY, panelW, panelH)
        GameUi.title(context, field_22793, "SEASON HISTORY", panelX + panelW / 2, panelY + 8)

        val hist = ClientRankState.adminSeasonHistory
        if (hist.isEmpty()) {
            GameUi.centerText(context, field_22793, "ยังไม่มีประวัติ Season",
                panelX, panelY, panelW, panelH, 0x8A8A92)
        } else {
            renderList(context, mouseX, mouseY, hist)
            val sel = hist.getOrNull(selectedIndex)   // null when nothing is selected yet
            renderDetail(context, mouseX, mouseY, sel)
        }
        GameUi.centerText(context, field_22793, "[ESC] กลับ", panelX, panelY + panelH - 16, panelW, 11, 0x8A8A92)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun renderList(context: class_332, mouseX: Int, mouseY: Int, hist: List<ClientSeasonSnapshot>) {
        val lx = panelX + 8; val ly = listTop(); val vis = listRows(); val hh = vis * rowH
        GameUi.well(context, lx, ly - 2, listW, hh + 4)
        // The scroller is rebuilt only when the row count changes, which keeps its scroll position
        // from frame to frame.
        if (listBar.visibleRows != vis) listBar = GridScroller(1, vis, rowH)
        val sorted = sorted(); listBar.update(sorted.size)
        val inList = mouseY in ly until ly + hh
        context.method_44379(lx + 1, ly, lx + listW - 1, ly + hh)
        // The range is inclusive, so one extra row is drawn. That row fills the gap at the bottom
        // when subPx shifts rows upward, and the scissor clips it.
        for (jj in 0..vis) {
            val idx = listBar.firstRow + jj
            if (idx >= sorted.size) break
            // indexOf matches by equality, so equal snapshots all map to the first one in the
            // shared list.
            val snap = sorted[idx]; val realIdx = hist.indexOf(snap)
            val ry = ly + jj * rowH - listBar.subPx
            // The rightmost 8 px are left out of the hover area because the scrollbar is drawn
            // there. The inList check ignores rows that fall outside the clip.
            val hov = inList && mouseX in lx..(lx + listW - 8) && mouseY in ry..(ry + rowH - 2)
            val selected = realIdx == selectedIndex
            context.method_25294(lx + 2, ry, lx + listW - 8, ry + rowH - 2,
                if (selected) 0xFF33302A.toInt() else if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            if (selected || hov) GameUi.frame(context, lx + 2, ry, listW - 10, rowH - 2, 0xFFF2C94C.toInt())
            context.method_51433(field_22793, "§6Season §f${snap.seasonNumber}", lx + 6, ry + 3, 0xFFFFFF, false)
            // Only the first 10 characters of endedAt are shown, while the detail header shows 19.
            context.method_51433(field_22793, "§7${snap.endedAt.take(10)}", lx + 6, ry + 12, 0xFFFFFF, false)
        }
        // The scissor is popped before the scrollbar is drawn, because the bar sits at the pane's
        // edge.
        context.method_44380()
        listBar.render(context, lx + listW - 6, ly, hh, mouseX, mouseY)
    }

    private fun renderDetail(context: class_332, mouseX: Int, mouseY: Int, snap: ClientSeasonSnapshot?) {
        val ix = panelX + 136; val iw = panelW - 144
        val ly = panelY + 32
        if (snap == null) {
            GameUi.centerText(context, field_22793, "เลือก Season จากรายการ", ix, ly + 50, iw, 11, 0x8A8A92); return
        }
        context.method_51433(field_22793, "§6อันดับ Season ${snap.seasonNumber}", ix, ly, 0xFFFFFF, false)
        context.method_51433(field_22793, "§7จบเมื่อ: ${snap.endedAt.take(19).replace('T', ' ')}", ix, ly + 12, 0xFFFFFF, false)
        GameUi.divider(context, ix, ix + iw, ly + 24)

        val top = ly + 30; val vis = (panelH - 80) / detailRowH; val dh = vis * detailRowH
        if (detailBar.visibleRows != vis) detailBar = GridScroller(1, vis, detailRowH)
        detailBar.update(snap.entries.size)
        context.method_44379(ix, top, ix + iw, top + dh)
        for (jj in 0..vis) {
            val idx = detailBar.firstRow + jj
            if (idx >= snap.entries.size) break
            // The rank comes from the entry's position in entries, not from any field of the
            // entry.
            val e = snap.entries[idx]; val rank = idx + 1
            val dy = top + jj * detailRowH - detailBar.subPx
            // The top three ranks get their own colours, and every lower rank uses grey.
            val color = when (rank) { 1 -> 0xFFD700; 2 -> 0xC0C0C0; 3 -> 0xCD7F32; else -> 0x888888 }
            context.method_25294(ix, dy, ix + iw - 8, dy + detailRowH - 2, if (idx % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
            context.method_51433(field_22793, "#$rank", ix + 2, dy + 3, color, false)
            context.method_51433(field_22793, "§f${e.playerName.take(16)}", ix + 26, dy + 3, 0xFFFFFF, false)
            // A tier index outside TIER_NAMES is shown as "?" instead of throwing.
            val tier = ClientRankState.TIER_NAMES.getOrElse(e.tier) { "?" }
            context.method_51433(field_22793, "§7$tier §8(${e.totalRating})", ix + iw - 8 - 92, dy + 3, 0xFFFFFF, false)
        }
        context.method_44380()
        detailBar.render(context, ix + iw - 5, top, dh, mouseX, mouseY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Scrollbar clicks are handled first, so a press on a bar never selects a row.
        if (listBar.clicked(mouseX, mouseY) || detailBar.clicked(mouseX, mouseY)) return true
        val hist = ClientRankState.adminSeasonHistory; val sorted = sorted()
        val lx = panelX + 8; val ly = listTop(); val vis = listRows()
        for (jj in 0..vis) {
            val idx = listBar.firstRow + jj
            if (idx >= sorted.size) break
            val ry = ly + jj * rowH - listBar.subPx
            // This skips rows that are partly outside the pane, matching what the scissor hides.
            // For example, with subPx = 5, row 0 sits at ly-5 and is skipped.
            if (ry < ly || ry + rowH - 2 > ly + vis * rowH) continue
            if (mouseX in lx.toDouble()..(lx + listW - 8).toDouble() && mouseY in ry.toDouble()..(ry + rowH - 2).toDouble()) {
                // Selecting a season resets the leaderboard scroller, so the new season starts at
                // rank 1.
                selectedIndex = hist.indexOf(sorted[idx]); detailBar.reset(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // wheel over the detail pane scrolls the leaderboard; over the list scrolls seasons
        if (mouseX < panelX + 136) listBar.scrolled(v) else detailBar.scrolled(v)
        return true
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (listBar.dragged(mouseY) || detailBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both scrollers are released before the results are checked, so a drag can never be left
        // active in either one.
        val a = listBar.released(); val b = detailBar.released()
        if (a || b) return true
        return super.method_25406(mouseX, mouseY, button)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 is GLFW's Escape key, which closes the screen like the hint at the bottom
        // says.
        if (keyCode == 256) { method_25419(); return true }; return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25419() { field_22787?.method_1507(parent) }
    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421() = false
}
