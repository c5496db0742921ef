package dev.jalnolia.client

import com.google.gson.JsonObject

import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Hide & Seek settings screen with six tabs: general, rules, skill, spawns,
 * messages/sounds and round start.
 */
@Environment(EnvType.CLIENT)
class EvHuntScreen(private val eventId: String, parent: class_437?) : EvBaseScreen("Hide & Seek", parent) {

    private val tabs = listOf("ทั่วไป", "กติกา", "สกิล", "จุดเกิด", "ข้อความ", "เริ่มเกม")
    private var tab = 0
    // Per-tab scroll controller — smooth wheel, draggable scrollbar, and a clamp
    // against the measured content height so a tab can never scroll into blank space.
    private val scrolls = IntArray(6)
    private val tabSmooth = Array(6) { SmoothScroll(16f) }
    private val measured = IntArray(6)
    // Name — committed on the Rename button or Enter (see commitName()).
    private val nameField = EvField(placeholder = "ชื่อสนาม", maxLength = 32)

    // Plain-text message settings edited on the ข้อความ tab — key -> field.
    // Order here is the on-screen order. Sound rows use a "…Sound" suffix so
    // commitTexts() trims them as ids.
    private val textFields = linkedMapOf(
        "txtBarHide" to EvField(maxLength = 120),
        "txtBarHunt" to EvField(maxLength = 120),
        "txtSeekTitle" to EvField(maxLength = 120),
        "txtSeekSub" to EvField(maxLength = 120),
        "txtRelease" to EvField(maxLength = 120),
        "releaseSound" to EvField(placeholder = "minecraft:event.raid.horn", maxLength = 96),
        "winSound" to EvField(placeholder = "minecraft:ui.toast.challenge_complete", maxLength = 96),
        "loseSound" to EvField(placeholder = "minecraft:entity.wither.death", maxLength = 96)
    )
    private var seeded = 0L
    private var asked = 0L
    // Start tab choices sent with hunt_open: the admin's team and the round mode.
    private var openAdmin = "NONE"
    private var openMode = "RANDOM"

    private val rowH = 20

    private fun isSoundKey(k: String) = k.endsWith("Sound")

    /**
     * Details for another event are ignored, so the screen shows loading until its own event's
     * data arrives.
     */
    private val e get() = EvClientState.detail?.takeIf { it.id == eventId }

    override fun method_25426() {
        super.method_25426()
        EvClientState.simple("event", "id" to eventId)
        asked = System.currentTimeMillis()
    }

    override fun panelWidth() = 430
    override fun contentHeight() = 322.coerceAtMost(availableContentH())

    private fun seed() {
        val key = EvClientState.menuStamp
        // menuStamp changes whenever fresh event data arrives, so fields are refilled once per
        // update, not every frame.
        if (key == seeded) return
        // Never re-seed over a field the player is editing.
        if (nameField.focused || textFields.values.any { it.focused }) return
        // Recording the stamp only after the focus check is what makes the postponed refill
        // possible.
        seeded = key
        nameField.text = e?.name ?: ""
        // Message and sound fields are refilled from the hunt settings.
        val h = e?.hunt
        // A missing hunt object blanks every field, rather than leaving stale text from a previous
        // event.
        for ((k, f) in textFields) f.text = if (h == null) "" else gstr(h, k)
    }

    private fun gi(j: JsonObject, k: String, def: Int = 0) = try { j.get(k)?.asInt ?: def } catch (_: Exception) { def }
    private fun gd(j: JsonObject, k: String, def: Double = 0.0) = try { j.get(k)?.asDouble ?: def } catch (_: Exception) { def }
    private fun gb(j: JsonObject, k: String) = try { j.get(k)?.asBoolean ?: false } catch (_: Exception) { false }
    private fun gstr(j: JsonObject, k: String, def: String = "") = try { j.get(k)?.asString ?: def } catch (_: Exception) { def }
    // Writes one Hide & Seek option of this event.
    private fun set(field: String, value: Any): Boolean = EvClientState.set("hunt_set", field, value, "id" to eventId)

    // ===== body =====

    override fun drawBody(ctx: class_332, mx: Int, my: Int, delta: Float) {
        seed()
        val ev = e
        val h = ev?.hunt
        if (ev == null || h == null) {
            ctx.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop + 6, 0xC8C8CC, false)
            val now = System.currentTimeMillis()
            // While the detail is missing, the request is repeated at most once per second,
            // counted from the last request.
            if (now - asked > 1000) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return
        }

        // Tab bar — fixed, fills the content row.
        var y = contentTop + 2
        // The six tab widths share the row with 4 px gaps. Example: contentW 422 gives (422 - 20)
        // / 6 = 67 px per tab.
        val tw = (contentW - (tabs.size - 1) * 4) / tabs.size
        tabs.forEachIndexed { i, t ->
            button(ctx, contentLeft + i * (tw + 4), y, tw, 16, mx, my,
                if (tab == i) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), t) {
                // Leaving the ทั่วไป tab — flush the name edit so it is never lost.
                if (tab == 0) commitName()
                // Leaving the ข้อความ tab — flush unsaved message edits.
                if (tab == 4) commitTexts()
                // Switching tabs keeps each tab's own scroll position, because scroll state is
                // indexed per tab.
                tab = i
            }
        }
        y += 22

        // One scrolling body — every tab scrolls through a viewport clamped to what
        // remains of the panel, so content can never flow past the panel bottom.
        val bodyTop = y
        val bodyBottom = contentBottom - 2
        // The viewport is at least 16 px tall even when the panel is squeezed.
        val viewH = (bodyBottom - bodyTop).coerceAtLeast(16)
        // 8 px are kept for the scrollbar drawn at contentLeft + w + 2.
        val w = contentW - 8 // leave room for the scrollbar track
        // Content shorter than the viewport gives a negative difference; clamping to 0 keeps the
        // tab from scrolling at all. Example: measured 250, viewH 280 gives maxScroll 0; measured
        // 400 gives 120.
        val maxScroll = (measured[tab] - viewH).coerceAtLeast(0)
        // The smoothed position is ticked every frame against the current maximum, so a tab that
        // shrank (a slider hidden, a grid point deleted) is pulled back instead of showing blank
        // space.
        scrolls[tab] = tabSmooth[tab].tick(maxScroll)
        // The scissor covers the whole panel width but only the body rows, so the tab bar above
        // and the footer below stay unscrolled; it must be popped by the matching call after
        // drawing.
        ctx.method_44379(panelX + 1, bodyTop, panelX + panelW - 1, bodyBottom)
        var bodyY = bodyTop - scrolls[tab]
        clipped(bodyTop, bodyBottom) {
            bodyY = when (tab) {
                0 -> drawGeneral(ctx, mx, my, ev, h, bodyY, w)
                1 -> drawRules(ctx, mx, my, h, bodyY, w)
                2 -> drawSkill(ctx, mx, my, h, bodyY, w)
                3 -> drawSpawns(ctx, mx, my, ev, h, bodyY, w)
                4 -> drawTexts(ctx, mx, my, h, bodyY, w)
                else -> drawStart(ctx, mx, my, ev, h, bodyY, w)
            }
        }
        // Pops the scissor pushed above; it must run even when the tab draws nothing, or later
        // drawing stays clipped.
        ctx.method_44380()
        // Measured height is recovered by undoing the scroll offset: bodyY ended at bodyTop -
        // scroll + contentHeight, so adding scroll back and subtracting bodyTop leaves the content
        // height. The next frame clamps against it, so a tab's first frame uses the previous value
        // (0 on first visit) and may clamp late for one frame.
        measured[tab] = bodyY + scrolls[tab] - bodyTop
        scrollbar(ctx, contentLeft + w + 2, bodyTop, viewH, measured[tab], viewH, scrolls[tab]) { ny -> tabSmooth[tab].drag(ny) }
    }

    // ===== tabs =====

    // A muted single-line note under a control — print what the setting DOES, not just its value.
    private fun note(ctx: class_332, text: String, x: Int, y: Int, w: Int): Int {
        ctx.method_51433(field_22793, EvUi.trimW(text, w), x, y, 0x6A6A70, false)
        return 11
    }

    // Section header — a whole line to itself, so the reader can find where one topic ends.
    private fun head(ctx: class_332, text: String, y: Int): Int {
        ctx.method_51433(field_22793, text, contentLeft, y, 0xC8C8CC, false)
        return 12
    }

    // 1) ทั่วไป — name, dimension, on/off, timing, scheduled-round options,
    // the event's tools and the four reward lists.
    private fun drawGeneral(ctx: class_332, mx: Int, my: Int, e: EvEventDetail, h: JsonObject, top: Int, w: Int): Int {
        var y = top
        val labW = 84

        ctx.method_51433(field_22793, "ชื่อ", contentLeft, EvUi.centerY(y, 16), 0xC8C8CC, false)
        nameField.setBounds(contentLeft + labW, y, w - labW - 70, 16)
        nameField.render(ctx)
        button(ctx, contentLeft + w - 66, y, 66, 16, mx, my, 0xCC1EA64C.toInt(), "Rename") { commitName() }
        y += 22

        ctx.method_51433(field_22793, "มิติ", contentLeft, EvUi.centerY(y, 14), 0xC8C8CC, false)
        // Every world known to the client; falls back to the event's own dimension.
        val dims = EvClientState.worlds.ifEmpty { listOf(e.dim) }
        y += chipRow(ctx, contentLeft + labW, y, contentLeft + w, mx, my,
            dims.map { it to (it.substringAfter(':').ifBlank { it }) }, e.dim) { new ->
            EvClientState.set("event_set", "dim", new, "id" to e.id)
        } + 8

        // On/off toggle with its meaning spelled out next to it.
        toggle(ctx, contentLeft, y, 150, 16, mx, my, !e.off,
            if (e.off) "Off" else "Enabled") { cur -> EvClientState.set("event_set", "off", !cur, "id" to e.id) }
        note(ctx, "§8ปิดอยู่ = ผู้เล่นไม่เห็น และเปิดรอบไม่ได้", contentLeft + 158, EvUi.centerY(y, 16), w - 158)
        y += 22

        y += slider(ctx, "tl", contentLeft, y, w, mx, my,
            "เวลาเกม (หลังช่วงซ่อน)", e.timeLimitSec.toDouble(), 30.0, 3600.0, 10.0,
            { EvUi.short(it.toLong() * 1000L) }) {
            EvClientState.set("event_set", "timeLimitSec", it.toInt(), "id" to e.id)
        }
        y += slider(ctx, "mx", contentLeft, y, w, mx, my, "ผู้เล่นสูงสุด", e.maxRacers.toDouble(), 2.0, 100.0, 1.0) {
            EvClientState.set("event_set", "maxRacers", it.toInt(), "id" to e.id)
        }

        y += 6
        y += head(ctx, "§7โหมดของรอบตามตาราง", y)
        y += chipRow(ctx, contentLeft, y, contentLeft + w, mx, my,
            listOf("RANDOM" to "สุ่มโหมด", "CLASSIC" to "Classic", "INFECTION" to "Infection"),
            gstr(h, "mode", "RANDOM")) { set("mode", it) } + 4

        y += head(ctx, "§7แอดมิน (OP) ลงเล่นในรอบตามตาราง", y)
        y += chipRow(ctx, contentLeft, y, contentLeft + w, mx, my, ADMIN_CHIPS, gstr(h, "adminTeam", "NONE")) {
            set("adminTeam", it)
        } + 2
        y += note(ctx, "§8รอบที่เปิดเองเลือกใหม่ได้ที่แท็บ \"เริ่มเกม\"", contentLeft, y, w)
        y += 6

        // Three big buttons for this event's own tools. Each one shows what is
        // already saved so nobody has to open a tool just to remember whether
        // it was ever set up.
        val bw3 = (w - 8) / 3
        val sch = e.schedule
        val schLabel = when {
            sch == null -> "ตาราง"
            sch.problem.isNotBlank() -> "§cตาราง (ตั้งเวลาผิด)"
            sch.enabled -> "ตาราง · ${sch.start} น."
            else -> "ตาราง (ปิดอยู่)"
        }
        button(ctx, contentLeft, y, bw3, 18, mx, my, 0xCC7A38C6.toInt(), schLabel) {
            field_22787?.method_1507(EvScheduleScreen(e.id, this))
        }
        val arenaLabel = when {
            e.arena.problem.isNotBlank() -> "§cขอบสนาม (ผิด)"
            !e.arena.hasBox && e.arena.cells <= 0 -> "§eขอบสนาม (ยังไม่ตั้ง)"
            else -> "ขอบสนาม · ตั้งแล้ว"
        }
        button(ctx, contentLeft + bw3 + 4, y, bw3, 18, mx, my, 0xBB3A4056.toInt(), arenaLabel) {
            field_22787?.method_1507(EvArenaScreen(e.id, this))
        }
        button(ctx, contentLeft + (bw3 + 4) * 2, y, bw3, 18, mx, my, 0xAA22324E.toInt(), "Announce") {
            field_22787?.method_1507(EvAnnounceScreen(this))
        }
        y += 24

        y += head(ctx, "§7รางวัล", y)
        val rw = (w - 4) / 2
        val prizeSets = listOf(
            Triple("CS", "Classic · ทีมหาชนะ", "Classic — ทีมหาชนะ (ทุกคนในทีมหาได้เท่ากัน)"),
            Triple("CH", "Classic · ทีมซ่อนชนะ", "Classic — ทีมซ่อนชนะ (คนที่รอดได้เท่ากัน)"),
            Triple("IS", "Infection · ทีมหาชนะ", "Infection — ทีมหาชนะ (ตามอันดับแต้ม)"),
            Triple("IH", "Infection · ทีมซ่อนชนะ", "Infection — ทีมซ่อนชนะ (คนที่รอดได้เท่ากัน)")
        )
        prizeSets.forEachIndexed { i, (key, label, title) ->
            val n = e.prizes(key).size
            val bx = contentLeft + (i % 2) * (rw + 4)
            button(ctx, bx, y, rw, 18, mx, my, 0xAA22324E.toInt(), "$label ($n)") {
                field_22787?.method_1507(EvRewardScreen(e.id, this, key, title))
            }
            // Reward buttons go two to a row; y advances only after the right-hand one.
            if (i % 2 == 1) y += 22
        }
        y += note(ctx, "§8แอดมิน (OP) ไม่ได้รับรางวัล · คนที่หลุดกลางเกมไม่ได้รับ", contentLeft, y, w) + 4

        // Anything that would stop this event from opening right now.
        if (e.refuse.isNotBlank()) {
            ctx.method_51433(field_22793, EvUi.trimW("§cยังเปิดรอบไม่ได้: §f${e.refuse}", w), contentLeft, y, 0xFFFFFF, false)
            y += 12
        } else {
            ctx.method_51433(field_22793, "§aพร้อมเปิดรอบ", contentLeft, y, 0xFFFFFF, false)
            y += 12
        }
        return y + 4
    }

    // 2) กติกา — every rule that changes the GAME itself (timing, hits, scoring, joining).
    private fun drawRules(ctx: class_332, mx: Int, my: Int, h: JsonObject, top: Int, w: Int): Int {
        var y = top

        y += head(ctx, "§7ทั้ง 2 โหมด", y)
        y += slider(ctx, "hide", contentLeft, y, w, mx, my,
            "ช่วงซ่อน (ทีมหาตาบอด)", gi(h, "hideSec", 60).toDouble(), 0.0, 300.0, 5.0,
            { if (it <= 0) "ไม่มี" else "${it.toInt()} วิ" }) { set("hideSec", it.toInt()) }
        y += note(ctx, "§8ทีมหายืนนิ่ง + มองเห็นแค่รอบตัว · หมดเวลา = เสียงเตือน แล้วเวลาเกมเริ่มนับ", contentLeft, y, w) + 2
        y += slider(ctx, "lives", contentLeft, y, w, mx, my,
            "ชีวิตทีมซ่อน (โดนตีกี่ครั้งถึงตาย)", gi(h, "lives", 2).toDouble(), 1.0, 10.0, 1.0,
            { "${it.toInt()} ครั้ง" }) { set("lives", it.toInt()) }
        y += slider(ctx, "spd", contentLeft, y, w, mx, my,
            "โดนตีแล้ววิ่งเร็วขึ้น", gi(h, "hitSpeedPct", 100).toDouble(), 0.0, 300.0, 10.0,
            { if (it <= 0) "ปิด" else "+${it.toInt()}%" }) { set("hitSpeedPct", it.toInt()) }
        y += slider(ctx, "spds", contentLeft, y, w, mx, my,
            "นานเท่าไหร่", gd(h, "hitSpeedSec", 3.0), 0.0, 30.0, 0.5,
            { EvUi.num2(it) + " วิ" }) { set("hitSpeedSec", it) }
        y += slider(ctx, "imm", contentLeft, y, w, mx, my,
            "โดนแล้วกันตีซ้ำ", gd(h, "hitImmuneSec", 1.0), 0.0, 10.0, 0.5,
            { if (it <= 0) "ไม่มี" else EvUi.num2(it) + " วิ" }) { set("hitImmuneSec", it) }
        y += note(ctx, "§8กันตีซ้ำ = ฟันรัว ๆ ครั้งเดียวไม่หมด 2 ชีวิต", contentLeft, y, w) + 4
        y += slider(ctx, "sspd", contentLeft, y, w, mx, my,
            "ความเร็วทีมหา", gi(h, "seekerSpeedPct", 0).toDouble(), -50.0, 200.0, 5.0,
            { val v = it.toInt(); if (v == 0) "ปกติ" else if (v > 0) "เร็วขึ้น $v%" else "ช้าลง ${-v}%" }) { set("seekerSpeedPct", it.toInt()) }
        y += note(ctx, "§8มีผลกับทีมหาทุกคน รวมคนที่ติดเชื้อ · ปรับกลางเกมได้ มีผลใน 1 วิ", contentLeft, y, w) + 6

        y += head(ctx, "§7Classic", y)
        y += slider(ctx, "per", contentLeft, y, w, mx, my,
            "ผู้เล่นกี่คนต่อทีมหา 1 คน", gi(h, "perSeeker", 10).toDouble(), 2.0, 50.0, 1.0,
            { "${it.toInt()} คน" }) { set("perSeeker", it.toInt()) }
        // The slider's 2 minimum is repeated here so a bad stored value cannot divide by zero.
        // Example: per 10 gives 1, 2 and 3 seekers for 10, 20 and 30 players; each is at least 1.
        val per = gi(h, "perSeeker", 10).coerceAtLeast(2)
        y += note(ctx, "§8เช่น 10 คน → หา ${(10 / per).coerceAtLeast(1)} · 20 คน → หา ${(20 / per).coerceAtLeast(1)} · 30 คน → หา ${(30 / per).coerceAtLeast(1)}", contentLeft, y, w) + 6

        y += head(ctx, "§7Infection", y)
        y += slider(ctx, "kp", contentLeft, y, w, mx, my,
            "แต้ม kill", gi(h, "killPts", 2).toDouble(), 0.0, 20.0, 1.0) { set("killPts", it.toInt()) }
        y += slider(ctx, "ap", contentLeft, y, w, mx, my,
            "แต้ม assist", gi(h, "assistPts", 1).toDouble(), 0.0, 20.0, 1.0) { set("assistPts", it.toInt()) }
        y += slider(ctx, "inf", contentLeft, y, w, mx, my,
            "ติดเชื้อแล้วยืนนิ่ง", gd(h, "infectFreezeSec", 3.0), 0.0, 30.0, 0.5,
            { if (it <= 0) "ไม่ต้อง" else EvUi.num2(it) + " วิ" }) { set("infectFreezeSec", it) }
        y += note(ctx, "§8assist = ทีมหาที่ตีคนนั้นก่อน แต่ไม่ได้ตีปิด", contentLeft, y, w) + 6

        y += head(ctx, "§7การเปิดรอบ", y)
        y += slider(ctx, "minp", contentLeft, y, w, mx, my,
            "ผู้เล่นขั้นต่ำ", gi(h, "minPlayers", 2).toDouble(), 2.0, 50.0, 1.0,
            { "${it.toInt()} คน" }) { set("minPlayers", it.toInt()) }
        y += slider(ctx, "join", contentLeft, y, w, mx, my,
            "รอบที่เปิดเอง รับสมัคร", gi(h, "joinSec", 60).toDouble(), 10.0, 600.0, 5.0,
            { "${it.toInt()} วิ" }) { set("joinSec", it.toInt()) }
        return y + 4
    }

    // 3) สกิล — the seeker's detection sweep.
    private fun drawSkill(ctx: class_332, mx: Int, my: Int, h: JsonObject, top: Int, w: Int): Int {
        var y = top

        y += note(ctx, "§7สกิลตรวจจับ §8— ทีมหาถือดาบคลิกขวา", contentLeft, y, w) + 1
        y += note(ctx, "§8ทีมซ่อนในระยะจะเรืองแสง ให้ทีมหาเห็นเท่านั้น", contentLeft, y, w) + 5

        val on = !gb(h, "skillOff")
        toggle(ctx, contentLeft, y, 190, 16, mx, my, on,
            if (on) "Skills On" else "Skills Off") { v -> set("skillOff", !v) }
        y += 20
        val inf = gb(h, "skillInfection")
        toggle(ctx, contentLeft, y, 190, 16, mx, my, inf,
            if (inf) "ใช้ในโหมด Infection ด้วย" else "Classic เท่านั้น") { v -> set("skillInfection", v) }
        y += 22

        y += slider(ctx, "sr", contentLeft, y, w, mx, my,
            "ระยะ", gd(h, "skillRadius", 20.0), 2.0, 128.0, 1.0,
            { "${it.toInt()} บล็อค" }) { set("skillRadius", it) }
        y += slider(ctx, "sc", contentLeft, y, w, mx, my,
            "คูลดาวน์", gi(h, "skillCooldownSec", 30).toDouble(), 1.0, 600.0, 1.0,
            { "${it.toInt()} วิ" }) { set("skillCooldownSec", it.toInt()) }
        y += slider(ctx, "sg", contentLeft, y, w, mx, my,
            "เรืองแสงนาน", gd(h, "skillGlowSec", 5.0), 0.5, 60.0, 0.5,
            { EvUi.num2(it) + " วิ" }) { set("skillGlowSec", it) }
        y += 4

        val nearOn = gb(h, "skillNearOn")
        toggle(ctx, contentLeft, y, 190, 16, mx, my, nearOn,
            if (nearOn) "ไม่เห็นคนใกล้ตัว: เปิด" else "ไม่เห็นคนใกล้ตัว: ปิด") { v -> set("skillNearOn", v) }
        y += 22
        // The near-radius slider is shown only while the option is on, so the tab's height changes
        // and is re-measured on the next frame.
        if (nearOn) {
            y += slider(ctx, "sn", contentLeft, y, w, mx, my,
                "ระยะที่สกิลมองไม่เห็น", gd(h, "skillNearRadius", 5.0), 1.0, 64.0, 1.0,
                { "${it.toInt()} บล็อค" }) { set("skillNearRadius", it) }
        }
        y += note(ctx, "§8เปิดแล้ว ทีมซ่อนที่อยู่ใกล้ทีมหาคนที่กดสกิล", contentLeft, y, w) + 1
        y += note(ctx, "§8ในระยะนี้จะไม่เรืองแสง (เจอแค่คนที่อยู่ไกลออกไป)", contentLeft, y, w) + 4
        y += note(ctx, "§8ทีมหาเรืองแสงตลอดเวลาทั้ง 2 โหมด (ทุกคนเห็น)", contentLeft, y, w)
        return y + 4
    }

    // 4) จุดเกิด — where everyone spawns.
    private fun drawSpawns(ctx: class_332, mx: Int, my: Int, e: EvEventDetail, h: JsonObject, top: Int, w: Int): Int {
        var y = top
        val bw = 96

        // Seeker spawn: a single point.
        y += head(ctx, "§cจุดเกิดทีมหา", y)
        // A missing seekerSpawn object means no point is set, which disables Go To Point and
        // Clear.
        val ss: JsonObject? = h.getAsJsonObject("seekerSpawn")
        button(ctx, contentLeft, y, bw, 16, mx, my, 0xCC1EA64C.toInt(), "Set Here") {
            EvClientState.simple("hunt_seeker_here", "id" to e.id); status = "§aตั้งจุดเกิดทีมหาแล้ว"
        }
        button(ctx, contentLeft + bw + 4, y, bw, 16, mx, my, 0xEE3478D8.toInt(), "Go To Point", enabled = ss != null) {
            EvClientState.simple("hunt_seeker_tp", "id" to e.id)
        }
        button(ctx, contentLeft + (bw + 4) * 2, y, bw, 16, mx, my, 0xCCC0303E.toInt(), "Clear", enabled = ss != null) {
            EvClientState.simple("hunt_seeker_clear", "id" to e.id)
        }
        y += 20
        ctx.method_51433(field_22793,
            if (ss == null) "§8ยังไม่ได้ตั้ง"
            else "§7${gd(ss, "x").toInt()}, ${gd(ss, "y").toInt()}, ${gd(ss, "z").toInt()}",
            contentLeft, y, 0xC8C8CC, false)
        y += 16

        // Spectator point: caught Classic hiders watch from here. Empty = they go
        // back to where they stood before joining.
        y += head(ctx, "§7อัฒจันทร์ (ทีมซ่อนที่ถูกจับใน Classic ไปดูต่อที่นี่)", y)
        val here = e.spectator
        button(ctx, contentLeft, y, bw, 16, mx, my, 0xCC1EA64C.toInt(), "Set Here") {
            EvClientState.simple("spectator_here", "id" to e.id)
        }
        button(ctx, contentLeft + bw + 4, y, bw, 16, mx, my, 0xEE3478D8.toInt(), "Go To Point", enabled = here != null) {
            EvClientState.simple("spectator_tp", "id" to e.id)
        }
        button(ctx, contentLeft + (bw + 4) * 2, y, bw, 16, mx, my, 0xCCC0303E.toInt(), "Clear", enabled = here != null) {
            EvClientState.simple("spectator_clear", "id" to e.id)
        }
        y += 20
        ctx.method_51433(field_22793,
            if (here == null) "§8ไม่ตั้งก็ได้ — คนที่ถูกจับจะกลับไปจุดที่ยืนก่อนเข้าเกม"
            else "§7${here.x.toInt()}, ${here.y.toInt()}, ${here.z.toInt()}",
            contentLeft, y, 0xC8C8CC, false)
        y += 16

        // Hider spawns: players are spread across every point in this list.
        y += head(ctx, "§aจุดเกิดทีมซ่อน §8(สุ่มกระจายคนไปทุกจุด)", y)
        button(ctx, contentLeft, y, 150, 16, mx, my, 0xCC1EA64C.toInt(), "+ Point Here") {
            EvClientState.simple("grid_add", "id" to e.id); status = "§aเพิ่มจุดเกิดทีมซ่อนแล้ว"
        }
        y += 20
        if (e.grid.isEmpty()) {
            y += note(ctx, "§8ยังไม่มีจุด — ต้องมีอย่างน้อย 1 จุด", contentLeft, y, w) + 4
        }
        e.grid.forEachIndexed { i, g ->
            ctx.method_25294(contentLeft, y, contentLeft + w, y + rowH - 2, if (i % 2 == 0) 0x33000000 else 0x22000000)
            var right = contentLeft + w - 2
            button(ctx, right - 16, y + 1, 16, 16, mx, my, 0xCCC0303E.toInt(), "✖") {
                // Grid points are addressed by list index, so after a delete the later points
                // shift down by one number.
                EvClientState.simple("grid_del", "id" to e.id, "value" to i); status = "§eลบจุดที่ ${i + 1} แล้ว"
            }
            right -= 18
            button(ctx, right - 28, y + 1, 28, 16, mx, my, 0xAA22324E.toInt(), "TP") {
                EvClientState.simple("grid_tp", "id" to e.id, "value" to i)
            }
            right -= 30
            ctx.method_51433(field_22793,
                EvUi.trimW("§7จุด §f${i + 1}  §8·  §7${g.x.toInt()}, ${g.y.toInt()}, ${g.z.toInt()}", right - contentLeft - 8),
                contentLeft + 6, EvUi.centerY(y, rowH - 2), 0xFFFFFF, false)
            y += rowH
        }
        return y + 4
    }

    // 5) ข้อความ — boss bar and title texts (with %time% style variables) and
    // the sound ids played during the game.
    private fun drawTexts(ctx: class_332, mx: Int, my: Int, h: JsonObject, top: Int, w: Int): Int {
        var y = top

        // ---- การทำงาน --------------------------------------------------
        // An empty field hides that line.
        y += note(ctx, "§7ใช้สี & ได้ · ตัวแปร §f%time% %hide% %seek% %mode%", contentLeft, y, w) + 1
        y += note(ctx, "§8%time% = ช่วงซ่อน: เวลาที่เหลือให้ซ่อน · หลังปล่อย: เวลาเกม", contentLeft, y, w) + 1
        y += note(ctx, "§8กด Enter หรือปุ่มบันทึก · เว้นว่าง = ไม่แสดงบรรทัดนั้น", contentLeft, y, w) + 5

        // ---- ข้อความ ---------------------------------------------------
        val order = listOf(
            "txtBarHide" to "§aBossbar ช่วงซ่อน §8(ทุกคนเห็น)",
            "txtBarHunt" to "§cBossbar หลังปล่อยทีมหา",
            "txtSeekTitle" to "§eทีมหา: Title นับถอยหลัง",
            "txtSeekSub" to "§eทีมหา: บรรทัดใต้ Title",
            "txtRelease" to "§eทีมหา: Title ตอนปล่อย"
        )
        for ((k, label) in order) {
            y += head(ctx, label, y)
            val f = textFields[k] ?: continue
            f.setBounds(contentLeft, y, w, 16)
            // onCommit is reattached every frame; Enter in any message field saves every changed
            // field, not just itself.
            f.onCommit = { commitTexts() }
            f.render(ctx)
            y += 20
        }
        y += note(ctx, "§8ทีมซ่อนไม่มี Title กลางจอ — ดูเวลาจาก Bossbar อย่างเดียว", contentLeft, y, w) + 6

        // ---- เสียง -----------------------------------------------------
        y = soundRow(ctx, mx, my, h, "releaseSound", "§7เสียงเตือนตอนหมดช่วงซ่อน §8(ทุกคนในเกม)", SOUNDS, y, w)
        y = soundRow(ctx, mx, my, h, "winSound", "§aเสียงตอนจบเกม — ทีมที่ชนะ", END_SOUNDS, y, w)
        y = soundRow(ctx, mx, my, h, "loseSound", "§cเสียงตอนจบเกม — ทีมที่แพ้", END_SOUNDS, y, w)
        y += note(ctx, "§8ใส่ id เสียงของมอดอื่นได้ เช่น cobblemon:pc.on · แอดมินกดหยุดเกม = ไม่มีเสียง", contentLeft, y, w) + 8

        // ---- สิ้นสุด ---------------------------------------------------
        button(ctx, contentLeft, y, 120, 18, mx, my, 0xCC1EA64C.toInt(), "Save Message") { commitTexts() }
        button(ctx, contentLeft + 126, y, 140, 18, mx, my, 0xBB3A4056.toInt(), "Reset Default") {
            set("txtReset", true)
            // Zeroing the stamp forces the next seed() to refill the fields from the reset
            // defaults once they arrive. It only takes effect if no field is focused.
            seeded = 0L
            status = "§aคืนข้อความเริ่มต้นแล้ว"
        }
        return y + 24
    }

    // Curated sound ids for one row: a chip row whose last entry is mute ("") —
    // no dropdown here. The row's own text field is still live underneath (a
    // custom id from another mod is valid too); "Preview" plays the saved id.
    private fun soundRow(ctx: class_332, mx: Int, my: Int, h: JsonObject, key: String, label: String, presets: List<Pair<String, String>>, top: Int, w: Int): Int {
        var y = top
        y += head(ctx, label, y)
        val cur = gstr(h, key)
        // Choosing a chip writes the field and the setting together, so seed() has nothing to
        // reconcile.
        y += chipRow(ctx, contentLeft, y, contentLeft + w, mx, my, presets, cur) { v ->
            textFields[key]?.text = v
            set(key, v)
            status = if (v.isBlank()) "§7ปิดเสียงนี้แล้ว" else "§aตั้งเสียงแล้ว"
        } + 4
        val field = textFields[key]
        if (field != null) {
            field.setBounds(contentLeft, y, w - 150, 16)
            field.onCommit = { commitTexts() }
            field.render(ctx)
        }
        // Preview and Mute use the saved value, not the field text, so an id typed but not yet
        // saved cannot be previewed.
        button(ctx, contentLeft + w - 144, y, 70, 16, mx, my, 0xEE3478D8.toInt(), "Preview", enabled = cur.isNotBlank()) {
            EvUi.playId(cur, 1f, 1f)
        }
        button(ctx, contentLeft + w - 70, y, 70, 16, mx, my, 0xBB3A4056.toInt(), "Mute", enabled = cur.isNotBlank()) {
            // Mute clears the field at once and saves an empty id, which means no sound.
            textFields[key]?.text = ""
            set(key, "")
        }
        return y + 24
    }

    // Sends every changed text/sound field to the server — on Enter, the Save
    // button, leaving the tab and back(). Message text is read raw
    // (whitespace/color codes are meaningful); sound ids are trimmed since they
    // are identifiers. Focus is cleared on every field so the next seed() is
    // not blocked by a still-focused field.
    private fun commitTexts() {
        // Without loaded hunt settings there is nothing to compare against, so nothing is sent and
        // focus is left as it is.
        val h = e?.hunt ?: return
        var n = 0
        for ((k, f) in textFields) {
            // Sound ids are trimmed because stray spaces would make an invalid id; message text
            // keeps its spaces and & colour codes exactly as typed.
            val v = if (isSoundKey(k)) f.text.trim() else f.text
            // Only fields that differ from the server value are sent, so saving an untouched tab
            // makes no requests and shows no status.
            if (v != gstr(h, k)) { set(k, v); n++ }
            // Focus is cleared even on unchanged fields, otherwise seed() would keep skipping
            // refills.
            f.focused = false
        }
        if (n > 0) status = "§aบันทึกข้อความแล้ว ($n ช่อง)"
    }

    // 6) เริ่มเกม — live status when a round is running, otherwise the join
    // window + mode and admin pickers.
    private fun drawStart(ctx: class_332, mx: Int, my: Int, e: EvEventDetail, h: JsonObject, top: Int, w: Int): Int {
        var y = top
        val live = gstr(h, "live"); val phase = gstr(h, "roundPhase"); val quick = gb(h, "roundQuick")
        if (live.isNotBlank()) {
            ctx.method_51433(field_22793, EvUi.trimW("§aกำลังเล่น §f$live", w), contentLeft, y, 0xFFFFFF, false)
            y += 14
            button(ctx, contentLeft, y, 170, 18, mx, my, 0xCCC0303E.toInt(), "หยุดเกม (คืนของ ไม่แจกรางวัล)") {
                EvClientState.simple("hunt_stop", "id" to e.id)
            }
            y += 24
            // While a round is running the detail is re-requested every 2 s so the live status
            // line stays current.
            val now = System.currentTimeMillis(); if (now - asked > 2000) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return y
        } else if (phase in LIVE_PHASES) {
            // roundStartAt and now are both taken from the server payload, so the countdown
            // ignores the client clock; a start time already passed shows 0.
            val left = (gd(h, "roundStartAt") - gd(h, "now")).toLong().coerceAtLeast(0)
            ctx.method_51433(field_22793,
                EvUi.trimW("§eมีรอบเปิดอยู่ §f$phase §8· §7สมัคร §f${gi(h, "roundSignups")} §7คน" +
                    (if (quick) " §8· §7เริ่มใน §f${EvUi.short(left)}" else ""), w),
                contentLeft, y, 0xFFFFFF, false)
            y += 14
            // Start is only offered for a quick round in SIGNUP; other open phases only get
            // Cancel.
            if (quick && phase == "SIGNUP") {
                button(ctx, contentLeft, y, 120, 18, mx, my, 0xCC1EA64C.toInt(), "Start") {
                    EvClientState.simple("hunt_start_now", "id" to e.id)
                }
            }
            button(ctx, contentLeft + 126, y, 120, 18, mx, my, 0xCCC0303E.toInt(), "Cancel Round") {
                EvClientState.simple("hunt_stop", "id" to e.id)
            }
            y += 24
            // The signup count and countdown come only from the server, so they are refreshed here
            // at the same 2 s rate.
            val now = System.currentTimeMillis(); if (now - asked > 2000) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return y
        } else {
            y += head(ctx, "§7เปิดรอบตอนนี้ §8(รับสมัคร ${gi(h, "joinSec", 60)} วิ แล้วเริ่มเอง)", y)

            y += head(ctx, "§7โหมด", y)
            y += chipRow(ctx, contentLeft, y, contentLeft + w, mx, my,
                listOf("RANDOM" to "สุ่มโหมด", "CLASSIC" to "Classic", "INFECTION" to "Infection"),
                openMode) { openMode = it } + 6

            y += head(ctx, "§7แอดมิน (OP) ลงเล่นไหม", y)
            y += chipRow(ctx, contentLeft, y, contentLeft + w, mx, my, ADMIN_CHIPS, openAdmin) { openAdmin = it } + 2
            // State plainly which team the admin plays.
            val adminNote = when (openAdmin) {
                "SEEK" -> "§8OP ที่สมัครเป็นทีมหา · ทีมซ่อนเป็นผู้เล่นทั้งหมด"
                "HIDE" -> "§8OP ที่สมัครเป็นทีมซ่อน · ทีมหาเป็นผู้เล่นทั้งหมด"
                else -> "§8OP สมัครรอบนี้ไม่ได้"
            }
            y += note(ctx, adminNote, contentLeft, y, w) + 6

            val why = e.refuse
            button(ctx, contentLeft, y, 170, 18, mx, my, 0xCC1EA64C.toInt(), "Open Signup", enabled = why.isBlank()) {
                // Sends the admin team and mode chosen above.
                EvClientState.simple("hunt_open", "id" to e.id, "admin" to openAdmin, "mode" to openMode)
            }
            y += 22
            if (why.isNotBlank()) {
                ctx.method_51433(field_22793, EvUi.trimW("§c$why", w), contentLeft, y, 0xFFFFFF, false)
                y += 12
            }
        }
        y += 4
        y += note(ctx, "§8ผู้เล่นสมัครจากคำสั่ง /event · OP ที่กดเปิดพร้อมเลือกทีม = สมัครให้เลย", contentLeft, y, w)
        y += note(ctx, "§8เข้าเกม = เก็บกระเป๋าสำรองลงไฟล์ก่อน · จบ/หลุด = คืนของ", contentLeft, y, w)
        return y + 4
    }

    // Sends the trimmed name when it is non-blank and changed. Runs on Rename,
    // Enter, leaving the tab and back() instead of on every keystroke.
    private fun commitName() {
        val ev = e ?: return
        val v = nameField.text.trim()
        // A blank name is never sent, so clearing the field and leaving simply keeps the old name;
        // the comparison is against the trimmed text.
        if (v.isNotBlank() && v != ev.name) {
            EvClientState.set("event_set", "name", v, "id" to ev.id)
            status = "§aเปลี่ยนชื่อแล้ว"
        }
    }

    // ===== input =====

    override fun fieldsClicked(mx: Double, my: Double): Boolean {
        var hit = when (tab) {
            0 -> nameField.mouseClicked(mx, my)
            // fold with a non-short-circuit or lets every field see the click, so clicking one
            // field also unfocuses the others.
            4 -> textFields.values.fold(false) { acc, f -> acc or f.mouseClicked(mx, my) }
            else -> false
        }
        // Only fields on the visible tab can take a click, so hidden fields never steal focus.
        return hit
    }

    override fun keysHandled(keyCode: Int): Boolean {
        if (tab == 0 && nameField.focused) {
            // The commit handler is attached on each key press, so Enter on the name field runs
            // commitName().
            nameField.onCommit = { commitName() }
            if (nameField.keyPressed(keyCode)) return true
        }
        if (tab == 4) {
            // Keys go to the focused message/sound field, if any.
            textFields.values.find { it.focused }?.let { if (it.keyPressed(keyCode)) return true }
        }
        return false
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (tab == 0 && nameField.charTyped(chr)) return true
        // any stops at the first field that accepts the char; this relies on at most one field
        // being focused.
        if (tab == 4 && textFields.values.any { it.charTyped(chr) }) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25401(mx: Double, my: Double, hAmount: Double, vAmount: Double): Boolean {
        // One wheel notch moves 14/16 of the SmoothScroll step. The event is always consumed, even
        // over a tab with nothing to scroll.
        tabSmooth[tab].wheel(vAmount * 14 / 16.0)
        return true
    }

    override fun back() {
        commitName()
        // Both commits run before the screen closes so pending edits from any tab are sent.
        commitTexts()
        super.back()
    }

    companion object {
        // Height of the tab bar.
        const val TAB_BAR_H = 22
        // Round phases in which a round is already open.
        private val LIVE_PHASES = setOf("TEASE", "SIGNUP", "CHECKIN", "READY", "RACING")

        // Admin team choices — NONE keeps the admin out of the round.
        private val ADMIN_CHIPS = listOf("NONE" to "ไม่ลงเล่น", "SEEK" to "ลงทีมหา", "HIDE" to "ลงทีมซ่อน")

        // Curated pickers for the message sound rows — [sound id, display label].
        // Always kept alongside the row's own text field, which stays live for a
        // custom id from another mod; "ปิด" is just another option ("" = no sound).
        private val SOUNDS = listOf(
            "minecraft:event.raid.horn" to "แตรจู่โจม",
            "minecraft:block.bell.use" to "ระฆัง",
            "minecraft:entity.ender_dragon.growl" to "มังกรคำราม",
            "minecraft:entity.wither.spawn" to "Wither",
            "minecraft:entity.elder_guardian.curse" to "คำสาป",
            "" to "ปิด");

        private val END_SOUNDS = listOf(
            "minecraft:ui.toast.challenge_complete" to "สำเร็จ",
            "minecraft:entity.player.levelup" to "เลเวลอัป",
            "minecraft:entity.wither.death" to "Wither ตาย",
            "minecraft:block.beacon.deactivate" to "ดับลง",
            "minecraft:entity.villager.no" to "ชาวบ้านส่ายหัว", "" to "ปิด")
    }
}
