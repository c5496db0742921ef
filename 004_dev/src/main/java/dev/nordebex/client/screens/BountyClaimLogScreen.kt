/*
 * Shows a scrollable log of bounty claims from ClientBountyStateHolder.claimLog inside a centered
 * panel, filtered by a text field. Layout setup computes the panel geometry, creates the filter
 * field and sends a RequestClaimLogPayload. Each frame re-filters the log by player name and
 * resizes a GridScroller to the filtered count. Wheel, drag, release and left-click events go to
 * the scroller first, then to the Refresh and Back hit boxes, and closing the screen sends
 * CloseBountyPayload before the default close.
 */
package dev.nordebex.client.screens

import dev.nordebex.client.ClientBountyStateHolder
import dev.nordebex.network.ClientClaimEntry
import dev.nordebex.network.CloseBountyPayload
import dev.nordebex.network.RequestClaimLogPayload
import dev.melrito.client.GridScroller
import kotlin.ranges.coerceAtLeast
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BountyClaimLogScreen(private val parent: class_437) : class_437(class_2561.method_43470("Claim Log")) {
    private val panelW = 440
    private var panelH = 280
    private var panelX = 0
    private var panelY = 0
    private var sx = 0

    private lateinit var filterF: class_342
    /**
     * Button hit boxes stored as x, y, width, height; layout setup fills them, and both drawing
     * and isInside read them.
     */
    private var refreshBtn = IntArray(4)
    private var backBtn = IntArray(4)

    /**
     * The starting size of 10 rows lasts only until the first frame, because drawing replaces the
     * scroller whenever the visible row count differs.
     */
    private var bar = GridScroller(1, 10, 11)
    private var listTop = 0
    private var listH = 0
    private val rowH = 11

    /**
     * A blank filter keeps every entry; otherwise an entry stays if its lowercased player name
     * contains the trimmed, lowercased text. This needs filterF, so it only works after layout
     * setup has run.
     */
    private fun filtered(): List<ClientClaimEntry> = run {
        val f = filterF.method_1882().trim().lowercase()
        ClientBountyStateHolder.claimLog.filter { f.isEmpty() || it.player.lowercase().contains(f) }
    }

    override fun method_25426() {
        // Panel height is window height minus 16, clamped to 180..320; a 250-pixel window gives
        // 234, and a 400-pixel one gives 320.
        panelH = (field_22790 - 16).coerceIn(180, 320)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        sx = panelX + 14
        filterF = class_342(field_22793, sx + 56, panelY + 28, 150, 14, class_2561.method_43470(""))
        filterF.method_1880(32)
        filterF.method_47404(class_2561.method_43470("ชื่อผู้เล่น…"))
        method_37063(filterF)
        refreshBtn = intArrayOf(sx + 220, panelY + 27, 64, 16)
        backBtn = intArrayOf(panelX + panelW - 14 - 56, panelY + panelH - 24, 56, 18)
        listTop = panelY + 52
        // The list runs from 52 pixels below the panel top to 30 above its bottom; with panelH 280
        // that is 198 pixels, or 18 rows of 11.
        listH = panelY + panelH - 30 - listTop
        ClientPlayNetworking.send(RequestClaimLogPayload())
    }

    /**
     * Held at 1 or more, so the scroller and the drawing loop always have a row even when the
     * panel is very short.
     */
    private fun visibleRows() = (listH / rowH).coerceAtLeast(1)
    private fun maxScroll() = (filtered().size - visibleRows()).coerceAtLeast(0)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        Ui.panel(ctx, panelX, panelY, panelW, panelH)
        val tr = field_22793
        val rows = filtered()
        if (bar.visibleRows != visibleRows()) bar = GridScroller(1, visibleRows(), rowH)
        bar.update(rows.size)

        ctx.method_27535(tr, Ui.colorize("§6CLAIM LOG §7(${rows.size})"), sx, panelY + 12, 0xFFFFFF)
        ctx.method_27535(tr, Ui.colorize("§7Filter"), sx, panelY + 31, 0xFFFFFF)
        Ui.button(ctx, tr, refreshBtn[0], refreshBtn[1], refreshBtn[2], refreshBtn[3], "§bRefresh", mouseX, mouseY)
        Ui.sep(ctx, sx, panelY + 46, panelX + panelW - 14)

        if (rows.isEmpty()) {
            ctx.method_27535(tr, Ui.colorize("§8ไม่มีข้อมูล"), sx, listTop + 4, 0xFFFFFF)
        } else {
            val viewH = visibleRows() * rowH
            // Clips drawing to the list area, so rows shifted up by subPx cannot spill past it;
            // the clip is removed right after the loop.
            ctx.method_44379(sx, listTop, panelX + panelW - 12, listTop + viewH)
            // One extra row so a partially scrolled row at the bottom is still drawn.
            for (r in 0..visibleRows()) {
                val i = bar.firstRow + r
                if (i >= rows.size) break
                val e = rows[i]
                val y = listTop + r * rowH - bar.subPx
                val line = "§8${ago(e.time)} §f${e.player}§8: §r${e.quest} §8» §a${e.reward}"
                // Lines are cut to panelW minus 34 pixels so the text stops before the scrollbar
                // drawn at the right edge.
                ctx.method_27535(tr, Ui.colorize(Ui.trimEllipsis(tr, line, panelW - 34)), sx, y, 0xFFFFFF)
            }
            ctx.method_44380()
            bar.render(ctx, panelX + panelW - 10, listTop, viewH, mouseX, mouseY)
        }

        Ui.button(ctx, tr, backBtn[0], backBtn[1], backBtn[2], backBtn[3], "§7Back", mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun ago(t: Long): String {
        // Elapsed whole seconds, floored at 0 so a timestamp ahead of the local clock shows 0s;
        // only the largest unit is shown, so 5400 seconds gives 1h.
        val s = ((System.currentTimeMillis() - t) / 1000).coerceAtLeast(0)
        return when {
            s >= 86400 -> "${s / 86400}d"
            s >= 3600 -> "${s / 3600}h"
            s >= 60 -> "${s / 60}m"
            else -> "${s}s"
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Only vertical wheel movement goes to the scroller; if the scroller does not use it, the
        // default handling runs.
        if (v != 0.0 && bar.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The scroller gets the first left click, so a click on the bar never reaches the
            // buttons beneath it.
            if (bar.clicked(mouseX, mouseY)) return true
            if (isInside(mouseX, mouseY, refreshBtn)) { ClientPlayNetworking.send(RequestClaimLogPayload()); return true }
            // Going back opens the parent screen directly and does not send CloseBountyPayload,
            // which only the close path sends.
            if (isInside(mouseX, mouseY, backBtn)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25419() { ClientPlayNetworking.send(CloseBountyPayload()); super.method_25419() }
    override fun method_25421() = false

    /**
     * Edges are inclusive: a 64-wide box at x 100 accepts clicks from 100 through 164.
     */
    private fun isInside(mouseX: Double, mouseY: Double, b: IntArray) =
        mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]
}
