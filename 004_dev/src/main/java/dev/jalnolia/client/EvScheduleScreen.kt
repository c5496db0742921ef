/*
 * Renders and edits the schedule of one event, reading it from EvClientState.detail only while
 * that detail's id matches eventId. Each frame, drawBody first refreshes the five text fields from
 * the server copy, then lays out toggle, repeat chips, weekday buttons, fields, sliders and
 * warnings in a clipped, scrolled column. The toggle, chips, weekday buttons and sliders each send
 * a "sched_set" update as soon as they are used. Text fields are sent only through commit, which
 * runs when a field commits, on Save and on back. Until a schedule arrives, a loading line is
 * drawn and the event is requested again at most once per second.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Schedule editor for one event. All times are Bangkok time. The text fields are pushed to the
 * server on [back], when a field commits and on Save; the server's [EvScheduleDto.problem] text
 * is shown next to the enable toggle.
 */
@Environment(EnvType.CLIENT)
class EvScheduleScreen(private val eventId: String, parent: class_437?) : EvBaseScreen("Schedule", parent) {
    /**
     * A detail cached for a different event counts as not loaded, so every reader here gets null
     * instead of another event's data.
     */
    private fun ev(): EvEventDetail? = EvClientState.detail?.takeIf { it.id == eventId }
    private fun sched(): EvScheduleDto? = ev()?.schedule

    private val teaseField = EvField(0, 0, 0, 0, "19:00", 5)
    private val signupField = EvField(0, 0, 0, 0, "20:00", 5)
    private val checkinField = EvField(0, 0, 0, 0, "21:00", 5)
    private val startField = EvField(0, 0, 0, 0, "21:10", 5)
    private val dateField = EvField(0, 0, 0, 0, "31/12/2026", 10)
    private val fields = listOf(teaseField, signupField, checkinField, startField, dateField)
    /**
     * Pairs each field with the server key that commit sends; these keys must match the keys of
     * commit's current map for the comparison to work.
     */
    private val keyed = listOf(
        teaseField to "tease", signupField to "signup", checkinField to "checkin",
        startField to "start", dateField to "date",
    )
    /**
     * The menuStamp value last copied into the fields, so the fields are overwritten only when
     * that stamp changes.
     */
    private var seeded = 0L
    private var scroll = 0
    /**
     * Height actually laid out in the last frame; drawBody combines it with the fullH estimate so
     * the scroll range also covers rows that appear only in some cases.
     */
    private var measured = 0
    private val rowH = 16

    init { fields.forEach { it.onCommit = { _ -> commit() } } }

    override fun panelWidth() = 430

    /**
     * Estimates the content height without drawing anything; with rowH 16 this is 12 + 26 + 5 × 31
     * + 36 + 66 + 60 = 355.
     */
    private fun fullH(): Int = run {
        val h = rowH
        var t = 12
        t += h + 10          // toggle + gap
        t += 5 * (11 + h + 4) // 5 labelled fields
        t += 36 + 3 * (h + 6)
        t += 60              // notes
        t
    }

    override fun contentHeight() = fullH().coerceAtMost(availableContentH())

    private fun seed() {
        val e = EvClientState.menuStamp
        if (e == seeded) return
        // Leaves seeded unchanged here and below, so a skipped refresh is retried on a later frame
        // once no field has focus and a schedule is present; this keeps typed text from being
        // replaced mid-edit.
        if (fields.any { it.focused }) return
        val s = sched() ?: return
        seeded = e
        teaseField.text = s.tease; signupField.text = s.signup
        checkinField.text = s.checkin; startField.text = s.start
        dateField.text = s.date
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        seed()
        val s = sched()
        if (s == null) {
            context.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop + 6, 13158604, false)
            val now = System.currentTimeMillis()
            // asked throttles the request to one per second while the schedule is missing.
            if (now - asked > 1000L) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return
        }

        val w = contentW - 8
        val top = contentTop
        val bottom = contentBottom
        val visH = (bottom - top).coerceAtLeast(rowH)
        val content = maxOf(fullH(), measured)
        // The scroll limit is the content height minus the visible height, floored at 0; for
        // example, content 355 and visible 300 allow 55 pixels of scroll.
        scroll = smooth.tick((content - visH).coerceAtLeast(0))

        context.method_44379(panelX + 1, top, panelX + panelW - 1, bottom)
        var y = top + 2 - scroll

        clipped(top, bottom) {
            // Master enable.
            toggle(context, contentLeft, y, 170, rowH, mouseX, mouseY, s.enabled,
                if (s.enabled) "ตารางเปิดใช้งาน" else "ตารางปิดอยู่",
                { v -> EvClientState.set("sched_set", "enabled", v, "id" to eventId) })
            // A problem message wins over the next-run phase; both start at x + 178, just right of
            // the 170-wide toggle.
            if (s.problem.isNotBlank()) {
                context.method_51433(field_22793, EvUi.trimW("§c${s.problem}", w - 178),
                    contentLeft + 178, EvUi.centerY(y, rowH), 16777215, false)
            } else if (s.nextStart > 0) {
                context.method_51433(field_22793, "§7รอบถัดไป §f${s.phase}", contentLeft + 178, EvUi.centerY(y, rowH), 13158604, false)
            }
            y += rowH + 8

            // Recurrence.
            context.method_51433(field_22793, "§7ทำซ้ำ", contentLeft, y, 13158604, false); y += 12
            y += chipRow(context, contentLeft, y, contentLeft + w, mouseX, mouseY,
                listOf("NONE" to "ครั้งเดียว", "DAILY" to "ทุกวัน", "WEEKLY" to "ทุกสัปดาห์"),
                s.repeat) { v -> EvClientState.set("sched_set", "repeat", v, "id" to eventId) }
            y += 4

            if (s.repeat == "WEEKLY") {
                context.method_51433(field_22793, "§7วันไหนบ้าง §8(ไม่เลือกเลย = ทุกวัน)", contentLeft, y, 13158604, false); y += 12
                // Seven buttons with six 3-pixel gaps must fit in w; for w = 400, dw is 54, and
                // the row spans 7 × 54 + 18 = 396.
                val dw = (w - 18) / 7
                DAYS.forEachIndexed { i, label ->
                    val d = i + 1       // ISO day-of-week
                    val on = s.days.contains(d)
                    // The button is drawn highlighted when d is in s.days; a click sends only that
                    // day number and leaves the result to the server.
                    button(context, contentLeft + i * (dw + 3), y, dw, rowH, mouseX, mouseY, if (on) -870406580 else -1153810346, label) { EvClientState.set("sched_set", "day", d, "id" to eventId) }
                }
                y += rowH + 6
            }

            // The date field is laid out only for one-off schedules, but commit still compares and
            // sends its text for every repeat mode.
            if (s.repeat == "NONE") {
                y += field(context, w, y, "วันที่ (dd/MM/yyyy)", dateField)
            }

            context.method_51433(field_22793, "§7เวลาแต่ละช่วง §8(HH:mm · เรียงจากบนลงล่าง)", contentLeft, y, 13158604, false); y += 12
            y += field(context, w, y, "ประกาศล่วงหน้า", teaseField)
            y += field(context, w, y, "เปิดรับสมัคร", signupField)
            y += field(context, w, y, "เปิดเช็คอิน (ปิดรับสมัคร)", checkinField)
            y += field(context, w, y, "ขึ้นจอ Ready", startField)
            y += 4

            // Slider values are sent as Int; the range is 1–60 for the ready wait and 0–30 for the
            // warning lead.
            y += slider(context, "rm", contentLeft, y, w, mouseX, mouseY, "รอกด Ready (นาที)",
                s.readyMinutes.toDouble(), 1.0, 60.0, 1.0) { v -> EvClientState.set("sched_set", "readyMinutes", v.toInt(), "id" to eventId) }
            y += slider(context, "wm", contentLeft, y, w, mouseX, mouseY, "เตือนก่อนปิดเช็คอิน (นาที)",
                s.warnMinutes.toDouble(), 0.0, 30.0, 1.0) { v -> EvClientState.set("sched_set", "warnMinutes", v.toInt(), "id" to eventId) }
            y += 6
            context.method_51433(field_22793, "§8ทุกเวลาเป็นเวลาไทย (Asia/Bangkok) · แก้ตารางแล้วรอบที่ตั้งไว้จะถูกคำนวณใหม่", contentLeft, y, 6974064, false); y += 12

            // Warn when the event has no grid cells or no rings set up.
            val e = ev()
            if (e != null && e.grid.isEmpty()) {
                context.method_51433(field_22793, EvUi.trimW("§cยังไม่ได้ตั้งช่องกริด — รอบที่ตั้งเวลาไว้จะถูกยกเลิกอัตโนมัติ", w),
                    contentLeft, y, 16777215, false); y += 11
                context.method_51433(field_22793, "§8ตั้งได้ที่แท็บ \"กริด\" ในจอก่อนหน้า", contentLeft, y, 6974064, false); y += 12
            }
            if (e != null && e.rings.isEmpty()) {
                context.method_51433(field_22793, EvUi.trimW("§cยังไม่มีห่วงในสนาม — แข่งไม่ได้", w),
                    contentLeft, y, 16777215, false); y += 12
            }
        }
        context.method_44380()

        // Adding scroll back gives the full drawn height regardless of scroll position, including
        // any optional rows.
        measured = y + scroll - top
        scrollbar(context, contentLeft + w + 2, top, visH, maxOf(content, measured), visH, scroll) { smooth.drag(it) }
    }

    /** A labelled text field; returns the height it consumed. */
    private fun field(context: class_332, w: Int, y: Int, label: String, f: EvField): Int {
        context.method_51433(field_22793, "§7$label", contentLeft, y, 13158604, false)
        f.setBounds(contentLeft, y + 11, 90, rowH)
        f.render(context)
        // That is 11 for the label, rowH for the field and 4 for the gap, the same 31-pixel step
        // that fullH counts per field.
        return 11 + rowH + 4
    }

    /**
     * The wheel is always consumed; smooth turns it into the scroll value read in drawBody.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        smooth.wheel(vAmount)
        return true
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, -298551080, "Done") { back() }
        // Save pushes changed fields right away and shows a status line; Done does the same
        // through back.
        button(context, contentRight - 96 - 114, footerY, 110, 18, mouseX, mouseY, -870406580, "Save") {
            commit(); status = "§aบันทึกเวลาแล้ว"
        }
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        var hit = false
        // forEach rather than any, so every field receives the click instead of stopping at the
        // first hit.
        fields.forEach { if (it.mouseClicked(mouseX, mouseY)) hit = true }
        return hit
    }
    override fun keysHandled(keyCode: Int) = fields.any { it.keyPressed(keyCode) }
    /**
     * Only digits, ':' and '/' reach the fields; any other character, or one that no field
     * accepts, falls through to the base handler.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        ((chr in '0'..'9' || chr == ':' || chr == '/') && fields.any { it.charTyped(chr) }) || super.method_25400(chr, modifiers)

    /** Push the five text fields whose server copy differs. */
    private fun commit() {
        val s = sched() ?: return
        val current = mapOf(
            "tease" to s.tease, "signup" to s.signup, "checkin" to s.checkin,
            "start" to s.start, "date" to s.date,
        )
        for ((f, key) in keyed) {
            val v = f.text.trim()
            // Text is trimmed before the comparison, so surrounding spaces alone never cause a
            // send.
            if (v != current[key]) EvClientState.set("sched_set", key, v, "id" to eventId)
        }
    }

    /**
     * Commit runs before leaving, so unsaved text in the fields is sent on exit.
     */
    override fun back() { commit(); super.back() }

    private var asked = 0L

    companion object {
        /**
         * Index i is shown for ISO day i + 1, so the list has seven entries starting from day 1.
         */
        val DAYS = listOf("จ", "อ", "พ", "พฤ", "ศ", "ส", "อา")
    }
}
