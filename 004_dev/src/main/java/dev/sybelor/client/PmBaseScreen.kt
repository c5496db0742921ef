package dev.sybelor.client

import com.google.gson.JsonObject
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Base for the premium sub-screens: a centred panel with a header (back +
 * title), a clipped body, a footer and a status line.
 *
 * Widgets render in one pass: [button]/[toggleRow] handle their own click +
 * hover, and the value widgets ([slider]/[textRow]) are drawn in read-only
 * mode and editing is one interaction owned by this base — click a value
 * to type it, drag a bar to nudge, and Enter / clicking away saves.
 */
@Environment(EnvType.CLIENT)
abstract class PmBaseScreen(private val heading: String, private val parent: class_437?) : class_437(class_2561.method_43470(heading)) {

    protected val hits = ArrayList<PmHit>()

    // index ranges of hits / edit regions registered during the body pass;
    // those only fire while the cursor is inside the body viewport
    private var bodyHitFrom = 0
    private var bodyHitTo = 0
    private var bodyEditFrom = 0
    private var bodyEditTo = 0

    protected var panelX = 0; protected var panelY = 0; protected var panelW = 0; protected var panelH = 0
    private var status: String = ""
    protected fun setStatus(text: String) { status = text }

    // rows from [buildRows], built at most once per frame
    private var rowCache: List<PmRow>? = null
    protected val rowSmooth = SmoothScroll(18f)

    // layout (override to resize)
    protected open fun panelWidth(): Int = 400
    protected open fun contentHeight(): Int = 180
    protected fun panelHeight(): Int = HEADER_H + contentHeight() + FOOTER_H

    companion object {
        const val HEADER_H = 26
        const val FOOTER_H = 40
    }

    protected val contentTop: Int get() = panelY + HEADER_H
    protected val contentBottom: Int get() = panelY + panelH - FOOTER_H
    protected val contentLeft: Int get() = panelX + 8
    protected val contentRight: Int get() = panelX + panelW - 8
    protected val contentW: Int get() = panelW - 16
    protected val bodyW: Int get() = contentW - 8
    protected val footerY: Int get() = panelY + panelH - 36

    // tallest body that fits on screen with a 10px margin above and below
    protected fun availableContentH(): Int = field_22790 - 20 - HEADER_H - FOOTER_H

    private fun insideContent(mouseX: Double, mouseY: Double): Boolean {
        // The body area reaches 2px past contentTop and contentBottom and 1px inside the panel
        // edge, matching the body scissor.
        return mouseX >= panelX + 1 && mouseX < panelX + panelW - 1 && mouseY >= contentTop - 2 && mouseY < contentBottom + 2
    }

    // body hits fire only while the cursor is inside the body viewport;
    // header/footer hits (back / nav) always fire
    private fun clickable(index: Int, mouseX: Double, mouseY: Double): Boolean =
        index < bodyHitFrom || index >= bodyHitTo || insideContent(mouseX, mouseY)

    override fun method_25421(): Boolean = false


    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        syncLocal()

        // The panel keeps a 10px margin on each side; an oversized layout is shrunk rather than
        // drawn off-screen.
        panelW = panelWidth().coerceAtMost(field_22789 - 20)
        panelH = panelHeight().coerceAtMost(field_22790 - 20)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        // Rows are rebuilt at most once per frame; clearing here makes rowListHeight and
        // drawRowList share one fresh build.
        rowCache = null

        // Hit and edit lists are rebuilt from scratch each frame, so clicks always match what was
        // last drawn. barApply resets so a scrollbar not drawn this frame can't be grabbed.
        hits.clear()
        edits.clear()
        barApply = null
        PmUi.drawPanel(context, panelX, panelY, panelW, panelH)

        // header: back/quit (left), centred title
        val backLabel = if (parent == null) "‹ ESC" else "‹ Back"
        context.method_51433(field_22793, backLabel, panelX + 8, panelY + 7, 0x8A8A92, false)
        hits += PmHit(panelX + 4, panelY + 3, PmUi.width(backLabel) + 8, 14) { back() }
        GameUi.title(context, field_22793, PmUi.trimW(heading.replace(Regex("§."), ""), panelW - 140), panelX + panelW / 2, panelY + 7)

        // body (clipped) — its hit rects are captured + body clicks gated to the viewport
        bodyHitFrom = hits.size
        bodyEditFrom = edits.size
        context.method_44379(panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2)
        drawBody(context, mouseX, mouseY, delta)
        context.method_44380()
        bodyHitTo = hits.size
        bodyEditTo = edits.size

        // an edit whose widget wasn't drawn for 500ms is dropped
        if (editKey != null && System.currentTimeMillis() - editSeen > 500) cancelEdit()

        drawFooter(context, mouseX, mouseY)

        if (status.isNotEmpty()) {
            context.method_51433(field_22793, PmUi.trimW(status, panelW - 16), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)
        }

        drawOverlay(context, mouseX, mouseY)
    }

    protected abstract fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    // scrolling list driver: implement [buildRows] and the base handles the
    // per-frame build, smooth scroll, the scissor viewport, culled painting,
    // and the scrollbar
    protected val rowGap: Int get() = 4

    protected var rowScroll: Int
        get() = rowSmooth.value
        set(v) { rowSmooth.jump(v) }

    // the full-list builder; called at most once per frame via frameRows()
    protected open fun buildRows(): List<PmRow>? = null

    // shared by rowListHeight + drawRowList; the cache is reset every render
    protected fun frameRows(): List<PmRow> {
        rowCache?.let { return it }
        val rows = buildRows() ?: emptyList()
        rowCache = rows
        return rows
    }

    // total height of the row list, clamped to the viewport so the panel
    // grows only while it fits on screen, then scrolls
    protected fun rowListHeight(): Int {
        // Each row counts its gap; the extra 4 is padding. The result is capped by the screen and
        // floored at 80 so an empty list still has a visible body.
        val total = frameRows().sumOf { it.h + rowGap } + 4
        return total.coerceAtMost(availableContentH()).coerceAtLeast(80)
    }

    // draw the list with smooth scrolling; only on-screen rows render
    protected fun drawRowList(context: class_332, mouseX: Int, mouseY: Int) {
        val rows = frameRows()
        val top = contentTop + 2
        val bottom = contentBottom - 2
        val viewH = (bottom - top).coerceAtLeast(20)
        val total = rows.sumOf { it.h + rowGap }
        // Zero when everything fits, so the smooth scroll settles at the top.
        val maxScroll = (total - viewH).coerceAtLeast(0)
        rowSmooth.tick(maxScroll)
        val scroll = rowSmooth.value

        context.method_44379(panelX + 1, top, panelX + panelW - 1, bottom)
        var y = top - scroll
        for (row in rows) {
            // Rows wholly outside the viewport are skipped, but y still advances so later rows
            // keep their positions.
            if (y + row.h >= top && y <= bottom) row.draw(context, y, mouseX, mouseY)
            y += row.h + rowGap
        }
        context.method_44380()

        if (total > viewH) {
            scrollbar(context, contentRight - 3, top, viewH, total, viewH, scroll) { rowSmooth.drag(it) }
        }
    }

    // override to paint + register footer widgets
    protected open fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {}

    // override for a modal drawn on top of the body + footer
    protected open fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {}

    // ---- one-pass widgets ----------------------------------------------
    // a button that draws, hover-tints, AND registers its own click. [enabled]=false
    // draws it greyed and does NOT register a click.
    protected fun button(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, base: Int, label: String, enabled: Boolean = true, action: () -> Unit): Boolean {
        val hov = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        // Passing -1 for the cursor stops the shared button recipe from drawing hover on a
        // disabled or unhovered button.
        val mx = if (hov) mouseX else -1; val my = if (hov) mouseY else -1   // hover position only while hovered
        val plain = label.replace(Regex("§."), "")
        val disabledCol = 0x6A6A70   // greyed ink
        // enabled: GameUi's button recipe; disabled: greyed + soft, no hit
        if (enabled) GameUi.button(context, field_22793, x, y, w, h, plain, PmUi.styleOf(base), mx, my)
        else {
            GameUi.soft(context, x, y, x + w, y + h, 0xFF222226.toInt(), 1.1f, 0.88f)
            GameUi.frame(context, x, y, w, h, 0xFF303036.toInt())
            GameUi.centerText(context, field_22793, PmUi.trimW(plain.uppercase(Locale.ROOT), w - 4), x, y, w, h - 1, disabledCol)
        }
        if (enabled) hits += PmHit(x, y, w, h) { PmUi.click(); action() }
        return hov
    }

    // invisible clickable region (plays the click sound)
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits += PmHit(x, y, w, h) { PmUi.click(); action() }
    }

    // a hit region clipped to the parent scissor [clipTop, clipBottom);
    // nothing is registered when it is clipped away entirely
    protected fun rowHit(x: Int, y: Int, w: Int, h: Int, clipTop: Int, clipBottom: Int, action: () -> Unit) {
        val from = y.coerceAtLeast(clipTop)
        val to = (y + h).coerceAtMost(clipBottom)
        // A region fully outside the clip is not registered, so hidden rows can't be clicked.
        if (to <= from) return
        hits += PmHit(x, from, w, to - from) { PmUi.click(); action() }
    }

    // label on the left, one chip on the right showing [onText]/[offText];
    // a click passes the flipped value to [action]
    protected fun toggleRow(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int, label: String, on: Boolean, onText: String = "ON", offText: String = "OFF", action: (Boolean) -> Unit): Int {
        val h = 14
        val seg = (maxOf(PmUi.width(onText), PmUi.width(offText)) + 18).coerceAtMost(w / 2)
        val sx = x + w - seg
        context.method_51433(field_22793, PmUi.trimW(label, w - seg - 6), x, PmUi.centerY(y, h), 0xA8B0C0, false)
        button(context, sx, y, seg, h, mouseX, mouseY, if (on) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(), if (on) onText else offText) { action(!on) }
        return h
    }

    // a read-only "label: value" row — draws one text line and returns its height
    protected fun infoRow(context: class_332, x: Int, y: Int, w: Int, label: String, value: String): Int {
        val h = 12
        // the value takes up to 3/5 of the row and is right-aligned
        val vw = (PmUi.width(value) + 4).coerceAtMost(w * 3 / 5)
        context.method_51433(field_22793, PmUi.trimW(label, w - vw - 6), x, PmUi.centerY(y, h), 0xA8B0C0, false)
        val vt = PmUi.trimW(value, vw)
        context.method_51433(field_22793, vt, x + w - PmUi.width(vt), PmUi.centerY(y, h), 0xFFFFFF, false)
        return h
    }

    // a horizontal, wrapping row of option chips; the selected one is tinted.
    // [chipRowHeight] runs the same wrap to get the height up front.
    protected fun chipRow(context: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int, mouseY: Int, options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit): Int {
        var cx = x; var cy = y; val h = 14
        for ((code, label) in options) {
            val w = PmUi.width(label) + 14
            // A chip wraps only when it isn't the first on its line, so a chip wider than the row
            // still gets placed instead of looping onto empty lines.
            if (cx + w > maxRight && cx > x) { cx = x; cy += h + 4 }
            button(context, cx, cy, w, h, mouseX, mouseY, if (selected == code) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label) { onPick(code) }

            cx += w + 4
        }
        return cy - y + h
    }

    // height chipRow will consume for these [options] at this [available] width
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        var cx = 0; var rows = 1; val h = 14
        for ((_, label) in options) {
            val w = PmUi.width(label) + 14
            // Mirrors chipRow's wrap exactly; both must change together or the reserved height
            // won't match what is drawn.
            if (cx + w > available && cx > 0) { cx = 0; rows++ }
            cx += w + 4
        }
        return rows * h + (rows - 1) * 4
    }

    // ---- editable slider / text value cells (one click-to-edit pass) ----
    // optimistic local values, shown until the server pushes new state
    private val local = HashMap<String, Double>()
    // drop the local values only when the server state stamp advances and
    // no drag or edit is in flight
    private var seenStamp = 0L

    private class EditReg(val key: String, val text: Boolean, val x: Int, val y: Int, val w: Int, val h: Int,
                          val min: Double, val max: Double, val step: Double,
                          val editX: Int, val editW: Int,             // the value widget clicked to type into
                          val value: Double, val stringValue: String, val maxLength: Int,
                          val commitNum: (Double) -> Unit, val commitText: (String) -> Unit)

    private val edits = ArrayList<EditReg>()
    private var dragKey: String? = null
    private var dragReg: EditReg? = null   // captured at mouseDown so a mid-drag rebuild can't drop the drag

    private fun syncLocal() {
        val stamp = PmClientState.stamp
        // Optimistic values survive any number of server pushes while a drag or typed edit is in
        // flight; the stamp is only marked seen once both end, so the next frame after release
        // drops them.
        if (stamp == seenStamp) return
        val dragging = dragKey != null
        if (!dragging && editKey == null) {
            seenStamp = stamp
            local.clear()
        }
    }

    protected fun sliderValue(key: String, serverValue: Double): Double = local[key] ?: serverValue

    // a slider is a paired group:
    //   [label]  [ track · fill · knob ]  [ value box ]
    // drag the track to nudge, or click the value box to type an exact
    // number (clamped to min..max on commit)
    protected fun slider(context: class_332, key: String, x: Int, y: Int, w: Int, mx: Int, my: Int,
                         label: String, value: Double, min: Double, max: Double, step: Double,
                         format: (Double) -> String = { PmUi.num(it) }, commit: (Double) -> Unit): Int {
        val h = 14
        // A pending local value overrides the server's while a change is on its way; the clamp
        // keeps an out-of-range server value from drawing past the track.
        val v = sliderValue(key, value).coerceIn(min, max)
        // label ~42% of the group at most, sized to its content
        val labelW = (w * 42 / 100).coerceAtMost(PmUi.width(label) + 6)
        context.method_51433(field_22793, PmUi.trimW(label, labelW), x, PmUi.centerY(y, h), 0xA8B0C0, false)
        // editing: the shared field replaces track + value, with the range
        // as a hint when there's room
        if (editKey == key) {
            editSeen = System.currentTimeMillis()
            val fx = x + labelW + 4
            val avail = (x + w - fx).coerceAtLeast(40)
            val hint = "§8${PmUi.num(min)}–${PmUi.num(max)}"
            // The range hint only shows when at least 140px are free, so the field keeps at least
            // 40px.
            val hintW = if (avail >= 140) PmUi.width(hint) + 6 else 0
            val fw = (avail - hintW).coerceAtLeast(40)
            editBox.setBounds(fx, y, fw, h)
            editBox.render(context)
            if (hintW > 0) context.method_51433(field_22793, PmUi.trimW(hint, hintW - 4), fx + fw + 4, PmUi.centerY(y, h), 0x808080, false)
            return h
        }
        val vs = format(v)
        // value box sized to its content (capped at a third); the track takes the rest
        val vw = (PmUi.width(vs) + 8).coerceAtMost(w / 3)
        val tx = x + labelW + 4
        val tw = (w - labelW - vw - 8).coerceAtLeast(20)
        val vx = tx + tw + 4
        val vbw = (x + w - vx).coerceAtLeast(1)
        val trackW = tw

        // dark track with a light top rule
        context.method_25294(tx, y + 4, tx + trackW, y + h - 4, 0x66000000)
        context.method_25294(tx, y + 4, tx + trackW, y + 5, 0x33FFFFFF)
        // An empty or inverted range draws as empty instead of dividing by zero.
        val frac = if (max <= min) 0.0 else (v - min) / (max - min)
        val fillW = (trackW * frac).toInt().coerceIn(0, trackW)
        if (fillW > 0) GameUi.soft(context, tx, y + 4, tx + fillW, y + h - 4, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
        // knob at the fill's tip
        val thumbX = tx + fillW
        context.method_25294(thumbX - 2, y + 2, thumbX + 2, y + h - 2, -1)

        // the value box highlights on hover to invite a click
        val vhov = mx >= vx && mx < vx + vbw && my >= y && my < y + h && insideContent(mx.toDouble(), my.toDouble())
        if (vhov) {
            context.method_25294(vx, y + 1, vx + vbw, y + h - 1, 0x44000000)
            context.method_25294(vx, y + h - 2, vx + vbw, y + h - 1, 0x66AACCFF)
        }
        context.method_51433(field_22793, PmUi.trimW(vs, vbw - 4), vx + 2, PmUi.centerY(y, h), if (vhov) 0xCFE4FF else 0xFFFFFF, false)

        // Numeric cells register a maxLength of 12 and a no-op text commit; commitEdit picks the
        // callback by the text flag.
        edits += EditReg(key, false, tx, y, trackW, h, min, max, step, vx, vbw, v, "", 12, commit) {}
        return h
    }

    // a free-text value as a boxed field; click to edit. [preview] renders
    // colour codes in the idle box.
    protected fun textRow(context: class_332, key: String, x: Int, y: Int, w: Int, mx: Int, my: Int,
                          label: String, value: String, maxLength: Int = 120, placeholder: String = "",
                          preview: Boolean = false, commit: (String) -> Unit): Int {
        val h = 14
        // label sized to its content (capped at 40%)
        val labelW = (w * 40 / 100).coerceAtMost(PmUi.width(label) + 6)
        context.method_51433(field_22793, PmUi.trimW(label, labelW), x, PmUi.centerY(y, h), 0xA8B0C0, false)
        val bx = x + labelW + 4; val bw = (x + w - bx).coerceAtLeast(40)
        // editing: the shared field owns the box
        if (editKey == key) {
            editSeen = System.currentTimeMillis()
            editBox.setBounds(bx, y, bw, h)
            editBox.render(context)
            return h
        }
        // idle: read-only box, registered for click-to-edit
        val inner = if (value.isBlank()) "§8$placeholder" else if (preview) PmUi.colors(value) else value
        // hover darkens the box and adds an underline
        val hov = mx >= bx && mx < bx + bw && my >= y && my < y + h && insideContent(mx.toDouble(), my.toDouble())
        context.method_25294(bx, y, bx + bw, y + h, if (hov) 0x55000000 else 0x33000000)
        if (hov) context.method_25294(bx, y + h - 1, bx + bw, y + h, 0x66AACCFF)
        context.method_51433(field_22793, PmUi.trimW(inner, bw - 8), bx + 4, PmUi.centerY(y, h), 0xFFFFFF, false)
        // Text cells have no track: min, max and step are zero, and regAt skips them for drags.
        edits += EditReg(key, true, bx, y, bw, h, 0.0, 0.0, 0.0, bx, bw, 0.0, value, maxLength, {}, commit)
        return h
    }

    private fun regAt(mx: Double, my: Double, track: Boolean): EditReg? {
        val inside = insideContent(mx, my)
        // text regions have no track; body registrations only count while
        // the cursor is inside the content viewport
        for (i in edits.indices.reversed()) {
            val e = edits[i]
            if (e.text && track) continue
            // Track hits get 3px of slack on each side so the knob can be grabbed at the ends;
            // value hits use the value box bounds exactly.
            val (l, r) = if (track) (e.x - 3) to (e.x + e.w + 3) else e.editX to (e.editX + e.editW)
            if (mx < l || mx >= r || my < e.y || my >= e.y + e.h) continue
            val inBody = i in bodyEditFrom until bodyEditTo
            // A body cell scrolled under the header or footer still has bounds there; this check
            // stops clicks landing on it through the panel chrome.
            if (inBody && !inside) continue
            return e
        }
        return null
    }

    private fun commitEdit() {
        val reg = editReg
        val text = editBox.text
        // The edit state is cleared before the commit callbacks run, so a callback that starts
        // another edit or re-renders never sees this edit as still open.
        editKey = null; editReg = null
        clearEdit()
        if (reg == null) return
        if (reg.text) {
            PmUi.click()
            status = "§aบันทึกแล้ว"; reg.commitText(text)
            return
        }
        // Empty input, a lone "-" or a lone "." is treated as an abandoned edit and commits
        // nothing, with no error status.
        val clean = text.trim().replace(",", "")// a comma-formatted "1,500" commits as 1500
        if (clean.isEmpty() || clean == "-" || clean == ".") return
        val raw = clean.toDoubleOrNull()
        if (raw == null || raw.isNaN() || raw.isInfinite()) { status = "§cพิมพ์เป็นตัวเลขเท่านั้น"; return }
        // Out-of-range input is clamped rather than rejected; the status line reports the
        // adjustment when the clamped value differs from what was typed.
        val v = raw.coerceIn(reg.min, reg.max)
        // The value is written locally before the commit so the slider shows it immediately, until
        // the server stamp advances.
        local[reg.key] = v
        PmUi.click()
        reg.commitNum(v)
        status = if (v != raw) "§eค่าที่ตั้งได้คือ ${PmUi.num(reg.min)}–${PmUi.num(reg.max)} — ปรับให้เป็น ${PmUi.num(v)}" else "§aตั้งเป็น ${PmUi.num(v)} แล้ว"
    }

    private fun cancelEdit() {
        editKey = null; editReg = null
        clearEdit()
    }

    private fun applySlider(reg: EditReg, mx: Double) {
        // The fraction is taken along the track only, clamped to 0..1, so dragging past either end
        // pins at min or max. Example: track x=100, w=200, min 0, max 50, step 5, cursor at 163
        // gives frac 0.315, raw 15.75, snapped to 15.
        val frac = ((mx - reg.x) / reg.w).coerceIn(0.0, 1.0)
        var v = reg.min + frac * (reg.max - reg.min)
        // Rounding to the step can land just outside the range when the range isn't a multiple of
        // the step, hence the clamp on the next line.
        if (reg.step > 0) v = (Math.round(v / reg.step) * reg.step)
        local[reg.key] = v.coerceIn(reg.min, reg.max)
    }

    // ---- reusable drawn vertical scrollbar ------------------------------
    private var barX = 0; private var barY = 0; private var barH = 0
    private var barContentH = 0; private var barViewH = 0
    private var barThumbY = 0; private var barThumbH = 0
    private var barApply: ((Int) -> Unit)? = null
    private var barGrab = -1

    // draw a PmUi.drawScrollbar (when the content overflows) and register
    // it for drag-to-scroll. [apply] receives the new integer scroll 0..max.
    protected fun scrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int, scroll: Int, apply: (Int) -> Unit) {
        val t = PmUi.drawScrollbar(context, x, y, h, contentHeight, viewHeight, scroll, barGrab >= 0) ?: return
        barX = x; barY = y; barH = h; barContentH = contentHeight; barViewH = viewHeight
        barThumbY = t[1]; barThumbH = t[3]; barApply = apply
    }

    private fun overScrollbar(mx: Double, my: Double): Boolean {
        if (barApply == null) return false
        return mx >= barX - 3 && mx < barX + 6 && my >= barY && my < barY + barH
    }

    private fun applyScrollbar(my: Double) {
        val apply = barApply ?: return
        // Floored at 1 so a thumb filling the whole bar cannot divide by zero.
        val travel = (barH - barThumbH).coerceAtLeast(1)
        val maxScroll = (barContentH - barViewH).coerceAtLeast(0)
        val rel = (my - barY - barGrab).coerceIn(0.0, travel.toDouble())
        // Thumb offset maps linearly onto scroll. Example: bar 100 high, thumb 20, content 300,
        // view 100 gives travel 80 and maxScroll 200, so a thumb 40px down scrolls to 100.
        apply((rel * maxScroll / travel).toInt())
    }

    // ---- click-to-edit value input --------------------------------------
    // one shared PmField over whichever slider value / text value is edited.
    // Enter saves; clicking anywhere outside the field saves; a key that
    // unfocuses the field cancels.
    private val editBox: PmField = PmField(maxLength = 120)
    private var editKey: String? = null
    private var editSeen = 0L
    private fun clearEdit() { editBox.focused = false; editBox.clear() }

    private var editReg: EditReg? = null

    private fun beginEdit(reg: EditReg) {
        PmUi.click()
        editKey = reg.key; editReg = reg
        editSeen = System.currentTimeMillis()
        editBox.maxLength = reg.maxLength
        editBox.text = if (reg.text) reg.stringValue else PmUi.num(reg.value)
        editBox.focused = true
        // Enter / a click elsewhere both commit (and clamp) on the way out
        editBox.onCommit = { commitEdit() }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (editKey != null) {
                // While a value is being typed, the field gets the click first; any other left
                // click commits the edit before the rest of the click is handled, so that click
                // still does what it points at.
                if (editBox.mouseClicked(mouseX, mouseY)) return true
                commitEdit() // a click outside the box saves
            }
            // subclass fields get the first go
            if (fieldsClicked(mouseX, mouseY)) return true
            if (overScrollbar(mouseX, mouseY)) {
                // Grabbing the thumb keeps the cursor's offset inside it, so the thumb doesn't
                // jump; clicking the bare track centres the thumb on the cursor (offset = half the
                // thumb height).
                barGrab = if (mouseY >= barThumbY && mouseY < barThumbY + barThumbH) (mouseY - barThumbY).toInt() else barThumbH / 2
                applyScrollbar(mouseY); return true
            }
            // click a value to edit it
            regAt(mouseX, mouseY, track = false)?.let { beginEdit(it); return true }
            // drag a slider's track to nudge it
            regAt(mouseX, mouseY, track = true)?.let {
                dragKey = it.key; dragReg = it; applySlider(it, mouseX); return true
            }
            for (i in hits.indices.reversed()) {
                val h = hits[i]
                if (h.contains(mouseX, mouseY) && clickable(i, mouseX, mouseY)) { h.action(); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    protected open fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = false

    // is mouseY within the body's vertical band
    protected fun inContent(mouseY: Double) = mouseY >= contentTop && mouseY < contentBottom

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (button == 0) {
            if (barGrab >= 0) { applyScrollbar(mouseY); return true }
            // Mid-drag the freshest registration for the key is preferred, so a rebuilt row's new
            // bounds drive the value; if the row scrolled out or was culled this frame, the
            // registration captured at mouse-down keeps the drag alive.
            dragKey?.let { k -> (edits.firstOrNull { it.key == k } ?: dragReg)?.let { applySlider(it, mouseX) }; return true }
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        var handled = false
        if (button == 0) {
            // The scrollbar and slider releases are handled independently; a slider commits once
            // on release, with the last dragged local value.
            if (barGrab >= 0) { barGrab = -1; handled = true }
            dragKey?.let { k ->
                dragKey = null
                val reg = edits.firstOrNull { it.key == k } ?: dragReg
                dragReg = null
                val v = local[k]
                // A release without any applied value (no local entry) commits nothing.
                if (reg != null && v != null) { PmUi.click(); reg.commitNum(v) }
                handled = true
            }
        }
        if (handled) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // If the key left the field unfocused without committing (editKey still set), the edit is
        // dropped and the old value stays; every key is swallowed while editing so it can't
        // trigger screen shortcuts or ESC-back.
        if (editKey != null) { editBox.keyPressed(keyCode); if (editKey != null && !editBox.focused) cancelEdit(); return true }
        if (keysHandled(keyCode)) return true
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { back(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (editKey != null) {
            // numeric edits accept digits / dots / minus; text edits take any character
            val numeric = editReg?.text != true
            // Numeric edits filter characters on input; '-' and '.' may still appear anywhere, and
            // commitEdit rejects what doesn't parse.
            val ok = if (numeric) (chr.isDigit() || chr == '.' || chr == '-') else true
            if (ok) editBox.charTyped(chr)
            return true
        }
        if (charsHandled(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    protected open fun keysHandled(keyCode: Int): Boolean = false
    protected open fun charsHandled(chr: Char): Boolean = false

    // back/ESC: close the menu when there's no parent, else return to the parent
    protected open fun back() {
        // Without a parent, back closes the whole menu; with one, it returns there with a click
        // sound.
        if (parent == null) { PmUi.closeMenu(); field_22787?.method_1507(null) }
        else { PmUi.click(); field_22787?.method_1507(parent) }
    }

    // ask the server for fresh state
    protected fun sync(query: String = "", page: Int = 0) {
        val m = JsonObject(); m.addProperty("q", query); m.addProperty("page", page)
        PmClientState.send("sync", m)
    }
}
