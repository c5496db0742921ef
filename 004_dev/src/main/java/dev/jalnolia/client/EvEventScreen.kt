/*
 * Builds the client-side setup screen for one event. It asks EvClientState for the event detail on
 * init, and again once a second while no detail with a matching eventId has arrived, then draws
 * one of four tabs from that detail. Every edit goes out as an intent through
 * EvClientState.simple, set or setTool, keyed by the event id, so the screen itself holds only
 * layout, scroll state and UI flags. The General, rings and grid tabs each use their own slot in
 * scrolls and smooths, and fullBody() estimates each tab's height. The name field is reseeded when
 * EvClientState.menuStamp changes, and commitName() sends it back when leaving tab 0, through the
 * field's onCommit hook, or on back().
 */
package dev.jalnolia.client

import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** One event, four tabs: General, checkpoints / the start-finish line, start grid, and a solo test run.
 *  It renders from [EvClientState.detail] and only sends intents -- it never mutates [EvEventDetail] locally. */
@Environment(EnvType.CLIENT)
class EvEventScreen(private val eventId: String, parent: class_437?) : EvBaseScreen("Event Setup", parent) {

    /**
     * Per-tab scroll offsets in pixels, indexed by tab. Only drawGeneral, drawRings and drawGrid
     * write slots 0 to 2; slot 3 is never written because the Test tab has no list.
     */
    private val scrolls = IntArray(4)
    /**
     * Smoothed scroll state per tab. tick() receives the maximum scroll and its result is copied
     * into scrolls, while wheel() and drag() feed it input.
     */
    private val smooths = Array(4) { SmoothScroll(16f) }
    /**
     * Height of the General tab's content as it was last drawn. drawGeneral scrolls over the
     * larger of this and the fullBody estimate, so the range grows if the rows run past the
     * estimate.
     */
    private var measured0 = 0
    private val nameField = EvField(0, 0, 0, 0, "ชื่ออีเวนต์", 32)
    /**
     * Current tab: 0 General, 1 checkpoints or line, 2 grid, any other value Test.
     */
    private var tab = 0
    /**
     * The menuStamp value that seed() last copied the name from.
     */
    private var seeded = 0L
    private var confirmRing = ""                 // the ring id armed for delete (second click confirms)
    private var styleOpen = false                // the style chooser only appears after "Change Mode"
    /**
     * Row height shared by both lists, by fullBody() and by the wheel step on the list tabs.
     */
    private val rowH = 22

    /**
     * The second label depends on the style and falls back to AIR while the detail is missing.
     */
    private fun tabs(): List<String> = listOf("General", EvStyle.cpTab(ev()?.style ?: "AIR"), "Grid", "Test")

    /**
     * Returns the shared detail only when it belongs to this event. A detail for any other event
     * reads as null, so the loading line shows until the right one arrives.
     */
    private fun ev(): EvEventDetail? = EvClientState.detail?.takeIf { it.id == eventId }

    /**
     * Sends the first detail request and stamps asked, so drawBody's one-second retry counts from
     * here.
     */
    override fun method_25426() {
        super.method_25426()
        EvClientState.simple("event", "id" to eventId)
        asked = System.currentTimeMillis()
    }

    /**
     * Time of the last detail request, in milliseconds.
     */
    private var asked = 0L

    override fun panelWidth() = 430

    /**
     * Estimated body height below the tab bar, before clamping. For tab 1 with 3 rings this is 57
     * + 3 * 22 + 4 = 127. An empty list still counts one row so the empty hint has room. Without a
     * detail, and on the Test tab, it is 120.
     */
    private fun fullBody(): Int {
        val e = ev() ?: return 120
        return when (tab) {
            // A fixed 309 for the General rows; measured0 corrects it once the tab has been drawn.
            0 -> 222 + 78 + 9
            1 -> 57 + e.rings.size.coerceAtLeast(1) * rowH + 4
            // With 2 grid slots this is 26 + 2 * 22 + 4 = 74; line styles add 33 for the auto grid row and its note.
            2 -> 26 + (if (EvStyle.usesLines(e.style)) 33 else 0) + e.grid.size.coerceAtLeast(1) * rowH + 4
            else -> 120
        }
    }

    /**
     * Clamps tab bar plus body to availableContentH(), so long lists scroll inside the panel
     * instead of growing it.
     */
    override fun contentHeight() = (TAB_BAR_H + fullBody()).coerceAtMost(availableContentH())

    /**
     * Copies the name into the field once per menuStamp change. It skips while the field is
     * focused so incoming updates don't overwrite typing, and because the stamp isn't recorded
     * then, the copy happens after focus leaves.
     */
    private fun seed() {
        val stamp = EvClientState.menuStamp
        if (stamp == seeded) return
        if (nameField.focused) return
        seeded = stamp
        nameField.text = ev()?.name ?: ""
    }

    /**
     * Seeds the field, then shows either the loading line or the tab bar and the current tab.
     */
    override fun drawBody(ctx: class_332, mx: Int, my: Int, pt: Float) {
        seed()
        val e = ev()
        if (e == null) {
            ctx.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop + 6, 0xC8C8CC, false)
            val now = System.currentTimeMillis()
            // Re-sends the detail request at most once per second while waiting.
            if (now - asked > 1000) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return
        }
        var y = contentTop + 2
        val tabs = tabs()
        // Splits contentW equally between the tabs with 4px gaps. If contentW were 410, each tab
        // would be (410 - 12) / 4 = 99 px wide.
        val tw = (contentW - 4 * (tabs.size - 1)) / tabs.size
        // Clicking any tab while on tab 0 commits the typed name first, and every tab switch
        // disarms a pending ring delete.
        tabs.forEachIndexed { i, tb ->
            button(ctx, contentLeft + i * (tw + 4), y, tw, 16, mx, my,
                if (tab == i) -298551080 else -1440599474,
                tb) { if (tab == 0) commitName(); tab = i; confirmRing = "" }
        }
        y += TAB_BAR_H
        when (tab) {
            0 -> drawGeneral(ctx, mx, my, e, y)
            1 -> drawRings(ctx, mx, my, e, y)
            2 -> drawGrid(ctx, mx, my, e, y)
            else -> drawTest(ctx, mx, my, e, y)
        }
    }

    /**
     * Lays the General tab out as one scrolled column. y starts at listTop minus the scroll and
     * each row adds its own height, so all rows move together and rows scrolled past the edges are
     * limited by clipped().
     */
    private fun drawGeneral(ctx: class_332, mx: Int, my: Int, e: EvEventDetail, top: Int) {
        val w = contentW - 8
        val lab = 84
        val listTop = top; val listBottom = contentBottom - 2
        val viewH = (listBottom - listTop).coerceAtLeast(16)
        // The scroll range uses the larger of the estimate and the last measured height.
        val total = maxOf(fullBody() - TAB_BAR_H, measured0)
        // Maximum scroll is total minus the view height, floored at 0 so a page shorter than the
        // view doesn't scroll.
        scrolls[0] = smooths[0].tick((total - viewH).coerceAtLeast(0))
        ctx.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        var y = listTop - scrolls[0]
        clipped(listTop, listBottom) {
        ctx.method_51433(field_22793, "ชื่อ", contentLeft, EvUi.centerY(y, 16), 0xC8C8CC, false)
        nameField.setBounds(contentLeft + lab, y, w - lab - 70, 16); nameField.render(ctx)
        button(ctx, contentLeft + w - 66, y, 66, 16, mx, my, -870406580, "Rename") { commitName() }
        y += 20
        // base style: shown as the current value + "Change Mode"; the chooser appears only on demand
        ctx.method_51433(field_22793, "รูปแบบ", contentLeft, EvUi.centerY(y, 16), 0xC8C8CC, false)
        if (!styleOpen) {
            ctx.method_51433(field_22793, "§f${EvStyle.label(e.style)} §8(${e.style})", contentLeft + lab, EvUi.centerY(y, 16),
                0xFFFFFF, false)
            button(ctx, contentLeft + w - 90, y, 90, 16, mx, my,
                -1153810346, "Change Mode") {
                // This only opens the chooser; nothing is sent until a chip is picked.
                styleOpen = true
                status = "§eเปลี่ยนรูปแบบแล้ว ของที่วางไว้จะไม่ถูกลบ แต่จะไม่ตรงกับรูปแบบใหม่"
            }
            y += 20
        } else {
            // chipRow returns the height it used, and 6 px of spacing is added. Picking any chip
            // closes the chooser and sends the style even if it is unchanged, but the move notice
            // appears only when the style differs.
            y += chipRow(ctx, contentLeft + lab, y, contentLeft + w, mx, my, listOf(
                "AIR" to "บิน (AIR)", "LAND" to "ขี่ (LAND)", "LIQUID" to "ดำน้ำ (LIQUID)"), e.style) {
                styleOpen = false
                EvClientState.set("event_set", "style", it, "id" to e.id)
                if (it != e.style) status = "§eย้ายสนามนี้ไปอยู่การ์ด '${EvStyle.label(it)}' แล้ว"
                tab = 0
            } + 6
        }
        // world
        ctx.method_51433(field_22793, "มิติ", contentLeft, EvUi.centerY(y, 14), 0xC8C8CC, false)
        // When no world list is known, the event's own dimension is offered alone so the row is
        // never empty.
        val worlds = EvClientState.worlds.ifEmpty { listOf(e.dim) }
        y += chipRow(ctx, contentLeft + lab, y, contentLeft + w, mx, my,
            worlds.map { it to shortDim(it) }, e.dim) {
            EvClientState.set("event_set", "dim", it, "id" to e.id)
        } + 8
        // Each slider has its own key (tl, cd, mx, lp) and sends its value back truncated to Int.
        // Each call returns the height it used.
        y += slider(ctx, "tl", contentLeft, y, w, mx, my, "เวลาสูงสุด (วินาที)",
            e.timeLimitSec.toDouble(), 10.0, 7200.0, 5.0) { EvClientState.set("event_set", "timeLimitSec", it.toInt(), "id" to e.id) }
        y += slider(ctx, "cd", contentLeft, y, w, mx, my, "นับถอยหลัง (วินาที)",
            e.countdownSec.toDouble(), 0.0, 60.0, 1.0) { EvClientState.set("event_set", "countdownSec", it.toInt(), "id" to e.id) }
        y += slider(ctx, "mx", contentLeft, y, w, mx, my, "ผู้เข้าแข่งสูงสุด",
            e.maxRacers.toDouble(), 1.0, 64.0, 1.0) { EvClientState.set("event_set", "maxRacers", it.toInt(), "id" to e.id) }
        // lap count; 1 is shown as a single run of the course
        y += slider(ctx, "lp", contentLeft, y, w, mx, my, "จำนวนรอบ (lap)",
            e.laps.toDouble(), 1.0, 50.0, 1.0,
            { v -> if (v <= 1.0) "1 (เที่ยวเดียว)" else "${v.toInt()} รอบ" }
        ) { EvClientState.set("event_set", "laps", it.toInt(), "id" to e.id) }
        y += 8
        // The toggle shows !off, so the sent value is inverted again: switching it on sends off =
        // false. The visibility toggles below invert hideCp and hideFinish the same way.
        toggle(ctx, contentLeft, y, 150, 16, mx, my, !e.off,
            if (e.off) "Off" else "Enabled") { EvClientState.set("event_set", "off", !it, "id" to e.id) }
        ctx.method_51433(field_22793, "§8ปิดอยู่ = ซ่อนทั้งสนาม และแข่งไม่ได้ (แอดมินยังเห็น)", contentLeft + 158, EvUi.centerY(y, 16), 0x6A6A70, false)
        y += 22
        // visibility toggles
        if (EvStyle.usesLines(e.style)) {
            // line styles have no checkpoint toggle, only the finish line one
            toggle(ctx, contentLeft, y, contentW - 8, 16, mx, my, !e.hideFinish,
                "Show Finish Line") { EvClientState.set("event_set", "hideFinish", !it, "id" to e.id) }
        } else {
            // Ring styles get two half-width toggles. half = (contentW - 12) / 2, which is 199 for
            // a contentW of 410.
            val cpw = EvStyle.cpWord(e.style)
            val half = (contentW - 8 - 4) / 2
            toggle(ctx, contentLeft, y, half, 16, mx, my, !e.hideCp, "ผู้เล่นเห็น$cpw") {
                EvClientState.set("event_set", "hideCp", !it, "id" to e.id) }
            toggle(ctx, contentLeft + half + 4, y, half, 16, mx, my, !e.hideFinish,
                "Show Finish Line") { EvClientState.set("event_set", "hideFinish", !it, "id" to e.id) }
        }
        y += 18
        ctx.method_51433(field_22793, EvUi.trimW("§8ปิด = ผู้เล่นไม่เห็นในโลก แอดมินเห็นเป็นสีจาง", contentW - 8),
            contentLeft, y, 0x6A6A70, false)
        y += 10
        ctx.method_51433(field_22793, EvUi.trimW("§8ใช้ตอนสร้างซุ้มด้วยบล็อคเอง การนับเหมือนเดิม", contentW - 8),
            contentLeft, y, 0x6A6A70, false)
        y += 13
        // spectator stand point
        ctx.method_51433(field_22793, "§7อัฒจันทร์ผู้ชม", contentLeft, y, 0xC8C8CC, false)
        y += 12
        val spec = e.spectator
        button(ctx, contentLeft, y, 96, 16, mx, my, -870406580, "Set Here") {
            EvClientState.simple("spectator_here", "id" to e.id); status = "§aตั้งจุดผู้ชมแล้ว"
        }
        // Go To Point and Clear are disabled until a spectator point exists.
        button(ctx, contentLeft + 100, y, 96, 16, mx, my, -298551080, "Go To Point", spec != null) {
            EvClientState.simple("spectator_tp", "id" to e.id)
        }
        button(ctx, contentLeft + 200, y, 96, 16, mx, my, -859819970, "Clear", spec != null) {
            EvClientState.simple("spectator_clear", "id" to e.id); status = "§eล้างจุดผู้ชมแล้ว"
        }
        y += 20
        // Coordinates are shown truncated by toInt().
        val specTxt = if (spec == null) "§8ยังไม่ได้ตั้ง"
            else "§7${spec.x.toInt()}, ${spec.y.toInt()}, ${spec.z.toInt()}"
        ctx.method_51433(field_22793, specTxt, contentLeft, y, 0xC8C8CC, false)
        // schedule, rewards and arena bounds each open their own screen; the line under them shows the next round
        y += 16
        ctx.method_51433(field_22793, "§7ตั้งค่ารอบการแข่ง", contentLeft, y, 0xC8C8CC, false)
        y += 12
        // The schedule label shows a problem first, then the start time if enabled, then the off
        // state; with no schedule it is the plain label.
        val sb = e.schedule
        // Three equal buttons of (contentW - 8) / 3, placed at steps of sw + 4.
        val sw = (contentW - 8) / 3
        val schedLabel = if (sb == null) "ตาราง"
            else if (sb.problem.isNotBlank()) "§cตาราง (ตั้งเวลาผิด)" else if (sb.enabled) "ตาราง · ${sb.start} น." else "ตาราง (ปิดอยู่)"
        button(ctx, contentLeft, y, sw, 18, mx, my, -864405306, schedLabel) {
            // Each of these buttons opens its own screen, passing the event id and this screen.
            field_22787?.method_1507(EvScheduleScreen(e.id, this)) }
        button(ctx, contentLeft + sw + 4, y, sw, 18, mx, my, -1440599474, "รางวัล + พนัน (${e.rewards.size})") {
            field_22787?.method_1507(EvRewardScreen(e.id, this)) }
        val arenaLabel = if (e.arena.problem.isNotBlank()) "§cขอบสนาม (ผิด)"
            else if (e.arena.on) "ขอบสนาม · เปิด" else "ขอบสนาม (ปิด)"
        button(ctx, contentLeft + (sw + 4) * 2, y, sw, 18, mx, my,
            -1153810346, arenaLabel) {
            field_22787?.method_1507(EvArenaScreen(e.id, this)) }
        y += 22
        // The next-round line appears only when a schedule exists and its phase is not blank.
        if (sb != null && !sb.phase.isNullOrBlank()) {
            ctx.method_51433(field_22793, EvUi.trimW("§7รอบถัดไป §f${sb.phase} §8· §7สมัคร §f${sb.signups} §8· §7เช็คอิน §f${sb.checkedIn}", contentW - 8),
                contentLeft, y, 0xC8C8CC, false); y += 12
        }
        }
        // Real content height is the final y minus the scrolled start, so it does not depend on
        // the current scroll. With listTop 50, scroll 30 and a final y of 250, it is 250 + 30 - 50
        // = 230.
        ctx.method_44380(); measured0 = (y + scrolls[0]) - listTop
        // The scrollbar uses the same maximum as the scroll tick.
        scrollbar(ctx, contentLeft + w + 2, listTop, viewH, maxOf(total, measured0), viewH, scrolls[0])
        { smooths[0].drag(it) }
    }

    /** Ring styles: checkpoints in order, the last one being the finish. Line styles: the start/finish line. */
    private fun drawRings(ctx: class_332, mx: Int, my: Int, e: EvEventDetail, top: Int) {
        // The header rows above the list don't scroll, and listTop is wherever they end.
        var y = top
        val bodyW = contentW - 8
        val land = EvStyle.usesLines(e.style)
        val word = EvStyle.cpWord(e.style)
        // on line styles the add button places the line, or moves it once one exists
        val hasLine = land && e.rings.isNotEmpty()
        button(ctx, contentLeft, y, 168, 16, mx, my, -870406580,
            when {
                !land -> "+ เพิ่ม${word}ตรงนี้"
                hasLine -> "ย้ายเส้นชัยมาตรงนี้"
                else -> "+ ตั้งเส้นชัยตรงนี้"
            }) {
            // Both styles send the same ring_add request; only the status text differs.
            EvClientState.simple("ring_add", "id" to e.id)
            status = if (land) "§aวางเส้นขวางถนนกว้าง 12 บล็อคให้แล้ว — ปรับเสาได้ที่ปุ่ม \"เสา\""
                else "§aเพิ่มห่วงที่ตำแหน่งคุณ (หันหน้าไปทางที่จะบิน)"
        }
        ctx.method_51433(field_22793, EvUi.trimW(if (land) "§8ยืนกลางถนน หันไปทางที่จะวิ่ง" else "§8ยืนตรงจุด หันไปทางที่จะบิน",
            bodyW - 174), contentLeft + 174, EvUi.centerY(y, 16), 0x6A6A70, false)
        y += 20
        if (land) {
            // lap length, and the button that flips the line's direction
            val lap = e.arena.lapLen
            ctx.method_51433(field_22793, EvUi.trimW(if (lap > 0) "§7รอบละ §f${lap.toInt()} §7บล็อค"
                else "§cยังหาเส้นทางไม่เจอ", bodyW - 90), contentLeft, EvUi.centerY(y, 16), 0x6A6A70, false)
            button(ctx, contentLeft + bodyW - 84, y, 84, 16, mx, my, -1153810346,
                "สลับทิศ", e.rings.isNotEmpty() && !e.running) {
                // Only the first ring's id is sent. With no rings nothing is sent, and the button
                // is disabled in that case too.
                e.rings.firstOrNull()?.let {
                    EvClientState.simple("cp_flip", "id" to e.id, "ring" to it.id)
                }
                status = "§aสลับทิศแล้ว — ลูกศรบนถนนจะหันกลับให้เอง"
            }
            y += 18
            ctx.method_51433(field_22793, EvUi.trimW("§8ทิศมาจากทางที่คุณหันตอนวางเส้น แล้วเดินตามถนนเอง", bodyW),
                contentLeft, y, 0x6A6A70, false); y += 13
        } else {
            // reversing turns the whole course around in one request
            ctx.method_51433(field_22793, EvUi.trimW("§8เส้นชัย = อันสุดท้ายในรายการ", bodyW - 118),
                contentLeft, EvUi.centerY(y, 16), 0x6A6A70, false)
            button(ctx, contentLeft + bodyW - 112, y, 112, 16, mx, my, -1153810346,
                "กลับทิศทั้งสนาม", e.rings.size > 1 && !e.running) {
                EvClientState.simple("course_reverse", "id" to e.id)
                status = "§aกลับลำดับทั้งสนามแล้ว — ลูกศรบนพื้นจะหันกลับให้เอง"
            }
            y += 18
            ctx.method_51433(field_22793, EvUi.trimW("§8ทิศทางมาจากลำดับ (อันนี้ → อันถัดไป) ไม่ต้องตั้งเอง", bodyW),
                contentLeft, y, 0x6A6A70, false)
            y += 13
        }
        val listTop = y; val listBottom = contentBottom - 2
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        // Full list height, with no floor; an empty list returns early below.
        val contentH = e.rings.size * rowH
        if (e.rings.isEmpty()) {
            // The empty hint depends on the style. Ring styles explain the finish rule. Line
            // styles with no arena cells point to the arena bounds first, otherwise they explain
            // how to place the line.
            val hint = when {
                !land -> "§8ยังไม่มีห่วง — ห่วงสุดท้ายในรายการคือเส้นชัยเสมอ"
                e.arena.cells <= 0 -> "§8ยังไม่ได้ระบายถนน — ไปที่แท็บทั่วไป → ขอบสนาม ก่อน"
                else -> "§8ยืนกลางถนน หันไปทางที่จะวิ่ง แล้วกดปุ่มด้านบน"
            }
            ctx.method_51433(field_22793, EvUi.trimW(hint, bodyW), contentLeft, listTop + 6, 0x6A6A70, false); return
        }
        // The maximum scroll is the list height minus the view, floored at 0.
        scrolls[1] = smooths[1].tick((contentH - viewH).coerceAtLeast(0))
        ctx.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        clipped(listTop, listBottom) {
        e.rings.forEachIndexed { i, r ->
            val ry = listTop + i * rowH - scrolls[1]
            // Rows entirely above or below the view are skipped.
            if (ry + rowH < listTop || ry > listBottom) return@forEachIndexed
            // Hover also requires the pointer inside the list area, so rows scrolled under the
            // header don't highlight.
            val hov = mx in contentLeft until (contentLeft + bodyW) && my in ry until (ry + rowH)
                && my in listTop until listBottom
            ctx.method_25294(contentLeft, ry, contentLeft + bodyW, ry + rowH - 2,
                if (hov) 1428500544 else if (i % 2 == 0) 855638016 else 570425344)
            // Buttons are laid out right to left. rx starts at the right edge and each button
            // subtracts its width plus a 2px gap, so rx ends as the right edge of the text area.
            var rx = contentLeft + bodyW - 2
            val bw = 16
            // Deleting takes two clicks. The first arms this ring's id and the second sends
            // ring_del; clicking a different ring's ✖ re-arms that ring instead.
            val armed = confirmRing == r.id
            button(ctx, rx - bw, ry + 2, bw, 16, mx, my, if (armed) -859819970 else -1153810346,
                if (armed) "!" else "✖") {
                val which = if (land) word else "${word}ที่ ${i + 1}"
                if (armed) { EvClientState.simple("ring_del", "id" to e.id, "ring" to r.id)
                    confirmRing = ""; status = "§eลบ$which แล้ว" }
                else { confirmRing = r.id; status = "§cกด ✖ อีกครั้งเพื่อลบ$which" }
            }
            rx -= bw + 2
            button(ctx, rx - 28, ry + 2, 28, 16, mx, my, -1440599474, "TP") {
                EvClientState.simple("ring_tp", "id" to e.id, "ring" to r.id)
            }
            rx -= 30
            // order buttons only on ring styles
            if (!land) {
                // ▼ and ▲ are disabled on the last and first row, and send a step of +1 or -1.
                button(ctx, rx - bw, ry + 2, bw, 16, mx, my, -1440599474, "▼", i < e.rings.size - 1) {
                    EvClientState.simple("ring_move", "id" to e.id, "ring" to r.id, "value" to 1)
                }
                rx -= bw + 2
                button(ctx, rx - bw, ry + 2, bw, 16, mx, my, -1440599474, "▲", i > 0) {
                    EvClientState.simple("ring_move", "id" to e.id, "ring" to r.id, "value" to -1)
                }
                rx -= bw + 2
            }
            // post tool, only for line gates
            if (r.isLine) {
                // The tool button counts as on only when post mode targets this ring. Clicking it
                // while on sends an empty tool to turn it off.
                val on = EvClientState.postMode && EvClientState.toolRing == r.id
                button(ctx, rx - 36, ry + 2, 36, 16, mx, my,
                    if (on) -870406580 else -1440599474,
                    if (on) "กำลัง" else "เสา") {
                    EvClientState.setTool(if (on) "" else "post", e.id, r.id)
                    status = if (on) "§7ปิดโหมดตั้งเสาแล้ว"
                        else "§aปิดจอนี้ แล้วคลิกซ้าย = เสาซ้าย · คลิกขวา = เสาขวา"
                }
                rx -= 38
            }
            rx -= 2
            // The finish ring is tagged instead of numbered, and hidden rings get an extra tag.
            val tag = (if (r.finish) "§6[เส้นชัย]" else "§7#${i + 1}") + (if (r.hide) " §8[ซ่อน]" else "")
            val line1: String; val line2: String
            val isLine = r.isLine
            if (isLine) {
                val demos = if (r.hasPosts) "§7กว้าง §f${fmt(r.gw)} §7บล็อค"
                    else if (!r.hasP1 && !r.hasP2) "§cยังไม่ได้ตั้งเสา" else "§cตั้งเสาแค่ต้นเดียว"
                line1 = "$tag §f" + (if (r.finish) "เส้นสตาร์ท/เส้นชัย" else "เช็คพอยต์ที่ ${i + 1}") + (if (r.flip) " §e(สลับทิศ)" else "")
                line2 = "$demos  §8·  §7สูง §f${fmt(r.gh)}  §8·  §7${r.x.toInt()}, ${r.y.toInt()}, ${r.z.toInt()}"
            } else {
                val gate = if (r.gok) "§7ประตู §f${fmt(r.gw)}×${fmt(r.gh)}" else "§cประตูวัดไม่ได้"
                line1 = "$tag §f" + (if (r.model.isBlank()) "§cยังไม่เลือกโมเดล" else r.model)
                line2 = "§7scale §f${EvUi.num(r.scale)}  §8·  $gate  §8·  §7${r.x.toInt()}, ${r.y.toInt()}, ${r.z.toInt()}"
            }
            // Text width is whatever remains left of the buttons, but never less than 20.
            val tx = (rx - contentLeft - 8).coerceAtLeast(20)
            ctx.method_51433(field_22793, EvUi.trimW(line1, tx), contentLeft + 6, ry + 2, 0xFFFFFF, false)
            ctx.method_51433(field_22793, EvUi.trimW(line2, tx), contentLeft + 6, ry + 11, 0xC8C8CC, false)
        // The row hit area stops at rx, left of the buttons, so a button click doesn't also open
        // the ring screen. Opening it disarms any pending delete.
        rowHit(contentLeft, ry, rx - contentLeft, rowH - 2, listTop, listBottom) {
            confirmRing = ""; field_22787?.method_1507(EvRingScreen(e.id, r.id, this)) }
        }
        }  // clipped()
        ctx.method_44380()
        // The scrollbar gets the full list height and the same view height that the tick used.
        scrollbar(ctx, contentLeft + bodyW + 2, listTop, viewH, contentH, viewH, scrolls[1])
        { smooths[1].drag(it) }
    }

    /**
     * Draws the grid tab: an add button, an auto-layout row on line styles, then a scrolled list
     * of slots in the order they were added.
     */
    private fun drawGrid(ctx: class_332, mx: Int, my: Int, e: EvEventDetail, top: Int) {
        var y = top
        val bodyW = contentW - 8
        val addBtn = 150
        button(ctx, contentLeft, y, addBtn, 16, mx, my, -870406580, "+ เพิ่มช่องกริดตรงนี้") {
            EvClientState.simple("grid_add", "id" to e.id); status = "§aเพิ่มช่องกริดที่ตำแหน่งคุณแล้ว"
        }
        ctx.method_51433(field_22793, "§8ช่องแรกได้เปรียบ — เรียงตามลำดับที่เพิ่ม",
            contentLeft + addBtn + 6, EvUi.centerY(y, 16), 0x6A6A70, false)
        y += 22
        // line styles can lay the whole grid behind the finish line in one press
        if (EvStyle.usesLines(e.style)) {
            // Auto-layout needs a known lap length and no race running, and it replaces the
            // existing grid.
            button(ctx, contentLeft, y, 190, 16, mx, my, -1440599474,
                "วางกริดหลังเส้นชัยอัตโนมัติ", e.arena.lapLen > 0 && !e.running) {
                EvClientState.simple("grid_auto", "id" to e.id)
                status = "§aวางกริดใหม่หลังเส้นชัยแล้ว (ทับของเดิม)"
            }
            ctx.method_51433(field_22793, EvUi.trimW("§8ทับกริดเดิมทั้งหมด",
                bodyW - 196), contentLeft + 196, EvUi.centerY(y, 16), 0x6A6A70, false)
            y += 20
            ctx.method_51433(field_22793, EvUi.trimW("§8ออกตัวหลังเส้นชัย — ชนเส้นครั้งแรกยังไม่นับรอบ", bodyW),
                contentLeft, y, 0x6A6A70, false)
            y += 13
        }
        val listTop = y; val listBottom = contentBottom - 2
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val contentH = e.grid.size * rowH
        if (e.grid.isEmpty()) {
            ctx.method_51433(field_22793, "§8ยังไม่มีช่องกริด — ถ้าไม่ตั้ง จะเริ่มแข่งตรงจุดที่ยืนอยู่",
                contentLeft, listTop + 6, 0x6A6A70, false); return
        }
        scrolls[2] = smooths[2].tick((contentH - viewH).coerceAtLeast(0))
        ctx.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        clipped(listTop, listBottom) {
        e.grid.forEachIndexed { i, g ->
            val ry = listTop + i * rowH - scrolls[2]
            if (ry + rowH < listTop || ry > listBottom) return@forEachIndexed
            ctx.method_25294(contentLeft, ry, contentLeft + bodyW, ry + rowH - 2,
                if (i % 2 == 0) 855638016 else 570425344)
            var rx = contentLeft + bodyW - 2
            button(ctx, rx - 16, ry + 2, 16, 16, mx, my, -859819970, "✖") {
                // Grid slots are deleted with one click and addressed by index i, while rings take
                // two clicks and are addressed by id.
                EvClientState.simple("grid_del", "id" to e.id, "value" to i)
                status = "§eลบช่อง ${i + 1} แล้ว"
            }
            rx -= 18
            button(ctx, rx - 28, ry + 2, 28, 16, mx, my, -1440599474, "TP") {
                EvClientState.simple("grid_tp", "id" to e.id, "value" to i)
            }
            rx -= 30
            // Position and yaw are shown truncated to whole numbers.
            val line = "§7ช่อง §f${i + 1}   §8·  §7${g.x.toInt()}, ${g.y.toInt()}, ${g.z.toInt()}  §8·  §7หัน §f${g.yaw.toInt()}°"
            ctx.method_51433(field_22793, EvUi.trimW(line, rx - contentLeft - 8), contentLeft + 6,
                EvUi.centerY(ry, rowH - 2), 0xFFFFFF, false)
        }
        }  // clipped()
        ctx.method_44380()
        scrollbar(ctx, contentLeft + bodyW + 2, listTop, viewH, contentH, viewH, scrolls[2])
        { smooths[2].drag(it) }
    }

    /**
     * Draws the test tab. Start is enabled only when refuseTest is blank and nothing is running,
     * and it passes null to the same call that opens other screens. Stop is enabled only while
     * running.
     */
    private fun drawTest(ctx: class_332, mx: Int, my: Int, e: EvEventDetail, top: Int) {
        var y = top
        val word = EvStyle.cpWord(e.style)
        ctx.method_51433(field_22793, "§7วิ่งสนามคนเดียวเพื่อเช็คว่า${word}นับจริง", contentLeft, y, 0xC8C8CC, false)
        y += 12
        ctx.method_51433(field_22793, "§8ไม่ประกาศ ไม่นับสถิติ — ${word}ที่ผ่านจะเรืองค้างให้คุณคนเดียว",
            contentLeft, y, 0x6A6A70, false)
        y += 16
        val refuse = e.refuseTest
        val ok = refuse.isBlank() && !e.running
        button(ctx, contentLeft, y, 150, 18, mx, my, -870406580, "Start Test", ok) {
            EvClientState.simple("test_start", "id" to e.id); field_22787?.method_1507(null)
        }
        button(ctx, contentLeft + 156, y, 120, 18, mx, my, -859819970, "Stop", e.running) {
            EvClientState.simple("test_stop", "id" to e.id); status = "§eหยุดทดสอบแล้ว"
        }
        y += 24
        // The status line checks running first, then a refusal, then shows the ready line for the
        // style.
        val line = if (e.running) "§aกำลังแข่งอยู่ — กดหยุดเพื่อจบรอบ"
            else if (refuse.isNotBlank()) "§c$refuse"
            else if (EvStyle.usesLines(e.style)) "§aพร้อมทดสอบ (รอบละ ${e.arena.lapLen.toInt()} บล็อค)"
            else "§aพร้อมทดสอบ (${e.rings.size} $word)"
        ctx.method_51433(field_22793, EvUi.trimW(line, contentW - 8), contentLeft, y, 0xFFFFFF, false)
        y += 16
        ctx.method_51433(field_22793, EvUi.trimW(
            if (EvStyle.usesLines(e.style)) "§8เคล็ดลับ: เปิด \"แสดงพื้นที่สนาม\" แล้วดูลูกศรบนถนนว่าวิ่งทางไหน"
            else "§8เคล็ดลับ: เปิด Show Gate ในหน้า Display เพื่อดูกรอบประตูจริง",
            contentW - 8), contentLeft, y, 0x6A6A70, false)
    }

    // formatting ------------------------------------------------------------

    private fun shortDim(id: String) = id.substringAfter(':').ifBlank { id }

    /**
     * Formats with one decimal using the default locale, so 12.0 becomes "12.0".
     */
    private fun fmt(v: Double) = "%.1f".format(v)

    /**
     * Does nothing without a detail, and sends the trimmed name only when it is not blank and
     * differs from the current name.
     */
    private fun commitName() {
        val e = ev() ?: return
        val t = nameField.text.trim()
        if (t.isNotBlank() && t != e.name) { EvClientState.set("event_set", "name", t, "id" to e.id); status = "§aเปลี่ยนชื่อแล้ว" }
    }

    /**
     * Clicks reach the name field only on tab 0.
     */
    override fun fieldsClicked(mx: Double, my: Double): Boolean =
        tab == 0 && nameField.mouseClicked(mx, my)

    override fun keysHandled(code: Int): Boolean {
        if (tab == 0 && nameField.focused) {
            // onCommit is rebound on every key press while the field is focused, so it always
            // commits to this screen.
            nameField.onCommit = { commitName() }
            if (nameField.keyPressed(code)) return true
        }
        return false
    }

    /**
     * Typed characters go to the name field only on tab 0, otherwise to the base screen.
     */
    override fun method_25400(chr: Char, mods: Int): Boolean {
        if (tab == 0 && nameField.charTyped(chr)) return true
        return super.method_25400(chr, mods)
    }

    /**
     * The wheel scrolls tabs 0 to 2 only and is not consumed on the Test tab. The step is 12 on
     * General and rowH on the lists, divided by 16, so v = 1 on tab 1 gives wheel(1.375).
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        if (tab !in 0..2) return false
        val step = if (tab == 0) 12 else rowH
        smooths[tab].wheel(v * step / 16.0)
        return true
    }

    /**
     * Commits the name before leaving so typed text isn't lost.
     */
    override fun back() { commitName(); super.back() }

    companion object {
        /**
         * Height reserved for the tab bar, used both in contentHeight() and as the offset from the
         * tab buttons to the body in drawBody.
         */
        const val TAB_BAR_H = 22
    }
}
