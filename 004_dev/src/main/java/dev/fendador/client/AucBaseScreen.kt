package dev.fendador.client

import dev.melrito.client.GameUi
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Shared panel shell: themed card + clickable title/back, themed buttons, scroll viewport. */
@Environment(EnvType.CLIENT)
abstract class AucBaseScreen(private val heading: String, private val parent: class_437?) : class_437(class_2561.method_43470(heading)) {
    protected var panelX = 0
    protected var panelY = 0
    protected var panelW = 0
    protected var panelH = 0
    /** Status line shown bottom-left of the card. */
    protected var status = ""

    protected val hits = ArrayList<AucHit>()
    private var clipTop = Int.MIN_VALUE
    private var clipBottom = Int.MAX_VALUE

    /** Overridable so a subclass can set its own panel width. */
    protected open fun panelWidth(): Int = 430
    protected fun panelHeight(): Int = HEADER_H + contentHeight() + FOOTER_H
    private var scrollCur = 0f
    private var scrollTarget = 0f
    private var lastNs = 0L
    private var maxPage = 0

    /** Body scroll position; setting it jumps there without easing. */
    protected var pageScroll: Int
        get() = scrollCur.toInt()
        set(v) { scrollCur = v.toFloat(); scrollTarget = v.toFloat() }

    /**
     * Clamped to at least 1 so scroll maths never divides by or sizes against zero.
     */
    protected val viewH: Int get() = (panelH - HEADER_H - FOOTER_H).coerceAtLeast(1)
    protected val bodyTop: Int get() = panelY + HEADER_H - pageScroll
    /** First content row of the scrolling body section. */
    protected val contentTop: Int get() = panelY + HEADER_H
    /** One past the last content row of the scrolling body section. */
    protected val contentBottom: Int get() = panelY + panelH - FOOTER_H
    protected val contentLeft: Int get() = panelX + 8
    protected val contentRight: Int get() = contentLeft + contentW
    /**
     * The content width subtracts an 8 px margin on each side and 6 px reserved for the scrollbar,
     * which is drawn at panelW - 6.
     */
    protected val contentW: Int get() = panelW - 8 * 2 - 6
    protected val footerY: Int get() = panelY + panelH - FOOTER_H + 4

    /** UI-scale factor: panel auto-fits a small viewport. */
    private var sc = 1f
    /** Viewport in scaled (GUI) coords — mouse events are converted to this, matching drawing. */
    private val vw get() = (field_22789 / sc).toInt()
    private val vh get() = (field_22790 / sc).toInt()
    /** True mouse coords (full screen), for drawing overlays outside the scaled card. */
    protected var realMouseX = 0; private set
    protected var realMouseY = 0; private set

    /** Whether this screen pauses the game behind it (false = a plain overlay). */
    override fun method_25421(): Boolean = false

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        super.method_25394(context, realX, realY, delta)
        syncLocal() // reconcile optimistic slider/field tweaks once the server snapshot lands
        // Fit the panel to a small viewport, only ever shrink.
        sc = Math.min(1f, (field_22789 - 8f) / (panelWidth() + 8))
        sc = sc.coerceAtLeast(0.4f)
        realMouseX = realX
        realMouseY = realY
        // Mouse coords are divided by the same factor the pose stack is scaled by, so hit tests
        // and drawing share one coordinate space.
        val mx = (realX / sc).toInt()
        val my = (realY / sc).toInt()
        context.method_51448().method_22903()
        context.method_51448().method_22905(sc, sc, 1f)
        // The panel is fitted into the scaled viewport with a 10 px margin on each side, then
        // centred.
        panelW = panelWidth().coerceAtMost(vw - 20)
        panelH = panelHeight().coerceAtMost(vh - 20)
        panelX = (vw - panelW) / 2
        panelY = (vh - panelH) / 2

        val contentH = contentHeight()
        // maxPage is 0 when the content fits, and that also disables the scrollbar and wheel
        // scrolling.
        maxPage = (contentH - viewH).coerceAtLeast(0)
        // Both scroll values are re-clamped every frame because contentHeight() or the viewport
        // may have shrunk since the last frame.
        scrollTarget = scrollTarget.coerceIn(0f, maxPage.toFloat())
        scrollCur = scrollCur.coerceIn(0f, maxPage.toFloat())
        // Framerate-independent smooth scroll.
        val now = System.nanoTime()
        // The first frame gets dt 0, and dt is capped at 0.1 s so a stall cannot make the scroll
        // leap.
        val dt = if (lastNs == 0L) 0f else ((now - lastNs) / 1_000_000_000f).coerceAtMost(0.1f)
        lastNs = now
        // This is exponential easing, so the pace is the same at any frame rate. At 60 fps (dt ≈
        // 0.0167) each frame covers 1 - e^-0.267 ≈ 23% of the remaining distance.
        scrollCur += (scrollTarget - scrollCur) * (1f - Math.exp((-dt * 16f).toDouble()).toFloat())
        // Snap once within half a pixel, otherwise the easing would approach the target forever.
        if (Math.abs(scrollTarget - scrollCur) < 0.5f) scrollCur = scrollTarget

        // Hits, sliders, the scrollbar callback and the pending dropdown are rebuilt from scratch
        // by every frame's drawing. Anything not drawn this frame cannot be clicked.
        hits.clear()
        sliders.clear()
        barApply = null
        pendingDropdown = null
        clipTop = Int.MIN_VALUE; clipBottom = Int.MAX_VALUE
        AucUi.drawPanel(context, panelX, panelY, panelW, panelH)
        // ── Header: clickable back + title. ──
        val backTxt = if (parent == null) "‹ ESC" else "‹ Back"
        context.method_51433(field_22793, backTxt, panelX + 8, panelY + 7, 0x8A8A92, false)
        hits.add(AucHit(panelX + 4, panelY + 3, AucUi.width(backTxt) + 8, 14) { back() })
        GameUi.title(context, field_22793, AucUi.trimW(heading, panelW - 160).uppercase(), panelX + panelW / 2, panelY + 7)
        drawHeaderExtra(context, mx, my)

        // ── Body (scroll-clipped). ──
        // Hits and sliders recorded by the body are marked so they only react while the mouse is
        // inside the content region, never through the header/footer.
        bodyHitFrom = hits.size
        bodySliderFrom = sliders.size
        // Widgets created while drawing the body capture this band, so their clicks only count
        // inside the visible content strip. The band is reset afterwards so header and footer
        // widgets are unbounded.
        clipTop = contentTop - 2; clipBottom = contentBottom + 2
        GameUi.scissor(context, sc, panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2)
        drawBody(context, mx, my, delta)
        context.method_44380()
        clipTop = Int.MIN_VALUE; clipBottom = Int.MAX_VALUE
        bodyHitTo = hits.size
        bodySliderTo = sliders.size
        // The scrollbar is drawn after the scissor is removed so it is not clipped. Dragging it
        // only moves the target, and the easing carries the view there.
        if (maxPage > 0) scrollbar(context, panelX + panelW - 6, contentTop, viewH, contentH, viewH, pageScroll) { v ->
            scrollTarget = v.toFloat().coerceIn(0f, maxPage.toFloat())
        }

        // Drop the typing field once its widget has not been drawn for a while.
        if (editKey != null && System.currentTimeMillis() - editSeen > 500L) cancelEdit()

        // ── Footer: page-specific actions + status line. ──
        drawFooter(context, mx, my)
        if (status.isNotEmpty()) context.method_51433(field_22793, AucUi.trimW(status, panelW - 130), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)

        // Open dropdown renders last so it layers over the footer/body, then its backdrop closes it.
        drawDropdown(context, mx, my)
        // The scale is popped before drawOverlay, so overlays use real screen coords
        // (realMouseX/Y).
        context.method_51448().method_22909()
        drawOverlay(context, mx, my)
    }

    protected abstract fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float)
    /** Total scrollable content height for the body (each page reports its own). */
    protected open fun contentHeight(): Int = 180
    protected open fun drawHeaderExtra(context: class_332, mouseX: Int, mouseY: Int) {}
    protected open fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {}
    /** Drawn last, after the card's scaling is undone. */
    protected open fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {}

    /** A live button: hover tint + a clickable hit. Returns whether the cursor is over it. */
    protected fun button(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, base: Int, label: String, enabled: Boolean = true, action: () -> Unit): Boolean {
        val over = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        GameUi.button(context, field_22793, x, y, w, h, label, if (enabled) AucUi.style(base) else GameUi.Style.SECONDARY, if (enabled) mouseX else -1, if (enabled) mouseY else -1)
        if (enabled) hits.add(AucHit(x, y, w, h, clipTop, clipBottom) { AucUi.click(); action() })
        return over
    }

    /** A clickable region with no visuals of its own (icons, swatches, thumbnails draw themselves). */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits.add(AucHit(x, y, w, h, clipTop, clipBottom) { AucUi.click(); action() })
    }

    /** Like [hit] but plays no click — for high-frequency picks (e.g. a colour swatch during a drag). */
    protected fun silentHit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits.add(AucHit(x, y, w, h, clipTop, clipBottom, action))
    }

    // ── Dropdowns ──
    /** Currently-open dropdown id, or null when all are closed. */
    protected var openDropdown: String? = null; private set
    private var pendingDropdown: PendingDropdown? = null

    @Environment(EnvType.CLIENT)
    private class PendingDropdown(val x: Int, val y: Int, val w: Int, val options: List<Pair<String, String>>, val selected: String, val onPick: (String) -> Unit)
    @Environment(EnvType.CLIENT)
    private class SliderReg(val key: String, val x: Int, val y: Int, val w: Int, val h: Int, val min: Double, val max: Double, val step: Double, val vx: Int, val vw: Int, val value: Double, val clipTop: Int, val clipBottom: Int, val commit: (Double) -> Unit) {
        fun inBand(my: Double): Boolean = my >= clipTop && my < clipBottom
    }

    /** Hook fired when a dropdown opens. */
    protected open fun onDropdownOpened() {}

    /**
     * Closed dropdown: label + value + ▼. Click toggles open; the option list is drawn on top at the
     * end of the frame; picking runs [onPick] and closes. Only one dropdown is open at a time.
     */
    protected fun dropdown(context: class_332, key: String, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, label: String, options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit) {
        val open = openDropdown == key
        val shown = options.firstOrNull { it.first == selected }?.second ?: selected
        val hov = mouseX in x until (x + w) && mouseY in y until (y + h)
        GameUi.soft(context, x, y, x + w, y + h, if (hov || open) 0xFF27272C.toInt() else 0xFF141417.toInt())
        GameUi.frame(context, x, y, w, h, if (open) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        val caretWidth = AucUi.width(if (open) "▲" else "▼")
        val textW = (w - 10 - caretWidth).coerceAtLeast(10)
        context.method_51433(field_22793, AucUi.trimW(if (label.isBlank()) "§f$shown" else "§7$label §f$shown", textW), x + 5, AucUi.centerY(y, h), 0xFFFFFF, false)
        context.method_51433(field_22793, "§7${if (open) "▲" else "▼"}", x + w - caretWidth - 4, AucUi.centerY(y, h), 0xC8C8CC, false)
        // Opening a dropdown abandons any in-progress typing without committing it.
        hits.add(AucHit(x, y, w, h, clipTop, clipBottom) { AucUi.click(); if (open) openDropdown = null else { openDropdown = key; cancelEdit(); onDropdownOpened() } })
        if (open) pendingDropdown = PendingDropdown(x, y + h, w, options, selected, onPick)
    }

    /** Draws the open dropdown list + a backdrop that closes it on outside click. */
    private fun drawDropdown(context: class_332, mx: Int, my: Int) {
        val d = pendingDropdown ?: return
        val rowH = 14
        val listH = d.options.size * rowH + 2
        // The list flips above the box when it would overrun the scaled viewport bottom. Five
        // options give 5*14+2 = 72 px. The flipped top is kept at least 2 px below the screen top.
        val flip = d.y + listH > vh - 4
        val ddY = if (flip) (d.y - rowH - listH).coerceAtLeast(2) else d.y
        val res = context.method_51448()
        // Pending geometry is flushed first, so that the list drawn at z 400 cannot be overdrawn
        // by batched body quads.
        context.method_51452() // flush what is drawn so far before lifting the list
        res.method_22903()
        res.method_46416(0f, 0f, 400f) // keep the dropdown above the body and footer
        try {
            context.method_25294(0, 0, vw, vh, 0x66000000)
            // The backdrop is added after every other hit and before the option rows. Clicks scan
            // hits in reverse, so an option beats the backdrop and the backdrop beats everything
            // beneath it.
            hits.add(AucHit(0, 0, vw, vh) { openDropdown = null }) // backdrop closes on outside click
            GameUi.frame(context, d.x - 1, ddY - 1, d.w + 2, listH + 2, 0xFF08080A.toInt())
            GameUi.soft(context, d.x, ddY, d.x + d.w, ddY + listH, 0xFF1E1E22.toInt())
            GameUi.frame(context, d.x, ddY, d.w, listH, 0xFF303036.toInt())
            d.options.forEachIndexed { i, (value, label) ->
                val ly = ddY + 1 + i * rowH
                val over = mx in d.x until (d.x + d.w) && my in ly until (ly + rowH)
                val sel = value == d.selected
                if (over) context.method_25294(d.x + 1, ly, d.x + d.w - 1, ly + rowH, 0xFF27272C.toInt())
                if (sel) context.method_25294(d.x + 1, ly, d.x + 3, ly + rowH, 0xFFF2C94C.toInt())
                context.method_51433(field_22793, AucUi.trimW(if (sel) "§f$label" else "§7$label", d.w - 10), d.x + 7, AucUi.centerY(ly, rowH), if (sel) 0xFFFFFF else 0xC8C8CC, false)
                hits.add(AucHit(d.x, ly, d.w, rowH) { AucUi.click(); openDropdown = null; d.onPick(value) })
            }
        } finally {
            // Flushing and popping happen in finally so a throw inside the list still leaves the
            // pose stack balanced.
            context.method_51452()
            res.method_22909()
        }
    }

    /** Wrapping row of value-chips. Returns the height it used. */
    protected fun chipRow(context: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int, mouseY: Int, options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit): Int {
        var cx = x; var cy = y
        val h = 14
        for ((value, label) in options) {
            val w = AucUi.width(label) + 14
            // A chip wraps only when it is not first on its line. A chip wider than the whole row
            // is still placed instead of looping onto empty lines.
            if (cx + w > maxRight && cx > x) { cx = x; cy += h + 4 }
            button(context, cx, cy, w, h, mouseX, mouseY, if (selected == value) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label) { onPick(value) }
            cx += w + 4
        }
        // The result is the full height including the last line. Three lines give 2*(14+4)+14 =
        // 50.
        return (cy - y) + h
    }

    /** Height a [chipRow] of [options] would use in [available] (for callers laying out below it). */
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        // This mirrors chipRow's wrapping with x measured from 0. The two must stay in step or
        // layouts below a chip row will overlap it.
        var x = 0; var lines = 1
        for ((_, label) in options) {
            val w = AucUi.width(label) + 14
            if (x + w > available && x > 0) { x = 0; lines++ }
            x += w + 4
        }
        // Each line is 14 px with a 4 px gap between lines. Two lines give 2*14+4 = 32.
        return lines * 14 + (lines - 1) * 4
    }

    // ── Sliders: draw(+register for a click-to-type edit door), drag-to-SCRUB, click-VALUE-to-type ──
    private val sliders = ArrayList<SliderReg>()
    /** Index ranges of [hits] and [sliders] recorded by the body; those only react while the mouse
     *  is inside the content region. */
    private var bodyHitFrom = 0
    private var bodyHitTo = 0
    private var bodySliderFrom = 0
    private var bodySliderTo = 0
    /** Whether the mouse is inside the scissored content region. */
    protected fun insideContent(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= panelX + 1 && mouseX < panelX + panelW - 1 && mouseY >= contentTop - 2 && mouseY < contentBottom + 2
    /** Valid to act on for hit-index [i]: header/footer hits are always clickable; body hits only
     *  when the mouse is inside the content region. */
    private fun clickable(i: Int, mx: Double, my: Double): Boolean =
        i !in bodyHitFrom until bodyHitTo || insideContent(mx, my)
    /** The slider currently being dragged (grab anywhere, value follows the mouse). */
    private var dragSlider: String? = null
    /** Registration of the slider being dragged, so it keeps tracking even past the track's bounds. */
    private var dragReg: SliderReg? = null
    /** Optimistic local slider values: a drag instantly RENDERS the local value, and the commit fires
     *  once on release. Entries are dropped when a server snapshot with a changed stamp arrives while
     *  no drag/edit is active. */
    private val local = HashMap<String, Double>()
    private var seenStamp = 0L

    private fun syncLocal() {
        val stamp = AucClientState.stamp
        if (stamp == seenStamp) return
        // The stamp is recorded only when nothing is being dragged or typed. A snapshot arriving
        // mid-drag is therefore reconciled on the first frame after release, not lost.
        if (dragSlider == null && editKey == null) { seenStamp = stamp; local.clear() }
        // during an active drag/edit keep the local values — mid-move snapshots would fight them
    }

    /** The displayed slider value: optimistic local first, else the server snapshot value. */
    protected fun sliderValue(key: String, serverValue: Double): Double = local[key] ?: serverValue

    /**
     * Slider: label + draggable track + value box. Drag it from anywhere on the track; click the VALUE
     * box to type exact numbers (Enter/blur applies, out-of-range is clamped to the nearest valid).
     * Returns the row height (scroll callers advance by this).
     */
    protected fun slider(
        context: class_332, key: String, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int,
        label: String, value: Double, min: Double, max: Double, step: Double,
        format: (Double) -> String = { num(it) }, commit: (Double) -> Unit,
    ): Int {
        val h = 14
        // The optimistic value is clamped too, since min or max may have changed in a newer
        // snapshot.
        val disp = sliderValue(key, value).coerceIn(min, max)
        val labelW = (w * 42 / 100).coerceAtMost(AucUi.width(label) + 6)
        context.method_51433(field_22793, AucUi.trimW(label, labelW), x, AucUi.centerY(y, h), 0xC8C8CC, false)

        if (editKey == key) { // typing: keep the field alive while it is drawn
            editSeen = System.currentTimeMillis()
            val ex = x + labelW + 4
            val availW = (x + w - ex).coerceAtLeast(40)
            val hintText = "§8${num(min)}–${num(max)}"
            // The range hint appears only when at least 140 px are free. Below that the whole
            // width goes to the entry box.
            val hintW = if (availW >= 140) AucUi.width(hintText) + 6 else 0 // only show the range hint when there's room
            val boxW = (availW - hintW).coerceAtLeast(40)
            numField.setBounds(ex, y, boxW, h)
            numField.render(context)
            if (hintW > 0) context.method_51433(field_22793, AucUi.trimW(hintText, hintW - 4), ex + boxW + 4, AucUi.centerY(y, h), 0x8A8A92, false)
            return h
        }
        val vStr = format(disp)
        // The value box is capped at a third of the row so a long formatted value cannot squeeze
        // the track below its 20 px minimum.
        val vBoxW = (AucUi.width(vStr) + 8).coerceAtMost(w / 3)
        val tx = x + labelW + 4
        val trackW = (w - labelW - vBoxW - 8).coerceAtLeast(20)
        val vx = tx + trackW + 4
        // The value box is recomputed from where the track ends, so it absorbs rounding and the
        // track's minimum width.
        val vBoxW2 = (x + w - vx).coerceAtLeast(1) // value box takes the rest of the row
        context.method_25294(tx, y + 4, tx + trackW, y + h - 4, 0x66000000)
        context.method_25294(tx, y + 4, tx + trackW, y + 5, 0x33FFFFFF)
        // A degenerate range (max <= min) draws an empty track instead of dividing by zero.
        val frac = if (max <= min) 0.0 else (disp - min) / (max - min)
        val fillW = (trackW * frac).toInt().coerceIn(0, trackW)
        if (fillW > 0) context.method_25296(tx, y + 4, tx + fillW, y + h - 4, 0xFFF2C94C.toInt(), 0xFFC99A2E.toInt())
        context.method_25294(tx + fillW - 2, y + 2, tx + fillW + 2, y + h - 2, 0xFFFFFFFF.toInt())
        // Value door: highlight on hover to signal it's typable.
        val vHover = mouseX in vx until (vx + vBoxW2) && mouseY in y until (y + h) && insideContent(mouseX.toDouble(), mouseY.toDouble())
        if (vHover) { context.method_25294(vx, y + 1, vx + vBoxW2, y + h - 1, 0x44000000); context.method_25294(vx, y + h - 2, vx + vBoxW2, y + h - 1, 0xFFF2C94C.toInt()) }
        context.method_51433(field_22793, AucUi.trimW(vStr, vBoxW2 - 4), vx + 2, AucUi.centerY(y, h), if (vHover) 0xFFF2C94C.toInt() else 0xFFFFFF, false)
        // Register the row: track = drag, value = type.
        sliders.add(SliderReg(key, tx, y, trackW, h, min, max, step, vx, vBoxW2, disp, clipTop, clipBottom, commit))
        return h
    }

    /** A standalone typable number box (no slider) with click-to-type semantics; returns nothing. */
    protected fun numBox(
        context: class_332, key: String, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
        value: Double, min: Double, max: Double, format: (Double) -> String = { num(it) },
        commit: (Double) -> Unit,
    ) {
        val disp = sliderValue(key, value).coerceIn(min, max)
        if (editKey == key) {
            editSeen = System.currentTimeMillis()
            numField.setBounds(x, y, w, h)
            numField.render(context)
        } else {
            val hov = mouseX in x until (x + w) && mouseY in y until (y + h) && insideContent(mouseX.toDouble(), mouseY.toDouble())
            context.method_25294(x, y, x + w, y + h, if (hov) 0xFF27272C.toInt() else 0xFF101013.toInt())
            GameUi.frame(context, x, y, w, h, if (hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            GameUi.centerText(context, field_22793, AucUi.trimW(format(disp), w - 4), x, y, w, h, if (hov) 0xFFF2C94C.toInt() else 0xFFFFFF)
        }
        // A number box registers as a slider whose track and value door are the same box.
        // sliderValueAt is tested before sliderAt, so a click always opens typing and never drags.
        sliders.add(SliderReg(key, x, y, w, h, min, max, 1.0, x, w, disp, clipTop, clipBottom, commit))
    }

    // ── Typing: a slider whose VALUE is clicked opens this field; Enter/blur clamps + commits. ──
    private val numField = AucField(maxLength = 14)
    private var editKey: String? = null // key of the slider/box being typed into (one at a time)
    /** Last time the open field was drawn; it is cancelled once this goes stale. */
    private var editSeen = 0L

    /**
     * Whole numbers print without decimals, for example 3.0 gives "3", and the rest print with
     * two, for example 2.5 gives "2.50". Infinity satisfies floor(v) == v, hence the isInfinite
     * guard before toLong.
     */
    protected fun num(v: Double): String =
        if (v == kotlin.math.floor(v) && !v.isInfinite()) v.toLong().toString()
        else String.format(Locale.ROOT, "%.2f", v)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 is ESC. An open dropdown consumes it before the typing field or back() can.
        if (keyCode == 256 && openDropdown != null) { openDropdown = null; return true } // ESC closes dropdowns
        if (editKey != null) { // while typing, the field takes every key
            numField.keyPressed(keyCode)
            // If the key left the field unfocused without committing through onCommit, the edit
            // session is closed here.
            if (editKey != null && !numField.focused) cancelEdit()
            return true
        }
        if (keysHandled(keyCode)) return true // page text fields (search/name) get keys before ESC-back
        if (keyCode == 256) { back(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (editKey != null) {
            // Only digits, '.' and '-' reach the field. Every other char is swallowed while typing
            // so page shortcuts do not fire.
            if (chr in '0'..'9' || chr == '.' || chr == '-') numField.charTyped(chr)
            return true
        }
        if (charsHandled(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /** Page key handling for an active text field (default: none). */
    protected open fun keysHandled(keyCode: Int): Boolean = false
    /** Page char handling for an active text field (default: none). */
    protected open fun charsHandled(chr: Char): Boolean = false

    /** Pixel scrollbar on the card edge: call after the body from a screen's render loop. */
    private var barX = 0; private var barY = 0; private var barH = 0; private var barContentH = 0; private var barViewH = 0
    private var barThumbY = 0; private var barThumbH = 0
    private var barApply: ((Int) -> Unit)? = null
    private var barGrab = -1 // -1 = not dragging; else mouse-offset within the thumb at grab time

    protected fun scrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int, scroll: Int, apply: (Int) -> Unit) {
        val geo = AucUi.drawScrollbar(context, x, y, h, contentHeight, viewHeight, scroll) ?: return
        barX = x; barY = y; barH = h; barContentH = contentHeight; barViewH = viewHeight
        barThumbY = geo[1]; barThumbH = geo[3]; barApply = apply
    }
    private fun overScrollbar(mx: Double, my: Double): Boolean =
        barApply != null && mx >= barX - 3 && mx < barX + 6 && my >= barY && my < barY + barH
    private fun applyScrollbar(my: Double) {
        val apply = barApply ?: return
        val travel = (barH - barThumbH).coerceAtLeast(1)
        val maxScroll = (barContentH - barViewH).coerceAtLeast(0)
        // barGrab keeps the cursor at the same offset within the thumb. For example, with barH
        // 100, thumb 20 and content 500 over view 100, travel is 80 and maxScroll is 400, so rel
        // 40 maps to scroll 200.
        val rel = (my - barY - barGrab).coerceIn(0.0, travel.toDouble())
        apply((rel * maxScroll / travel).toInt())
    }

    private fun sliderAt(mx: Double, my: Double): SliderReg? { // dragging ignores the value door (full row)
        val inside = insideContent(mx, my)
        // The last registration wins, matching draw order. The track accepts 3 px of slack on each
        // side so a grab at either end still counts.
        return sliders.withIndex().lastOrNull { (i, it) -> (mx >= it.x - 3) && (mx <= it.x + it.w + 3) && (my >= it.y) && (my < it.y + it.h) && it.inBand(my) && (i !in bodySliderFrom until bodySliderTo || inside) }?.value
    }
    private fun sliderValueAt(mx: Double, my: Double): SliderReg? { // clicking the value box opens the typer
        val inside = insideContent(mx, my)
        return sliders.withIndex().lastOrNull { (i, it) -> mx >= it.vx && mx < it.vx + it.vw && my >= it.y && my < it.y + it.h && it.inBand(my) && (i !in bodySliderFrom until bodySliderTo || inside) }?.value
    }
    private fun applySlider(reg: SliderReg, mx: Double) {
        // Scrubbing only MOVES the optimistic value; the commit fires once on release.
        val frac = ((mx - reg.x) / reg.w).coerceIn(0.0, 1.0)
        var v = reg.min + frac * (reg.max - reg.min)
        // The value snaps to the nearest multiple of step. With step 0.25, 0.37 becomes
        // round(1.48)*0.25 = 0.25. The clamp that follows stops a snap from leaving [min, max].
        if (reg.step > 0.0) v = Math.round(v / reg.step) * reg.step
        local[reg.key] = v.coerceIn(reg.min, reg.max)
    }

    private fun beginEdit(reg: SliderReg) {
        AucUi.click()
        editKey = reg.key; editReg = reg
        editSeen = System.currentTimeMillis()
        numField.text = num(reg.value)
        numField.focused = true
        numField.onCommit = { commitEdit() }
    }
    private var editReg: SliderReg? = null

    /** Apply the typed value: clamp to [min,max], optimistic-apply, commit, say so. */
    private fun commitEdit() {
        val reg = editReg
        // Thousands separators are stripped, so "1,500" reads as 1500.
        val raw = numField.text.trim().replace(",", "")
        // The session is closed before validation so every outcome, including rejection, ends the
        // edit.
        editKey = null; editReg = null
        numField.focused = false
        numField.clear()
        if (reg == null) return
        // A lone sign or point counts as unfinished input and cancels quietly, with no error
        // status.
        if (raw.isEmpty() || raw == "-" || raw == ".") return // empty/partial entry → cancel
        val typed = raw.toDoubleOrNull()
        // A value that fails to parse leaves the slider value untouched and only sets the error
        // status.
        if (typed == null || typed.isNaN() || typed.isInfinite()) { status = "§cพิมพ์เป็นตัวเลขเท่านั้น"; return }
        val v = typed.coerceIn(reg.min, reg.max)
        local[reg.key] = v
        AucUi.click()
        reg.commit(v)
        status = if (v != typed) "§eค่าที่ตั้งได้คือ ${num(reg.min)}–${num(reg.max)} — ปรับให้เป็น ${num(v)}"
                 else "§aตั้งเป็น ${num(v)} แล้ว"
    }
    private fun cancelEdit() { editKey = null; editReg = null; numField.focused = false; numField.clear() }

    override fun method_25402(realX: Double, realY: Double, buttonId: Int): Boolean {
        val mx = realX / sc
        val my = realY / sc
        if (buttonId == 0) {
            // With a dropdown open, fields, scrollbar and sliders are skipped. Only the hits loop
            // runs, where the list or backdrop catch the click.
            if (openDropdown != null) { /* backdrop hit closes; handled by the hits loop below */ }
            else {
            // A value door is open: a click INSIDE the field belongs to the field; outside commits.
            if (editKey != null) {
                if (numField.mouseClicked(mx, my)) return true
                // A click outside the field commits the typed value and then carries on, so the
                // clicked control also acts.
                commitEdit() // outside → apply then fall through to whatever was clicked
            }
            // Page text fields claim clicks in the content area first.
            if (insideContent(mx, my) && fieldsClicked(mx, my)) return true
            // Scrollbar thumb/track (grab + jump).
            if (overScrollbar(mx, my)) {
                // A grab on the thumb keeps the cursor's offset within it. A click on the track
                // centres the thumb on the cursor, so the view jumps there.
                barGrab = if (my >= barThumbY && my < barThumbY + barThumbH) (my - barThumbY).toInt() else barThumbH / 2
                applyScrollbar(my)
                return true
            }
            // Value box → open the typer. Otherwise grab the slider anywhere → drag.
            sliderValueAt(mx, my)?.let { beginEdit(it); return true }
            // The drag starts by applying the click position immediately, so a plain click on the
            // track also sets the value.
            sliderAt(mx, my)?.let { dragSlider = it.key; dragReg = it; applySlider(it, mx); return true }
            } // end when-dropdown-closed
            // iterate hit regions in reverse so later-drawn overlays win
            for (i in hits.indices.reversed()) {
                val h = hits[i]
                if (h.contains(mx, my) && clickable(i, mx, my)) { h.action(); return true }
            }
        }
        return super.method_25402(realX, realY, buttonId)
    }

    /** Lets a page's text fields claim a click inside the content area before anything else;
     *  returns true when one of its fields takes the click. */
    protected open fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = false

    override fun method_25403(realX: Double, realY: Double, buttonId: Int, deltaX: Double, deltaY: Double): Boolean {
        val mx = realX / sc
        val my = realY / sc
        if (buttonId == 0) {
            if (barGrab >= 0) { applyScrollbar(my); return true }
            // The fresh registration is preferred, since the layout may have moved. dragReg covers
            // frames where the slider was not redrawn, for example after scrolling it out.
            dragSlider?.let { key -> (sliders.firstOrNull { it.key == key } ?: dragReg)?.let { applySlider(it, mx) }; return true }
        }
        return super.method_25403(realX, realY, buttonId, deltaX, deltaY)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, buttonId: Int): Boolean {
        var handled = false
        if (buttonId == 0) {
            if (barGrab >= 0) { barGrab = -1; handled = true }
            dragSlider?.let { key ->
                dragSlider = null
                val reg = sliders.firstOrNull { it.key == key } ?: dragReg
                dragReg = null
                val v = local[key]
                // Exactly one commit is sent per drag, with the last optimistic value. A press
                // with no resulting local value commits nothing.
                if (reg != null && v != null) { AucUi.click(); reg.commit(v) } // one commit per drag
                handled = true
            }
        }
        if (handled) return true
        return super.method_25406(mouseX, mouseY, buttonId)
    }

    /** Scroll the body. While a dropdown is open the wheel is swallowed so the page beneath stays put. */
    final override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        if (openDropdown != null) return true
        if (maxPage <= 0) return super.method_25401(mouseX, mouseY, hAmount, vAmount)
        // Each wheel notch moves the target 24 px. The move is eased, not immediate.
        scrollTarget = (scrollTarget - (vAmount * 24).toFloat()).coerceIn(0f, maxPage.toFloat())
        return true
    }

    /**
     * ESC / back handler: from the root menu it closes AUCTION and returns to gameplay (Esc = exit);
     * with a parent it returns to that screen.
     */
    protected open fun back() {
        // Only the root screen tells the server the menu closed. Nested screens just return to
        // their parent.
        if (parent == null) { AucUi.closeMenu(); AucClientState.sendClose(); field_22787?.method_1507(null) }
        else { AucUi.click(); field_22787?.method_1507(parent) }
    }

    override fun method_25419() {
        // This covers closes that bypass back(), so the server hears about closing the root screen
        // either way.
        if (parent == null) AucClientState.sendClose()
        super.method_25419()
    }

    @Environment(EnvType.CLIENT)
    companion object {
        const val HEADER_H = 26
        const val FOOTER_H = 40
    }
}
