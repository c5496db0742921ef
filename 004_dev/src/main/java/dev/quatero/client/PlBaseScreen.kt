package dev.quatero.client

import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437
import net.minecraft.class_332

/**
 * Shared chrome for the Poke Loot GUI. Draws a centered panel, a header bar with a back button
 * and a title, a clipped body region, and a footer status line.
 * Subclasses draw the body in [drawBody] and register click hits via [hit].
 */
@Environment(EnvType.CLIENT)
abstract class PlBaseScreen(
    private val heading: String,
    private val parent: class_437?,
) : class_437(class_2561.method_43470(heading)) {

    protected val hits = ArrayList<PlHit>()

    /** Smooth mouse-wheel scroller for subclasses. */
    protected val smooth = SmoothScroll(16f)

    // Index ranges of the hits and sliders registered by [drawBody]; those only react while the
    // cursor is inside the content box.
    private var bodyHitFrom = 0
    private var bodyHitTo = 0
    private var bodySliderFrom = 0
    private var bodySliderTo = 0

    protected var panelX = 0
    protected var panelY = 0
    protected var panelW = 0
    protected var panelH = 0

    private var status: String = ""

    protected fun setStatus(text: String) { status = text }

    /** Visible band (y0, y1) used by [button] to decide which clipped buttons are clickable. */
    protected var clipTop: Int = Int.MIN_VALUE
    protected var clipBottom: Int = Int.MAX_VALUE

    protected open fun panelWidth(): Int = 380
    protected open fun contentHeight(): Int = 160

    protected fun panelHeight(): Int = HEADER_H + contentHeight() + FOOTER_H

    protected val contentTop: Int get() = panelY + HEADER_H
    protected val contentBottom: Int get() = panelY + panelH - FOOTER_H
    protected val contentLeft: Int get() = panelX + 8
    protected val contentRight: Int get() = panelX + panelW - 8
    protected val contentW: Int get() = panelW - 16
    protected val footerY: Int get() = panelY + panelH - 36
    protected fun availableContentH(): Int = field_22790 - 20 - HEADER_H - FOOTER_H

    /**
     * The screen never pauses the game.
     */
    override fun method_25421(): Boolean = false

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        // Runs before the lists are cleared so a new menu snapshot can discard stale local slider
        // values; it never does so mid-drag or mid-edit.
        syncLocal()
        panelW = panelWidth().coerceAtMost(field_22789 - 20)
        panelH = panelHeight().coerceAtMost(field_22790 - 20)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        // Hits, sliders and the scrollbar are rebuilt every frame from what was drawn, so clicks
        // always match the current layout; barApply is reset so a scrollbar not drawn this frame
        // cannot be grabbed.
        hits.clear()
        sliders.clear()
        barApply = null
        // Reset to the unbounded band; a subclass narrows it before drawing scrolled buttons and
        // must not leak the band into the next frame.
        clipTop = Int.MIN_VALUE
        clipBottom = Int.MAX_VALUE

        PlUi.drawPanel(context, panelX, panelY, panelW, panelH)

        // Header: back button + title.
        val backLabel = if (parent == null) "§7‹ ESC" else "§7‹ Back"
        context.method_51433(field_22793, backLabel, panelX + 8, panelY + 7, 0xC8C8CC, false)
        hits += PlHit(panelX + 4, panelY + 3, PlUi.width(backLabel) + 8, 14) { back() }
        GameUi.title(context, field_22793, PlUi.trimW(heading.uppercase(), panelW - 140), panelX + panelW / 2, panelY + 6)

        // Body region (clipped so scrolling subclasses don't bleed outside the content box).
        // Record which hits and sliders the body registers so they are ignored while the cursor
        // is outside the content box.
        bodyHitFrom = hits.size
        bodySliderFrom = sliders.size
        // The scissor is 2 px taller than the content box on each side, matching insideContent, so
        // the clip and the hit test agree.
        context.method_44379(panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2)
        drawBody(context, mouseX, mouseY, delta)
        context.method_44380()
        bodyHitTo = hits.size
        bodySliderTo = sliders.size
        // An edit whose slider stopped being drawn for over 500 ms (page changed or row scrolled
        // away) is dropped without committing, so the field never lingers invisibly owning keys.
        if (editKey != null && System.currentTimeMillis() - editSeen > 500) cancelEdit()

        // Footer: per-screen actions + status line.
        drawFooter(context, mouseX, mouseY)
        if (status.isNotEmpty()) {
            context.method_51433(field_22793, PlUi.trimW(status, panelW - 120), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)
        }
        drawOverlay(context, mouseX, mouseY)
    }

    protected abstract fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float)
    protected open fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {}
    /** Drawn above the body and footer (e.g. dropdown pop-ups). */
    protected open fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {}

    /**
     * Draw a labelled button using the shared [GameUi.Style] palette and register its click hit.
     * Disabled buttons are rendered muted (no hit). [base] picks the style via [PlUi.styleOf].
     *
     * Returns whether the cursor currently hovers an enabled button, so pages can react to it.
     */
    protected fun button(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        mouseX: Int, mouseY: Int, base: Int, label: String, enabled: Boolean = true, action: () -> Unit,
    ): Boolean {
        val hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h && mouseY >= clipTop && mouseY < clipBottom
        val ui = GameUi
        val style = PlUi.styleOf(base)
        if (!enabled) {
            ui.soft(context, x, y, x + w, y + h, -0xDDDDDA, 1.1f, 0.88f)
            ui.frame(context, x, y, w, h, -0xCFCFCA)
        } else {
            ui.soft(context, x, y, x + w, y + h, if (hovered) style.hover else style.fill, 1.1f, 0.88f)
            ui.frame(context, x, y, w, h, if (hovered && style == GameUi.Style.SECONDARY) -0xD36B4 else style.frame)
            context.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, style.frame)
        }
        // Formatting codes are stripped except on enabled secondary buttons, so the fixed text
        // colour is not overridden.
        val displayLabel = if (enabled && style == GameUi.Style.SECONDARY) label else label.replace(Regex("§."), "")
        val textColor = when {
            !enabled -> 0x6A6A70
            style == GameUi.Style.SECONDARY -> 0xE6E6E6
            else -> style.text
        }
        ui.centerText(context, field_22793, PlUi.trimW(displayLabel, w - 6), x, y, w, h - 1, textColor, enabled && style.shadow)
        if (enabled) {
            // The hit is cut to the visible part of the button, e.g. y=100, h=14 with
            // clipBottom=108 gives a hit 8 px tall; a button wholly outside the band registers no
            // hit.
            val y0 = maxOf(y, clipTop)
            val y1 = minOf(y + h, clipBottom)
            if (y1 > y0) hits += PlHit(x, y0, w, y1 - y0) { PlUi.click(); action() }
        }
        return hovered
    }

    /** Register an invisible clickable region (used for cards whose body doubles as a button). */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits += PlHit(x, y, w, h) { PlUi.click(); action() }
    }

    /**
     * Takes its own clip band instead of clipTop/clipBottom, for rows clipped against a different
     * viewport.
     */
    protected fun rowHit(x: Int, y: Int, w: Int, h: Int, clipTop: Int, clipBottom: Int, action: () -> Unit) {
        val y0 = maxOf(y, clipTop)
        val y1 = minOf(y + h, clipBottom)
        if (y1 <= y0) return
        hits += PlHit(x, y0, w, y1 - y0) { PlUi.click(); action() }
    }

    protected fun toggle(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        mouseX: Int, mouseY: Int, on: Boolean, label: String, action: (Boolean) -> Unit,
    ) {
        val base = if (on) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt()
        button(context, x, y, w, h, mouseX, mouseY, base, label) { action(!on) }
    }

    /**
     * Flowing chip row — picks button styles for selected and unselected chips and wraps onto
     * multiple lines inside [x..maxRight]. Returns the height consumed below [y].
     */
    protected fun chipRow(
        context: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int, mouseY: Int,
        options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit,
    ): Int {
        var cx = x
        var cy = y
        val h = 14
        for ((value, label) in options) {
            val w = PlUi.width(label) + 14
            // Wraps only when the row already holds a chip, so a single chip wider than the row
            // still goes on its own line instead of looping.
            if (cx + w > maxRight && cx > x) { cx = x; cy += h + 4 }
            button(context, cx, cy, w, h, mouseX, mouseY,
                if (selected == value) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label) { onPick(value) }
            cx += w + 4
        }
        // Height is the line offset plus one chip, e.g. two lines give 18 + 14 = 32.
        return cy - y + h
    }

    /** Height a flowing chip row would occupy, so callers can reserve space before falling back. */
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        var lines = 1
        var used = 0
        for ((_, label) in options) {
            val w = PlUi.width(label) + 14
            if (used + w > available && used > 0) {
                lines++
                used = 0
            }
            used += w + 4
        }
        // e.g. three lines: 3 × 14 + 2 × 4 = 50.
        return lines * 14 + (lines - 1) * 4
    }

    // --- Sliders: local values while dragging or editing, committed on release or entry -------

    private class SliderReg(val key: String, val x: Int, val y: Int, val w: Int, val h: Int, val min: Double, val max: Double, val step: Double, val vx: Int, val vw: Int, val value: Double, val commit: (Double) -> Unit)

    private val sliders = ArrayList<SliderReg>()
    private val local = HashMap<String, Double>()
    private var dragSlider: String? = null
    private var dragReg: SliderReg? = null

    // Inline numeric entry for a clicked value.
    private var editKey: String? = null
    private var editSeen = 0L
    private var editReg: SliderReg? = null
    private val numField = PlField(maxLength = 12)

    // Shared overlay scrollbar (see [scrollbar]); geometry of the last drawn track, if any.
    private var barX = 0; private var barY = 0; private var barH = 0
    private var barContentH = 0; private var barViewH = 0; private var barThumbY = 0; private var barThumbH = 0
    private var barApply: ((Int) -> Unit)? = null
    private var barGrab = -1

    /**
     * The stamp is not recorded while a drag or edit is open, so the clear happens on the first
     * frame after it ends.
     */
    private fun syncLocal() {
        val stamp = PlClientState.menuStamp
        if (stamp == seenMenuStamp) return
        // A new menu snapshot replaces local slider values, but not while a drag or edit is open.
        if (dragSlider == null && editKey == null) {
            seenMenuStamp = stamp
            local.clear()
        }
    }

    protected fun sliderValue(key: String, serverValue: Double): Double = local[key] ?: serverValue
    protected fun resetSlider(key: String) { local.remove(key) }
    private var seenMenuStamp = 0L

    /**
     * Draw a labelled slider (drag + click-to-edit) and register it for hit-testing. The label
     * takes at most 42% of the width and is trimmed to fit, and the value box sits at the far
     * edge. Returns the consumed row height.
     */
    protected fun slider(
        context: class_332, key: String, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int,
        label: String, value: Double, min: Double, max: Double, step: Double,
        format: (Double) -> String = { PlUi.num(it) },
        commit: (Double) -> Unit,
    ): Int {
        val h = 14
        // A local value from a drag or edit takes precedence over the server value until the next
        // snapshot or resetSlider.
        val v = sliderValue(key, value).coerceIn(min, max)
        // The label gets the space it needs, up to 42% of the row.
        val labelW = (w * 42 / 100).coerceAtMost(PlUi.width(label) + 6)
        context.method_51433(field_22793, PlUi.trimW(label, labelW), x, PlUi.centerY(y, h), 0xC8C8CC, false)

        // Clicked value → inline typed entry instead of the track.
        if (editKey == key) {
            editSeen = System.currentTimeMillis()
            val fx = x + labelW + 4
            // Field width never drops below 40 px, even if that runs past the row's right edge on
            // narrow panels.
            val avail = (x + w - fx).coerceAtLeast(40)
            val hint = "§8${PlUi.num(min)}–${PlUi.num(max)}"
            val hintW = if (avail >= 140) PlUi.width(hint) + 6 else 0
            val fw = (avail - hintW).coerceAtLeast(40)
            numField.setBounds(fx, y, fw, h)
            numField.render(context)
            if (hintW > 0) context.method_51433(field_22793, PlUi.trimW(hint, hintW - 4), fx + fw + 4, PlUi.centerY(y, h), 0x6A6A70, false)
            return h
        }

        val valueText = format(v)
        // The value box is capped at a third of the row so the track keeps room; the track itself
        // never drops below 20 px.
        val valueW = (PlUi.width(valueText) + 8).coerceAtMost(w / 3)
        val trackX = x + labelW + 4
        val trackW = (w - labelW - valueW - 8).coerceAtLeast(20)

        val sliderTrackX = trackX
        val vx = trackX + trackW + 4
        val vw = (x + w - vx).coerceAtLeast(1)
        val trackTop = y + 5
        val trackBottom = y + h - 5
        val ui = GameUi
        context.method_25294(sliderTrackX, trackTop, sliderTrackX + trackW, trackBottom, -0xDCDCD8)
        // A degenerate range (max ≤ min) draws an empty track instead of dividing by zero.
        val frac = if (max <= min) 0.0 else (v - min) / (max - min)
        val fillW = (trackW * frac).toInt().coerceIn(0, trackW)
        if (fillW > 0) ui.soft(context, sliderTrackX, trackTop, sliderTrackX + fillW, trackBottom, -0xD36B4, 1.08f, 0.88f)
        val thumbX = sliderTrackX + fillW
        context.method_25294(thumbX - 2, y + 2, thumbX + 2, y + h - 2, -0x2698)
        ui.frame(context, thumbX - 2, y + 2, 4, h - 4, -0x3665D2)

        val overValue = mouseX >= vx && mouseX < vx + vw && mouseY >= y && mouseY < y + h && insideContent(mouseX.toDouble(), mouseY.toDouble())
        if (overValue) {
            context.method_25294(vx, y + 1, vx + vw, y + h - 1, -0xEFEFED)
            context.method_25294(vx, y + h - 2, vx + vw, y + h - 1, -0xD36B4)
        }
        val valueAvailableW = vw - 4
        context.method_51433(field_22793, PlUi.trimW(valueText, valueAvailableW), vx + 2, PlUi.centerY(y, h),
            if (overValue) 0xF2C94C else 0xFFFFFF, false)

        sliders.add(SliderReg(key, sliderTrackX, y, trackW, h, min, max, step, vx, vw, v, commit))
        return h
    }

    private fun insideContent(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= panelX + 1 && mouseX < panelX + panelW - 1 && mouseY >= contentTop - 2 && mouseY < contentBottom + 2

    /** A hit is clickable when it was registered outside the body region or, for body-region
     * hits, when the cursor is inside the content box. */
    private fun clickable(index: Int, mouseX: Double, mouseY: Double): Boolean =
        index < bodyHitFrom || index >= bodyHitTo || insideContent(mouseX, mouseY)

    private fun sliderAt(mouseX: Double, mouseY: Double): SliderReg? {
        val inside = insideContent(mouseX, mouseY)
        // Searched from the newest registration, mirroring the hit order.
        for (index in sliders.indices.reversed()) {
            val it = sliders[index]
            // Tracks accept presses 3 px beyond each end so the thumb can be grabbed at 0 and
            // 100%.
            if (mouseX < it.x - 3 || mouseX > it.x + it.w + 3 || mouseY < it.y || mouseY >= it.y + it.h) continue
            val fromBody = index >= bodySliderFrom && index < bodySliderTo
            if (fromBody && !inside) continue      // scrolled out of the viewport
            return it
        }
        return null
    }

    private fun sliderValueAt(mouseX: Double, mouseY: Double): SliderReg? {
        val inside = insideContent(mouseX, mouseY)
        for (index in sliders.indices.reversed()) {
            val it = sliders[index]
            if (mouseX < it.vx || mouseX >= it.vx + it.vw || mouseY < it.y || mouseY >= it.y + it.h) continue
            val fromBody = index >= bodySliderFrom && index < bodySliderTo
            if (fromBody && !inside) continue
            return it
        }
        return null
    }

    private fun applySlider(reg: SliderReg, mouseX: Double) {
        // e.g. x=100, w=200, press at 150 gives frac 0.25; with min 0, max 40, step 5 that is 10.
        val frac = ((mouseX - reg.x) / reg.w).coerceIn(0.0, 1.0)
        var v = reg.min + frac * (reg.max - reg.min)
        // Rounding to the step can land past max, so the result is clamped again after.
        if (reg.step > 0) v = Math.round(v / reg.step) * reg.step
        local[reg.key] = v.coerceIn(reg.min, reg.max)
    }

    /** Click-to-edit: typing commits a precise value directly (and stays as the local display). */
    private fun beginEdit(reg: SliderReg) {
        PlUi.click()
        editKey = reg.key
        editReg = reg
        editSeen = System.currentTimeMillis()
        numField.text = PlUi.num(reg.value)
        numField.focused = true
        numField.onCommit = { _ -> commitEdit() }
    }

    private fun commitEdit() {
        val reg = editReg
        // Commas are removed so grouped input such as 1,000 parses.
        val raw = numField.text.trim().replace(",", "")
        editKey = null; editReg = null
        numField.focused = false; numField.clear()
        if (reg == null) return
        // Empty or lone sign/point input ends the edit silently, keeping the previous value.
        if (raw.isEmpty() || raw == "-" || raw == ".") return
        val parsed = raw.toDoubleOrNull()
        if (parsed == null || parsed.isNaN() || parsed.isInfinite()) {
            status = "§cพิมพ์เป็นตัวเลขเท่านั้น"; return
        }
        // Out-of-range input is clamped, not rejected; the status line reports the adjustment.
        val v = parsed.coerceIn(reg.min, reg.max)
        local[reg.key] = v
        PlUi.click()
        reg.commit(v)
        status = if (v != parsed) "§eค่าที่ตั้งได้คือ ${PlUi.num(reg.min)}–${PlUi.num(reg.max)} — ปรับให้เป็น ${PlUi.num(v)}" else "§aตั้งเป็น ${PlUi.num(v)} แล้ว"
    }

    private fun cancelEdit() { editKey = null; editReg = null; numField.focused = false; numField.clear() }

    /**
     * Overlay scrollbar at x, drawn through [PlUi.drawScrollbar]. Its geometry is remembered so
     * presses and drags on it are handled here; [apply] receives the new scroll offset.
     */
    protected fun scrollbar(
        context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int,
        scroll: Int, apply: (Int) -> Unit,
    ) {
        val metrics = PlUi.drawScrollbar(context, x, y, h, contentHeight, viewHeight, scroll) ?: return
        barX = x; barY = y; barH = h
        barContentH = contentHeight; barViewH = viewHeight
        barThumbY = metrics[1]; barThumbH = metrics[3]
        barApply = apply
    }

    /**
     * The grab zone extends 3 px left and 6 px right of x, wider than the drawn bar.
     */
    private fun overScrollbar(mouseX: Double, mouseY: Double): Boolean =
        barApply != null && mouseX >= barX - 3 && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + barH

    private fun applyScrollbar(mouseY: Double) {
        val apply = barApply ?: return
        // Travel is at least 1 so a thumb filling the track cannot divide by zero.
        val travel = (barH - barThumbH).coerceAtLeast(1)
        val maxScroll = (barContentH - barViewH).coerceAtLeast(0)
        // barGrab keeps the cursor's offset inside the thumb, so dragging does not jump the thumb.
        val top = (mouseY - barY - barGrab).coerceIn(0.0, travel.toDouble())
        // e.g. track 100, thumb 20, content 400, view 100: top 40 gives 40 × 300 / 80 = 150.
        apply((top * maxScroll / travel).toInt())
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Inline numeric entry owns the click while open: in-field taps go to the field,
            // anything else commits the typed value.
            if (editKey != null) {
                // A press inside the field stays with it; any other press commits and then falls
                // through to normal handling.
                if (numField.mouseClicked(mouseX, mouseY)) return true
                commitEdit()
            }
            // Text fields (names / filters) take focus before any hit-region.
            if (fieldsClicked(mouseX, mouseY)) return true
            // Scrollbar grab-drag. A press off the thumb centers the thumb on the cursor.
            if (overScrollbar(mouseX, mouseY)) {
                // barGrab ≥ 0 marks an active scrollbar drag; -1 means none.
                barGrab = if (mouseY >= barThumbY && mouseY < barThumbY + barThumbH) (mouseY - barThumbY).toInt() else barThumbH / 2
                applyScrollbar(mouseY)
                return true
            }
            // Clicking the value readout opens typed entry.
            sliderValueAt(mouseX, mouseY)?.let { beginEdit(it); return true }
            // Drag anywhere on a slider track; the local value updates right away.
            sliderAt(mouseX, mouseY)?.let {
                dragSlider = it.key
                dragReg = it
                applySlider(it, mouseX)
                return true
            }
            for (idx in hits.indices.reversed()) {
                val hit = hits[idx]
                if (hit.contains(mouseX, mouseY) && clickable(idx, mouseX, mouseY)) { hit.action(); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (button == 0) {
            if (barGrab >= 0) {
                applyScrollbar(mouseY)
                return true
            }
            dragSlider?.let { key ->
                // Prefer the slider registered this frame; fall back to the one captured on press.
                (sliders.firstOrNull { it.key == key } ?: dragReg)?.let { applySlider(it, mouseX) }
                return true
            }
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        var consumed = false
        if (button == 0) {
            if (barGrab >= 0) { barGrab = -1; consumed = true }
            dragSlider?.let { key ->
                dragSlider = null
                // Same fallback as while dragging: commit through the slider captured on press.
                val reg = sliders.firstOrNull { it.key == key } ?: dragReg; dragReg = null
                // Release commits only if a local value exists; the server callback runs once per
                // drag, not per move.
                val v = local[key]
                if (reg != null && v != null) {
                    PlUi.click()
                    reg.commit(v)
                }
                consumed = true
            }
        }
        return consumed || super.method_25406(mouseX, mouseY, button)
    }

    protected open fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = false

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (editKey != null) {
            numField.keyPressed(keyCode)
            // A key that unfocuses the field (its own cancel key) ends the edit without
            // committing.
            if (editKey != null && !numField.focused) cancelEdit()
            return true
        }
        if (keysHandled(keyCode)) return true
        return when (keyCode) {
            // 256 is the Escape key code; it goes through back() instead of the default close so a
            // child page returns to its parent.
            256 -> { back(); true }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (editKey != null) {
            // Only digits, '.' and '-' reach the field; all other typed characters are swallowed
            // while editing.
            if (chr.isDigit() || chr == '.' || chr == '-') numField.charTyped(chr)
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    protected open fun keysHandled(keyCode: Int): Boolean = false
    protected open fun back() {
        if (parent == null) {
            // Root page: closes the whole Poke Loot GUI.
            PlUi.closeMenu()
            field_22787?.method_1507(null)
        } else {
            PlUi.click()
            field_22787?.method_1507(parent)
        }
    }

    companion object {
        // Header and footer heights of the panel.
        const val HEADER_H = 26
        const val FOOTER_H = 40
    }
}
