package dev.gardaren.client.screens

import com.google.gson.JsonObject

import dev.braralin.client.HeadIcon
import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll

import java.util.UUID

import kotlin.math.max
import kotlin.math.roundToInt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tournament bracket viewer: rounds are columns flowing left to right, joined by
 * connector lines, with an optional 3rd-place match and a champion podium.
 * Admins can swap first-round seats, reshuffle, and right-click a match for
 * restart / set-winner / both-out actions.
 */
@Environment(EnvType.CLIENT)
class TournamentBracketScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Bracket")) {
    constructor() : this(null)

    private val pw = 540; private val ph = 300
    // Each round is a TOP-DOWN column; rounds flow left→right.
    private var scrollX = 0                     // horizontal
    private var scrollY = 0                     // vertical
    private var contentW = 0                    // computed each frame
    private var contentH = 0
    private val colW = 172                      // horizontal spacing between round columns
    private val plateW = 134                    // plate width
    private val seatH = 18                      // player row height
    private val seatGap = 2                     // gap between the two player rows
    private val matchH = seatH * 2 + seatGap
    private val tagH = 12                       // wave/arena tag zone above each plate
    private val cellH = tagH + matchH           // vertical slot per match (tags above, plate below — no overlap)
    private val rowGap = 16                     // vertical gap between stacked matches
    private val rowH = cellH + rowGap
    private val cLine = 0xFF4A4A52.toInt()      // connector
    private val cPlate = 0xFF1E1E22.toInt()
    private val cWin = 0xFF2A261B.toInt()
    private val cWinTab = 0xFFF2C94C.toInt()
    private val cLose = 0xFF151518.toInt()      // loser plate
    private val cLoseTab = 0xFF3A3A40.toInt()
    private val cBye = 0xFF151518.toInt()       // BYE plate — neutral grey (BYE ≠ win)
    private val cByeTab = 0xFF2C2C32.toInt()
    private val cTab = 0xFF45454C.toInt()
    private val cGold = 0xFFF2C94C.toInt()
    private val cGoldBox = 0xFF221F17.toInt()

    private var vHas = false; private var vTop = 0; private var vH = 0
    private var vThumbTop = 0; private var vThumbH = 0; private var vMax = 0
    private var hHas = false; private var hLeft = 0; private var hW = 0
    private var hThumbLeft = 0; private var hThumbW = 0; private var hMax = 0

    private var dragV = false; private var dragH = false; private var dragOff = 0
    private var panning = false; private var panMX = 0; private var panMY = 0; private var panSX = 0; private var panSY = 0

    // Seat hit-rects (this frame): index = r1idx*2+side (0 = top row, 1 = bottom).
    private class SeatHit(val x: Int, val y: Int, val w: Int, val h: Int, val idx: Int, val name: String)
    private val seatHits = ArrayList<SeatHit>()
    private var selSeat = -1       // first-round seat selected for swap (admin)
    private var selName = ""

    // Per-frame snapshot of the server's flags and the local player's UUID.
    private var fCanEdit = false
    private var fIsAdmin = false
    private var fMyUuid = ""
    private fun canEdit() = fCanEdit
    private fun isAdmin() = fIsAdmin

    // Current match rects (filled in drawMatch) so a right-click can resolve
    // the clicked match and its p1/p2 — works at every round depth.
    private class MatchHit(
        val x: Int, val y: Int, val w: Int, val h: Int,
        val id: String, val p1: String, val p1n: String, val p2: String, val p2n: String,
        val state: String, val winner: String,
    )
    private val matchHits = ArrayList<MatchHit>()

    // Match context menu (admin right-click on a match): a small option box.
    // `confirmBothOut` flips the Both-out row into a destructive confirm.
    // Cheap pop-over drawn here, no widget layer/screen swap.
    private var menuHit: MatchHit? = null
    private var menuX = 0; private var menuY = 0
    private val menuRows = ArrayList<MenuRow>()
    private var confirmBothOut = false
    private var keepMenu = false               // an admin action set this to stay open
    private class MenuRow(val x: Int, val y: Int, val w: Int, val h: Int, val act: () -> Unit)

    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private val smoothX = SmoothScroll(34f)
    private val smoothY = SmoothScroll(26f)

    fun refresh() { selSeat = -1; selName = ""; menuHit = null; confirmBothOut = false }

    override fun method_25421() = false

    // Title, divider, optional edit hint, then the bracket view below.
    private val viewTop get() = py + 40
    private val viewBottom get() = py + ph - 18
    private val viewLeft get() = px + 10
    private val viewRight get() = px + pw - 14
    private val bandBottom get() = viewTop + 15      // frozen header band height
    private val bodyTop0 get() = viewTop + 19        // content area top (below band)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        TUi.panel(ctx, px, py, pw, ph)
        val json = TournamentClientState.bracketJson
        fCanEdit = json?.get("canEdit")?.asBoolean ?: false
        fIsAdmin = json?.get("isAdmin")?.asBoolean ?: false
        fMyUuid = class_310.method_1551().field_1724?.method_5667()?.toString() ?: ""
        val tName = json?.get("name")?.asString ?: "Bracket"
        val shownTitle = TColor.toText(TColor.clipRaw(tName, pw - 200, field_22793))
            .method_10852(class_2561.method_43470(" §8· §7Bracket"))
        TUi.tT(ctx, field_22793, shownTitle, px + 14, py + 11, 0xFFFFFF)
        ctx.method_25294(px + 14, py + 24, px + pw - 14, py + 25, 0xFF2C2C32.toInt())
        // Hit lists are rebuilt each frame from what is drawn, so clicks only ever resolve against
        // the most recently rendered layout.
        seatHits.clear(); matchHits.clear()
        if (canEdit()) {
            TUi.t(ctx, field_22793,
                if (selSeat >= 0) "§e\u0E40\u0E25\u0e37\u0e2d\u0E01 §f${trim(selName, 150)} §e— \u0E04\u0E25\u0E34\u0E01\u0E2D\u0E35\u0E01\u0E04\u0E19\u0E40\u0E1E\u0e37\u0E48\u0e2D\u0E2A\u0E25\u0e31\u0E1A\u0e17\u0e35\u0E48 §8(Esc = \u0E22\u0e01\u0E40\u0E25\u0E34\u0E01)"
                else "§7\u0E41\u0E2D\u0E14\u0E21\u0E34\u0E19: \u0E04\u0E25\u0E34\u0E01\u0E1C\u0E39\u0E49\u0E40\u0E25\u0E48\u0E19 2 \u0E04\u0E19\u0E43\u0E19\u0E23\u0e2D\u0E1A\u0E41\u0e23\u0E01\u0e40\u0e1e\u0E37\u0E48\u0e2D\u0E2A\u0E25\u0E31\u0E1A\u0E15\u0e33\u0e41\u0e2B\u0e19\u0E48\u0e07",
                px + 14, py + 29, 0xFFFFFF)
        }

        val br = json?.getAsJsonObject("bracket") ?: run {
            TUi.c(ctx, field_22793, "§7\u0E22\u0E31\u0E07\u0E44\u0E21\u0E48\u0E08\u0e31\u0e1A\u0E2A\u0E32\u0E22 — \u0E23\u0E2D\u0E40\u0E23\u0E34\u0E48\u0e21\u0E01\u0E32\u0E23\u0e41\u0E02\u0e48\u0e07",
                px + pw / 2, py + ph / 2, 0xAAAAAA)
            drawBack(ctx, mouseX, mouseY); return
        }
        if (!br.has("rounds") || br.getAsJsonArray("rounds").size() == 0) {
            TUi.c(ctx, field_22793, "§7\u0E22\u0E31\u0E07\u0E44\u0E21\u0E48\u0E08\u0e31\u0E1A\u0E2A\u0E32\u0E22 — \u0E23\u0E2D\u0E40\u0E23\u0E34\u0E48\u0e21\u0E01\u0E32\u0E23\u0e41\u0E02\u0e48\u0e07",
                px + pw / 2, py + ph / 2, 0xAAAAAA)
            drawBack(ctx, mouseX, mouseY); return
        }

        // ── TOP-DOWN layout: each round is a COLUMN (header band up top,
        //    matches stacked below), columns flow left→right. ──
        val rounds = br.getAsJsonArray("rounds"); val nR = rounds.size()
        // Arena count drives the wave/arena tags above real matches.
        val arenaCount = (json?.get("arenaCount")?.asInt ?: 1).coerceAtLeast(1)
        // Match count per round.
        val cnt = IntArray(nR) { rounds[it].asJsonObject.getAsJsonArray("matches").size() }
        fun isReal(m: JsonObject): Boolean {
            val a = m.get("p1")?.asString ?: ""; val b = m.get("p2")?.asString ?: ""
            return a.isNotEmpty() && b.isNotEmpty() && a != "BYE" && b != "BYE"
        }
        // Match y-centers per round, in pixels from the body top.
        val ys = Array(nR) { DoubleArray(if (cnt[it] > 0) cnt[it] else 1) }
        // First-round centers are evenly spaced; each sits in the middle of its plate below the
        // tag zone. With rowH 66, tagH 12 and matchH 38, match 0 is centered at 31 and match 1 at
        // 97.
        for (i in 0 until cnt[0]) ys[0][i] = i * rowH + tagH + matchH / 2.0
        for (r in 1 until nR) for (mi in 0 until cnt[r]) {
            // Each next-round match sits BETWEEN its two feeders, clamped to
            // the feeder count — a missing second feeder reuses the first.
            val l = if (2 * mi < cnt[r - 1]) ys[r - 1][2 * mi]
                    else ys[r - 1][(cnt[r - 1] - 1).coerceAtLeast(0)]
            val ri = if (2 * mi + 1 < cnt[r - 1]) ys[r - 1][2 * mi + 1] else l
            // A feeder pair centered at 31 and 97 puts the next match at 64. With an odd feeder
            // count, the last match sits level with its lone feeder.
            ys[r][mi] = (l + ri) / 2.0
        }
        val championUuid = br.get("championUuid")?.asString ?: ""
        val hasThird = br.has("thirdPlace") && !br.get("thirdPlace").isJsonNull
        val hasChampCol = championUuid.isNotEmpty() || hasThird
        // An extra column holds the podium when there is a champion or a 3rd-place match.
        // Otherwise 24px of right padding is left.
        contentW = nR * colW + if (hasChampCol) colW else 24
        // Height is the larger of the first-round stack and the space the 3rd-place plate needs
        // below the final. It is also at least finalCy + 44, so the podium card (68 tall, centered
        // on the final) fits.
        contentH = ((if (cnt[0] > 0) cnt[0] else 1) * rowH + 10).let { base ->
            // The 3rd-place match sits below the final; champion podium beside it.
            val finalCy = if (ys[nR - 1].isNotEmpty()) ys[nR - 1][0] else 0.0
            // This matches the drawing below: the 3rd-place plate top is finalCy + matchH/2 + 30,
            // and the sum adds its height plus a 16px margin.
            val thirdTop = (finalCy + matchH / 2 + 30 + matchH + 16).toInt()
            max(base.toDouble(), if (hasThird) thirdTop.toDouble() else 0.0)
                .let { max(it, finalCy + 44).toInt() }   // room for the podium above/below the final
        }
        // This runs before any drawing, so this frame's plates, hit rects and scrollbars all use
        // the same clamped offsets.
        clampScroll()
        val baseX = px + 14 - scrollX
        val baseY = bodyTop0 - scrollY

        // Frozen HEADER BAND (round number + name). It is clipped apart from
        // the body, so vertically scrolled matches can never cover it.
        ctx.method_44379(viewLeft, viewTop, viewRight, bandBottom)
        for (r in 0 until nR) {
            val hx = baseX + r * colW
            // Round 1 counts actual players, excluding BYEs and empty slots. A later round's size
            // is the previous round's match count, because each match sends one player forward.
            val nPlayers = if (r == 0) rounds[0].asJsonObject.getAsJsonArray("matches").sumOf { m ->
                val mo = m.asJsonObject
                listOf(mo.get("p1")?.asString ?: "", mo.get("p2")?.asString ?: "").count { it.isNotEmpty() && it != "BYE" } }
            else cnt[r - 1]
            // The last two rounds are named by position, so a one-round bracket shows only FINAL.
            val label = if (r == nR - 1) "FINAL" else if (r == nR - 2) "SEMI-FINAL" else "ROUND OF $nPlayers"
            // Round number (gold) + name (white) as one left-aligned line.
            TUi.t(ctx, field_22793, "§6" + (r + 1).toString().padStart(2, '0') + " §f" + label, hx, viewTop + 3, 0xFFFFFF)
        }
        if (hasChampCol) {
            TUi.t(ctx, field_22793, "CHAMPION", baseX + nR * colW, viewTop + 3, cGold)
        }
        ctx.method_44380()
        ctx.method_25294(viewLeft, bandBottom, viewRight, bandBottom + 1, 0xFF2C2C32.toInt())
        // Body: scrolling connectors + plates, clipped below the band.
        ctx.method_44379(viewLeft, bodyTop0, viewRight, viewBottom)
        for (r in 1 until nR) {
            val fxRight = baseX + (r - 1) * colW + plateW   // feeder right edge
            val nxLeft = baseX + r * colW                   // next left edge
            val midX = fxRight + (nxLeft - fxRight) / 2     // vertical run x
            for (mi in 0 until cnt[r]) {
                val cyN = (baseY + ys[r][mi]).toInt()
                for (k in intArrayOf(2 * mi, 2 * mi + 1)) {
                    // An odd feeder count leaves the last next-round match with only one incoming
                    // line.
                    if (k >= cnt[r - 1]) continue           // single feeder
                    val cyF = (baseY + ys[r - 1][k]).toInt()
                    ctx.method_25294(fxRight, cyF, midX + 2, cyF + 2, cLine)
                    // The vertical run spans the feeder and next centers in either order, with 2px
                    // added so the corners join.
                    val loY = if (cyF <= cyN) cyF else cyN; val hiY = if (cyF <= cyN) cyN else cyF
                    ctx.method_25294(midX, loY, midX + 2, hiY + 2, cLine)
                }
                ctx.method_25294(midX, cyN, nxLeft, cyN + 2, cLine)
            }
        }
        for (r in 0 until nR) {
            val mArr = rounds[r].asJsonObject.getAsJsonArray("matches")
            val x = baseX + r * colW
            var realN = 0   // real-pair index within the round (for wave grouping)
            for (mi in 0 until cnt[r]) {
                val m = mArr[mi].asJsonObject
                val cy = (baseY + ys[r][mi]).toInt()
                // Wave/arena mapping from the REAL-pair index; BYEs get no
                // tag (they run no battle). Prefer the server-written arenaId.
                val lbl = if (!isReal(m)) "" else {
                    val id = m.get("arenaId")?.asInt ?: -1
                    // The wave number groups real pairs by arena count. With 3 arenas, real pairs
                    // 0–2 are wave 1 and pair 3 is wave 2.
                    val ww = realN / arenaCount + 1
                    // An arenaId from the server (0-based) takes priority. Otherwise pairs are
                    // assigned round-robin: realN 4 with 3 arenas gives arena 2.
                    val ss = if (id >= 0) id + 1 else realN % arenaCount + 1
                    "รอบ $ww · สนาม $ss"
                }
                // This is incremented after the label is built, so the first real pair gets index
                // 0. BYE matches do not advance the count.
                if (isReal(m)) realN++
                val yTop = cy - matchH / 2
                drawMatch(ctx, m, x, yTop, lbl)
                if (r == 0 && canEdit()) {  // who-fights-whom swap (admin, round 1)
                    // Seat index is match*2 + side, which matches the r1idx*2+side scheme the
                    // server's adminSwapSeed receives.
                    seat(ctx, m, "p1", mi * 2, x, yTop)
                    seat(ctx, m, "p2", mi * 2 + 1, x, yTop + seatH + seatGap)
                }
            }
        }
        // The !! relies on an earlier point: reaching this line means a bracket object was found,
        // so json is non-null.
        val players = json!!.getAsJsonObject("players")
        // 3rd-place + champion podium hang off the FINAL column (last match).
        val fx = baseX + (nR - 1) * colW
        // The final column's first match is the anchor for the 3rd-place plate and the podium.
        val fcy = (baseY + (if (ys[nR - 1].isNotEmpty()) ys[nR - 1][0] else 0.0)).toInt()
        if (hasThird) {
            val tp = br.getAsJsonObject("thirdPlace")
            val ty = fcy + matchH / 2 + 30
            TUi.t(ctx, field_22793, "3RD PLACE", fx + 2, ty - 11, 0xCD8F52)   // bronze
            drawMatch(ctx, tp, fx, ty, "")
        }
        if (hasChampCol) {
            val runnerUp = br.get("runnerUpUuid")?.asString ?: ""
            val third = br.get("thirdUuid")?.asString ?: ""
            drawPodium(ctx, baseX + nR * colW, fcy, championUuid, runnerUp, third, players)
        }
        ctx.method_44380()

        drawScrollbars(ctx, mouseX, mouseY)
        drawBack(ctx, mouseX, mouseY)
        // The context menu is drawn after the body clip is released, so it is not cut off at the
        // view edges.
        drawMenu(ctx, mouseX, mouseY)   // drawn last so it overlays header and body
    }

    /** The admin right-click match menu. */
    private fun drawMenu(ctx: class_332, mouseX: Int, mouseY: Int) {
        menuRows.clear()
        val h = menuHit ?: return
        // Lift the pop-over above the bracket plates.
        ctx.method_51452(); ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0f, 0f, 400f)

        val tid = TournamentClientState.bracketJson?.get("id")?.asString ?: ""
        data class Opt(val label: String, val act: () -> Unit)
        val opts = ArrayList<Opt>()
        // Restart is offered only for matches that are queued or currently in battle.
        if (h.state == "QUEUED" || h.state == "IN_BATTLE") {
            opts.add(Opt("§eRestart Battle", { GardaRenClient.send("adminRestartMatch", "{\"matchId\":\"${h.id}\"}") }))
        }
        val decided = h.winner.isNotEmpty()
        // The manual result options appear only for undecided matches with two real players.
        if (!decided && h.p1.isNotEmpty() && h.p2.isNotEmpty() && h.p1 != "BYE" && h.p2 != "BYE") {
            opts.add(Opt("§aSet Winner: §f${trim(h.p1n, 110)}", { forceWinner(tid, h.id, h.p1) }))
            opts.add(Opt("§aSet Winner: §f${trim(h.p2n, 110)}", { forceWinner(tid, h.id, h.p2) }))
            if (confirmBothOut) {
                opts.add(Opt("§cConfirm Both Out?", { bothOut(tid, h.id) }))
            } else opts.add(Opt("§cSet Both Out", { confirmBothOut = true; keepMenu = true }))
        }
        // The menu always has at least one row, so its height is never just the 6px padding.
        if (opts.isEmpty()) opts.add(Opt("§7Match already finished", {}))

        val mw = 186; val rowH = 15
        val mh = opts.size * rowH + 6
        // Clamping keeps the whole menu inside the panel. This relies on the panel being wider and
        // taller than the menu.
        val mx = menuX.coerceIn(px + 4, px + pw - mw - 4)
        val my = menuY.coerceIn(py + 4, py + ph - mh - 4)
        GameUi.panel(ctx, mx, my, mw, mh)
        var ry = my + 3
        for (o in opts) {
            val hov = mouseX in mx until mx + mw && mouseY in ry until ry + rowH
            if (hov) ctx.method_25294(mx + 2, ry, mx + mw - 2, ry + rowH, 0xFF27272C.toInt())
            TUi.t(ctx, field_22793, o.label, mx + 7, ry + 4, 0xFFFFFF)
            menuRows.add(MenuRow(mx, ry, mw, rowH, o.act))
            ry += rowH
        }
        ctx.method_51452(); ctx.method_51448().method_22909()
    }

    private fun forceWinner(tid: String, matchId: String, winner: String) {
        GardaRenClient.send("adminForceWinner", "{\"id\":\"$tid\",\"matchId\":\"$matchId\",\"winner\":\"$winner\"}")
    }
    private fun bothOut(tid: String, matchId: String) {
        // The armed state is cleared before sending, so a reopened menu starts at the unconfirmed
        // row.
        confirmBothOut = false
        GardaRenClient.send("adminBothOut", "{\"id\":\"$tid\",\"matchId\":\"$matchId\"}")
    }

    /** Register a clickable first-round seat, with a gold select-ring if chosen. */
    private fun seat(ctx: class_332, m: JsonObject, key: String, idx: Int, x: Int, y: Int) {
        val u = m.get(key)?.asString ?: ""
        // BYE and empty seats are not registered, so they cannot be picked for a swap.
        if (u.isEmpty() || u == "BYE") return
        seatHits.add(SeatHit(x, y, plateW, seatH, idx, m.get(key + "Name")?.asString ?: ""))
        if (selSeat == idx) {
            val g = cGold
            ctx.method_25294(x, y, x + plateW, y + 1, g); ctx.method_25294(x, y + seatH - 1, x + plateW, y + seatH, g)
            ctx.method_25294(x, y, x + 1, y + seatH, g); ctx.method_25294(x + plateW - 1, y, x + plateW, y + seatH, g)
        }
    }

    /**
     * One match plate: an optional wave/arena tag above it and its two seats.
     * For admins, a match with any player is registered for the right-click menu.
     */
    private fun drawMatch(ctx: class_332, m: JsonObject, x: Int, yTop: Int, tag: String) {
        if (tag.isNotEmpty()) {
            TUi.t(ctx, field_22793, tag, x + 2, yTop - tagH + 1, 0x8A8A92)
        }
        val winner = m.get("winner")?.asString ?: ""
        val mp1 = m.get("p1")?.asString ?: ""
        val mp2 = m.get("p2")?.asString ?: ""
        // A match only needs one player to be right-clickable. Which actions it offers is decided
        // in drawMenu.
        if (isAdmin() && (mp1.isNotEmpty() || mp2.isNotEmpty())) {
            matchHits.add(MatchHit(x, yTop, plateW, matchH,
                m.get("id")?.asString ?: "",
                mp1, m.get("p1Name")?.asString ?: "",
                mp2, m.get("p2Name")?.asString ?: "",
                m.get("state")?.asString ?: "",
                winner))
        }
        drawSeat(ctx, x, yTop, m.get("p1")?.asString ?: "", m.get("p1Name")?.asString ?: "",
            m.get("p1Wins")?.asInt ?: 0, winner)
        drawSeat(ctx, x, yTop + seatH + seatGap, m.get("p2")?.asString ?: "", m.get("p2Name")?.asString ?: "",
            m.get("p2Wins")?.asInt ?: 0, winner)
    }

    /**
     * Podium card beside the final column: gold/silver/bronze numbered rows
     * with each player's head and name.
     */
    private fun drawPodium(ctx: class_332, x: Int, cy: Int, first: String, second: String,
                           thirdUuid: String, players: JsonObject?) {
        val rowH = 20
        val nRows = 3
        val boxH = rowH * nRows + 8
        val top = cy - boxH / 2
        GameUi.soft(ctx, x, top, x + plateW, top + boxH, cGoldBox)
        GameUi.frame(ctx, x, top, plateW, boxH, 0xFFC99A2E.toInt())
        ctx.method_25294(x, top, x + 3, top + boxH, cGold)            // accent stripe
        data class Place(val uuid: String, val num: Int, val color: Int)
        val places = listOf(Place(first, 1, cGold), Place(second, 2, 0xFFC8C8CC.toInt()),
            Place(thirdUuid, 3, 0xFFCD8F52.toInt()))
        var by = top + 4
        for (pl in places) {
            // An empty uuid shows "-" for a place not yet decided. A uuid missing from players
            // shows "?".
            val name = if (pl.uuid.isEmpty()) "-" else players?.get(pl.uuid)?.asString ?: "?"
            // numbered placement badge
            ctx.method_25294(x + 8, by + 4, x + 21, by + rowH - 4, 0xFF101013.toInt())
            GameUi.frame(ctx, x + 8, by + 4, 13, rowH - 8, pl.color)
            GameUi.centerText(ctx, field_22793, pl.num.toString(), x + 8, by + 4, 13, rowH - 8, pl.color, true)
            if (pl.uuid.isNotEmpty()) {
                // A malformed uuid string skips the head icon but still draws the name.
                val id = runCatching { UUID.fromString(pl.uuid) }.getOrNull()
                if (id != null) HeadIcon.draw(ctx, id, name, x + 25, by + (rowH - 14) / 2, 14)
            }
            TUi.t(ctx, field_22793, trim(name, plateW - 46), x + 43, by + (rowH - 8) / 2, pl.color)
            by += rowH
        }
    }

    /**
     * A player row: this player's head + name; an empty (BYE) slot shows a
     * faint hatched texture. Winner = gold tab; loser = dim;
     * BYE = grey with hatching.
     */
    private fun drawSeat(ctx: class_332, x: Int, y: Int, uuid: String, name: String, wins: Int, winner: String) {
        val bye = uuid == "BYE" || uuid.isEmpty()
        // The winner "NONE" counts as decided, so both seats are dimmed as losers, but no score
        // pills are drawn.
        val noWinner = winner == "NONE"
        val decided = winner.isNotEmpty()
        val isWin = decided && uuid == winner
        // A BYE is never styled as a loser. It keeps the neutral grey plate even in a decided
        // match.
        val isLose = decided && uuid != winner && !bye
        val bg = when { bye -> cBye; isWin -> cWin; isLose -> cLose; else -> cPlate }
        val tab = when { bye -> cByeTab; isWin -> cWinTab; isLose -> cLoseTab; else -> cTab }
        GameUi.soft(ctx, x, y, x + plateW, y + seatH, bg)
        GameUi.frame(ctx, x, y, plateW, seatH, if (isWin) 0xFF5A4E2A.toInt() else 0xFF2C2C32.toInt())
        ctx.method_25294(x, y, x + 3, y + seatH, tab)                 // state stripe
        // The check for an empty local uuid stops an empty seat id from matching when there is no
        // player.
        if (!bye && fMyUuid.isNotEmpty() && uuid == fMyUuid) {        // "that's me" ring
            val me = 0xFF6FB7E0.toInt()
            ctx.method_25294(x, y, x + plateW, y + 1, me); ctx.method_25294(x, y + seatH - 1, x + plateW, y + seatH, me)
            ctx.method_25294(x, y, x + 1, y + seatH, me); ctx.method_25294(x + plateW - 1, y, x + plateW, y + seatH, me)
        }
        if (!bye) {
            val id = runCatching { UUID.fromString(uuid) }.getOrNull()
            if (id != null) HeadIcon.draw(ctx, id, name, x + 7, y + (seatH - 14) / 2, 14)
        } else for (i in 0..2) ctx.method_25294(x + 8 + i * 4, y + 5, x + 10 + i * 4, y + seatH - 5, 0x22FFFFFF)
        val showScore = !bye && decided && !noWinner
        // The name is shortened by the pill width only when the pill is shown.
        val scoreW = if (showScore) 20 else 0
        val nameColor = when { isWin -> 0xF2C94C; isLose || bye -> 0x6A6A72; else -> 0xE6E6E6 }
        val label = if (bye) "BYE" else name
        TUi.t(ctx, field_22793, trim(label, plateW - 26 - scoreW), x + 24, y + (seatH - 8) / 2, nameColor)
        if (showScore) {
            // Win tally in a tiny dark pill at the plate's right.
            val ww = 14
            val sx = x + plateW - 18
            val s = wins.toString()
            ctx.method_25294(sx, y + 3, sx + ww, y + seatH - 3, 0xFF101013.toInt())
            GameUi.frame(ctx, sx, y + 3, ww, seatH - 6, if (isWin) 0xFFC99A2E.toInt() else 0xFF2C2C32.toInt())
            GameUi.centerText(ctx, field_22793, s, sx, y + 3, ww, seatH - 6, if (isWin) 0xF2C94C else 0x8A8A92, true)
        }
    }

    private fun trim(s: String, maxW: Int): String {
        // A non-positive width gives an empty string instead of an ellipsis.
        if (maxW <= 0) return ""
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        // Characters are dropped until the text plus the ellipsis fits. If even the ellipsis alone
        // is too wide, only "…" is returned.
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    // contentW/H and offsets are computed during render; clamp to the viewport.
    private fun clampScroll() {
        val vh = viewBottom - bodyTop0; val vw = viewRight - viewLeft
        // Each tick moves the smoothed value toward its target and bounds it to 0..overflow. When
        // content fits, the offset is 0.
        scrollX = smoothX.tick((contentW - vw).coerceAtLeast(0))
        scrollY = smoothY.tick((contentH - vh).coerceAtLeast(0))
    }

    // ── Scrollbars (vertical right edge + horizontal bottom edge) ──────────────
    private val vBarX get() = px + pw - 9
    private val hBarY get() = py + ph - 13

    private fun drawScrollbars(ctx: class_332, mouseX: Int, mouseY: Int) {
        val vh = viewBottom - bodyTop0; val vw = viewRight - viewLeft
        vHas = contentH > vh; hHas = contentW > vw
        // vertical
        if (vHas) {
            vTop = bodyTop0; vH = viewBottom - bodyTop0
            // vMax is floored at 1 so the thumb-position divisions below never divide by zero.
            vMax = (contentH - vh).coerceAtLeast(1)
            ctx.method_25294(vBarX, vTop, vBarX + 5, vTop + vH, 0xFF232328.toInt())
            // The thumb is proportional to the visible fraction, with a minimum of 18px. For
            // example, 243 of 486 on a 243px track gives about 121.
            vThumbH = (vH * vh / contentH).coerceAtLeast(18)
            vThumbTop = vTop + (vH - vThumbH) * scrollY / vMax
            val vh2 = dragV || (mouseX in vBarX..(vBarX + 5) && mouseY in vThumbTop..(vThumbTop + vThumbH))
            val vc = if (vh2) 0xFFFFD968.toInt() else cGold
            ctx.method_25296(vBarX, vThumbTop, vBarX + 5, vThumbTop + vThumbH, GameUi.shade(vc, 1.08f), GameUi.shade(vc, 0.88f))
        }
        // horizontal
        if (hHas) {
            hLeft = viewLeft; hW = vw; hMax = (contentW - vw).coerceAtLeast(1)
            ctx.method_25294(hLeft, hBarY, hLeft + hW, hBarY + 5, 0xFF232328.toInt())
            hThumbW = (hW * vw / contentW).coerceAtLeast(22)
            // The thumb offset scales scrollX over hMax. At scrollX == hMax the thumb touches the
            // right end of the track.
            hThumbLeft = hLeft + (hW - hThumbW) * scrollX / hMax
            val hh = dragH || (mouseY in hBarY..(hBarY + 5) && mouseX in hThumbLeft..(hThumbLeft + hThumbW))
            val hc = if (hh) 0xFFFFD968.toInt() else cGold
            ctx.method_25296(hThumbLeft, hBarY, hThumbLeft + hThumbW, hBarY + 5, GameUi.shade(hc, 1.08f), GameUi.shade(hc, 0.88f))
        }
    }

    private fun drawBack(ctx: class_332, mouseX: Int, mouseY: Int) {
        TUi.btn(ctx, field_22793, px + pw - 54, py + 6, 46, 15, mouseX, mouseY, 0xBB3478D8.toInt(), 0xFF7FB2FF.toInt(), "§fBack")
        if (canEdit()) {   // admin reshuffle
            TUi.btn(ctx, field_22793, px + pw - 142, py + 6, 84, 15, mouseX, mouseY, 0xBB8A5A1E.toInt(), 0xFFE7B75A.toInt(), "§fReshuffle")
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Shift or a horizontal wheel scrolls sideways. A horizontal delta is negated, and with
        // shift held the vertical delta drives X.
        if (class_437.method_25442() || h != 0.0) smoothX.wheel(if (h != 0.0) -h else v) else smoothY.wheel(v); return true
    }

    /**
     * Right-click (admin) opens the match context menu; left-click handles the
     * buttons, scrollbars, seat swaps and drag-panning.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Menu open: a row click fires it; anything else closes the menu.
        if (menuHit != null) {
            val row = menuRows.firstOrNull { mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h }
            // The menu is closed before the action runs, and any click while it is open is
            // consumed. A row reopens it only if it set keepMenu.
            val keep = menuHit
            menuHit = null
            if (row != null && button == 0) {
                // keepMenu is reset before each action, so only the action that just ran can keep
                // the menu open.
                keepMenu = false                          // admin actions close by default
                TournamentSounds.click()
                row.act()
                if (keepMenu) menuHit = keep              // confirm-flip keeps it open
                else confirmBothOut = false
            } else confirmBothOut = false
            return true
        }
        // The right-click test is limited to the body view, so scrolled-off plates hidden under
        // the header or outside the clip cannot be hit.
        if (button == 1 && isAdmin() && mouseX >= viewLeft && mouseX < viewRight && mouseY >= bodyTop0 && mouseY < viewBottom) {
            matchHits.firstOrNull { mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h }?.let { h ->
                menuHit = h; menuX = mouseX.toInt(); menuY = mouseY.toInt(); confirmBothOut = false
                TournamentSounds.click()
                return true
            }
        }
        if (button == 0) {
            // This hit box matches the Reshuffle button drawn in drawBack, 84 wide at pw - 142.
            if (canEdit() && mouseX >= px + pw - 142 && mouseX < px + pw - 58 && mouseY >= py + 6 && mouseY < py + 21) {
                TournamentSounds.click()
                val tid = TournamentClientState.bracketJson?.get("id")?.asString ?: ""
                GardaRenClient.send("adminReshuffle", "{\"id\":\"$tid\"}"); return true
            }
            if (mouseX >= px + pw - 54 && mouseX < px + pw - 8 && mouseY >= py + 6 && mouseY < py + 21) {
                TournamentSounds.click()
                method_25419(); return true
            }
            // vertical bar (click-to-jump / drag) — before the seat/pan checks
            if (vHas && mouseX >= vBarX && mouseX < vBarX + 5 && mouseY >= vTop && mouseY < vTop + vH) {
                if (mouseY >= vThumbTop && mouseY < vThumbTop + vThumbH) { dragV = true; dragOff = (mouseY - vThumbTop).toInt() }
                else setVFromThumb((mouseY - vThumbH / 2).toInt())
                return true
            }
            // horizontal bar
            if (hHas && mouseY >= hBarY && mouseY < hBarY + 5 && mouseX >= hLeft && mouseX < hLeft + hW) {
                if (mouseX >= hThumbLeft && mouseX < hThumbLeft + hThumbW) { dragH = true; dragOff = (mouseX - hThumbLeft).toInt() }
                else setHFromThumb((mouseX - hThumbW / 2).toInt())
                return true
            }
            // Player seat: first click selects, second click swaps the two.
            if (mouseX >= viewLeft && mouseX < viewRight && mouseY >= bodyTop0 && mouseY < viewBottom) {
                seatHits.firstOrNull { mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h }?.let { s ->
                    TournamentSounds.click()
                    if (selSeat < 0) { selSeat = s.idx; selName = s.name }
                    else if (selSeat == s.idx) { selSeat = -1; selName = "" }
                    else {
                        val tid = TournamentClientState.bracketJson?.get("id")?.asString ?: ""
                        // The seat indexes are sent as bare JSON numbers. Selection clears after
                        // the request, whatever the server answers.
                        GardaRenClient.send("adminSwapSeed", "{\"id\":\"$tid\",\"a\":$selSeat,\"b\":${s.idx}}")
                        selSeat = -1; selName = ""
                    }
                    return true
                }
            }
            // Drag-pan from empty space inside the bracket.
            if (mouseX >= viewLeft && mouseX < viewRight && mouseY >= bodyTop0 && mouseY < viewBottom) {
                // Panning records the scroll and cursor at the press, and later offsets are taken
                // from these anchors.
                panning = true; panMX = mouseX.toInt(); panMY = mouseY.toInt(); panSX = scrollX; panSY = scrollY
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (dragV) { setVFromThumb((mouseY - dragOff).toInt()); return true }
        if (dragH) { setHFromThumb((mouseX - dragOff).toInt()); return true }
        if (panning) {                        // snap instantly — no smoothing lag on drag
            // Dragging right or down moves the content with the cursor, which lowers the scroll.
            smoothY.jump(panSY - ((mouseY.toInt() - panMY)))
            smoothX.jump(panSX - ((mouseX.toInt() - panMX)))
            clampScroll(); return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && (dragV || dragH || panning)) { dragV = false; dragH = false; panning = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    private fun setVFromThumb(thumbTop: Int) {
        val range = (vH - vThumbH).coerceAtLeast(1)
        val pos = (thumbTop - vTop).coerceIn(0, range)
        // The thumb position maps linearly to scroll. Track range is floored at 1, so a full-size
        // thumb does not divide by zero.
        smoothY.drag(((pos.toFloat() / range) * vMax).roundToInt().coerceIn(0, vMax))
    }
    private fun setHFromThumb(thumbLeft: Int) {
        val range = (hW - hThumbW).coerceAtLeast(1)
        val pos = (thumbLeft - hLeft).coerceIn(0, range)
        smoothX.drag(((pos.toFloat() / range) * hMax).roundToInt().coerceIn(0, hMax))
    }

    /** Tells the server this bracket was opened. */
    override fun method_25426() {
        super.method_25426()
        val tid = TournamentClientState.bracketJson?.get("id")?.asString ?: ""
        // Nothing is sent when no tournament id is known.
        if (tid.isNotEmpty()) GardaRenClient.send("bracketOpen", "{\"id\":\"$tid\"}")
    }
    override fun method_25432() {
        // This is sent on every close, even when no bracketOpen was sent.
        GardaRenClient.send("bracketClose")
        super.method_25432()
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Esc first closes the menu, then clears a seat selection, and only then closes the
        // screen.
        if (keyCode == 256 && menuHit != null) { menuHit = null; return true }
        if (keyCode == 256 && selSeat >= 0) { selSeat = -1; selName = ""; return true }   // esc deselects
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing returns to the parent screen. With the no-arg constructor, parent is null.
     */
    override fun method_25419() { class_310.method_1551().method_1507(parent) }
}
