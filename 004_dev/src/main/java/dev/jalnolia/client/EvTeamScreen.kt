/*
 * Draws a six-tab client screen for editing one event's Random Team Battle settings, and pushes
 * each change to the server as soon as it is clicked. Every frame, drawBody looks up the cached
 * event detail for this eventId, and re-requests it at most once a second until it arrives. It
 * then draws the tab bar and hands off to one section method. Each section draws its rows from the
 * top down and returns the next free y, which becomes that tab's measured height for scrolling.
 * Only the two signup mode choices are held locally until Open Signup is pressed. The name and
 * blocked-command fields take input only while their own tab is active.
 */
package dev.jalnolia.client

import com.google.gson.JsonObject

import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * จัดการเกม Random Team Battle — config แบ่งเป็น 5 แท็บ + แท็บ 6 เปิดรอบ.
 * ทุก toggle / เลือก = คลิกครั้งเดียว (ไม่ต้อง Save) — ส่งค่าไปที่ server ทันที.
 */
@Environment(EnvType.CLIENT)
class EvTeamScreen(private val eventId: String, parent: class_437?) : EvBaseScreen("Random Team Battle", parent) {

    /**
     * Tab indices 0 to 5 match the branches of the when in drawBody; the per-tab arrays below are
     * sized 6 to match this list.
     */
    private val tabs = listOf("ทั่วไป", "เวลา", "โปเกม่อน", "แบทเทิล", "สถานที่", "เริ่มเกม")
    /**
     * Index of the active tab; it selects the scroll state, the measured height and which text
     * field receives input.
     */
    private var tab = 0
    private val scrolls = IntArray(6)            // scroll ของแต่ละแท็บ
    /**
     * One smoother per tab, so each tab keeps its own position; tick receives the current maximum
     * offset and its result becomes the tab's scroll.
     */
    private val smooths = Array(6) { SmoothScroll(16f) }
    /**
     * Content height each tab reached on its last draw; it starts at 0, so a tab cannot scroll
     * until it has been drawn once.
     */
    private val measured = IntArray(6)

    /**
     * Bounds start at zero and are set each frame in general() just before rendering.
     */
    private val nameField = EvField(0, 0, 0, 0, "ชื่อสนาม", 32)
    private val cmdField = EvField(0, 0, 0, 0, "home", 32)   // เพิ่มคำสั่งต้องห้าม
    /**
     * Last menuStamp copied into nameField; the name is reloaded only when the stamp changes, and
     * never while the field is focused, so typing is not overwritten.
     */
    private var seeded = 0L
    /**
     * Time of the last event request, used to throttle re-requests (1000 ms while loading, 2000 ms
     * in refresh).
     */
    private var asked = 0L

    // โหมดที่เลือกไว้สำหรับปุ่ม Open Signup (โหมดทีม / โหมดโปเกม่อน)
    private var openTeam = "PLAYER"
    /**
     * Together with openTeam, this is chosen locally on the start tab and sent only by Open
     * Signup; it is separate from the teamMode/monMode stored in the config.
     */
    private var openMon = "RANDOM"
    /**
     * Never cleared; misses are stored too, as an empty stack.
     */
    private val heldStacks = HashMap<String, class_1799>()   // id ไอเท็ม -> ไอคอนของจริง (จำไว้)

    override fun panelWidth() = 440
    /**
     * Caps the body at 322 px, or less if the window offers less.
     */
    override fun contentHeight() = 322.coerceAtMost(availableContentH()) // สูงสุด 322; ที่เหลือเลื่อน

    /**
     * Returns null when the shared detail is missing or belongs to another event, which drawBody
     * shows as loading.
     */
    private fun ev(): EvEventDetail? = EvClientState.detail.takeIf { it?.id == eventId }

    /**
     * Requests this event's detail on init and stamps asked, so the loading branch waits a full
     * second before asking again.
     */
    override fun method_25426() {
        super.method_25426()
        EvClientState.simple("event", "id" to eventId)
        asked = System.currentTimeMillis()
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private fun JsonObject.i(k: String, d: Int = 0): Int = try { get(k)?.asInt ?: d } catch (e: Exception) { d }
    /**
     * With i above and s below, these readers return the default when the key is absent or its
     * value cannot be converted (for example i on "abc"), because Gson's conversion exception is
     * caught.
     */
    private fun JsonObject.b(k: String): Boolean = try { get(k)?.asBoolean ?: false } catch (e: Exception) { false }
    private fun JsonObject.s(k: String, d: String = ""): String = try { get(k)?.asString ?: d } catch (e: Exception) { d }

    /**
     * Wraps a config change as a "tb_set" message carrying the field, the value and this event's
     * id; callers ignore the returned Boolean.
     */
    private fun set(field: String, value: Any): Boolean =
        EvClientState.set("tb_set", field, value, "id" to eventId)

    // ── content ───────────────────────────────────────────────────────────────

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // t is the team-battle config object inside the event detail; every tab reads its values
        // from it.
        val e = ev(); val t = e?.team
        // Both the detail and its team block are needed before any tab can draw.
        if (e == null || t == null) {
            context.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop + 6, 0xC8C8CC, false)
            // Re-requests only when more than 1000 ms have passed since the last request, so a
            // slow reply does not trigger a request every frame.
            val now = System.currentTimeMillis(); if (now - asked > 1000) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return
        }
        // Copies the server name into the field once per new menuStamp, skipping while the user is
        // typing.
        if (EvClientState.menuStamp != seeded && !nameField.focused) { seeded = EvClientState.menuStamp; nameField.text = e.name }

        // แถบแท็บ — อยู่ใต้ panel-header, ไม่ถูก scroll
        var y = contentTop + 2
        // Splits the width among six tabs with 4 px gaps, e.g. contentW 420 gives (420 - 5*4) / 6
        // = 66; integer division drops the remainder.
        val tw = (contentW - (tabs.size - 1) * 4) / tabs.size
        tabs.forEachIndexed { i, name ->
            button(context, contentLeft + i * (tw + 4), y, tw, 16, mouseX, mouseY,
                if (tab == i) -298551080 else -1440599474, name) {
                // Any tab click made while on tab 0 flushes the half-typed name, including a click
                // on tab 0 itself.
                if (tab == 0) commitName()                 // เปลี่ยนแท็บ = flush ชื่อที่ยังพิมพ์ค้าง
                tab = i
            }
        }
        // 16 px tab height plus a 6 px gap; the tab bar sits above the scrolled area.
        y += 16 + 6

        // ── พื้นที่ scroll ของแต่ละแท็บ (clip + scrollbar) ──
        val top = y; val bottom = contentBottom - 2
        // Clamped to 16 so a very short window never yields a zero or negative view height.
        val viewH = (bottom - top).coerceAtLeast(16)
        // Leaves 8 px on the right for the scrollbar drawn at contentLeft + w + 2.
        val w = contentW - 8
        // Maximum scroll is the measured height minus the view, floored at 0, e.g. measured 500
        // and viewH 280 allow 220.
        scrolls[tab] = smooths[tab].tick((measured[tab] - viewH).coerceAtLeast(0))

        // This clip rectangle spans the panel between top and bottom and is released after the
        // section has drawn.
        context.method_44379(panelX + 1, top, panelX + panelW - 1, bottom)
        // Content starts above the view by the scroll offset, so scrolled rows move up out of the
        // clip.
        var cy = top - scrolls[tab]
        clipped(top, bottom) {
            // Each section returns the y just past its last row; that value becomes cy.
            cy = when (tab) {
                0 -> general(context, mouseX, mouseY, e, t, cy, w)
                1 -> times(context, mouseX, mouseY, t, cy, w)
                2 -> mons(context, mouseX, mouseY, t, cy, w)
                3 -> battle(context, mouseX, mouseY, t, cy, w)
                4 -> places(context, mouseX, mouseY, t, cy, w)
                else -> start(context, mouseX, mouseY, e, t, cy, w)
            }
        }
        context.method_44380()

        // Height equals the end y minus the start (top - scroll), e.g. top 60, scroll 40, end 420
        // gives 420 + 40 - 60 = 400; the next frame uses it for the scroll limit.
        measured[tab] = cy + scrolls[tab] - top
        // Scrollbar drags are passed to the active tab's smoother rather than changing scrolls
        // directly.
        scrollbar(context, contentLeft + w + 2, top, viewH, measured[tab], viewH, scrolls[tab])
            { dy -> smooths[tab].drag(dy) }
    }

    /**
     * Draws a grey line trimmed to width and returns its 11 px height for the caller to add to y.
     */
    private fun note(context: class_332, s: String, y: Int, w: Int): Int {
        context.method_51433(field_22793, EvUi.trimW(s, w), contentLeft, y, 0x6A6A70, false)
        return 11
    }

    /**
     * Section heading, not trimmed; returns a 12 px row height.
     */
    private fun head(context: class_332, s: String, y: Int): Int {
        context.method_51433(field_22793, s, contentLeft, y, 0xC8C8CC, false)
        return 12
    }

    /** แถวสไลเดอร์เวลา (ค่า = วินาที) */
    private fun secs(context: class_332, mx: Int, my: Int, key: String, label: String, t: JsonObject,
                     lo: Double, hi: Double, step: Double, y: Int, w: Int): Int =
        slider(context, key, contentLeft, y, w, mx, my, label, t.i(key).toDouble(), lo, hi, step,
            { EvUi.short(it.toLong() * 1000L) }) { set(key, it.toInt()) }

    // ── 0: ทั่วไป — ชื่อ, มิติ, เปิด/ปิด, จำนวนคน, โหมด, ตาราง, รางวัล ──────

    private fun general(context: class_332, mx: Int, my: Int, e: EvEventDetail, t: JsonObject, top: Int, w: Int): Int {
        // The name row uses a 16 px field and button height, followed by a 6 px gap.
        var y = top
        context.method_51433(field_22793, "ชื่อ", contentLeft, EvUi.centerY(y, 16), 0xC8C8CC, false)
        // The field spans from +60 to w - 70, leaving a 4 px gap before the 66 px Rename button.
        nameField.setBounds(contentLeft + 60, y, w - 130, 16); nameField.render(context)
        button(context, contentLeft + w - 66, y, 66, 16, mx, my, -870406580, "Rename") { commitName() }
        y += 16 + 6

        context.method_51433(field_22793, "มิติ", contentLeft, EvUi.centerY(y, 14), 0xC8C8CC, false)
        // Falls back to the event's own dimension when no world list is known; labels drop the
        // namespace, e.g. "ns:arena" shows as "arena".
        val dims = EvClientState.worlds.ifEmpty { listOf(e.dim) }.map { it to it.substringAfter(':') }
        // Dimension, enabled state and max players go through "event_set" on the event itself, not
        // through the team config's "tb_set".
        y += chipRow(context, contentLeft + 60, y, contentLeft + w, mx, my, dims, e.dim) { EvClientState.set("event_set", "dim", it, "id" to e.id) } + 6

        // The toggle shows "on" when the event is not off; the new on-state it is sent inverted as
        // off.
        toggle(context, contentLeft, y, 150, 16, mx, my, !e.off, if (e.off) "Off" else "Enabled") { EvClientState.set("event_set", "off", !it, "id" to e.id) }
        y += 16 + 6

        // จำนวนคน
        y += slider(context, "mx", contentLeft, y, w, mx, my, "ผู้เล่นสูงสุด", e.maxRacers.toDouble(), 6.0, 100.0, 1.0) { EvClientState.set("event_set", "maxRacers", it.toInt(), "id" to e.id) }
        // minPlayers defaults to 6 when absent; the slider range is 6 to 60.
        y += slider(context, "minp", contentLeft, y, w, mx, my, "ผู้เล่นขั้นต่ำ", t.i("minPlayers", 6).toDouble(), 6.0, 60.0, 1.0) { set("minPlayers", it.toInt()) }
        y += 4

        // โหมดของรอบตามตาราง (ค้างใน config — คลิกเดียว)
        y += head(context, "§7รอบตามตาราง — โหมดทีม / โหมดโปเกม่อน", y)
        // These chips edit the scheduled round's stored modes; they are separate from
        // openTeam/openMon on the start tab.
        y += chipRow(context, contentLeft, y, contentLeft + w, mx, my, TEAM_CHIPS, t.s("teamMode", "PLAYER")) { set("teamMode", it) } + 4
        y += chipRow(context, contentLeft, y, contentLeft + w, mx, my, MON_CHIPS, t.s("monMode", "RANDOM")) { set("monMode", it) } + 6
        // ตาราง + ประกาศ
        val bw = (w - 8) / 3
        // The schedule may be null; the start time is shown only when the schedule exists and is
        // enabled.
        val sc = e.schedule
        button(context, contentLeft, y, bw, 18, mx, my, -864405306,
            if (sc != null && sc.enabled) "ตาราง · ${sc.start} น." else "ตาราง (ปิดอยู่)") { field_22787?.method_1507(EvScheduleScreen(e.id, this)) }
        // The announce screen gets only this screen as its parent, with no event id.
        button(context, contentLeft + bw + 4, y, bw, 18, mx, my, -1440599474, "Announce") { field_22787?.method_1507(EvAnnounceScreen(this)) }
        y += 18 + 6

        // รางวัลตามอันดับ
        y += head(context, "§7รางวัล §8(ทุกคนในทีมได้ทุกรางวัลของอันดับนั้น · แอดมินไม่ได้รับ)", y)
        // Three prize buttons share the bw width of the row above; each label shows how many
        // prizes rank k currently has.
        listOf("T1" to "อันดับ 1", "T2" to "อันดับ 2", "T3" to "อันดับ 3").forEachIndexed { i, (k, label) ->
            button(context, contentLeft + i * (bw + 4), y, bw, 18, mx, my, -1440599474,
                "$label (${e.prizes(k).size})") { field_22787?.method_1507(EvRewardScreen(e.id, this, k, "Team Battle — $label")) }
        }
        y += 18 + 6

        // A blank refuse means the event can open a round; the same value enables Open Signup on
        // the start tab.
        val refuseTxt = if (e.refuse.isBlank()) "§aพร้อมเปิดรอบ" else "§cยังเปิดรอบไม่ได้: §f${e.refuse}"
        context.method_51433(field_22793, EvUi.trimW(refuseTxt, w), contentLeft, y, 0xFFFFFF, false)
        // 10 px for the status text plus a 6 px gap.
        return y + 10 + 6
    }

    // ── 1: เวลา ────────────────────────────────────────────────────────────

    private fun times(context: class_332, mx: Int, my: Int, t: JsonObject, top: Int, w: Int): Int {
        var y = top
        // Each secs row stores whole seconds; the label formats it as milliseconds, e.g. 120
        // becomes 120000 passed to EvUi.short.
        y += secs(context, mx, my, "joinSec", "รอบเปิดเอง รับสมัคร", t, 10.0, 1800.0, 10.0, y, w)
        y += secs(context, mx, my, "voteSec", "โหวตหัวสี", t, 10.0, 600.0, 5.0, y, w)
        y += secs(context, mx, my, "colorSec", "แอดมินเลือกสี", t, 10.0, 300.0, 5.0, y, w)
        y += secs(context, mx, my, "draftSec", "ดราฟต์ต่อ 1 ตา", t, 5.0, 300.0, 5.0, y, w)
        y += secs(context, mx, my, "prepSec", "จัดปาร์ตี้ (พกเอง)", t, 30.0, 1800.0, 10.0, y, w)
        y += secs(context, mx, my, "cardSec", "เลือกการ์ดต่อใบ", t, 5.0, 300.0, 5.0, y, w)
        y += secs(context, mx, my, "planSec", "วางแผน", t, 10.0, 1800.0, 10.0, y, w)
        y += secs(context, mx, my, "pickSec", "เลือกคนลงสู้", t, 10.0, 600.0, 5.0, y, w)
        y += secs(context, mx, my, "leadSec", "เลือกตัวแรก", t, 5.0, 300.0, 5.0, y, w)
        y += secs(context, mx, my, "graceSec", "หลุดแล้วกลับได้ภายใน", t, 10.0, 1800.0, 10.0, y, w)
        y += note(context, "§8หมดเวลาทุกขั้น = สุ่มให้ (ยกเว้นจัดปาร์ตี้: รอจนทุกคนผ่านกติกา)", y, w)
        return y + 4
    }

    // ── 2: โปเกม่อน — จำนวน / เลเวล / หมวด / ธาตุ / gimmick / ไอเทมถือ ──────

    private fun mons(context: class_332, mx: Int, my: Int, t: JsonObject, top: Int, w: Int): Int {
        var y = top
        // monCount defaults to 3, within a range of 1 to 3 per player.
        y += slider(context, "mc", contentLeft, y, w, mx, my, "จำนวนโปเกม่อนต่อคน", t.i("monCount", 3).toDouble(), 1.0, 3.0, 1.0) { set("monCount", it.toInt()) }
        y += slider(context, "lv", contentLeft, y, w, mx, my, "เลเวลตอนสู้", t.i("level", 50).toDouble(), 1.0, 100.0, 1.0) { set("level", it.toInt()) }
        // Two buttons per row with a 4 px gap between them.
        val hw = (w - 4) / 2   // กว้างแถวละ 2 ปุ่ม
        toggle(context, contentLeft, y, hw, 16, mx, my, t.b("byoOwnLevel"),
            if (t.b("byoOwnLevel")) "พกเอง: เลเวลตัวเอง" else "พกเอง: ปรับเลเวลเท่ากัน") { set("byoOwnLevel", it) }
        toggle(context, contentLeft + hw + 4, y, hw, 16, mx, my, t.b("ivRandom"),
            if (t.b("ivRandom")) "สุ่ม: IV สุ่ม" else "สุ่ม: IV 31 ทุกค่า") { set("ivRandom", it) }
        y += 16 + 6

        // ── หมวดที่อนุญาต (5 toggle)
        y += head(context, "§7หมวดที่อนุญาต §8(ปิด = ไม่สุ่มเจอ / พกมาไม่ได้)", y)
        val cats = listOf("allowRestricted" to "เทพหลัก", "allowSubLegend" to "เทพรอง",
            "allowMythical" to "Mythical", "allowParadox" to "Paradox", "allowUltraBeast" to "Ultra Beast")
        // Three-column grid: item i goes to column i % 3 and row i / 3 at a 20 px pitch, so the
        // fourth and fifth toggles fill the second row.
        val cw = (w - 8) / 3
        cats.forEachIndexed { i, (k, label) ->
            toggle(context, contentLeft + (i % 3) * (cw + 4), y + (i / 3) * 20, cw, 16, mx, my, t.b(k), label) { set(k, it) }
        }
        // Two rows at a 20 px pitch plus 4 px of gap.
        y += 44   // 5 ปุ่ม = 2 แถว
        toggle(context, contentLeft, y, hw, 16, mx, my, t.b("allowDupSpecies"),
            if (t.b("allowDupSpecies")) "Dup Species OK" else "No Dup Species") { set("allowDupSpecies", it) }
        toggle(context, contentLeft + hw + 4, y, hw, 16, mx, my, t.b("allowDupItem"),
            if (t.b("allowDupItem")) "Dup Items OK" else "No Dup Items") { set("allowDupItem", it) }
        y += 16 + 6

        // ── ธาตุที่อนุญาต — ไม่เลือกเลย = ทุกธาตุ ──────────────────────
        y += head(context, "§7ธาตุที่อนุญาต §8(ไม่เลือกเลย = ทุกธาตุ · มีธาตุนั้นในตัวก็ผ่าน)", y)
        // A missing "types" array reads as an empty set, which the heading treats as all types
        // allowed.
        val types = t.getAsJsonArray("types")?.map { it.asString }?.toSet() ?: emptySet()
        // The "*" chip comes first; type keys are capitalised only for display, e.g. "fire" shows
        // as "Fire".
        val chips = listOf("*" to "ทุกธาตุ") + TYPES.map { it to (it.replaceFirstChar { c -> c.uppercase() }) }
        // "*" is highlighted only when nothing is chosen; otherwise no chip is highlighted and the
        // chosen types appear in the note below. Each click sends only the clicked key via
        // "tb_types".
        y += chipRow(context, contentLeft, y, contentLeft + w, mx, my, chips, if (types.isEmpty()) "*" else "") { EvClientState.set("tb_types", "value", it, "id" to eventId) } + 2
        if (types.isNotEmpty()) y += note(context, "§aเลือกไว้: §f" + types.joinToString(", "), y, w)
        y += 4

        // ── gimmick (Mega / Z / Tera / Dynamax) ──
        y += head(context, "§7Gimmick ในแบทเทิล §8(ปิด = ปุ่มไม่ขึ้น · เปิด Mega/Z = ตัวที่ใช้ได้จะถูกล็อกหินให้ 1 ตัว/คน)", y)
        // Four buttons in one row with three 4 px gaps.
        val gw = (w - 12) / 4   // 4 ปุ่ม 1 แถว
        listOf("allowMega" to "Mega", "allowZ" to "Z-Move", "allowTera" to "Tera", "allowDynamax" to "Dynamax").forEachIndexed { i, (k, label) ->
            toggle(context, contentLeft + i * (gw + 4), y, gw, 16, mx, my, t.b(k), label) { set(k, it) }
        }
        y += 16 + 6

        // ── ไอเทมถือที่สุ่มได้ ──────
        y += head(context, "§7ไอเทมถือที่สุ่มได้ §8(ของเฉพาะตัว เช่น Light Ball จะสุ่มให้เฉพาะตัวที่ใช้ได้เอง)", y)
        button(context, contentLeft, y, w - 76, 16, mx, my, -870406580, "+ ค้นหา / เพิ่มไอเทมถือ") { field_22787?.method_1507(EvItemPickScreen(eventId, this)) }
        button(context, contentLeft + w - 72, y, 72, 16, mx, my, -1153810346, "Default") {
            // Sends op "reset" for the held-item list; the screen keeps no local copy and redraws
            // from the next detail it receives.
            EvClientState.send("tb_items", JsonObject().apply { addProperty("id", eventId); addProperty("op", "reset") }.toString())
        }
        y += 16 + 4
        val items = t.getAsJsonArray("heldItems")?.map { it.asString }.orEmpty()
        // Three-column grid at a 20 px row pitch, like the category toggles.
        val iw = (w - 8) / 3
        items.forEachIndexed { i, id ->
            val ix = contentLeft + (i % 3) * (iw + 4); val iy = y + (i / 3) * 20
            val stack = heldStack(id)
            GameUi.inset(context, ix, iy, iw, 18)
            // The icon is drawn only for a resolved item; the text still starts 19 px in, so rows
            // stay aligned.
            if (!stack.method_7960()) context.method_51427(stack, ix + 1, iy + 1)
            // Uses the item's own display name when it resolves, otherwise a prettified id.
            val disp = if (stack.method_7960()) prettyId(id) else stack.method_7964().string
            context.method_51433(field_22793, EvUi.trimW("§f$disp", iw - 40), ix + 19, EvUi.centerY(iy, 18), 0xFFFFFF, false)
            // The remove button sits inset at the right edge of the cell and sends op "del" with
            // this id.
            button(context, ix + iw - 17, iy + 1, 16, 16, mx, my, -859819970, "✖") {
                EvClientState.send("tb_items", JsonObject().apply { addProperty("id", eventId); addProperty("op", "del"); addProperty("value", id) }.toString())
            }
        }
        // Rows are the ceiling of size / 3, e.g. 4 items give (4 + 2) / 3 = 2 rows = 40 px, and 0
        // items add nothing.
        y += ((items.size + 2) / 3) * 20
        return y + 6
    }

    /** ItemStack ตาม id (cache) — ไม่เจอ = ว่าง (ไม่มีไอคอน). */
    private fun heldStack(id: String): class_1799 = heldStacks.getOrPut(id) {
        // Parses the id; an invalid id (null result), an id not in the item registry, or any
        // exception yields the empty stack, and that result is cached so it is not parsed again.
        try {
            val rl = class_2960.method_12829(id)
            if (rl != null && class_7923.field_41178.method_10250(rl)) class_1799(class_7923.field_41178.method_10223(rl))
            else class_1799.field_8037
        } catch (e: Exception) {
            class_1799.field_8037
        }
    }

    /**
     * Drops the namespace and title-cases the underscore-separated parts, e.g. "mod:light_ball"
     * becomes "Light Ball".
     */
    private fun prettyId(id: String): String = id.substringAfter(':').split('_').joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }

    // ── 3: แบทเทิล — ชีวิต / % อยู่ต่อ / สุ่มตา / คำสั่งต้องห้าม ──────────────────

    private fun battle(context: class_332, mx: Int, my: Int, t: JsonObject, top: Int, w: Int): Int {
        var y = top
        // leaderLives defaults to 2, within a range of 1 to 10.
        y += slider(context, "ll", contentLeft, y, w, mx, my, "ชีวิตหัวสี (โหมดผู้เล่น)", t.i("leaderLives", 2).toDouble(), 1.0, 10.0, 1.0) { set("leaderLives", it.toInt()) }
        // The formatter shows the value as a percent, e.g. 20 becomes "20%".
        y += slider(context, "sp", contentLeft, y, w, mx, my, "ลูกทีมแพ้ — โอกาสอยู่ต่อ", t.i("stayPct", 20).toDouble(), 0.0, 100.0, 5.0, { "${it.toInt()}%" }) { set("stayPct", it.toInt()) }
        y += note(context, "§8ทีมคนน้อยกว่าได้โบนัสเท่าจำนวนคนที่ขาด: หัวสีเลือกให้ลูกทีมที่แพ้อยู่ต่อ 100%", y, w) + 4

        y += head(context, "§7สุ่มตาของทีม §8(สัดส่วน)", y)
        // The three roll sliders default to 80, 10 and 10. Each is sent on its own, and the screen
        // does not keep them summing to 100.
        y += slider(context, "rr", contentLeft, y, w, mx, my, "สุ่มทีมคู่แข่ง", t.i("rollRandom", 80).toDouble(), 0.0, 100.0, 5.0) { set("rollRandom", it.toInt()) }
        y += slider(context, "rc", contentLeft, y, w, mx, my, "เลือกทีม+คนของคู่แข่ง", t.i("rollChoose", 10).toDouble(), 0.0, 100.0, 5.0) { set("rollChoose", it.toInt()) }
        y += slider(context, "rl", contentLeft, y, w, mx, my, "หัวสีสู้กันเอง+ลูกทีม", t.i("rollLeaders", 10).toDouble(), 0.0, 100.0, 5.0) { set("rollLeaders", it.toInt()) }
        y += note(context, "§8หัวสีสู้กันเองใช้ไม่ได้ในโหมดแอดมิน (แอดมินไม่ลงสู้) — จะสุ่มแบบอื่นแทน", y, w) + 6

        // คำสั่งต้องห้ามระหว่างเกม
        y += head(context, "§7คำสั่งที่ผู้เล่นในเกมใช้ไม่ได้ §8(กันวาร์ปแบบ Premium Zone · OP ใช้ได้)", y)
        // onCommit is re-set to addCmd on every draw, so Enter in this field adds the command.
        cmdField.setBounds(contentLeft, y, w - 150, 16); cmdField.onCommit = { addCmd() }; cmdField.render(context)
        button(context, contentLeft + w - 146, y, 70, 16, mx, my, -870406580, "Add") { addCmd() }
        button(context, contentLeft + w - 72, y, 72, 16, mx, my, -1153810346, "Default") {
            EvClientState.send("tb_cmds", JsonObject().apply { addProperty("id", eventId); addProperty("op", "reset") }.toString())
        }
        y += 16 + 4
        val cmds = t.getAsJsonArray("blockedCommands")?.map { it.asString }.orEmpty()
        // Four-column grid at an 18 px row pitch.
        val cw = (w - 12) / 4
        cmds.forEachIndexed { i, c ->
            val cx = contentLeft + (i % 4) * (cw + 4); val cy = y + (i / 4) * 18
            context.method_51433(field_22793, EvUi.trimW("§f/$c", cw - 20), cx, EvUi.centerY(cy, 16), 0xFFFFFF, false)
            button(context, cx + cw - 16, cy, 16, 16, mx, my, -859819970, "✖") {
                EvClientState.send("tb_cmds", JsonObject().apply { addProperty("id", eventId); addProperty("op", "del"); addProperty("value", c) }.toString())
            }
        }
        // Rows are the ceiling of size / 4, e.g. 5 commands give (5 + 3) / 4 = 2 rows = 36 px.
        y += ((cmds.size + 3) / 4) * 18
        return y + 6
    }

    private fun addCmd() {
        // The text is trimmed and blank input is ignored; whatever remains is sent as typed, and
        // the list shows it with a "/" prefix.
        val v = cmdField.text.trim(); if (v.isBlank()) return
        EvClientState.send("tb_cmds", JsonObject().apply { addProperty("id", eventId); addProperty("op", "add"); addProperty("value", v) }.toString())
        // Clearing the field after sending means pressing Add twice does not resend the same text.
        cmdField.text = ""
    }

    // ── 4: สถานที่ — lobby / base ×3 / จุดยืน 4 ────────────────────────────

    private fun places(context: class_332, mx: Int, my: Int, t: JsonObject, top: Int, w: Int): Int {
        var y = top
        y += note(context, "§8ยืนที่จุดนั้นแล้วกด \"ตั้งตรงนี้\" · ทุกจุดต้องอยู่มิติเดียวกับสนาม", y, w) + 4
        // One row per fixed spot; the key k doubles as the "which" value in every position message
        // for that row.
        listOf("lobby" to "§fจุดรวม / สนาม", "base0" to "§cฐานทีม Valor", "base1" to "§9ฐานทีม Mystic", "base2" to "§eฐานทีม Instinct").forEach { (k, label) ->
            val pos = t.getAsJsonObject(if (k == "lobby") "lobby" else k)
            context.method_51433(field_22793, label, contentLeft, EvUi.centerY(y, 16), 0xFFFFFF, false)
            // Columns sit at +130 (Set Here), +214 (TP), +268 (Clear) and +324 (coordinates).
            val bx = contentLeft + 130
            button(context, bx, y, 80, 16, mx, my, -870406580, "Set Here") {
                EvClientState.send("tb_pos", JsonObject().apply { addProperty("id", eventId); addProperty("which", k) }.toString())
            }
            button(context, bx + 84, y, 50, 16, mx, my, -298551080, "TP", pos != null) {
                EvClientState.send("tb_pos_tp", JsonObject().apply { addProperty("id", eventId); addProperty("which", k) }.toString())
            }
            button(context, bx + 138, y, 50, 16, mx, my, -859819970, "Clear", pos != null) {
                EvClientState.send("tb_pos_clear", JsonObject().apply { addProperty("id", eventId); addProperty("which", k) }.toString())
            }
            // Reads integer x, y and z from the stored position object.
            val coord = if (pos == null) "§8ยังไม่ตั้ง" else "§7${pos.get("x").asInt}, ${pos.get("y").asInt}, ${pos.get("z").asInt}"
            context.method_51433(field_22793, coord, bx + 194, EvUi.centerY(y, 16), 0xFFFFFF, false)
            y += 18 + 2
        }
        y += 4
        // จุดยืนตอนสู้ – สูงสุด 4 จุด
        val fight = t.getAsJsonArray("fight")
        y += head(context, "§7จุดยืนตอนสู้ §8(${fight?.size() ?: 0}/4 · 1-2 = ฝั่งทีมที่ได้ตา · 3-4 = ฝั่งคู่แข่ง · ไม่ตั้ง = สู้ตรงที่ยืน)", y)
        button(context, contentLeft, y, 130, 16, mx, my, -870406580, "+ Point Here", (fight?.size() ?: 0) < 4) {
            EvClientState.send("tb_pos", JsonObject().apply { addProperty("id", eventId); addProperty("which", "fight") }.toString())
        }
        button(context, contentLeft + 134, y, 80, 16, mx, my, -859819970, "Clear All", (fight?.size() ?: 0) > 0) {
            EvClientState.send("tb_pos_clear", JsonObject().apply { addProperty("id", eventId); addProperty("which", "fight") }.toString())
        }
        y += 16 + 4
        fight?.forEachIndexed { i, p ->
            val po = p.asJsonObject
            context.method_51433(field_22793, "§7จุดที่ ${i + 1}: §f${po.get("x").asInt}, ${po.get("y").asInt}, ${po.get("z").asInt}", contentLeft, EvUi.centerY(y, 16), 0xFFFFFF, false)
            button(context, contentLeft + w - 50, y, 50, 16, mx, my, -298551080, "TP") {
                // Teleport targets use the zero-based index, e.g. the third point sends "fight2".
                EvClientState.send("tb_pos_tp", JsonObject().apply { addProperty("id", eventId); addProperty("which", "fight$i") }.toString())
            }
            y += 18
        }
        return y + 4
    }

    // ── 5: เริ่มเกม — เกมที่กำลังเล่น / รอบที่เปิดอยู่ / เปิดรอบใหม่ ───────────

    private fun start(context: class_332, mx: Int, my: Int, e: EvEventDetail, t: JsonObject, top: Int, w: Int): Int {
        var y = top
        // A non-blank live value means a game is running; that branch returns early, so the signup
        // controls are hidden.
        val live = t.s("live")
        val phase = t.s("roundPhase")
        // Kicking is enabled only when live ends with "PREP", per the comment inside this branch.
        if (live.isNotBlank()) {
            y += head(context, "§aกำลังเล่น §f$live", y)
            button(context, contentLeft, y, 160, 18, mx, my, -859819970, "หยุดเกม (ไม่แจกรางวัล)") { EvClientState.simple("tb_stop", "id" to e.id) }
            // คัดคนออกได้เฉพาะช่วงจัดปาร์ตี้ (PREP)
            button(context, contentLeft + 166, y, 200, 18, mx, my, -1153810346,
                "คัดคนที่ยังไม่ปรับปาร์ตี้ออก", live.endsWith("PREP")) { EvClientState.simple("tb_kick", "id" to e.id) }
            // One 18 px button row plus a 6 px gap.
            y += 18 + 6
            // Keeps the detail fresh while a game runs; refresh throttles itself to every 2
            // seconds.
            refresh()
            return y
        }
        // รอบกำลังรับสมัคร/เตรียม — เริ่มทันที (เฉพาะรอบด่วนช่วง SIGNUP) / ยกเลิกรอบ
        if (phase in LIVE_PHASES) {
            // Start appears only for a quick round still in SIGNUP. Cancel Round sends the same
            // "tb_stop" as stopping a live game.
            y += head(context, "§eมีรอบเปิดอยู่ §f$phase §8· §7สมัคร §f${t.i("roundSignups")} §7คน", y)
            if (t.b("roundQuick") && phase == "SIGNUP") {
                button(context, contentLeft, y, 120, 18, mx, my, -870406580, "Start") { EvClientState.simple("tb_start_now", "id" to e.id) }
            }
            button(context, contentLeft + 126, y, 120, 18, mx, my, -859819970, "Cancel Round") { EvClientState.simple("tb_stop", "id" to e.id) }
            y += 18 + 6
            refresh(); return y
        }

        // ── เลือกโหมด → กด Open Signup เปิดรับทันที (ไม่ต้อง Save) ──
        y += head(context, "§7เปิดรอบตอนนี้ §8(รับสมัคร ${t.i("joinSec", 120)} วิ แล้วเริ่มเอง)", y)
        // Selecting a chip only updates openTeam locally; nothing is sent until Open Signup.
        y += chipRow(context, contentLeft, y, contentLeft + w, mx, my, TEAM_CHIPS, openTeam) { openTeam = it } + 4
        // The note text switches with the locally chosen team mode.
        y += note(context, if (openTeam == "ADMIN") "§8ต้องมี OP สมัครครบ 3 คนพอดี · OP ที่กดเปิดจะถูกสมัครให้เลย"
        else "§8OP สมัครรอบนี้ไม่ได้", y, w) + 2
        y += chipRow(context, contentLeft, y, contentLeft + w, mx, my, MON_CHIPS, openMon) { openMon = it } + 6
        // Enabled only when refuse is blank; it sends the locally chosen openTeam and openMon, not
        // the stored config modes.
        button(context, contentLeft, y, 170, 18, mx, my, -870406580, "Open Signup",
            e.refuse.isBlank()) {
            EvClientState.send("tb_open", JsonObject().apply { addProperty("id", e.id); addProperty("teamMode", openTeam); addProperty("monMode", openMon) }.toString())
        }
        y += 18 + 4
        if (e.refuse.isNotBlank()) {
            context.method_51433(field_22793, EvUi.trimW("§c" + e.refuse, w), contentLeft, y, 0xFFFFFF, false)
            y += 10 + 2
        }
        // Uses the same default of 6 as the minimum-players slider.
        y += note(context, "§8ผู้เล่นสมัครจาก /event · ต้องมีผู้เล่นอย่างน้อย ${t.i("minPlayers", 6)} คน", y, w)
        return y + 4
    }

    /** ขอข้อมูล event ใหม่อย่างมากทุก 2 วินาทีระหว่างมีรอบ */
    private fun refresh() {
        // Requests again only if more than 2000 ms have passed since the last request of any kind.
        val now = System.currentTimeMillis()
        if (now - asked > 2000) { asked = now; EvClientState.simple("event", "id" to eventId) }
    }

    private fun commitName() {
        // Does nothing until the event detail has loaded.
        val e = ev() ?: return
        val nm = nameField.text.trim()
        // Sends only a non-blank trimmed name that differs from the current one, so committing
        // repeatedly on tab switch or back sends nothing extra.
        if (nm.isNotBlank() && nm != e.name) { EvClientState.set("event_set", "name", nm, "id" to e.id); status = "§aเปลี่ยนชื่อแล้ว" }
    }

    /**
     * Each field is hit-tested only on its own tab; a click elsewhere reports no hit.
     */
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        var hit = false
        if (tab == 0 && nameField.mouseClicked(mouseX, mouseY)) hit = true
        if (tab == 3 && cmdField.mouseClicked(mouseX, mouseY)) hit = true
        return hit
    }

    override fun keysHandled(keyCode: Int): Boolean {
        // nameField gets its commit handler here, just before key handling, whereas cmdField's
        // handler is set while drawing.
        if (tab == 0 && nameField.focused) { nameField.onCommit = { commitName() }; if (nameField.keyPressed(keyCode)) return true }
        if (tab == 3 && cmdField.focused) { if (cmdField.keyPressed(keyCode)) return true }
        return false
    }

    /**
     * Typed characters go to the active tab's field first, then to the base screen.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (tab == 0 && nameField.charTyped(chr)) return true
        if (tab == 3 && cmdField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /**
     * Wheel input is scaled by 14/16 before reaching the active tab's smoother, e.g. one notch of
     * 1.0 passes 0.875; the event is always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean { smooths[tab].wheel(vAmount * 14 / 16.0); return true }
    /**
     * Commits any pending name before leaving the screen.
     */
    override fun back() { commitName(); super.back() }

    companion object {
        /**
         * Phases that count as an open round on the start tab; any other phase with no live game
         * shows the open-round controls.
         */
        private val LIVE_PHASES = setOf("TEASE", "SIGNUP", "CHECKIN", "READY", "RACING")
        /**
         * The first value of each pair is the key sent to the server; the second is the chip
         * label.
         */
        private val TEAM_CHIPS = listOf("PLAYER" to "ผู้เล่นล้วน (สุ่ม+โหวต)", "ADMIN" to "แอดมินเข้าร่วม (ดราฟต์)")
        private val MON_CHIPS = listOf("RANDOM" to "สุ่มโปเกม่อน (การ์ด)", "BYO" to "พกโปเกม่อนมาเอง")
        /**
         * Lowercase type keys, sent as chip ids through "tb_types".
         */
        private val TYPES = listOf("normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy")
    }
}
