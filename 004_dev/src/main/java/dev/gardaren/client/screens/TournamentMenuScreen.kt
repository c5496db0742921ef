/*
 * Draws a two-pane tournament browser from TournamentClientState.menu on every frame: a scrollable
 * list built by lines() and a detail pane for the selected entry. Each draw clears hits and
 * refills it with the rectangles of the rows and buttons it just painted. A click is therefore
 * tested against the last drawn layout and runs a closure that either changes selectedId or calls
 * GardaRenClient.send with a command name. Drawing and hit tests share one scaled space, because
 * mouse positions are divided by sc. The GridScroller bar owns the scroll offset and its wheel,
 * drag and release input.
 */
package dev.gardaren.client.screens

import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Tournament browser: the tournament list on the left, the selected tournament's details on the right.
 * Detail shows a status pill + the facts, and the actions that apply: Register / Check-in /
 * Join or Spectate, then Bracket or Rules (and Players for admins).
 */
@Environment(EnvType.CLIENT)
class TournamentMenuScreen : class_437(class_2561.method_43470("Tournaments")) {

    /**
     * Top-left corner of the W×H panel in scaled units, recomputed by the override below so the
     * panel stays centred.
     */
    private var px = 0; private var py = 0
    /**
     * Drawing is scaled by this value and mouse coordinates are divided by it, so both always
     * agree.
     */
    private var sc = 1f
    /**
     * A null or stale id is replaced by the first entry on the next draw.
     */
    private var selectedId: String? = null
    /**
     * One column, VIS visible rows, 32 units per row; its firstRow and subPx pick the rows drawn
     * and their vertical offset.
     */
    private val bar = GridScroller(1, VIS, ROW_H + ROW_GAP)
    /** One row of the list — a real entry, or the "FINISHED (n)" divider. */
    private sealed class Line {
        class EntryLine(val entry: TournamentClientState.ListEntry, val dim: Boolean) : Line()
        class Divider(val count: Int) : Line()
    }
    /** A clickable rectangle (x0, y0, x1, y1) and what a click on it does. */
    private class Hit(val r: IntArray, val action: () -> Unit)
    /**
     * Clicks read whatever the latest draw left here, so a click before the first draw matches
     * nothing.
     */
    private val hits = ArrayList<Hit>()

    /**
     * Recomputed from px/py on each read, so the layout follows re-centring; the body starts 12 +
     * 22 = 34 units below the panel top.
     */
    private val bodyTop get() = py + PAD + TITLE_H
    private val listX get() = px + PAD
    private val detX get() = px + PAD + LIST_W + GUTTER
    /**
     * 460 - 24 - 180 - 8 = 248 units for the detail pane.
     */
    private val detW get() = W - 2 * PAD - LIST_W - GUTTER
    /**
     * With the 34-unit offset, the body ends at 246, leaving one PAD of the 258-unit panel below
     * it.
     */
    private val bodyH get() = 212

    override fun method_25421() = false
    /**
     * Fits the panel plus an 8-unit margin into the window, then centres it in scaled units; e.g.
     * a 960-wide window at sc 2 gives px = (480 - 460) / 2 = 10.
     */
    override fun method_25426() { sc = dev.melrito.client.GameUi.fitScale(field_22789, field_22790, W + 8, H + 8); px = ((field_22789 / sc).toInt() - W) / 2; py = ((field_22790 / sc).toInt() - H) / 2 }
    /** Public refresh hook; does nothing, the screen reads the client state every frame. */
    fun refresh() {}

    private fun add(r: IntArray, action: () -> Unit) { hits += Hit(r, action) }

    /** All list rows: the active + upcoming tournaments, a "FINISHED (n)" divider, then the
     *  finished ones below (dimmed). */
    private fun lines(): List<Line> {
        val all = TournamentClientState.menu
        // Any state other than exactly FINISHED counts as active; both filters keep the menu's
        // order.
        val active = all.filter { it.state != "FINISHED" }
        val done = all.filter { it.state == "FINISHED" }
        val out = ArrayList<Line>()
        active.forEach { out += Line.EntryLine(it, false) }
        // With nothing finished, no divider is added and the list holds only entries.
        if (done.isNotEmpty()) {
            out += Line.Divider(done.size)
            done.forEach { out += Line.EntryLine(it, true) }
        }
        return out
    }

    /**
     * The scale is pushed before drawing and popped at the end; hits is cleared first so last
     * frame's rectangles can't fire.
     */
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        hits.clear()

        GameUi.panel(ctx, px, py, W, H)
        GameUi.title(ctx, field_22793, "TOURNAMENTS", px + W / 2, py + PAD)
        add(GameUi.button(ctx, field_22793, px + PAD, py + PAD - 4, 70, 16, "History", GameUi.Style.SECONDARY, mx, my)) {
            GardaRenClient.send("history")
        }
        if (TournamentClientState.isAdmin()) {
            add(GameUi.button(ctx, field_22793, px + W - PAD - 64, py + PAD - 4, 64, 16, "Admin", GameUi.Style.SECONDARY, mx, my)) {
                GardaRenClient.send("adminOpen")
            }
        }

        val all = lines()
        val entries = all.filterIsInstance<Line.EntryLine>()
        // With no entries the selection becomes null, and the detail pane shows its prompt
        // instead.
        if (selectedId == null || entries.none { it.entry.id == selectedId }) selectedId = entries.firstOrNull()?.entry?.id
        drawList(ctx, all, mx, my)
        drawDetail(ctx, entries.firstOrNull { it.entry.id == selectedId }, mx, my)

        ctx.method_51448().method_22909()
    }

    private fun drawList(ctx: class_332, all: List<Line>, mx: Int, my: Int) {
        GameUi.well(ctx, listX, bodyTop, LIST_W, bodyH)
        // The count includes the divider row, so the scroll range covers it too.
        bar.update(all.size)
        if (all.isEmpty()) {
            GameUi.centerText(ctx, field_22793, "ยังไม่มีทัวร์นาเมนต์", listX, bodyTop, LIST_W, bodyH, 0x8A8A92)
            return
        }
        // Rows lose 6 more units when the bar is active, leaving room for the bar drawn at listX +
        // LIST_W - 6.
        val rw = LIST_W - 6 - if (bar.active) 6 else 0
        val clipTop = bodyTop + 1; val clipBot = bodyTop + bodyH - 1
        // Clips to one unit inside the well so partly scrolled rows are cut; the clip is closed
        // after the loop.
        GameUi.scissor(ctx, sc, listX + 1, clipTop, listX + LIST_W - 1, clipBot)
        for (i in 0..VIS) {  // one extra row scrolls in/out smoothly
            // Stops at the end of the list; e.g. 4 lines with firstRow 0 draw rows 0 to 3 only.
            val line = all.getOrNull(i + bar.firstRow) ?: break
            // Each row sits 32 units below the last, shifted up by subPx, the partial-row scroll
            // offset.
            val x = listX + 3; val y = bodyTop + 3 + i * (ROW_H + ROW_GAP) - bar.subPx
            when (line) {
                is Line.Divider -> {
                    val label = "FINISHED (${line.count})"
                    ctx.method_51433(field_22793, label, x + 2, y + 11, 0x8A8A92, false)
                    val lw = field_22793.method_1727(label)
                    GameUi.divider(ctx, x + lw + 6, x + rw, y + 15)
                }
                is Line.EntryLine -> {
                    val t = line.entry
                    // Hover is tested only against the visible slice, so a half-hidden row can't
                    // react outside the well.
                    val clampY0 = maxOf(y, clipTop); val clampY1 = minOf(y + ROW_H, clipBot)
                    val hover = mx in x until (x + rw) && my in clampY0 until clampY1
                    val sel = t.id == selectedId
                    GameUi.inset(ctx, x, y, rw, ROW_H, hover || sel)
                    if (sel) ctx.method_25294(x, y, x + 2, y + ROW_H, 0xFFF2C94C.toInt())
                    val nameW = rw - 12
                    // Dim finished rows so they read as "ended", not actionable.
                    if (line.dim) ctx.method_51433(field_22793, "§8" + field_22793.method_27523(TColor.strip(t.name), nameW), x + 6, y + 5, 0xFFFFFF, false)
                    else ctx.method_51439(field_22793, TColor.toText(TColor.clipRaw(t.name, nameW, field_22793)), x + 6, y + 5, 0xFFFFFF, false)
                    val (pill, pc) = pill(t)
                    // A maxPlayers of 0 or less means no cap, so "5" is shown instead of "5/16".
                    val cnt = if (t.maxPlayers > 0) "${t.count}/${t.maxPlayers}" else "${t.count}"
                    ctx.method_51433(field_22793, pill, x + 6, y + 17, if (line.dim) 0x8A8A92 else pc, false)
                    ctx.method_51433(field_22793, cnt, x + rw - 6 - field_22793.method_1727(cnt), y + 17, 0x8A8A92, false)
                    // A row scrolled fully out has clampY1 <= clampY0 and gets no hit.
                    if (clampY1 > clampY0) add(intArrayOf(x, clampY0, x + rw, clampY1)) { selectedId = t.id } // hit rect clipped to the visible part of the row
                }
            }
        }
        ctx.method_44380()
        // Drawn after the clip ends, so the bar itself is never clipped.
        bar.render(ctx, listX + LIST_W - 6, bodyTop + 3, bodyH - 6, mx, my)
    }

    /**
     * First match wins, so FINISHED beats everything, and a checked-in registrant in CHECKIN
     * outranks RUNNING or PREP; e.g. RUNNING, CHECKIN, registered and checked in gives the green
     * checked-in label.
     */
    private fun pill(t: TournamentClientState.ListEntry): Pair<String, Int> = when {
        t.state == "FINISHED" -> "จบแล้ว" to 0x8A8A92
        t.phase == "CHECKIN" && t.registered && t.checkedIn -> "เช็คอินแล้ว" to 0x5FD068
        t.state == "RUNNING" -> "กำลังแข่ง" to 0xF2C94C
        t.state == "PREP" -> "เตรียมแข่ง" to 0xF2C94C
        t.phase == "CHECKIN" -> "เช็คอิน" to 0xE8A33C
        t.phase == "REGISTER" -> "เปิดรับสมัคร" to 0x5FD068
        t.phase == "BEFORE" -> "ยังไม่เปิด" to 0xD04A42
        else -> "ปิดรับสมัคร" to 0xD04A42
    }

    private fun drawDetail(ctx: class_332, line: Line.EntryLine?, mx: Int, my: Int) {
        val x = detX; val w = detW; val top = bodyTop; val h = bodyH
        GameUi.inset(ctx, x, top, w, h)
        if (line == null) { GameUi.centerText(ctx, field_22793, "เลือกทัวร์นาเมนต์", x, top, w, h, 0x8A8A92); return }
        val t = line.entry; val dim = line.dim
        val (pill, pc) = pill(t)
        val pillW = field_22793.method_1727(pill) + 10
        // The pill is right-aligned 8 units inside the pane, with 10 units of padding around its
        // text.
        val pbx = x + w - 8 - pillW
        GameUi.soft(ctx, pbx, top + 6, pbx + pillW, top + 19, 0xFF141417.toInt())
        GameUi.frame(ctx, pbx, top + 6, pillW, 13, 0xFF303036.toInt())
        GameUi.centerText(ctx, field_22793, pill, pbx, top + 6, pillW, 13, pc)

        // Name + a clean rule underneath (not on the same line), so nothing crowds.
        val nameW = pbx - 6 - (x + 8)
        // The name ends 6 units before the pill, so long names are trimmed rather than running
        // under it.
        if (dim) ctx.method_51433(field_22793, "§8" + field_22793.method_27523(TColor.strip(t.name), nameW), x + 8, top + 9, 0xFFFFFF, false)
        else ctx.method_51439(field_22793, TColor.toText(TColor.clipRaw(t.name, nameW, field_22793)), x + 8, top + 9, 0xFFFFFF, false)
        GameUi.divider(ctx, x + 8, x + w - 8, top + 24)
        var y = top + 30
        // Draws the label at x+8 and the value at x+80, trimmed to w-90 and grey for finished
        // entries, then moves y down 12.
        fun kv(k: String, v: String) {
            ctx.method_51433(field_22793, k, x + 8, y, 0x8A8A92, false); ctx.method_51433(field_22793, field_22793.method_27523(v, w - 90), x + 80, y, if (dim) 0x8A8A92 else 0xFFFFFF, false); y += 12
        }
        kv("รับสมัคร", "${t.registerStart} – ${t.registerEnd}")
        kv("เริ่มแข่ง", t.startTime)
        kv("รูปแบบ", "${t.battleType} ${t.teamMode}")
        // A levelMode of 0 shows a text label; any other value prints after "Lv", e.g. Lv50.
        kv("เลเวล", "Lv" + (if (t.levelMode == 0) "จริง" else "${t.levelMode}"))
        kv("ผู้เล่น", "${if (t.maxPlayers > 0) "${t.count}/${t.maxPlayers} คน" else "${t.count} คน"}")
        // Sits just below the last kv row; eliminated takes priority over checked in, which takes
        // priority over registered.
        if (t.registered) ctx.method_51433(field_22793, "§7คุณ: " + (if (t.eliminated) "§cตกรอบแล้ว" else if (t.checkedIn) "§aเช็คอินแล้ว" else "§aสมัครแล้ว"), x + 8, y + 2, 0xFFFFFF, false)

        // The same JSON body carries the id for every command sent from this pane.
        val j = "{\"id\":\"${t.id}\"}"
        // The button row starts 26 units above the pane's bottom edge.
        val by = top + h - 8 - 18
        // Three equal slots: (248 - 24) / 3 = 74 units each; at most three buttons are added.
        val bw = (w - 16 - 8) / 3
        var bx = x + 8
        // Records the button's rectangle and advances bx by 78 to the next slot; finished entries
        // force SECONDARY style.
        fun btn(label: String, style: GameUi.Style, act: () -> Unit) { add(GameUi.button(ctx, field_22793, bx, by, bw, 18, label, if (dim) GameUi.Style.SECONDARY else style, mx, my), act); bx += bw + 4 }
        // One prominent action. Finished rows get no register/join CTA (nothing to do).
        if (!dim) {
            // When no branch matches, e.g. already checked in during CHECKIN, there is no action
            // button, and Bracket or Rules takes the first slot.
            when {
                t.phase == "REGISTER" && !t.registered -> btn("Register", GameUi.Style.SUCCESS) { GardaRenClient.send("register", j) }
                t.phase == "CHECKIN" && t.registered && !t.checkedIn -> btn("Check-in", GameUi.Style.PRIMARY) { GardaRenClient.send("checkin", j) }
                // Unregistered or eliminated players get Spectate instead of Join.
                t.state == "PREP" || t.state == "RUNNING" -> if (t.registered && !t.eliminated) btn("Join", GameUi.Style.SUCCESS) { GardaRenClient.send("join", j) } else btn("Spectate", GameUi.Style.SECONDARY) { GardaRenClient.send("spectate", j) }
            }
        }
        // Bracket is offered for any run tournament (PREP onward), incl. finished ones.
        // Rules only before it starts.
        val hasBracket = t.state == "PREP" || t.state == "RUNNING" || t.state == "FINISHED"
        if (hasBracket) btn("Bracket", GameUi.Style.SECONDARY) { GardaRenClient.send("bracket", j) }
        else btn("Rules", GameUi.Style.SECONDARY) { GardaRenClient.send("rules", j) }
        // The admin-only button lands in whichever slot is next.
        if (TournamentClientState.isAdmin()) btn("Players", GameUi.Style.SECONDARY) { GardaRenClient.send("participants", j) }
    }

    /**
     * Always consumed, wherever the pointer is; only the vertical amount reaches the bar.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    /**
     * Left clicks go first to the scrollbar, then to the first hit whose half-open rectangle holds
     * the scaled point; other clicks fall through to the base class.
     */
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val rx = realX / sc; val ry = realY / sc
            if (bar.clicked(rx, ry)) return true
            hits.firstOrNull { rx >= it.r[0] && rx < it.r[2] && ry >= it.r[1] && ry < it.r[3] }?.let { TournamentSounds.click(); it.action.invoke(); return true }
        }
        return super.method_25402(realX, realY, button)
    }
    /**
     * Only the scaled y reaches the bar; if the bar declines, the base handler runs.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean { if (bar.dragged(mouseY / sc)) return true; return super.method_25403(mouseX, mouseY, button, dx, dy) }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean { if (bar.released()) return true; return super.method_25406(mouseX, mouseY, button) }
    /**
     * Closing clears the client's current screen instead of returning to any parent screen.
     */
    override fun method_25419() = class_310.method_1551().method_1507(null)

    /**
     * All sizes are in scaled units; six full rows take 6 × 32 = 192 of the 212-unit body.
     */
    private companion object {
        const val W = 460
        const val H = 258
        const val PAD = 12
        const val TITLE_H = 22
        const val LIST_W = 180
        const val GUTTER = 8
        const val ROW_H = 30
        const val ROW_GAP = 2
        const val VIS = 6
    }
}
