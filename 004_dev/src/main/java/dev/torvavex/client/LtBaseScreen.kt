/*
 * A shared client screen base that lays out a centered panel every frame and draws the header, the
 * clipped body and the footer. It routes clicks through hit rectangles that are rebuilt while
 * drawing. Render clears the hits and recomputes the layout before the subclass draws, so helpers
 * such as btn, rowHit and slider only register areas drawn in the current frame. Scroll geometry
 * is recorded by scrollbar() during drawing and read later by the drag, wheel and click handlers.
 * A slider grabbed by a click stays in sliderHeld until the mouse is released.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Shared shell for the trade screens: framed panel, title bar, content clip region,
 *  hit-region router, footer. Subclasses supply title/right text and the body. */
@Environment(EnvType.CLIENT)
abstract class LtBaseScreen(titleText: String, private val parent: class_437?) : class_437(class_2561.method_43470(titleText)) {

    /**
     * Hit tests are half-open: a point matches when x <= mouseX < x + w, and likewise for y.
     */
    class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Order matters because clicks walk this list backwards, so a later entry wins over an earlier
     * overlapping one.
     */
    protected val hits = ArrayList<Hit>()

    protected var panelX = 0; private set
    protected var panelY = 0; private set
    protected var panelW = 0; private set
    protected var panelH = 0; private set
    protected var contentTop = 0; private set
    protected var contentBottom = 0; private set
    protected var footerY = 0; private set
    protected val headerH = 26
    protected val footerH = 40
    protected val fields = ArrayList<HTextField>()
    open fun panelWidth() = 300

    abstract fun contentHeight(): Int
    abstract fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float)
    open fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {}
    open fun headerTitle(): String = field_22785.string
    open fun headerRight(): String = ""

    private fun layout() {
        // Both sizes are clamped to leave a 10 px margin on each side. For example, a 250 px wide
        // window with panelWidth 300 gives panelW 230 and panelX 10.
        panelW = panelWidth().coerceAtMost(field_22789 - 20)
        panelH = (headerH + contentHeight() + footerH).coerceAtMost(field_22790 - 20)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        contentTop = panelY + headerH
        // With panelY 50 and panelH 200, contentTop is 76, footerY is 222 and contentBottom is
        // 216.
        footerY = panelY + panelH - footerH + 12
        contentBottom = footerY - 6
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        layout()
        // barContent and barView still hold the values from the previous frame's scrollbar() call,
        // since drawBody runs later. When nothing overflows, the scroll limit is 0.
        scrollPx = smooth.tick((barContent - barView).coerceAtLeast(0))

        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        // Header: back (left), title, right text
        val back = if (parent == null) "‹ ESC" else "‹ Back"
        val hy = panelY + 8
        ctx.method_51433(field_22793, back, panelX + 8, hy, 0x8A8A92, false)
        // The back hit is registered first, so any later overlapping hit takes the click instead.
        hits.add(Hit(panelX + 4, panelY + 4, field_22793.method_1727(back) + 8, 16) { onBack() })
        // The title is trimmed to panelW - 140 to leave room for the back label and the right
        // text.
        GameUi.title(ctx, field_22793, HUi.trimW(field_22793, HUi.strip(headerTitle()), panelW - 140), panelX + panelW / 2, hy)
        val right = headerRight().ifBlank { null }
        if (right != null) {
            val t = HUi.trimW(field_22793, right, panelW / 3)
            // The right text is right-aligned 8 px from the panel edge and capped at a third of
            // the panel width.
            ctx.method_51433(field_22793, t, panelX + panelW - 8 - field_22793.method_1727(t), hy, 0xFFFFFF, false)
        }
        // Content clipped
        ctx.method_44379(panelX + 1, contentTop, panelX + panelW - 1, contentBottom)
        // Only drawing is clipped here; hits added by the body are not, which is why rowHit clips
        // them itself.
        drawBody(ctx, mouseX, mouseY, delta)
        ctx.method_44380()
        drawFooter(ctx, mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    open fun onBack() { HUi.click(); field_22787?.method_1507(parent) }

    override fun method_25421() = false

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // A focused field gets the key first, and handling stops once it consumes it.
        if (fields.any { it.focused && it.keyPressed(keyCode) }) return true
        // While a field is focused, Escape only unfocuses the first one found; a further press
        // goes back.
        if (keyCode == 256) { // escape
            val f = fields.firstOrNull { it.focused }
            if (f != null) { f.focused = false; return true }
            onBack(); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // every field sees the click, not just the first one that takes it
            var tookFocus = false
            fields.forEach { if (it.click(mouseX, mouseY)) tookFocus = true }
            // Returning here keeps a click on a field from also firing a hit underneath it.
            if (tookFocus) return true
            // Only the newest matching hit runs.
            for (h in hits.asReversed()) {
                if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                    h.action(); return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // The character goes to the first field that accepts it, and no later field sees it.
        if (fields.any { it.charTyped(chr) }) return true
        return super.method_25400(chr, modifiers)
    }

    // ── Row helpers ───────────────────────────────────────────────────────────────

    /** Compact modern button — see [HUi.button]. */
    protected fun btn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
                      base: Int, label: String, enabled: Boolean = true, action: () -> Unit) {
        HUi.button(ctx, field_22793, x, y, w, h, mouseX, mouseY, base, label, enabled)
        // A disabled button is drawn but registers no hit, so a click there falls through to older
        // hits beneath it.
        if (enabled) hits.add(Hit(x, y, w, h) { HUi.click(); action() })
    }

    /** Invisible hit rect routed through the click handler. */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits.add(Hit(x, y, w, h) { HUi.click(); action() })
    }

    /** hit(x,y,w,h) clipped to [top, bottom] so only visible rows are active. */
    protected fun rowHit(x: Int, y: Int, w: Int, h: Int, top: Int, bottom: Int, action: () -> Unit) {
        // With top 76, a row at y 70 with h 20 becomes y0 76 and y1 90, a 14 px hit.
        val y0 = y.coerceAtLeast(top); val y1 = (y + h).coerceAtMost(bottom)
        // Slivers under 4 px tall get no hit, so a barely visible edge row cannot catch clicks.
        if (y1 - y0 < 4) return
        hits.add(Hit(x, y0, w, y1 - y0) { HUi.click(); action() })
    }

    /** Compact label + range slider + numeric readout, all in one height×width row.
     *  Click or drag anywhere on the track to set the value (snapped to [step]). */
    protected fun slider(ctx: class_332, x: Int, y: Int, w: Int, label: String, value: Double,
                         min: Double, max: Double, step: Double, mouseX: Int, set: (Double) -> Unit) {
        // The row uses a fixed 106 px label column and a 42 px readout, and the track takes the
        // rest with a minimum of 20 px.
        val h = 14; val lw = 106; val vw = 42
        val tx = x + lw; val tw = (w - lw - vw).coerceAtLeast(20)
        ctx.method_25303(field_22793, HUi.trimW(field_22793, "§7$label", lw - 6),
            x, cy(y, h), 0xFFFFFF)
        // track
        ctx.method_25294(tx, y + 4, tx + tw, y + h - 4, 0x66000000)
        ctx.method_25294(tx, y + 4, tx + tw, y + 5, 0x33FFFFFF)
        val frac = ((value - min) / (max - min)).coerceIn(0.0, 1.0)
        // With tw 152, value 25, min 0 and max 100, frac is 0.25 and fillW is 38, so the thumb
        // sits at tx + 38.
        val fillW = (tw * frac).toInt()
        if (fillW > 0) GameUi.soft(ctx, tx, y + 4, tx + fillW, y + h - 4, -0xD36B4, 1.08f, 0.88f)
        val thumbX = tx + fillW
        ctx.method_25294(thumbX - 2, y + 1, thumbX + 2, y + h - 1, -1)
        // readout
        val vtxt = if (value == Math.floor(value)) value.toLong().toString() else "%.2f".format(Locale.ROOT, value).trimEnd('0').trimEnd('.')
        ctx.method_25303(field_22793, HUi.trimW(field_22793, "§f$vtxt", vw - 4),
            tx + tw + 6, cy(y, h), 0xFFFFFF)

        // Incoming values are snapped to step. With step 0.5, v 2.3 rounds 4.6 to 5, giving 2.5,
        // which is then clamped to the range.
        val drag = SliderDrag(tx, tw, min, max) { v ->
            val snapped = (Math.round(v / step) * step).coerceIn(min, max)
            set(snapped)
        }
        // The hit extends 4 px past each end of the track so the extremes are easy to grab.
        hits.add(Hit(tx - 4, y, tw + 8, h) {
            HUi.click()
            // Holding the drag makes later mouse-drag events update this slider until release.
            sliderHeld = drag
            drag.set(drag.min + ((mouseX - tx).toDouble() / tw) * (drag.max - drag.min))
        })
    }
    @Environment(EnvType.CLIENT)
    private class SliderDrag(val x: Int, val w: Int, val min: Double, val max: Double, val set: (Double) -> Unit)
    private var sliderHeld: SliderDrag? = null

    // ── Scrollable-list helpers ───────────────────────────────────────────────────
    private val smooth = SmoothScroll(18f)
    private var scrollPx = 0
    /**
     * Setting scroll jumps the smoother without animation, while reading it returns the current
     * animated offset.
     */
    protected var scroll: Int get() = scrollPx; set(v) { scrollPx = v; smooth.jump(v) }
    private var dragging = false
    private var dragOffset = 0
    /**
     * These fields are written by scrollbar() each frame and read by the input handlers.
     */
    private var barX = 0; private var barY = 0; private var barH = 0; private var barContent = 0; private var barView = 0

    protected fun scrollbar(ctx: class_332, x: Int, y: Int, h: Int, contentH: Int, viewH: Int) {
        barX = x; barY = y; barH = h; barContent = contentH; barView = viewH
        // When the content fits, the scroll resets to 0 and no bar is drawn.
        if (contentH <= viewH) { if (scroll != 0) scroll = 0; return }
        val thumbH = (h * viewH / contentH).coerceAtLeast(12)
        val maxScroll = contentH - viewH
        // With h 100, viewH 100 and contentH 400, thumbH is 25 and maxScroll is 300, so scroll 150
        // puts the thumb at y + 37. The Long product guards against Int overflow.
        val thumbY = y + ((h - thumbH).toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(ctx, x, y, h, thumbY, thumbH, dragging)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        val sh = sliderHeld
        // A held slider takes the drag ahead of the scrollbar.
        if (sh != null) { sh.set(sh.min + ((mouseX - sh.x) / sh.w) * (sh.max - sh.min)); return true }
        if (dragging && barContent > barView) {
            val thumbH = (barH * barView / barContent).coerceAtLeast(12)
            val travel = (barH - thumbH).coerceAtLeast(1)
            // Subtracting dragOffset keeps the grab point under the cursor while the thumb moves.
            val rel = (mouseY - barY - dragOffset).coerceIn(0.0, travel.toDouble())
            smooth.drag((rel / travel * (barContent - barView)).toInt()); return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any release ends a scrollbar drag.
        dragging = false
        val hadSlider = sliderHeld != null
        sliderHeld = null
        // onSliderReleased fires only when a slider was held, and the release is then consumed.
        if (hadSlider) { onSliderReleased(); return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    /** Fired once when a slider drag finishes — default is a no-op. */
    open fun onSliderReleased() {}

    protected fun scrollbarClicked(mouseX: Double, mouseY: Double): Boolean {
        if (barContent <= barView) return false
        // The click is rejected without changing state when nothing overflows or the pointer is
        // outside the strip from barX - 2 to barX + 6.
        if (mouseX < barX - 2 || mouseX > barX + 6 || mouseY < barY || mouseY > barY + barH) return false
        val thumbH = (barH * barView / barContent).coerceAtLeast(12)
        val travel = (barH - thumbH).coerceAtLeast(1)
        val thumbY = barY + (travel.toLong() * scroll / (barContent - barView)).toInt()
        // A press on the thumb keeps the grab offset; a press on the track centers the thumb on
        // the cursor and jumps there.
        dragOffset = if (mouseY in thumbY.toDouble()..(thumbY + thumbH).toDouble()) (mouseY - thumbY).toInt() else thumbH / 2
        dragging = true
        smooth.drag(((mouseY - barY - dragOffset).coerceIn(0.0, travel.toDouble()) / travel * (barContent - barView).toDouble()).toInt())
        return true
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // The wheel is consumed only when the recorded content overflows the view.
        if (barContent > barView) { smooth.wheel(vAmount); return true }
        return super.method_25401(mouseX, mouseY, hAmount, vAmount)
    }

    // ── minor shims ────────────────────────────────────────────────────────────────
    protected fun cy(y: Int, h: Int) = HUi.centerY(field_22793, y, h)
    protected fun trim(s: String, maxW: Int): String = HUi.trimW(field_22793, s, maxW)
}
