/*
 * Shows a centred dialog for editing the tournament JSON held in TournamentClientState.editing.
 * The body holds text fields and option rows and scrolls under a fixed title and a fixed row of
 * bottom buttons. Each draw pass settles the scroll offset, moves the text fields to their
 * scrolled rows, paints everything and rebuilds the click hotspots, so clicks are matched against
 * the last frame drawn. Option buttons write straight into the JSON object, while text fields
 * reach it only through commit(), which runs before opening a sub-screen and before Save sends the
 * object.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonObject

import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll

import kotlin.math.roundToInt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Edit tournament screen with a draggable scrollbar at the right edge of the dialog. */
@Environment(EnvType.CLIENT)
class TournamentEditScreen : class_437(class_2561.method_43470("Edit Tournament")) {

    /**
     * Clickable rectangle in screen coordinates, with the action to run when a left click lands
     * inside it.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    /**
     * Rebuilt from scratch on every draw. method_25402 walks it in insertion order and runs only
     * the first match.
     */
    private val hits = ArrayList<Hit>()
    private val pw = 480                       // dialog width

    /**
     * Body y of the lowest content: the last option row starts at body y 258 and its buttons are
     * 15 high.
     */
    private val contentBottom = 273            // bottom of the scrollable content (body y)

    /**
     * Dialog height is the content plus 30 for the bottom buttons, capped by the window height
     * minus 12 but never below 160. A window 500 high gives min(303, 488) = 303. A window 250 high
     * gives min(303, 238) = 238, which makes the body scroll.
     */
    private val ph get() = (contentBottom + 30).coerceAtMost((field_22790 - 12).coerceAtLeast(160))
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private var scrollY = 0                    // current scroll offset, driven by SmoothScroll
    private val bodyTop get() = py + 18
    private val bodyBottom get() = py + ph - 30
    private val barX get() = px + pw - 8

    /**
     * Scrollbar state is written by drawScrollbar and read by the mouse handlers. A thumbH of 0
     * means no bar is shown, which turns off bar clicks.
     */
    private var dragBar = false; private var barH = 0; private var thumbH = 0; private var thumbTop = 0
    private var dragOff = 0; private var scrollMax = 0

    private var clipHits = false   // block hotspots scrolled out of body (prevents button bleed)
    /**
     * Example: py 50, body y 22 and scrollY 10 give screen y 62.
     */
    private fun cy(off: Int) = py + off - scrollY       // scroll-adjusted screen y (off = body y, py anchor)

    private lateinit var fName: TField
    private lateinit var fRegSD: TField; private lateinit var fRegST: TField
    private lateinit var fRegED: TField; private lateinit var fRegET: TField
    private lateinit var fStartD: TField; private lateinit var fStartT: TField
    private lateinit var fMax: TField
    private val fields = ArrayList<TField>()
    /**
     * Text fields are built with y 0, and placeFields takes their real row from this map each
     * frame.
     */
    private val fieldRow = HashMap<TField, Int>()        // field -> body y (reflowed via cy())
    /**
     * Name colour settings are kept outside the text field, which shows the name with colour codes
     * stripped. commit() applies them again.
     */
    private var nmStart = ""; private var nmEnd = ""; private var nmGrad: Boolean = false

    /**
     * When nothing is being edited, this creates an empty object and stores it in the shared
     * state. Every read and write here goes through TournamentClientState.editing.
     */
    private val edit: JsonObject get() = TournamentClientState.editing ?: JsonObject().also { TournamentClientState.editing = it }
    private val smooth = SmoothScroll(18f)   // self-animating scroll

    /**
     * Builds the eight text fields with only x and width set, records their body rows, then
     * positions and fills them. placeFields must follow the fieldRow entries, or every field falls
     * back to row 0.
     */
    override fun method_25426() {
        val x = px + 14
        fName = TField(x + 46, 0, pw - 74 - 52, 15, "เช่น Valnorix Cup"); fRegSD = TField(x, 0, 78, 15, "01/01/2026"); fRegST = TField(x + 82, 0, 46, 15, "18:00")
        fRegED = TField(x + 172, 0, 78, 15, "05/01/2026"); fRegET = TField(x + 254, 0, 46, 15, "20:00")
        fStartD = TField(x, 0, 78, 15, "08/01/2026"); fStartT = TField(x + 82, 0, 46, 15, "18:00")
        fMax = TField(x + 262, 0, 46, 15, "0")
        fields.clear()
        fields.addAll(listOf(fName, fRegSD, fRegST, fRegED, fRegET, fStartD, fStartT, fMax))
        fieldRow.clear()
        fieldRow[fName] = 22                                              // ชื่อ
        fieldRow[fRegSD] = 56; fieldRow[fRegST] = 56; fieldRow[fRegED] = 56; fieldRow[fRegET] = 56   // ลงทะเบียน
        fieldRow[fStartD] = 92; fieldRow[fStartT] = 92; fieldRow[fMax] = 92                           // เริ่มแข่ง + จำกัดคน
        placeFields(); loadFields()
    }
    private fun placeFields() { for (f in fields) f.y = cy(fieldRow[f] ?: 0) }

    /**
     * Splits at the first run of whitespace. "D T" gives (D, T), a single token gives (token, ""),
     * and an empty string gives ("", ""). Because the limit is 2, "A B C" gives (A, "B C").
     */
    private fun split(s: String): Pair<String, String> {
        val p = s.trim().split("\\s+".toRegex(), 2)
        return (if (0 < p.size) p[0] else "") to (if (1 < p.size) p[1] else "")
    }

    /**
     * Copies the JSON into the fields. Missing keys read as empty text, and a missing maxPlayers
     * reads as 0.
     */
    private fun loadFields() {
        fName.text = TColor.strip(str("name"))
        nmStart = str("nameStart"); nmEnd = str("nameEnd"); nmGrad = edit["nameGradient"]?.asBoolean ?: false
        val rs = split(str("registerStart")); fRegSD.text = rs.first; fRegST.text = rs.second
        val re = split(str("registerEnd")); fRegED.text = re.first; fRegET.text = re.second
        val ss = split(str("startTime")); fStartD.text = ss.first; fStartT.text = ss.second
        fMax.text = (edit["maxPlayers"]?.asInt ?: 0).toString()
    }
    private fun str(k: String) = edit[k]?.asString ?: ""

    /**
     * Draw order matters here. The scroll is settled and the fields are moved before anything is
     * painted. clipHits is on only inside the scissor region, so body rows partly outside the body
     * register no hotspot, while the pinned bottom buttons always do.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta); hits.clear()
        TUi.panel(ctx, px, py, pw, ph)
        GameUi.title(ctx, field_22793, "EDIT TOURNAMENT", px + pw / 2, py + 4)
        val x = px + 14
        var y = 0

        clampScroll(); placeFields()                              // scroll ก่อน place เพื่อให้ field ตามเนื้อหา
        clipHits = true
        ctx.method_44379(px + 1, bodyTop, px + pw - 1, bodyBottom)   // content scrolls under the fixed title
        // ชื่อ + Color
        TUi.t(ctx, field_22793, "§fชื่อ", x, cy(26), 0xFFFFFF); button(ctx, mouseX, mouseY, x + 46 + (pw - 74 - 52) + 4, cy(22), 44, 15, "§bColor", -0xc59560) { commit(); mc().method_1507(TournamentNameColorScreen()) }
        // ลงทะเบียน
        TUi.t(ctx, field_22793, "§aรับสมัคร §7(วันที่ / เวลา 24ชม.)", x, cy(44), 0xFFFFFF)
        TUi.t(ctx, field_22793, "§fถึง", x + 142, cy(58), 0xFFFFFF); TUi.t(ctx, field_22793, "§6เริ่มแข่ง §7(วันที่ / เวลา)", x, cy(80), 0xFFFFFF)
        TUi.t(ctx, field_22793, "§fจำกัดคน", x + 196, cy(94), 0xFFFFFF); ctx.method_25294(x, cy(110), px + pw - 14, cy(111), -0xd3d3ce)
        // Fields render after placeFields in this same pass, so they move with the labels at the
        // current scroll.
        for (f in fields) f.render(ctx, field_22793)

        // รูปแบบการแข่ง
        TUi.t(ctx, field_22793, "§eรูปแบบการแข่ง", x, cy(116), 0xFFFFFF)
        // Option rows sit 18 body pixels apart, and y is reused as each row's screen y.
        y = cy(130); seg(ctx, mouseX, mouseY, x, y, "แบบ", "battleType", listOf("SINGLE" to "Single", "DOUBLE" to "Double"))
        y = cy(148); seg(ctx, mouseX, mouseY, x, y, "ทีม", "teamMode", listOf("BEST4" to "Best 4/6", "FULL6" to "Full 6"))
        y = cy(166); segInt(ctx, mouseX, mouseY, x, y, "เลเวล", "levelMode", listOf(50 to "50", 100 to "100", 0 to "Real"))
        y = cy(184); segBool(ctx, mouseX, mouseY, x, y, "Best-of", "bestOfEnabled")
        // The three per-stage buttons are drawn, and therefore clickable, only while Best-of is
        // on.
        if (edit["bestOfEnabled"]?.asBoolean == true) {
            boCycle(ctx, mouseX, mouseY, x + 132, y, "default", "Normal")
            boCycle(ctx, mouseX, mouseY, x + 214, y, "semi", "Semi")
            boCycle(ctx, mouseX, mouseY, x + 282, y, "final", "Final")
        }
        ctx.method_25294(x, cy(202), px + pw - 14, cy(203), -0xd3d3ce)
        TUi.t(ctx, field_22793, "§eตั้งค่าการแข่ง", x, cy(208), 0xFFFFFF)
        // The grace button shares the settings heading row, 4 pixels above the heading text.
        graceCycle(ctx, mouseX, mouseY, x + 150, cy(204))
        TUi.t(ctx, field_22793, "§8ไม่มาทั้งคู่ → ตกรอบทั้งคู่", x + 226, cy(208), 0xFFFFFF)
        y = cy(222); seg(ctx, mouseX, mouseY, x, y, "หลุด", "disconnectMode", listOf("FORFEIT" to "Forfeit", "RESTART" to "Restart")); TUi.t(ctx, field_22793, "§8Forfeit = แพ้ทันที · Restart = เริ่มใหม่", x + 190, cy(226), 0xFFFFFF)
        y = cy(240); seg(ctx, mouseX, mouseY, x, y, "ไอเทม", "itemUseMode", listOf("OFF" to "Allow", "BAN" to "Ban", "MAX" to "Limit")); TUi.t(ctx, field_22793, "§8Ban = ห้ามใช้ · Limit = จำกัดครั้ง", x + 190, cy(244), 0xFFFFFF)
        y = cy(258); segBoolNeg(ctx, mouseX, mouseY, x, y, "แชมป์", "noChampionKeepEmpty"); TUi.t(ctx, field_22793, "§8On = ไม่มีแชมป์ → เลื่อนคนถัดไปขึ้นแทน", x + 120, cy(262), 0xFFFFFF)
        // The clip ends before the scrollbar and bottom buttons, which are not part of the
        // scrolled body.
        ctx.method_44380(); clipHits = false

        drawScrollbar(ctx, mouseX, mouseY)          // fixed (ignores the content offset)

        // Bottom buttons (pinned to the fixed bottom edge)
        val by = py + ph - 24
        // Each sub-screen button commits first, so typed text is in the JSON before this screen is
        // replaced. Back does not commit. Option clicks are stored the moment they happen.
        button(ctx, mouseX, mouseY, x, by, 108, 16, "§dRules & Bans", -0x85d566) { commit(); mc().method_1507(TournamentBanScreen()) }
        button(ctx, mouseX, mouseY, x + 114, by, 74, 16, "§eSetting", -0x7595de) { commit(); mc().method_1507(TournamentSettingsScreen()) }
        button(ctx, mouseX, mouseY, x + 192, by, 78, 16, "§6Rewards", -0x5585de) { commit(); mc().method_1507(TournamentRewardScreen()) }
        button(ctx, mouseX, mouseY, px + pw - 172, by, 76, 16, "§aSave", -0xdf75c8) { save() }
        button(ctx, mouseX, mouseY, px + pw - 90, by, 76, 16, "§7Back", -0xbbbbab) { mc().method_1507(TournamentAdminScreen()) }
    }

    private fun mc() = class_310.method_1551()

    /**
     * The name is rebuilt with TColor.styled from the plain text and the colour settings. Each
     * date and time pair is joined by a space and trimmed, so two empty fields store an empty
     * string. Non-numeric max text stores 0.
     */
    private fun commit() {
        edit.addProperty("name", TColor.styled(fName.text, nmStart, nmEnd, nmGrad))
        edit.addProperty("nameStart", nmStart); edit.addProperty("nameEnd", nmEnd); edit.addProperty("nameGradient", nmGrad)
        edit.addProperty("registerStart", "${fRegSD.text} ${fRegST.text}".trim())
        edit.addProperty("registerEnd", "${fRegED.text} ${fRegET.text}".trim())
        edit.addProperty("startTime", "${fStartD.text} ${fStartT.text}".trim())
        edit.addProperty("maxPlayers", fMax.text.toIntOrNull() ?: 0)
    }

    /**
     * Commits, sends the whole JSON object as text under "adminSave", then shows a confirmation if
     * a local player exists.
     */
    private fun save() {
        commit(); GardaRenClient.send("adminSave", edit.toString())
        mc().field_1724?.method_7353(class_2561.method_43470("§6[Tournament] §aบันทึกแล้ว"), true)
    }

    // ---- segmented option row -------------------------------------------

    private fun seg(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, label: String, key: String, opts: List<Pair<String, String>>) {
        TUi.t(ctx, field_22793, "§7$label", x, y + 4, 0xFFFFFF)
        // When the key is missing, the first option shows as selected, but nothing is written
        // until a button is clicked.
        var bx = x + 46; val cur = edit[key]?.asString ?: opts[0].first
        for ((value, disp) in opts) bx = optBtn(ctx, mx, my, bx, y, disp, value == cur) { edit.addProperty(key, value) }
    }
    private fun segInt(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, label: String, key: String, opts: List<Pair<Int, String>>) {
        TUi.t(ctx, field_22793, "§7$label", x, y + 4, 0xFFFFFF)
        // Same as seg but with integer values. A stored 0 selects the "Real" level option.
        var bx = x + 46; val cur = edit[key]?.asInt ?: opts[0].first
        for ((value, disp) in opts) bx = optBtn(ctx, mx, my, bx, y, disp, value == cur) { edit.addProperty(key, value) }
    }
    private fun segBool(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, label: String, key: String) {
        TUi.t(ctx, field_22793, "§7$label", x, y + 4, 0xFFFFFF)
        // A missing key shows Off selected.
        var bx = x + 46; val cur = edit[key]?.asBoolean ?: false
        bx = optBtn(ctx, mx, my, bx, y, "On", cur) { edit.addProperty(key, true) }
        optBtn(ctx, mx, my, bx, y, "Off", !cur) { edit.addProperty(key, false) }
    }
    /** ON/OFF where ON = !key (noChampionKeepEmpty: เปิดแล้วเลื่อนคนถัดไปขึ้นแทน). */
    private fun segBoolNeg(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, label: String, key: String) {
        TUi.t(ctx, field_22793, "§7$label", x, y + 4, 0xFFFFFF)
        // Example: a missing or false key shows On, and clicking Off stores true.
        var bx = x + 46; val on = !(edit[key]?.asBoolean ?: false)
        bx = optBtn(ctx, mx, my, bx, y, "On", on) { edit.addProperty(key, false) }
        optBtn(ctx, mx, my, bx, y, "Off", !on) { edit.addProperty(key, true) }
    }
    /**
     * Width is the text width plus 12. It returns x plus width plus 4, so calls chain along one
     * row.
     */
    private fun optBtn(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, disp: String, sel: Boolean, act: () -> Unit): Int {
        val w = field_22793.method_1727(disp) + 12
        TUi.btn(ctx, field_22793, x, y, w, 15, mx, my, if (sel) -0x33e159b4 else -0x55ddcdb2, if (sel) -0x700f66 else 0x66ffffff, "${if (sel) "§f" else "§7"}$disp")
        hit(x, y, w, 15, act); return x + w + 4
    }
    private fun button(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, act: () -> Unit) {
        TUi.gbtn(ctx, field_22793, x, y, w, h, mx, my, base, label); hit(x, y, w, h, act)
    }
    /** Register a hotspot. While clipHits (a scrollable body is being drawn) it only arms fully-visible buttons. */
    private fun hit(x: Int, y: Int, w: Int, h: Int, act: () -> Unit) {
        // Example: with bodyTop 68, a button at y 60 is skipped even though part of it is visible,
        // so clicks cannot reach it through the clipped edge.
        if (clipHits && (y < bodyTop || y + h > bodyBottom)) return
        hits.add(Hit(x, y, w, h, act))
    }

    // ---- scroll -----------------------------------------------------------

    private fun clampScroll() {
        // The range is the content height minus ph - 30. With ph 303 it is 0; with ph 238 it is
        // 273 - 208 = 65.
        scrollMax = (contentBottom - (ph - 30)).coerceAtLeast(0)            // content scrolls under the fixed title
        // SmoothScroll gets the current maximum each frame, and the value it returns is the offset
        // for this draw.
        scrollY = smooth.tick(scrollMax)                                    // smooth interpolation
    }

    private fun drawScrollbar(ctx: class_332, mouseX: Int, mouseY: Int) {
        barH = bodyBottom - bodyTop
        if (scrollMax > 0 && barH > 0) {
            // Thumb length follows visible over total space, clamped to at least 18. With ph 238
            // the bar is 190 high and scrollMax is 65, so thumbH = 36100 / 255 = 141 and the thumb
            // travels 49 pixels.
            thumbH = (barH * barH / (barH + scrollMax)).coerceIn(18, barH)
            // Integer maths: at scrollY 65 the thumb sits 49 below bodyTop, and at 0 it sits at
            // bodyTop.
            thumbTop = bodyTop + (barH - thumbH) * scrollY / scrollMax
            val hov = dragBar || (mouseX in barX..(barX + 5) && mouseY in thumbTop..(thumbTop + thumbH))
            GameUi.scrollbar(ctx, barX, bodyTop, barH, thumbTop, thumbH, hov)
        } else thumbH = 0
    }

    /** Maps a thumb top y onto the scroll range and drives the SmoothScroll target directly. */
    private fun setScrollFromThumb(top: Int) {
        // Keeps the divisor at least 1 when the thumb fills the bar.
        val range = (barH - thumbH).coerceAtLeast(1)
        // Example: a thumb top 24 below bodyTop, with range 49 and scrollMax 65, gives 24 / 49 *
        // 65 ≈ 31.8, which rounds to 32.
        smooth.drag((((top - bodyTop).coerceIn(0, range)).toFloat() / range * scrollMax).roundToInt().coerceIn(0, scrollMax))
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // With no scroll range, the wheel is left to the base screen.
        if (scrollMax <= 0) return super.method_25401(mouseX, mouseY, horizontal, vertical)
        smooth.wheel(vertical)            // hand the wheel step to SmoothScroll
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // dragOff keeps the pointer on the same spot of the thumb while dragging.
        if (dragBar) { setScrollFromThumb((mouseY - dragOff).toInt()); return true }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Releasing any mouse button ends a thumb drag.
        dragBar = false; return super.method_25406(mouseX, mouseY, button)
    }

    // ---- grace / best-of cycles -------------------------------------------

    /** Grace = extra minutes before a no-show forfeit. Default 2. Cycles on click. */
    private fun graceCycle(ctx: class_332, mx: Int, my: Int, x: Int, y: Int) {
        // A missing value shows as 2.
        val cur = edit["noShowExtraMinutes"]?.asInt ?: 2
        val disp = "Grace: " + if (cur <= 0) "Now" else "${cur}m"
        val w = field_22793.method_1727(disp) + 10
        TUi.btn(ctx, field_22793, x, y, w, 15, mx, my, -0x33ddcdb2, 0x66ffffff, "§f$disp")
        // Cycles 0 → 1 → 2 → 3 → 5 → 10 → 0. Any other stored value, such as 4, jumps to 0.
        hit(x, y, w, 15) { edit.addProperty("noShowExtraMinutes", when (cur) { 0 -> 1; 1 -> 2; 2 -> 3; 3 -> 5; 5 -> 10; else -> 0 }) }
    }

    /** Per-stage best-of cycle (JSON bestOfByRound), shown while Best-of is on. Click cycles 1 → 3 → 5 → 1. */
    private fun boCycle(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, key: String, label: String) {
        // Attaches an empty bestOfByRound object during drawing if it is absent, so the JSON gains
        // that key as soon as the Best-of buttons are shown.
        val map = edit.getAsJsonObject("bestOfByRound") ?: JsonObject().also { edit.add("bestOfByRound", it) }
        val cur = map[key]?.asInt ?: 1
        val disp = "$label:Bo$cur"
        val w = field_22793.method_1727(disp) + 8
        TUi.btn(ctx, field_22793, x, y, w, 15, mx, my, -0x33ddcdb2, 0x66ffffff, "§f$disp")
        // Any value other than 1 or 3 resets to 1.
        hit(x, y, w, 15) { map.addProperty(key, when (cur) { 1 -> 3; 3 -> 5; else -> 1 }) }
    }

    // ---- input ------------------------------------------------------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A left click is handled in order: scrollbar, then a text field, then hotspots. Other
        // buttons go straight to the base screen.
        if (button == 0) {
            if (thumbH > 0 && mouseX >= barX && mouseX < barX + 5 && mouseY >= bodyTop && mouseY < bodyBottom) {
                // Clicking the thumb starts a drag at the grabbed offset. Clicking the track first
                // centres the thumb on the pointer, then drags from its middle.
                if (mouseY >= thumbTop && mouseY < thumbTop + thumbH) { dragBar = true; dragOff = (mouseY - thumbTop).toInt() }
                else { setScrollFromThumb((mouseY - thumbH / 2).toInt()); dragBar = true; dragOff = thumbH / 2 }
                return true
            }
            // Every field loses focus before the search, so a click elsewhere leaves no field
            // focused.
            for (f in fields) f.focused = false
            // Only fields fully inside the body accept clicks, the same rule hit() applies to
            // buttons.
            fields.firstOrNull { it.inside(mouseX, mouseY) && it.y >= bodyTop && it.y + it.h <= bodyBottom }?.let { it.click(mouseX, mouseY); return true }
            // Hotspots come from the last drawn frame. The first match plays the click sound and
            // runs its action.
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) { TournamentSounds.click(); h.action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Characters go to the first focused field. If that field declines them, they pass to the
        // base screen.
        fields.firstOrNull { it.focused }?.let { if (it.charTyped(chr)) return true }; return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW Escape key code. It goes through method_25419 to the admin screen
        // instead of the base handling.
        if (keyCode == 256) { method_25419(); return true }
        fields.firstOrNull { it.focused }?.let { if (it.keyPressed(keyCode)) return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing always opens TournamentAdminScreen, without calling commit().
     */
    override fun method_25419() { class_310.method_1551().method_1507(TournamentAdminScreen()) }
}
