/*
 * Shows a scrollable grid of level rewards that still have a reward, rebuilt from the client pass
 * state on every frame, and sends claim requests to the server when a card or footer button is
 * clicked. Initialisation fits a fixed 400×256 panel to the window and finds its origin in scaled
 * space. Rendering draws the grid through the shared scroller and records a clickable rectangle
 * for each visible card and button. Mouse handlers map real coordinates into the same scaled space
 * and test them against the rectangles from the last frame. Closing plays a sound and tells the
 * server the pass screen closed.
 */
package dev.dralavex.client.screens

import dev.dralavex.client.ClientPassStateHolder
import dev.dralavex.network.ClaimAllPayload
import dev.dralavex.network.ClaimRewardPayload
import dev.dralavex.network.ClientRewardView
import dev.dralavex.network.ClosePassPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Leftovers: every level reward in the pass state that still has a reward,
 * free before premium within each level. Clicking a card sends it to Mail.
 * Drawn with [GameUi] panels, [Ui] text helpers and a [GridScroller].
 */
@Environment(EnvType.CLIENT)
class LeftoverScreen : class_437(class_2561.method_43470("Ixvonor Pass — Leftover")) {

    /**
     * All layout values are in the panel's scaled units, not screen pixels; STEP_X and STEP_Y add
     * the gap between cards, and STEP_Y also leaves room for the level label under each card.
     */
    private companion object {
        const val W = 400
        const val H = 256
        const val PAD = 12
        const val COLS = 7
        const val CARD = 44
        const val STEP_X = CARD + 4
        const val STEP_Y = CARD + 12      // card + small level label
        const val ROWS = 3
    }

    /**
     * Set in the init method and used both to scale drawing and to divide incoming mouse
     * coordinates, so hit tests and drawing share one coordinate space.
     */
    private var guiScale = 1f
    private var panelLeft = 0
    private var panelTop = 0

    /**
     * Scrolls whole rows of COLS cards with a pitch of STEP_Y; firstRow and subPx give the top
     * visible row and the pixel offset into it.
     */
    private val bar = GridScroller(COLS, visibleRows = ROWS, pitch = STEP_Y)

    /**
     * rect holds left, top, right and bottom in scaled units; right and bottom are exclusive in
     * the click test.
     */
    private class Hit(val rect: IntArray, val action: () -> Unit)

    /**
     * Cleared and refilled on every render, so clicks are tested against what was drawn in the
     * last frame; grid cards are added before the footer buttons.
     */
    private val hits = ArrayList<Hit>()

    private val listTop get() = panelTop + PAD + 38          // top of the first grid row
    private val listBottom get() = listTop + ROWS * STEP_Y   // 168 px of rows
    /**
     * Centres the grid horizontally: with W 400 and 7 columns of 48, (400 − 336 − 4) / 2 = 30, so
     * cards start 30 units right of panelLeft.
     */
    private fun gridX() = panelLeft + (W - COLS * STEP_X - 4) / 2

    /** Flat list of (level, isPremium, view); per level the free reward comes before the premium one. */
    private fun entries(): List<Triple<Int, Boolean, ClientRewardView>> {
        val out = ArrayList<Triple<Int, Boolean, ClientRewardView>>()
        // Rebuilt from the current state on every call, so the grid follows state updates; a level
        // with neither reward adds nothing.
        for (lv in ClientPassStateHolder.state.levels) {
            if (lv.free.hasReward) out.add(Triple(lv.level, false, lv.free))
            if (lv.premium.hasReward) out.add(Triple(lv.level, true, lv.premium))
        }
        return out
    }

    override fun method_25426() {
        // Fits the panel plus an 8-unit margin into the window, then centres it using the window
        // size divided by that scale.
        guiScale = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        panelLeft = ((field_22789 / guiScale).toInt() - W) / 2
        panelTop = ((field_22790 / guiScale).toInt() - H) / 2
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(context, realX, realY, delta)
        val ctx = context.method_51448()
        ctx.method_22903()
        ctx.method_22905(guiScale, guiScale, 1f)
        // Mouse position converted to scaled units for hover tests against card rectangles.
        val mx = (realX / guiScale).toInt()
        val my = (realY / guiScale).toInt()
        hits.clear()

        val s = ClientPassStateHolder.state
        val tr = field_22793
        val list = entries()

        GameUi.panel(context, panelLeft, panelTop, W, H)

        // Header.
        context.method_51433(tr, "‹ ESC", panelLeft + PAD, panelTop + PAD, 0x8A8A92, false)
        GameUi.title(context, tr, "LEFTOVER REWARDS", panelLeft + W / 2, panelTop + PAD)
        val badge = if (s.premium) "✦ PREMIUM" else "FREE"
        context.method_51433(
            tr, badge, panelLeft + W - PAD - tr.method_1727(badge), panelTop + PAD,
            if (s.premium) 0xFFF2C94C.toInt() else 0x8A8A92, false
        )
        val hint = "§7Season §f${s.season.number}${if (s.season.name.isBlank()) "" else " §8· §7${s.season.name}"}" +
            " §8· §7ค้างอยู่ §f${list.size} §7ชิ้น §8· §7ของจะถูกส่งเข้า §6Mail"
        context.method_51439(tr, Ui.colorize(Ui.trimEllipsis(tr, hint, W - PAD * 2)), panelLeft + PAD, panelTop + PAD + 22, 0xFFFFFF, false)

        // Grid well.
        var hover: Triple<Int, Boolean, ClientRewardView>? = null
        GameUi.well(context, panelLeft + PAD, listTop - 4, W - PAD * 2, ROWS * STEP_Y + 6)
        // Passes the current item count to the scroller before its firstRow and subPx are read
        // below.
        bar.update(list.size)

        if (list.isEmpty()) {
            GameUi.centerText(
                context, tr, "ไม่มีรางวัลค้างแล้ว", panelLeft, listTop,
                W, ROWS * STEP_Y, 0x8A8A92
            )
        } else {
            // Clips cards to the well so rows shifted by subPx do not spill over the header or
            // footer.
            GameUi.scissor(context, guiScale, panelLeft + PAD + 1, listTop - 3, panelLeft + W - PAD - 1, listBottom + 1)
            run {
                // One extra row is drawn so a partly scrolled-in row shows at the bottom; once an
                // index passes the end of the list, the break ends that row and every later row
                // breaks on its first cell.
                for (r in 0 until ROWS + 1) for (c in 0 until COLS) {
                    // Example: with firstRow 2, cell r 0, c 3 maps to index 2 × 7 + 3 = 17.
                    val idx = (r + bar.firstRow) * COLS + c
                    val e = list.getOrNull(idx) ?: break
                    val rx = gridX() + c * STEP_X
                    val ry = listTop + r * STEP_Y - bar.subPx
                    // Clamps the card to the clipped area so hover and clicks count only on its
                    // visible part.
                    val visTop = maxOf(ry, listTop - 3)
                    val visBot = minOf(ry + CARD, listBottom + 1)
                    val hov = mx in rx until rx + CARD && my in visTop until visBot
                    if (hov) hover = e
                    card(context, rx, ry, e, hov)
                    // A card scrolled fully out of view gets no hit rectangle, though it is still
                    // drawn and clipped.
                    if (visBot > visTop) {
                        val rect = intArrayOf(rx, visTop, rx + CARD, visBot)
                        val entry = e
                        // Sends this card's level and premium flag.
                        hits.add(Hit(rect) { ClientPlayNetworking.send(ClaimRewardPayload(entry.first, entry.second)) })
                    }
                }
            }
            context.method_44380()
            bar.render(context, panelLeft + W - PAD - 6, listTop - 2, ROWS * STEP_Y + 2, mx, my)
        }

        // Footer buttons.
        val by = panelTop + H - PAD - 18
        // GameUi.button returns the rectangle used for the hit.
        hits.add(Hit(GameUi.button(context, tr, panelLeft + PAD, by, 130, 18, "Claim All → Mail", GameUi.Style.SUCCESS, mx, my)) {
            ClientPlayNetworking.send(ClaimAllPayload())
        })
        hits.add(Hit(
            GameUi.button(context, tr, panelLeft + W - PAD - 120, by, 120, 18, "Season ปัจจุบัน", GameUi.Style.SECONDARY, mx, my)
        ) {
            // Sends a claim request with level −1 and premium false.
            ClientPlayNetworking.send(ClaimRewardPayload(level = -1, premium = false))
        })

        // Pops the scale so the tooltip below is drawn at real mouse coordinates.
        ctx.method_22909()

        // hover holds the last card under the mouse this frame; its tooltip lists tier and level,
        // the reward's own lines, then a hint line.
        hover?.let { (lv, prem, view) ->
            val tt = ArrayList<class_2561>()
            tt.add(Ui.colorize(if (prem) "§6[PREMIUM] §7Level $lv" else "§b[FREE] §7Level $lv"))
            tt.addAll(RewardRender.tooltip(view))
            tt.add(Ui.colorize("§e▶ กดเพื่อส่งเข้า Mail"))
            context.method_51434(tr, tt, realX, realY)
        }
    }

    private fun card(c: class_332, x: Int, y: Int, e: Triple<Int, Boolean, ClientRewardView>, hov: Boolean) {
        val (lv, prem, view) = e
        GameUi.soft(c, x, y, x + CARD, y + CARD, if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
        val tr = field_22793
        // When RewardRender.draw returns false, the reward's display text is written into the
        // card, trimmed to fit.
        if (!RewardRender.draw(c, view, x, y, CARD, CARD)) {
            c.method_51439(tr, Ui.colorize(Ui.trim(tr, view.display, CARD - 4)), x + 3, y + 4, 0xFFFFFF, false)
        }
        // Border colour priority: hover first, then premium, then plain.
        GameUi.frame(c, x, y, CARD, CARD, if (hov) 0xFFFFD968.toInt() else if (prem) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        GameUi.centerText(c, tr, "Lv.$lv", x, y + CARD + 2, CARD, 9, if (prem) 0xFFF2C94C.toInt() else 0xC8C8CC)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Always consumes the wheel event.
        bar.scrolled(v); return true
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            // Same scaling as render, so points match the rectangles in hits.
            val mx = realX / guiScale
            val my = realY / guiScale
            // The scrollbar gets the click before any card or button; among hits the first
            // matching rectangle wins.
            if (bar.clicked(mx, my)) return true
            val hit = hits.firstOrNull { mx >= it.rect[0] && mx < it.rect[2] && my >= it.rect[1] && my < it.rect[3] }
            if (hit != null) { PassSounds.click(); hit.action(); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the scaled Y position is passed for dragging.
        if (bar.dragged(mouseY / guiScale)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false

    override fun method_25419() {
        PassSounds.closeMenu()
        // The server is told the screen closed before the normal close runs.
        ClientPlayNetworking.send(ClosePassPayload())
        super.method_25419()
    }
}
