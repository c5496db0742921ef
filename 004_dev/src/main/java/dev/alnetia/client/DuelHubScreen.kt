/*
 * Draws the duel hub inside the panel from DuelScreenBase: a row of mode cards, one line of player
 * stats, a scrolling list of rooms for the selected mode, and a footer for the player's own room.
 * Everything shown is read from DuelState on each draw. The only local state is the selected mode
 * id and the GridScroller offset, which resets when the mode changes. drawContent runs the four
 * sections top to bottom, registering clickable areas through hits and btn and tooltips through
 * tip as it draws. Button actions call DuelState.send and set status, and drag, release and wheel
 * input go to the scroller before the base class.
 */
package dev.alnetia.client

import dev.bridenex.client.BpUi
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Duel hub: mode cards with their arena capacity, player stats, the open-room
 * list with per-entry wager, prize and join state, and a footer for your own
 * active match.
 */
@Environment(EnvType.CLIENT)
class DuelHubScreen(parent: class_437?) : DuelScreenBase("Duel", parent) {

    override val heading = "\u00A76Duel"
    override val panelH = 262

    /**
     * Falls back to "cobblemon" when no modes are loaded yet; onStateChanged picks a valid id once
     * modes arrive.
     */
    private var mode = DuelState.modes.firstOrNull()?.id ?: "cobblemon"

    // rooms list
    private val rowH = 24
    private val visRows = 4
    /**
     * One column, visRows visible rows of rowH pixels; the list drawing and every input handler
     * below share this one instance.
     */
    private val bar = GridScroller(1, visRows, rowH)

    private val innerX get() = px + pad
    private val innerW get() = panelW - pad * 2

    // vertical layout
    private val cardsY get() = contentTop
    /**
     * Sections stack down from contentTop: cards 34 high, stats 40 below the cards, room header 14
     * below that, list 20 below the header and visRows * rowH = 96 high.
     */
    private val infoY get() = cardsY + 40
    private val headY get() = infoY + 14
    private val listTop get() = headY + 20
    private val listH get() = visRows * rowH
    /**
     * The footer is anchored to contentBottom, not stacked under the list.
     */
    private val matchY get() = contentBottom - 26

    override fun onStateChanged() {
        // Keeps the selection valid after a state refresh. If the selected id is gone it takes the
        // first mode. With no modes at all it keeps the old id, so no cards draw and the list
        // filters on that old id.
        if (DuelState.modes.none { it.id == mode }) {
            mode = DuelState.modes.firstOrNull()?.id ?: mode
        }
    }

    override fun drawContent(ctx: class_332, mouseX: Int, mouseY: Int) {
        drawModes(ctx, mouseX, mouseY)
        drawInfo(ctx)
        drawRooms(ctx, mouseX, mouseY)
        drawMyMatch(ctx, mouseX, mouseY)
    }

    // ---- Duel modes ----
    // Tooltip for a mode card: what you fight, at what level, and its timers.
    private fun modeTip(id: String, ready: Boolean): List<String> {
        // Only "cobblemon" and "pvp_rental" have their own text; every other id gets the last
        // block.
        val body = when (id) {
            "cobblemon" -> listOf(
                "\u00A77ดวลโปเกม่อน 1v1 ตามกติกาที่เลือก",
                "\u00A77ทุกตัวถูกปรับเป็น \u00A7fLv ${DuelState.battleLevel} \u00A77เท่ากันหมด",
                "\u00A78โปเกม่อนจริงของคุณไม่ถูกแก้เลเวล")
            "pvp_rental" -> listOf(
                "\u00A77PvP ด้วยชุดมาตรฐานที่แอดมินตั้งไว้",
                "\u00A77ของในตัวถูกเก็บไว้ และคืนให้ครบตอนจบ",
                "\u00A78เปิดหีบ/ทิ้งของระหว่างดวลไม่ได้")
            else -> listOf(
                "\u00A77PvP ด้วยของตัวเอง",
                "\u00A77กระเป๋าถูกถอดชั่วคราว กันล้วงของ",
                "\u00A78ตายในดวลไม่ดรอปของ")
        }
        // Fight timer and countdown are per mode.
        val poke = id == "cobblemon"
        // One flag picks both values: the fight timer is shown as the raw number before the
        // minutes word, and the countdown goes through clockText.
        val clocks = "\u00A77เวลาสู้ \u00A7f" +
            (if (poke) DuelState.pokeTimer else DuelState.pvpTimer) +
            " นาที \u00A78\u00B7 \u00A77นับถอยหลัง \u00A7f" +
            DuelState.clockText(if (poke) DuelState.pokePrep else DuelState.pvpPrep)
        val full = body + clocks
        // A mode without an arena gets one extra red line at the end.
        return if (ready) full
               else full + "\u00A7cยังไม่มีสนามสำหรับโหมดนี้ / no arena set"
    }

    private fun drawModes(ctx: class_332, mouseX: Int, mouseY: Int) {
        val modes = DuelState.modes
        if (modes.isEmpty()) return
        val gap = 4
        // Splits the inner width evenly after the gaps. For example, innerW 300 with 3 modes gives
        // (300 - 8) / 3 = 97, and integer division can leave up to size - 1 pixels spare at the
        // right.
        val cw = (innerW - gap * (modes.size - 1)) / modes.size
        val ch = 34
        modes.forEachIndexed { i, m ->
            val x = innerX + i * (cw + gap)
            val sel = m.id == mode
            val hov = BpUi.hovering(mouseX, mouseY, x, cardsY, cw, ch)
            GameUi.inset(ctx, x, cardsY, cw, ch, hov || sel)
            // A 2-pixel gold strip on top marks the selected card, and a 2-pixel red strip on the
            // left marks a mode with no arena.
            if (sel) ctx.method_25294(x, cardsY, x + cw, cardsY + 2, 0xFFF2C94C.toInt())
            if (!m.ready) ctx.method_25294(x, cardsY, x + 2, cardsY + ch, BpUi.RED)

            GameUi.centerText(ctx, field_22793, field_22793.method_27523(m.name, cw - 8), x, cardsY + 5, cw, 9,
                if (sel) 0xFFF2C94C.toInt() else 0xFFFFFF)
            // Counts rooms of this card's mode across all rooms that are not queued, whichever
            // mode is selected.
            val waiting = DuelState.rooms.count { it.mode == m.id && !it.queued }
            // Capacity, or a warning when the mode has no arena.
            val sub = if (!m.ready) "ไม่มีสนาม"
                      else "รอ $waiting \u00B7 สนาม ${m.free}/${m.arenas}"
            GameUi.centerText(ctx, field_22793, field_22793.method_27523(sub, cw - 8), x, cardsY + 19, cw, 9,
                if (!m.ready) 0xD04A42 else 0x8A8A92)

            // Switching mode resets the scroller so the new list starts at the top. Clicking the
            // current mode only plays the click.
            hits.add(DuelScreenBase.Hit(x, cardsY, cw, ch) {
                BpUi.click()
                if (mode != m.id) { mode = m.id; bar.reset() }
            })
            // Explain the mode before the click happens: what it is, where the
            // levels go, where the timer goes.
            tip(x, cardsY, cw, ch, modeTip(m.id, m.ready))
        }
    }

    // ---- Player stats ----
    private fun drawInfo(ctx: class_332) {
        val parts = ArrayList<String>()
        parts.add("\u00A77ภาษี \u00A7f${DuelState.taxPercent}%")
        parts.add("\u00A77เดิมพัน \u00A7f${DuelState.money(DuelState.minWager)}\u00A77-\u00A7f${DuelState.money(DuelState.maxWager)}")
        // Only a nonzero profit is shown. A positive value gets a green "+", and a negative value
        // gets red colour but no added sign.
        val profit = when {
            DuelState.profit > 0 -> " \u00A7a+${DuelState.cash(DuelState.profit)}"
            DuelState.profit < 0 -> " \u00A7c${DuelState.cash(DuelState.profit)}"
            else -> ""
        }
        parts.add("\u00A77สถิติ \u00A7a${DuelState.wins}W \u00A77/ \u00A7c${DuelState.losses}L$profit")
        // The owed amount appears only when above zero, and the offline warning only when the
        // economy flag is false.
        if (DuelState.owed > 0) parts.add("\u00A7eค้างจ่าย ${DuelState.cash(DuelState.owed)}")
        if (!DuelState.economy) parts.add("\u00A7cEconomy offline")
        val line = parts.joinToString(" \u00A78\u00B7 ")
        // All parts are joined with a dim dot and drawn as one line limited to innerW - 4.
        BpUi.text(ctx, line, innerX + 2, infoY, BpUi.DIM, innerW - 4)
    }

    // ---- Room list ----
    private fun drawRooms(ctx: class_332, mouseX: Int, mouseY: Int) {
        // The list keeps queued rooms of this mode, but the title count only counts those still
        // open.
        val list = DuelState.rooms.filter { it.mode == mode }
        val m = DuelState.modes.firstOrNull { it.id == mode }
        val openCount = list.count { !it.queued }

        // header row: title, create button, admin button
        val createW = 96
        val adminW = 60
        val byH = 16
        // Buttons are laid out right to left. With innerX 10 and innerW 300, rx starts at 310. For
        // an op, adminX = 250, a 4-pixel gap brings rx to 246, and createX = 150. Otherwise
        // createX = 214 and adminX stays -1, unused.
        var rx = innerX + innerW
        val adminX = if (DuelState.op) { rx -= adminW; rx } else -1
        if (DuelState.op) rx -= 4
        rx -= createW
        val createX = rx
        // Can this player open a room at all?
        val teamLocked = DuelState.busy.isNotEmpty() ||
            (mode == "cobblemon" && DuelState.teamBlock.isNotEmpty())
        val arenaReady = m?.ready ?: false
        // Creating needs all four: no current room, a working economy, no team lock and an arena
        // for this mode.
        val canCreate = DuelState.myRoom == null && DuelState.economy && !teamLocked && arenaReady
        btn(ctx, mouseX, mouseY, createX, headY, createW, byH, "Create Room",
            if (canCreate) BpUi.B_AZURE else BpUi.B_OFF, canCreate) {
            field_22787?.method_1507(DuelCreateScreen(this, mode))
        }
        if (!canCreate) {
            // The reason shown is the first failing check in the same order as canCreate. The
            // teamLocked branch is only reached through teamBlock, because busy is handled first.
            // The else branch covers a mode with no arena.
            val tip = when {
                DuelState.myRoom != null -> listOf("\u00A7cคุณอยู่ในห้องดวลอยู่แล้ว")
                !DuelState.economy -> listOf("\u00A7cระบบเศรษฐกิจไม่พร้อมใช้งาน")
                DuelState.busy.isNotEmpty() -> DuelState.busy
                teamLocked -> listOf("\u00A7cทีมของคุณเปิดห้องไม่ได้ / your team cannot open a room:") +
                    DuelState.teamBlock.map { "  $it" }
                else -> listOf("\u00A7cโหมดนี้ยังไม่มีสนาม — บอกแอดมินให้ตั้งสนามก่อน")
            }
            tip(createX, headY, createW, byH, tip)
        } else if (m != null && (m.free == 0 || m.queue > 0)) {
            // It opens fine — say what happens next while the arenas are busy.
            tip(createX, headY, createW, byH, listOf(
                "\u00A7eตอนนี้สนามไม่ว่าง / arenas are busy",
                "\u00A77เปิดห้องได้ปกติ แต่พอมีคนกด Join จะเข้าคิวรอสนามก่อน",
                "\u00A77ระหว่างอยู่ในคิวออกได้ตลอด คืนเงินทั้งคู่"))
        }
        if (DuelState.op) {
            btn(ctx, mouseX, mouseY, adminX, headY, adminW, byH, "Admin", BpUi.B_VIOLET) {
                field_22787?.method_1507(DuelAdminScreen(this))
            }
        }
        // The title may run until 8 pixels before the Create button.
        val titleW = createX - innerX - 8
        // The queue count is added only for a ready mode with a queue above zero.
        val queued = if (m != null && m.ready && m.queue > 0)" \u00A78\u00B7 \u00A7eคิว ${m.queue}" else ""
        BpUi.text(ctx, "\u00A76OPEN ROOMS ($openCount)$queued", innerX + 2, BpUi.centerY(headY, byH), BpUi.TEXT, titleW)

        // room rows in a sunken well, scrolled by the shared grid scroller
        GameUi.well(ctx, innerX, listTop - 2, innerW, listH + 4)
        // With no rooms, two centred hint lines fill the well and the scroller is told there are
        // zero rows.
        if (list.isEmpty()) {
            val ty = BpUi.centerY(listTop, listH, 2)
            BpUi.textCenter(ctx, "\u00A78ยังไม่มีใครเปิดห้องโหมดนี้", innerX, ty, BpUi.FAINT, innerW)
            BpUi.textCenter(ctx, "\u00A78กด Create Room เพื่อเปิดเอง", innerX, ty + field_22793.field_2000, BpUi.FAINT, innerW)
            bar.update(0)
        } else {
        // update must run before bar.active is read. When the bar is active, cards lose 6 pixels
        // so the scrollbar fits at the right edge.
        bar.update(list.size)
        val cardW = innerW - 6 - if (bar.active) 6 else 0
        val clipTop = listTop
        val clipBot = listTop + listH
        // Clip every part of a row — card, name, prize and button — to the list area.
        clip(ctx, innerX + 1, clipTop, innerX + innerW - 1, clipBot)
        val joinW = 54
        // The range 0..visRows draws visRows + 1 rows, because a sub-pixel offset can expose part
        // of one more row at the bottom. getOrNull stops the loop at the end of the list.
        for (i in 0..visRows) {
            val r = list.getOrNull(i + bar.firstRow) ?: break
            val x = innerX + 3
            // Rows shift up by the scroller's pixel offset. For example, firstRow 2 and subPx 10
            // draw list[2] with its top 10 pixels above listTop, hidden by the clip.
            val ry = listTop + i * rowH - bar.subPx
            val cardH = rowH - 3
            // Hover is tested against the visible slice vy1..vy2, so the clipped part of a card
            // does not react to the mouse.
            val vy1 = maxOf(ry, clipTop)
            val vy2 = minOf(ry + cardH, clipBot)
            val hov = mouseX >= x && mouseX < x + cardW && mouseY >= vy1 && mouseY < vy2
            card(ctx, x, ry, cardW, cardH, hov, false, if (r.mine) BpUi.GOLD else if (r.queued) BpUi.WARN else BpUi.AZURE)

            // Laid out from the card's right edge. With x = 13 and cardW 288, the button sits at
            // 242. A 40-pixel price ends 8 before it at 194, and the name gets 194 - 13 - 14 = 167
            // pixels. The price width is capped at 96.
            val btnX = x + cardW - joinW - 5
            val priceTxt = DuelState.cash(r.wager)
            val priceW = field_22793.method_1727(priceTxt).coerceAtMost(96)
            val priceX = btnX - 8 - priceW
            val nameW = priceX - x - 14

            val lineY = BpUi.centerY(ry, cardH, 2)
            val title = if (r.queued) "\u00A7f${r.host} \u00A77vs \u00A7f${r.challenger}"
                        else "\u00A7f${r.host}"
            BpUi.text(ctx, title, x + 8, lineY, BpUi.TEXT, nameW)
            val sub = when {
                // A queued room shows its queue position and time. A "cobblemon" room shows shape,
                // format ("-" when blank) and prize. Other modes show only the prize.
                r.queued -> "\u00A7eคิว #${r.queuePos} \u00A78\u00B7 ${DuelState.clock(DuelState.queueSeconds(r))}"
                r.mode == "cobblemon" -> {
                    val shape = r.shape
                    val fmt = r.format.ifBlank { "-" }
                    "\u00A78$shape \u00B7 $fmt \u00B7 ชนะได้ ${DuelState.money(r.prize)}"
                }
                else -> "\u00A78ชนะได้ / prize ${DuelState.money(r.prize)}"
            }
            BpUi.text(ctx, sub, x + 8, lineY + field_22793.field_2000, if (r.queued) BpUi.WARN else BpUi.FAINT, nameW)
            BpUi.textRight(ctx, "\u00A7e$priceTxt", priceX, BpUi.centerY(ry, cardH), BpUi.GOLD, priceW)

            // Join needs a room that is not yours, no room of your own and the joinable flag.
            val canJoin = !r.mine && DuelState.myRoom == null && r.joinable
            val joinH = 15
            val by = ry + (cardH - joinH) / 2
            // The button only takes input while it sits fully inside the list area.
            val live = by >= clipTop && by + joinH <= clipBot
            // Button label by room state.
            val label = when {
                r.mine -> "Yours"
                r.queued -> "Queued"
                !r.joinable -> "Locked"
                r.willQueue -> "Queue"
                else -> "Join"
            }
            // The colour is off whenever Join is not allowed, even when the label reads Queue or
            // Join.
            btn(ctx, if (live) mouseX else -1, if (live) mouseY else -1, btnX, by, joinW, joinH,
                label, if (!canJoin) BpUi.B_OFF else if (r.willQueue) BpUi.B_AMBER else BpUi.B_GREEN,
                canJoin && live) {
                DuelState.send("join", r.id)
                // status is set only when the join will enter the arena queue.
                if (r.willQueue) status = "\u00A7eสนามเต็ม — เข้าคิวแล้ว / queued for an arena"
            }

            // Tooltip over the visible part of the card.
            if (vy2 > vy1) tip(x, vy1, cardW, vy2 - vy1, roomTip(r, canJoin))
        }
        // Closes the clip opened before the loop, so the scrollbar is drawn without it.
        ctx.method_44380()
        bar.render(ctx, innerX + innerW - 6, listTop, listH, mouseX, mouseY)
        }
    }

    // ---- Your active match (always visible) ----
    private fun drawMyMatch(ctx: class_332, mouseX: Int, mouseY: Int) {
        val my = DuelState.myRoom
        val y = matchY
        val h = 24
        GameUi.inset(ctx, innerX, y, innerW, h)
        // The footer is always drawn. Its left strip is dark with no room and gold with one.
        ctx.method_25294(innerX, y, innerX + 2, y + h, if (my == null) 0xFF303036.toInt() else 0xFFF2C94C.toInt())

        val bw = 90
        // The action button is 90 wide and 5 pixels from the right, and the status text stops 14
        // pixels before it.
        val bx = innerX + innerW - 5 - bw
        val by = y + (h - 16) / 2

        if (my == null) {
            BpUi.text(ctx, "\u00A77แมตช์ของฉัน \u00A78\u00B7 ยังไม่ได้อยู่ในห้อง / not in a room",
                innerX + 8, BpUi.centerY(y, h), BpUi.DIM, innerW - 16)
            return
        }

        val waiting = my.state == "WAITING"
        // Arena queue, waiting for an opponent, countdown or fighting.
        val state = when {
            my.queued -> "\u00A7eคิวที่ ${my.queuePos} \u00A78\u00B7 ${DuelState.clock(DuelState.queueSeconds(my))}"
            waiting -> "\u00A77รอคู่ต่อสู้ / waiting"
            my.prep -> "\u00A7eนับถอยหลัง / countdown"
            else -> "\u00A7aกำลังแข่ง / fighting"
        }
        BpUi.text(ctx, "\u00A76แมตช์ของฉัน \u00A7f${my.modeName} \u00A7e${DuelState.cash(my.wager)} \u00A78\u00B7 $state",
            innerX + 8, BpUi.centerY(y, h), BpUi.TEXT, bx - innerX - 14)

        // A queued room offers Leave Queue. A waiting room offers Cancel only to its host. Any
        // other non-waiting state offers Forfeit. A waiting non-host gets no button.
        if (my.queued) {
            // Cancel just leaves the queue.
            btn(ctx, mouseX, mouseY, bx, by, bw, 16, "Leave Queue", BpUi.B_AMBER) {
                DuelState.send("cancel")
                status = "\u00A77ออกจากคิวแล้ว คืนเงินทั้งคู่ / left the queue"
            }
            // Leaving refunds both sides; also show who you are waiting on.
            val opponent = if (my.isHost) my.challenger else my.host
            tip(bx, by, bw, 16, listOf(
                "\u00A77ออกจากคิว — \u00A7aคืนเงินทั้งคู่ ไม่นับเป็นแพ้",
                "\u00A78คู่ต่อสู้: \u00A7f${opponent.ifBlank { "?" }}",
                "\u00A78ไม่ต้องยืนรอ ไปทำอย่างอื่นได้ พอถึงคิวระบบจะพาเข้าสนามเอง"))
        } else if (waiting && my.isHost) {
            btn(ctx, mouseX, mouseY, bx, by, bw, 16, "Cancel Room", BpUi.B_RED) {
                DuelState.send("cancel")
                status = "\u00A77ยกเลิกห้องแล้ว / cancelled"
            }
        } else if (!waiting) {
            // Forfeit once the room is no longer waiting for an opponent.
            btn(ctx, mouseX, mouseY, bx, by, bw, 16, "Forfeit", BpUi.B_RED) {
                DuelState.send("forfeit")
                status = "\u00A7cยอมแพ้แล้ว / forfeited"
            }
            tip(bx, by, bw, 16, listOf(
                "\u00A7cยอมแพ้ทันที",
                "\u00A77คู่ต่อสู้ได้เงินกองทั้งหมด"))
        }
    }

    /**
     * Everything worth knowing about a room before pressing Join.
     */
    private fun roomTip(r: DuelRoomView, canJoin: Boolean): List<String> {
        // Lines are built top-down and the method returns at the first case that decides the
        // outcome, so later lines only appear for joinable candidates.
        val out = mutableListOf<String>()
        out.add(if (r.queued) "\u00A7f${r.host} \u00A77vs \u00A7f${r.challenger}" else "\u00A7f${r.host}")
        out.add("\u00A77โหมด \u00A7f${r.modeName}")
        out.add("\u00A77เดิมพัน \u00A7e${DuelState.cash(r.wager)}")
        out.add("\u00A77ชนะได้ \u00A7a${DuelState.cash(r.prize)} \u00A78(หักภาษี ${DuelState.taxPercent}%)")

        // Already matched up and waiting for an arena.
        if (r.queued) {
            out.add("\u00A7eรอสนามอยู่ คิวที่ ${r.queuePos} \u00A78\u00B7 ${DuelState.clock(DuelState.queueSeconds(r))}")
            out.add("\u00A78จับคู่กันแล้ว เข้าไม่ได้ / already matched up")
            return out
        }
        if (r.mode == "cobblemon") {
            // Any team size of 6 or more counts as 6, and anything else as 4, so 5 becomes 4.
            val sides = if (r.teamSize >= 6) 6 else 4
            out.add("\u00A77รูปแบบ \u00A7f${if (r.doubles) "Double" else "Single"}\u00A77 \u00B7 ลง \u00A7f$sides\u00A77 ตัว")
            out.add("\u00A78ต้องมีโปเกม่อนอย่างน้อย $sides ตัวถึงจะเข้าได้")
        }
        if (r.format.isNotBlank()) {
            // An unknown format id is shown raw and has no tip lines.
            val f = DuelState.formats.firstOrNull { it.id == r.format }
            out.add("\u00A77กติกา \u00A7f${f?.name ?: r.format}")
            f?.tip?.forEach { out.add("  $it") }
        }
        // Your own room, or being in another room, ends the tooltip before block reasons are
        // listed.
        if (r.mine) { out.add("\u00A78ห้องของคุณเอง"); return out }
        if (DuelState.myRoom != null) { out.add("\u00A78คุณอยู่ในห้องอื่นอยู่แล้ว"); return out }
        if (r.block.isNotEmpty()) {
            out.add("\u00A7cเข้าห้องนี้ไม่ได้ / cannot enter:")
            r.block.forEach { out.add("  $it") }
            out.add("\u00A77แก้ทีมแล้วปุ่มจะกดได้เอง / fix your team and the button unlocks")
            return out
        }
        // One question: what does this press actually do?
        if (canJoin && r.willQueue) {
            out.add("\u00A7eสนามเต็มตอนนี้ — กดแล้วจะเข้าคิวรอสนาม")
            out.add("\u00A77เงินเดิมพันถูกกันทันทีเหมือนกัน / wager is escrowed now")
            out.add("\u00A77พอสนามว่างระบบจะพาเข้าสนามเอง ไม่ต้องยืนรอ")
            out.add("\u00A77ออกจากคิวได้ตลอด คืนเงินทั้งคู่ ไม่นับเป็นแพ้")
            return out
        }
        out.add(if (canJoin) "\u00A7aกด Join เพื่อเข้าร่วม — เงินจะถูกกันทันที"
                else "\u00A78เข้าร่วมไม่ได้ตอนนี้")
        return out
    }

    // ---- input ----
    override fun clickedExtra(mouseX: Double, mouseY: Double): Boolean {
        // Only the scroller takes extra clicks here; its result tells the base whether the click
        // was used.
        return bar.clicked(mouseX, mouseY)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The drag position is divided by sc before reaching the scroller, and only Y is passed;
        // unused drags fall through to the base.
        if (bar.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A release the scroller consumes stops here, so the base does not also handle it.
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }
    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        // Only vertical wheel movement scrolls the list; anything it ignores goes to the base.
        if (bar.scrolled(vAmt)) return true
        return super.method_25401(mouseX, mouseY, hAmt, vAmt)
    }
}
