/*
 * Shows the casino menu as a 300-unit-wide panel scaled to fit the window. Opening it asks the
 * server for menu data. Each frame draws the rules and layout status, a two-column grid of game
 * cards from CasinoState.menu, and a recent status message. Rendering and clicking share state:
 * render recomputes the scale sc and the origin px/py and rebuilds the hits list, and mouseClicked
 * divides the cursor by that same sc and tests those hits. As a result, clicks act on whatever the
 * last frame drew.
 */
package dev.galnonia.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5348

/**
 * The casino menu — game-rules and table-layout status plus a card for each game sent by the
 * server, styled with the shared [GameUi] look. Clicking the baccarat card opens its screen.
 */
@Environment(EnvType.CLIENT)
class CasinoMenuScreen : class_437(class_2561.method_43470("Casino")) {
    // clickable regions collected while rendering the current frame
    private val hits = ArrayList<CasinoUi.Hit>()

    /**
     * These values hold the scale and panel origin from the last render. A click that arrives
     * before the first frame uses a scale of 1 and an empty hits list.
     */
    private var sc: Float = 1f; private var px: Int = 0; private var py: Int = 0
    private companion object { const val W = 300; const val PAD = 12; const val TITLE_H = 22; const val CARD_H = 70; const val GAP = 6 }

    override fun method_25421() = false
    /**
     * Games are laid out two per row, rounded up, with at least one row so the empty-list message
     * has room: 0 games gives 1 row, 3 gives 2 and 4 gives 2.
     */
    private fun rows(): Int { val n = CasinoState.menu.gameList.size; return ((n + 1) / 2).coerceAtLeast(1) }
    /**
     * Example with 3 games: 12 + 22 + 16 + 2·76 + 18 + 12 = 232 units tall.
     */
    private fun panelH() = PAD + TITLE_H + 16 + rows() * (CARD_H + GAP) + 18 + PAD

    /**
     * The menu request goes out on every init, so until the reply arrives the screen shows
     * whatever CasinoState.menu already holds.
     */
    override fun method_25426() { CasinoNetClient.send("menu", "{}") }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        // scale to fit the window; convert the cursor into that scaled space for hit-testing
        val h = panelH()
        // fitScale is given the panel plus an 8-unit margin on each axis.
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, h + 8)
        // The panel is centred in scaled units. For example, a 960-wide window at sc=2 is 480
        // scaled units wide, so px = (480 - 300) / 2 = 90.
        px = ((field_22789 / sc).toInt() - W) / 2; py = ((field_22790 / sc).toInt() - h) / 2
        // This push is paired with the pop at the end of render, and everything drawn between them
        // is in scaled units.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        // Hits are rebuilt every frame so they match the layout that was just drawn.
        hits.clear()
        val tr = field_22793

        GameUi.panel(ctx, px, py, W, h)

        // title bar: back button at left, title centered across the full panel width
        ctx.method_51433(tr, "‹ ESC", px + PAD, py + PAD, 0x8a8a92, false)
        // The ESC hit box is 40×12 and starts 2 units above and to the left of the text.
        hits.add(CasinoUi.Hit(px + PAD - 2, py + PAD - 2, 40, 12) { CasinoUi.click(); method_25419() })
        GameUi.title(ctx, tr, "CASINO", px + W / 2, py + PAD)
        var cy = py + PAD + TITLE_H

        // status rows
        val m = CasinoState.menu
        val rules = if (m.rulesOk) "§aกฎไพ่ผ่าน" else "§cกฎไพ่ไม่ผ่าน"
        val layout = if (m.layoutOk) "§aโมเดลโต๊ะพร้อม §7(${m.seats} ที่นั่ง)" else "§cอ่านโมเดลโต๊ะไม่ได้"
        ctx.method_51433(tr, rules, px + PAD, cy, 0xffffff, false)
        // The layout text is right-aligned by subtracting its width from the panel's inner right
        // edge.
        ctx.method_51433(tr, layout, px + W - PAD - tr.method_1727(layout), cy, 0xffffff, false)
        cy += 16

        // game cards
        if (m.gameList.isEmpty()) GameUi.centerText(ctx, tr, "ยังไม่มีเกมให้เล่น", px, cy, W, CARD_H, 0x8a8a92)
        // Card width is (300 - 24 - 6) / 2 = 135 units, with a 6-unit gutter between the two
        // columns.
        val cw = (W - PAD * 2 - 6) / 2
        m.gameList.forEachIndexed { i, g ->
            val x = px + PAD + (i % 2) * (cw + 6)
            // Card i goes to column i % 2 and row i / 2. For example, i=3 lands in the right
            // column of the second row, at y = cy + 76.
            val y = cy + (i / 2) * (CARD_H + GAP)
            // The hover test uses the scaled cursor with half-open ranges on both axes.
            val hov = mx in x until (x + cw) && my in y until (y + CARD_H)
            GameUi.inset(ctx, x, y, cw, CARD_H, hov)
            // status accent bar: gold = ready, dark red = not ready
            ctx.method_25294(x, y, x + cw, y + 2, if (g.ready) 0xfff2c94c.toInt() else 0xff7e2420.toInt())
            GameUi.centerText(ctx, tr, g.nameText.uppercase(), x, y + 10, cw, 9, if (hov) 0xfff2c94c.toInt() else 0xffffff)
            // The description is wrapped to the card width minus 12 and cut to two lines, so any
            // further lines are not drawn.
            tr.method_1728(class_5348.method_29430(g.descText), cw - 12).take(2).forEachIndexed { li, l ->
                ctx.method_51430(tr, l, x + (cw - (tr.method_30880(l) - 1)) / 2, y + 26 + li * 10, 0x8a8a92, false)
            }
            val badge = if (g.ready) "พร้อมเล่น" else "ยังไม่พร้อม"
            GameUi.centerText(ctx, tr, badge, x, y + CARD_H - 16, cw, 9, if (g.ready) 0x5fd068 else 0xd04a42)
            hits.add(CasinoUi.Hit(x, y, cw, CARD_H) {
                CasinoUi.click()
                // Only the id "baccarat" opens a screen, which receives this menu. Other ids still
                // call CasinoUi.click but do nothing else.
                when (g.idText) {
                    "baccarat" -> class_310.method_1551().method_1507(BaccaratScreen(this))
                    // future games: add their screen here
                }
            })
        }

        // footer status
        if (CasinoState.statusText.isNotEmpty() && System.currentTimeMillis() - CasinoState.statusAt < 8000) {
            // The status message shows for 8 seconds after statusAt, trimmed to the inner panel
            // width, in green on success and red otherwise.
            ctx.method_51433(tr, CasinoUi.trim(CasinoState.statusText, W - PAD * 2), px + PAD, py + h - PAD - 8,
                if (CasinoState.statusOk) 0xff6ee79a.toInt() else 0xffff7b7b.toInt(), false)
        }
        ctx.method_51448().method_22909()
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / sc; val y = realY / sc
            // Hits are checked from last added to first, so cards win over the ESC region where
            // they overlap. The first match runs its action and consumes the click.
            for (i in hits.indices.reversed()) if (hits[i].over(x, y)) { hits[i].action(); return true }
        }
        // Other mouse buttons, and left clicks that miss every region, go to the default handling.
        return super.method_25402(realX, realY, button)
    }

    /**
     * CasinoUi.close runs before the screen itself closes.
     */
    override fun method_25419() { CasinoUi.close(); super.method_25419() }
}
