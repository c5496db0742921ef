/*
 * A client-side screen that lists a "§7Any Ball" entry followed by the ids from
 * class_7923.field_41178 that are in the cobblemon namespace and that Balls.isQuestable accepts,
 * sorted by display name. Init centres a fixed panel and rebuilds the list. Render draws the
 * visible slice through a GridScroller under a scissor. A left click on a fully visible row stores
 * its id in parent.selectedBall and reopens the parent, while Back reopens it without changing
 * anything.
 */
package dev.dralavex.client.screens

import dev.dralavex.config.Balls
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

@Environment(EnvType.CLIENT)
class BallPickerScreen(private val parent: AdminAddQuestScreen) : class_437(class_2561.method_43470("Pick Ball")) {

    /**
     * id is the value written into parent.selectedBall; the entry with an empty id is the "Any
     * Ball" choice.
     */
    private data class Ball(val id: String, val name: String, val stack: class_1799)

    private val balls = ArrayList<Ball>()
    private val panelW = 300
    private val panelH = 240
    private var panelX = 0
    private var panelY = 0
    /**
     * Render replaces this whenever its visibleRows differs from visibleRows(). With the fixed
     * 240-pixel panel that value is 10, so this first instance is normally kept.
     */
    private var bar = GridScroller(1, 10, 18)
    private val rowH = 18
    private var backRect = IntArray(4)

    override fun method_25426() {
        panelX = (this.field_22789 - panelW) / 2
        panelY = (this.field_22790 - panelH) / 2
        backRect = intArrayOf(panelX + panelW / 2 - 35, panelY + panelH - 24, 70, 18)
        // Init can run again on the same screen, so clearing first keeps entries from doubling.
        balls.clear()
        balls.add(Ball("", "§7Any Ball", class_1799.field_8037))
        val ids = class_7923.field_41178.method_10235()
            .filter { it.method_12836() == "cobblemon" && Balls.isQuestable(it.toString()) }
            .sortedBy { id ->
                val item = class_7923.field_41178.method_10223(id)
                val stack = class_1799(item)
                stack.method_7964().string.lowercase()
            }
        ids.forEach { id ->
            val item = class_7923.field_41178.method_10223(id)
            val stack = class_1799(item)
            balls.add(Ball(id.toString(), stack.method_7964().string, stack))
        }
    }

    /**
     * With panelH 240 and rowH 18, (240 - 60) / 18 = 10 rows, since integer division drops the
     * remainder.
     */
    private fun visibleRows(): Int = ((panelH - 60) / rowH).coerceAtLeast(1)

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        Ui.panel(g, panelX, panelY, panelW, panelH)
        val f = field_22793
        // The count leaves out the "Any Ball" entry, which is why one is subtracted.
        g.method_27535(f, Ui.colorize("§6§lPick Ball §7(${balls.size - 1})"), panelX + 14, panelY + 12, 0xFFFFFF)
        Ui.sep(g, panelX + 12, panelY + 26, panelX + panelW - 12)
        val rows = visibleRows()
        val top = panelY + 32
        if (bar.visibleRows != rows) bar = GridScroller(1, rows, rowH)
        bar.update(balls.size)
        g.method_44379(panelX + 12, top, panelX + panelW - 12, top + rows * rowH)
        // The inclusive range visits rows + 1 entries, so a partly scrolled extra row can fill the
        // gap at the bottom of the clipped area.
        for (r in 0..rows) {
            val idx = bar.firstRow + r
            val b = balls.getOrNull(idx) ?: break
            // subPx shifts every row up for smooth scrolling; for example, with r = 1 and subPx =
            // 5, y = top + 13.
            val y = top + r * rowH - bar.subPx
            // Rows cut by the scissor edge are still drawn but never highlighted
            val whole = y >= top && y + rowH - 1 <= top + rows * rowH
            if (whole && mx in (panelX + 12)..(panelX + panelW - 20) && my in y..(y + rowH - 1)) {
                g.method_25294(panelX + 12, y, panelX + panelW - 20, y + rowH - 1, 0xDD2C66C4.toInt())
            }
            if (!b.stack.method_7960()) g.method_51427(b.stack, panelX + 16, y)
            g.method_27535(f, Ui.colorize("§f${b.name}"), panelX + 38, y + 5, 0xFFFFFF)
        }
        g.method_44380()
        bar.render(g, panelX + panelW - 16, top, rows * rowH, mx, my)
        Ui.button(g, f, backRect[0], backRect[1], backRect[2], backRect[3], "§7Back", mx, my)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(my)) return true
        return super.method_25403(mx, my, b, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, b)
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn == 0) {
            if (bar.clicked(mx, my)) return true
            if (mx in backRect[0].toDouble()..(backRect[0] + backRect[2]).toDouble() &&
                my in backRect[1].toDouble()..(backRect[1] + backRect[3]).toDouble()) {
                // Going back leaves parent.selectedBall unchanged.
                PassSounds.click(); field_22787?.method_1507(parent); return true
            }
            val rows = visibleRows()
            val top = panelY + 32
            for (r in 0..rows) {
                val idx = bar.firstRow + r
                val b = balls.getOrNull(idx) ?: break
                val y = top + r * rowH - bar.subPx
                // This repeats the `whole` test from render, so a row cut by the scissor edge
                // can't be picked even though it is drawn.
                if (y < top || y + rowH - 1 > top + rows * rowH) continue
                if (mx in (panelX + 12).toDouble()..(panelX + panelW - 20).toDouble() &&
                    my in y.toDouble()..(y + rowH - 1).toDouble()) {
                    PassSounds.click(); parent.selectedBall = b.id; field_22787?.method_1507(parent); return true
                }
            }
        }
        return super.method_25402(mx, my, btn)
    }

    /**
     * The close sound plays before the normal close handling runs.
     */
    override fun method_25419() { PassSounds.closeMenu(); super.method_25419() }
    override fun method_25421(): Boolean = false
}
