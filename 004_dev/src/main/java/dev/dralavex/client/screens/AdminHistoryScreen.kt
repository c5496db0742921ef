/*
 * Shows a two-column history browser whose data is read from ClientPassStateHolder.adminHistory on
 * every frame, so the list fills in whenever a reply to the init request arrives. Each frame
 * rebuilds seasonRects from the season rows that are fully visible, and the click handler later
 * tests against that list. The index `selected` picks which season's entries the right column
 * draws. seasonBar and entryBar handle scroll, drag and release input for the left and right
 * columns separately.
 */
package dev.dralavex.client.screens

import dev.dralavex.client.ClientPassStateHolder
import dev.dralavex.network.AdminActionPayload
import dev.dralavex.network.ClientHistoryEntry
import dev.dralavex.network.ClientHistorySeason
import dev.dralavex.network.ClosePassPayload
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Read-only view of the pass history. Two panels:
 *
 *   • Left  — season tabs (one entry per recorded season).
 *   • Right — the selected season's player list.
 *
 * The screen sends `list_history` on init to request the data.
 */
@Environment(EnvType.CLIENT)
class AdminHistoryScreen(private val parent: class_437) : class_437(class_2561.method_43470("History")) {

    private val panelW = 440
    private val panelH = 244
    private var panelX = 0; private var panelY = 0
    private var selected = 0
    /**
     * The constructor's 12 matches sRows from render, (244 - 68) / 14 = 12, so render keeps this
     * instance instead of replacing it.
     */
    private var seasonBar = GridScroller(1, 12, 14, false)
    /**
     * The constructor's 14 matches visibleRows(), (244 - 70) / 12 = 14, so render keeps this
     * instance as well.
     */
    private var entryBar = GridScroller(1, 14, 12, false)
    private val rowH = 12
    private var backRect = IntArray(4)
    /**
     * Each entry pairs a clickable rect (x, y, width, height) with its season index. It is cleared
     * and refilled each frame.
     */
    private val seasonRects = ArrayList<Pair<IntArray, Int>>()

    override fun method_25426() {
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
        // With a width of 70 and a left edge at panelW / 2 - 35, the button is centred under the
        // panel.
        backRect = intArrayOf(panelX + panelW / 2 - 35, panelY + panelH - 24, 70, 18)
        // Runs on every init, not just the first, so each call re-requests the history.
        ClientPlayNetworking.send(AdminActionPayload("list_history", ""))
    }

    private fun visibleRows(): Int = ((panelH - 70) / rowH).coerceAtLeast(1)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        Ui.panel(ctx, panelX, panelY, panelW, panelH)
        val tr = field_22793
        val seasons = ClientPassStateHolder.adminHistory
        ctx.method_27534(tr, Ui.colorize("§6§lHistory §7(${seasons.size} seasons)"),
            panelX + panelW / 2, panelY + 12, 0xFFFFFF)
        Ui.sep(ctx, panelX + 12, panelY + 26, panelX + panelW - 12)

        val divX = panelX + 130
        ctx.method_25294(divX, panelY + 32, divX + 1, panelY + panelH - 30, 0x44FFFFFF)

        // ── Season tabs ──────────────────────────────────────────────────────
        seasonRects.clear()
        val sTop = panelY + 36
        val sRows = (panelH - 68) / 14
        // A new scroller starts from its initial state, so a change in row count would lose the
        // scroll position.
        if (seasonBar.visibleRows != sRows) seasonBar = GridScroller(1, sRows, 14, false)
        seasonBar.update(seasons.size)
        val sBottom = sTop + sRows * 14
        ctx.method_44379(panelX + 12, sTop, divX - 4, sBottom)
        // The loop is inclusive and draws sRows + 1 rows. This covers the extra partly visible row
        // when subPx shifts the list.
        for (r in 0..sRows) {
            val i = seasonBar.firstRow + r
            val s = seasons.getOrNull(i) ?: break
            val sy = sTop + r * 14 - seasonBar.subPx
            // Only rows lying fully inside the column are added to seasonRects. A clipped row is
            // drawn but cannot be clicked.
            val whole = sy >= sTop && sy + 13 <= sBottom
            val sel = i == selected
            val hov = whole && mouseX in (panelX + 12)..(divX - 10) && mouseY in sy..(sy + 13)
            if (sel || hov) ctx.method_25294(panelX + 12, sy, divX - 10, sy + 13,
                if (sel) 0xEE3478D8.toInt() else 0xDD2C66C4.toInt())
            ctx.method_27535(tr, Ui.colorize("§fSeason ${s.seasonNumber}"), panelX + 16, sy + 2, 0xFFFFFF)
            // The width divX - panelX - 22 is 108, so the rect spans panelX + 12 to divX - 10, the
            // same as the highlight.
            if (whole) seasonRects.add(intArrayOf(panelX + 12, sy, divX - panelX - 22, 13) to i)
        }
        ctx.method_44380()
        seasonBar.render(ctx, divX - 8, sTop, sRows * 14, mouseX, mouseY)
        if (seasons.isEmpty()) ctx.method_27535(tr,
            Ui.colorize("§7ยังไม่มี\nประวัติ"), panelX + 16, panelY + 40, 0xFFFFFF)

        // ── Selected season entries ─────────────────────────────────────────
        val s = seasons.getOrNull(selected)
        // If `selected` falls past the end of the current list, the right column stays empty.
        if (s != null) {
            // take(10) shows at most the first ten characters of endedAt.
            ctx.method_27535(tr, Ui.colorize("§7Season ${s.seasonNumber} §8· ${s.endedAt.take(10)} §7(${s.entries.size})"),
                divX + 8, panelY + 34, 0xFFFFFF)
            val top = panelY + 50
            val rows = visibleRows()
            if (entryBar.visibleRows != rows) entryBar = GridScroller(1, rows, rowH, false)
            entryBar.update(s.entries.size)
            ctx.method_44379(divX + 2, top - 1, panelX + panelW - 4, top + rows * rowH - 1)
            for (r in 0..rows) {
                val i = entryBar.firstRow + r ; val e = s.entries.getOrNull(i) ?: break
                val y = top + r * rowH - entryBar.subPx
                val prem = if (e.premium) "§6✦" else "§8-"
                ctx.method_27535(tr, Ui.colorize("§7${i + 1}. §f${e.name}"), divX + 8, y, 0xFFFFFF)
                ctx.method_27535(tr, Ui.colorize("§eLv${e.level} $prem"),
                    panelX + panelW - 22 - tr.method_27525(Ui.colorize("§eLv${e.level} $prem")), y, 0xFFFFFF)
            }
            ctx.method_44380()
            entryBar.render(ctx, panelX + panelW - 14, top - 1, rows * rowH, mouseX, mouseY)
        }

        Ui.button(ctx, tr, backRect[0], backRect[1], backRect[2], backRect[3], "§7Back", mouseX, mouseY)
    }

    // ── Input ────────────────────────────────────────────────────────────────
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Wheel input left of the divider (divX) scrolls the season column; anything else scrolls
        // the entry column. The event is always reported as handled.
        if (mx < panelX + 130) seasonBar.scrolled(v) else entryBar.scrolled(v); return true
    }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        if (seasonBar.dragged(my) || entryBar.dragged(my)) true
        else super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        // Both calls run before the check, unlike the short-circuiting `||` in the drag handler,
        // so each scroller gets its release.
        val a = seasonBar.released(); val z = entryBar.released()
        return if (a || z) true else super.method_25406(mx, my, b)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (seasonBar.clicked(mouseX, mouseY) || entryBar.clicked(mouseX, mouseY)) return true
            // hit() plays the click sound as a side effect, so each successful test is audible.
            if (hit(mouseX, mouseY, backRect)) { field_22787?.method_1507(parent); return true }
            for ((rx, i) in seasonRects) if (hit(mouseX, mouseY, rx)) {
                // Resetting entryBar makes the newly picked season's list start from the top.
                selected = i; entryBar.reset(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25419() {
        PassSounds.closeMenu()
        // Closing sends ClosePassPayload before the superclass close runs.
        ClientPlayNetworking.send(ClosePassPayload())
        super.method_25419()
    }
    override fun method_25421() = false

    // Plays the click sound when the point lies inside the rect.
    private fun hit(mouseX: Double, mouseY: Double, b: IntArray) =
        (if (mouseX in b[0].toDouble()..(b[0] + b[2].toDouble()) && mouseY in b[1].toDouble()..(b[1] + b[3].toDouble()))
            run { PassSounds.click(); true } else false)
}
