/*
 * Lists ClientRankState.matchHistory as scrolling rows inside a centred panel, in the order the
 * list holds them. A GridScroller keeps the scroll position (first row and sub-pixel offset) that
 * rendering reads. The click, drag, release and wheel handlers each offer the event to it before
 * the default handling. Escape or close plays the close sound and goes back to the parent screen.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientRankState
import dev.braralin.client.RankSounds
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * This player's past ranked battles from the open-menu data: result, opponent, point change and
 * date, one row each. Read-only.
 */
@Environment(EnvType.CLIENT)
class MatchHistoryScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Match History")), RankScreen {

    private val panelW = 320; private val panelH = 260
    private var panelX = 0; private var panelY = 0
    private val rowH = 20
    /**
     * Starts at 10 visible rows; render swaps in a new scroller if the visible row count it
     * computes differs.
     */
    private var bar = GridScroller(1, 10, rowH)

    override fun method_25426() {
        super.method_25426()
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        GameUi.title(ctx, field_22793, "MATCH HISTORY", panelX + panelW / 2, panelY + 8)

        val list = ClientRankState.matchHistory
        if (list.isEmpty()) {
            GameUi.centerText(ctx, field_22793, "ยังไม่มีประวัติการแข่ง", panelX, panelY, panelW, panelH, 0x8A8A92)
        } else {
            val lx = panelX + 8; val ly = panelY + 30; val lw = panelW - 16
            // With the fixed panel this gives vis = (260 - 56) / 20 = 10 rows and a list height of
            // 200 px.
            val vis = (panelH - 56) / rowH; val lh = vis * rowH
            // Swapping in a new scroller drops the scroll position, so this happens only when the
            // row count changes.
            if (bar.visibleRows != vis) bar = GridScroller(1, vis, rowH)
            // Fed the list size on every frame, so the bar follows a history that a sync has grown
            // or shrunk.
            bar.update(list.size)
            val myName = class_310.method_1551().field_1724?.method_5477()?.string ?: ""
            // While the bar is shown, rows stop 8 px short so their text does not run under the
            // bar drawn at lx + lw - 6.
            val rowR = lx + lw - (if (bar.active) 8 else 0)
            // Clips drawing to the list area; it must be lifted before the bar and the footer are
            // drawn.
            ctx.method_44379(lx, ly, lx + lw, ly + lh)
            // One row past vis is drawn for the row peeking in while scrolling; the scissor clips it.
            for (jj in 0..vis) {
                val idx = bar.firstRow + jj
                if (idx >= list.size) break
                val m = list[idx]
                // subPx moves every row up by the partial-row scroll amount, so scrolling is
                // smooth rather than row by row.
                val ry = ly + jj * rowH - bar.subPx
                // Stripes follow the absolute index, so each row keeps its shade as it scrolls.
                ctx.method_25294(lx, ry, rowR, ry + rowH - 2, if (idx % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
                // The opponent shown is whichever side is not this player's name.
                val won = m.winnerName == myName
                val (tag, color) = when { m.isDraw -> "DRAW" to 0xC8C8CC; won -> "WIN" to 0x55FF55; else -> "LOSS" to 0xFF5555 }
                // Centres the 8 px text in the 18 px row band: (20 - 2 - 8) / 2 = 5.
                val textY = ry + (rowH - 2 - 8) / 2
                ctx.method_51433(field_22793, tag, lx + 4, textY, color, false)
                ctx.method_51433(field_22793, "§7vs §f${if (won) m.loserName else m.winnerName}", lx + 40, textY, 0xFFFFFF, false)
                val pts = if (m.pointChange >= 0) "§a+${m.pointChange}" else "§c${m.pointChange}"
                // Only the first 10 characters of the date string are shown.
                val date = "§8${m.date.take(10)}"
                // The date is right-aligned 4 px inside the row end.
                ctx.method_51433(field_22793, date, rowR - 4 - field_22793.method_1727(date), textY, 0xFFFFFF, false)
                // The points are right-aligned 74 px from the row end, which leaves a column for
                // the date.
                ctx.method_51433(field_22793, pts, rowR - 74 - field_22793.method_1727(pts), textY, 0xFFFFFF, false)
            }
            ctx.method_44380()
            bar.render(ctx, lx + lw - 6, ly, lh, mouseX, mouseY)
        }
        GameUi.centerText(ctx, field_22793, "[ESC] กลับ", panelX, panelY + panelH - 16, panelW, 11, 0x8A8A92)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The scroll bar gets the first chance at a left click.
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dX: Double, dY: Double): Boolean {
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }
    override fun method_25401(mouseX: Double, mouseY: Double, hV: Double, vV: Double): Boolean {
        if (bar.scrolled(vV)) return true
        return super.method_25401(mouseX, mouseY, hV, vV)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW code for Escape.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    /**
     * Returns to the screen this one was opened from, not to the game.
     */
    override fun method_25419() { RankSounds.closeMenu(); field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
