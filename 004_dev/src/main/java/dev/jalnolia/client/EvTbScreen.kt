/*
 * Draws a live status panel for a three-team battle from the JSON state held by EvTbClient, and
 * redraws it every frame. drawBody is the only entry point. It stacks the banner, the team cards
 * and an action box from top to bottom inside a clipped, scrollable area. Each section takes a y
 * and returns the y just below it. Heights measured in one frame set the scroll range and the
 * action-box background for the next frame. Buttons send requests through EvClientState or open
 * child screens with this screen as parent, and pick selections persist across frames in two maps.
 */
package dev.jalnolia.client

import com.google.gson.JsonObject

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class EvTbScreen(parent: class_437? = null) : EvBaseScreen("Random Team Battle", parent) {

    override fun panelWidth() = 440
    /**
     * Caps content at 330 px, but uses availableContentH() whenever that is smaller.
     */
    override fun contentHeight() = 330.coerceAtMost(availableContentH())

    /**
     * Current scroll offset in pixels, read from smooth at the start of each drawBody.
     */
    private var scroll = 0
    /**
     * Unscrolled content height from the previous frame, so the scroll limit always lags one frame
     * behind.
     */
    private var measured = 0
    /**
     * Set by actionBox before action() runs; text() and every action button draw at actionX.
     */
    private var actionX = 0; private var actionW = 0
    /**
     * Action-box height from the previous frame. The background is drawn with this old value
     * before the new contents are measured, so a size change appears one frame later.
     */
    private var actionH = 60

    // ผู้เล่นที่ติ๊กไว้ของแต่ละทีม — เก็บไว้ข้ามการวาดใหม่
    private val ticked = HashMap<Int, MutableList<String>>()
    /**
     * Keyed by team index and holding "round/size". When this key differs, that team's entry in
     * ticked is dropped.
     */
    private val tickedRound = HashMap<Int, String>() // กันค้างข้ามรอบ

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // With no state, only the centered message is drawn. The scrollbar is skipped and measured
        // keeps its old value.
        val s = EvTbClient.state ?: run {
            GameUi.centerText(ctx, field_22793, "ไม่มีเกม Team Battle ที่คุณอยู่ตอนนี้",
                contentLeft, contentTop, contentW, contentBottom - contentTop, 0x8A8A92)
            return
        }
        // Leaves 8 px on the right for the scrollbar drawn at contentLeft + w + 3.
        val w = contentW - 8
        val top = contentTop
        val bottom = contentBottom
        // Floored at 20 so a very short window never gives a zero or negative view.
        val viewH = (bottom - top).coerceAtLeast(20)
        // Bounds scrolling by the last frame's overflow. For example, measured 500 and viewH 300
        // give a maximum of 200; content shorter than the view gives 0.
        scroll = smooth.tick((measured - viewH).coerceAtLeast(0))

        // Covers the panel interior between top and bottom, and is closed by the method_44380 call
        // after the clipped block.
        ctx.method_44379(panelX + 1, top, panelX + panelW - 1, bottom)
        // Starting above top by scroll moves all sections up together.
        var y = top + 2 - scroll
        clipped(top, bottom) {
            y = banner(ctx, s, y, w)
            y = teamsRow(ctx, s, y, w)
            y += 6
            y = actionBox(ctx, mouseX, mouseY, s, y, w)
        }
        ctx.method_44380()

        // Adds scroll back to get the unscrolled height. For example, top 40, scroll 100 and a
        // final y of 380 give measured 440.
        measured = y + scroll - top
        // Dragging the scrollbar feeds smooth.drag, and the next frame reads the result through
        // smooth.tick.
        scrollbar(ctx, contentLeft + w + 3, top, viewH, measured,
            viewH, scroll) { smooth.drag(it) }
    }

    /**
     * Always draws at actionX, so it suits only the action box. It trims to w and returns a fixed
     * line advance of 11 for the caller to add.
     */
    private fun text(ctx: class_332, s: String, y: Int, w: Int, color: Int = 0xFFFFFF): Int {
        ctx.method_51433(field_22793, EvUi.trimW(s, w), actionX, y, color, false); return 11
    }

    // แบนเนอร์บน = เวลา + ช่วงเกม/ทีม/โหมด
    private fun banner(ctx: class_332, s: JsonObject, top: Int, w: Int): Int {
        // Fixed at 32 px, so callers continue at top + 38.
        val h = 32
        GameUi.inset(ctx, contentLeft, top, w, h)
        ctx.method_25294(contentLeft + 1, top + 1, contentLeft + w - 1, top + 2, 0xFFF2C94C.toInt())

        val x = contentLeft + 8
        val right = contentLeft + w - 8
        // A missing "left" becomes -1, which hides the timer. The phase name is then trimmed to
        // the full width less 8 px.
        val left = s.get("left")?.asLong ?: -1L
        val time = if (left >= 0) "เหลือ ${EvUi.short(left)}" else ""
        // The timer is right-aligned, and its width is taken out of the space left for the phase
        // name.
        val tw = if (time.isEmpty()) 0 else field_22793.method_1727(time)
        if (time.isNotEmpty())
            ctx.method_51433(field_22793, time, right - tw, top + 7, 0xF2C94C, false)
        ctx.method_51433(field_22793, EvUi.trimW("§f${phaseName(s)}", right - x - tw - 8),
            x, top + 7, 0xFFFFFF, false)

        // A negative team index shows a gray placeholder tag instead of the team gradient.
        val my = EvTbClient.myTeam()
        val tag = if (my >= 0) EvTbClient.gradient(my) else class_2561.method_43470("§7[ยังไม่มีทีม]")
        ctx.method_51439(field_22793, tag, x, top + 19, 0xFFFFFF, false)
        val mode = "§8" + s.get("teamMode")?.asString + " · " + s.get("monMode")?.asString
        // Places the mode text 6 px after the rendered width of the tag.
        ctx.method_51433(field_22793, mode, x + field_22793.method_27525(tag) + 6, top + 19, 0xFFFFFF, false)

        // Only an explicit true draws the red note, right-aligned on the second line.
        if (s.get("out")?.asBoolean == true) {
            val o = "คุณตกรอบแล้ว — ดูทีมต่อได้"
            ctx.method_51433(field_22793, o, right - field_22793.method_1727(o), top + 19, 0xE34B3B, false)
        }
        return top + h + 6
    }

    /**
     * Any phase not listed, including a missing one, falls through to the final label.
     */
    private fun phaseName(s: JsonObject) = when (s.get("phase")?.asString) {
        "PREP" -> "จัดปาร์ตี้ให้ตรงกติกา"
        "VOTE" -> "โหวตหัวสี"
        "COLOR" -> "แอดมินเลือกสีทีม"
        "DRAFT" -> "ดราฟต์ผู้เล่น · ตาทีม ${EvTbClient.CODE.getOrElse(s.get("draftTeam")?.asInt ?: 0) { "" }}${EvTbClient.NAMES.getOrElse(s.get("draftTeam")?.asInt ?: 0) { "?" }}"
        "CARDS" -> "เลือกโปเกม่อนจากการ์ด"
        "PLAN" -> "ช่วงวางแผน"
        "ROUNDS" -> roundName()
        else -> "จบเกม"
    }

    // ชื่อรอบ: คู่ที่แข่ง + ขั้นตอนปัจจุบัน
    private fun roundName(): String {
        // With no round data, a generic battle label is used.
        val r = EvTbClient.rounds() ?: return "การต่อสู้"
        val a = r.get("a")?.asInt ?: -1
        val b = r.get("b")?.asInt ?: -1
        // CHOOSE names only team a, because the opponent is not known yet.
        val roll = when (r.get("roll")?.asString) {
            "CHOOSE" -> "ทีม ${teamLabel(a)} เลือกคู่แข่งเอง"
            "LEADERS" -> "หัวสีสู้กันเอง ${teamLabel(a)} vs ${teamLabel(b)}"
            else -> "${teamLabel(a)} vs ${teamLabel(b)}"
        }
        val stage = when (r.get("stage")?.asString) {
            "BATTLE" -> "กำลังสู้"
            "PICK" -> "เลือกคนลงสู้"
            "LEAD" -> "เลือกตัวแรก"
            "WHEEL" -> "วงล้อ"
            "TOKEN" -> "หัวสีตัดสินใจใช้โบนัส"
            "ROLL" -> "สุ่มคู่"
            else -> "รอรอบถัดไป"
        }
        // A missing round number shows as 0.
        return "รอบที่ ${r.get("round")?.asInt ?: 0} · $roll §7· $stage"
    }

    /**
     * Indexes CODE and NAMES only for 0..2 and gives "?" otherwise. The trailing §f resets the
     * color for any text that follows.
     */
    private fun teamLabel(t: Int) = if (t in 0..2)
        "${EvTbClient.CODE[t]}${EvTbClient.NAMES[t]}§f" else "?"

    // จำนวนบรรทัดรายชื่อของทีม (+1 ถ้าหัวสีไม่อยู่ในรายชื่อสมาชิก)
    private fun teamLines(t: JsonObject): Int {
        val leader = t.get("leader")?.asString ?: ""
        val members = t.getAsJsonArray("members")
        // Adds one line only when a leader is set, the members array exists and no member uuid
        // matches the leader. For example, 3 members plus an outside leader give 4 lines. A
        // missing array adds nothing.
        val n = (members?.size() ?: 0) +
            if (leader.isNotBlank() && members?.none { it.asJsonObject.get("uuid")?.asString == leader } == true) 1 else 0
        // At least one line, so an empty team still reserves a row.
        return n.coerceAtLeast(1)
    }

    // การ์ดทีม 3 ใบ = สรุป
    private fun teamsRow(ctx: class_332, s: JsonObject, top: Int, w: Int): Int {
        val teams = EvTbClient.teams()
        // Three columns with two 4 px gaps. For example, w 428 gives colW 140.
        val colW = (w - 8) / 3
        // Every card uses the tallest team's line count: 29 for the header and stats, 10 per line,
        // and 6 of padding. For example, 4 lines give 75.
        val cardH = 29 + (teams.maxOfOrNull { teamLines(it.asJsonObject) } ?: 1) * 10 + 6
        val my = EvTbClient.myTeam()
        teams.forEachIndexed { i, el ->
            val t = el.asJsonObject
            // Column position, color, name and the YOU check all come from the array index i, not
            // from the team's "idx" field.
            val x = contentLeft + i * (colW + 4)
            val col = EvTbClient.teamColor(i)
            val out = t.get("out")?.asBoolean == true
            GameUi.inset(ctx, x, top, colW, cardH, i == my)
            GameUi.soft(ctx, x + 1, top + 1, x + colW - 1, top + 16,
                GameUi.shade(0xFF000000.toInt() or col, if (out) 0.30f else 0.55f), 1.15f, 0.85f)
            // ORing with 0xFF000000 forces the team color opaque for the separator line.
            ctx.method_25294(x + 1, top + 16, x + colW - 1, top + 17, 0xFF000000.toInt() or col)

            ctx.method_51439(field_22793, EvTbClient.gradient(i, EvTbClient.NAMES[i]),
                x + 6, top + 5, 0xFFFFFF, true)
            if (i == my) ctx.method_51433(field_22793, "YOU", x + colW - 6 - field_22793.method_1727("YOU"),
                top + 5, 0xF2C94C, false)

            var y = top + 20
            // Eliminated teams show their place. Otherwise lives are shown, plus a right-aligned
            // bonus count only when tokens > 0.
            if (out) {
                ctx.method_51433(field_22793, "ตกรอบ #${t.get("place")?.asInt ?: 0}", x + 6, y, 0xE34B3B, false)
            } else {
                ctx.method_51433(field_22793, "♥ ${t.get("lives")?.asInt ?: 0}", x + 6, y, 0xFF6B6B, false)
                val tok = t.get("tokens")?.asInt ?: 0
                if (tok > 0) {
                    val tk = "+$tok โบนัส"
                    ctx.method_51433(field_22793, tk, x + colW - 6 - field_22793.method_1727(tk), y, 0xF2C94C, false)
                }
            }
            // Member rows start at top + 33 and take 10 px each, which matches the 29 + 10n + 6
            // used for cardH.
            y += 13
            val leader = t.get("leader")?.asString ?: ""
            t.getAsJsonArray("members")?.forEach { m ->
                val mo = m.asJsonObject
                val u = mo.get("uuid")?.asString ?: ""
                val nm = mo.get("name")?.asString ?: "?"
                // An eliminated member is grayed even if they are the leader; otherwise the leader
                // is gold with a star.
                val oCol = when {
                    mo.get("out")?.asBoolean == true -> "§8"
                    u == leader -> "§6"
                    else -> "§f"
                }
                ctx.method_51433(field_22793, EvUi.trimW("$oCol${if (u == leader) "★ " else ""}$nm", colW - 12),
                    x + 6, y, 0xFFFFFF, false)
                y += 10
            }
            // หัวสีที่ไม่อยู่ในรายชื่อสมาชิก แสดงไว้ใต้รายชื่อ
            if (leader.isNotBlank() &&
                t.getAsJsonArray("members")?.none { it.asJsonObject.get("uuid")?.asString == leader } == true) {
                ctx.method_51433(field_22793, EvUi.trimW("§6★ แอดมินหัวสี", colW - 12), x + 6, y, 0xFFFFFF, false)
            }
        }
        // Returns just below the cards; drawBody adds a further 6 before the action box.
        return top + cardH + 2
    }

    // กล่องสิ่งที่ต้องทำ วาดตามช่วงเกมปัจจุบัน
    private fun actionBox(ctx: class_332, mx: Int, my: Int, s: JsonObject, top: Int, w: Int): Int {
        GameUi.inset(ctx, contentLeft, top, w, actionH)
        GameUi.header(ctx, field_22793, "Your action", contentLeft + 8, top + 6)
        GameUi.divider(ctx, contentLeft + 6, contentLeft + w - 6, top + 17)
        // Must be set before action() runs, since text() and all action buttons read actionX.
        actionX = contentLeft + 8
        actionW = w - 16

        // Content starts 22 px down, below the header and the divider at +17.
        val end = action(ctx, mx, my, s, top + 22, actionW)
        // Floored at 40. For example, end = top + 70 gives 74, which is used for the next frame's
        // background.
        actionH = (end - top + 4).coerceAtLeast(40)
        return top + actionH + 2
    }

    private fun action(ctx: class_332, mx: Int, my: Int, s: JsonObject, top: Int, w: Int): Int {
        var y = top
        // Each branch advances y by what it drew, and the team buttons are always added after the
        // branch.
        when (s.get("phase")?.asString) {
            "ROUNDS" -> y = roundBox(ctx, mx, my, y, w)

            "PREP" -> {
                // A blank or missing myProblem means the player's party already meets the rules.
                val p = s.get("myProblem")?.asString ?: ""
                y += text(ctx, if (p.isBlank()) "§aปาร์ตี้ของคุณผ่านกติกาแล้ว"
                else "§cปาร์ตี้ยังไม่ผ่าน: §f$p", y, w)
                val bad = s.getAsJsonArray("notReady")
                // The not-ready list and the waiting note appear only when notReady is present and
                // non-empty.
                if (bad != null && bad.size() > 0) {
                    y += text(ctx, "§eยังไม่ปรับ ${bad.size()} คน: §f${bad.joinToString(", ") { it.asString }}", y, w)
                    y += text(ctx, "§8เกมจะไปต่อเมื่อทุกคนผ่านกติกา", y, w)
                }
            }

            "CARDS" -> {
                // No pending card means this player has finished picking, so only a waiting line
                // is shown.
                if (EvTbClient.card() != null) {
                    button(ctx, actionX, y, 160, 18, mx, my, 0xCC1EA64C.toInt(), "Open Card") {
                        field_22787?.method_1507(EvTbCardScreen(this))
                    }
                    y += 22
                } else {
                    y += text(ctx, "§7เลือกครบแล้ว — รอคนอื่น", y, w)
                }
            }

            "VOTE" -> y = voteBox(ctx, mx, my, s, y, w)

            // แอดมินเลือกสีทีม
            "COLOR" -> {
                // Only admins get the three color buttons; everyone else sees a waiting line.
                if (EvTbClient.isAdmin()) {
                    y += text(ctx, "§7เลือกสีทีมของคุณ", y, w)
                    val colors = s.getAsJsonObject("colors")
                    // colors maps a uuid to a team index. The player's own choice is -1 until set,
                    // and that choice is highlighted green.
                    val mine = colors?.get(EvTbClient.myUuid())?.asInt ?: -1
                    val bw = (w - 8) / 3
                    for (t in 0..2) {
                        // A color counts as taken when any other uuid holds it. The player's own
                        // entry is excluded, so re-picking stays possible, and !taken is passed to
                        // the button's boolean parameter.
                        val taken = colors?.entrySet()?.any { it.value.asInt == t && it.key != EvTbClient.myUuid() } == true
                        button(ctx, actionX + t * (bw + 4), y, bw, 18, mx, my,
                            if (mine == t) 0xCC1EA64C.toInt() else 0xAA22324E.toInt(),
                            "${EvTbClient.CODE[t]}${EvTbClient.NAMES[t]}", !taken) {
                            EvClientState.simple("tb_color", "team" to t)
                        }
                    }
                    y += 24
                } else {
                    y += text(ctx, "§7รอแอดมินเลือกสีทีม…", y, w)
                }
            }

            "DRAFT" -> {
                val turn = s.get("draftTeam")?.asInt ?: 0
                // It is the player's turn only when they are an admin and their team index equals
                // draftTeam.
                val myTurn = EvTbClient.isAdmin() && EvTbClient.myTeam() == turn
                y += text(ctx, if (myTurn) "§aตาคุณเลือก! §7ปิดจอนี้แล้ว §fคลิกขวาที่ผู้เล่น §7ในโลก"
                else "§7รอแอดมินทีม ${EvTbClient.CODE[turn]}${EvTbClient.NAMES[turn]} §7เลือก", y, w)
                val left = s.getAsJsonArray("unassigned")
                y += text(ctx, "§7ยังไม่มีทีม §f${left?.size() ?: 0} §7คน: §f" +
                    (left?.joinToString(", ") { it.asJsonObject.get("name").asString } ?: ""), y, w)
            }
            else -> y += text(ctx, "§7ตอนนี้ยังไม่มีอะไรให้ทำ", y, w)
        }

        // ปุ่มของฉัน/ทีม อยู่ท้ายเสมอ
        y += 4
        // The My Pokémon and My Team buttons appear only for players with a team. Each sends its
        // request before opening its child screen.
        if (EvTbClient.myTeam() >= 0) {
            // Two buttons with a 4 px gap between them fill the width.
            val bw = (w - 4) / 2
            button(ctx, actionX, y, bw, 18, mx, my, 0xCC7A38C6.toInt(), "My Pokémon") {
                EvClientState.simple("tb_mine")
                field_22787?.method_1507(EvTbMineScreen(this))
            }
            button(ctx, actionX + bw + 4, y, bw, 18, mx, my, 0xAA22324E.toInt(), "My Team") {
                EvClientState.simple("tb_team")
                field_22787?.method_1507(EvTbTeamScreen(this))
            }
            y += 20
        }
        return y
    }

    private fun voteBox(ctx: class_332, mx: Int, my: Int, s: JsonObject, top: Int, w: Int): Int {
        var y = top
        y += text(ctx, "§7กดชื่อเพื่อโหวตหัวสีของทีม §8(เปลี่ยนได้จนหมดเวลา · ไม่มีใครรู้ว่าใครโหวต)", y, w)
        // Finds the player's team by its "idx" field. If none matches, only the intro line is
        // drawn.
        val myTeam = EvTbClient.teams().firstOrNull { it.asJsonObject.get("idx")?.asInt == EvTbClient.myTeam() }
            ?.asJsonObject ?: return y
        val myVote = s.get("myVote")?.asString
        val bw = (w - 8) / 3
        var i = 0
        myTeam.getAsJsonArray("members")?.forEach { m ->
            val mo = m.asJsonObject
            // Members without a uuid are skipped without taking a grid slot, because i is not
            // advanced.
            val u = mo.get("uuid")?.asString ?: return@forEach
            // Three-column grid with 22 px rows. For example, i = 4 lands in column 1, row 1.
            val x = actionX + i % 3 * (bw + 4)
            val yy = y + (i / 3) * 22
            button(ctx, x, yy, bw, 18, mx, my,
                if (myVote == u) 0xCC1EA64C.toInt() else 0xAA22324E.toInt(),
                "${mo.get("name")?.asString} §e(${mo.get("votes")?.asInt ?: 0})") {
                EvClientState.simple("tb_vote", "target" to u)
            }
            i++
        }
        // Rounds rows up: 5 buttons give (5+2)/3 = 2 rows, or 44 px, and 0 buttons add nothing.
        return y + ((i + 2) / 3) * 22
    }

    // รายละเอียดรอบ: ผู้ลงสู้ของแต่ละฝั่ง + สิ่งที่ต้องทำในขั้นตอนนี้
    private fun roundBox(ctx: class_332, mx: Int, my: Int, top: Int, w: Int): Int {
        var y = top
        val r = EvTbClient.rounds() ?: return y
        val picks = r.getAsJsonObject("picks")

        // ผู้เล่นที่แต่ละทีมเลือกลงแล้ว
        for (t in listOf(r.get("a")?.asInt ?: -1, r.get("b")?.asInt ?: -1)) {
            if (t !in 0..2) continue
            // picks is keyed by the team index as a string; a missing entry shows a gray
            // placeholder.
            val names = picks?.getAsJsonArray(t.toString())
                ?.joinToString(" + ") { EvTbClient.nameOf(it.asString) }
                ?: "§8ยังไม่เลือก"
            y += text(ctx, "${EvTbClient.CODE[t]}${EvTbClient.NAMES[t]}§7: §f$names", y, w)
        }
        y += 4

        when (r.get("stage")?.asString) {
            "LEAD" -> {
                // When needLead is set, the buttons come from the player's mons array, and the
                // slot sent is the position in that array.
                val lead = r.get("needLead")?.asBoolean == true
                if (lead) {
                    y += text(ctx, "§aเลือกโปเกม่อนตัวแรกที่จะปล่อย", y, w)
                    val mons = EvTbClient.mine?.getAsJsonArray("mons")
                    val bw = (w - 8) / 3
                    mons?.forEachIndexed { i, m ->
                        val x = actionX + i % 3 * (bw + 4)
                        val yy = y + (i / 3) * 22
                        button(ctx, x, yy, bw, 18, mx, my, 0xCC1EA64C.toInt(),
                            m.asJsonObject.get("name")?.asString ?: "?") {
                            EvClientState.simple("tb_lead", "slot" to i)
                        }
                    }
                    // Reserves at least one row plus 2 px, even when mons is missing or empty.
                    y += (((mons?.size() ?: 0) + 2) / 3).coerceAtLeast(1) * 22 + 2
                } else if (picks?.entrySet()?.any { e ->
                        e.value.asJsonArray.any { it.asString == EvTbClient.myUuid() } } == true) {
                    y += text(ctx, "§7เลือกตัวแรกแล้ว — รอคนอื่น", y, w)
                }
            }

            "PICK" -> {
                // สิทธิ์เลือกทีมคู่แข่ง (เมื่อยังไม่มีฝั่ง b)
                r.getAsJsonArray("oppChoices")?.let { choices ->
                    if (choices.size() > 0 && (r.get("b")?.asInt ?: -1) < 0) {
                        y += text(ctx, "§6คุณได้สิทธิ์เลือกทีมคู่แข่ง:", y, w)
                        var x = actionX
                        choices.forEach {
                            val t = it.asInt
                            button(ctx, x, y, 110, 18, mx, my, 0xAA22324E.toInt(),
                                "${EvTbClient.CODE[t]}${EvTbClient.NAMES[t]}") {
                                // Uses send with a hand-built JSON body carrying "opp", the same
                                // request name that pickBox uses with "team" and "players".
                                EvClientState.send("tb_pick", JsonObject().apply { addProperty("opp", t) }.toString())
                            }
                            x += 114
                        }
                        y += 24
                    }
                }
                // One stacked pick box per toPick entry, with a default team size of 2.
                r.getAsJsonArray("toPick")?.forEach { y = pickBox(ctx, mx, my, it.asJsonObject, r.get("size")?.asInt ?: 2, y, w) }
            }

            "TOKEN" -> {
                // เลือกผู้เล่นที่จะใช้โบนัส หรือ Off เพื่อไม่ใช้
                r.getAsJsonArray("tokenFor")?.let { list ->
                    if (list.size() > 0) {
                        // One button per listed player in a single row 124 px apart, followed by
                        // Off.
                        y += text(ctx, "§6ใช้โบนัสชีวิต: §7ให้ใครอยู่ต่อ 100%? (ที่เหลือหมุนวงล้อ)", y, w)
                        var x = actionX
                        list.forEach { m ->
                            val mo = m.asJsonObject
                            val nm = mo.get("name")?.asString ?: "?"
                            button(ctx, x, y, 120, 18, mx, my, 0xCC1EA64C.toInt(), nm) {
                                EvClientState.simple("tb_token",
                                    "value" to (mo.get("uuid")?.asString ?: ""))
                            }
                            x += 124
                        }
                        button(ctx, x, y, 90, 18, mx, my, 0xBB3A4056.toInt(), "Off") {
                            // Off sends an empty value, the same value a player entry without a
                            // uuid would send.
                            EvClientState.simple("tb_token", "value" to "")
                        }
                        y += 24
                    }
                }
            }
        }
        return y
    }

    // ติ๊กเลือกผู้เล่นที่จะลงสู้ของทีมหนึ่ง แล้วกดยืนยัน
    private fun pickBox(ctx: class_332, mx: Int, my: Int, tp: JsonObject, size: Int, top: Int, w: Int): Int {
        var y = top
        // An entry without a team draws nothing and does not advance y.
        val team = tp.get("team")?.asInt ?: return y
        val must = tp.get("must")?.asString ?: ""
        // Each option is one allowed set of uuids. cand lists every uuid once, in order of first
        // appearance.
        val options = tp.getAsJsonArray("options")?.map { a ->
            a.asJsonArray.map { it.asString }.toSet()
        } ?: emptyList()
        val cand = options.flatten().distinct()

        // รอบใหม่ → เคลียร์ที่ติ๊กไว้
        val round = "${EvTbClient.rounds()?.get("round")?.asInt ?: 0}/$size"
        if (tickedRound[team] != round) { tickedRound[team] = round; ticked.remove(team) }
        val sel = ticked.getOrPut(team) { mutableListOf() }
        // Drops ticked players who are no longer candidates.
        sel.retainAll(cand.toHashSet())
        // The required player is put at the front so the overflow trim below can skip them.
        if (must.isNotBlank() && must !in sel) sel.add(0, must) // ผู้ที่ต้องลงอยู่หน้าสุดเสมอ

        y += text(ctx, "§eเลือก $size คนของทีม ${EvTbClient.CODE[team]}${EvTbClient.NAMES[team]}§e ลงสู้" +
            if (must.isBlank()) "" else if (size == 1) " §7(หัวสีลงเอง)" else " §7(หัวสีลงแน่นอน + ลูกทีม 1 คน)", y, w)
        val bw = (w - 8) / 3
        cand.forEachIndexed { i, u ->
            val on = u in sel
            val x = actionX + i % 3 * (bw + 4)
            val yy = y + (i / 3) * 22
            button(ctx, x, yy, bw, 18, mx, my,
                if (on) 0xCC1EA64C.toInt() else 0xAA22324E.toInt(), EvTbClient.nameOf(u), u != must) {
                // Adding past size drops the oldest non-required pick. For example, with size 2
                // and sel [M, A] where M is required, clicking B gives [M, A, B], then [M, B].
                // Without a required player, [A, B] plus C gives [B, C].
                if (on) sel.remove(u) else { sel.add(u)
                    // เกินจำนวน → เอาคนแรกออก ยกเว้นผู้ที่ต้องลง
                    while (sel.size > size) sel.removeAt(if (sel[0] == must) 1 else 0)
                }
            }
        }
        y += ((cand.size + 2) / 3) * 22
        // Legal only when the ticked set equals one option exactly; order does not matter.
        val legal = options.any { it == sel.toHashSet() }
        button(ctx, actionX, y, 140, 18, mx, my, 0xCC1EA64C.toInt(), "Confirm", legal) {
            // Players are sent in sel order, with the required player first.
            EvClientState.send("tb_pick", JsonObject().apply {
                addProperty("team", team)
                add("players", com.google.gson.JsonArray().apply { sel.forEach { uuid -> add(uuid) } })
            }.toString())
        }
        // เตือนเมื่อเลือกครบแต่คู่นี้ลงไม่ได้
        if (!legal && sel.size == size)
            ctx.method_51433(field_22793, EvUi.trimW("§cคู่นี้ลงไม่ได้ (ลงซ้ำ/คู่ซ้ำตามกติกา)", w - 150),
                actionX + 148, EvUi.centerY(y, 18), 0xFFFFFF, false)
        return y + 24
    }

    /**
     * Every wheel event is passed to smooth and reported as handled, whatever the pointer
     * position; scrollX is ignored.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        smooth.wheel(scrollY)
        return true
    }
}
