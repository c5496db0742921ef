package dev.lorleza.client

import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * Base screen of the Ixvonor Wiki:
 *  - a centered panel with a header (back button, title, language toggle),
 *  - a clipped body drawn by the subclass,
 *  - a footer with status text,
 *  - in-panel dropdowns, buttons, chips and scrollbars.
 */
@Environment(EnvType.CLIENT)
abstract class WkBaseScreen(
    private val heading: String,
    private val parent: class_437?
) : class_437(class_2561.method_43470(heading)), UiAutoScale {

    override fun uiNeedW(): Int = this.panelWidth() + 16
    /**
     * Height need is capped at 316, so a taller panel does not force the scale down further;
     * panelHeight is then shrunk to the screen.
     */
    override fun uiNeedH(): Int = (this.panelHeight() + 16).coerceAtMost(316)

    protected open fun panelWidth(): Int = 460
    protected open fun panelHeight(): Int = 300

    protected val hits = ArrayList<WkHit>()

    /** Hit range of the body rendered this frame. */
    private var bodyHitFrom = 0
    private var bodyHitTo = 0

    protected var panelX: Int = 0
    protected var panelY: Int = 0
    protected var panelW: Int = 0
    protected var panelH: Int = 0

    protected var status: String = ""

    /** Tooltip lines to draw at the end of this frame. */
    private var hoverLines: List<String>? = null
    private var tooltipX = 0
    private var tooltipY = 0

    private var lastBodyError = 0L
    private var suppressedBodyErrors = 0L

    /** Right edge left free by the header controls (language toggle). */
    protected var headerRight: Int = 0
        private set

    /** Icons queued during the body draw get painted above every widget. */
    private val iconOverlay = ArrayList<(class_332) -> Unit>()

    /** Dropdowns — at most one is open at a time; click-outside closes it. */
    private var openDropdown: String? = null
    /** Dropdown whose list scrolls with the mouse wheel while open. */
    private var scrollDropdown: Dropdown? = null

    /** Last scrollbar drawn this frame: geometry for the click + drag mapping. */
    private var barX = 0; private var barY = 0; private var barH = 0
    private var barContentH = 0; private var barViewH = 0
    private var barThumbY = 0; private var barThumbH = 0
    private var barApply: ((Int) -> Unit)? = null
    private var barGrab = -1


    /* ------------------------------------------------------------------ */
    /*  Geometry: header height, footer height                            */
    /* ------------------------------------------------------------------ */

    protected open fun footerHeight(): Int = 40

    /** Body drawing area [contentTop, contentBottom). */
    protected val contentTop: Int get() = panelY + HEADER_H
    protected val contentBottom: Int get() = panelY + panelH - footerHeight()
    protected val contentLeft: Int get() = panelX + 8
    protected val contentRight: Int get() = panelX + panelW - 8
    protected val contentW: Int get() = panelW - 16
    protected val contentH: Int get() = contentBottom - contentTop

    protected val footerY: Int get() = panelY + panelH - footerHeight() + 4

    @Environment(EnvType.CLIENT)
    companion object {
        // Header height, footer height, and the height of a footer that
        // carries nothing but the status line.
        const val HEADER_H = 26
        const val FOOTER_H = 40
        const val FOOTER_STATUS_ONLY = 18
    }

    /**
     * Returning false keeps the game running while this screen is shown.
     */
    override fun method_25421(): Boolean = false

    /* ------------------------------------------------------------------ */
    /*  Frame                                                             */
    /* ------------------------------------------------------------------ */

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)

        // Panel size is clamped to leave at least 10 px of margin on each side of a small window.
        panelW = this.panelWidth().coerceAtMost(this.field_22789 - 20)
        panelH = this.panelHeight().coerceAtMost(this.field_22790 - 20)
        panelX = (this.field_22789 - panelW) / 2
        panelY = (this.field_22790 - panelH) / 2
        hits.clear()
        hoverLines = null
        // Cleared each frame so a scrollbar not drawn this frame cannot take clicks with last
        // frame's geometry.
        barApply = null
        // Reset each frame; dropdownPanel sets it again only while its list has rows to scroll.
        scrollDropdown = null
        iconOverlay.clear()

        WkUi.drawPanel(context, panelX, panelY, panelW, panelH)

        // Back button in the corner.
        val backLabel = if (parent == null) "§7‹ ESC" else "§7" + WkText.goBack
        context.method_51433(this.field_22793, backLabel, panelX + 8, panelY + 7, 0xC8C8CC, false)
        hits.add(WkHit(panelX + 4, panelY + 3, WkUi.width(backLabel) + 8, 14) { back() })

        // Language toggle at the top right.
        drawLanguageToggle(context, mouseX, mouseY)

        drawHeader(context, mouseX, mouseY)

        // Marks where body hits start so clicks on them can be filtered against the clipped area;
        // bodyHitTo is taken after the clip is popped, so footer and overlay hits fall outside the
        // range.
        bodyHitFrom = hits.size
        context.method_44379(panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2)
        try {
            drawBody(context, mouseX, mouseY, delta)
            flushOverIcons(context)
        } catch (t: Throwable) {
            // One broken screen must never close the whole UI: log it (with a
            // cool-down so a per-frame failure cannot flood the log) and keep
            // the header and footer alive so the player can switch away.
            reportBodyError(t)
            context.method_25300(
                this.field_22793, WkText.renderFailed,
                panelX + panelW / 2, contentTop + 20, 0xFFFFFF
            )
        } finally {
            // The clip is popped in finally so a throwing body cannot leave the scissor active for
            // the footer, overlay and tooltip.
            context.method_44380()
        }
        bodyHitTo = hits.size
        drawFooter(context, mouseX, mouseY)
        if (status.isNotEmpty()) {
            context.method_51433(this.field_22793, WkUi.trimW(status, panelW - 120), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)
        }
        drawOverlay(context, mouseX, mouseY)

        // Tooltip last, on top of everything drawn this frame.
        hoverLines?.let { if (it.isNotEmpty()) {
            val lines = it.map { l -> class_2561.method_43470(l) }
            context.method_51434(this.field_22793, lines, tooltipX, tooltipY)
        } }
    }

    /** Logs a body render failure at most once every 5 seconds, with its stack
     *  trace and the number of failures suppressed in between. */
    private fun reportBodyError(t: Throwable) {
        val now = System.currentTimeMillis()
        // Failures within 5 seconds of the last logged one are only counted; the next logged
        // message reports the count and resets it.
        if (now - lastBodyError < 5000L) {
            suppressedBodyErrors++
            return
        }
        lastBodyError = now
        val extra = if (suppressedBodyErrors > 0) " (and $suppressedBodyErrors more)" else ""
        suppressedBodyErrors = 0L
        LoggerFactory.getLogger("ValnorixWiki")
            .error("screen '${this::class.java.simpleName}' render failed$extra: ${t.message}", t)
    }

    /** TH / EN switch in the header. Skipped when it would take more than a
     *  third of the panel width. */
    private fun drawLanguageToggle(context: class_332, mouseX: Int, mouseY: Int) {
        val thW = WkUi.width("ไทย") + 12
        val enW = WkUi.width("ENG") + 12
        val total = thW + enW + 2
        // Too wide for a third of the panel: the toggle is left out and the header may use the
        // full width up to the right padding.
        if (total > panelW / 3) { headerRight = panelX + panelW - 8; return }
        val x = panelX + panelW - 8 - total
        button(context, x, panelY + 4, thW, 15, mouseX, mouseY,
            if (WkLang.thai) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), "ไทย") { setLanguage(true) }
        button(context, x + thW + 2, panelY + 4, enW, 15, mouseX, mouseY,
            if (WkLang.thai) 0xAA22324E.toInt() else 0xEE3478D8.toInt(), "ENG") { setLanguage(false) }
        // Four px gap left between the header's free area and the toggle.
        headerRight = x - 4
    }

    private fun setLanguage(thai: Boolean) {
        WkLang.thai = thai
        WkLang.logDiagnostics()
        status = ""
    }

    /** Header text; defaults to the heading. */
    protected open fun title(): String = heading

    protected open fun drawHeader(context: class_332, mouseX: Int, mouseY: Int) {
        GameUi.title(
            context, this.field_22793,
            WkUi.trimW(title(), panelW - 160).uppercase(Locale.ROOT),
            panelX + panelW / 2, panelY + 7
        )
    }

    protected abstract fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    protected open fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {}

    /** Drawn after the body — dropdown lists go here so they float above it. */
    protected open fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {}

    /* ------------------------------------------------------------------ */
    /*  Tooltips + the above-widget icon overlay                          */
    /* ------------------------------------------------------------------ */

    /** Queue tooltip lines for this frame; they draw last, above everything
     *  — except while a dropdown is open, so covered items show no tooltip
     *  through the list. */
    protected fun hover(lines: List<String>, mouseX: Int, mouseY: Int) {
        if (openDropdown != null) return
        hoverLines = lines
        tooltipX = mouseX
        tooltipY = mouseY
    }

    /** True while a dropdown list is open. */
    protected fun anyDropdownOpen(): Boolean = openDropdown != null

    /** Queue a draw call to be painted above the body's widgets. */
    protected fun overIcons(draw: (class_332) -> Unit) {
        iconOverlay.add(draw)
    }

    /** Paint the queued icons above everything drawn so far this frame. */
    protected fun flushOverIcons(context: class_332) {
        if (iconOverlay.isEmpty()) return
        // The queue is copied and cleared first so a draw call that queues another icon cannot
        // change the list mid-iteration.
        val queued = ArrayList(iconOverlay)
        iconOverlay.clear()
        // Flushes what is already batched so the icons, lifted to z 250, are drawn over it; the
        // second flush paints them before the pose is popped.
        context.method_51452()
        context.method_51448().method_22903()
        context.method_51448().method_22904(0.0, 0.0, 250.0)
        try {
            for (draw in queued) draw(context)
        } finally {
            context.method_51452()
            context.method_51448().method_22909()
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Widgets in the game style                                         */
    /* ------------------------------------------------------------------ */

    /**
     * Game button. Active buttons carry the [base] ARGB tint so a menu's
     * buttons are color-coded at a glance. Disabled buttons ignore the tint
     * and register no hit. Returns whether the mouse is over an enabled button.
     */
    protected fun button(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        mouseX: Int, mouseY: Int, base: Int, label: String,
        enabled: Boolean = true, action: () -> Unit
    ): Boolean {
        // Disabled buttons never report hover, and are drawn with mouse -1 so they show no hover
        // state.
        val hovered = enabled && mouseX in x until (x + w) && mouseY in y until (y + h)
        // Labels may carry § codes (status colors); strip them — the button's
        // own color scheme paints the text.
        val plain = class_124.method_539(label) ?: label
        GameUi.button(
            context, this.field_22793, x, y, w, h, plain,
            if (enabled) WkUi.style(base) else GameUi.Style.SECONDARY,
            if (enabled) mouseX else -1, if (enabled) mouseY else -1
        )
        if (enabled) hits.add(WkHit(x, y, w, h) { WkUi.click(); action() })
        return hovered
    }

    /** An invisible click region with the usual click sound. */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits.add(WkHit(x, y, w, h) { WkUi.click(); action() })
    }

    /**
     * An invisible click region over a row the body already painted itself.
     * Rows fully outside [clipTop, clipBottom) are skipped; a row split by
     * the clip edge is cropped to its visible part.
     */
    protected fun rowHit(x: Int, y: Int, w: Int, h: Int, clipTop: Int, clipBottom: Int, action: () -> Unit) {
        val top = y.coerceAtLeast(clipTop)
        val bottom = (y + h).coerceAtMost(clipBottom)
        // Empty when the row lies entirely outside the clip, or is zero high.
        if (bottom <= top) return
        hits.add(WkHit(x, top, w, bottom - top) { WkUi.click(); action() })
    }

    /** Wrapping single-choice chips — category rows. Returns the height used. */
    protected fun chipRow(
        context: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int, mouseY: Int,
        options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit
    ): Int {
        var cx = x; var cy = y; val h = 14
        for ((value, label) in options) {
            val w = WkUi.width(label) + 12
            // Wraps only when the row already holds a chip, so a single chip wider than the space
            // still goes on its row instead of looping onto empty rows.
            if (cx + w > maxRight && cx > x) { cx = x; cy += h + 3 }
            button(context, cx, cy, w, h, mouseX, mouseY,
                if (selected == value) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label
            ) { onPick(value) }
            cx += w + 3
        }
        return cy - y + h
    }

    /** Height [chipRow] needs for [options] fitting [available] px. */
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        // Must mirror chipRow's wrapping rule and sizes, or a layout reserving this height
        // overlaps the chips.
        var cx = 0; var rows = 1
        for ((_, label) in options) {
            val w = WkUi.width(label) + 12
            if (cx + w > available && cx > 0) { cx = 0; rows++ }
            cx += w + 3
        }
        // Rows of 14 px with 3 px between them: 3 rows take 48 px.
        return rows * 14 + (rows - 1) * 3
    }

    /* ------------------------------------------------------------------ */
    /*  Dropdowns — in-panel, multi-select, with a clear-all button       */
    /*  at the foot of the list.                                          */
    /* ------------------------------------------------------------------ */

    /** Multi-select state for one dropdown. Selection survives closing. */
    @Environment(EnvType.CLIENT)
    protected class Dropdown(val id: String) {
        val selected = LinkedHashSet<String>()
        var open = false
        /** The list's scroll, smoothed. */
        val sm = SmoothScroll(14f)
        var scroll: Int
            get() = sm.value
            set(v) = sm.jump(v)
        val count get() = selected.size
    }

    protected fun isOpen(d: Dropdown) = openDropdown == d.id

    /** Close any open list. */
    protected fun closeDropdowns() { openDropdown = null }

    /**
     * The closed dropdown button: "label: summary" with a ▼/▲ arrow; a click
     * opens or closes its list and resets the list's scroll.
     */
    protected fun dropdownButton(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        mouseX: Int, mouseY: Int, d: Dropdown, label: String, summary: String
    ) {
        val active = d.count > 0
        val open = isOpen(d)
        val mouseOver = mouseX in x until (x + w) && mouseY in y until (y + h)
        GameUi.soft(
            context, x, y, x + w, y + h,
            if (open || mouseOver) 0xFF27272C.toInt() else 0xFF141417.toInt()
        )
        GameUi.frame(context, x, y, w, h, if (open || active) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        val arrow = if (open) " ▲" else " ▼"
        val arrowW = WkUi.width(arrow)
        val text = if (summary.isBlank()) label else "$label: $summary"
        context.method_51433(
            field_22793, WkUi.trimW(text, w - arrowW - 8),
            x + 4, WkUi.centerY(y, h), 0xFFFFFF, false
        )
        context.method_51433(
            field_22793, arrow, x + w - arrowW - 3,
            WkUi.centerY(y, h), 0xC8C8CC, false
        )
        hits.add(WkHit(x, y, w, h) {
            // Reopening always starts the list at the top.
            WkUi.click(); openDropdown = if (open) null else d.id; d.scroll = 0
        })
    }

    /**
     * The open checklist, drawn above the body with a clear-all and an OK
     * button at its foot. An option may get its own label color from
     * [colorOf], brightened when checked.
     */
    protected fun dropdownPanel(
        context: class_332, mouseX: Int, mouseY: Int, d: Dropdown,
        anchorX: Int, anchorY: Int, options: List<Pair<String, String>>,
        colorOf: ((String) -> Int)? = null, onChange: () -> Unit
    ) {
        if (!isOpen(d) || options.isEmpty()) return
        // Click-away closes — a low hit registered this frame so the
        // option/clear/OK hits above it still win.
        hits.add(WkHit(0, 0, field_22789, field_22790) { openDropdown = null })

        // Two columns once a list has more than nine options.
        val cols = if (options.size > 9) 2 else 1
        val cellW = (options.maxOf { WkUi.width(it.second) } + 24)
            .coerceIn(80, 150)
        val listW = cellW * cols + 8
        val rowH = 14
        // Rows per column rounded up: 13 options in 2 columns give 7 rows, the second column
        // holding 6.
        val rowsPerCol = (options.size + cols - 1) / cols
        val foot = 18
        // Fit the list to the room below the anchor; rows that don't fit
        // scroll with the scrollbar below.
        val room = panelY + panelH - 6 - anchorY - foot - 8
        // At least 3 and at most 11 rows show; the surplus scrolls. A cramped anchor still gets 3
        // rows and may be flipped above.
        val maxRows = (room / rowH).coerceIn(3, 11)
        val shownRows = rowsPerCol.coerceAtMost(maxRows)
        val listH = shownRows * rowH
        val panelH = listH + foot + 8
        var px = anchorX
        var py = anchorY
        if (px + listW > field_22789 - 4) px = (field_22789 - 4 - listW).coerceAtLeast(4)
        // No room below → flip above the anchor.
        if (py + panelH > field_22790 - 4) py = (anchorY - panelH - 16).coerceAtLeast(4)
        val listT = py + 3

        // Lifted above the page's own text and buttons; the body area is
        // dimmed while the header and footer stay bright.
        context.method_51452()
        context.method_51448().method_22903()
        context.method_51448().method_22904(0.0, 0.0, 400.0)
        context.method_25296(panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2,
            0xE6101013.toInt(), 0xE60C0C0E.toInt())
        GameUi.panel(context, px, py, listW, panelH)
        val maxScroll = (rowsPerCol - shownRows).coerceAtLeast(0)
        // The scroll limit is in pixels: maxScroll rows times the row height.
        d.sm.tick(maxScroll * rowH)
        val totalRows = rowsPerCol
        // Rows scroll inside the clip window; per-row visibility below
        // drops clipped rows and crops the hits of partial ones.
        context.method_44379(px, listT, px + listW, listT + listH)
        try {
            for ((i, opt) in options.withIndex()) {
                val (value, label) = opt
                // Options fill column by column, so index 7 of 13 lands in column 1, row 0.
                val col = i / rowsPerCol
                val rowIn = i % rowsPerCol
                val ry = listT + rowIn * rowH - d.scroll
                // A row is skipped only when it lies wholly outside the clip window; with listT
                // 100, listH 154 and rowH 14, a row at ry 90 still draws and its hit is cropped to
                // 100..104 below.
                if (ry + rowH < listT || ry > listT + listH) continue
                val rx = px + 4 + col * cellW
                val on = d.selected.contains(value)
                val hovered = mouseX in rx until (rx + cellW - 4) && mouseY in ry until (ry + rowH)
                if (hovered) context.method_25294(rx, ry, rx + cellW - 4, ry + rowH - 1, 0x7045454C)
                context.method_25294(rx + 1, ry + 3, rx + 9, ry + 11, if (on) 0xFF2E9E5B.toInt() else 0x66172248)
                context.method_25294(rx + 1, ry + 3, rx + 9, ry + 4, 0x44FFFFFF)
                // Check mark inside the box for a selected option.
                if (on) {
                    context.method_51433(field_22793, "§f✔", rx + 2, ry + 3, 0xFFFFFF, false)
                }
                val tint = colorOf?.invoke(value)
                val labelColor = if (tint != null) {
                    if (on) WkUi.brighten(tint, 0.55f)
                    else WkUi.brighten(tint, 0.2f)
                } else if (on) 0xFFFFFF else 0xC8C8CC
                context.method_51433(
                    field_22793, WkUi.trimW(label, cellW - 18),
                    rx + 12, ry + 3, labelColor, false
                )
                val hy0 = maxOf(ry, listT); val hy1 = minOf(ry + rowH, listT + listH)
                if (hy1 > hy0) hits.add(WkHit(rx, hy0, cellW - 4, hy1 - hy0) {
                    WkUi.click()
                    // Toggles: remove returns false for an unchecked option, which is then added.
                    if (!d.selected.remove(value)) d.selected.add(value)
                    onChange()
                })
            }
        } finally { context.method_44380() }
        if (maxScroll > 0) {
            scrollbar(context, px + listW - 4, listT, listH, totalRows * rowH, listH, d.scroll) { d.sm.drag(it) }
            scrollDropdown = d
        } else barApply = null

        val fy = py + listH + 5
        val clearLabel = WkText.clearAll
        val clearW = WkUi.width(clearLabel) + 16
        button(context, px + 4, fy, clearW, 14, mouseX, mouseY, 0xBB3A4056.toInt(), clearLabel) {
            d.selected.clear(); onChange()
        }
        val doneW = WkUi.width("OK") + 16
        button(context, px + listW - doneW - 4, fy, doneW, 14, mouseX, mouseY, 0xEE3478D8.toInt(), "OK") {
            openDropdown = null
        }
        context.method_51452()
        context.method_51448().method_22909()
    }

    /** Wheel eats the scroll while a dropdown is open, so the body behind
     *  the list cannot scroll out from under it. */
    protected fun dropdownScrolled(amount: Double): Boolean {
        if (openDropdown == null) return false
        // The wheel is swallowed even when the open list cannot scroll, so the body never moves
        // while a list is open.
        scrollDropdown?.takeIf { isOpen(it) }?.sm?.wheel(amount)
        return true
    }

    /** Escape folds an open dropdown before it may close the screen. */
    protected fun dropdownEscaped(): Boolean {
        if (openDropdown == null) return false
        openDropdown = null
        return true
    }

    /**
     * Draws a scrollbar and remembers it as this frame's click/drag target;
     * [apply] receives the scroll picked with the mouse.
     */
    protected fun scrollbar(
        context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int,
        scroll: Int, apply: (Int) -> Unit
    ) {
        val thumb = WkUi.drawScrollbar(
            context, x, y, h, contentHeight, viewHeight, scroll
        ) ?: return
        barX = x; barY = y; barH = h
        barContentH = contentHeight; barViewH = viewHeight
        barThumbY = thumb[1]; barThumbH = thumb[3]
        barApply = apply
    }

    private fun overScrollbar(mouseX: Double, mouseY: Double): Boolean =
        barApply != null && mouseX >= barX - 3 && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + barH

    private fun applyScrollbar(mouseY: Double) {
        val apply = barApply ?: return
        val track = (barH - barThumbH).coerceAtLeast(1)
        val range = (barContentH - barViewH).coerceAtLeast(0)
        // Clamped so dragging past either end pins the scroll at 0 or at the full range.
        val off = (mouseY - barY - barGrab).coerceIn(0.0, track.toDouble())
        // Maps the thumb offset linearly onto the scroll range: with track 100, range 300 and
        // offset 25 the scroll is 75. Track is at least 1 so a thumb filling the bar cannot divide
        // by zero.
        apply((off * range / track).toInt())
    }

    /* ------------------------------------------------------------------ */
    /*  Input                                                             */
    /* ------------------------------------------------------------------ */

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // A click-focused text field outranks widgets below it.
            if (openDropdown == null && fieldsClicked(mouseX, mouseY)) return true
            if (overScrollbar(mouseX, mouseY)) {
                // Grabbing on the thumb keeps the pointer's offset inside it; a click on the bare
                // track centres the thumb under the pointer instead.
                barGrab = if (mouseY >= barThumbY && mouseY < barThumbY + barThumbH)
                    (mouseY - barThumbY).toInt() else barThumbH / 2
                applyScrollbar(mouseY)
                return true
            }
            // Latest hit first: it was drawn above the earlier ones.
            for (i in hits.indices.reversed()) {
                val h = hits[i]
                if (!h.contains(mouseX, mouseY)) continue
                if (!clickable(i, mouseX, mouseY)) continue
                h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Override to focus fields on click; return true when one was hit. */
    protected open fun fieldsClicked(mouseX: Double, mouseY: Double) = false

    /** Inside the scrollable body (vertically). */
    protected fun inContent(mouseY: Double): Boolean =
        mouseY >= contentTop && mouseY < contentBottom

    private fun clickable(i: Int, mouseX: Double, mouseY: Double): Boolean {
        // Hits registered before bodyHitFrom or at and after bodyHitTo come from the header,
        // footer or overlay and are never filtered by the body clip; only body hits must also fall
        // inside the visible content area.
        if (i < bodyHitFrom || i >= bodyHitTo) return true          // chrome: back, lang, footer widgets
        return insideContent(mouseX, mouseY)                        // body: must be in the visible area
    }

    /**
     * Body widgets are painted clipped, but their hit regions are plain
     * rectangles — a scrolled item's hit may sit over the header or footer,
     * where clicks belong to other widgets.
     */
    private fun insideContent(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= panelX + 1 && mouseX < panelX + panelW - 1 &&
            mouseY >= contentTop - 2 && mouseY < contentBottom + 2

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // barGrab stays at or above 0 only between a press on the bar and the release, so drags
        // started elsewhere fall through to the default handling.
        if (button == 0 && barGrab >= 0) { applyScrollbar(mouseY); return true }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && barGrab >= 0) { barGrab = -1; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first closes an open dropdown, then goes to a focused field, and only then
        // navigates back.
        if (keyCode == 256 && dropdownEscaped()) return true
        if (keysHandled(keyCode)) return true
        // Key 256 is Escape in GLFW; it walks back to the parent instead of closing everything.
        if (keyCode == 256) { back(); return true }   // ESC; screens navigate instead of closing
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (charsHandled(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /** Consume typing for a focused field; return true to eat the char. */
    protected open fun charsHandled(chr: Char) = false

    /** Return true to consume the key (e.g. a focused text field). */
    protected open fun keysHandled(keyCode: Int) = false

    protected open fun back() {
        if (parent == null) {
            WkUi.closeMenu()
            // Without a parent, leaving closes the menu and clears the current screen.
            field_22787?.method_1507(null)
        } else {
            WkUi.click()
            field_22787?.method_1507(parent)
        }
    }
}
