/*
 * Shows a battle pass's rewards as a board with one column per level and two rows, FREE on top and
 * PREMIUM below, reading the shared ClientPassStateHolder state on every frame so changes appear
 * without reopening. layout recomputes all positions from the current screen size before each
 * render, and mouseClicked uses the same positions for hit-testing. A horizontal GridScroller
 * supplies the first visible level and a sub-pixel offset, which both rendering and clicking apply
 * the same way. Clicking a cell opens RewardEditScreen for that level and track, with this screen
 * as its parent.
 */
package dev.dralavex.client.screens

import dev.dralavex.client.ClientPassStateHolder
import dev.dralavex.network.ClientRewardView
import dev.dralavex.network.ClosePassPayload
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Reward Setting: per-level FREE + PREMIUM boxes, each showing/holding the
 * assigned reward. The level axis horizontally-scrolls when the pass has more
 * levels than fit. Click a box → edit that level/track. Live-updates from
 * [ClientPassStateHolder].
 */
@Environment(EnvType.CLIENT)
class RewardSettingScreen(private val parent: class_437) : class_437(class_2561.method_43470("Reward Setting")) {

    /**
     * Number of level columns across the board; cell width and scroll range are both derived from
     * it.
     */
    private val perPage = 10

    /**
     * Replaced inside render once layout gives a cell width other than the 44 it starts with.
     */
    private var bar = GridScroller(1, perPage, 44, true, 3)

    private val panelW = 504
    private val panelH = 196
    private val labelColW = 34

    private var panelX = 0
    private var panelY = 0
    private var boardX = 0
    private var cellW = 44
    private var yFree = 0
    private var yPrem = 0
    private val boxH = 38

    private var backRect = IntArray(4)

    private fun maxScroll(): Int = (ClientPassStateHolder.state.maxLevel - perPage).coerceAtLeast(0)

    /**
     * The side margins are 14 pixels each, so cellW = (504 − 28 − 34) / 10 = 44 after integer
     * division. The premium row starts boxH + 14 below the free row, and the Back button sits 14
     * pixels from the panel's right edge and 26 from its bottom.
     */
    private fun layout() {
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        boardX = panelX + 14 + labelColW
        cellW = (panelW - 28 - labelColW) / perPage
        yFree = panelY + 40
        yPrem = yFree + boxH + 14
        backRect = intArrayOf(panelX + panelW - 14 - 60, panelY + panelH - 26, 60, 18)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        this.method_25420(context, mouseX, mouseY, delta)
        layout()
        val s = ClientPassStateHolder.state
        val tr = field_22793

        Ui.panel(context, panelX, panelY, panelW, panelH)
        context.method_27535(tr, Ui.colorize("§6§lReward Setting §7— click a cell to edit"), panelX + 14, panelY + 12, 0xFFFFFF)
        Ui.sep(context, panelX + 12, panelY + 28, panelX + panelW - 12)

        // row labels
        val lblX = panelX + 14
        context.method_25294(lblX, yFree, lblX + labelColW - 6, yFree + boxH, 0x66335588)
        context.method_27535(tr, Ui.colorize("§bFREE"), lblX + 3, yFree + boxH / 2 - 4, 0xFFFFFF)
        context.method_25294(lblX, yPrem, lblX + labelColW - 6, yPrem + boxH, 0x66665522)
        context.method_27535(tr, Ui.colorize("§6PREM"), lblX + 2, yPrem + boxH / 2 - 4, 0xFFFFFF)

        var hoverView: ClientRewardView? = null
        // Keeps the scroller's step equal to the current cell width, so scrolling moves by whole
        // columns.
        if (bar.pitch != cellW) bar = GridScroller(1, perPage, cellW, true, 3)
        bar.update(s.maxLevel)

        val boardR = boardX + perPage * cellW - 3
        // Clips drawing to the board area, so the cells that scroll in and out are cut at its
        // edges.
        context.method_44379(boardX, yFree - 1, boardR, yPrem + boxH + 1)
        // The range is inclusive, giving perPage + 1 columns, so a partly scrolled-in column at
        // the right edge is still drawn.
        for (i in 0..perPage) {
            val level = bar.firstRow + 1 + i
            if (level > s.maxLevel) break
            // Levels with no entry in the state are skipped, leaving a gap in their column.
            val levelView = s.levels.firstOrNull { it.level == level } ?: continue
            val x = boardX + i * cellW - bar.subPx
            // A cell cut by the clip edge gets a mouse x of −1, so it never shows hover or a
            // tooltip; this matches the clicks that mouseClicked ignores.
            val whole = x >= boardX && x + cellW - 3 <= boardR
            val mx = if (whole) mouseX else -1
            if (cell(context, x, yFree, cellW - 3, boxH, levelView.free, mx, mouseY)) hoverView = levelView.free
            // The level number is drawn just under the free box, in the gap between the two rows.
            context.method_27534(tr, Ui.colorize("§e$level"), x + (cellW - 3) / 2, yFree + boxH + 2, 0xFFFFFF)
            if (cell(context, x, yPrem, cellW - 3, boxH, levelView.premium, mx, mouseY)) hoverView = levelView.premium
        }
        context.method_44380()

        // scroll bar below the premium row
        val sbY = yPrem + boxH + 6
        bar.render(context, boardX, sbY, perPage * cellW - 3, mouseX, mouseY)

        // Back
        Ui.button(context, tr, backRect[0], backRect[1], backRect[2], backRect[3], "§7Back", mouseX, mouseY)

        // The tooltip is drawn last so it appears above everything else, and only for a hovered
        // cell that holds a reward.
        hoverView?.let { v -> if (v.hasReward) context.method_51434(tr, RewardRender.tooltip(v), mouseX, mouseY) }
    }

    private fun cell(c: class_332, x: Int, y: Int, w: Int, h: Int, view: ClientRewardView, mouseX: Int, mouseY: Int): Boolean {
        // The hit range is inclusive on both ends, so a box w pixels wide accepts w + 1 mouse
        // positions.
        val hovered = mouseX in x..(x + w) && mouseY in y..(y + h)
        // reward / empty background
        c.method_25294(x, y, x + w, y + h, if (view.hasReward) 0xAA22324E.toInt() else 0xFF18181F.toInt())
        Ui.border(c, x, y, w, h, if (hovered) 0x66FFFFFF else 0x2EFFFFFF)
        val tr = field_22793
        if (view.hasReward) {
            // real reward icon; fall back to the plain label only if decoding fails
            if (!RewardRender.draw(c, view, x, y, w, h))
                // Text shown in place of the icon when RewardRender cannot draw the reward, such
                // as an undecodable stack or an unknown type.
                c.method_51439(tr, Ui.colorize(Ui.trim(tr, view.display, w - 4)), x + 3, y + 4, 0xFFFFFF, false)
        } else {
            c.method_51439(tr, Ui.colorize("§8empty"), x + 3, y + h / 2 - 4, 0xFFFFFF, false)
        }
        if (hovered) c.method_51439(tr, Ui.colorize("§e✎"), x + w - 9, y + 1, 0xFFFFFF, false)
        return hovered
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // A horizontal wheel delta, if any, is negated and used instead of the vertical one.
        bar.scrolled(if (h != 0.0) -h else v)
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseX)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (bar.clicked(mouseX, mouseY)) return true
            if (mouseX in backRect[0].toDouble()..(backRect[0] + backRect[2]).toDouble() &&
                mouseY in backRect[1].toDouble()..(backRect[1] + backRect[3]).toDouble()) {
                // Back only switches to the parent screen; it skips the close handler below, so no
                // close payload is sent.
                PassSounds.click(); this.field_22787?.method_1507(parent); return true
            }
            val s = ClientPassStateHolder.state
            val boardR = boardX + perPage * cellW - 3
            // Walks the same columns as render, with the same offsets and clip test, so a click
            // lands on the cell drawn under the cursor.
            for (i in 0..perPage) {
                val level = bar.firstRow + 1 + i
                if (level > s.maxLevel) break
                val x = boardX + i * cellW - bar.subPx
                val w = cellW - 3
                // Cells cut by the board edge are not clickable.
                if (x < boardX || x + w > boardR  // skip cells cut by the clip edge
                ) continue
                if (mouseX !in x.toDouble()..(x + w).toDouble()) continue
                if (mouseY in yFree.toDouble()..(yFree + boxH).toDouble()) {
                    PassSounds.click(); this.field_22787?.method_1507(RewardEditScreen(level, false, this)); return true
                }
                if (mouseY in yPrem.toDouble()..(yPrem + boxH).toDouble()) {
                    PassSounds.click(); this.field_22787?.method_1507(RewardEditScreen(level, true, this)); return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Closing the screen plays a sound and sends ClosePassPayload to the server before the normal
     * close runs.
     */
    override fun method_25419() {
        PassSounds.closeMenu()
        ClientPlayNetworking.send(ClosePassPayload())
        super.method_25419()
    }

    override fun method_25421(): Boolean = false
}
