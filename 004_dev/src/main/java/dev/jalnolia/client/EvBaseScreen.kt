/*
 * A base class for centred menu panels. Each render recomputes the panel size and position. It
 * clears and re-registers every click hit, slider and the scrollbar, draws the back label and
 * title, then lets the subclass draw the body inside a clip region, followed by the footer, the
 * status line and the overlay. Mouse and key handlers act only on what the most recent frame
 * registered, so a render must come before clicks make sense. Slider values live in a local map
 * while they are being dragged or typed, and are committed when the mouse is released or the typed
 * value is confirmed.
 */
package dev.jalnolia.client

import dev.fendador.client.AucHit as EvHit
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * กรอบหน้าจอแบบมาตรฐาน: แผงกลาง + แถบหัวเรื่อง + เนื้อหา + ส่วนท้าย
 *
 * ความสูงแผงคำนวณจาก [contentHeight] ที่จอลูกบอก แล้วจำกัดไม่ให้เกินจอ;
 * เนื้อหาวาดในช่วง [contentTop]..[contentBottom] ที่ถูกคลิปไว้
 */
@Environment(EnvType.CLIENT)
abstract class EvBaseScreen(private val heading: String, private val parent: class_437?) :
    class_437(class_2561.method_43470(heading)) {

    /**
     * Rebuilt on every render. Clicks scan this list from the end, so a hit registered later wins
     * over one beneath it.
     */
    protected val hits = ArrayList<EvHit>()
    /**
     * Index range of the hits that drawBody registered. Hits in this range react only while the
     * mouse is inside the content area (see clickable).
     */
    private var bodyHitFrom = 0; private var bodyHitTo = 0
    /**
     * The same index range for sliders, checked by sliderAt and sliderValueAt.
     */
    private var bodySliderFrom = 0; private var bodySliderTo = 0

    /**
     * Recomputed at the start of each render, so subclasses can read these values in drawBody,
     * drawFooter and drawOverlay.
     */
    protected var panelX = 0; protected var panelY = 0; protected var panelW = 0; protected var panelH = 0
    /**
     * Drawn along the bottom of the panel whenever it is non-empty. commitEdit sets it to report
     * the typed-value result.
     */
    protected var status = ""

    /** พื้นที่วาดเนื้อหาที่คลิป */
    protected val contentTop get() = panelY + HEADER_H
    /**
     * Example: with panelY 50 and panelH 246 (the default), contentTop is 76 and contentBottom is
     * 256.
     */
    protected val contentBottom get() = panelY + panelH - FOOTER_H
    protected val contentLeft get() = panelX + 8
    protected val contentRight get() = panelX + panelW - 8
    protected val contentW get() = panelW - 16
    protected val footerY get() = panelY + panelH - FOOTER_H + 4

    /** ช่วง y ที่คลิกได้ของ hit/slider ที่ลงทะเบียนตอนนี้ (ดู [clipped]) */
    protected var clipTop = Int.MIN_VALUE
    /**
     * The band starts as the whole Int range and render resets it each frame. Every hit and slider
     * stores the band that was active when it was registered.
     */
    protected var clipBottom = Int.MAX_VALUE

    /**
     * Nested calls narrow the band by intersection, e.g. an active band of 76..256 with
     * clipped(100, 300) gives 100..256. The finally block restores the outer band even if block
     * throws.
     */
    protected inline fun clipped(top: Int, bottom: Int, block: () -> Unit) {
        val ot = clipTop; val ob = clipBottom
        clipTop = max(ot, top); clipBottom = min(ob, bottom)
        try { block() } finally { clipTop = ot; clipBottom = ob }
    }

    /** ตัวเลื่อนแบบนุ่มสำหรับจอลูก */
    protected val smooth = SmoothScroll(16f)

    /**
     * สไลเดอร์ที่วาดในเฟรมนี้ — [slider] ลงทะเบียนไว้ที่นี่ แล้วการคลิก/ลาก/ปล่อยเมาส์ใช้รายการนี้
     * พร้อมคลิปเดียวกับตอนวาด
     */
    private val sliders = ArrayList<SliderReg>()
    /**
     * Key of the slider being dragged. dragReg keeps its registration as a fallback in case the
     * slider is not redrawn in a later frame.
     */
    private var dragSlider: String? = null
    private var dragReg: SliderReg? = null
    /**
     * Per-key values that override the server value while dragging or after a commit, until
     * syncLocal clears them.
     */
    private val local = HashMap<String, Double>()
    /**
     * The last EvClientState.menuStamp that syncLocal accepted.
     */
    private var seenStamp = 0L

    /**
     * โหมด "พิมพ์ค่าเอง" — คลิกที่ตัวเลขของสไลเดอร์แล้วพิมพ์ค่าแทนการลาก
     * ทุกจอที่ใช้ [slider] ได้ไปด้วย
     */
    private val numField = EvField(maxLength = 12)
    /**
     * A non-null editKey means typing mode is on, and the click, key and char handlers route input
     * to numField. editSeen is refreshed each frame the field is drawn.
     */
    private var editKey: String? = null
    private var editSeen = 0L
    private var editReg: SliderReg? = null

    /** หนึ่งสไลเดอร์ที่วาดเฟรมนี้ — จำคลิปของตัวเองด้วย (ดู inBand) */
    private class SliderReg(val key: String, val x: Int, val y: Int, val w: Int, val h: Int,
                            val min: Double, val max: Double, val step: Double,
                            val vx: Int, val vw: Int, val value: Double,
                            val clipTop: Int, val clipBottom: Int, val commit: (Double) -> Unit) {
        /** y ของเมาส์อยู่ในช่วงคลิปตอนวาดหรือไม่ */
        fun inBand(my: Double): Boolean = my >= clipTop && my < clipBottom
    }

    /** หลอดเลื่อนที่วาดล่าสุดในเฟรมนี้ — [barGrab] < 0 = ไม่ได้ลากอยู่ */
    private var barX = 0; private var barY = 0; private var barH = 0
    /**
     * Scrollbar geometry from the last scrollbar call. A null barApply means no scrollbar was
     * drawn this frame.
     */
    private var barContentH = 0; private var barViewH = 0
    private var barThumbY = 0; private var barThumbH = 0
    private var barApply: ((Int) -> Unit)? = null
    /**
     * Offset in pixels from the top of the thumb to where it was grabbed; -1 means the thumb is
     * not being dragged.
     */
    private var barGrab = -1

    // ---- ทรง/ช่องวาง (หน่วย GUI) ----

    protected open fun panelWidth() = 400
    /**
     * With the defaults, panelHeight is 26 + 180 + 40 = 246.
     */
    protected open fun contentHeight() = 180
    /** สูงแผง = หัว + เนื้อหา + ท้าย (ตอนวาดจะจำกัดไม่ให้เกินจอ) */
    protected fun panelHeight() = HEADER_H + contentHeight() + FOOTER_H

    /** ความสูงเนื้อหาที่จอรองรับ = หน้าจอ − ขอบ 20 − หัว − ท้าย (หน่วย GUI) */
    protected fun availableContentH(): Int = field_22790 - 20 - HEADER_H - FOOTER_H

    override fun method_25421(): Boolean = false

    /**
     * Disabled buttons are drawn grey and register no hit. Enabled ones register a hit with the
     * current clip band that plays a click sound before running action. The return value is
     * whether the mouse is hovering.
     */
    protected fun button(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int,
                         mouseY: Int, base: Int, label: String, enabled: Boolean = true,
                         action: () -> Unit): Boolean {
        val hover = enabled && mouseX in x until (x + w) && mouseY in y until (y + h)
        val g = GameUi; val st = EvUi.styleOf(base)
        if (!enabled) {
            g.soft(context, x, y, x + w, y + h, 0xFF222226.toInt(), 1.1f, 0.88f)
            g.frame(context, x, y, w, h, 0xFF303036.toInt())
        } else {
            val fill = if (hover) st.hover else st.fill
            g.soft(context, x, y, x + w, y + h, fill, 1.1f, 0.88f)
            // Only the secondary style changes its frame colour on hover; other styles keep their
            // own frame colour.
            g.frame(context, x, y, w, h, if (hover && st == SECONDARY) 0xFFF2C94C.toInt() else st.frame)
            context.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, st.frame)
        }
        // Formatting codes are stripped unless the button is an enabled secondary button, which
        // uses a fixed text colour.
        val shown = if (enabled && st == SECONDARY) label else label.replace(Regex("§."), "")
        val text = if (!enabled) 0x6A6A70 else if (st == SECONDARY) 0xE6E6E6 else st.text
        g.centerText(context, field_22793, EvUi.trimW(shown, w - 6), x, y, w, h - 1, text, enabled && st.shadow)
        if (enabled) hits.add(EvHit(x, y, w, h, clipTop, clipBottom) { EvUi.click(); action() })
        return hover
    }

    /**
     * Like button's hit, but with no drawing and no enabled check.
     */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits.add(EvHit(x, y, w, h, clipTop, clipBottom) { EvUi.click(); action() })
    }

    /**
     * พื้นที่คลิกของแถวในรายการ — ตัดให้อยู่ในช่วง [listTop]..[listBottom]
     * ถ้าไม่เหลือส่วนที่มองเห็นก็ไม่ลงทะเบียน
     */
    protected fun rowHit(x: Int, y: Int, w: Int, h: Int, listTop: Int, listBottom: Int,
                         action: () -> Unit) {
        // Example: y 70, h 20 and listTop 76 give top 76 and bottom 90, so a 14-high hit is
        // registered. A row lying entirely outside the list gives bottom <= top and is skipped.
        val top = y.coerceAtLeast(listTop)
        val bottom = (y + h).coerceAtMost(listBottom)
        if (bottom <= top) return
        hits.add(EvHit(x, top, w, bottom - top, clipTop, clipBottom) { EvUi.click(); action() })
    }

    /** ปุ่มสถานะ: สีต่างกันตามเปิด/ปิด กดแล้วส่งค่าตรงข้าม */
    protected fun toggle(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int,
                         mouseY: Int, on: Boolean, label: String, action: (Boolean) -> Unit) {
        // Green when on, grey-blue when off. A click passes the opposite state.
        button(context, x, y, w, h, mouseX, mouseY,
            if (on) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(), label) { action(!on) }
    }

    /** ความสูงที่ [chipRow] จะใช้เมื่อกว้างได้ [available] — จัดหน้าต้องใช้สูตรเดียวกัน */
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        // This must wrap exactly like chipRow. A new row starts only when cx > 0, so an overlong
        // first chip stays on its row. Example: available 100 and two chips 50 wide give widths 54
        // then 54 + 50 > 100, so 2 rows and 2*14 + 4 = 32.
        var rows = 1; var cx = 0
        for ((_, label) in options) {
            val w = EvUi.width(label) + 14
            if (cx + w > available && cx > 0) { cx = 0; rows++ }
            cx += w + 4
        }
        return rows * 14 + (rows - 1) * 4
    }

    /** แถวชิป (เลือกแบบเดียวในกลุ่ม) ตัดบรรทัดเมื่อล้นขวา */
    protected fun chipRow(context: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int,
                          mouseY: Int, options: List<Pair<String, String>>, selected: String,
                          onPick: (String) -> Unit): Int {
        // Returns the height used, (cy - y) + 14, matching chipRowHeight for the same width.
        var cx = x; var cy = y; val h = 14
        for ((value, label) in options) {
            val w = EvUi.width(label) + 14
            if (cx + w > maxRight && cx > x) { cx = x; cy += h + 4 }
            val on = selected == value
            button(context, cx, cy, w, h, mouseX, mouseY, if (on) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label) { onPick(value) }
            cx += w + 4
        }
        return (cy - y) + h
    }

    /** ค่าที่จะแสดง: ค่าในเครื่องระหว่างลาก/พิมพ์ ถ้ามี ไม่งั้นใช้ค่าจากเซิร์ฟเวอร์ */
    protected fun sliderValue(key: String, serverValue: Double): Double = local[key] ?: serverValue

    /**
     * วาดสไลเดอร์ + ลงทะเบียน [SliderReg] ไว้ให้ลาก/คลิก — ระหว่างลากเก็บค่าไว้ในเครื่อง
     * แล้ว commit ตอนปล่อยเมาส์
     */
    protected fun slider(context: class_332, key: String, x: Int, y: Int, w: Int,
                         mouseX: Int, mouseY: Int, label: String, value: Double, min: Double,
                         max: Double, step: Double, format: (Double) -> String = { EvUi.num(it) },
                         commit: (Double) -> Unit): Int {
        val h = 14
        val shown = sliderValue(key, value).coerceIn(min, max)
        // Example: w 200 and a label 50 wide give labelW = min(84, 56) = 56.
        val labelW = (w * 42 / 100).coerceAtMost(EvUi.width(label) + 6)
        context.method_51433(field_22793, EvUi.trimW(label, labelW), x, EvUi.centerY(y, h), 0xC8C8CC, false)
        if (editKey == key) {
            // โหมดพิมพ์: ช่องพิมพ์แทนราง พร้อมช่วงค่าที่ตั้งได้ถ้าที่พอ
            editSeen = System.currentTimeMillis()
            val fx = x + labelW + 4
            val avail = (x + w - fx).coerceAtLeast(40)
            val hint = "§8${EvUi.num(min)}–${EvUi.num(max)}"
            // The min–max hint appears only when at least 140 px are free. The field itself is
            // never narrower than 40.
            val hintW = if (avail >= 140) EvUi.width(hint) + 6 else 0
            val fw = (avail - hintW).coerceAtLeast(40)
            numField.setBounds(fx, y, fw, h)
            numField.render(context)
            if (hintW > 0) {
                context.method_51433(field_22793, EvUi.trimW(hint, hintW - 4), fx + fw + 4, EvUi.centerY(y, h), 0x6A6A70, false)
            }
            return h
        }
        val vt = format(shown)
        // The value text is capped at a third of the width.
        val vw = (EvUi.width(vt) + 8).coerceAtMost(w / 3)
        val tx = x + labelW + 4
        // Example: w 200, labelW 56 and vw 40 give tw = 96. The track starts at x+60 and the
        // number area at x+160, 40 wide.
        val tw = (w - labelW - vw - 8).coerceAtLeast(20)
        val vx = tx + tw + 4; val vread = (x + w - vx).coerceAtLeast(1)
        val g = GameUi
        context.method_25294(tx, y + 5, tx + tw, y + h - 5, 0xFF232328.toInt())
        // A zero or inverted range is drawn as empty instead of dividing by zero.
        val span = tw.toFloat(); val norm = if (max <= min) 0.0 else (shown - min) / (max - min)
        val fill = (span * norm).toInt().coerceIn(0, tw)
        if (fill > 0) g.soft(context, tx, y + 5, tx + fill, y + h - 5, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
        val kx = tx + fill
        context.method_25294(kx - 2, y + 2, kx + 2, y + h - 2, 0xFFFFD968.toInt())
        g.frame(context, kx - 2, y + 2, 4, h - 4, 0xFFC99A2E.toInt())
        // ตัวเลขกดได้ (เข้าโหมดพิมพ์) — ไฮไลต์เมื่อเมาส์อยู่บนตัวเลขในช่องเนื้อหา
        val hovered = mouseX >= vx && mouseX < vx + vread && mouseY >= y && mouseY < y + h &&
            insideContent(mouseX.toDouble(), mouseY.toDouble())
        if (hovered) {
            context.method_25294(vx, y + 1, vx + vread, y + h - 1, 0xFF101013.toInt())
            context.method_25294(vx, y + h - 2, vx + vread, y + h - 1, 0xFFF2C94C.toInt())
        }
        context.method_51433(field_22793, EvUi.trimW(vt, vread - 4), vx + 2, EvUi.centerY(y, h), if (hovered) 0xF2C94C else 0xFFFFFF, false)
        // Registered with the clip band and the value shown, which beginEdit uses to prefill the
        // field.
        sliders.add(SliderReg(key, tx, y, tw, h, min, max, step, vx, vread, shown, clipTop, clipBottom, commit))
        return h
    }

    /** สไลเดอร์ที่เมาส์อยู่บนราง (เผื่อขอบ 3px) — ตัวที่วาดทีหลังก่อน */
    private fun sliderAt(mouseX: Double, mouseY: Double): SliderReg? {
        // สไลเดอร์ในเนื้อหาใช้ได้เฉพาะเมื่อเมาส์อยู่ในช่องเนื้อหา
        val inContent = insideContent(mouseX, mouseY)
        // Scans in reverse so the slider drawn last wins. The track accepts clicks 3 px beyond
        // each end.
        for (i in sliders.indices.reversed()) {
            val s = sliders[i]
            if (mouseX < s.x - 3 || mouseX > s.x + s.w + 3 || mouseY < s.y || mouseY >= s.y + s.h) continue
            if (!s.inBand(mouseY)) continue
            // Sliders drawn in the body are ignored when the mouse is outside the content area,
            // even if their own band matches.
            if (i in bodySliderFrom until bodySliderTo && !inContent) continue
            return s
        }
        return null
    }

    /** สไลเดอร์ที่เมาส์อยู่บนตัวเลข (ช่อง vx..vx+vw) — กฎคลิปเหมือน [sliderAt] */
    private fun sliderValueAt(mouseX: Double, mouseY: Double): SliderReg? {
        val inContent = insideContent(mouseX, mouseY)
        for (i in sliders.indices.reversed()) {
            val s = sliders[i]
            // The same rules as sliderAt, but tested against the number area, with no horizontal
            // tolerance.
            if (mouseX < s.vx || mouseX >= s.vx + s.vw || mouseY < s.y || mouseY >= s.y + s.h) continue
            if (!s.inBand(mouseY)) continue
            if (i in bodySliderFrom until bodySliderTo && !inContent) continue
            return s
        }
        return null
    }

    /**
     * Example: x 100, w 100, mouse at 130 and range 0..10 give norm 0.3 and v 3.0. A step of 0.5
     * rounds to 6 * 0.5 = 3.0. The value only goes into local; committing happens on mouse
     * release.
     */
    private fun applySlider(reg: SliderReg, mouseX: Double) {
        val norm = ((mouseX - reg.x) / reg.w).coerceIn(0.0, 1.0)
        var v = reg.min + norm * (reg.max - reg.min)
        if (reg.step > 0) v = Math.round(v / reg.step) * reg.step
        local[reg.key] = v.coerceIn(reg.min, reg.max)
    }

    /** เปิดโหมดพิมพ์ โดยใส่ค่าปัจจุบันไว้ในช่อง */
    private fun beginEdit(reg: SliderReg) {
        // Pressing the field's commit key runs commitEdit, the same as clicking outside the field.
        EvUi.click()
        editKey = reg.key; editReg = reg
        editSeen = System.currentTimeMillis()
        numField.text = EvUi.num(reg.value)
        numField.focused = true
        numField.onCommit = { commitEdit() }
    }

    /** ยืนยันเลข: ลบคอมมาออก แล้วตัดให้อยู่ในช่วงพร้อมบอกผู้ใช้ถ้าถูกปรับ;
     *  ว่าง/"-"/"." = ไม่ทำอะไร, อ่านไม่ได้/NaN/Inf = แจ้งว่าต้องเป็นตัวเลข */
    private fun commitEdit() {
        // The text is read before the edit state is cleared. Every path therefore leaves typing
        // mode, including the early returns.
        val reg = editReg; val raw = numField.text.trim().replace(",", "")
        editKey = null; editReg = null; numField.focused = false; numField.clear()
        // Empty or partial input is dropped silently and nothing is committed.
        if (reg == null || raw.isEmpty() || raw == "-" || raw == ".") return
        val parsed = raw.toDoubleOrNull()
        if (parsed == null || parsed.isNaN() || parsed.isInfinite()) {
            status = "§cพิมพ์เป็นตัวเลขเท่านั้น"
            return
        }
        // Example: range 0..10 with 15 typed commits 10 and the status reports the adjustment. A
        // typed 4 commits 4 and confirms it.
        val v = parsed.coerceIn(reg.min, reg.max)
        local[reg.key] = v; EvUi.click(); reg.commit(v)
        status = if (v != parsed) "§eค่าที่ตั้งได้คือ ${EvUi.num(reg.min)}–${EvUi.num(reg.max)} — " +
            "ปรับให้เป็น ${EvUi.num(v)}" else "§aตั้งเป็น ${EvUi.num(v)} แล้ว"
    }

    /**
     * Leaves typing mode without committing. Values already in local stay as they are.
     */
    private fun cancelEdit() {
        editKey = null; editReg = null; numField.focused = false; numField.clear()
    }

    /** วาดหลอดเลื่อนและลงทะเบียนไว้ให้คลิก/ลาก — [apply] รับค่าเลื่อนใหม่เป็นพิกเซล */
    protected fun scrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int,
                            scroll: Int, apply: (Int) -> Unit) {
        // If drawScrollbar returns null nothing is registered and barApply stays null from the
        // render reset. Elements 1 and 3 of the result are used as the thumb's y and height.
        val th = EvUi.drawScrollbar(context, x, y, h, contentHeight, viewHeight, scroll) ?: return
        barX = x; barY = y; barH = h
        barContentH = contentHeight; barViewH = viewHeight
        barThumbY = th[1]; barThumbH = th[3]
        barApply = apply
    }

    /**
     * The hit zone runs from 3 px left of barX to 6 px right of it.
     */
    private fun overScrollbar(mouseX: Double, mouseY: Double): Boolean =
        barApply != null && mouseX >= barX - 3 && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + barH

    /** ลากตาม: ตำแหน่งเมาส์ - ระยะจับ = ขอบบน thumb */
    private fun applyScrollbar(mouseY: Double) {
        val apply = barApply ?: return
        // Example: barH 100 and a thumb 20 high give travel 80. Content 300 with view 100 gives
        // maxScroll 200. The mouse at barY+50 with grab 10 puts the top at 40, so the scroll is
        // 100.
        val travel = (barH - barThumbH).coerceAtLeast(1)
        val maxScroll = (barContentH - barViewH).coerceAtLeast(0)
        val top = (mouseY - barY - barGrab).coerceIn(0.0, travel.toDouble())
        apply((top * maxScroll / travel).toInt())
    }

    // ---- กรอบหลัก ----

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        // Runs before drawBody so the sliders read local values that have already been cleared.
        syncLocal()
        // The panel is capped at the screen size minus 20 and centred.
        panelW = panelWidth().coerceAtMost(field_22789 - 20)
        panelH = panelHeight().coerceAtMost(field_22790 - 20)
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
        // Clears everything registered in the previous frame, so clicks always refer to the latest
        // layout.
        hits.clear(); sliders.clear(); barApply = null; clipTop = Int.MIN_VALUE; clipBottom = Int.MAX_VALUE
        EvUi.drawPanel(context, panelX, panelY, panelW, panelH)

        // ปุ่มย้อนกลับ + หัวเรื่อง
        val backLabel = if (parent == null) "§7‹ ESC" else "§7‹ Back"
        context.method_51433(field_22793, backLabel, panelX + 8, panelY + 7, 0xC8C8CC, false)
        // Registered before the body range begins, so it is clickable anywhere.
        hits.add(EvHit(panelX + 4, panelY + 3, EvUi.width(backLabel) + 8, 14) { back() })
        GameUi.title(context, field_22793, EvUi.trimW(heading.replace(Regex("§."), "").uppercase(), panelW - 140),
            panelX + panelW / 2, panelY + 6)

        bodyHitFrom = hits.size; bodySliderFrom = sliders.size
        // The clip region extends 2 px beyond the content area, the same margin insideContent uses
        // for click checks.
        context.method_44379(panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2)
        drawBody(context, mouseX, mouseY, delta)
        context.method_44380()
        bodyHitTo = hits.size; bodySliderTo = sliders.size
        // ช่องพิมพ์ที่ไม่ถูกวาดเกิน 500 ms = สไลเดอร์หายไปแล้ว ยกเลิกการพิมพ์
        if (editKey != null && System.currentTimeMillis() - editSeen > 500) cancelEdit()

        // The footer, status and overlay are drawn after the clip is removed. Their hits fall
        // after the body range and are never limited to the content area.
        drawFooter(context, mouseX, mouseY)
        if (status.isNotEmpty()) {
            context.method_51433(field_22793, EvUi.trimW(status, panelW - 120), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)
        }
        // The overlay is drawn last, so it sits on top, and its hits are checked first by the
        // reverse scan.
        drawOverlay(context, mouseX, mouseY)
    }

    protected abstract fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float)
    protected open fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {}
    /** วาดทับหลังส่วนท้าย ไม่ถูกคลิป — ป๊อปอัป ฯลฯ */
    protected open fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {}

    // ---- เมาส์/แป้น ----

    /** เมาส์อยู่ในช่องเนื้อหา (รวมขอบ 2px ของคลิป) หรือไม่ */
    private fun insideContent(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= panelX + 1 && mouseX < panelX + panelW - 1 && mouseY >= contentTop - 2 && mouseY < contentBottom + 2

    /**
     * Hits outside the body range always pass. Body hits pass only while the mouse is inside the
     * content area.
     */
    private fun clickable(index: Int, mouseX: Double, mouseY: Double): Boolean =
        index < bodyHitFrom || index >= bodyHitTo || insideContent(mouseX, mouseY)

    override fun method_25402(mouseX: Double, mouseY: Double, buttonId: Int): Boolean {
        if (buttonId == 0) {
            // A click inside the field stays with the field. A click outside commits the value and
            // then continues to the checks below.
            if (editKey != null) {
                if (numField.mouseClicked(mouseX, mouseY)) return true
                commitEdit()                                          // คลิกนอกช่อง = ยืนยันเลข
            }
            // ช่องพิมพ์ของจอลูกมาก่อนหลอดเลื่อน/สไลเดอร์
            if (fieldsClicked(mouseX, mouseY)) return true
            if (overScrollbar(mouseX, mouseY)) {
                // จับบน thumb = ลากจากจุดที่จับ; จับรางนอก thumb = ให้กลาง thumb มาอยู่ที่เมาส์
                barGrab = if (mouseY >= barThumbY && mouseY < barThumbY + barThumbH)
                    (mouseY - barThumbY).toInt() else barThumbH / 2
                applyScrollbar(mouseY)
                return true
            }
            // ตัวเลข (เข้าโหมดพิมพ์) ตรวจก่อนราง
            sliderValueAt(mouseX, mouseY)?.let { beginEdit(it); return true }
            sliderAt(mouseX, mouseY)?.let { // บนราง = เริ่มลาก
                // The value is applied at once, so a single click on the track moves the value to
                // that point.
                dragSlider = it.key; dragReg = it; applySlider(it, mouseX); return true
            }
            // ตัวที่ลงทะเบียนทีหลังอยู่บนสุด จึงไล่จากท้าย
            for (i in hits.indices.reversed()) {
                val h = hits[i]
                if (h.contains(mouseX, mouseY) && clickable(i, mouseX, mouseY)) { h.action(); return true }
            }
        }
        // Right and middle clicks, and left clicks that matched nothing, go to the base screen.
        return super.method_25402(mouseX, mouseY, buttonId)
    }

    /** ให้จอลูกจัดการคลิกบนช่องพิมพ์ของตัวเอง — คืน true ถ้าใช้คลิกแล้ว */
    protected open fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = false

    override fun method_25403(mouseX: Double, mouseY: Double, buttonId: Int, deltaX: Double, deltaY: Double): Boolean {
        if (buttonId == 0) {
            // Scrollbar dragging takes priority over slider dragging.
            if (barGrab >= 0) { applyScrollbar(mouseY); return true }
            val key = dragSlider
            if (key != null) {
                // The slider's geometry from the current frame is preferred; dragReg covers frames
                // in which the slider was not drawn.
                sliders.find { it.key == key }?.let { applySlider(it, mouseX) } ?: dragReg?.let { applySlider(it, mouseX) }
                return true
            }
        }
        return super.method_25403(mouseX, mouseY, buttonId, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, buttonId: Int): Boolean {
        if (buttonId == 0) {
            var hit = false
            // Releasing the scrollbar only ends the drag, because scrolling was applied while
            // dragging.
            if (barGrab >= 0) { barGrab = -1; hit = true }   // หลอดเลื่อนไม่มีค่าต้อง commit
            dragSlider?.let { key ->
                dragSlider = null
                // Commits only if the drag produced a local value. The local value is kept
                // afterwards, so the slider keeps showing it until syncLocal clears it.
                val reg = sliders.find { it.key == key } ?: dragReg; dragReg = null
                val final = local[key]
                if (reg != null && final != null) { EvUi.click(); reg.commit(final) }
                hit = true
            }
            if (hit) return true
        }
        return super.method_25406(mouseX, mouseY, buttonId)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (editKey != null) {
            // Every key goes to the field and returns true, so ESC cannot close the screen while
            // typing. If the field drops focus after a key, editing is cancelled without
            // committing.
            numField.keyPressed(keyCode)
            if (editKey != null && !numField.focused) cancelEdit()    // ช่องเสียโฟกัส = ยกเลิก และไม่ออกจากจอ
            return true
        }
        // Subclass keys are checked before ESC, so a subclass can use ESC for its own purpose.
        if (keysHandled(keyCode)) return true
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { back(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (editKey != null) {
            // Only digits, '.' and '-' reach the field. All other characters are swallowed while
            // editing.
            if (chr in '0'..'9' || chr == '.' || chr == '-') numField.charTyped(chr)
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    protected open fun keysHandled(keyCode: Int) = false

    /**
     * เมนูจากเซิร์ฟเวอร์เปลี่ยน (menuStamp) = ล้างค่าในเครื่อง
     * ยกเว้นกำลังลาก/พิมพ์อยู่ ซึ่งจะล้างในเฟรมหลังจากเสร็จ
     */
    private fun syncLocal() {
        // A stamp change is ignored while a drag or edit is in progress. The next frame after it
        // ends retries, because seenStamp is still the old value.
        val stamp = EvClientState.menuStamp
        if (stamp == seenStamp) return
        if (dragSlider != null || editKey != null) return
        seenStamp = stamp; local.clear()
    }

    protected open fun back() {
        // Without a parent this closes the menu and clears the screen; otherwise it plays a click
        // and returns to the parent screen.
        if (parent == null) { EvUi.closeMenu(); field_22787?.method_1507(null) }
        else { EvUi.click(); field_22787?.method_1507(parent) }
    }

    companion object {
        /**
         * These feed the content bounds, footerY, panelHeight and availableContentH.
         */
        const val HEADER_H = 26
        const val FOOTER_H = 40
        private val SECONDARY = GameUi.Style.SECONDARY
    }
}
