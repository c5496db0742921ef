/*
 * Lets the user edit the prize list of one event and, on the main list only, its bet settings.
 * Each edit goes out as a request through EvClientState, and the screen redraws from
 * EvClientState.detail, so shown values change only when fresh detail for this event arrives.
 * drawBody lays everything out top-down, and each helper returns the y just below what it drew.
 * The final height is kept in measured so scrolling also covers content the fullH estimate
 * underrates. The open item picker, the armed delete and the last reload time live in fields
 * between frames; Pokémon choice hands off to EvSpeciesPickScreen with this screen as parent.
 */
package dev.jalnolia.client

import kotlin.math.max

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Reward (and bet) editor for one prize list. A blank list is the main ranked
 * list and is the only one with the bet section; "IS" is also ranked by place,
 * other lists give every reward to the whole winning team.
 */
@Environment(EnvType.CLIENT)
class EvRewardScreen(private val eventId: String, parent: class_437?, private val list: String = "", private val listTitle: String = "") : EvBaseScreen(
    if (list.isBlank()) "Rewards" else if (list.startsWith("T")) "Rewards · Team Battle" else "Rewards · Hide & Seek", parent
) {
    /**
     * scroll is recomputed every frame from smooth.tick; measured holds the height actually laid
     * out on the previous frame.
     */
    private var scroll = 0
    private var measured = 0
    private val rowH = 16
    private var picking = -1            // reward index with inventory picker open
    private var confirm = -1            // awaiting second click to delete
    /**
     * Time in milliseconds of the last detail request, used to send at most one request per second
     * while loading.
     */
    private var asked = 0L

    /** Request parameters naming this list, plus the reward index when given. */
    private fun ids(index: Int? = null): Array<Pair<String, String>> {
        // For example ids(2) with list "IS" yields id, list=IS and index=2; without an index only
        // id and list are sent. Callers spread the result into EvClientState.set.
        val out = arrayListOf("id" to eventId, "list" to list)
        if (index != null) out.add("index" to index.toString())
        return out.toTypedArray()
    }

    /**
     * Ranked lists get place chips and send the next place number for a new reward; other lists
     * give every reward to the whole team.
     */
    private val byPlace: Boolean get() = list.isBlank() || list == "IS"
    private fun prizes(e: EvEventDetail) = e.prizes(list)

    /**
     * Null both when no detail is loaded and when the loaded detail belongs to another event;
     * drawBody then shows the loading line.
     */
    private fun ev(): EvEventDetail? = EvClientState.detail?.takeIf { it.id == eventId }

    override fun panelWidth(): Int = 430

    /**
     * Height estimate: 66 per prize row (at least one), five bet controls of rowH + 4, 108 for an
     * open picker, plus fixed margins. Three prizes with no picker give 12 + 198 + 24 + 100 + 0 +
     * 40 = 374.
     */
    private fun fullH(): Int {
        val e = ev() ?: return 140
        val rows = prizes(e).size.coerceAtLeast(1)
        val picker = if (picking >= 0) 108 else 0
        return 12 + rows * 66 + 24 + 5 * (rowH + 4) + picker + 40
    }

    override fun contentHeight(): Int = fullH().coerceAtMost(availableContentH())

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val e = ev() ?: run {
            context.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop + 6, 0xC8C8CC, false)
            val now = System.currentTimeMillis()
            // Throttles the reload so a missing detail does not trigger a request on every frame.
            if (now - asked > 1000) { asked = now; EvClientState.simple("event", "id" to eventId) }
            return
        }
        val w = contentW - 8
        val listTop = contentTop
        val listBottom = contentBottom
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        // Uses the larger of the estimate and last frame's measured height. Rows taller than 66,
        // such as those with an alpha line or a picker, still scroll into view.
        val total = max(fullH(), measured)
        // The scroll limit passed in is 0 when the content fits, so nothing scrolls.
        scroll = smooth.tick((total - viewH).coerceAtLeast(0))
        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        // Every draw below advances this running y, so the order of the sections decides where
        // each one lands.
        var y = listTop + 2 - scroll

        // ---- rewards ----
        clipped(listTop, listBottom) {
        val prizeList = prizes(e)
        val head = if (list.isBlank())
            "§7รางวัลตามอันดับ §8(แจกเฉพาะคนที่เข้าเส้นชัย)"
          else "§f" + listTitle
        context.method_51433(field_22793, EvUi.trimW(head, w), contentLeft, y, 0xC8C8CC, false); y += 12
        // Only named lists get the second line, which states the rule chosen by byPlace.
        if (!list.isBlank()) {
            context.method_51433(field_22793, EvUi.trimW(
                if (byPlace) "§8แจกตามอันดับแต้มของทีมหา · ไอเทม/โปเกม่อนส่งเข้าเมล"
                else "§8ทุกคนในทีมที่ชนะได้ทุกรางวัลในรายการนี้ · แอดมินไม่ได้รับ",
                w), contentLeft, y, 0x6A6A70, false); y += 12
        }

        if (prizeList.isEmpty()) {
            context.method_51433(field_22793, "§8ยังไม่มีรางวัล — เล่นได้ปกติ แต่ไม่มีของแจก", contentLeft, y, 0x6A6A70, false); y += 14
        }

        // Each row returns the y below itself, so rows of different heights stack correctly.
        prizeList.forEachIndexed { i, p -> y = prizeRow(context, mouseX, mouseY, e, i, p, y, w) }

        button(context, contentLeft, y, 130, rowH, mouseX, mouseY,
            0xCC1EA64C.toInt(), "+ Add Reward") {
            // On ranked lists the value is prizeList.size + 1, so three existing rewards send 4;
            // other lists always send 1.
            EvClientState.simple("reward_add",
                "id" to eventId, "list" to list, "value" to (if (byPlace) prizeList.size + 1 else 1))
            // The status is set as soon as the request is sent, before any new detail arrives.
            status = "§aเพิ่มรางวัลแล้ว"
        }
        y += rowH + 10

        // ---- bet (main list only) ----
        val b = if (list.isBlank()) e.bet else null
        if (list.isBlank()) {
            context.method_51433(field_22793, "§7พนันผู้ชนะ (กองกลางแบบสนามม้า)", contentLeft, y, 0xC8C8CC, false); y += 12
        }
        if (b == null) {
            // A main list without bet data leaves one blank line where the controls would be.
            if (list.isBlank()) y += 12
        } else {
        // Without an economy the toggle is drawn grey and disabled, and the note explains why.
        val canBet = b.economy
        button(context, contentLeft, y, 150, rowH, mouseX, mouseY,
            if (b.enabled && canBet) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            if (b.enabled) "เปิดให้แทง" else "ปิดการแทง", enabled = canBet) {
            // Sends the negation of the currently shown value, so a second click before the detail
            // refreshes sends the same value again.
            EvClientState.set("bet_set", "enabled", !b.enabled, "id" to eventId)
        }
        context.method_51433(field_22793, if (canBet) "§8ผู้เข้าแข่งแทงไม่ได้ · คืนเงินเต็มถ้ารอบถูกยกเลิก"
            else "§cไม่พบระบบเงิน (Impactor) — แทงไม่ได้", contentLeft + 158, EvUi.centerY(y, rowH), 0x6A6A70, false)
        y += rowH + 6

        // Minimum bet runs from 1 to 100,000 in steps of 100 and is sent as a Long.
        y += slider(context, "bmin", contentLeft, y, w, mouseX, mouseY, "ขั้นต่ำ", b.min.toDouble(), 1.0, 100_000.0, 100.0) {
            EvClientState.set("bet_set", "min", it.toLong(), "id" to eventId)
        }
        y += slider(context, "bmax", contentLeft, y, w, mouseX, mouseY, "สูงสุด", b.max.toDouble(), 100.0, 10_000_000.0, 100.0) {
            EvClientState.set("bet_set", "max", it.toLong(), "id" to eventId)
        }
        // Rake stays a Double from 0 to 50 in steps of 0.5 and is shown with a percent sign.
        y += slider(context, "brake", contentLeft, y, w, mouseX, mouseY, "ค่าน้ำ (%)", b.rake, 0.0, 50.0, 0.5,
            { v -> EvUi.num2(v) + "%" }) {
            EvClientState.set("bet_set", "rake", it, "id" to eventId)
        }
        y += 4
        context.method_51433(field_22793, "§8คนแทงถูกแบ่งกองกลางตามสัดส่วนที่ลง หักค่าน้ำแล้ว — ไม่ใช่คืน 2 เท่าตายตัว",
            contentLeft, y, 0x6A6A70, false); y += 12
        }
        }

        context.method_44380()
        // Content height without the scroll offset: with y = 500, scroll = 120 and listTop = 80,
        // measured becomes 540.
        measured = y + scroll - listTop
        scrollbar(context, contentLeft + w + 2, listTop, viewH, max(total, measured), viewH, scroll) { smooth.drag(it) }
    }

    private fun prizeRow(context: class_332, mouseX: Int, mouseY: Int, e: EvEventDetail, index: Int, p: EvPrizeDto, top: Int, w: Int): Int {
        var y = top
        context.method_25294(contentLeft, y, contentLeft + w, y + 1, 0xFF2C2C32.toInt()); y += 3
        // delete (two-click confirm)
        val delW = 18
        val delX = contentLeft + w - delW
        // The first click arms confirm with this index; only a second click on the same row sends
        // reward_del.
        val deleting = confirm == index
        button(context, delX, y, delW, rowH, mouseX, mouseY,
            if (deleting) 0xCCC0303E.toInt() else 0xBB3A4056.toInt(),
            if (deleting) "!" else "✖") {
            if (deleting) {
                EvClientState.simple("reward_del", "id" to eventId, "list" to list, "value" to index)
                // Closes the picker if it belonged to the deleted row.
                confirm = -1; if (picking == index) picking = -1
                status = "§eลบรางวัลแล้ว"
            } else confirm = index
        }
        // place selector for ranked lists, otherwise a plain label
        if (byPlace) {
            context.method_51433(field_22793, "§7อันดับ", contentLeft, EvUi.centerY(y, rowH), 0xC8C8CC, false)
            // Chips cover places 1 to 8 and are matched against p.place as a string; a value that
            // does not parse is sent as place 1.
            val places = (1..8).map { it.toString() to "#$it" }
            chipRow(context, contentLeft + 46, y, delX - 4, mouseX, mouseY, places, p.place.toString()) {
                EvClientState.set("reward_set", "place", it.toIntOrNull() ?: 1, *ids(index))
            }
        } else {
            context.method_51433(field_22793, "§7รางวัลที่ ${index + 1} §8(ให้ทุกคนในทีม)", contentLeft, EvUi.centerY(y, rowH), 0xC8C8CC, false)
        }
        y += rowH + 4

        // money
        y += slider(context, "m$index", contentLeft, y, w, mouseX, mouseY, "เงิน", p.money.toDouble(), 0.0, 5_000_000.0, 100.0) {
            EvClientState.set("reward_set", "money", it.toLong(), *ids(index))
        }
        // item
        val bw = (w - 8) / 3
        val hasItem = p.item.isNotBlank()
        button(context, contentLeft, y, bw, rowH, mouseX, mouseY,
            if (picking == index) 0xCCC0303E.toInt() else 0xCC7A38C6.toInt(),
            if (picking == index) "ปิดช่องเลือก" else if (hasItem) "เปลี่ยนไอเทม" else "เลือกไอเทม") {
            // picking holds a single index, so opening one row's picker closes any other.
            picking = if (picking == index) -1 else index
        }
        button(context, contentLeft + bw + 4, y, bw, rowH, mouseX, mouseY,
            0xBB3A4056.toInt(), "Clear Items", enabled = hasItem) {
            EvClientState.set("reward_set", "item_clear", "", *ids(index))
        }
        // A set item takes priority in the note; a Pokémon is shown only when there is no item.
        val note = if (hasItem) "§aมีไอเทม §7×${p.count}"
                   else if (p.species.isNotBlank()) "§7โปเกม่อน §f${p.species}" else "§8ไม่มีไอเทม"
        context.method_51433(field_22793, EvUi.trimW(note, bw), contentLeft + (bw + 4) * 2, EvUi.centerY(y, rowH), 0xFFFFFF, false)
        y += rowH + 4

        // pokemon
        val hasMon = p.species.isNotBlank()
        button(context, contentLeft, y, bw, rowH, mouseX, mouseY, 0xCC7A38C6.toInt(),
            if (hasMon) "เปลี่ยนโปเกม่อน" else "เลือกโปเกม่อน") {
            // The species screen gets this screen as parent along with the index and list, so it
            // can return here.
            class_310.method_1551().method_1507(
                EvSpeciesPickScreen(eventId, index, p.species, p.level, this, list))
        }
        if (hasMon) {
            val species = p.species.replaceFirstChar { it.uppercase() }
            context.method_51433(field_22793, EvUi.trimW("§f$species §7Lv.${p.level}", bw * 2),
                contentLeft + bw + 4, EvUi.centerY(y, rowH), 0xFFFFFF, false)
        }
        y += rowH + 4

        // alpha
        if (p.species.isNotBlank()) {
            button(context, contentLeft, y, bw, rowH, mouseX, mouseY,
                if (p.alpha) 0xCC7A38C6.toInt() else 0xBB3A4056.toInt(),
                if (p.alpha) "Alpha: เปิด" else "Alpha: ปิด") {
                EvClientState.set("reward_set", "alpha", !p.alpha, *ids(index))
            }
            if (!p.alpha && p.alphaChance > 0) {
                context.method_51433(field_22793, EvUi.trimW("§7สุ่ม Alpha §f${p.alphaChance}%", bw * 2),
                    contentLeft + bw + 4, EvUi.centerY(y, rowH), 0xC8C8CC, false)
            }
            y += rowH + 4
        }

        // The picker is drawn inline under its own row, pushing the rows below it down.
        if (picking == index) y = picker(context, mouseX, mouseY, index, y, w)

        return y + 4
    }

    /**
     * Inventory grid: clicking a stack sends it, encoded, as this reward's
     * item together with its count.
     */
    private fun picker(context: class_332, mouseX: Int, mouseY: Int, index: Int, top: Int, w: Int): Int {
        var y = top
        // Without a player no grid is drawn and the row height does not grow.
        val player = field_22787?.field_1724 ?: return y
        context.method_51433(field_22793, "§7เลือกจากกระเป๋าของคุณ", contentLeft, y, 0xC8C8CC, false); y += 11
        val cell = 19
        val perRow = (w / cell).coerceAtLeast(1)
        // main inventory slots 9..35 first, then the hotbar 0..8
        val slots = (9..35) + (0..8)
        slots.forEachIndexed { i, slot ->
            val stack = player.method_31548().method_5438(slot)
            if (stack.method_7960()) return@forEachIndexed
            // With w = 422, perRow is 22, so position 25 lands in column 3 of row 1.
            val col = i % perRow; val row = i / perRow
            val x = contentLeft + col * cell; val cy = y + row * cell
            context.method_25294(x, cy, x + cell - 2, cy + cell - 2, 0x33000000)
            context.method_51427(stack, x + 1, cy + 1)
            context.method_51431(field_22793, stack, x + 1, cy + 1)
            rowHit(x, cy, cell - 2, cell - 2, contentTop, contentBottom) {
                val snbt = encode(stack)
                // A blank encoding means the stack could not be serialized, and nothing is sent.
                if (snbt.isBlank()) { status = "§cไอเทมนี้ส่งไม่ได้"; return@rowHit }
                val okItem = EvClientState.set("reward_set", "item", snbt, *ids(index))
                if (!okItem) { status = "§cข้อมูลไอเทมนี้ใหญ่เกินส่ง — ลองไอเทมอื่น"; return@rowHit }
                // The count is sent only after the item request is accepted, and the picker closes
                // only then.
                EvClientState.set("reward_set", "count", stack.method_7947(), *ids(index))
                picking = -1
                status = "§aตั้งไอเทมรางวัลแล้ว"
            }
        }
        // Rows are counted over all 36 slots, empty or not: 36 slots at 22 per row give 2 rows, or
        // 38 + 4 pixels.
        val rows = (slots.size + perRow - 1) / perRow
        return y + rows * cell + 4
    }

    /**
     * Encodes a stack derived from the clicked one with the argument 1, using the world's registry
     * lookup; the real count is sent separately. A missing world or any exception yields "", which
     * picker reports as unsendable.
     */
    private fun encode(stack: class_1799): String = try {
        val lookup = field_22787?.field_1687?.method_30349() ?: return ""
        val one = stack.method_46651(1)
        one.method_57358(lookup).toString()
    } catch (e: Exception) { "" }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // Only vertical wheel movement is used, and the event always counts as handled.
        smooth.wheel(vAmount); return true
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Done returns to the parent screen; edits have already been sent as they were made.
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY,
            0xEE3478D8.toInt(), "Done") { back() }
    }
}
