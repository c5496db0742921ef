/*
 * Draws a centred, scaled menu panel and routes mouse and keyboard input to what the panel drew in
 * the last frame. On each render it picks a scale factor, lays out the panel, and rebuilds the
 * click areas, slider registrations and scrollbar state while the header, body and footer are
 * drawn. The input handlers divide real mouse coordinates by that scale and test them against
 * those registrations. Slider values from dragging or typing are kept locally until a new client
 * state stamp arrives, and are only then dropped in favour of server values. Typed edits replace a
 * slider with a number field until the value is committed or cancelled.
 */
package dev.valmeza.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * โครงหน้าจอของเมนู — แผงกลางจอ สูงตามเนื้อหา มีแถบหัวเรื่อง/แถบท้าย
 * ปุ่มย้อนกลับซ้ายบน และข้อความสถานะที่แถบท้าย ย่อทั้งแผงเมื่อจอแคบ
 *
 * ให้คลาสลูกมี:
 *  • [contentHeight] — สูงเนื้อหา (ใช้จัดกึ่งกลางแผง)
 *  • [drawBody] — วาดเนื้อหาในพื้นที่ ([contentTop]..[contentBottom])
 *  • [drawFooter] — แถบปุ่มล่าง
 *
 * ตัวช่วยในตัว:
 *  • [hit] ลงทะเบียนพื้นที่คลิก
 *  • [slider] แถบลาก + ป้ายค่าที่คลิกแล้วพิมพ์ตัวเลขได้ ส่งค่าผ่าน [commit]
 *  • [chipRow] แถวชิปเลือกค่า
 */
@Environment(EnvType.CLIENT)
abstract class DxBaseScreen(
    private val heading: String,
    private val parent: class_437?,
) : class_437(class_2561.method_43470(heading)) {

    /**
     * Click areas rebuilt on every render; when they overlap, the one registered last is tried
     * first.
     */
    protected val hits = ArrayList<DxHit>()
    /**
     * Index ranges of hits and sliders added while drawBody ran; those entries only react when the
     * mouse is inside the content frame, so rows scrolled out of view can't be clicked.
     */
    private var bodyHitFrom = 0
    private var bodyHitTo = 0
    private var bodySliderFrom = 0
    private var bodySliderTo = 0

    /**
     * Panel rectangle in scaled units, recomputed on every render from panelWidth and panelHeight.
     */
    protected var panelX = 0; protected var panelY = 0
    protected var panelW = 0; protected var panelH = 0

    /**
     * Shown at the bottom left of the footer, trimmed to panelW - 120; commitEdit writes its
     * result here.
     */
    protected var status = ""

    /** สูงเนื้อหา (พิกเซล 1×) */
    protected open fun contentHeight(): Int = 180
    /**
     * Besides the panel width, this value sets the scale factor sc in render.
     */
    protected open fun panelWidth(): Int = 400

    /** สูงแผงรวมหัว/ท้าย */
    protected fun panelHeight(): Int = HEADER_H + contentHeight() + FOOTER_H

    protected val contentTop get() = panelY + HEADER_H
    protected val contentBottom get() = panelY + panelH - FOOTER_H
    protected val contentLeft get() = panelX + 8
    protected val contentRight get() = panelX + panelW - 8
    protected val contentW get() = panelW - 16
    /**
     * 36 px above the panel bottom, so 4 px below the top of the 40 px footer band.
     */
    protected val footerY get() = panelY + panelH - 36

    /** ขนาดจอในหน่วยหลังย่อตาม [sc] */
    private val vw get() = (field_22789 / sc).toInt()
    /**
     * Screen size divided by sc; for example a 240 px high screen at sc 0.5 gives vh 480.
     */
    private val vh get() = (field_22790 / sc).toInt()

    /** ตัดกรอบวาดตาม zoom ปัจจุบัน — เนื้อหาทะลุขอบไม่ได้ */
    protected fun clip(context: class_332, x1: Int, y1: Int, x2: Int, y2: Int) =
        GameUi.scissor(context, sc, x1, y1, x2, y2)

    /** ความสูงเนื้อหาที่ใช้ได้จริงบนจอนี้ (พิกเซล 1×) */
    protected fun availableContentH(): Int = vh - 20 - HEADER_H - FOOTER_H

    /** พิกัดเมาส์จริง (ก่อนย่อ) */
    protected var realMouseX = 0
        private set
    protected var realMouseY = 0
        private set
    /**
     * Scale factor from the most recent render; the input handlers divide by it, so they use the
     * layout of the last drawn frame.
     */
    private var sc = 1f

    override fun method_25421() = false

    /**
     * The order of steps matters: layout and registrations are reset before anything draws, the
     * body hit and slider ranges are recorded around drawBody, and the matrix push is undone
     * before the overlay is drawn in real pixels.
     */
    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        super.method_25394(context, realX, realY, delta)
        // Runs before any slider draws, so the frame already shows either local or server values.
        syncLocal()
        // ย่อทั้ง UI ให้แผงพอดีความกว้างจอ (ไม่ต่ำกว่า 0.4) — เมาส์หารด้วย sc ตาม
        sc = minOf(1f, (field_22789 - 8f) / (panelWidth() + 8)).coerceAtLeast(0.4f)
        realMouseX = realX; realMouseY = realY
        // At sc 0.5 a real x of 143 becomes 286 in panel units.
        val mouseX = (realX / sc).toInt()
        val mouseY = (realY / sc).toInt()

        // This push must pair with the pop below; it is undone before drawOverlay.
        context.method_51448().method_22903()          // push
        context.method_51448().method_22905(sc, sc, 1f) // scale

        // Panel size is capped 20 px under the scaled screen and centred; for example vh 300 with
        // the default panelHeight of 26 + 180 + 40 = 246 gives panelY 27.
        panelW = panelWidth().coerceAtMost(vw - 20)
        panelH = panelHeight().coerceAtMost(vh - 20)
        panelX = (vw - panelW) / 2
        panelY = (vh - panelH) / 2
        // barApply is reset so the scrollbar only responds if it was drawn in this frame.
        hits.clear()
        sliders.clear()
        barApply = null
        DxUi.drawPanel(context, panelX, panelY, panelW, panelH)

        // ปุ่มย้อนกลับซ้ายบน (ESC ก็กลับ)
        val back = if (parent == null) "‹ ESC" else "‹ Back"
        context.method_51433(field_22793, back, panelX + 8, panelY + 7, 0x8A8A92, false)
        // The click area is 4 px larger than the text on each side and 14 px high.
        hits.add(DxHit(panelX + 4, panelY + 3, DxUi.width(back) + 8, 14) { back() })

        // Leaves 140 px of the width for the back label and the margins.
        GameUi.title(context, field_22793, DxUi.trimW(heading, panelW - 140).uppercase(),
            panelX + panelW / 2, panelY + 7)

        bodyHitFrom = hits.size
        bodySliderFrom = sliders.size
        // The scissor reaches 2 px above and below the content band and 1 px in from the panel
        // sides, which matches insideContent.
        clip(context, panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2)
        drawBody(context, mouseX, mouseY, delta)
        context.method_44380() // ปิด scissor — กรอบเนื้อหาจบตรงนี้
        bodyHitTo = hits.size
        bodySliderTo = sliders.size

        // Only slider() refreshes editSeen, so an edited slider that stops being drawn is
        // cancelled, and its typed text is not committed.
        if (editKey != null && System.currentTimeMillis() - editSeen > 500) cancelEdit() // ช่องพิมพ์ไม่ถูกวาดเกิน 0.5 วิ → ยกเลิก
        // Drawn after the scissor is turned off but still in scaled units.
        drawFooter(context, mouseX, mouseY)
        if (status.isNotEmpty())
            // Status text sits 14 px above the panel bottom.
            context.method_51433(field_22793, DxUi.trimW(status, panelW - 120), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)
        context.method_51448().method_22909() // pop zoom
        // ของลอย (tooltip/dropdown) ใช้พิกเซลจริง + อยู่นอกกรอบ scissor
        drawOverlay(context, realX, realY)
    }

    /** วาดเนื้อหา — พื้นที่ [contentTop]..[contentBottom] */
    protected abstract fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    /**
     * The default draws no footer content.
     */
    protected open fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {}

    /** ของที่ลอยทับ (dropdown/tooltip) — อยู่นอก scissor ของเนื้อหา มีพิกัดพิกเซลจริง */
    protected open fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {}

    // ── ปุ่ม/แป้น ─────────────────────────────────────────────

    /** ปุ่มทั่วไป — ถ้ากดได้ ([enabled]) จะลงทะเบียนคลิก */
    protected fun button(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        mouseX: Int, mouseY: Int, base: Int, label: String,
        enabled: Boolean = true, action: () -> Unit,
    ): Boolean {
        // Hover uses half-open ranges, and a disabled button never counts as hovered.
        val over = enabled && mouseX in x until x + w && mouseY in y until y + h
        // Falls back to the raw label if the formatting call returns null.
        GameUi.button(context, field_22793, x, y, w, h, class_124.method_539(label) ?: label,
            if (enabled) DxUi.style(base) else GameUi.Style.SECONDARY,
            if (enabled) mouseX else -1, if (enabled) mouseY else -1)
        // A disabled button registers no hit, so a click on it passes on to whatever lies beneath.
        if (enabled) hits.add(DxHit(x, y, w, h) { DxUi.click(); action() })
        return over
    }

    /** ลงทะเบียนจุดคลิกเปล่า (ไม่วาด) */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        // Plays the click sound before the action, like button().
        hits.add(DxHit(x, y, w, h) { DxUi.click(); action() })
    }

    /** จุดคลิกของแถวในช่องเลื่อน — ตัดให้อยู่ใน [clipTop]..[clipBottom] ถ้าไม่เหลือพื้นที่ก็ไม่ลงทะเบียน */
    protected fun rowHit(x: Int, y: Int, w: Int, h: Int, clipTop: Int, clipBottom: Int, action: () -> Unit) {
        // Example: y 90, h 14, clipTop 100 gives y0 100 and y1 104, a 4 px area; a row at y 80
        // gives y1 94, which is not greater than 100, so nothing is registered.
        val y0 = y.coerceAtLeast(clipTop)
        val y1 = (y + h).coerceAtMost(clipBottom)
        if (y1 <= y0) return
        hits.add(DxHit(x, y0, w, y1 - y0) { DxUi.click(); action() })
    }

    /** ปุ่มสลับ — เห็นชัดว่าเปิดอยู่ไหม */
    protected fun toggle(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        mouseX: Int, mouseY: Int, on: Boolean, label: String, action: (Boolean) -> Unit,
    ) {
        // The action receives the new state, the opposite of the current one.
        button(context, x, y, w, h, mouseX, mouseY,
            if (on) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(), label) { action(!on) }
    }

    /** แถวชิปเลือกค่า — ขึ้นแถวใหม่เมื่อเกิน [maxRight] คืนความสูงที่ใช้ */
    protected fun chipRow(
        context: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int, mouseY: Int,
        options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit,
    ): Int {
        // Chips are 14 px high with 4 px gaps in both directions.
        var cx = x; var cy = y; val h = 14
        for ((key, label) in options) {
            val w = DxUi.width(label) + 14
            // The cx > x check places a chip wider than the row on a row of its own instead of
            // wrapping again. Example: x 10, maxRight 100, three 40 px chips: the first two sit at
            // 10 and 54, and the third would end at 138, so it wraps to cy + 18; the method
            // returns 32.
            if (cx + w > maxRight && cx > x) { cx = x; cy += h + 4 }
            button(context, cx, cy, w, h, mouseX, mouseY,
                if (key == selected) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label) { onPick(key) }
            cx += w + 4
        }
        return cy - y + h
    }

    /** ความสูงของ [chipRow] ที่ประกอบป้ายจาก [options] ในกว้าง [available] px — ไว้ยืดสูงแผง */
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        // Uses the same wrap test as chipRow, counted from zero: used + w > available is cx + w >
        // maxRight when available is maxRight - x.
        var used = 0; var rows = 1
        for ((_, label) in options) {
            val w = DxUi.width(label) + 14
            if (used + w > available && used > 0) { used = 0; rows++ }
            used += w + 4
        }
        // Same as chipRow's cy - y + h, since each extra row adds 14 + 4 = 18 px.
        return rows * 14 + (rows - 1) * 4
    }

    // ── ช่องตัวเลข — แท่ง + ตัวเลข แก้ได้ ──────────────────────

    private class SliderReg(
        val key: String, val x: Int, val y: Int, val w: Int, val h: Int,
        val min: Double, val max: Double, val step: Double,
        val vx: Int, val vw: Int,            // ป้ายค่าทางขวา — คลิกเปิดกล่องพิมพ์
        val value: Double, val commit: (Double) -> Unit,
    )
    /**
     * Slider registrations rebuilt on every render, in drawing order.
     */
    private val sliders = ArrayList<SliderReg>()
    /**
     * Scrollbar geometry captured when the scrollbar is drawn, so the mouse handlers can map thumb
     * positions to scroll offsets.
     */
    private var barX = 0; private var barY = 0; private var barH = 0
    private var barContentH = 0; private var barViewH = 0; private var barThumbY = 0; private var barThumbH = 0
    /**
     * A null value means no scrollbar was drawn in the last frame.
     */
    private var barApply: ((Int) -> Unit)? = null
    /**
     * -1 when no scrollbar drag is active; otherwise the offset of the grab point inside the
     * thumb.
     */
    private var barGrab = -1
    /**
     * Key of the slider being dragged; syncLocal won't clear local values while it is set.
     */
    private var dragSlider: String? = null
    /**
     * Registration from the click, used when the slider is missing from the current frame's list.
     */
    private var dragReg: SliderReg? = null
    /**
     * Values by slider key that override server values until syncLocal clears them.
     */
    private val local = HashMap<String, Double>()
    /**
     * The last state stamp that caused a clear.
     */
    private var seenStamp = 0L

    /** ช่องพิมพ์ค่าของสไลเดอร์ที่คลิกป้ายค่า */
    private val numField = DxField(maxLength = 12)
    /**
     * Non-null while a slider is shown as a number field; it also blocks syncLocal.
     */
    private var editKey: String? = null
    /**
     * Time the edited slider was last drawn; render cancels the edit when it is more than 500 ms
     * old.
     */
    private var editSeen = 0L
    /**
     * The edited slider's registration, which supplies bounds and commit for commitEdit.
     */
    private var editReg: SliderReg? = null

    /**
     * ค่าที่ลาก/พิมพ์เก็บไว้ในเครื่อง แล้วล้างเมื่อสถานะใหม่มาถึง
     * (ไม่งั้น thumb เด้งกลับไปค่าเก่าระหว่างรอ)
     */
    private fun syncLocal() {
        // seenStamp is only advanced when the values are cleared, so a stamp that changes during a
        // drag takes effect on the first frame after the drag or edit ends.
        val stamp = DxClientState.stamp
        if (stamp == seenStamp) return
        // ระหว่างลาก/พิมพ์ ยังไม่รับสถานะใหม่ — รอจนเสร็จแล้วค่อยล้าง
        if (dragSlider != null || editKey != null) return
        seenStamp = stamp
        local.clear()
    }

    /** ค่าที่สไลเดอร์ [key] ควรแสดง — ค่าในเครื่องนำหน้าเสมอ */
    protected fun sliderValue(key: String, serverValue: Double): Double =
        local.getOrDefault(key, serverValue)

    /** ทิ้งค่าในเครื่องของสไลเดอร์ [key] ให้กลับไปแสดงค่าจากเซิร์ฟฯ */
    protected fun resetSlider(key: String) {
        // The next draw of this slider shows the server value again.
        local.remove(key)
    }

    /** วาดแถบ+ตัวเลข และลงทะเบียนการลาก */
    protected fun slider(
        context: class_332, key: String, x: Int, y: Int, w: Int,
        mouseX: Int, mouseY: Int,
        label: String, value: Double, min: Double, max: Double, step: Double,
        format: (Double) -> String = { DxUi.num(it) }, commit: (Double) -> Unit,
    ): Int {
        val h = 14
        // A local value takes precedence, and the result is clamped to the range either way.
        val v = sliderValue(key, value).coerceIn(min, max)
        // The label gets 42% of the width but no more than its text plus 6; for w 200 and a 30 px
        // label that is min(84, 36) = 36.
        val labelW = (w * 42 / 100).coerceAtMost(DxUi.width(label) + 6)
        context.method_51433(field_22793, DxUi.trimW(label, labelW), x, DxUi.centerY(y, h), 0xC8C8CC, false)
        // โหมดพิมพ์: ช่องตัวเลขแทนแถบ
        if (editKey == key) {
            // Refreshing this time on every frame keeps render from cancelling the edit.
            editSeen = System.currentTimeMillis()
            val fx = x + labelW + 4
            // Example: fwAll 160 shows the range hint; with a 50 px hint, hintW is 56 and the
            // field is 104 wide. With fwAll 100 there is no hint and the field is 100 wide.
            val fwAll = (x + w - fx).coerceAtLeast(40)
            val showMax = fwAll >= 140
            val hint = "§8${DxUi.num(min)}–${DxUi.num(max)}"
            val hintW = if (showMax) DxUi.width(hint) + 6 else 0
            val fw = (fwAll - hintW).coerceAtLeast(40)
            numField.setBounds(fx, y, fw, h)
            numField.render(context)
            if (hintW > 0)
                context.method_51433(field_22793, DxUi.trimW(hint, hintW - 4),
                    fx + fw + 4, DxUi.centerY(y, h), 0x8A8A92, false)
            return h
        }
        val valueText = format(v)
        // The value label is capped at a third of the slider width.
        val valW = (DxUi.width(valueText) + 8).coerceAtMost(w / 3)
        val trackX = x + labelW + 4
        // Example: w 200, labelW 36, valW 38 gives trackW 118, trackX x + 40, vx x + 162 and vw
        // 38, so the label reaches the right edge.
        val trackW = (w - labelW - valW - 8).coerceAtLeast(20)
        val vx = trackX + trackW + 4
        // When trackW is forced up to 20, vx can pass the right edge; vw is then kept at 1.
        val vw = (x + w - vx).coerceAtLeast(1) // ป้ายค่าถึงขอบขวา
        context.method_25294(trackX, y + 4, trackX + trackW, y + h - 4, 0x66000000)
        context.method_25294(trackX, y + 4, trackX + trackW, y + 5, 0x33FFFFFF)
        // An empty or reversed range shows as 0 and avoids dividing by zero.
        val frac = if (max <= min) 0.0 else (v - min) / (max - min)
        val fillW = (trackW * frac).toInt().coerceIn(0, trackW)
        if (fillW > 0) context.method_25296(trackX, y + 4, trackX + fillW, y + h - 4, 0xFFF2C94C.toInt(), 0xFFC99A2E.toInt())
        // The thumb is 4 px wide and centred on the end of the fill.
        context.method_25294(trackX + fillW - 2, y + 2, trackX + fillW + 2, y + h - 2, 0xFFFFFFFF.toInt())
        // ป้ายค่าเน้นเมื่อชี้ — บอกว่าคลิกพิมพ์ได้
        val hov = mouseX >= vx && mouseX < vx + vw && mouseY >= y && mouseY < y + h &&
            insideContent(mouseX.toDouble(), mouseY.toDouble())
        if (hov) {
            context.method_25294(vx, y + 1, vx + vw, y + h - 1, 0x44000000)
            context.method_25294(vx, y + h - 2, vx + vw, y + h - 1, 0x66AACCFF)
        }
        context.method_51433(field_22793, DxUi.trimW(valueText, vw - 4), vx + 2,
            DxUi.centerY(y, h), if (hov) 0xCFE4FF else 0xFFFFFF, false)
        // Stores the displayed value v, which beginEdit uses as the field's starting text.
        sliders.add(SliderReg(key, trackX, y, trackW, h,
            min, max, step, vx, vw, v, commit))
        return h
    }

    /** อยู่ในกรอบเนื้อหา (รวมขอบที่ scissor เผื่อไว้) */
    private fun insideContent(mouseX: Double, mouseY: Double) =
        mouseX >= panelX + 1 && mouseX < panelX + panelW - 1 &&
            mouseY >= contentTop - 2 && mouseY < contentBottom + 2

    /** จุดคลิกที่ body ลงทะเบียนไว้ ใช้ได้เฉพาะเมื่อเมาส์อยู่ในกรอบเนื้อหา */
    private fun clickable(i: Int, mouseX: Double, mouseY: Double): Boolean =
        i !in bodyHitFrom until bodyHitTo || insideContent(mouseX, mouseY)

    /**
     * The track can be grabbed 3 px beyond either end; body sliders only react inside the content
     * frame.
     */
    private fun sliderAt(mouseX: Double, mouseY: Double): SliderReg? {
        val inside = insideContent(mouseX, mouseY)
        for (i in sliders.indices.reversed()) { // ตัวที่วาดทีหลังอยู่บน
            val s = sliders[i]
            val inY = mouseY >= s.y && mouseY < s.y + s.h
            if (mouseX >= s.x - 3 && mouseX <= s.x + s.w + 3 && inY) {
                val fromBody = i in bodySliderFrom until bodySliderTo
                if (!fromBody || inside) return s
            }
        }
        return null
    }

    /** ป้ายค่าท้ายแถบที่อยู่ใต้เมาส์ — คลิกแล้วเปิดกล่องพิมพ์ */
    private fun sliderValueAt(mouseX: Double, mouseY: Double): SliderReg? {
        val inside = insideContent(mouseX, mouseY)
        for (i in sliders.indices.reversed()) {
            val s = sliders[i]
            // Only the value label, using half-open bounds; the track is tested separately in
            // sliderAt.
            if (mouseX >= s.vx && mouseX < s.vx + s.vw && mouseY >= s.y && mouseY < s.y + s.h) {
                val fromBody = i in bodySliderFrom until bodySliderTo
                if (!fromBody || inside) return s
            }
        }
        return null
    }

    /**
     * Example: s.x 100, w 118, mouseX 159 gives frac 0.5; range 0..10 gives 5; step 2 rounds 2.5
     * up to 3 steps, which is 6. Steps are counted from zero rather than from min, and the final
     * clamp keeps the value in range.
     */
    private fun applySlider(s: SliderReg, mouseX: Double) {
        val frac = ((mouseX - s.x) / s.w).coerceIn(0.0, 1.0)
        var v = s.min + frac * (s.max - s.min)
        if (s.step > 0) v = (Math.round(v / s.step) * s.step)
        local[s.key] = v.coerceIn(s.min, s.max)
    }

    /** เปิดช่องพิมพ์ค่าแทนแถบ */
    private fun beginEdit(s: SliderReg) {
        // The field starts with the slider's displayed value and commits through commitEdit.
        DxUi.click()
        editReg = s
        editKey = s.key
        editSeen = System.currentTimeMillis()
        numField.text = DxUi.num(s.value)
        numField.focused = true
        numField.onCommit = { commitEdit() }
    }

    /**
     * The edit state is cleared before any checks, so every exit path, including invalid input,
     * leaves edit mode.
     */
    private fun commitEdit() {
        val s = editReg
        // Commas are removed, so input such as 1,000 parses as 1000.
        val raw = numField.text.trim().replace(",", "")
        editKey = null; editReg = null; numField.focused = false; numField.clear()
        if (s == null) return
        // Empty input, or a lone sign or point, ends the edit without a commit or a status
        // message.
        if (raw.isEmpty() || raw == "-" || raw == ".") return // ว่าง = ยกเลิก
        val num = raw.toDoubleOrNull()?.takeIf { !it.isNaN() && !it.isInfinite() }
        if (num == null) { status = "§cพิมพ์เป็นตัวเลขเท่านั้น"; return }
        // Example: range 0..10 and typed 15 gives 10, which is shown, committed and reported in a
        // yellow status message.
        val clamped = num.coerceIn(s.min, s.max)
        local[s.key] = clamped // แสดงค่าทันที ก่อนสถานะใหม่มาถึง
        DxUi.click()
        s.commit(clamped) // ส่งค่าที่พิมพ์ ไม่ปัดตาม step
        status = if (clamped != num) "§eค่าที่ตั้งได้คือ ${DxUi.num(s.min)}–${DxUi.num(s.max)} — ปรับให้เป็น ${DxUi.num(clamped)}"
        else "§aตั้งเป็น ${DxUi.num(clamped)} แล้ว"
    }

    /**
     * Ends the edit without calling commit; the local value is left unchanged.
     */
    private fun cancelEdit() {
        editKey = null; editReg = null; numField.focused = false; numField.clear()
    }

    /** แถบเลื่อนที่ลากได้ ([contentHeight] = ความสูงเนื้อหา [viewHeight] = พื้นที่แสดง) */
    protected fun scrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int, scroll: Int, apply: (Int) -> Unit) {
        // If drawScrollbar returns null, nothing is stored and barApply stays null from render, so
        // there is nothing to drag. Elements 1 and 3 of the result are the thumb's y and height.
        val th = DxUi.drawScrollbar(context, x, y, h, contentHeight, viewHeight, scroll) ?: return
        barX = x; barY = y; barH = h; barContentH = contentHeight; barViewH = viewHeight; barThumbY = th[1]; barThumbH = th[3]; barApply = apply
    }

    /**
     * The hit strip runs from 3 px left of barX to 6 px right of it.
     */
    private fun overScrollbar(mx: Double, my: Double) =
        barApply != null && mx >= barX - 3 && mx < barX + 6 && my >= barY && my < barY + barH

    /**
     * Example: barH 100 and a 25 px thumb give travel 75; content 400 in a 100 view gives
     * maxScroll 300; my at barY + 50 with barGrab 12 gives ty 38, which maps to scroll 152.
     */
    private fun applyScrollbar(my: Double) {
        val f = barApply ?: return
        val travel = (barH - barThumbH).coerceAtLeast(1)
        val maxScroll = (barContentH - barViewH).coerceAtLeast(0)
        val ty = (my - barY - barGrab).coerceIn(0.0, travel.toDouble())
        f((ty * maxScroll / travel).toInt())
    }

    /**
     * Priority order: the open number field, the subclass's fields, the scrollbar, a value label,
     * a slider track, then hits from last to first, and finally the superclass.
     */
    override fun method_25402(realX: Double, realY: Double, buttonId: Int): Boolean {
        val mouseX = realX / sc; val mouseY = realY / sc // พิกัดหลังย่อ
        if (buttonId == 0) {
            // กำลังพิมพ์อยู่ — คลิกในช่องให้ช่องรับ
            if (editKey != null) {
                if (numField.mouseClicked(mouseX, mouseY)) return true
                // After this commit the same click goes on to the targets below.
                commitEdit() // คลิกนอกช่อง = ตกลง
            }
            // ช่องกรอกของคลาสลูกรับก่อน hits
            if (fieldsClicked(mouseX, mouseY)) return true
            // แถบเลื่อน — จับตรง thumb คงระยะที่จับไว้ นอก thumb จับกึ่งกลาง
            if (overScrollbar(mouseX, mouseY)) {
                // A press on the thumb keeps the grab offset; a press elsewhere on the bar puts
                // the thumb's middle under the mouse.
                barGrab = if (mouseY >= barThumbY && mouseY < barThumbY + barThumbH)
                    (mouseY - barThumbY).toInt() else barThumbH / 2
                applyScrollbar(mouseY)
                return true
            }
            // ป้ายค่า = เปิดช่องพิมพ์ ตรวจก่อนแถบลาก
            sliderValueAt(mouseX, mouseY)?.let { s -> beginEdit(s); return true }
            // Dragging only updates the local value; commit waits for the button release.
            sliderAt(mouseX, mouseY)?.let { s -> // เริ่มลาก
                dragSlider = s.key; dragReg = s; applySlider(s, mouseX); return true
            }
            // ปุ่มที่ลงทะเบียนทีหลังอยู่บน
            for (i in hits.indices.reversed()) hits[i].let { h ->
                if (h.contains(mouseX, mouseY) && clickable(i, mouseX, mouseY)) { h.action(); return true }
            }
        }
        // Gets the real coordinates, not the scaled ones.
        return super.method_25402(realX, realY, buttonId)
    }

    /** ช่องกรอกในเนื้อหา — ให้คลาสลูกรับคลิกก่อน hits คืน true ถ้าใช้แล้ว */
    protected open fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = false

    /**
     * Unlike insideContent, this uses the exact content band without the 2 px margin.
     */
    protected fun inContent(mouseY: Double) = mouseY >= contentTop && mouseY < contentBottom

    /**
     * A scrollbar drag takes precedence over a slider drag.
     */
    override fun method_25403(realX: Double, realY: Double, buttonId: Int, deltaX: Double, deltaY: Double): Boolean {
        val mouseX = realX / sc; val mouseY = realY / sc
        if (buttonId == 0) {
            if (barGrab >= 0) { applyScrollbar(mouseY); return true }
            dragSlider?.let { key ->
                (sliders.firstOrNull { it.key == key } ?: dragReg)?.let { applySlider(it, mouseX) }
                return true
            }
        }
        return super.method_25403(realX, realY, buttonId, deltaX, deltaY)
    }

    /**
     * The coordinates here are not scaled; only the button id and the drag state are used.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, buttonId: Int): Boolean {
        var consumed = false
        if (buttonId == 0) {
            if (barGrab >= 0) { barGrab = -1; consumed = true }
            dragSlider?.let { key ->
                dragSlider = null
                // Commits the local value once on release; if no local value exists for the key,
                // nothing is committed.
                val s = sliders.firstOrNull { it.key == key } ?: dragReg
                dragReg = null
                val v = local[key]
                if (s != null && v != null) {
                    DxUi.click()
                    s.commit(v)
                }
                consumed = true
            }
        }
        if (consumed) return true
        return super.method_25406(mouseX, mouseY, buttonId)
    }

    /**
     * If the field's commit hook already ran commitEdit, editKey is null again, so cancelEdit is
     * skipped.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (editKey != null) {
            numField.keyPressed(keyCode) // ช่องพิมพ์รับปุ่ม; ถ้าเสียโฟกัส = ยกเลิก
            if (editKey != null && !numField.focused) cancelEdit()
            return true
        }
        // Subclass shortcuts run before the ESC handling, so a subclass can consume ESC.
        if (keysHandled(keyCode)) return true
        if (keyCode == 256 /* ESC */) { back(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (editKey != null) {
            // Other characters are swallowed without reaching the field.
            if (chr.isDigit() || chr == '.' || chr == '-') numField.charTyped(chr) // รับเฉพาะตัวเลข . -
            return true // ระหว่างพิมพ์ กินตัวอักษรทั้งหมด
        }
        if (charsHandled(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /** ปุ่มลัดของคลาสลูก — คืน true ถ้าใช้แล้ว */
    protected open fun keysHandled(keyCode: Int) = false
    /** ตัวอักษรลัดของคลาสลูก — คืน true ถ้าใช้แล้ว */
    protected open fun charsHandled(chr: Char) = false

    /**
     * With no parent the menu is closed and the screen set to null; otherwise the parent screen is
     * opened with a click sound.
     */
    protected open fun back() {
        if (parent == null) { DxUi.closeMenu(); field_22787?.method_1507(null) }
        else { DxUi.click(); field_22787?.method_1507(parent) }
    }

    companion object {
        /**
         * The panel height is HEADER_H + FOOTER_H = 66 px plus contentHeight.
         */
        const val HEADER_H = 26
        const val FOOTER_H = 40
    }
}
