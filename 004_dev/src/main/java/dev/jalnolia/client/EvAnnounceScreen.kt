/*
 * Builds a scrolling settings screen for announcement chat templates: a master switch, three phase
 * switches and six text fields, each field tied to a config key through keyed. Each frame drawBody
 * first calls seed, which copies config into the fields only when EvClientState.menuStamp has
 * moved and no field has focus. Switches send cfg_set as soon as they are clicked. Field text is
 * sent by commit, which runs on a field's onCommit, on Save and on back, and it skips any value
 * that already matches config. The scroll range uses the larger of the estimate fullH and the
 * height measured on the previous draw.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.max

/**
 * Announcements — edit the chat-message templates · fully scrolling (Done/Save in the footer).
 * Seeded whenever menuStamp changes, unless a field is focused; fields commit through onCommit.
 */
@Environment(EnvType.CLIENT)
class EvAnnounceScreen(parent: class_437?) : EvBaseScreen("Announce", parent) {

    private val prefixField   = EvField(0, 0, 0, 0, "&6[%event%] ", 64)
    private val startField    = EvField(0, 0, 0, 0, "ข้อความตอนเริ่มแข่ง", 200)
    private val firstField    = EvField(0, 0, 0, 0, "ข้อความของคนที่เข้าเส้นชัยคนแรก", 200)
    private val finishField   = EvField(0, 0, 0, 0, "ข้อความของคนถัดไป", 200)
    private val endField      = EvField(0, 0, 0, 0, "ข้อความตอนจบรอบ", 200)
    private val timeUpField   = EvField(0, 0, 0, 0, "ข้อความตอนหมดเวลา", 200)
    private val fields = listOf(prefixField, startField, firstField, finishField, endField, timeUpField)
    /**
     * seed and commit both walk this list, so a new field must be added here as well as to fields,
     * or it is never loaded or saved.
     */
    private val keyed = listOf(
        prefixField to "announcePrefix", startField to "msgStart", firstField to "msgFinishFirst",
        finishField to "msgFinish", endField to "msgEnd", timeUpField to "msgTimeUp",
    )

    /**
     * Holds the last menuStamp copied into the fields; while the stamp still equals 0, the fields
     * stay unseeded.
     */
    private var seeded = 0L
    private var scroll = 0
    /**
     * Holds the content height found by the last drawBody, so the scroll range still grows if the
     * drawn content is taller than fullH.
     */
    private var measured = 0
    private val rowH = 16; private val gap = 6

    override fun panelWidth(): Int = 430
    private fun fullH(): Int {
        // Worked numbers: gate = 12+16+10+16 = 54, sec = 12+6×31 = 198, and the total is
        // 54+198+36+40 = 328.
        val gate = 12 + rowH + 10 + rowH          // master row + label + gate row
        val sec  = 12 + 6 * (11 + rowH + 4)      // label + 6 × (label+box)
        return gate + sec + 36 + 40
    }
    /**
     * Capped at availableContentH, so in a short window the panel shrinks and the rest is reached
     * by scrolling.
     */
    override fun contentHeight(): Int = fullH().coerceAtMost(availableContentH())

    /**
     * The committed value is ignored and every field is saved, so committing one field also sends
     * pending edits in the others.
     */
    init { fields.forEach { it.onCommit = { _ -> commit() } } }

    private fun seed() {
        val stamp = EvClientState.menuStamp
        if (stamp == seeded) return
        // Returning before seeded is updated means the copy is retried on a later frame, once
        // focus is gone, instead of overwriting text being typed.
        if (fields.any { it.focused }) return
        seeded = stamp
        for ((f, key) in keyed) f.text = str(key)
    }
    /**
     * A missing or unreadable key gives an empty string, so commit sends nothing for an empty
     * field whose key is missing.
     */
    private fun str(key: String): String = try { EvClientState.cfg.get(key)?.asString ?: "" } catch (e: Exception) { "" }
    private fun flag(key: String, def: Boolean): Boolean = try { EvClientState.cfg.get(key)?.asBoolean ?: def } catch (e: Exception) { def }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        seed()
        val w = contentW - 8

        val listTop = contentTop; val listBottom = contentBottom
        // Never less than one row high, so the scroll range below stays sensible in a tiny window.
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val total = max(fullH(), measured)
        // smooth.tick gets the largest allowed offset; for example, a total of 328 in a 200-high
        // view gives 128. Its result is used as this frame's scroll.
        scroll = smooth.tick((total - viewH).coerceAtLeast(0))

        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        var y = listTop + 2 - scroll
        clipped(listTop, listBottom) {
            // master gate
            val on = flag("announce", true)
            toggle(context, contentLeft, y, 150, rowH, mouseX, mouseY, on,
                if (on) "ประกาศ: เปิด" else "ประกาศ: ปิด") { EvClientState.set("cfg_set", "announce", it) }
            context.method_51433(field_22793, "§8ปิดอันนี้ = เงียบทั้งหมด ไม่ว่าสวิตช์ข้างล่างจะเปิดอยู่", contentLeft + 158, EvUi.centerY(y, rowH), 0x6a6a70, false)
            y += rowH + gap

            // which phases announce
            context.method_51433(field_22793, "§7ประกาศตอนไหน", contentLeft, y, 0xC8C8CC, false); y += 12
            // Three equal buttons share the width with two 4 px gaps; for example, w = 414 gives
            // bw = (414−8)/3 = 135.
            val bw = (w - 8) / 3
            toggle(context, contentLeft,           y, bw, rowH, mouseX, mouseY, flag("announceStart", true),  "เริ่มแข่ง") { EvClientState.set("cfg_set", "announceStart", it) }
            toggle(context, contentLeft + bw + 4,  y, bw, rowH, mouseX, mouseY, flag("announceFinish", true), "เข้าเส้นชัย") { EvClientState.set("cfg_set", "announceFinish", it) }
            toggle(context, contentLeft + (bw + 4) * 2, y, bw, rowH, mouseX, mouseY, flag("announceEnd", true), "จบรอบ/หมดเวลา") { EvClientState.set("cfg_set", "announceEnd", it) }
            y += rowH + gap

            // message fields
            context.method_51433(field_22793, "§7ข้อความ §8(ใส่สีด้วย &a &6 … · ตัวแปรตามข้างล่าง)", contentLeft, y, 0xC8C8CC, false); y += 12
            y += field(context, w, y, "ขึ้นต้นทุกประกาศ", prefixField)
            y += field(context, w, y, "เริ่มแข่ง", startField)
            y += field(context, w, y, "เข้าเส้นชัยคนแรก", firstField)
            y += field(context, w, y, "เข้าเส้นชัยคนถัดไป", finishField)
            y += field(context, w, y, "จบรอบ (มีผู้ชนะ)", endField)
            y += field(context, w, y, "หมดเวลา", timeUpField)

            y += 4
            context.method_51433(field_22793, "§7ตัวแปรที่ใช้ได้", contentLeft, y, 0xC8C8CC, false); y += 12
            for ((tag, what) in TAGS) {
                context.method_51433(field_22793, EvUi.trimW("§6$tag §8= §7$what", w), contentLeft, y, 0xFFFFFF, false); y += 11
            }
            y += 4
            context.method_51433(field_22793, EvUi.trimW("§8ตัวอย่าง: §6[Test] §fSteve §aเข้าเส้นชัยเป็นคนแรก §7ในเวลา §f1:23 §7นาที", w), contentLeft, y, 0x6a6a70, false); y += 13
        }
        context.method_44380()
        // Adding scroll back undoes the offset applied at the start, leaving the unscrolled
        // content height for the next frame.
        measured = (y + scroll) - listTop
        scrollbar(context, contentLeft + w + 2, listTop, viewH, max(total, measured), viewH, scroll) { smooth.drag(it) }
    }

    // Draws a label and its text box; returns the height used.
    private fun field(context: class_332, w: Int, y: Int, label: String, f: EvField): Int {
        context.method_51433(field_22793, "§7" + label, contentLeft, y, 0xC8C8CC, false)
        f.setBounds(contentLeft, y + 11, w, rowH); f.render(context)
        return 11 + rowH + 4
    }

    /**
     * Every wheel event is consumed, and only the vertical amount is used.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        smooth.wheel(vAmount); return true
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        var right = contentRight
        // Subtracting 100 places Save 4 px left of Done.
        button(context, right - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() };   right -= 100
        button(context, right - 110, footerY, 110, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Save") { commit(); status = "§aบันทึกข้อความแล้ว" }
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        // A loop is used instead of any so every field receives the click; any would stop at the
        // first true.
        var any = false; for (f in fields) if (f.mouseClicked(mouseX, mouseY)) any = true; return any
    }
    /**
     * Stops at the first field that handles the key.
     */
    override fun keysHandled(keyCode: Int): Boolean = fields.any { it.keyPressed(keyCode) }
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        if (fields.any { it.charTyped(chr) }) true else super.method_25400(chr, modifiers)

    private fun commit() {
        for ((f, key) in keyed) {
            // Trimming means leading and trailing spaces typed in a field, such as in the prefix,
            // are not saved.
            val v = f.text.trim()
            if (v != str(key)) EvClientState.set("cfg_set", key, v)
        }
    }
    /**
     * Commits before leaving so that unsaved edits are not lost.
     */
    override fun back() { commit(); super.back() }

    companion object {
        /**
         * Shown only as help lines in drawBody, 11 px each; nothing on this screen substitutes
         * these placeholders.
         */
        val TAGS = listOf(
            "%event%" to "ชื่ออีเวนต์", "%player%" to "ชื่อผู้เล่น",
            "%place%" to "อันดับ (คนแรก / คนที่ 2 …)", "%time%" to "เวลาที่ทำได้ (1:23)",
            "%count%" to "จำนวนคน (เข้าเส้นชัยแล้ว / ผู้เข้าแข่ง)", "%total%" to "จำนวนผู้เข้าแข่งทั้งหมด",
        )
    }
}
