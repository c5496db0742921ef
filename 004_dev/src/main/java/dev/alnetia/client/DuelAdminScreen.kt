/*
 * Builds a tabbed admin panel for the duel configuration: one tab strip and six bodies (settings,
 * timers, arenas, formats, kit, sound), all redrawn every frame from values read out of DuelState.
 * No edit changes local data; each control calls DuelState.send with an action name and string
 * arguments, and the result only shows once DuelState reports new values and onStateChanged runs.
 * The arena, format and kit tabs each keep a GridScroller that is rebuilt when the visible row
 * count changes, fed wheel, drag and release events, and clipped while rows are drawn. Clickable
 * regions and tooltips go into the inherited hits and tips lists, and keepWhole prunes the ones
 * that belong to rows cut off by the list viewport. Deletes need two clicks, tracked in
 * confirmDelete, which is cleared whenever the tab changes.
 */
package dev.alnetia.client

import dev.ixvonor.ui.SoundPreview
import dev.bridenex.client.BpField
import dev.bridenex.client.BpUi
import dev.zaltavia.client.SoundPickScreen
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Admin console: multi-action controls for Ixvonor Duel config. */
@Environment(EnvType.CLIENT)
class DuelAdminScreen(parent: class_437?) : DuelScreenBase("Duel Admin", parent) {

    override val heading = "§6Duel Admin"
    /**
     * Index into tabs: drawContent sends 0–4 to their own bodies and every other value to the
     * sound tab, while fields, the wheel handler and tabBar test the same numbers.
     */
    private var tab = 0
    /**
     * The order here fixes which index each tab button sets, so it must match the numbers used in
     * the when blocks below.
     */
    private val tabs = listOf("Settings", "Timers", "Arenas", "Formats", "Kit", "Sound")

    /**
     * Each key is sent as-is to admin_format_form and passed to f.bans; the label is only shown on
     * the badge and in its tooltip.
     */
    private val FORM_RULES = listOf("mega" to "Mega", "tera" to "Tera", "gmax" to "Gmax", "zmove" to "Z-Move")

    /**
     * All four fields get their x, y and w set just before render in their tab body, so the
     * constructor's position values never show on screen.
     */
    private val arenaName = BpField(0, 0, 10, 15, "arena name", 20)
    private val formatId = BpField(0, 0, 10, 15, "format id", 20)
    private val banValue = BpField(0, 0, 10, 15, "species / form / item", 32)
    private val treasury = BpField(0, 0, 10, 15, "treasury uuid (ว่าง = เผาภาษี)", 40)

    /**
     * Id of the format shown in the editor. onStateChanged resets it to the first format, or to
     * empty when there are none, once its id is no longer in the list.
     */
    private var selectedFormat: String = ""
    // One scroller per long list, rebuilt when the visible row count changes
    private var arenaBar = GridScroller(1, 6, 22)
    /**
     * The second argument is compared with visibleRows and the third matches the row height used
     * in the tab, so these start-up values hold only until the first draw works out the real row
     * count.
     */
    private var formatBar = GridScroller(1, 8, 18)
    private var kitBar = GridScroller(1, 10, 13)

    /**
     * One slot is shared by arena and format deletes. The kind prefix stops an arena and a format
     * with the same id from confirming each other, and a tab switch clears it so a pending "Sure"
     * never carries over.
     */
    private var confirmDelete: String? = null  // "<kind>:<id>" for 2-click delete

    /** Tab body top (below the tab strip). */
    private val tabTop get() = contentTop + 24

    /**
     * Gives the editable fields of the active tab: treasury on Settings, arenaName on Arenas,
     * formatId and banValue on Formats, and none on the other tabs.
     */
    override fun fields(): List<BpField> = when (tab) {
        2 -> listOf(arenaName); 3 -> listOf(formatId, banValue); 0 -> listOf(treasury); else -> emptyList()
    }

    /**
     * The treasury field is refilled from server state only while it is empty and unfocused, so an
     * update never overwrites what the admin is typing.
     */
    override fun onStateChanged() {
        if (DuelState.formats.none { f -> f.id == selectedFormat }) selectedFormat = DuelState.formats.firstOrNull()?.id ?: ""
        if (treasury.text.isEmpty() && !treasury.focused) treasury.text = DuelState.treasury
    }

    /**
     * The tab strip is drawn first, then exactly one body chosen by tab.
     */
    override fun drawContent(ctx: class_332, mouseX: Int, mouseY: Int) {
        drawTabs(ctx, mouseX, mouseY)
        when (tab) {
            0 -> drawSettings(ctx, mouseX, mouseY)
            1 -> drawTimers(ctx, mouseX, mouseY)
            2 -> drawArenas(ctx, mouseX, mouseY)
            3 -> drawFormats(ctx, mouseX, mouseY)
            4 -> drawKit(ctx, mouseX, mouseY)
            else -> drawSound(ctx, mouseX, mouseY)
        }
    }

    private fun drawTabs(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Splits the inner width into six equal buttons with 4px gaps, using integer division; for
        // example panelW 400 and pad 8 give (400 - 16 - 20) / 6 = 60.
        val w = (panelW - pad * 2 - (tabs.size - 1) * 4) / tabs.size
        tabs.forEachIndexed { i, name ->
            val tx = px + pad + i * (w + 4)
            val active = tab == i
            btn(ctx, mouseX, mouseY, tx, contentTop, w, 18, name, if (active) BpUi.B_AZURE else BpUi.B_NAVY) {
                // Switching tabs unfocuses all four fields, so keys cannot reach a hidden field,
                // and also clears the status line and any pending delete.
                listOf(arenaName, formatId, banValue, treasury).forEach { it.focused = false }; tab = i; status = ""; confirmDelete = null
            }
            // active-tab underline glow
            if (active) ctx.method_25294(tx + 2, contentTop + 17, tx + w - 2, contentTop + 18, BpUi.GOLD)
        }
    }

    // ── Settings: Rules (left) + Treasury & status (right) ───────────────
    private fun drawSettings(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Two 200px columns, the right one pinned to the panel's right edge; a panel narrower than
        // 400 plus both pads makes them overlap.
        val leftX = px + pad
        val colW = 200
        val rightX = px + panelW - pad - colW
        var y = tabTop

        BpUi.sectionTitle(ctx, "ค่าระบบ / Rules", leftX, y, colW); y += 16
        // Each stepper sends a signed delta string (tax ±5, min ±1000, max ±100000), and the value
        // shown is always read back from DuelState, never changed here.
        stepper(ctx, mouseX, mouseY, leftX, y, colW, "ภาษี / Tax", "${DuelState.taxPercent}%", { DuelState.send("admin_tax", "-5") }, { DuelState.send("admin_tax", "5") }); y += 19
        stepper(ctx, mouseX, mouseY, leftX, y, colW, "ขั้นต่ำ / Min", DuelState.money(DuelState.minWager), { DuelState.send("admin_minw", "-1000") }, { DuelState.send("admin_minw", "1000") }); y += 19
        stepper(ctx, mouseX, mouseY, leftX, y, colW, "สูงสุด / Max", DuelState.money(DuelState.maxWager), { DuelState.send("admin_maxw", "-100000") }, { DuelState.send("admin_maxw", "100000") }); y += 21
        // The toggle sends no argument; the button colour and text follow DuelState.announce.
        btn(ctx, mouseX, mouseY, leftX, y, colW, 16, if (DuelState.announce) "Announce: ON" else "Announce: OFF", if (DuelState.announce) BpUi.B_GREEN else BpUi.B_NAVY) { DuelState.send("admin_announce") }
        tip(leftX, y, colW, 16, listOf("§7ประกาศทั้งเซิร์ฟตอนเริ่มแมตช์และตอนรู้ผล"))
        y += 20
        BpUi.text(ctx, "§8หมดเวลา = เสมอ คืนเงินทั้งคู่", leftX, y, BpUi.FAINT, colW); y += 11
        BpUi.text(ctx, "§8เวลาสู้ / นับถอยหลัง → แท็บ Timers", leftX, y, BpUi.FAINT, colW)

        // The right column keeps its own y cursor, starting again at tabTop.
        var ry = tabTop
        BpUi.sectionTitle(ctx, "ภาษีเข้าบัญชี / Treasury", rightX, ry, colW, BpUi.AZURE); ry += 15
        treasury.x = rightX; treasury.y = ry; treasury.w = colW; treasury.render(ctx); ry += 20
        // Set sends the trimmed field text. Burn Tax clears the field and sends an empty string,
        // which the hint text next to it ties to burning the tax.
        btn(ctx, mouseX, mouseY, rightX, ry, 96, 16, "Set", BpUi.B_GREEN) { DuelState.send("admin_treasury", treasury.text.trim()) }
        btn(ctx, mouseX, mouseY, rightX + 102, ry, 96, 16, "Burn Tax", BpUi.B_NAVY) { treasury.text = ""; DuelState.send("admin_treasury", "") }
        ry += 22
        BpUi.text(ctx, "§8ว่าง = ภาษีถูกทำลายทิ้ง / empty burns it", rightX, ry, BpUi.FAINT, colW); ry += 16

        BpUi.hDivider(ctx, rightX, ry, colW); ry += 8
        BpUi.sectionTitle(ctx, "สถานะ / Status", rightX, ry, colW, BpUi.AZURE); ry += 14
        // Each status row shows a right-aligned OK or off taken from a DuelState flag.
        line(ctx, rightX, ry, colW, "Economy", DuelState.economy); ry += 11
        line(ctx, rightX, ry, colW, "Cobblemon", DuelState.cobblemon); ry += 11
        line(ctx, rightX, ry, colW, "OPAC bypass", DuelState.opac)
    }

    // ── Timers: clock rows per mode (match limit + countdown) ─────────────
    private fun drawTimers(ctx: class_332, mouseX: Int, mouseY: Int) {
        val x = px + pad; val w = panelW - pad * 2
        var y = tabTop
        BpUi.sectionTitle(ctx, "PvP (เช่าชุด / ของตัวเอง)", x, y, w); y += 16
        // Match limits step by 1 and 5 and countdowns by 5 and 60, always as signed strings for
        // the given action; how these units are read is up to the receiver.
        clockRow(ctx, mouseX, mouseY, x, y, w, "เวลาสู้ / Match limit", "${DuelState.pvpTimer}m", "admin_timer_pvp", 1, 5); y += 19
        clockRow(ctx, mouseX, mouseY, x, y, w, "นับถอยหลังก่อนเริ่ม / Countdown", DuelState.clockText(DuelState.pvpPrep), "admin_prep_pvp", 5, 60); y += 22

        BpUi.sectionTitle(ctx, "Pokemon", x, y, w, BpUi.AZURE); y += 16
        clockRow(ctx, mouseX, mouseY, x, y, w, "เวลาสู้ / Match limit", "${DuelState.pokeTimer}m", "admin_timer_poke", 1, 5); y += 19
        clockRow(ctx, mouseX, mouseY, x, y, w, "นับถอยหลังก่อนเริ่ม / Countdown", DuelState.clockText(DuelState.pokePrep), "admin_prep_poke", 5, 60); y += 22

        BpUi.hDivider(ctx, x, y, w); y += 8
        BpUi.text(ctx, "§7เวลาสู้ §8= §7หมดเวลาแล้วถือว่าเสมอ คืนเงินเดิมพันทั้งคู่", x, y, BpUi.DIM, w); y += 11
        BpUi.text(ctx, "§7นับถอยหลัง §8= §7ถูกแช่หลังวาร์ปเข้าสนาม จัดของได้ แต่ขยับตัวและตีกันไม่ได้", x, y, BpUi.DIM, w); y += 11
        BpUi.text(ctx, "§8Pokemon: นับถอยหลังเริ่มหลังเลือกทีมเสร็จ · PvP: เริ่มทันทีที่ถึงสนาม", x, y, BpUi.FAINT, w); y += 11
        BpUi.text(ctx, "§8ตั้งได้ เวลาสู้ 1-30 นาที · นับถอยหลัง 3 วินาที - 30 นาที", x, y, BpUi.FAINT, w)
    }

    /** label on the left, « - value + » cluster flush right in the zone */
    private fun clockRow(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, zoneW: Int,
                         label: String, value: String, action: String, small: Int, big: Int) {
        // Positions are worked out from right to left. With x 8, zoneW 384 and a value 40px wide:
        // plusBigX 376, plusX 358, valX 314, minusX 294, minusBigX 276.
        val h = 15
        val plusBigX = x + zoneW - 16                 // » end-right
        val plusX = plusBigX - 2 - 16                 // +
        // The value box is held between 30 and 70px, so short values keep the buttons still and
        // long ones cannot push them left without limit.
        val valW = field_22793.method_1727(value).coerceIn(30, 70)
        val valX = plusX - 4 - valW                   // value box
        val minusX = valX - 4 - 16                    // -
        val minusBigX = minusX - 2 - 16               // « end-left
        val ty = BpUi.centerY(y, h)

        // The label gets whatever room is left before «, minus 6px, and never goes below zero.
        BpUi.text(ctx, "§7$label", x, ty, BpUi.DIM, (minusBigX - x - 6).coerceAtLeast(0))
        // Decrements are sent as the number with a leading minus sign, and increments as the bare
        // number.
        btn(ctx, mx, my, minusBigX, y, 16, h, "«", BpUi.B_NAVY) { DuelState.send(action, "-$big") }
        btn(ctx, mx, my, minusX, y, 16, h, "-", BpUi.B_NAVY) { DuelState.send(action, "-$small") }
        BpUi.textCenter(ctx, "§f$value", valX, ty, BpUi.TEXT, valW)
        btn(ctx, mx, my, plusX, y, 16, h, "+", BpUi.B_NAVY) { DuelState.send(action, small.toString()) }
        btn(ctx, mx, my, plusBigX, y, 16, h, "»", BpUi.B_NAVY) { DuelState.send(action, big.toString()) }
        // The tooltip covers the whole row and names the small and big step sizes.
        tip(x, y, zoneW, h, listOf("§7ปุ่ม §f- + §7= §f$small§7, §f« » §7= §f$big"))
    }

    private fun line(ctx: class_332, x: Int, y: Int, w: Int, label: String, ok: Boolean) {
        // The label stops 40px short so the right-aligned OK/off text has room.
        BpUi.text(ctx, "§7$label", x, y, BpUi.DIM, w - 40)
        BpUi.textRight(ctx, if (ok) "§aOK" else "§coff", x, y, if (ok) BpUi.GREEN else BpUi.RED, w)
    }

    // ── Arenas: card list, autoscroll to fit; each row: name+state + A/B/Type/Del
    private fun drawArenas(ctx: class_332, mouseX: Int, mouseY: Int) {
        val x = px + pad; val w = panelW - pad * 2
        BpUi.text(ctx, "§7ตั้งจุดโดยยืนตรงตำแหน่งที่ต้องการแล้วกด A / B — สนามละ 2 จุด", x, tabTop, BpUi.DIM, w)
        val listTop = tabTop + 13
        // The list stops 24px above contentBottom to leave room for the create footer.
        val listBottom = contentBottom - 24
        val rowH = 22
        val rows = visibleRows(listBottom - listTop, rowH)
        val list = DuelState.arenas
        // A new GridScroller replaces the old one whenever the row count that fits changes, for
        // example after a resize.
        if (arenaBar.visibleRows != rows) arenaBar = GridScroller(1, rows, rowH)
        // update takes the current list size before firstRow and subPx are read in the loop.
        arenaBar.update(list.size)
        if (list.isEmpty()) BpUi.text(ctx, "§8ยังไม่มีสนาม / no arenas yet", x, listTop + 6, BpUi.FAINT, w)

        val bw = 34; val bh = 15
        // The viewport ends at a whole number of rows, so it can stop short of listBottom.
        val viewBottom = listTop + rows * rowH
        // Records the current sizes of hits and tips so that keepWhole filters only what this list
        // adds.
        val from = hits.size; val tipFrom = tips.size
        clip(ctx, x, listTop, x + w - 5, viewBottom)
        // 0..rows is inclusive, so one extra row is drawn to fill the gap left by a sub-row scroll
        // offset; the loop breaks at the end of the list.
        for (i in 0..rows) { val idx = i + arenaBar.firstRow
            if (idx >= list.size) break
            val a = list[idx]
            val ry = listTop + i * rowH - arenaBar.subPx
            // A row that is partly outside the viewport gets mouse x -1, so it shows no hover and
            // cannot be clicked by mouse position.
            val mxR = if (ry < listTop || ry + rowH - 2 > viewBottom) -1 else mouseX
            val cardH = rowH - 2
            // Centres the 15px buttons on the 20px card: by = ry + 2.
            val by = ry + (cardH - bh) / 2   // สี่เหลี่ยมอยู่กลางการ์ดพอดี (ไม่ทะลุขอบ)

            val hov = BpUi.hovering(mxR, mouseY, x, ry, w - 5, cardH)
            card(ctx, x, ry, w - 5, cardH, hovered = hov, selected = false,
                accent = if (!a.ready) BpUi.WARN else if (a.busy) BpUi.AZURE else BpUi.GREEN)

            // 2 บรรทัด กลางการ์ด: ชื่อ+โหมด / สถานะ+พิกัด — ล้นเป็น … ไม่ทับกับปุ่ม
            val b4 = x + w - 5 - bw - 4; val b3 = b4 - bw - 3; val b2 = b3 - bw - 3; val b1 = b2 - bw - 3
            // Button x positions run from b4 at the right edge leftwards in 37px steps, and both
            // text lines stop 12px before b1.
            val nameW = b1 - x - 12
            // Centres two lines of text in the card; the second line sits one font height lower.
            val ty = BpUi.centerY(ry, cardH, 2)
            BpUi.text(ctx, "§f${a.name} §8[${a.type}]", x + 6, ty, BpUi.TEXT, nameW)
            // Lists only the points still missing, for example neither set gives "A B missing".
            val state = if (!a.ready) "§e" + (if (!a.aSet) "A " else "") + (if (!a.bSet) "B " else "") + "missing"
                        else if (a.busy) "§bกำลังใช้อยู่ / in use" else "§aready"
            BpUi.text(ctx, "$state §8${a.pos}", x + 6, ty + field_22793.field_2000, BpUi.FAINT, nameW)

            // action buttons + tooltips; Del asks for a second click
            btn(ctx, mxR, mouseY, b1, by, bw, bh, "A", BpUi.B_NAVY) { DuelState.send("admin_arena_seta", a.name) }
            tip(b1, by, bw, bh, listOf("§7ตั้งจุดยืนของฝั่งเจ้าของห้อง", "§8ใช้ตำแหน่งที่คุณยืนอยู่ตอนนี้"))
            btn(ctx, mxR, mouseY, b2, by, bw, bh, "B", BpUi.B_NAVY) { DuelState.send("admin_arena_setb", a.name) }
            tip(b2, by, bw, bh, listOf("§7ตั้งจุดยืนของฝั่งผู้ท้าชิง", "§8ใช้ตำแหน่งที่คุณยืนอยู่ตอนนี้"))
            btn(ctx, mxR, mouseY, b3, by, bw, bh, "Type", BpUi.B_VIOLET) { DuelState.send("admin_arena_type", a.name) }
            tip(b3, by, bw, bh, listOf("§7สนามนี้ใช้กับโหมดไหน", "§7any §8= ทุกโหมด", "§7pvp §8= ดวลตีกัน", "§7cobblemon §8= ดวลโปเกม่อน"))
            // True only if the last Del click was on this same arena.
            val sure = confirmDelete == "arena:${a.name}"
            btn(ctx, mxR, mouseY, b4, by, bw, bh, if (sure) "Sure" else "Del", if (sure) BpUi.B_AMBER else BpUi.B_RED) {
                // The second click sends the removal and clears the pending state; the first only
                // arms it and sets a prompt.
                if (sure) { DuelState.send("admin_arena_remove", a.name); confirmDelete = null }
                else { confirmDelete = "arena:${a.name}"; status = "§eกดอีกครั้งเพื่อลบสนาม / click again to delete" }
            }
        }
        // Ends the clip region opened before the loop, so the scrollbar and footer below are drawn
        // without it.
        ctx.method_44380()
        // Removes the hits and tips of rows that hang over either edge of the viewport.
        keepWhole(from, tipFrom, listTop, viewBottom)
        arenaBar.render(ctx, x + w - 3, listTop, rows * rowH, mouseX, mouseY)

        // create footer
        val by = contentBottom - 20
        arenaName.x = x; arenaName.y = by; arenaName.w = 150; arenaName.render(ctx)
        btn(ctx, mouseX, mouseY, x + 158, by, 110, arenaName.h, "Add Arena", BpUi.B_GREEN) {
            // The name is sent trimmed with type "any" and with no blank check, unlike format Add;
            // the field is then cleared.
            DuelState.send("admin_arena_add", arenaName.text.trim(), "any"); arenaName.text = ""
            status = "§aเพิ่มสนามแล้ว — กด A แล้ว B ที่จุดที่ต้องการ"
        }
        BpUi.text(ctx, "§8Type = any/pvp/cobblemon", x + 274, BpUi.centerY(by, arenaName.h), BpUi.FAINT, w - 274)
    }

    // ── Formats: format list (left 140) + selected editor (right) ──────────
    private fun drawFormats(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Layout: a 140px list, a divider 5px past it, and the editor 8px past the divider filling
        // the rest.
        val leftX = px + pad; val leftW = 140
        val divX = leftX + leftW + 5; val rightX = divX + 8
        val rightW = (px + panelW - pad) - rightX

        BpUi.sectionTitle(ctx, "กติกา / Formats", leftX, tabTop, leftW)
        val listTop = tabTop + 14
        // Leaves 22px at the bottom for the format id field and Add button.
        val listBottom = contentBottom - 22
        val rowH = 18
        val rows = visibleRows(listBottom - listTop, rowH)
        val fList = DuelState.formats
        if (formatBar.visibleRows != rows) formatBar = GridScroller(1, rows, rowH)
        formatBar.update(fList.size)
        val fBottom = listTop + rows * rowH
        val fFrom = hits.size; val fTipFrom = tips.size
        clip(ctx, leftX, listTop, leftX + leftW - 6, fBottom)
        for (i in 0..rows) { val idx = i + formatBar.firstRow
            if (idx >= fList.size) break
            val f = fList[idx]
            val ry = listTop + i * rowH - formatBar.subPx
            val cardH = rowH - 2; val sel = f.id == selectedFormat
            // Only cards fully inside the viewport can show hover.
            val visible = ry >= listTop && ry + cardH <= fBottom
            val hov = visible && BpUi.hovering(mouseX, mouseY, leftX, ry, leftW - 6, cardH)
            card(ctx, leftX, ry, leftW - 6, cardH, hovered = hov, selected = sel, accent = if (sel) BpUi.GOLD else BpUi.AZURE)
            BpUi.text(ctx, "§f${f.name}", leftX + 6, BpUi.centerY(ry, cardH), BpUi.TEXT, leftW - 18)
            // Selecting only changes the local selectedFormat and sends nothing; keepWhole later
            // drops this hit if the card is cut off.
            hits += Hit(leftX, ry, leftW - 6, cardH) { BpUi.click(); selectedFormat = f.id }
            // The tooltip is the name and id followed by every line of f.tip.
            tip(leftX, ry, leftW - 6, cardH, listOf("§f${f.name} §8(${f.id})") + f.tip)
        }
        ctx.method_44380()
        keepWhole(fFrom, fTipFrom, listTop, fBottom)
        formatBar.render(ctx, leftX + leftW - 4, listTop, rows * rowH, mouseX, mouseY)
        val by = contentBottom - 18
        formatId.x = leftX; formatId.y = by; formatId.w = 78; formatId.render(ctx)
        btn(ctx, mouseX, mouseY, leftX + 84, by, 50, 15, "Add", BpUi.B_GREEN) {
            // A blank id is refused with a status message; otherwise the trimmed id is sent and
            // the field cleared.
            if (formatId.text.isBlank()) status = "§cตั้ง id ก่อน / id required"
            else { DuelState.send("admin_format_add", formatId.text.trim()); formatId.text = "" }
        }

        BpUi.vDivider(ctx, divX, tabTop - 4, contentBottom - tabTop + 4)
        // Searched again here, since the list may have changed since the last onStateChanged; with
        // no selection the editor shows a hint and returns early.
        val f = DuelState.formats.find { it.id == selectedFormat }
        if (f == null) { BpUi.text(ctx, "§7เลือกกติกาทางซ้าย / pick a format", rightX, tabTop + 10, BpUi.DIM, rightW); return }

        var y = tabTop
        BpUi.sectionTitle(ctx, f.name, rightX, y, rightW - 44, BpUi.AZURE)
        // The format delete uses the shared confirmDelete slot under the "format:" prefix.
        val sureF = confirmDelete == "format:${f.id}"
        btn(ctx, mouseX, mouseY, rightX + rightW - 40, y - 2, 40, 13, if (sureF) "Sure" else "Del", if (sureF) BpUi.B_AMBER else BpUi.B_RED) {
            if (sureF) { DuelState.send("admin_format_remove", f.id); confirmDelete = null }
            else { confirmDelete = "format:${f.id}"; status = "§eกดอีกครั้งเพื่อลบกติกา / click again to delete" }
        }
        y += 15
        // Form rules with explicit allowed/banned badges (+tooltips)
        val fw = (rightW - 6 * (FORM_RULES.size - 1)) / FORM_RULES.size
        FORM_RULES.forEachIndexed { i, (key, label) ->
            val banned = f.bans(key)
            val bx = rightX + i * (fw + 6)
            btn(ctx, mouseX, mouseY, bx, y, fw, 16, (if (banned) "✖ " else "✔ ") + label, if (banned) BpUi.B_RED else BpUi.B_GREEN) {
                // Sends only the format id and rule key; the badge updates once f.bans(key)
                // changes in new state.
                DuelState.send("admin_format_form", f.id, key)
            }
            tip(bx, y, fw, 16, listOf("§f$label", if (banned) "§cปิดอยู่ / banned" else "§aเปิดอยู่ / allowed",
                "§7ปิดแล้ว: §fปุ่ม $label §7จะไม่ขึ้นในการต่อสู้เลย", "§8พก§fไอเทม $label §8ติดตัวได้ปกติ — มันจะใช้ไม่ได้เอง",
                "§7และโปเกม่อนที่เป็นร่าง $label อยู่แล้วก็ลงไม่ได้")
                + if (key == "mega") listOf("§8ปิด Mega = ปิด Ultra Burst ให้ด้วย") else emptyList())
        }
        y += 20
        BpUi.text(ctx, "§7Tier ที่ลงได้ / allowed tiers §8(คลิกเพื่อวน)", rightX, y, BpUi.DIM, rightW); y += 12
        // These names are sent as-is to admin_format_limit and used as keys into f.limits;
        // underscores become spaces only for display.
        val labels = listOf("legendary", "sub_legendary", "mythical", "paradox", "ultra_beast")
        val cellW = (rightW - 6) / 2
        labels.forEachIndexed { i, label ->
            val cx = rightX + (i % 2) * (cellW + 6); val cy = y + (i / 2) * 18
            // A missing entry counts as -1, "any"; 0 is "banned" and a positive value is a cap
            // shown as "max N".
            val v = f.limits[label] ?: -1
            val text = if (v < 0) "any" else if (v == 0) "banned" else "max $v"
            val color = if (v < 0) BpUi.B_NAVY else if (v == 0) BpUi.B_RED else BpUi.B_AMBER
            BpUi.text(ctx, "§7" + label.replace('_', ' '), cx, BpUi.centerY(cy, 15), BpUi.DIM, cellW - 58)
            btn(ctx, mouseX, mouseY, cx + cellW - 54, cy, 54, 15, text, color) { DuelState.send("admin_format_limit", f.id, label) }
            tip(cx, cy, cellW, 15, listOf("§f${label.replace('_', ' ')}", "§7any §8= ลงได้ไม่จำกัด", "§7banned §8= ห้ามลงเลย", "§7max N §8= ลงได้ไม่เกิน N ตัว"))
        }
        y += 58

        BpUi.text(ctx, "§7แบน / Ban §8(พิมพ์แล้วกด — กดซ้ำเพื่อเอาออก)", rightX, y, BpUi.DIM, rightW); y += 12
        // The field leaves room for three 44px buttons at a 46px stride plus a 4px gap.
        banValue.x = rightX; banValue.y = y; banValue.w = rightW - 138 - 6; banValue.render(ctx)
        var bx = 0
        bx = rightX + banValue.w + 4
        listOf("species" to "Mon", "form" to "Form", "item" to "Item").forEach { (kind, label) ->
            btn(ctx, mouseX, mouseY, bx, y, 44, banValue.h, label, BpUi.B_VIOLET) {
                // Sends format id, kind and trimmed text, then clears the field; a blank field
                // only sets a status message.
                if (banValue.text.isNotBlank()) { DuelState.send("admin_format_ban", f.id, kind, banValue.text.trim()); banValue.text = "" }
                else status = "§cพิมพ์ชื่อก่อน / type a value"
            }
            bx += 46
        }
        y += 20
        // The first two tip lines are skipped, and each later line is drawn only while it still
        // fits above contentBottom - 2.
        f.tip.drop(2).forEach { line -> if (y + 10 <= contentBottom - 2) { BpUi.text(ctx, line, rightX, y, BpUi.FAINT, rightW); y += 10 } }
    }

    // ── Kit: overflow list + save buttons ─────────────────────────────────
    private fun drawKit(ctx: class_332, mouseX: Int, mouseY: Int) {
        val x = px + pad; val w = panelW - pad * 2
        BpUi.text(ctx, "§7ชุดที่แจกในโหมด PvP Rental — ของผู้เล่นถูกเก็บไว้และคืนให้ตอนจบ", x, tabTop, BpUi.DIM, w)
        val listTop = tabTop + 14
        val listBottom = contentBottom - 24
        val rowH = 13
        // Kit rows are 13px tall, so more entries fit than in the card lists.
        val rows = visibleRows(listBottom - listTop, rowH)
        val kList = DuelState.kit
        if (kitBar.visibleRows != rows) kitBar = GridScroller(1, rows, rowH)
        kitBar.update(kList.size)
        if (kList.isEmpty()) BpUi.text(ctx, "§8ชุดว่าง / kit is empty", x, listTop + 4, BpUi.FAINT, w)
        clip(ctx, x, listTop, x + w - 5, listTop + rows * rowH)
        // Kit rows add no hits or tooltips, so this list needs no keepWhole pass.
        for (i in 0..rows) {
            val idx = i + kitBar.firstRow
            if (idx >= kList.size) break
            BpUi.text(ctx, "§7• §f${kList[idx]}", x + 4, listTop + i * rowH - kitBar.subPx, BpUi.TEXT, w - 12)
        }
        ctx.method_44380()
        kitBar.render(ctx, x + w - 3, listTop, rows * rowH, mouseX, mouseY)

        val by = contentBottom - 20
        // Save and reset send bare actions; the list refreshes from DuelState.kit when new state
        // arrives.
        btn(ctx, mouseX, mouseY, x, by, 170, 17, "Save From Inventory", BpUi.B_GREEN) { DuelState.send("admin_kit_save") }
        btn(ctx, mouseX, mouseY, x + 176, by, 110, 17, "Reset Kit", BpUi.B_NAVY) { DuelState.send("admin_kit_reset") }
    }

    // ── Sound: เสียงแจ้งเตือนตอนเจอคู่ ─────────────────────────────────────
    private fun drawSound(ctx: class_332, mouseX: Int, mouseY: Int) {
        val x = px + pad; val w = panelW - pad * 2
        var y = tabTop
        BpUi.sectionTitle(ctx, "เสียงแจ้งเตือน / Notification sound", x, y, w); y += 15
        val cur = DuelState.matchSound

        // แถว: ค่า + ปุ่ม Pick / Test / Off
        BpUi.text(ctx, "§7เจอคู่แล้ว / Match found", x, y, BpUi.DIM, w); y += 12
        // Pick, Test and Off are laid out from the right edge, 44px each with 4px gaps, and the
        // value box takes what is left, at least 20px.
        val h = 16; val bw = 44
        val offX = x + w - bw
        val testX = offX - 4 - bw
        val pickX = testX - 4 - bw
        val valW = (pickX - 6 - x).coerceAtLeast(20)
        val ty = BpUi.centerY(y, h)
        // Fills the value box and a one-pixel strip along its top edge.
        ctx.method_25294(x, y, x + valW, y + h, 0xFF101013.toInt())
        ctx.method_25294(x, y - 1, x + valW, y, 0xFF303036.toInt())
        // A blank id is shown as off; otherwise SoundPreview.short gives the display text.
        val shown = if (cur.isBlank()) "§8ปิดอยู่ / off" else "§f${SoundPreview.short(cur)}"
        BpUi.text(ctx, shown, x + 4, ty, BpUi.TEXT, valW - 8)

        // Opens the picker with this screen as parent and the current id; the callback sends
        // whatever id is chosen to admin_sound.
        btn(ctx, mouseX, mouseY, pickX, y, bw, h, "Pick", BpUi.B_AZURE) { class_310.method_1551().method_1507(SoundPickScreen(this, cur, 1.0f, 1.0f) { DuelState.send("admin_sound", it) }) }
        tip(pickX, y, bw, h, listOf("§7ค้นหาเสียงทั้งหมดที่เกมรู้จัก", "§8เลือกแล้วบันทึกให้ทันที"))
        btn(ctx, mouseX, mouseY, testX, y, bw, h, "Test", BpUi.B_NAVY) {
            // Test checks in order: no sound set, then an id this client does not know, and only
            // then plays the sound locally.
            if (cur.isBlank()) status = "§7ยังไม่ได้ตั้งเสียง / no sound set"
            else if (!SoundPreview.known(cur)) status = "§eไคลเอนต์นี้ไม่รู้จักเสียงนี้ / unknown sound id"
            else { SoundPreview.play(cur); status = "§aเล่นเสียงแล้ว (ได้ยินเฉพาะคุณ)" }
        }
        tip(testX, y, bw, h, listOf("§7ฟังเสียงนี้ — ได้ยินเฉพาะคุณ", "§8ไม่ส่งไปหาผู้เล่นคนอื่น"))
        // Off sends an empty id; the button turns red only while a sound is set.
        btn(ctx, mouseX, mouseY, offX, y, bw, h, "Off", if (cur.isBlank()) BpUi.B_NAVY else BpUi.B_RED) { DuelState.send("admin_sound", "") }
        tip(offX, y, bw, h, listOf("§7ปิดเสียงแจ้งเตือนของโหมดดวล"))
        y += h + 6

        // Sends the literal "*default*" as the sound id.
        btn(ctx, mouseX, mouseY, x, y, 150, 15, "Use Recommended", BpUi.B_GREEN) { DuelState.send("admin_sound", "*default*") }
        tip(x, y, 150, 15, listOf("§7เสียงมาตรฐานของระบบ", "§8ชุดเดียวกับ Tournament และ Rank"))
        y += 21
        BpUi.hDivider(ctx, x, y, w); y += 8
        BpUi.text(ctx, "§7ดังตอนมีคนกด Join ห้อง — §fทั้งเจ้าของห้องและคนที่เข้า", x, y, BpUi.DIM, w); y += 11
        BpUi.text(ctx, "§8ทั้งกรณีเข้าสนามทันที และกรณีที่ต้องรอคิว", x, y, BpUi.FAINT, w); y += 11
        BpUi.text(ctx, "§8เจ้าของห้องมักเปิดห้องทิ้งไว้แล้วไปทำอย่างอื่น", x, y, BpUi.FAINT, w); y += 11
        BpUi.text(ctx, "§8คนที่ยืนใกล้ ๆ ไม่ได้ยิน · Test = ฟังเฉพาะคุณ", x, y, BpUi.FAINT, w)
    }

    /** label on the left, [- value +] control flush right in the zone. */
    private fun stepper(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, zoneW: Int,
                        label: String, value: String, dec: () -> Unit, inc: () -> Unit) {
        val h = 15
        val plusX = x + zoneW - 16
        val valW = field_22793.method_1727(value).coerceIn(24, 70)
        val valX = plusX - 4 - valW
        val minusX = valX - 4 - 16
        val ty = BpUi.centerY(y, h)
        BpUi.text(ctx, "§7$label", x, ty, BpUi.DIM, (minusX - x - 4).coerceAtLeast(0))
        btn(ctx, mx, my, minusX, y, 16, h, "-", BpUi.B_NAVY) { dec() }
        BpUi.textCenter(ctx, "§f$value", valX, ty, BpUi.TEXT, valW)
        btn(ctx, mx, my, plusX, y, 16, h, "+", BpUi.B_NAVY) { inc() }
    }

    /** wheel-scroll whichever long list the active tab has */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        // On the three list tabs the wheel moves that tab's scroller and the event is consumed;
        // other tabs pass it to the base class.
        when (tab) { 2 -> arenaBar.scrolled(vAmt); 3 -> formatBar.scrolled(vAmt); 4 -> kitBar.scrolled(vAmt)
            else -> return super.method_25401(mouseX, mouseY, hAmt, vAmt) }
        return true
    }

    /** active tab's scroller if it is one of the three long lists */
    private fun tabBar(): GridScroller? = when (tab) { 2 -> arenaBar; 3 -> formatBar; 4 -> kitBar; else -> null }

    /**
     * Clicks are offered to the active tab's scrollbar first; tabs without one report false.
     */
    override fun clickedExtra(mouseX: Double, mouseY: Double): Boolean = tabBar()?.clicked(mouseX, mouseY) ?: false

    override fun method_25403(realX: Double, realY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the y position, divided by sc, goes to the scroller; if it does not take the drag,
        // the base class handles it.
        if (tabBar()?.dragged(realY / sc) == true) return true
        return super.method_25403(realX, realY, button, dx, dy)
    }

    override fun method_25406(realX: Double, realY: Double, button: Int): Boolean {
        // All three release calls run before the test, so every scroller clears its drag state
        // even when an earlier one returns true.
        val a = arenaBar.released(); val b = formatBar.released(); val c = kitBar.released()
        if (a || b || c) return true
        return super.method_25406(realX, realY, button)
    }

    /** Drop hits/tooltips for a row that overflows [top..bottom] — never a half-visible card. */
    private fun keepWhole(from: Int, tipFrom: Int, top: Int, bottom: Int) {
        // Entries before from and tipFrom are never touched; later ones are dropped when they
        // cross top or bottom. For example, with top 50 and bottom 160, a hit at y 150 with h 20
        // ends at 170 and is removed.
        val kept = hits.filterIndexed { i, h -> !(i >= from && (h.y < top || h.y + h.h > bottom)) }
        hits.clear(); hits.addAll(kept)
        val keptTips = tips.filterIndexed { i, t -> !(i >= tipFrom && (t.y < top || t.y + t.h > bottom)) }
        tips.clear(); tips.addAll(keptTips)
    }
}
