/*
 * Shows a tournament's participant roster from TournamentClientState.participantsJson on the left
 * and, on the right, either an add column or a notice, depending on the canEdit flag in that JSON.
 * Each draw pass rebuilds the hits list of clickable rectangles with their actions, and the click
 * handler tests those rectangles in insertion order, so a click acts on what was last drawn. Adds
 * and removes go out through GardaRenClient.send as small JSON strings carrying the tournament id.
 * Removing needs two clicks, tracked by pendingRemove, and the two lists scroll through a
 * SmoothBar and a GridScroller fed by wheel, drag, click and release events.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GridScroller
import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * รายชื่อผู้เข้าแข่งขัน
 *
 * ฝั่งซ้ายเป็นรายชื่อผู้สมัคร ฝั่งขวาเป็น "คอลัมน์ admin":
 *  - แก้ไขได้ (OP) → ช่องพิมพ์ + ปุ่ม Add + รายชื่อออนไลน์คลิกเพิ่ม และปุ่ม Remove ต่อคนในรายชื่อ
 *  - แก้ไขไม่ได้  → ข้อความแจ้งว่าแข่งเริ่มแล้ว
 */
@Environment(EnvType.CLIENT)
class TournamentParticipantsScreen : class_437(class_2561.method_43470("Participants")) {
    /**
     * A clickable rectangle plus the action to run; x and y are its top-left corner and the right
     * and bottom edges are exclusive in the click test.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Cleared at the start of every draw pass and refilled by button() and the online rows, so
     * stale rectangles from the last frame never receive clicks.
     */
    private val hits = ArrayList<Hit>()

    private val pw = 420; private val ph = 252
    /**
     * Centres the panel: for example, with field_22789 = 854, px = (854 - 420) / 2 = 217; these
     * are getters, so they follow size changes without caching.
     */
    private val px get() = (field_22789 - pw) / 2; private val py get() = (field_22790 - ph) / 2

    /**
     * Roster pixel offset, taken from rosterBar.tick each draw pass and subtracted from every
     * row's y.
     */
    private var scroll = 0
    private val rosterBar = SmoothBar(18f)
    private val onlineBar = GridScroller(1, 8, 13)
    private val rowH = 20
    // uuid ที่รอยืนยัน Remove อยู่ (กันลบพลาด) คลิกที่อื่นจะยกเลิก
    private var pendingRemove: String? = null

    // คอลัมน์ขวา (admin add)
    private var nameField: TField? = null
    private val addX get() = px + 260; private val addW = 150
    // ลิสต์ซ้าย (ผู้เข้าแข่งขัน)
    private val listX get() = px + 8; private val listW = 244
    private val listTop get() = py + 40; private val listBottom get() = py + ph - 26

    override fun method_25426() {
        super.method_25426()
        // สร้าง widget ใหม่แต่ยกข้อความเดิมไว้ (กัน state หายเวลา resize)
        val keep = nameField?.text ?: ""
        // The widget is recreated at coordinates computed from the current px/py, but the typed
        // text is copied over so it survives the rebuild.
        nameField = TField(addX, py + 52, addW, 15, "ชื่อผู้เล่น", 32).also { it.text = keep }
    }
    override fun method_25421() = false

    private val data get() = TournamentClientState.participantsJson
    /**
     * Drops any armed Remove confirmation, so an "X" that was half-confirmed does not carry over
     * to newly received data.
     */
    fun refresh() { pendingRemove = null }
    /**
     * False whenever the JSON or its key is missing, so every edit control stays hidden or inert
     * until the data says otherwise.
     */
    private val canEdit get() = data?.get("canEdit")?.asBoolean ?: false
    /**
     * An empty id makes sendAdd and sendRemove return without sending anything.
     */
    private val tid get() = data?.get("id")?.asString ?: ""

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // Must happen before any drawing helper adds rectangles; the roster, the add column and
        // the Back button then append in that order.
        hits.clear()
        TUi.panel(ctx, px, py, pw, ph)
        val d = data
        val name = d?.get("name")?.asString ?: "-"
        val count = d?.get("count")?.asInt ?: 0
        val checked = d?.get("checkedIn")?.asInt ?: 0
        val maxP = d?.get("maxPlayers")?.asInt ?: 0
        val editable = canEdit

        TUi.cT(ctx, field_22793,
            class_2561.method_43470("§bPlayers §7· §r").method_10852(TColor.toText(TColor.clipRaw(name, pw - 120, field_22793))),
            px + pw / 2, py + 8, 0xFFFFFF)
        // With 5 players and maxPlayers 16 this reads "5/16"; a maxPlayers of 0 or missing shows
        // just "5".
        val cntTxt = if (maxP > 0) "$count/$maxP" else "$count"
        val seeded = d?.get("seeded")?.asBoolean ?: false
        // Only after seeding is the remaining count shown, falling back to the total count when
        // "alive" is absent.
        val alive = if (seeded) " §8· §aยังอยู่ §f${d?.get("alive")?.asInt ?: count}" else ""
        TUi.c(ctx, field_22793,
            "§f$cntTxt §7คน §8· §aเช็คอินแล้ว §f$checked$alive", px + pw / 2, py + 21, 0xFFFFFF)

        drawRoster(ctx, mouseX, mouseY, editable)
        drawAddColumn(ctx, mouseX, mouseY, editable)

        button(ctx, mouseX, mouseY, px + pw / 2 - 40, py + ph - 20, 80, 15, "§7Back", 0xBB444455.toInt(), 0xFF9090A0.toInt()) {
            GardaRenClient.send("open")
        }
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    // ===== ซ้าย: รายชื่อผู้อยู่ในรายการแข่ง (+ ปุ่ม Remove ถ้ามีสิทธิ์) =====
    private fun drawRoster(ctx: class_332, mouseX: Int, mouseY: Int, editable: Boolean) {
        val arr = data?.getAsJsonArray("players")
        // แข่ง/จับคู่แล้ว (seeded) → ป้ายสถานะแสดงรอบที่เล่นอยู่แทนสถานะเช็คอิน
        val seeded = data?.get("seeded")?.asBoolean ?: false
        val top = listTop; val bottom = listBottom
        // An empty or missing array returns early, before rosterBar.tick, so neither scroll nor
        // the bar is updated in that case.
        if (arr == null || arr.size() == 0) {
            TUi.c(ctx, field_22793, "§7ยังไม่มีผู้สมัคร", px + listW / 2 + 8, top + 60, 0xAAAAAA); return
        }
        // Content height versus viewport: 10 players give 10 × 20 = 200 px against a viewport of
        // ph - 26 - 40 = 186 px, so up to 14 px of scroll is possible.
        scroll = rosterBar.tick(arr.size() * rowH, bottom - top)
        // Marks where this list's buttons start in hits, so the filter below touches only
        // rectangles added by the roster.
        val rowsFrom = hits.size
        ctx.method_44379(listX, top, listX + listW, bottom)
        var y = top - scroll
        arr.forEachIndexed { i, el ->
            val o = el.asJsonObject
            // Skips drawing and hit registration for rows wholly outside the viewport, with a 2 px
            // margin on each side.
            if (y + rowH > top - 2 && y < bottom + 2) {
                val pn = o.get("name")?.asString ?: "?"
                val uu = o.get("uuid")?.asString ?: ""
                val ci = o.get("checkedIn")?.asBoolean ?: false
                val elim = o.get("eliminated")?.asBoolean ?: false
                ctx.method_25294(listX, y, listX + listW, y + rowH - 3, 0xFF2C2C32.toInt())
                TUi.t(ctx, field_22793, "§7${i + 1}.", listX + 4, y + 5, 0xFFFFFF)
                // สถานะขวามือ: อันดับ 1-3 เมื่อแข่งจบ · ตกรอบ · รอบที่เล่นอยู่ (seeded) ·
                // ยังไม่แข่ง = เช็คอิน/ไม่เช็คอิน
                val place = o.get("place")?.asInt ?: 0
                val round = o.get("round")?.asString ?: ""
                // Checked top-down: a final placing beats eliminated, which beats seeded (current
                // round, or "ยังอยู่" when blank), which beats check-in state.
                val (badge, badgeBg) = when {
                    place == 1 -> "แชมป์" to 0xCCA8801C.toInt()
                    place == 2 -> "ที่ 2" to 0xCC6C7590.toInt()
                    place == 3 -> "ที่ 3" to 0xCC8A5626.toInt()
                    elim -> "ตกรอบ" to 0xCCB03030.toInt()
                    seeded -> (if (round.isBlank()) "ยังอยู่" else round) to 0xCC2E9D4A.toInt()
                    ci -> "เช็คอินแล้ว" to 0xCC2E9D4A.toInt()
                    else -> "ยังไม่เช็คอิน" to 0xCC555570.toInt()
                }
                val bw = field_22793.method_1727(badge) + 12
                // ปุ่ม Remove อยู่ขวาสุด (เฉพาะ admin) กันลบพลาดด้วยการยืนยัน:
                // กดแรก → แสดง "Remove?" ให้ยืนยัน; กด "Remove?" → ลบ; คลิกที่อื่น → ยกเลิก
                val removeW = if (editable && uu.isNotEmpty()) {
                    // Reserved widths leave a 4 px gap: 62 px armed button plus 4 = 66, 16 px X
                    // plus 4 = 20; players without a uuid get no button.
                    if (pendingRemove == uu) 66 else 20
                } else 0
                var rightX = listX + listW - 2
                if (removeW > 0) {
                    val armed = pendingRemove == uu
                    if (armed) button(ctx, mouseX, mouseY, rightX - 62, y + 2, 62, rowH - 6, "§fRemove?", 0xBBCC3333.toInt(), 0xFFFF7777.toInt()) { sendRemove(uu) }
                    else button(ctx, mouseX, mouseY, rightX - 16, y + 2, 16, rowH - 6, "§fX", 0xBB803030.toInt(), 0xFFDD8888.toInt()) { pendingRemove = uu }
                    // Moves the badge's right edge left past the remove button so the two never
                    // overlap.
                    rightX -= removeW
                }
                ctx.method_25294(rightX - bw, y + 3, rightX, y + rowH - 4, badgeBg)
                TUi.t(ctx, field_22793, "§f$badge", rightX - bw + 6, y + 5, 0xFFFFFF)
                // ชื่อผู้เล่น — ตัดให้พอดีพื้นที่ที่เหลือ กันทับป้ายสถานะ
                val nameMaxW = (rightX - bw - 4) - (listX + 22)
                // Without a remove button, rightX is listX + 242, so the space is 216 - bw; below
                // 12 px the name is left out entirely.
                val nameOut = if (nameMaxW < 12) "" else field_22793.method_27523(pn, nameMaxW)
                TUi.t(ctx, field_22793, "§f$nameOut", listX + 22, y + 5, 0xFFFFFF)
            }
            y += rowH
        }
        ctx.method_44380()
        // ปุ่มที่เพิ่งเพิ่มในลิสต์นี้ เก็บไว้เฉพาะที่อยู่ในขอบเขตเต็ม (แถวที่ถูก clip กดไม่ได้)
        val kept = hits.filterIndexed { idx, h -> idx < rowsFrom || (h.y >= top && h.y + h.h <= bottom) }
        // Roster buttons whose rectangle is not fully within top..bottom are dropped, so a
        // half-hidden row cannot be clicked; earlier entries are kept as they are.
        hits.clear(); hits.addAll(kept)
        rosterBar.render(ctx, listX + listW + 2, top, bottom - top, mouseX, mouseY)
    }

    // ===== ขวา: เพิ่มเข้ารายการ (admin add) — แตะชื่อ online = เพิ่มทันที =====
    private fun drawAddColumn(ctx: class_332, mouseX: Int, mouseY: Int, editable: Boolean) {
        if (!editable) {
            // แก้ไขไม่ได้ — ไม่แสดงรายชื่อออนไลน์
            TUi.t(ctx, field_22793, "§eแก้ไขรายชื่อ", addX, listTop, 0xFFFFFF)
            ctx.method_25294(addX, listTop + 14, addX + addW, listTop + 52, 0xFF2C2C32.toInt())
            TUi.t(ctx, field_22793, "§cแข่งเริ่มแล้ว", addX + 6, listTop + 20, 0xFFFFFF)
            TUi.t(ctx, field_22793, "§7เพิ่ม/ลบผู้เล่นได้เฉพาะ", addX + 6, listTop + 32, 0xFFFFFF)
            TUi.t(ctx, field_22793, "§7ก่อนเริ่มแข่งเท่านั้น", addX + 6, listTop + 42, 0xFFFFFF)
            return
        }
        // มีสิทธิ์: ช่องพิมพ์ + add เองได้ (เผื่อชื่อไม่อยู่ใน online) + ถัง online คลิกเพิ่ม
        TUi.t(ctx, field_22793, "§eเพิ่มผู้เล่น §8(OP)", addX, listTop, 0xFFFFFF)
        nameField?.render(ctx, field_22793)
        button(ctx, mouseX, mouseY, addX, py + 72, addW, 16, "§fAdd", 0xBB11AA33.toInt(), 0xFF55FF77.toInt()) { submitAdd() }
        TUi.t(ctx, field_22793, "§7ออฟไลน์ก็เพิ่มได้ (พิมพ์ชื่อ)", addX, py + 92, 0xFFFFFF)

        // รายชื่อออนไลน์ในเซิร์ฟ + คลิก = เพิ่มเข้ารายการทันที (ข้ามที่ลงทะเบียนแล้ว + กรองด้วยคำค้น)
        val query = nameField?.text?.trim() ?: ""
        // The set of roster uuids, compared against each online entry's id string so
        // already-registered players are not offered again.
        val present = data?.getAsJsonArray("players")?.mapNotNull { it.asJsonObject.get("uuid")?.asString }?.toSet() ?: emptySet()
        // Any exception while reading the online list yields an empty list instead of breaking the
        // draw pass.
        val online = runCatching {
            class_310.method_1551().method_1562()?.method_2880()?.filter { it.method_2966().id.toString() !in present }
                ?.map { it.method_2966().name }
                ?.filter { query.isEmpty() || it.contains(query, true) }
                ?.sortedBy { it.lowercase() } ?: emptyList()
        }.getOrDefault(emptyList())
        TUi.t(ctx, field_22793, "§7ออนไลน์ §8(${online.size}) §7คลิกเพิ่ม", addX, py + 106, 0xFFFFFF)
        // The 8-row window of 13 px gives oBottom at oTop + 104.
        val oTop = py + 118; val oRowH = 13; val oRows = 8
        onlineBar.update(online.size)
        // วาดเกินมาหนึ่งแถว (0..oRows) เพื่อเลื่อนแบบ sub-pixel (firstRow + subPx) โดยไม่มีช่องว่างที่ขอบล่าง
        val oBottom = oTop + oRows * oRowH
        // Rows are narrowed by 6 px while the scroller is active, leaving room for its bar at addX
        // + addW - 4.
        val rw = addW - if (onlineBar.active) 6 else 0
        ctx.method_44379(addX, oTop, addX + addW, oBottom)
        // Inclusive range draws 9 rows, so a partial row fills the bottom edge when offset by
        // subPx.
        for (i in 0..oRows) {
            val idx = i + onlineBar.firstRow
            if (idx >= online.size) break
            val n = online[idx]; val ry = oTop + i * oRowH - onlineBar.subPx
            // With subPx = 5, row 0 sits at oTop - 5 and is not visible, so it is drawn but gets
            // no hit rectangle.
            val visible = ry >= oTop && ry + oRowH - 1 <= oBottom
            val hov = visible && mouseX in addX..(addX + rw) && mouseY in ry..(ry + oRowH - 1)
            ctx.method_25294(addX, ry, addX + rw, ry + oRowH - 1, if (hov) 0xFF33302A.toInt() else 0xFF1E1E22.toInt())
            TUi.t(ctx, field_22793, "§f$n", addX + 4, ry + 3, 0xFFFFFF)
            // hit-test เฉพาะแถวที่เห็นเต็ม (กันกดแถวที่ถูกตัดครึ่ง)
            if (visible) hits.add(Hit(addX, ry, rw, oRowH - 1) { sendAdd(n) })
        }
        ctx.method_44380()
        onlineBar.render(ctx, addX + addW - 4, oTop, oRows * oRowH, mouseX, mouseY)
        if (online.isEmpty()) TUi.t(ctx, field_22793, "§8(ไม่มี)", addX + 4, oTop + 3, 0xFFFFFF)
    }

    /**
     * Blank or whitespace-only input is ignored; otherwise the field is cleared after sendAdd,
     * even when the id was empty and nothing was sent.
     */
    private fun submitAdd() {
        val n = nameField?.text?.trim() ?: return
        if (n.isEmpty()) return
        sendAdd(n)
        nameField?.text = ""
    }

    private fun sendAdd(name: String) {
        val id = tid
        if (id.isEmpty()) return
        // The name is passed through esc so it cannot close the JSON string early.
        GardaRenClient.send("adminAddPlayer", """{"id":"$id","name":"${esc(name)}"}""")
    }

    private fun sendRemove(uuid: String) {
        val id = tid
        if (id.isEmpty()) return
        // Clears the confirmation before sending, so the row shows a plain X again on the next
        // draw.
        pendingRemove = null           // ยืนยันแล้ว — ปุ่มกลับเป็นปกติ
        GardaRenClient.send("adminRemovePlayer", """{"id":"$id","uuid":"${esc(uuid)}"}""")
    }

    /**
     * Drops quotes, backslashes and control characters: a"b\c becomes abc.
     */
    private fun esc(s: String) = s.filter { it != '"' && it != '\\' && it >= ' ' }

    private fun button(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int,
                       label: String, base: Int, bright: Int, act: () -> Unit) {
        TUi.btn(ctx, field_22793, x, y, w, h, mx, my, base, bright, label)
        hits.add(Hit(x, y, w, h, act))
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // The online region has only a top bound of py + 118 within the add column; every other
        // position scrolls the roster.
        if (mouseX >= addX && mouseX < addX + addW && mouseY >= py + 118) { onlineBar.scrolled(v); return true }  // ล้อเมาส์บนถัง online
        rosterBar.wheel(v); return true
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The roster bar is asked first; the online scroller only sees the drag if the roster bar
        // did not take it.
        if (rosterBar.dragged(mouseY) || onlineBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both are released before testing, so neither scroller is left in a drag state by
        // short-circuiting.
        val a = rosterBar.released(); val b = onlineBar.released()
        if (a || b) return true; return super.method_25406(mouseX, mouseY, button)
    }
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (rosterBar.clicked(mouseX, mouseY) || onlineBar.clicked(mouseX, mouseY)) return true
            // The name field can only gain focus when editing is allowed; otherwise it is forced
            // unfocused.
            if (canEdit) nameField?.click(mouseX, mouseY) else nameField?.focused = false
            // Cleared before the hit loop, so a click on X re-arms it in its own action and a
            // click on "Remove?" still finds the button it just drew.
            pendingRemove = null   // คลิกใดๆ ยกเลิกการรอยืนยัน (ปุ่ม X ตั้งใหม่เองใน action)
            // The first matching rectangle in insertion order wins and plays the click sound
            // before its action.
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                TournamentSounds.click(); h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25400(c: Char, modifiers: Int): Boolean {
        if (canEdit && nameField?.charTyped(c) == true) return true
        return super.method_25400(c, modifiers)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) { method_25419(); return true }
        when (keyCode) {
            // Enter submits only when the field has focus and editing is allowed; otherwise the
            // key falls through.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER ->
                if (nameField?.focused == true && canEdit) { TournamentSounds.click(); submitAdd(); return true }
        }
        // Remaining keys go to the name field only when editing is allowed.
        if (canEdit && nameField?.keyPressed(keyCode) == true) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25419() { class_310.method_1551().method_1507(null) }
}
