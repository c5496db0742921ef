/*
 * Draws a fixed 440×262 panel showing a player's live-stream status, today's progress, this week's
 * standings and a scrollable reward ladder, all read from StClientState on every frame. The panel
 * is scaled by sc and centred once in method_25426, and that same init sends a "refresh" request
 * through StNet. Each render pass rebuilds the hits list of clickable rectangles in scaled
 * coordinates, and method_25402 divides the real mouse position by sc to test against them.
 * Actions leave through StNet.send ("bind", "unbind", "admin_open"), and replies come back as
 * state and as toasts passed on by onSync.
 */
package dev.zalmevex.client

import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** หน้า Streamer (สถานะไลฟ์ + อันดับสัปดาห์ + reward ladder) */
@Environment(EnvType.CLIENT)
class StreamerScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Streamer")) {

    private companion object {
        /**
         * Layout sizes are in scaled panel units; init fits the panel into a 448×270 area, which
         * leaves a few units of margin around the 440×262 panel.
         */
        const val W = 440; const val H = 262; const val PAD = 12
        const val LW = 176                       // คอลัมน์ซ้าย (สถานะ + bind)
        const val TROW = 24                      // ความสูงแถว reward
    }

    /**
     * Holds the click targets drawn in the latest frame. It is cleared at the start of each
     * render, so a click always acts on the previous frame's layout.
     */
    private val hits = ArrayList<StHit>()
    private val urlField = HTextField(0, 0, 200, 16, "วางลิงค์ไลฟ์ที่นี่", 300, false, false, false)
    /**
     * Keys are the raw SNBT strings sent with each reward, so each distinct item string is decoded
     * only once for the life of the screen.
     */
    private val iconCache = HashMap<String, class_1799>()
    /**
     * Set during the ladder loop when the mouse is over a reward icon, and drawn as a tooltip only
     * after the scaled drawing is finished.
     */
    private var hoverStack: class_1799? = null
    private fun icon(snbt: String): class_1799 {
        iconCache[snbt]?.let { return it }
        // With no world loaded, the empty value is returned without being cached, so the same
        // string is decoded again on a later frame once a world exists.
        val w = field_22787?.field_1687 ?: return class_1799.field_8037
        // Any parse or decode failure is turned into the empty value and cached, so a bad string
        // is not retried every frame and its icon is skipped.
        val decoded = runCatching {
            class_1799.method_57360(w.method_30349(), class_2522.method_10718(snbt)).orElse(class_1799.field_8037)
        }.getOrDefault(class_1799.field_8037)
        iconCache[snbt] = decoded
        return decoded
    }
    /**
     * statusMs is the time the message was set; the footer shows the message only for 12 s after
     * that, and onSync compares it against toast times.
     */
    private var status = ""; private var statusMs = 0L
    /**
     * Makes sure the saved URL is copied into the field at most once per screen instance, so it
     * never overwrites what the user later types or clears.
     */
    private var urlSeeded = false
    /**
     * px and py are in scaled units. For example, a 960-wide window with sc = 2 gives px = (480 −
     * 440) / 2 = 20.
     */
    private var sc = 1f; private var px = 0; private var py = 0

    override fun method_25426() {
        sc = dev.melrito.client.GameUi.fitScale(field_22789, field_22790, 448, 270)
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
        dev.zalmevex.client.StNet.send("refresh")
    }

    /** S2C sync ขณะหน้าเปิดอยู่ → แสดง toast ล่าสุดเป็นข้อความสถานะ */
    fun onSync() {
        val t = StClientState.lastToast
        // Only a toast newer than the current message replaces it, so an older toast repeated in a
        // later sync cannot hide a message just set by say().
        if (t.isNotEmpty() && StClientState.lastToastMs > statusMs) { status = t; statusMs = StClientState.lastToastMs }
    }

    /**
     * Returns to the screen this one was opened from, which can be null.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }

    /** ไม่ pause singleplayer */
    override fun method_25421(): Boolean = false
    /**
     * Starts with four visible rows; the render pass rebuilds it whenever the row count that fits
     * in the ladder area changes.
     */
    private var ladder = dev.melrito.client.GridScroller(1, 4, TROW)   // scroller ของ reward ladder

    /** ตั้งข้อความสถานะด้านล่าง */
    private fun say(s: String) { status = s; statusMs = System.currentTimeMillis() }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)        // dimmed vanilla bg
        // Clearing hits and hoverStack here keeps targets and tooltips from a previous layout from
        // being used after a resize or a state change.
        hits.clear(); hoverStack = null
        // Everything up to the matching pop at the end is drawn at scale sc, so mx and my are
        // divided by sc to share that coordinate space.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        val tr = field_22793
        dev.melrito.client.GameUi.panel(ctx, px, py, W, H)

        // top bar: Back | TITLE
        val backTxt = if (parent == null) "‹ ESC" else "‹ Back"
        ctx.method_51433(tr, backTxt, px + PAD, py + PAD, 0x8A8A92, false)
        // The hit box is padded by 2 units on each side around the text, so it is 4 units wider
        // and 12 tall.
        hits += StHit(px + PAD - 2, py + PAD - 2, tr.method_1727(backTxt) + 4, 12) { method_25419() }
        dev.melrito.client.GameUi.title(ctx, tr, "STREAMER REWARD", px + 220, py + PAD)

        // two content columns
        val cy = py + PAD + 22
        val footY = py + H - PAD - 16
        // Both column heights are measured up to 6 units above the footer. With a 262 panel that
        // is 234 − 6 − 34 = 194 units.
        drawStatus(ctx, px + PAD, cy, LW, footY - 6 - cy, mx, my)
        // The right column starts after the 176-wide left column plus an 8-unit gap, leaving 440 −
        // 12 − 196 = 232 units of width.
        val rx = px + PAD + LW + 8
        drawRight(ctx, rx, cy, px + W - PAD - rx, footY - 6 - cy, mx, my)

        // footer: status message + Done
        if (status.isNotEmpty() && System.currentTimeMillis() - statusMs < 12000)
            ctx.method_51433(tr, dev.ixvonor.ui.HUi.trimW(tr, status, W - 2 * PAD - 190), px + PAD, footY + 4, 0xFFFFFF, false)
        val doneW = 74; val doneX = px + W - PAD - doneW
        dev.melrito.client.GameUi.button(ctx, tr, doneX, footY, doneW, 16, "Done", dev.melrito.client.GameUi.Style.PRIMARY, mx, my)
        // Done is added to hits after the column targets, so it is tested first by the reversed
        // loop in method_25402.
        hits += StHit(doneX, footY, doneW, 16) { dev.ixvonor.ui.HUi.click(); method_25419() }
        // admin mode (เฉพาะแอดมิน)
        if (StClientState.bool("admin")) {
            val aw = 96; val ax = doneX - aw - 4
            dev.melrito.client.GameUi.button(ctx, tr, ax, footY, aw, 16, "Admin Mode", dev.melrito.client.GameUi.Style.SECONDARY, mx, my)
            hits += StHit(ax, footY, aw, 16) { dev.ixvonor.ui.HUi.click(); dev.zalmevex.client.StNet.send("admin_open") }
        }
        ctx.method_51448().method_22909()
        // tooltip ของไอเท็ม reward ที่ชี้อยู่ (วาดทีหลังสุด ลอยเหนือทุกอย่าง; ใช้พิกัดจริงไม่ปรับสเกล)
        val hs = hoverStack
        // The tooltip is drawn after the scale is popped, so it uses the unscaled mouse position.
        if (hs != null) ctx.method_51446(tr, hs, realX, realY)
    }

    /** คอลัมน์ซ้าย: กล่องสถานะ + ความคืบหน้าวันนี้ + ผูกไลฟ์ */
    private fun drawStatus(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val tr = field_22793
        dev.melrito.client.GameUi.inset(ctx, x, y, w, h)
        var cy = y + 8
        val live = StClientState.bool("live")
        val channel = StClientState.str("channel")
        val badgeTxt = if (live) "● LIVE" else "OFFLINE"
        // The badge is 12 units wider than its text and centred in the column by halving the
        // leftover width.
        val badgeW = dev.melrito.client.GameUi.inkW(tr, badgeTxt) + 12
        val bx = x + (w - badgeW) / 2
        ctx.method_25294(bx, cy, bx + badgeW, cy + 14, if (live) 0xFFB83A34.toInt() else 0xFF2A2A2F.toInt())
        dev.melrito.client.GameUi.frame(ctx, bx, cy, badgeW, 14, if (live) 0xFFD04A42.toInt() else 0xFF303036.toInt())
        dev.melrito.client.GameUi.centerText(ctx, tr, badgeTxt, bx, cy, badgeW, 14, if (live) 0xFFFFFF else 0x8A8A92)
        cy += 19
        val name = if (channel.isBlank()) "§7ยังไม่ได้เชื่อมช่อง" else "§f$channel"
        dev.melrito.client.GameUi.centerText(ctx, tr, HUi.trimW(tr, name, w - 12), x, cy, w, 10, 0xFFFFFF)
        cy += 11
        val platform = StClientState.str("platform")
        if (channel.isNotBlank()) dev.melrito.client.GameUi.centerText(ctx, tr, "§7$platform", x, cy, w, 10, 0xFFFFFF)
        cy += 12
        val sub = when {
            channel.isBlank() -> "§7วางลิงค์ไลฟ์ด้านล่างเพื่อเริ่มนับเวลา"
            // A viewer count below zero, which is the default when the key is missing, hides the
            // viewer part of the line.
            live -> { val v = StClientState.int("viewers", -1); "§aกำลังนับเวลา" + (if (v >= 0) "  §7คนดู §f$v" else "") }
            else -> StClientState.str("reasonText").ifBlank { "§7ยังไม่ได้เริ่มนับ" }
        }
        dev.melrito.client.GameUi.centerText(ctx, tr, HUi.trimW(tr, sub, w - 12), x, cy, w, 10, 0xFFFFFF)
        cy += 14

        // "Today" progress (เติมจากซ้ายไปขวา)
        val day = StClientState.int("daySeconds"); val next = nextTierMinutes()
        dev.melrito.client.GameUi.divider(ctx, x + 6, x + w - 6, cy)
        dev.melrito.client.GameUi.header(ctx, tr, "Today", x + 6, cy + 5)
        val tt = human(day); ctx.method_51433(tr, tt, x + w - 6 - tr.method_1727(tt), cy + 5, 0xFFFFFF, false)
        cy += 17
        ctx.method_25294(x + 6, cy, x + 6 + w - 12, cy + 6, 0xFF101013.toInt())
        dev.melrito.client.GameUi.frame(ctx, x + 6, cy, w - 12, 6, 0xFF303036.toInt())
        if (next != null && next > 0) {
            // The fill is today's seconds over the next tier's seconds, clamped to the bar's inner
            // width. For example, w = 176, 1800 s out of 60 minutes gives 162 × 0.5 = 81 units.
            val fill = (((w - 14) * (day / (next * 60f)).coerceIn(0f, 1f)).toInt())
            if (fill > 0) dev.melrito.client.GameUi.soft(ctx, x + 7, cy + 1, x + 7 + fill, cy + 5, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
        }
        cy += 8
        // A null next tier means no unclaimed tier was found, and the line then says that all of
        // today's tiers are done.
        val nt = if (next == null) "§aรับครบทุกชั้นของวันนี้แล้ว" else "§7ชั้นถัดไป §6${human(next * 60)}"
        dev.melrito.client.GameUi.centerText(ctx, tr, nt, x, cy, w, 10, 0xFFFFFF)
        cy += 15

        // ---- ผูกไลฟ์ ---- (ยังไม่ผูก = กรอกลิงค์, ผูกแล้ว = ปุ่มหยุด)
        drawBind(ctx, x + 6, cy, w - 12, mx, my)
    }

    /** ผูก/เปลี่ยนไลฟ์ — ยังไม่ผูก: ช่องใส่ลิงค์ + ปุ่ม / ผูกแล้ว: "หัวข้อ:" + ปุ่มแดงหยุด */
    private fun drawBind(ctx: class_332, x: Int, y: Int, w: Int, mx: Int, my: Int) {
        val tr = field_22793
        var cy = y
        // A non-blank channel is the only test for whether a stream is bound; it chooses between
        // the stop button and the URL entry.
        val bound = StClientState.str("channel").isNotBlank()
        if (bound) {
            // ── ผูกแล้ว → หัวข้อไลฟ์ + ปุ่มแดง "หยุด"
            val t = StClientState.str("title").ifBlank { "—" }
            ctx.method_51433(tr, HUi.trimW(tr, "§7หัวข้อ: §f$t", w), x, cy + 2, 0xFFFFFF, false)
            dev.melrito.client.GameUi.button(ctx, tr, x, cy + 14, w, 16, "Stop / Change", dev.melrito.client.GameUi.Style.DANGER, mx, my)
            hits += StHit(x, cy + 14, w, 16) { dev.ixvonor.ui.HUi.click(); dev.zalmevex.client.StNet.send("unbind"); say("§7กำลังยกเลิก...") }
        } else {
            // ── ยังไม่ผูก → ช่องใส่ลิงค์ + ยืนยัน + ช่องล่าสุด + หัวข้อที่ต้องมี
            if (!urlSeeded) {
                urlSeeded = true
                val saved = StClientState.str("savedUrl")
                // The saved URL is used only if the field is still empty, so text typed earlier is
                // kept.
                if (saved.isNotEmpty() && urlField.text.isEmpty()) urlField.text = saved
            }
            // The field's position is set again on every frame because the layout is recomputed
            // each render.
            urlField.x = x; urlField.y = cy; urlField.w = w
            urlField.render(ctx, tr); cy += 20
            dev.melrito.client.GameUi.button(ctx, tr, x, cy, w, 16, "Confirm", dev.melrito.client.GameUi.Style.SUCCESS, mx, my)
            hits += StHit(x, cy, w, 16) {
                // The URL is trimmed, and a blank one is rejected locally without sending "bind".
                dev.ixvonor.ui.HUi.click(); val u = urlField.text.trim()
                if (u.isEmpty()) say("§cวางลิงค์ไลฟ์ก่อน")
                else { say("§7กำลังตรวจสอบลิงค์..."); dev.zalmevex.client.StNet.send("bind") { addProperty("url", u) } }
            }; cy += 20
            val sch = StClientState.str("savedChannel")
            if (sch.isNotEmpty()) { ctx.method_51433(tr, HUi.trimW(tr, "§7ช่องล่าสุด §f$sch", w), x, cy, 0xFFFFFF, false); cy += 11 }
            val wt = StClientState.str("wantTitle")   // หัวข้อที่ไลฟ์ต้องมี (เฉพาะเมื่อเปิด requireMcName)
            // The required-title hint appears only when wantTitle is set and requireMcName is
            // true; a missing requireMcName key counts as true.
            if (wt.isNotEmpty() && StClientState.bool("requireMcName", true))
                ctx.method_51433(tr, HUi.trimW(tr, "§7หัวข้อไลฟ์ต้องมี §a$wt", w), x, cy, 0xFFFFFF, false)
        }
    }

    /** คอลัมน์ขวา: standings + reward ladder grid */
    private fun drawRight(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) {
        val tr = field_22793
        var cy = y
        val s = StClientState.state
        val standings = s?.getAsJsonArray("standings")
        val me = StClientState.str("playerName")
        // The name match ignores case, both here and for the row highlight below.
        val myEntry = standings?.firstOrNull { it.asJsonObject.get("name").asString.equals(me, true) }
        val mine = myEntry?.asJsonObject?.get("seconds")?.asInt ?: 0
        // The week bar is measured against the first standings entry. For example, 1800 s against
        // 3600 s on a 232-wide bar fills 230 × 0.5 = 115 units.
        val top0 = standings?.firstOrNull()?.asJsonObject?.get("seconds")?.asInt ?: 0
        dev.melrito.client.GameUi.header(ctx, tr, "This Week", x, cy + 2)
        val tt = "§f${human(mine)}"; ctx.method_51433(tr, tt, x + w - tr.method_1727(tt), cy + 2, 0xFFFFFF, false)
        cy += 14
        ctx.method_25294(x, cy, x + w, cy + 8, 0xFF101013.toInt())
        dev.melrito.client.GameUi.frame(ctx, x, cy, w, 8, 0xFF303036.toInt())
        if (top0 > 0 && mine > 0) {
            val fill = ((w - 2) * (mine.toFloat() / top0).coerceIn(0f, 1f)).toInt()
            dev.melrito.client.GameUi.soft(ctx, x + 1, cy + 1, x + 1 + fill, cy + 7, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
        }
        cy += 12
        val rows = 4; val rowH = 12
        // At most four rows are drawn. The ladder heading below is placed as if all four were
        // present, so the ladder does not move when there are fewer.
        if (standings != null) for ((i, el) in standings.take(rows).withIndex()) {
            val o = el.asJsonObject; val nm = o.get("name").asString; val secs = o.get("seconds").asInt
            val isMe = nm.equals(me, true)
            ctx.method_25294(x, cy, x + w, cy + rowH - 1, if (isMe) 0xFF33302A.toInt() else if (i % 2 == 0) 0xFF1A1A1E.toInt() else 0xFF18181B.toInt())
            val secT = "§7${human(secs)}"; val sw = tr.method_1727(secT)
            ctx.method_51433(tr, HUi.trimW(tr, "§7${i + 1}. ${if (isMe) "§6" else "§f"}$nm", w - sw - 10), x + 4, cy + 2, 0xFFFFFF, false)
            ctx.method_51433(tr, secT, x + w - sw - 3, cy + 2, 0xFFFFFF, false)
            cy += rowH
        }
        if (standings == null || standings.size() == 0) {
            dev.melrito.client.GameUi.centerText(ctx, tr, "§8ยังไม่มีใครไลฟ์สัปดาห์นี้", x, cy, w, 12, 0xFFFFFF); cy += 12
        }

        // reward ladder grid — เลื่อนได้เมื่อชั้นเกินพื้นที่
        val ly = y + 14 + 12 + rows * rowH + 6
        dev.melrito.client.GameUi.header(ctx, tr, "Reward Ladder", x, ly)
        // Continuing the example, a height of 194 gives (194 − 92 − 2) / 24 × 24 = 96, which is
        // exactly four 24-unit rows.
        val lh = (y + h - (ly + 12) - 2) / TROW * TROW                 // ตัดให้ลงแถวพอดี ไม่ให้แถวขาดตรงขอบล่าง
        val listY = ly + 12
        dev.melrito.client.GameUi.well(ctx, x, listY - 2, w, lh + 4)
        val tiers = StClientState.state?.getAsJsonArray("tiers")
        val tcount = tiers?.size() ?: 0
        if (ladder.visibleRows != (lh / TROW))
            ladder = dev.melrito.client.GridScroller(1, (lh / TROW).coerceAtLeast(1), TROW)
        ladder.update(tcount)
        if (tcount == 0) dev.melrito.client.GameUi.centerText(ctx, tr, "§8ยังไม่มีชั้นรางวัล", x, listY, w, lh, 0xFFFFFF)
        val day = StClientState.int("daySeconds")
        // Hovers are accepted only inside the visible list, so icons clipped above or below it
        // cannot set a tooltip.
        val inList = mx in x..(x + w - 1) && my in listY..(listY + lh - 1)   // ตรวจชี้ ladder
        dev.melrito.client.GameUi.scissor(ctx, sc, x + 1, listY, x + w - 1, listY + lh)
        // The range includes one row more than fits, so a row scrolled partly into view by subPx
        // is still drawn; the scissor clips what overflows.
        for (let in 0..(lh / TROW)) {
            val row = ladder.firstRow + let; if (row >= tcount) break
            val o = tiers!!.get(row).asJsonObject
            val minutes = o.get("minutes").asInt; val claimed = o.get("claimed").asBoolean
            val ty = listY + let * TROW - ladder.subPx
            // The row is narrowed by 7 units while the scroller is active, which leaves room for
            // the scrollbar at the right edge.
            val rx = x + 3; val rw = w - 6 - (if (ladder.active) 7 else 0)
            ctx.method_25294(rx, ty, rx + rw, ty + TROW - 2, if (claimed) 0xFF1E2A1F.toInt() else 0xFF1E1E22.toInt())
            dev.melrito.client.GameUi.frame(ctx, rx, ty, rw, TROW - 2, 0xFF303036.toInt())
            // A tier with zero or negative minutes shows a full bar.
            val frac = if (minutes > 0) (day / (minutes * 60f)).coerceIn(0f, 1f) else 1f
            ctx.method_25294(rx + 1, ty + TROW - 5, rx + rw - 1, ty + TROW - 3, 0xFF2A2A2F.toInt())
            ctx.method_25294(rx + 1, ty + TROW - 5, rx + 1 + ((rw - 2) * frac).toInt(), ty + TROW - 3, if (claimed) 0xFF4CBF5A.toInt() else 0xFFF2C94C.toInt())
            val mark = if (claimed) "§a✔" else "§8○"
            val head = "$mark §f${human(minutes * 60)}"
            ctx.method_51433(tr, head, rx + 4, ty + 6, 0xFFFFFF, false)
            // rewards = icon + จำนวน; เกินความจุพับเป็น +N
            val left = rx + 4 + tr.method_1727(head) + 6
            // Icons are spaced 17 units apart (16 for the icon plus a 1-unit gap), and maxn is how
            // many fit after the heading text.
            val maxn = (rx + rw - 3 - left) / 17
            var shown = 0
            o.getAsJsonArray("rewards")?.forEach { re ->
                if (shown < maxn) {
                    val io = re.asJsonObject
                    val snbt = io.get("itemSnbt")?.asString ?: ""
                    val st = icon(snbt)
                    // Rewards whose item decodes to empty are skipped without using up a slot, so
                    // they end up in the +N count below.
                    if (!st.method_7960()) {
                        val ix = left + shown * 17; val iy = ty + 2
                        ctx.method_51427(st, ix, iy)
                        val cnt = io.get("count")?.asInt ?: 1
                        ctx.method_51432(tr, st, ix, iy, if (cnt > 1) cnt.toString() else null)
                        if (inList && mx in ix..(ix + 15) && my in iy..(iy + 15)) hoverStack = st
                        shown++
                    }
                }
            }
            val total = o.getAsJsonArray("rewards")?.size() ?: 0
            // The +N overflow marker counts every reward that was not drawn, whether it did not
            // fit or its item was empty.
            if (total > shown) ctx.method_51433(tr, "§7+${total - shown}", left + shown * 17, ty + 6, 0xFFFFFF, false)
            if (total == 0) ctx.method_51433(tr, "§8—", left, ty + 6, 0xFFFFFF, false)
        }
        ctx.method_44380()
        // The scrollbar is drawn after the clipped row loop, in the 6 units at the right edge of
        // the column.
        ladder.render(ctx, x + w - 6, listY, lh, mx, my)                  // scrollbar ตรงขอบขวา
    }

    private fun nextTierMinutes(): Int? {
        val tiers = StClientState.state?.getAsJsonArray("tiers") ?: return null
        // Tiers are checked in array order, and the minutes of the first unclaimed tier are
        // returned.
        for (el in tiers) { val o = el.asJsonObject; if (!o.get("claimed").asBoolean) return o.get("minutes").asInt }
        return null
    }
    private fun human(seconds: Int): String {
        // Seconds below one minute show as "0 น.". For example, 3900 gives h = 1 and m = 5, which
        // prints as "1 ชม. 5 น.".
        val h = seconds / 3600; val m = (seconds % 3600) / 60
        return when { h > 0 && m > 0 -> "$h ชม. $m น."; h > 0 -> "$h ชม."; else -> "$m น." }
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = realX / sc; val my = realY / sc
            // The scrollbar takes the click first. The URL field is then told about every left
            // click, so its focus updates even when a hit also fires.
            if (ladder.clicked(mx, my)) return true
            urlField.click(mx, my)
            // Targets are tested newest first, so those registered later in the frame win where
            // they overlap earlier ones.
            for (h in hits.asReversed()) if (h.inside(mx, my)) { h.action(); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25403(realX: Double, realY: Double, button: Int, dx: Double, dy: Double): Boolean =
        if (ladder.dragged(realY / sc)) true else super.method_25403(realX, realY, button, dx, dy)

    override fun method_25406(realX: Double, realY: Double, button: Int): Boolean =
        if (ladder.released()) true else super.method_25406(realX, realY, button)

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Every wheel event is consumed by the ladder, wherever the pointer is.
        ladder.scrolled(v); return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        if (urlField.charTyped(chr)) true else super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The field gets keys first, so keys it handles are not passed on.
        if (urlField.keyPressed(keyCode)) return true
        // Key code 256 is GLFW's Escape, which closes the screen through method_25419 and returns
        // to the parent.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
