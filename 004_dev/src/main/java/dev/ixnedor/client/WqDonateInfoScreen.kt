/*
 * Shows a read-only, scrollable list of donation items parsed from the quest JSON, each row with
 * the item icon, its name and its points per piece. Layout lives in a scaled coordinate space: the
 * 320x220 panel is scaled by GameUi.fitScale, and every mouse handler divides real coordinates by
 * sc before hit-testing. A one-column GridScroller holds the scroll position and is rebuilt
 * whenever the layout is recomputed. Escape or the back label plays a click and returns to the
 * parent screen.
 */
package dev.ixnedor.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import kotlin.Pair
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/** Lists the items a quest accepts as donations and the points each one is worth. */
@Environment(EnvType.CLIENT)
class WqDonateInfoScreen(private val parent: class_437, questJson: String) :
    class_437(class_2561.method_43470("Donate Info")) {

    /**
     * Parsed once at construction; an empty list shows a placeholder message instead of rows.
     */
    private val entries: List<Pair<class_1799, Long>> = WqDonate.items(questJson)

    private val pw = 320
    private val ph = 220
    /**
     * sc, px and py keep these defaults until method_25426 runs; px and py are in scaled units,
     * not screen pixels.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0
    private val rowH = 20
    /**
     * This first scroller is replaced in method_25426 with one sized to the rows that actually
     * fit.
     */
    private var bar = GridScroller(1, 8, rowH)

    override fun method_25421() = false

    private val listTop get() = py + 30
    /**
     * Rounds the list height down to whole rows: (220 - 30 - 26) / 20 = 8 rows, so 160 px.
     */
    private val listH get() = ((ph - 30 - 26) / rowH) * rowH

    override fun method_25426() {
        // Centres the panel in scaled space, e.g. a 400-wide screen with sc = 1 gives px = (400 -
        // 320) / 2 = 40.
        sc = GameUi.fitScale(field_22789, field_22790, pw + 8, ph + 8)
        px = ((field_22789 / sc).toInt() - pw) / 2
        py = ((field_22790 / sc).toInt() - ph) / 2
        bar = GridScroller(1, listH / rowH, rowH)
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        // Everything up to the matching pop is drawn in scaled space, so the mouse position is
        // converted the same way on the next line.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mouseX = (realX / sc).toInt(); val mouseY = (realY / sc).toInt()
        val x = px; val y = py; val tr: class_327 = field_22793
        GameUi.panel(ctx, x, y, pw, ph)
        ctx.method_51433(tr, "‹ ESC", x + 10, y + 8, 0x8A8A92, false)
        GameUi.title(ctx, tr, "DONATE INFO", x + pw / 2, y + 8)

        val lt = listTop; val lh = listH
        GameUi.well(ctx, x + 10, lt - 2, pw - 20, lh + 4)
        bar.update(entries.size)
        var hovered: class_1799? = null
        // Icon hover only counts inside the visible list, so rows partly scrolled past the clip
        // edge raise no tooltip.
        val inList = mouseX in (x + 10) until (x + pw - 10) && mouseY in lt until (lt + lh)
        GameUi.scissor(ctx, sc, x + 11, lt, x + pw - 11, lt + lh)
        // The inclusive range draws one row more than fits, covering the partial row exposed when
        // subPx shifts rows up mid-scroll.
        for (i in 0..(lh / rowH)) {
            val idx = bar.firstRow + i; if (idx >= entries.size) break
            val (stack, pts) = entries[idx]
            val ry = lt + i * rowH - bar.subPx
            // Stripe colour follows the entry index, not the screen row, so stripes stay with
            // their items while scrolling.
            ctx.method_25294(x + 12, ry, x + pw - 18, ry + rowH - 2,
                if (idx % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
            ctx.method_51427(stack, x + 14, ry + 1)
            if (inList && mouseX in (x + 14) until (x + 30) && mouseY in (ry + 1) until (ry + 17)) hovered = stack
            ctx.method_51439(tr, stack.method_7964(), x + 36, ry + 5, 0xFFFFFF, false)
            val ptsTxt = "§a+$pts แต้ม/ชิ้น"
            ctx.method_51433(tr, ptsTxt, x + pw - 22 - tr.method_1727(ptsTxt), ry + 5, 0xFFFFFF, false)
        }
        // Ends the clip region begun by GameUi.scissor, before the scrollbar and footer that lie
        // outside it.
        ctx.method_44380()
        if (entries.isEmpty()) GameUi.centerText(ctx, tr,
            "เควสนี้ยังไม่ได้ตั้งรายการรับบริจาค", x, lt, pw, lh, 0x8A8A92)
        bar.render(ctx, x + pw - 16, lt, lh, mouseX, mouseY)
        GameUi.centerText(ctx, tr,
            "กด Donate แล้วใส่ของลงกล่อง — ของนอกรายการคืนให้เสมอ", x, y + ph - 20, pw, 11, 0x8A8A92)
        ctx.method_51448().method_22909()
        // The tooltip is drawn after popping the scale, so it uses the unscaled mouse position.
        hovered?.let { ctx.method_51446(tr, it, realX, realY) }
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Always consumes the wheel event, whether or not the list can scroll.
        bar.scrolled(v); return true
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        val mx = realX / sc; val my = realY / sc
        // The scrollbar gets the click first; the back hit box covers the '‹ ESC' label drawn at x
        // + 10, y + 8 in scaled units.
        if (button == 0 && bar.clicked(mx, my)) return true
        if (button == 0 && mx >= px + 8 && mx <= px + 44 && my >= py + 5 && my <= py + 18) { back(); return true }
        return super.method_25402(realX, realY, button)
    }

    /**
     * Only the scaled vertical position is passed on; the scroller decides whether a drag is under
     * way.
     */
    override fun method_25403(realX: Double, realY: Double, b: Int, dx: Double, dy: Double): Boolean =
        if (bar.dragged(realY / sc)) true else super.method_25403(realX, realY, b, dx, dy)

    override fun method_25406(realX: Double, realY: Double, b: Int): Boolean =
        if (bar.released()) true else super.method_25406(realX, realY, b)

    private fun back() {
        WqSounds.click()
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // 256 is GLFW's Escape key code.
        if (k == 256) { back(); return true }
        return super.method_25404(k, s, m)
    }
}
