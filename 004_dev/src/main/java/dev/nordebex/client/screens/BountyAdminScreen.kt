/*
 * Admin screen that lists every quest in the held bounty state, sorted by level, in a scrolled
 * window of eight rows. Each row has a Pokémon button, and Claim Log and Back buttons sit below
 * the list. Each render rebuilds the list from ClientBountyStateHolder, feeds its size to the
 * GridScroller and records the Pokémon button rectangle of each fully visible row. Clicks match
 * those rectangles to open BountyPokemonRewardScreen for that level. Wheel, drag and release
 * events go to the scroller first.
 */
package dev.nordebex.client.screens

import dev.melrito.client.GridScroller
import dev.nordebex.client.ClientBountyStateHolder
import dev.nordebex.network.CloseBountyPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Admin mode of the board: each quest's reward with its Pokémon reward editor, and the claim log. */
@Environment(EnvType.CLIENT)
class BountyAdminScreen(private val parent: class_437) : class_437(class_2561.method_43470("Bounty Admin")) {
    private val panelW = 400
    private val panelH = 250
    private val rowH = 22
    private val rows = 8
    private var px = 0; private var py = 0
    private val bar = GridScroller(1, rows, rowH)
    /**
     * Rebuilt every frame. Only rows lying wholly inside the viewport get an entry, so a button
     * cut off at the edge cannot be clicked.
     */
    private val pokemonRects = HashMap<Int, IntArray>()   // level -> x,y,w,h
    private var logRect = IntArray(4)
    private var backRect = IntArray(4)

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        logRect = intArrayOf(px + 12, py + panelH - 26, 90, 18)
        backRect = intArrayOf(px + panelW - 12 - 60, py + panelH - 26, 60, 18)
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(ctx, mx, my, delta)
        val tr = field_22793
        Ui.panel(ctx, px, py, panelW, panelH)
        ctx.method_27535(tr, Ui.colorize("§6§lBOUNTY ADMIN"), px + 12, py + 10, 0xFFFFFF)
        Ui.sep(ctx, px + 12, py + 22, px + panelW - 12)

        val quests = ClientBountyStateHolder.state.quests.sortedBy { it.level }
        bar.update(quests.size)
        pokemonRects.clear()
        val top = py + 28
        // Clips drawing to the list viewport so rows scrolled partway out are cut at its edges.
        ctx.method_44379(px + 12, top, px + panelW - 12, top + rows * rowH)
        // 0..rows covers rows + 1 lines, because a sub-row scroll offset leaves a ninth row partly
        // visible at the bottom.
        for (r in 0..rows) {
            val i = bar.firstRow + r
            if (i >= quests.size) break
            val q = quests[i]
            // subPx shifts every row up by the scroll's fraction of a row. With subPx 10, row 0 is
            // drawn at top - 10 and its upper part is clipped.
            val y = top + r * rowH - bar.subPx
            // Only the title's first line is shown, trimmed to 150 px.
            ctx.method_27535(tr, Ui.colorize(Ui.trimEllipsis(tr, "§eLv ${q.level} §f${q.title.substringBefore('\n')}", 150)), px + 14, y + 6, 0xFFFFFF)
            ctx.method_27535(tr, Ui.colorize(Ui.trimEllipsis(tr, RewardIcon.summary(q.reward), 150)), px + 170, y + 6, 0xFFFFFF)
            val b = intArrayOf(px + panelW - 12 - 66, y + 2, 60, 16)
            Ui.button(ctx, tr, b[0], b[1], b[2], b[3], "Pokémon", mx, my)
            // With top 128 the viewport ends at 304. A row at y 120 gets no rectangle, while rows
            // from y 128 up to 282 do.
            if (y >= top && y + rowH <= top + rows * rowH) pokemonRects[q.level] = b
        }
        ctx.method_44380()
        bar.render(ctx, px + panelW - 10, top, rows * rowH, mx, my)

        Ui.button(ctx, tr, logRect[0], logRect[1], logRect[2], logRect[3], "Claim Log", mx, my)
        Ui.button(ctx, tr, backRect[0], backRect[1], backRect[2], backRect[3], "§7Back", mx, my)
        super.method_25394(ctx, mx, my, delta)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Only vertical wheel movement is offered to the scroller. Horizontal-only scrolling goes
        // straight to the default handling.
        if (v != 0.0 && bar.scrolled(v)) return true
        return super.method_25401(mx, my, h, v)
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true; return super.method_25406(mx, my, b)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // The scrollbar gets the click before the row buttons.
            if (bar.clicked(mx, my)) return true
            // These are the rectangles recorded by the last render, so they match what is on
            // screen.
            for ((level, r) in pokemonRects) if (inRect(mx, my, r)) { field_22787?.method_1507(BountyPokemonRewardScreen(this, level)); return true }
            if (inRect(mx, my, logRect)) { field_22787?.method_1507(BountyClaimLogScreen(this)); return true }
            if (inRect(mx, my, backRect)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, button)
    }

    private fun inRect(mx: Double, my: Double, r: IntArray) =
        mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]

    /** The server is told the bounty UI closed, as the board and the claim log do. */
    override fun method_25419() { ClientPlayNetworking.send(CloseBountyPayload()); super.method_25419() }
    override fun method_25421() = false
}
