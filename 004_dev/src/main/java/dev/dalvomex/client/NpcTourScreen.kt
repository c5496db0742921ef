/*
 * Provides a client-side editor for one NPC's guided tour, and every change lands directly in
 * npc.tour. method_25426 creates the text inputs from the current tour values. method_25394 draws
 * the toggles, a walk-speed slider, an arrival-sound cycler, the reward buttons and a scrolling
 * list of stops, and method_25402 repeats the same rectangles to decide what a click changes.
 * Toggles, slider, sound, rewards and stop add/delete apply at once, but typed text reaches
 * npc.tour only through applyFields. applyFields runs on Save, on key 256 and before a stop's
 * editor opens; only Save also calls admin.saveToServer.
 */
package dev.dalvomex.client

import dev.dalvomex.config.NpcDef
import dev.dalvomex.config.NpcTourStop
import dev.zentavik.config.PtReward
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import kotlin.math.roundToInt

/**
 * NPC Guide Tour editor. Stops are captured from the editor player's current position,
 * so nobody edits coordinates by hand.
 */
@Environment(EnvType.CLIENT)
class NpcTourScreen(
    private val admin: NpcAdminScreen,
    private val back: class_437,
    private val npc: NpcDef
) : class_437(class_2561.method_43470("Tour")) {

    /**
     * The inputs stay null until method_25426 runs, so applyFields uses safe calls and does
     * nothing before then.
     */
    private var labelField: class_342? = null
    private var autoSecField: class_342? = null
    private var moneyField: class_342? = null
    private var startMsgField: class_342? = null
    private var finishMsgField: class_342? = null
    private var cancelMsgField: class_342? = null
    /**
     * The list code below uses a row pitch of rh + 2 = 20 px, which equals the last constructor
     * argument here.
     */
    private val stopBar = GridScroller(1, 3, 20) // shows 3 stops; scroll for more
    /**
     * Feedback from the click handlers; it is drawn above the bottom buttons only while non-blank.
     */
    private var status = ""

    /**
     * Panel size in pixels; the getters below recompute on every read, so the panel re-centres
     * when field_22789 or field_22790 change, e.g. 854 wide gives px = (854 - 486) / 2 = 184.
     */
    private val pw = 486
    private val ph = 352

    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val cx get() = px + 18
    private val right get() = px + pw - 18

    // Move-speed slider geometry (shared by render and drag).
    private val sw = 168
    private val sh = 12
    private val sx get() = cx + 164
    private val sy get() = py + 74
    /**
     * Set by a press inside the slider and cleared on release; while it is set, method_25403 keeps
     * updating the speed.
     */
    private var draggingSpeed = false

    override fun method_25426() {
        super.method_25426()
        // Creates an input with a max length and initial text and registers it through
        // method_37063.
        val tf = { x: Int, y: Int, w: Int, h: Int, max: Int, text: String ->
            class_342(field_22793, x, y, w, h, class_2561.method_43470("")).apply {
                method_1880(max); method_1852(text); method_37063(this)
            }
        }
        labelField = tf(cx + 92, py + 50, 200, 16, 60, npc.tour.buttonLabel)
        // Limited to 3 characters, and applyFields clamps the value to 2..60 anyway.
        autoSecField = tf(cx + 64, py + 72, 36, 16, 3, npc.tour.autoAdvanceSeconds.toString())
        // ข้อความแชท (ใช้ %player% ได้)
        startMsgField = tf(cx + 56, py + 132, 392, 16, 200, npc.tour.startMsg)
        finishMsgField = tf(cx + 56, py + 154, 392, 16, 200, npc.tour.finishMsg)
        cancelMsgField = tf(cx + 56, py + 176, 392, 16, 200, npc.tour.cancelMsg)
        // Unlike the others, this input starts empty and is not filled from the tour; only the +
        // Money button reads it.
        moneyField = class_342(field_22793, cx + 192, py + 200, 66, 16, class_2561.method_43470("")).apply {
            method_1880(9); method_47404(class_2561.method_43470("§7money")); method_37063(this)
        }
    }

    private fun applyFields() {
        // A blank label is ignored so the start button never loses its text; the three message
        // fields accept empty text.
        labelField?.method_1882()?.let { if (it.isNotBlank()) npc.tour.buttonLabel = it }
        // Non-numeric text leaves the old value; numbers are clamped, e.g. "1" becomes 2 and "90"
        // becomes 60.
        autoSecField?.method_1882()?.trim()?.toIntOrNull()?.let {
            npc.tour.autoAdvanceSeconds = it.coerceIn(2, 60)
        }
        startMsgField?.method_1882()?.let { npc.tour.startMsg = it }
        finishMsgField?.method_1882()?.let { npc.tour.finishMsg = it }
        cancelMsgField?.method_1882()?.let { npc.tour.cancelMsg = it }
    }

    // Move speed slider: maps the mouse x to 0.30-0.60, rounded to two decimals.
    private fun setSpeedFromMouse(mx: Int) {
        // Example: with mx = sx + 84, f = 84 / 168 = 0.5, giving 0.30 + 0.15 = 0.45; a press left
        // of the bar clamps to 0.30.
        val f = ((mx - sx).toDouble() / sw).coerceIn(0.0, 1.0)
        npc.tour.walkSpeed = ((0.30 + f * 0.30) * 100.0).roundToInt() / 100.0
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25420(ctx, mouseX, mouseY, delta)
        npcPanel(ctx, px, py, pw, ph)

        ctx.method_25303(field_22793, "§7< Back", px + 10, py + 7, 0xAAAAAA)
        ctx.method_25300(field_22793, "Guide Tour", px + pw / 2, py + 7, 0xFFFFFF)

        // Toggles row.
        val onC = 0x99113355.toInt(); val onCH = 0xCC2244AA.toInt()
        npcBtn(ctx, cx, py + 28, 96, 16, if (npc.tour.enabled) "Tour: ON" else "Tour: OFF", onC, onCH, mouseX, mouseY)
        npcBtn(ctx, cx + 104, py + 28, 92, 16, if (npc.tour.titleOnArrive) "Title: ON" else "Title: OFF", onC, onCH, mouseX, mouseY)
        npcBtn(ctx, cx + 204, py + 28, 84, 16, if (npc.tour.allowSkip) "Skip: ON" else "Skip: OFF", onC, onCH, mouseX, mouseY)
        // Auto-advance after N seconds (set in the seconds field).
        npcBtn(ctx, cx + 296, py + 28, 132, 16, if (npc.tour.autoAdvance) "Auto-walk: ON" else "Auto-walk: OFF", onC, onCH, mouseX, mouseY)

        ctx.method_25303(field_22793, "§7ปุ่มเริ่ม:", cx, py + 54, 0xCCCCCC)
        // Seconds row + move-speed slider.
        ctx.method_25303(field_22793, "§7วิ:", cx, py + 76, 0xCCCCCC)
        ctx.method_25303(field_22793, "§7Speed", cx + 120, py + 76, 0xCCCCCC)
        ctx.method_25294(sx, sy, sx + sw, sy + sh, 0x88000000.toInt())
        // Inverse of setSpeedFromMouse: 0.45 gives frac 0.5 and a knob at sx + 84; speeds outside
        // 0.30–0.60 pin the knob to an end.
        val frac = ((npc.tour.walkSpeed - 0.30) / 0.30).coerceIn(0.0, 1.0)
        val knobX = sx + (frac * sw).toInt()
        ctx.method_25296(sx, sy, knobX, sy + sh, 0xCC2277CC.toInt(), 0xCC114488.toInt())
        ctx.method_25294(knobX - 2, sy - 2, knobX + 2, sy + sh + 2, 0xFFFFFFFF.toInt())
        ctx.method_25303(field_22793, "§e" + String.format("%.2f", npc.tour.walkSpeed),
            sx + sw + 8, py + 76, 0xFFFFFF)
        // Arrival sound: < sound > cycles through the uploaded sounds, plus (none).
        ctx.method_25303(field_22793, "§7เสียงถึงจุด:", cx, py + 98, 0xCCCCCC)
        npcBtn(ctx, cx + 80, py + 94, 14, 16, "<", onC, onCH, mouseX, mouseY)
        ctx.method_25300(field_22793, "§e" + (npc.tour.arriveSound.ifBlank { "(none)" }),
            cx + 150, py + 98, 0xFFFFFF)
        npcBtn(ctx, cx + 204, py + 94, 14, 16, ">", onC, onCH, mouseX, mouseY)
        // ข้อความแชท
        ctx.method_25303(field_22793, "§8ข้อความแชท (ใช้ %player% ได้):", cx, py + 120, 0xFFFFFF)
        ctx.method_25303(field_22793, "§7เริ่ม:", cx, py + 134, 0xCCCCCC)
        ctx.method_25303(field_22793, "§7จบ:", cx, py + 156, 0xCCCCCC)
        ctx.method_25303(field_22793, "§7ยกเลิก:", cx, py + 178, 0xCCCCCC)

        // Rewards row.
        ctx.method_25303(field_22793, "§7รางวัล §f${npc.tour.rewards.size}", cx, py + 204, 0xFFFFFF)
        npcBtn(ctx, cx + 100, py + 200, 86, 16, "+ Item Rwd",
            0x99115533.toInt(), 0xCC22AA44.toInt(), mouseX, mouseY)
        npcBtn(ctx, cx + 264, py + 200, 74, 16, "+ Money",
            0x99553311.toInt(), 0xCCAA6622.toInt(), mouseX, mouseY)

        // Stops list (scrolls with the mouse wheel).
        ctx.method_25303(field_22793, "§7จุดทัวร์ §f${npc.tour.stops.size} §8(คลิกแก้, X ลบ)", cx, py + 226, 0xFFFFFF)
        val stops = npc.tour.stops
        val visible = 3
        // Must run before firstRow and subPx are read, so the scroll offset matches the current
        // stop count.
        stopBar.update(stops.size)
        // This local sy is the top of the stop list and shadows the slider's sy property for the
        // rest of the method.
        val sy = py + 242
        val rh = 18
        val listRight = right - 8
        ctx.method_44379(cx, sy, right, sy + visible * (rh + 2))
        // Iterates visible + 1 rows so a row partly scrolled into view at the bottom is still
        // drawn; the area set by method_44379 bounds it.
        for (v in 0..visible) {
            val i = v + stopBar.firstRow
            if (i >= stops.size) break
            val s = stops[i]
            val ry = sy + v * (rh + 2) - stopBar.subPx
            // Only rows lying wholly inside the list box get hover and the X, which matches the
            // rows method_25402 accepts.
            val full = ry >= sy && ry + rh <= sy + visible * (rh + 2)
            val hover = full && hit(mouseX, mouseY, cx, ry, listRight - cx, rh)
            GameUi.soft(ctx, cx, ry, listRight, ry + rh,
                if (hover) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            if (hover) ctx.method_25294(cx, ry, cx + 2, ry + rh, 0xFFF2C94C.toInt())
            ctx.method_25303(field_22793,
                "§f${i + 1}. ${s.name.replace('&', '§')} §7(${s.lines.size} บรรทัด, path ${s.path.size})",
                cx + 6, ry + 5, 0xFFFFFF)
            if (hover) ctx.method_25303(field_22793, "§cX", listRight - 12, ry + 5, 0xFFFFFF)
        }
        ctx.method_44380()
        stopBar.render(ctx, right - 4, sy, visible * (rh + 2), mouseX, mouseY)
        // Drawn after the list box, in the first row's place, when there are no stops.
        if (stops.isEmpty()) {
            ctx.method_25303(field_22793, "§8ยังไม่มีจุด — กด + Stop ตรงที่ยืน", cx + 6, sy + 5, 0xFFFFFF)
        }

        if (status.isNotBlank()) {
            ctx.method_25303(field_22793, status, cx, py + ph - 42, 0xFFFFFF)
        }
        npcBtn(ctx, cx, py + ph - 26, 84, 16, "+ Stop",
            0x99115533.toInt(), 0xCC22AA44.toInt(), mouseX, mouseY)
        npcBtn(ctx, right - 56, py + ph - 26, 56, 16, "Save",
            0x99115533.toInt(), 0xCC22AA44.toInt(), mouseX, mouseY)

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25421() = false

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Always consumes the wheel, whatever the pointer position.
        stopBar.scrolled(v); return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // The scrollbar gets the click first, so its area takes priority over the rows beneath it.
        if (stopBar.clicked(mouseX, mouseY)) return true
        val mx = mouseX.toInt(); val my = mouseY.toInt()

        // Each hit rectangle here must match the one drawn in method_25394; changing one without
        // the other misaligns the buttons.
        if (hit(mx, my, cx, py + 28, 96, 16)) { NpcSounds.click(); npc.tour.enabled = !npc.tour.enabled; return true }
        if (hit(mx, my, cx + 104, py + 28, 92, 16)) { NpcSounds.click(); npc.tour.titleOnArrive = !npc.tour.titleOnArrive; return true }
        if (hit(mx, my, cx + 204, py + 28, 84, 16)) { NpcSounds.click(); npc.tour.allowSkip = !npc.tour.allowSkip; return true }
        if (hit(mx, my, cx + 296, py + 28, 132, 16)) { NpcSounds.click(); npc.tour.autoAdvance = !npc.tour.autoAdvance; return true }
        // Click the move-speed slider to set it (drag to scrub).
        if (hit(mx, my, sx - 3, sy - 3, sw + 6, sh + 6)) {
            NpcSounds.click(); draggingSpeed = true; setSpeedFromMouse(mx); return true
        }
        // เสียงถึงจุด cycler ("" = none, then the admin's uploaded sounds).
        val sndList = listOf("") + admin.data.sounds
        if (hit(mx, my, cx + 80, py + 94, 14, 16)) {
            NpcSounds.click()
            // A sound missing from the list gives -1, coerced to 0 and treated as none; with ["",
            // a, b] and current b, "<" picks a.
            val i = sndList.indexOf(npc.tour.arriveSound).coerceAtLeast(0)
            npc.tour.arriveSound = sndList[(i - 1 + sndList.size) % sndList.size]
            return true
        }
        if (hit(mx, my, cx + 204, py + 94, 14, 16)) {
            NpcSounds.click()
            val i = sndList.indexOf(npc.tour.arriveSound).coerceAtLeast(0)
            // Wraps forward: from b at index 2, (2 + 1) % 3 = 0 selects none.
            npc.tour.arriveSound = sndList[(i + 1) % sndList.size]
            return true
        }

        // Stops: delete (X) / edit (click row).
        val stops = npc.tour.stops
        val visible = 3
        val sy = py + 242
        val rh = 18
        // Same row layout as method_25394, so the row under the pointer maps to the same stop
        // index.
        for (v in 0..visible) {
            val i = v + stopBar.firstRow
            if (i >= stops.size) break
            val ry = sy + v * (rh + 2) - stopBar.subPx
            // Partly visible rows are ignored so a click on a clipped row does nothing.
            if (ry < sy || ry + rh > sy + visible * (rh + 2)) continue
            if (my !in ry..(ry + rh)) continue
            // The X area spans right - 28 to right - 8 and is tested before the edit range, which
            // shares the right - 28 edge; the method returns right after removeAt, so the loop
            // never continues with shifted indices.
            if (hit(mx, my, right - 28, ry, 20, rh)) { NpcSounds.click(); stops.removeAt(i); return true }
            if (mx in cx..(right - 28)) {
                // Typed text is applied first because method_25426 rebuilds the inputs from
                // npc.tour when this screen is shown again.
                NpcSounds.click(); applyFields()
                class_310.method_1551().method_1507(NpcTourStopScreen(admin, this, npc, stops[i]))
                return true
            }
        }

        // + Stop — capture current position.
        if (hit(mx, my, cx, py + ph - 26, 84, 16)) {
            // When capturePos returns null, nothing is added and only the error status is shown.
            val pos = capturePos()
            if (pos == null) { NpcSounds.error(); status = "§cหาตำแหน่งไม่ได้"; return true }
            NpcSounds.click()
            npc.tour.stops.add(NpcTourStop().apply {
                // The name uses the count before the add, so with 2 existing stops the new one is
                // numbered 3.
                this.pos = pos; name = "จุดที่ ${npc.tour.stops.size + 1}"
            })
            status = "§aเพิ่มจุดที่ตำแหน่งคุณแล้ว"
            return true
        }
        // + Item Rwd — hand item → reward.
        if (hit(mx, my, cx + 100, py + 200, 86, 16)) {
            val client = class_310.method_1551()
            val hand = client.field_1724?.method_6047()
            val rm = client.field_1687?.method_30349()
            // Both a non-empty held stack and a method_30349 result are required before anything
            // is added.
            if (hand == null || hand.method_7960() || rm == null) { NpcSounds.error(); status = "§cถือไอเทมในมือก่อน"; return true }
            try {
                npc.tour.rewards.add(PtReward().apply {
                    type = "ITEM"
                    itemSnbt = hand.method_46651(1).method_57358(rm).toString()
                    // Records the full stack count; the SNBT text is built from the
                    // method_46651(1) result.
                    itemCount = hand.method_7947()
                    displayName = hand.method_7964().string
                })
                NpcSounds.click(); status = "§areward: ${hand.method_7964().string} x${hand.method_7947()}"
            } catch (e: Exception) { NpcSounds.error(); status = "§cอ่านไอเทมไม่สำเร็จ" }
            return true
        }
        // + Money.
        if (hit(mx, my, cx + 264, py + 200, 74, 16)) {
            // The input is not cleared afterwards, so repeated clicks add the same amount again.
            val amt = moneyField?.method_1882()?.trim()?.toDoubleOrNull()
            // Zero, negative and non-numeric amounts (NaN, infinity) are rejected so no empty money
            // reward is added.
            if (amt == null || !amt.isFinite() || amt <= 0.0) { NpcSounds.error(); status = "§cใส่จำนวนเงินก่อน"; return true }
            npc.tour.rewards.add(PtReward().apply { type = "MONEY"; moneyAmount = amt })
            // Rounded with no decimals and grouped per the default locale, e.g. 1234.4 shows as
            // 1,234.
            NpcSounds.click(); status = "§areward: ${"%,.0f".format(amt)}"
            return true
        }
        // Save — applies fields and writes back to the server.
        if (hit(mx, my, right - 56, py + ph - 26, 56, 16)) {
            // applyFields runs before saveToServer so the saved data includes text typed since the
            // last apply.
            NpcSounds.click(); applyFields(); admin.saveToServer(); status = "§aSaved"
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // A slider drag takes precedence over dragging the stop scrollbar.
        if (draggingSpeed) { setSpeedFromMouse(mx.toInt()); return true }
        if (stopBar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // The scrollbar's release is checked before the slider flag is cleared.
        if (stopBar.released()) return true
        if (draggingSpeed) { draggingSpeed = false; return true }
        return super.method_25406(mx, my, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Key 256 applies typed text and returns to back without calling saveToServer.
        if (k == 256) { NpcSounds.click(); applyFields(); class_310.method_1551().method_1507(back); return true }
        return super.method_25404(k, s, m)
    }
}
