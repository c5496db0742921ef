/*
 * Builds a centred panel screen with a fixed header, a scrollable body drawn under a scissor, a
 * fixed footer and a top overlay layer. Every render pass clears and re-registers the click areas
 * (hits) and slider registrations, and the mouse handlers search those lists newest-first, so
 * whatever was drawn last wins. The index range recorded around drawBody marks which hits and
 * sliders belong to the body; those react only while the mouse is inside the content box. Slider
 * and number-box values are kept locally in `local` until AzClientState.menuStamp changes. A drag
 * commits once, on release. Clicking a value box opens numField, which commits when the user
 * clicks away or through its onCommit callback.
 */
package dev.pelvevia.client

import dev.fendador.client.AucHit as AzHit
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * ฐานจอของ UI AFK Zone: หัว + เนื้อหาเลื่อนได้ + แถบท้าย พร้อมปุ่ม, slider และช่องพิมพ์ตัวเลข
 *
 * - เนื้อหาเลื่อนได้: วาดใน scissor แล้วเลื่อนตาม pageScroll
 * - slider ลากได้ / คลิกที่ตัวเลขเพื่อพิมพ์ค่าเอง — ค่าค้างในเครื่องจนค่าจาก server เปลี่ยน
 * - slider ลาก: อัปเดตค่าในเครื่องก่อน แล้ว **commit** ตอนปล่อยเมาส์ ครั้งเดียวต่อการลาก
 */
@Environment(EnvType.CLIENT)
abstract class AzBaseScreen(
    private val heading: String,
    private val parent: class_437?,
) : class_437(class_2561.method_43470(heading)) {
    /**
     * Rebuilt on every render, and clicked in reverse order, so a hit registered later covers an
     * earlier one at the same spot.
     */
    protected val hits = ArrayList<AzHit>()

    // ช่วง index ของ hit ที่มาจากเนื้อหา — คลิกได้เฉพาะเมื่อเมาส์อยู่ "ในกรอบ" เนื้อหาเท่านั้น
    private var bodyHitFrom = 0
    /**
     * Set in render just before and just after drawBody. Hits with an index in [bodyHitFrom,
     * bodyHitTo) are body hits and need the mouse inside the content box.
     */
    private var bodyHitTo = 0

    // slider ในเนื้อหา — ลากนอกกรอบชั่วคราวได้ (ยังลากต่อได้) แต่จับตอนเริ่ม "ต้องในกรอบ"
    private var bodySliderFrom = 0
    private var bodySliderTo = 0

    /**
     * Uses a 1-px inset on each side and a 2-px margin above and below, the same rectangle as the
     * scissor set in render, so only visible body pixels react.
     */
    private fun insideContent(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= panelX + 1 && mouseX < panelX + panelW - 1 && mouseY >= contentTop - 2 && mouseY < contentBottom + 2

    /**
     * Header, footer and overlay hits lie outside the body range and always pass. For example,
     * with bodyHitFrom 1 and bodyHitTo 5, hit 3 also needs insideContent.
     */
    private fun clickable(index: Int, mouseX: Double, mouseY: Double): Boolean =
        index < bodyHitFrom || index >= bodyHitTo || insideContent(mouseX, mouseY)

    protected var panelX = 0; protected var panelY = 0
    protected var panelW = 0; protected var panelH = 0
    protected var status = ""

    // ขอบแนวตั้งที่ hit/slider ซึ่งลงทะเบียนอยู่ตอนนี้คลิกได้ — นอกส่วนเนื้อหาไม่จำกัด
    private var clipTop = Int.MIN_VALUE
    /**
     * Copied into every AzHit and SliderReg at registration. MIN_VALUE..MAX_VALUE means no
     * vertical limit; render narrows the band only while drawBody runs.
     */
    private var clipBottom = Int.MAX_VALUE

    /**
     * Height of the body viewport. For example, panelH 246 gives 246-26-40 = 180. It is never
     * below 1.
     */
    protected val viewH get() = (panelH - HEADER_H - FOOTER_H).coerceAtLeast(1)
    protected var pageScroll = 0
    private val smooth = SmoothScroll(24f)
    private var maxPage = 0
    /**
     * Moves up as pageScroll grows, so drawBody lays content out from here and the scissor hides
     * what falls outside the viewport.
     */
    protected val bodyTop get() = panelY + HEADER_H - pageScroll   // ตำแหน่งบน "เนื้อหาทั้งหมด" บนจอ (ต่อค่า scroll)
    protected val contentTop get() = panelY + HEADER_H             // ขอบบน viewport จริง
    protected val contentBottom get() = panelY + panelH - FOOTER_H // ขอบล่างพื้นที่เนื้อหา
    protected val contentLeft get() = panelX + 8
    protected val contentRight get() = panelX + panelW - 8
    protected val contentW get() = (panelW - 16)
    /**
     * Sits 36 px above the panel bottom, inside the 40-px footer band.
     */
    protected val footerY get() = panelY + panelH - 36
    /**
     * With the default contentHeight this gives 26+180+40 = 246. Render caps the result at screen
     * height minus 20, and the body scrolls instead.
     */
    protected fun panelHeight(): Int = HEADER_H + contentHeight() + FOOTER_H

    /** เกมไม่หยุดเดินขณะเปิดจอ */
    override fun method_25421() = false

    /**
     * The step order matters: sync local values, lay out the panel, advance scroll, clear
     * registrations, then draw the header, body, scrollbar, footer, status and overlay. Drawing
     * the overlay last makes its hits the newest, so they win the reverse search in mouseClicked.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(context, mouseX, mouseY, partialTick)
        syncLocal()
        // The panel is capped at 20 px narrower than the screen, then centred on the next two
        // lines.
        panelW = panelWidth().coerceAtMost(field_22789 - 20)
        panelH = panelHeight().coerceAtMost(field_22790 - 20)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        val fullH = contentHeight()
        // Scrollable range. Content 400 with viewH 180 gives 220; content that fits gives 0, which
        // also turns off wheel scrolling and the scrollbar.
        maxPage = (fullH - viewH).coerceAtLeast(0)
        // SmoothScroll supplies this frame's scroll offset, given maxPage.
        pageScroll = smooth.tick(maxPage)
        // Input events between frames use the lists from the last render, so these must be rebuilt
        // before anything is drawn.
        hits.clear()
        sliders.clear()
        // Cleared so that overScrollbar stays false unless scrollbar() records a bar again this
        // frame.
        barApply = null
        clipTop = Int.MIN_VALUE      // pass หัว/ท้าย/แถบ/overlay ไม่อยู่ในช่วง clip → คลิกได้เสมอ
        clipBottom = Int.MAX_VALUE

        AzUi.drawPanel(context, panelX, panelY, panelW, panelH)
        // หัว: Back ซ้าย + ชื่อกลาง
        val backLabel = if (parent == null) "‹ ESC" else "‹ Back"
        context.method_51433(field_22793, backLabel, panelX + 8, panelY + 7, 0x8A8A92, false)
        // Added before bodyHitFrom is captured, so the Back hit is outside the body range and
        // clickable anywhere.
        hits.add(AzHit(panelX + 4, panelY + 3, AzUi.width(backLabel) + 8, 14) { back() })
        GameUi.title(
            context, field_22793, AzUi.trimW(heading.replace(Regex("§."), ""), panelW - 140),
            panelX + panelW / 2, panelY + 7,
        )

        // เนื้อหา (เลื่อนด้วย scissor)
        bodyHitFrom = hits.size
        // Body registrations begin here, and the slider range is tracked the same way as the hit
        // range.
        bodySliderFrom = sliders.size
        // The clip band handed to body hits and sliders equals the scissor rectangle on the next
        // lines. A widget scrolled out of view therefore cannot be clicked through the header or
        // footer.
        clipTop = contentTop - 2
        clipBottom = contentBottom + 2
        context.method_44379(panelX + 1, contentTop - 2, panelX + panelW - 1, contentBottom + 2)
        drawBody(context, mouseX, mouseY, partialTick)
        context.method_44380()
        // Restores the unlimited band so the footer and overlay widgets registered after the body
        // are not clipped.
        clipTop = Int.MIN_VALUE; clipBottom = Int.MAX_VALUE
        bodyHitTo = hits.size
        bodySliderTo = sliders.size
        // scrollbar ของ body — ทำงานใน chrome (คลิก/ลาก track ได้)
        if (maxPage > 0) {
            // The scrollbar is drawn after the body range is closed, so it counts as chrome. Its
            // callback clamps the requested offset to 0..maxPage and passes it to smooth.drag.
            scrollbar(context, panelX + panelW - 6, contentTop, viewH, fullH, viewH, pageScroll) {
                smooth.drag(it.coerceIn(0, maxPage))
            }
        }
        // ช่องพิมพ์ค่าไม่ได้ถูกวาดนานเกิน 500ms (เช่นหายไปจากจอ) → ยกเลิกการแก้
        if (editKey != null && System.currentTimeMillis() - editSeen > 500L) cancelEdit()

        // Drawn in the unclipped band, so footer widgets stay fixed and clickable whatever the
        // scroll position.
        drawFooter(context, mouseX, mouseY)
        if (status.isNotEmpty()) {
            // The status line sits at bottom-left, trimmed to leave 120 px for footer content on
            // the right.
            context.method_51433(field_22793, AzUi.trimW(status, panelW - 120), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)
        }
        // Registered last, so its hits sit on top of every earlier hit in the reverse search.
        drawOverlay(context, mouseX, mouseY)
    }

    /** เนื้อหาเริ่มที่ y = bodyTop, ควรกิน height = contentHeight() (ใช้คำนวณ maxPage) */
    protected abstract fun drawBody(context: class_332, mouseX: Int, mouseY: Int, partialTick: Float)
    /**
     * Also feeds panelHeight, so a larger value makes the panel taller up to screen height minus
     * 20 before scrolling starts.
     */
    protected open fun contentHeight(): Int = 180
    /** แถบล่าง — อยู่ด้านล่างเสมอ ไม่เลื่อน */
    protected open fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {}
    /** เลเยอร์ทับสุด (modal/picker) — วาดบนสุด + คลิก hit ของส่วนนี้ */
    protected open fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {}
    /** sub-screen override เพื่อขยายความกว้าง panel — ค่าเริ่ม 400 */
    protected open fun panelWidth(): Int = 400

    // ---- widget helpers (hover คำนวณเอง ไม่พึ่ง hover ของ MC) ----

    protected fun button(
        context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
        base: Int, label: String, enabled: Boolean = true, action: () -> Unit,
    ): Boolean {
        // Hover is worked out from the raw rectangle, and disabled buttons never count as hovered.
        val hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        // Strips two-character § formatting codes before the label is drawn.
        val plain = label.replace(Regex("§."), "")
        if (enabled) {
            GameUi.button(
                context, field_22793, x, y, w, h, plain, AzUi.styleOf(base),
                if (hovered) mouseX else -1, if (hovered) mouseY else -1,
            )
        } else {
            // ปิดใช้งาน: สีมืดคงที่ + ตัวอักษรหม่น ไม่มี hover
            GameUi.soft(context, x, y, x + w, y + h, 0xFF222226.toInt(), 1.10f, 0.88f)
            GameUi.frame(context, x, y, w, h, 0xFF303036.toInt())
            GameUi.centerText(context, field_22793, AzUi.trimW(plain.uppercase(), w - 4), x, y, w, h - 1, 0x6A6A70)
        }
        // A disabled button registers no hit, so clicks on it fall through to whatever lies
        // beneath.
        if (enabled) hits.add(AzHit(x, y, w, h, clipTop, clipBottom) { AzUi.click(); action() })
        return hovered
    }

    /** ฮิทไม่วาด (คลิกได้ทั้งกรอบ) — เคารพ clip */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        // Carries the current clip band, so a hit made inside drawBody only fires within the
        // visible body.
        hits.add(AzHit(x, y, w, h, clipTop, clipBottom) { AzUi.click(); action() })
    }

    /**
     * Green when on, slate when off. A click passes the opposite state, !on, to action.
     */
    protected fun toggle(
        context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
        on: Boolean, label: String, action: (Boolean) -> Unit,
    ) {
        button(
            context, x, y, w, h, mouseX, mouseY,
            if (on) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            label,
        ) { action(!on) }
    }

    /** แถวชิปตัวเลือก (value, label) — ขึ้นบรรทัดใหม่เมื่อเกิน maxRight, คืนความสูงรวม */
    protected fun chipRow(
        context: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int, mouseY: Int,
        options: List<Pair<String, String>>, selected: String, onPick: (String) -> Unit,
    ): Int {
        // Lays chips out left to right with 4-px gaps, wrapping at maxRight. Each chip is its
        // label width plus 14.
        var cx = x
        var cy = y
        val h = 14
        for ((value, label) in options) {
            val w = AzUi.width(label) + 14
            // The cx > x test keeps the first chip on a row in place even if it alone is wider
            // than maxRight, so a row is never empty.
            if (cx + w > maxRight && cx > x) {
                cx = x
                cy += h + 4
            }
            button(
                context, cx, cy, w, h, mouseX, mouseY,
                if (selected == value) 0xEE3478D8.toInt() else 0xAA22324E.toInt(),
                label,
            ) { onPick(value) }
            cx += w + 4
        }
        // Returns the total height. Two rows give (18) + 14 = 32.
        return cy - y + h
    }

    /** ความสูงที่ chipRow จะใช้เมื่อมีความกว้าง available */
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        // Mirrors chipRow's wrapping, with used standing for cx - x. Passing maxRight - x as
        // available yields the same row count.
        var used = 0
        var rows = 1
        for ((_, label) in options) {
            val w = AzUi.width(label) + 14
            if (used + w > available && used > 0) {
                used = 0
                rows++
            }
            used += w + 4
        }
        // Rows are 14 px high with 4-px gaps. Three rows give 42 + 8 = 50.
        return rows * 14 + (rows - 1) * 4
    }

    /** ค่าที่ลาก/พิมพ์ค้างไว้ในเครื่อง — ใช้แทนค่าจาก server จนกว่าค่า server จะเปลี่ยน */
    private val local = HashMap<String, Double>()
    /**
     * The last menuStamp at which local was cleared.
     */
    private var seenStamp = 0L

    /**
     * When the stamp changes and no drag or edit is active, local is cleared and the stamp
     * adopted. Otherwise seenStamp stays old, so the check repeats every frame until the drag or
     * edit ends, and the user's pending value is not snapped back mid-gesture.
     */
    private fun syncLocal() {
        val s = AzClientState.menuStamp
        if (s == seenStamp) return
        // ค่า server เปลี่ยน — ถ้ากำลังลาก/แก้ค้างให้พักไว้ ไม่งั้น reset
        if (dragSlider == null && editKey == null) { seenStamp = s; local.clear() }
    }

    /**
     * The local override wins until syncLocal clears it after a server update.
     */
    protected fun sliderValue(key: String, serverValue: Double): Double = local[key] ?: serverValue

    /**
     * One frame's registration for a slider or numBox. x and w cover the track, vx and vw cover
     * the value box, value is what was shown, and inBand applies the clip band captured when it
     * was drawn.
     */
    private class SliderReg(
        val key: String, val x: Int, val y: Int, val w: Int, val h: Int,
        val min: Double, val max: Double, val step: Double,
        val vx: Int, val vw: Int, val value: Double,
        val clipTop: Int, val clipBottom: Int,
        val commit: (Double) -> Unit,
    ) { fun inBand(my: Double) = my >= clipTop && my < clipBottom }
    private val sliders = ArrayList<SliderReg>()
    /**
     * The key finds the same slider's registration in a later frame. dragReg keeps the
     * registration from press time in case the key is not re-registered.
     */
    private var dragSlider: String? = null
    private var dragReg: SliderReg? = null

    /** วาด label+track+ค่า คืนความสูง — คลิก/ลากได้เมื่อ register แล้ว */
    protected fun slider(
        context: class_332, key: String, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int,
        label: String, value: Double, min: Double, max: Double, step: Double,
        format: (Double) -> String = { AzUi.num(it) },
        commit: (Double) -> Unit,
    ): Int {
        val h = 14
        val v = sliderValue(key, value).coerceIn(min, max)
        // The label takes at most 42% of the width and no more than its text needs. For w=300 the
        // cap is 126.
        val labelW = (w * 42 / 100).coerceAtMost(AzUi.width(label) + 6)
        context.method_51433(field_22793, AzUi.trimW(label, labelW), x, AzUi.centerY(y, h), 0xA8B0C0, false)
        // โหมดพิมพ์เอง → ช่องพิมพ์แทน track + ช่วงค่าต่อท้ายเมื่อมีที่พอ
        if (editKey == key) {
            editSeen = System.currentTimeMillis()
            val ex = x + labelW + 4
            // Editing space is at least 40 px. The min–max hint appears only when 140 px or more
            // are free.
            val avail = (x + w - ex).coerceAtLeast(40)
            val hint = "§8${AzUi.num(min)}–${AzUi.num(max)}"
            val hintW = if (avail >= 140) AzUi.width(hint) + 6 else 0
            val ew = (avail - hintW).coerceAtLeast(40)
            numField.setBounds(ex, y, ew, h)
            numField.render(context)
            if (hintW > 0) {
                context.method_51433(field_22793, AzUi.trimW(hint, hintW - 4), ex + ew + 4, AzUi.centerY(y, h), 0x808080, false)
            }
            // In edit mode no SliderReg is added, so the track and value box take no clicks while
            // numField is showing.
            return h
        }
        val valueText = format(v)
        // The value box is capped at a third of the width.
        val valueW = (AzUi.width(valueText) + 8).coerceAtMost(w / 3)
        val trackX = x + labelW + 4
        // For example, w=300, labelW=60, valueW=40 gives 300-60-40-8 = 192, with a floor of 20.
        val trackW = (w - labelW - valueW - 8).coerceAtLeast(20)
        val valueX = trackX + trackW + 4
        val valueBoxW = (x + w - valueX).coerceAtLeast(1)
        context.method_25294(trackX, y + 4, trackX + trackW, y + h - 4, 0x66000000)
        context.method_25294(trackX, y + 4, trackX + trackW, y + 5, 0x33FFFFFF)
        // An empty or inverted range draws as empty instead of dividing by zero.
        val frac = if (max <= min) 0.0 else (v - min) / (max - min)
        val fillW = (trackW * frac).toInt().coerceIn(0, trackW)
        if (fillW > 0) GameUi.soft(context, trackX, y + 4, trackX + fillW, y + h - 4, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
        // thumb
        val thumbX = trackX + fillW
        context.method_25294(thumbX - 2, y + 2, thumbX + 2, y + h - 2, 0xFFFFFFFF.toInt())
        // กล่องค่า — hover ให้เด่นขึ้น ชี้ว่ากดได้เพื่อพิมพ์ค่าเอง
        val overValue = mouseX >= valueX && mouseX < valueX + valueBoxW && mouseY >= y && mouseY < y + h &&
            insideContent(mouseX.toDouble(), mouseY.toDouble())
        // Highlighted only when the mouse is also inside the content box, matching the rule
        // sliderValueAt uses to accept the click.
        if (overValue) {
            context.method_25294(valueX, y + 1, valueX + valueBoxW, y + h - 1, 0x44000000)
            context.method_25294(valueX, y + h - 2, valueX + valueBoxW, y + h - 1, 0x66AACCFF)
        }
        context.method_51433(field_22793, AzUi.trimW(valueText, valueBoxW - 4), valueX + 2, AzUi.centerY(y, h), if (overValue) 0xCFE4FF else 0xFFFFFF, false)
        // Registered with the current clip band, so in the body the track and value box work only
        // while visible.
        sliders.add(SliderReg(key, trackX, y, trackW, h, min, max, step, valueX, valueBoxW, v, clipTop, clipBottom, commit))
        return h
    }

    protected fun numBox(
        context: class_332, key: String, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
        value: Double, min: Double, max: Double,
        format: (Double) -> String = { AzUi.num(it) }, commit: (Double) -> Unit,
    ) {
        // Same local-override lookup as slider, shown as a single clickable value box.
        val v = sliderValue(key, value).coerceIn(min, max)
        if (editKey == key) {
            editSeen = System.currentTimeMillis()
            numField.setBounds(x, y, w, h); numField.render(context)
        } else {
            val hov = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h &&
                insideContent(mouseX.toDouble(), mouseY.toDouble())
            context.method_25294(x, y, x + w, y + h, if (hov) 0x66101C34 else 0x55000000)
            context.method_25294(x, y + h - 1, x + w, y + h, if (hov) 0x88AACCFF.toInt() else 0x33FFFFFF)
            val text = AzUi.trimW(format(v), w - 4)
            context.method_51433(field_22793, text, x + (w - AzUi.width(text)) / 2, AzUi.centerY(y, h), if (hov) 0xCFE4FF else 0xFFFFFF, false)
        }
        // The track and the value box are the same rectangle, with step 1. mouseClicked checks
        // value boxes first, so a click inside the box opens the editor rather than starting a
        // drag.
        sliders.add(SliderReg(key, x, y, w, h, min, max, 1.0, x, w, v, clipTop, clipBottom, commit))
    }

    /** slider ที่ track อยู่ใต้เมาส์ (ตัวที่ลงทะเบียนหลังสุดก่อน) */
    private fun sliderAt(mouseX: Double, mouseY: Double): SliderReg? {
        // นอกกรอบ = ไม่รับ slider ของเนื้อหา
        val inside = insideContent(mouseX, mouseY)
        // Searched newest-first. The track accepts clicks up to 3 px beyond either end so the
        // extremes are easy to grab.
        for (i in sliders.indices.reversed()) {
            val s = sliders[i]
            if (mouseX < s.x - 3 || mouseX > s.x + s.w + 3 || mouseY < s.y || mouseY >= s.y + s.h) continue
            if (!s.inBand(mouseY)) continue
            // Body sliders need the mouse inside the content box to start a drag. Chrome sliders
            // do not.
            if (i in bodySliderFrom until bodySliderTo && !inside) continue
            return s
        }
        return null
    }

    /** ช่องค่า (กล่องตัวเลข) ของ slider/numBox ที่อยู่ใต้เมาส์ */
    private fun sliderValueAt(mouseX: Double, mouseY: Double): SliderReg? {
        // ช่องค่าอยู่ในเนื้อหา → ต้องในกรอบ เช่นกัน
        val inside = insideContent(mouseX, mouseY)
        for (i in sliders.indices.reversed()) {
            val s = sliders[i]
            // The value box uses exact bounds with no horizontal slack.
            if (mouseX < s.vx || mouseX >= s.vx + s.vw || mouseY < s.y || mouseY >= s.y + s.h) continue
            if (!s.inBand(mouseY)) continue
            if (i in bodySliderFrom until bodySliderTo && !inside) continue
            return s
        }
        return null
    }

    private fun applySlider(reg: SliderReg, mouseX: Double) {
        // For example, x=100, w=200, mouseX=150 gives frac 0.25. With min 0 and max 10 that is
        // 2.5, and step 1 rounds it to 3.0 because Math.round rounds halves up.
        val frac = ((mouseX - reg.x) / reg.w.toDouble()).coerceIn(0.0, 1.0)
        var v = reg.min + frac * (reg.max - reg.min)
        if (reg.step > 0) v = Math.round(v / reg.step) * reg.step
        local[reg.key] = v.coerceIn(reg.min, reg.max)   // optimistic
    }

    // scrollbar ที่วาดเมื่อเนื้อหาเกินกรอบ — คลิก/ลาก track ได้ ทำงานใน chrome
    private var barX = 0; private var barY = 0; private var barH = 0
    private var barContentH = 0; private var barViewH = 0
    private var barThumbY = 0; private var barThumbH = 0
    private var barApply: ((Int) -> Unit)? = null
    /**
     * The distance from the thumb top to where it was grabbed, so the thumb does not jump under
     * the cursor while dragging.
     */
    private var barGrab = -1   // offset ของ thumb ที่จับอยู่ (-1 = ไม่ได้จับ)

    protected fun scrollbar(
        context: class_332, x: Int, y: Int, h: Int,
        contentHeight: Int, viewHeight: Int, scroll: Int, apply: (Int) -> Unit,
    ) {
        // If drawScrollbar returns null, nothing is recorded and barApply stays null from render,
        // which keeps the bar inert. Index 1 of the result is read as the thumb y and index 3 as
        // its height.
        val t = AzUi.drawScrollbar(context, x, y, h, contentHeight, viewHeight, scroll, barGrab >= 0) ?: return
        barX = x; barY = y; barH = h; barContentH = contentHeight; barViewH = viewHeight
        barThumbY = t[1]; barThumbH = t[3]
        barApply = apply
    }

    /**
     * The hit zone reaches 3 px left of the bar and 6 px right of barX.
     */
    private fun overScrollbar(mouseX: Double, mouseY: Double): Boolean =
        barApply != null && mouseX >= barX - 3 && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + barH

    /**
     * Maps the thumb top to a scroll offset. barH 180 with thumbH 60 gives travel 120; content 400
     * with view 180 gives maxScroll 220; a thumb top of 60 gives 60*220/120 = 110.
     */
    private fun applyScrollbar(mouseY: Double) {
        val apply = barApply ?: return
        val travel = (barH - barThumbH).coerceAtLeast(1)
        val maxScroll = (barContentH - barViewH).coerceAtLeast(0)
        val top = (mouseY - barY - barGrab).coerceIn(0.0, travel.toDouble())
        apply((top * maxScroll / travel).toInt())
    }

    /**
     * Left-click priority: the open editor, then sub-screen fields, the scrollbar, slider value
     * boxes, slider tracks, and finally hits, newest first.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // กำลังพิมพ์ค่า: คลิกในช่องให้ช่องจัดการ; คลิกนอกช่อง = บันทึกค่า แล้วคลิกนั้นทำงานต่อ
            if (editKey != null) {
                if (numField.mouseClicked(mouseX, mouseY)) return true
                // A click outside the field saves the typed value, and the same click then goes on
                // to the widgets below.
                commitEdit()
            }
            if (insideContent(mouseX, mouseY) && fieldsClicked(mouseX, mouseY)) return true  // กล่องของ sub-screen — คลิกได้เฉพาะในกรอบ
            if (overScrollbar(mouseX, mouseY)) {   // scrollbar ของ body — chrome อยู่เหนือ hit จึงลาก track ได้
                // Pressing on the thumb keeps the grab offset. Pressing on the track centres the
                // thumb under the cursor and continues as a drag.
                barGrab = if (mouseY >= barThumbY && mouseY < barThumbY + barThumbH) (mouseY - barThumbY).toInt()
                          else barThumbH / 2  // กดลง track = กระโดดตรงนั้น แล้วลาก thumb ต่อ
                applyScrollbar(mouseY)
                return true
            }
            sliderValueAt(mouseX, mouseY)?.let { beginEdit(it); return true }   // ช่องค่า = พิมพ์ค่าเอง
            sliderAt(mouseX, mouseY)?.let {                   // track = ปรับทันที/ลาก
                // The press itself sets the value, so a plain click on the track jumps there
                // without dragging.
                dragSlider = it.key; dragReg = it; applySlider(it, mouseX); return true
            }
            for (i in hits.indices.reversed()) {
                val h = hits[i]
                // A body hit is ignored when the mouse is outside the content box, even if its
                // rectangle contains the point.
                if (h.contains(mouseX, mouseY) && clickable(i, mouseX, mouseY)) { h.action(); return true }  // ใหม่ทับเก่า
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** sub-screen override: คลิกกล่อง (ไม่วาด hit) เช่น search/autocomplete — คืน true ถ้ากิน */
    protected open fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = false

    /**
     * Only the active gesture is served. A scrollbar drag takes precedence over a slider drag.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (button == 0) {
            if (barGrab >= 0) { applyScrollbar(mouseY); return true }
            dragSlider?.let { key ->   // ลาก (optimistic) — commit ตอนปล่อย ไม่ใช่ทุก tick
                val reg = sliders.firstOrNull { it.key == key } ?: dragReg
                if (reg != null) applySlider(reg, mouseX)
                return true
            }
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    /**
     * Release ends the scrollbar grab and any slider drag, and reports the event consumed if
     * either was active.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        var consumed = false
        if (button == 0) {
            if (barGrab >= 0) { barGrab = -1; consumed = true }
            dragSlider?.let { key ->
                dragSlider = null
                val reg = sliders.firstOrNull { it.key == key } ?: dragReg
                dragReg = null
                val v = local[key]
                // Commits once, only if a drag actually produced a local value, and that value
                // stays cached until the next server stamp.
                if (reg != null && v != null) { AzUi.click(); reg.commit(v) }  // ยิงค่าสุดท้ายครั้งเดียว
                consumed = true
            }
        }
        if (consumed) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // กำลังพิมพ์ค่า: ส่งปุ่มให้ช่อง — ช่องหลุดโฟกัส = ยกเลิกการแก้
        if (editKey != null) { numField.keyPressed(keyCode); if (editKey != null && !numField.focused) cancelEdit(); return true }
        if (keysHandled(keyCode)) return true
        // Esc = ย้อนกลับ
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { back(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (editKey != null) {   // กรอง ASCII ตัวเลข/ทศนิยม/ลบ — ตัวอื่นไม่ลง
            // Every character is consumed while editing, but only ASCII digits, '.' and '-' reach
            // the field.
            if (chr in '0'..'9' || chr == '.' || chr == '-') numField.charTyped(chr)
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    /** sub-screen override เพื่อ "กิน" ปุ่มที่ต้องการ, คืน true ถ้าจัดการแล้ว */
    protected open fun keysHandled(keyCode: Int): Boolean = false

    /**
     * Declared final so scrolling stays tied to maxPage. When nothing overflows, the wheel goes to
     * the default handling.
     */
    final override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        if (maxPage <= 0) return super.method_25401(mouseX, mouseY, hAmount, vAmount)
        smooth.wheel(vAmount)
        return true
    }

    /**
     * With no parent, the menu is closed and the screen cleared. Otherwise the parent screen is
     * shown again.
     */
    protected open fun back() {
        if (parent == null) {
            AzUi.closeMenu()
            field_22787?.method_1507(null)
        } else { AzUi.click(); field_22787?.method_1507(parent) }
    }

    // ---- ช่องพิมพ์ตัวเลขของ slider/numBox ----
    private val numField = AzField(maxLength = 12)
    /**
     * The key of the slider or numBox currently being typed into. A non-null value switches that
     * widget to its text field.
     */
    private var editKey: String? = null
    /**
     * Refreshed every frame the field is drawn. Render cancels the edit once more than 500 ms pass
     * without a refresh.
     */
    private var editSeen = 0L
    private var editReg: SliderReg? = null
    /**
     * Seeds the field with the registered value and points Enter-style commits at commitEdit.
     */
    private fun beginEdit(reg: SliderReg) {
        AzUi.click(); editKey = reg.key; editReg = reg; editSeen = System.currentTimeMillis()
        numField.text = AzUi.num(reg.value)
        numField.focused = true; numField.onCommit = { commitEdit() }
    }
    /** บันทึกค่าที่พิมพ์: ตีกรอบให้อยู่ใน min..max แล้ว commit — ค่าถูกปรับ = เตือน */
    private fun commitEdit() {
        // The registration is read before editReg is cleared on the next lines.
        val reg = editReg
        val typed = numField.text.trim().replace(",", "")
        // Edit state is reset first, so every outcome below, including a rejection, ends edit
        // mode.
        editKey = null; editReg = null; numField.focused = false; numField.clear()
        if (reg == null) return
        // Input with no digits is dropped without a message.
        if (typed.isEmpty() || typed == "-" || typed == ".") return   // ไม่มีตัวเลขให้บันทึก
        val raw = typed.toDoubleOrNull()
        // Non-numeric or non-finite input only sets an error status, leaving local and the server
        // value untouched.
        if (raw == null || raw.isNaN() || raw.isInfinite()) { status = "§cพิมพ์เป็นตัวเลขเท่านั้น"; return }
        // Out-of-range input is clamped. With min 0 and max 100, typing 150 commits 100 and shows
        // the range warning.
        val v = raw.coerceIn(reg.min, reg.max)
        local[reg.key] = v                    // ค้างตัวเลขที่กรอก (optimistic)
        AzUi.click()
        reg.commit(v)
        status = if (v != raw) "§eค่าที่ตั้งได้คือ ${AzUi.num(reg.min)}–${AzUi.num(reg.max)} — ปรับให้เป็น ${AzUi.num(v)}" else "§aตั้งเป็น ${AzUi.num(v)} แล้ว"
    }
    /**
     * Leaves local untouched, so the widget shows its earlier value again.
     */
    private fun cancelEdit() { editKey = null; editReg = null; numField.focused = false; numField.clear() }

    companion object {
        /**
         * The header and footer heights shared by viewH, contentTop, contentBottom and
         * panelHeight.
         */
        const val HEADER_H = 26
        const val FOOTER_H = 40
    }

}
