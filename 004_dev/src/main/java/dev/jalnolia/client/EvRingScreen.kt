/*
 * Shows a client-side editor for one ring or line checkpoint of an event, looking the entry up
 * again from EvClientState.detail each time it is needed by event id and ring id. drawBody chooses
 * between the ring layout and drawLine's two-post layout. Both lay the full content out at a
 * scrolled y and clip it to the list area, then record the height they actually used so the next
 * frame's scroll range covers anything fullH underestimated. Every edit goes out through
 * EvClientState.set or EvClientState.simple, tagged with the event id and ring id.
 */
package dev.jalnolia.client

import kotlin.math.cos
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าแก้ห่วงหรือเช็คพอยต์หนึ่งอัน — หัวเรื่องเปลี่ยนตามชนิด (เส้น/ห่วง)
 */
@Environment(EnvType.CLIENT)
class EvRingScreen(private val eventId: String, private val ringId: String, parent: class_437?)
    : EvBaseScreen(headingFor(eventId, ringId), parent) {

    /**
     * Centre of the X/Y/Z slider ranges, each spanning base ± TRACK. NaN means no centre yet, so
     * drawBody sets it from the ring on its first frame.
     */
    private var baseX = Double.NaN
    private var baseY = 0.0
    private var baseZ = 0.0
    /**
     * Pixel offset returned by smooth.tick; drawing starts this far above listTop.
     */
    private var scroll = 0
    private val rowH = 14
    /**
     * Content height actually consumed on the previous frame. It is combined with fullH through
     * maxOf, so the scroll range never stays shorter than what was drawn.
     */
    private var measured = 0

    /**
     * Null when detail belongs to another event or the ring id is no longer among its rings.
     */
    private fun ring(): EvRingEdit? = EvClientState.detail?.takeIf { it.id == eventId }
        ?.rings?.firstOrNull { it.id == ringId }
    /** ลำดับของจุดนี้ (นับจาก 1) — 0 ถ้าไม่มีข้อมูล */
    private fun index(): Int = EvClientState.detail?.rings?.indexOfFirst { it.id == ringId }?.plus(1) ?: 0

    override fun panelWidth() = 420
    /** ความสูงเต็มของเนื้อหาโดยประมาณ */
    private fun fullH(): Int {
        // 120 is a placeholder height for a deleted ring, enough for the one-line notice.
        val r = ring() ?: return 120
        if (r.isLine) {
            // Fixed estimate of the line layout: 24+14+54+12+28+12+22+34+42 = 242 px. Any
            // shortfall is covered by measured.
            return 24 + rowH + 54 + 12 + rowH * 2 + 12 + 22 + 34 + 42
        }
        // Leaves 8 px to the right of the content for the scrollbar, which is drawn at contentLeft
        // + w + 2.
        val w = contentW - 8
        val modelOpts = EvClientState.models.map { it.name to it.name }
        var h = 12
        h += 12 + chipRowHeight(w, modelOpts) + 8
        h += rowH * 4 + 8
        h += rowH * 3 + 8
        h += 12 + chipRowHeight(w, GATE_MODES) + 4
        // MANUAL shows two sliders (width and height), other modes only the inset slider.
        h += if (r.gateMode == "MANUAL") rowH * 2 else rowH
        h += 34
        h += 42
        return h
    }
    /**
     * Caps the panel at the space available; anything taller is reached by scrolling.
     */
    override fun contentHeight() = fullH().coerceAtMost(availableContentH())

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The ring can vanish while the screen is open, so a notice is drawn instead of the
        // editor.
        val r = ring() ?: run {
            context.method_51433(field_22793, "§7จุดนี้ถูกลบไปแล้ว", contentLeft, contentTop + 6, 0xC8C8CC, false)
            return
        }
        if (r.isLine) { drawLine(context, mouseX, mouseY, r); return }
        // Re-centres the position sliders only when the ring has moved more than RECENTER from the
        // current centre. For example, with baseX 100 and x moved to 130, 30 > 24 resets baseX to
        // 130 and the X range becomes 98..162. Small drags keep the range still under the cursor.
        if (baseX.isNaN() || Math.abs(r.x - baseX) > RECENTER || Math.abs(r.y - baseY) > RECENTER
            || Math.abs(r.z - baseZ) > RECENTER) { baseX = r.x; baseY = r.y; baseZ = r.z }

        val w = contentW - 8
        // วางเลย์เอาต์เต็มเสมอ แล้วค่อย clip ตอนวาด
        val listTop = contentTop
        val listBottom = contentBottom
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val total = maxOf(fullH(), measured)
        // smooth.tick is given the largest allowed offset, total minus view height and never below
        // 0, and returns the current offset.
        scroll = smooth.tick((total - viewH).coerceAtLeast(0))
        var y = listTop - scroll

        // Clip rectangle spans the panel's inner width and the list height; method_44380 after the
        // block closes it.
        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        clipped(listTop, listBottom) {
        val tag = if (r.finish) "§6[เส้นชัย]" else "§7ห่วงที่ §f${index()}"
        context.method_51433(field_22793, "$tag  §8·  §7${r.x.toInt()}, ${r.y.toInt()}, ${r.z.toInt()}",
            contentLeft, y, 0xFFFFFF, false); y += 12

        // โมเดล — คลิกชิปเพื่อเลือก
        context.method_51433(field_22793, "§7โมเดล", contentLeft, y, 0xC8C8CC, false); y += 12
        // Model names serve as both the stored value and the chip label.
        val modelOpts = EvClientState.models.map { it.name to it.name }
        if (modelOpts.isEmpty()) {
            context.method_51433(field_22793, "§cไม่มีไฟล์โมเดลในโฟลเดอร์", contentLeft, y, 0xFFFFFF, false); y += 14
        } else {
            // chipRow returns the height it used, so rows wrap without a separate calculation
            // here.
            y += chipRow(context, contentLeft, y, contentLeft + w, mouseX, mouseY,
                modelOpts, r.model) { s -> EvClientState.set("ring_set", "model", s, "id" to eventId, "ring" to ringId) }
        }
        y += 8

        // Scale ranges 0.5..20 in 0.1 steps. Each slider's returned height advances y.
        y += slider(context, "sc", contentLeft, y, w, mouseX, mouseY, "ขนาด (scale)", r.scale,
            0.5, 20.0, 0.1, { EvUi.num2(it) }) { v -> EvClientState.set("ring_set", "scale", v, "id" to eventId, "ring" to ringId) }
        // The range follows baseX rather than r.x, so it does not shift while the slider is being
        // dragged.
        y += slider(context, "px", contentLeft, y, w, mouseX, mouseY, "X", r.x, baseX - TRACK, baseX + TRACK, 0.25,
            { EvUi.num2(it) }) { v -> EvClientState.set("ring_set", "x", v, "id" to eventId, "ring" to ringId) }
        y += slider(context, "py", contentLeft, y, w, mouseX, mouseY, "Y", r.y, baseY - TRACK, baseY + TRACK, 0.25,
            { EvUi.num2(it) }) { v -> EvClientState.set("ring_set", "y", v, "id" to eventId, "ring" to ringId) }
        y += slider(context, "pz", contentLeft, y, w, mouseX, mouseY, "Z", r.z, baseZ - TRACK, baseZ + TRACK, 0.25,
            { EvUi.num2(it) }) { v -> EvClientState.set("ring_set", "z", v, "id" to eventId, "ring" to ringId) }
        y += 8

        // หมุน 3 แกน
        y += slider(context, "yaw", contentLeft, y, w, mouseX, mouseY, "หมุนซ้ายขวา (yaw)", r.yaw, -180.0, 180.0, 1.0,
            { "${it.toInt()}°" }) { v -> EvClientState.set("ring_set", "yaw", v, "id" to eventId, "ring" to ringId) }
        // All three angles share the -180..180 range in whole degrees.
        y += slider(context, "pitch", contentLeft, y, w, mouseX, mouseY, "ก้ม/เงย (pitch)", r.pitch, -180.0, 180.0, 1.0,
            { "${it.toInt()}°" }) { v -> EvClientState.set("ring_set", "pitch", v, "id" to eventId, "ring" to ringId) }
        y += slider(context, "roll", contentLeft, y, w, mouseX, mouseY, "ตะแคง (roll)", r.roll, -180.0, 180.0, 1.0,
            { "${it.toInt()}°" }) { v -> EvClientState.set("ring_set", "roll", v, "id" to eventId, "ring" to ringId) }
        y += 8

        // ── กรอบประตู ──
        context.method_51433(field_22793, "§7กรอบประตู (เกณฑ์ว่าบินผ่านจริง)", contentLeft, y, 0xC8C8CC, false); y += 12
        // Selecting a chip sends its key, the first element of the GATE_MODES pair, as gateMode.
        y += chipRow(context, contentLeft, y, contentLeft + w, mouseX, mouseY, GATE_MODES, r.gateMode) { m ->
            EvClientState.set("ring_set", "gateMode", m, "id" to eventId, "ring" to ringId)
        }
        y += 4
        // MANUAL = ใส่กว้าง×สูงเอง · แบบอื่นปรับได้แค่การหดกรอบ
        if (r.gateMode == "MANUAL") {
            y += slider(context, "gw", contentLeft, y, w, mouseX, mouseY, "กว้าง (บล็อค)", r.gateW, 0.5, 128.0, 0.5,
                { EvUi.num2(it) }) { v -> EvClientState.set("ring_set", "gateW", v, "id" to eventId, "ring" to ringId) }
            y += slider(context, "gh", contentLeft, y, w, mouseX, mouseY, "สูง (บล็อค)", r.gateH, 0.5, 128.0, 0.5,
                { EvUi.num2(it) }) { v -> EvClientState.set("ring_set", "gateH", v, "id" to eventId, "ring" to ringId) }
        } else {
            // Inset ranges 0..0.45 and is shown as a percent, so 0.12 displays as "12%".
            y += slider(context, "gi", contentLeft, y, w, mouseX, mouseY, "หดกรอบเข้ามา", r.gateInset, 0.0, 0.45, 0.01,
                { "${(it * 100).toInt()}%" }) { v -> EvClientState.set("ring_set", "gateInset", v, "id" to eventId, "ring" to ringId) }
        }
        // gw and gh are used only when gok is true; otherwise the user is pointed to a model or to
        // MANUAL.
        val gateNote = if (r.gok) "§7ประตูตอนนี้ §f${fmt(r.gw)} × ${fmt(r.gh)}§7 บล็อค"
            else "§cวัดประตูไม่ได้ — เลือกโมเดล หรือสลับไป MANUAL แล้วใส่ขนาดเอง"
        context.method_51433(field_22793, EvUi.trimW(gateNote, w), contentLeft, y + 2, 0xFFFFFF, false); y += 16

        // ── เครื่องมือ ──
        val bw = (w - 8) / 3
        button(context, contentLeft, y, bw, 16, mouseX, mouseY, 0xCC1EA64C.toInt(), "Move Here") {
            EvClientState.simple("ring_here", "id" to eventId, "ring" to ringId)
            // Clearing baseX makes the next frame re-centre the sliders on the ring's new
            // position.
            baseX = Double.NaN; status = "§aย้ายห่วงมาที่ตำแหน่งคุณแล้ว"
        }
        button(context, contentLeft + bw + 4, y, bw, 16, mouseX, mouseY, 0xEE3478D8.toInt(), "Go To Ring") {
            EvClientState.simple("ring_tp", "id" to eventId, "ring" to ringId)
        }
        toggle(context, contentLeft + (bw + 4) * 2, y, bw, 16, mouseX, mouseY, EvClientState.showGate, "Show Gate") {
            EvClientState.showGate = it
            // Turning the gate view on switches playerView off, so only one view is active at a
            // time.
            if (it) EvClientState.playerView = false // เปิดได้ทีละมุมมอง
        }
        y += 20

        y += visibility(context, mouseX, mouseY, r, w, y, "ห่วงนี้")
        }
        context.method_44380()
        // y began at listTop - scroll, so this is the height consumed. For example, listTop 40,
        // scroll 30 and a final y of 250 give 240.
        measured = y + scroll - listTop
        // The drag callback receives a fraction of the track, which smooth.drag turns into an
        // offset.
        scrollbar(context, contentLeft + w + 2, listTop, viewH, maxOf(total, measured), viewH, scroll) { frac -> smooth.drag(frac) }
    }

    /** หน้าแก้เช็คพอยต์แบบเส้นระหว่างเสาสองต้น */
    private fun drawLine(context: class_332, mouseX: Int, mouseY: Int, r: EvRingEdit) {
        // Uses the same scroll, clip and measure sequence as drawBody, but needs no re-centring
        // because this layout has no position sliders.
        val w = contentW - 8
        val listTop = contentTop
        val listBottom = contentBottom
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val total = maxOf(fullH(), measured)
        scroll = smooth.tick((total - viewH).coerceAtLeast(0))
        var y = listTop - scroll
        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        clipped(listTop, listBottom) {
        val tag = if (r.finish) "§6[เส้นสตาร์ท/เส้นชัย]" else "§7เช็คพอยต์ที่ §f${index()}"
        context.method_51433(field_22793, "$tag  §8·  §7${r.x.toInt()}, ${r.y.toInt()}, ${r.z.toInt()}" +
            "  §8·  §7ทิศที่นับ §f${compass(r.yaw)}", contentLeft, y, 0xFFFFFF, false); y += 14

        context.method_51433(field_22793, "§7เสาสองต้น (เส้นลากระหว่างสองจุดนี้)", contentLeft, y, 0xC8C8CC, false); y += 12
        // ตั้งเสาด้วยการคลิกในโลก
        val on = EvClientState.postMode && EvClientState.toolRing == ringId
        toggle(context, contentLeft, y, w, rowH, mouseX, mouseY, on,
            if (on) "กำลังตั้งเสา — คลิกซ้าย/ขวา = เสา 1/2" else "ตั้งเสาด้วยการคลิกในโลก") {
            // An empty tool name switches the post tool off; "post" switches it on for this event
            // and ring.
            EvClientState.setTool(if (on) "" else "post", eventId, ringId)
            status = if (on) "§7ปิดโหมดตั้งเสาแล้ว" else "§aปิดจอนี้ แล้วคลิกสองฝั่งถนน"
        }
        y += rowH + 4
        // The label takes the left half and the button the right half of each post row.
        val bw = (w - 4) / 2
        // The label is centred vertically within the 16 px button row; y then advances 18 for the
        // 2 px gap.
        context.method_51433(field_22793, if (r.hasP1) "§bเสา 1 §f${r.p1x.toInt()}, ${r.p1y.toInt()}, ${r.p1z.toInt()}"
            else "§bเสา 1 §8ยังไม่ตั้ง", contentLeft, EvUi.centerY(y, 16), 0xFFFFFF, false)
        button(context, contentLeft + bw, y, bw, 16, mouseX, mouseY, 0xAA22324E.toInt(), "Use My Position") {
            EvClientState.simple("cp_post", "id" to eventId, "ring" to ringId, "which" to "1")
            status = "§aตั้งเสา 1 ที่ตำแหน่งคุณแล้ว"
        }
        y += 18
        context.method_51433(field_22793, if (r.hasP2) "§eเสา 2 §f${r.p2x.toInt()}, ${r.p2y.toInt()}, ${r.p2z.toInt()}"
            else "§eเสา 2 §8ยังไม่ตั้ง", contentLeft, EvUi.centerY(y, 16), 0xFFFFFF, false)
        button(context, contentLeft + bw, y, bw, 16, mouseX, mouseY, 0xAA22324E.toInt(), "Use My Position") {
            EvClientState.simple("cp_post", "id" to eventId, "ring" to ringId, "which" to "2")
            status = "§aตั้งเสา 2 ที่ตำแหน่งคุณแล้ว"
        }
        y += 18
        context.method_51433(field_22793,
            EvUi.trimW(if (r.hasPosts) "§7เส้นนี้กว้าง §f${fmt(r.gw)} §7บล็อค §8· §7สูง §f${fmt(r.gh)} §7บล็อค"
                else "§cยังตั้งเสาไม่ครบสองต้น — เส้นนี้จะยังไม่นับ", w), contentLeft, y, 0xFFFFFF, false)
        y += 14

        // ── ความสูงของเส้น ──
        context.method_51433(field_22793, "§7ความสูงของเส้น", contentLeft, y, 0xC8C8CC, false); y += 12
        // Up runs 1..64 and down 0..64, both in whole blocks.
        y += slider(context, "up", contentLeft, y, w, mouseX, mouseY, "สูงเหนือเสา (บล็อค)", r.up, 1.0, 64.0, 1.0,
            { it.toInt().toString() }) { v -> EvClientState.set("ring_set", "up", v, "id" to eventId, "ring" to ringId) }
        y += slider(context, "down", contentLeft, y, w, mouseX, mouseY, "ลึกใต้เสา (บล็อค)", r.down, 0.0, 64.0, 1.0,
            { it.toInt().toString() }) { v -> EvClientState.set("ring_set", "down", v, "id" to eventId, "ring" to ringId) }
        context.method_51433(field_22793, EvUi.trimW("§8สูงเผื่อคนกระโดดข้าม · ลึกเผื่อถนนยุบ", w), contentLeft, y, 0x6A6A70, false); y += 13

        context.method_51433(field_22793, "§7ทิศทาง", contentLeft, y, 0xC8C8CC, false); y += 12
        context.method_51433(field_22793, EvUi.trimW("§8คิดจากลำดับ: อันนี้ → อันถัดไป (อันสุดท้ายวนกลับอันแรก)", w),
            contentLeft, y, 0x6A6A70, false); y += 12
        // Same three-column split as the ring tools: (w - 8) / 3.
        val tw = (w - 8) / 3
        toggle(context, contentLeft, y, tw, 16, mouseX, mouseY, r.flip, if (r.flip) "Reversed" else "Reverse") {
            EvClientState.simple("cp_flip", "id" to eventId, "ring" to ringId)
        }
        // The extra argument is !r.finish, which is false once this line is already the finish.
        button(context, contentLeft + tw + 4, y, tw, 16, mouseX, mouseY,
            0xCC7A38C6.toInt(), "ตั้งเป็นเส้นชัย",
            !r.finish) {
            EvClientState.simple("cp_finish", "id" to eventId, "ring" to ringId)
            status = "§aย้ายไปท้ายรายการแล้ว = เส้นชัย"
        }
        button(context, contentLeft + (tw + 4) * 2, y, tw, 16, mouseX, mouseY, 0xEE3478D8.toInt(), "Go To Line") {
            EvClientState.simple("ring_tp", "id" to eventId, "ring" to ringId)
        }
        y += 22

        y += visibility(context, mouseX, mouseY, r, w, y, "เส้นนี้")
        }
        context.method_44380()
        measured = y + scroll - listTop
        scrollbar(context, contentLeft + w + 2, listTop, viewH, maxOf(total, measured), viewH, scroll) { frac -> smooth.drag(frac) }
    }

    /** ส่วนตั้งค่าการมองเห็น ใช้ร่วมกันทั้งสองชนิด — คืนความสูงที่ใช้ */
    private fun visibility(context: class_332, mouseX: Int, mouseY: Int, r: EvRingEdit, w: Int, y: Int, noun: String): Int {
        // Returns 12 for the heading + rowH + 3 for the toggle + 12 for the note, which is 41 px
        // with rowH 14.
        var h = 0
        context.method_51433(field_22793, "§7ผู้เล่นมองเห็น", contentLeft, y, 0xC8C8CC, false); h += 12
        // The toggle shows visible = !hidden, and its callback sends hidden = !it back.
        toggle(context, contentLeft, y + h, w, rowH, mouseX, mouseY, !r.hidden,
            if (r.hidden) "ผู้เล่นไม่เห็น$noun" else "ผู้เล่นเห็น$noun") {
            EvClientState.set("ring_set", "hidden", !it, "id" to eventId, "ring" to ringId)
        }
        h += rowH + 3
        // Warns that the event-wide hide flag overrides turning this entry visible.
        val note = if (r.hide && !r.hidden) "§8สนามนี้ตั้งให้ซ่อนอยู่แล้ว เปิดตรงนี้ก็ยังไม่เห็น"
            else "§8ปิด = ผู้เล่นไม่เห็น แต่ยังนับผ่านเหมือนเดิม"
        context.method_51433(field_22793, EvUi.trimW(note, w), contentLeft, y + h, 0x6A6A70, false)
        return h + 12
    }

    /** ทิศที่เส้นนับ คิดจาก yaw */
    private fun compass(yaw: Double): String {
        // Takes the larger of the x and z components of the yaw direction. Yaw 0 gives dx 0 and dz
        // -1, which is north (−Z); yaw 90 gives dx 1 and dz near 0, which is east (+X).
        val rad = Math.toRadians(yaw)
        val dx = sin(rad); val dz = -cos(rad)
        return if (Math.abs(dx) > Math.abs(dz)) { if (dx > 0) "ตะวันออก (+X)" else "ตะวันตก (−X)" }
               else if (dz > 0) "ใต้ (+Z)" else "เหนือ (−Z)"
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Done only navigates back; edits have already been sent as they were made.
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // Every wheel event is consumed and fed to smooth; the horizontal amount is ignored.
        smooth.wheel(vAmount); return true
    }

    /**
     * One decimal place, used for gate and line sizes.
     */
    private fun fmt(v: Double) = "%.1f".format(v)

    companion object {
        /** หัวเรื่องตามชนิดของจุด: เส้น = "Checkpoint" นอกนั้น = "Ring" */
        private fun headingFor(eventId: String, ringId: String): String {
            // Runs during construction because the heading must be passed to the superclass. A
            // missing ring falls back to "Ring".
            val r = EvClientState.detail?.takeIf { it.id == eventId }?.rings?.firstOrNull { it.id == ringId }
            return if (r != null && r.isLine) "Checkpoint" else "Ring"
        }
        // The keys are the stored gateMode values and the labels are shown on the chips. The
        // companion also holds the ±32 slider span and the 24-block re-centre threshold.
        val GATE_MODES = listOf(
            "AUTO" to "AUTO (จากขอบโมเดล)",
            "MODEL" to "MODEL (จาก bone ชื่อ gate)",
            "MANUAL" to "MANUAL (ใส่เอง)")
        /** ช่วงเลื่อนของตัวเลื่อนพิกัด รอบตำแหน่งเดิม */
        const val TRACK = 32.0
        /** ขยับเกินนี้ค่อยย้ายเกณฑ์ */
        const val RECENTER = 24.0
    }
}
