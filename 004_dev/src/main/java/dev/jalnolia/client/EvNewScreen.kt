/*
 * Builds the new-event form, with a name field above a column of clickable style cards whose list
 * depends on fixedStyle. Drawing and input share the style and nameField state, and the click
 * areas for the cards are registered through hit while each frame is drawn. Create Event, or a
 * commit in the name field, sends event_new with the name and style and then leaves the screen.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Create New Event (ชื่อ, style). [fixedStyle] ล็อกรูปแบบไว้แบบเดียว; `null` = เลือกแบบเอง.
 */
@Environment(EnvType.CLIENT)
class EvNewScreen(
    parent: class_437?,
    private val fixedStyle: String? = null
) : EvBaseScreen("New Event", parent) {

    override fun panelWidth() = 420

    private val nameField = EvField(0, 0, 0, 0, "ชื่ออีเวนต์", 32)

    /**
     * Starts on fixedStyle when one is given, otherwise on AIR.
     */
    private var style = fixedStyle ?: "AIR"

    /** (style, ชื่อ, คำอธิบาย) — ถ้าไม่ล็อกรูปแบบ จะไม่แสดงแบบที่เป็นเกม. */
    private val kinds = listOf(
        Triple("AIR", "บิน (AIR)", "ลอดห่วงกลางอากาศ · สนามเป็นกล่อง 2 มุม"),
        Triple("LAND", "ขี่ภาคพื้น (LAND)", "ผ่านเส้นบนถนน · ระบายสนามเองได้ทุกรูปทรง"),
        Triple("LIQUID", "ดำน้ำ (LIQUID)", "ลอดห่วงใต้น้ำ · สนามเป็นกล่อง 2 มุม"),
        Triple("HUNT", "Hide & Seek", "ซ่อนแอบ ทีมซ่อน/ทีมหา · สุ่มโหมด Classic / Infection"),
        Triple("TEAM", "Random Team Battle", "3 ทีมสี · 2v2 Multi Battle · พกเอง/สุ่ม")
    ).filter { if (fixedStyle == null) !EvStyle.isGame(it.first) else it.first == fixedStyle }

    private val cardH = 36

    override fun contentHeight(): Int {
        // 36 covers the name row and heading, each card takes cardH + 4 and 14 is for the closing
        // note; e.g. 3 cards give 36 + 120 + 14 = 170.
        val h = 36 + kinds.size * (cardH + 4) + 14
        return h.coerceAtMost(availableContentH())
    }

    override fun method_25426() {
        super.method_25426()
        if (nameField.text.isEmpty()) nameField.text = ""
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val w = contentW
        var y = contentTop + 2

        context.method_51433(field_22793, "ชื่อ", contentLeft, EvUi.centerY(y, 16), 0xC8C8CC, false)
        nameField.setBounds(contentLeft + 48, y, w - 48, 16)
        nameField.render(context)
        y += 22

        context.method_51433(
            field_22793, EvUi.trimW(if (fixedStyle != null)
                "§7รูปแบบสนาม" else "§7เลือกรูปแบบสนาม — เมนูจะแสดงเฉพาะของที่รูปแบบนั้นใช้", w),
            contentLeft, y, 0xC8C8CC, false
        )
        y += 14

        for ((value, title, note) in kinds) {
            val on = style == value
            val hovered = mouseX in contentLeft until (contentLeft + w) && mouseY in y until (y + cardH)
            val base = if (on) 0xEE3478D8.toInt() else 0xAA22324E.toInt()
            // The selected card keeps its full colour, a hovered card is darkened by 0.9 and the
            // others by 0.7.
            val fill = when {
                on -> base
                hovered -> EvUi.darker(base, 0.9f)
                else -> EvUi.darker(base, 0.7f)
            }
            context.method_25296(contentLeft, y, contentLeft + w, y + cardH, fill, EvUi.darker(fill))
            context.method_25294(contentLeft, y, contentLeft + w, y + 1, if (on) 0x88FFFFFF.toInt() else 0x44FFFFFF)

            val top = EvUi.centerY(y, cardH, 2)
            context.method_51433(field_22793, EvUi.trimW(if (on) "§f$title" else "§7$title", w - 16), contentLeft + 10, top, 0xFFFFFF, false)
            context.method_51433(field_22793, EvUi.trimW("§8$note", w - 16), contentLeft + 10, top + 11, 0x6A6A70, false)

            // Registers the card as a click area during drawing, so clicking sets style and the
            // next frame redraws it as selected.
            hit(contentLeft, y, w, cardH) { style = value }
            y += cardH + 4
        }

        // Team is checked before hunt, so a style that passes both checks shows the team note.
        val extra = when {
            EvStyle.isTeam(style) -> "§8สร้างแล้วตั้งจุดรวม + ฐาน 3 ทีม ในแท็บสถานที่"
            EvStyle.isHunt(style) -> "§8สร้างแล้วตั้งขอบสนาม + จุดเกิด 2 ทีม ในหน้าถัดไป"
            else -> "§8เปลี่ยนรูปแบบทีหลังได้ แต่ของที่วางไว้จะไม่ตรงกัน"
        }
        context.method_51433(field_22793, EvUi.trimW(extra, w), contentLeft, y, 0x6A6A70, false)
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        button(context, contentRight - 110, footerY, 110, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Create Event") { create() }
    }

    private fun create() {
        // Trims the typed name and falls back to a default name when nothing but whitespace
        // remains.
        val name = nameField.text.trim().ifBlank { "อีเวนต์ใหม่" }
        EvClientState.simple("event_new", "value" to name, "style" to style)
        back()
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = nameField.mouseClicked(mouseX, mouseY)

    override fun keysHandled(keyCode: Int): Boolean {
        // Sets the commit handler before passing on the key, so a commit inside the field runs
        // create just as the footer button does.
        nameField.onCommit = { create() }
        return nameField.keyPressed(keyCode)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Passes each typed character to the name field first and falls back to the base screen
        // only when the field does not take it.
        if (nameField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }
}
