/*
 * Builds a scaled invite panel each frame from values read out of InState. The left column shows
 * the player's code, a usage bar, a copy button and a redeem field, and the right column shows a
 * scrolling milestone ladder. Every render pass clears and refills the hits list with clickable
 * rectangles in panel space, and mouse handlers divide raw coordinates by the same scale sc before
 * testing them. Server requests go out through InNet.send as named commands (refresh, redeem,
 * claim, admin_open). The footer status is set locally by say or pulled from InState's last toast
 * by onSync.
 */
package dev.talrovo.client

import com.google.gson.JsonObject

import dev.ixvonor.ui.FieldClipboard
import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import kotlin.math.max

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The client's invite/reward screen: the player's own invite code and a friend-code redeem box on
 * the left, the reward ladder on the right.
 *
 * Drawn with the [GameUi] kit at a scale fitted to the window; the ladder scrolls through [GridScroller].
 */
@Environment(EnvType.CLIENT)
class InviteScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Invite")) {

    /**
     * Click targets rebuilt on every render, so input handlers only ever test rectangles from the
     * most recent frame, in scaled panel coordinates.
     */
    private val hits = ArrayList<InHit>()
    /**
     * Kept across frames so typed text survives; drawLeft overwrites its x, y and w on every
     * render before drawing it.
     */
    private val codeField = HTextField(0, 0, 150, 18, "โค้ด / ชื่อเพื่อน", 24)
    /**
     * statusMs also works as a freshness stamp: onSync only replaces the text with a newer toast,
     * and render hides the text 12 seconds after it.
     */
    private var status = ""; private var statusMs = 0L
    /**
     * One column with VIS rows visible, each ROW_H tall; drawLadder passes it the current
     * milestone count every frame.
     */
    private val ladder = GridScroller(1, VIS, ROW_H)
    /**
     * Cleared at the start of each render and set by whichever chip draw last reports a hover; the
     * tooltip is drawn from it after the scale is popped.
     */
    private var hover: InUi.Hover? = null

    // ---- dynamic layout (scaled screen space, recomputed in init) ----
    private var sc = 1f; private var px = 0; private var py = 0

    // gui-relative panel items (relative to px/py):
    //   [PAD=12] [Title 22] body…  [footer]
    private val bodyTop get() = py + PAD + TITLE_H
    private val leftX get() = px + PAD
    private val rightX get() = px + PAD + LEFT_W + GUTTER
    /**
     * Right column width: W 440 minus left column and gutter (178) minus both paddings (24) gives
     * 238, so the column ends exactly PAD before the panel's right edge.
     */
    private val rightW get() = W - (LEFT_W + GUTTER) - PAD * 2
    /**
     * A 16 px footer band ending PAD above the panel bottom: py + 264 - 12 - 16 = py + 236.
     */
    private val footY get() = py + H - PAD - 16

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        // Scale so the panel (plus a small margin) fits the actual window.
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        // Centres the panel in scaled screen space; for example a 1000 px wide window at sc 2 is
        // 500 scaled px wide, so px = (500 - 440) / 2 = 30.
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
        InNet.send("refresh") // re-open asks for a fresh view
    }

    override fun method_25419() {
        // Hands the saved parent back to the client, which is null when the screen was opened
        // without one.
        field_22787?.method_1507(parent)
    }

    /**
     * Copies the last toast into the footer only if it is newer than the current status, so a
     * message just set by say is not replaced by an older toast.
     */
    fun onSync() {
        if (InState.lastToast.isNotEmpty() && InState.lastToastMs > statusMs) { status = InState.lastToast; statusMs = InState.lastToastMs }
    }
    /**
     * Stamps the message with the current time, so it shows for 12 seconds and outranks any older
     * toast in onSync.
     */
    private fun say(s: String) { status = s; statusMs = System.currentTimeMillis() }

    /**
     * The array from GameUi.button is read as left, top, right, bottom and turned into x, y,
     * width, height; the click position is ignored and only the action runs.
     */
    private fun addBtn(r: IntArray, a: () -> Unit) { hits.add(InHit(r[0], r[1], r[2] - r[0], r[3] - r[1]) { _, _ -> a() }) }

    override fun method_25394(ctx: class_332, rawX: Int, rawY: Int, dt: Float) {
        method_25420(ctx, rawX, rawY, dt)   // screen backdrop; this frame sits on it
        // Everything up to the pop is drawn in scaled panel space, and mx and my are divided by sc
        // so hover tests use that same space.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (rawX / sc).toInt(); val my = (rawY / sc).toInt()
        // Rebuilding from scratch means rectangles from a previous layout or window size cannot be
        // clicked.
        hits.clear(); hover = null
        GameUi.panel(ctx, px, py, W, H)

        // header: back + centred title
        val backLabel = if (parent == null) "‹ ESC" else "‹ Back"
        ctx.method_51433(field_22793, backLabel, px + PAD, py + PAD, 0x8A8A92, false)
        // The back hit box pads the label by 2 px on each side and is 12 px tall.
        hits.add(InHit(px + PAD - 2, py + PAD - 2, field_22793.method_1727(backLabel) + 4, 12) { _, _ -> method_25419() })
        GameUi.title(ctx, field_22793, "FRIEND INVITE", px + W / 2, py + PAD)

        val sym = InState.str("currencySymbol", ":pokedollar:")
        drawLeft(ctx, mx, my, sym)
        drawLadder(ctx, mx, my, sym)

        // footer: admin button (right), status text (left)
        var fx = px + W - PAD
        // The admin button takes 96 px from the right edge plus a 6 px gap, and fx then marks
        // where the status text has to stop.
        if (InState.bool("admin")) {
            fx -= 96
            addBtn(GameUi.button(ctx, field_22793, fx, footY, 96, 16, "Admin Mode", GameUi.Style.SECONDARY, mx, my)) { InNet.send("admin_open") }
            fx -= 6
        }
        if (status.isNotEmpty() && System.currentTimeMillis() - statusMs < 12_000) {
            // Status text is trimmed to the width between the left padding and fx minus 4, so it
            // never runs under the admin button.
            ctx.method_51433(field_22793, field_22793.method_27523(status, fx - (px + PAD) - 4), px + PAD, footY + 4, 0xFFFFFF, false)
        }

        // Pops the matrix pushed before scaling; the tooltip below works in raw coordinates.
        ctx.method_51448().method_22909()
        InUi.tooltip(ctx, field_22793, hover, rawX, rawY)   // outside the scale, raw coords
    }

    // ---------------- left: own code + redeem ----------------
    private fun drawLeft(ctx: class_332, mx: Int, my: Int, sym: String) {
        val x = leftX; val w = LEFT_W; val y = bodyTop; val h = BODY_H
        GameUi.inset(ctx, x, y, w, h)
        val ix = x + 8; val iw = w - 16

        val code = InState.str("code", "—")
        // cap is floored at 1 so the usage fraction below never divides by zero.
        val used = InState.int("used"); val cap = InState.int("cap", 1).coerceAtLeast(1)
        val full = InState.bool("codeFull")

        var cy = y + 8
        GameUi.header(ctx, field_22793, "Your code", ix, cy); cy += 14
        GameUi.centerText(ctx, field_22793, field_22793.method_27523(code, iw), x, cy, w, 9, 0xFFF2C94C.toInt())  // gold, centred
        // Fixed offset from the inset top rather than the running cy, so the usage tag row stays
        // in place.
        cy = y + 36

        val capTag = if (full) "§cใช้ครบแล้ว §7($used/$cap)" else "§7ใช้แล้ว §f$used§7/§f$cap"
        val capTw = field_22793.method_1727(capTag)
        ctx.method_51433(field_22793, capTag, x + (w - capTw) / 2, cy, 0xFFFFFF, false); cy += 12

        // progress bar
        val bx = ix; val bw = iw; val by = cy
        ctx.method_25294(bx, by, bx + bw, by + 5, 0xFF101013.toInt())
        // Used 3 of cap 5 gives 0.6, and with iw = 170 - 16 = 154 the fill is 92 px; usage above
        // cap is clamped to a full bar.
        val frac = (used.toFloat() / cap).coerceIn(0f, 1f)
        val fw = (bw * frac).toInt()
        // The gradient is skipped when the fill rounds down to zero pixels.
        if (fw > 0) ctx.method_25296(bx, by, bx + fw, by + 5, GameUi.shade(0xFF4CBF5A.toInt(), 1.1f), GameUi.shade(0xFF4CBF5A.toInt(), 0.85f))
        cy += 10

        // Copy code — full width
        addBtn(GameUi.button(ctx, field_22793, ix, cy, iw, 16, "Copy", GameUi.Style.SECONDARY, mx, my)) {
            // Copies the code read this frame, which is the dash default when InState has no code.
            FieldClipboard.copy(code); say("§aคัดลอกโค้ดแล้ว")
        }
        cy += 24

        GameUi.divider(ctx, ix, ix + iw, cy); cy += 6
        GameUi.header(ctx, field_22793, "Friend's code", ix, cy); cy += 12
        // Repositioned every frame because the position depends on the computed layout; its click
        // handling uses the values from the last render.
        codeField.x = ix; codeField.y = cy; codeField.w = iw
        codeField.render(ctx, field_22793)
        if (codeField.focused) GameUi.frame(ctx, codeField.x - 1, codeField.y - 1, codeField.w + 2, codeField.h + 2, 0xFFF2C94C.toInt())
        cy += 22

        // A non-empty blocked string disables redeem: the button is drawn in the secondary style
        // with mouse -1,-1 so it never shows hover, but it still gets a hit target that reports
        // the block reason.
        val blocked = InState.str("blocked")
        val canRedeem = blocked.isEmpty()
        val rb = GameUi.button(ctx, field_22793, ix, cy, iw, 18, "Redeem", if (canRedeem) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY, if (canRedeem) mx else -1, if (canRedeem) my else -1)
        addBtn(rb) {
            if (!canRedeem) { say(blocked); return@addBtn }
            val v = codeField.text.trim()
            if (v.isEmpty()) say("§cพิมพ์โค้ดของเพื่อนก่อน")
            else { InNet.send("redeem") { addProperty("code", v) }; say("§7กำลังตรวจโค้ด...") }
        }
        cy += 22
        // Below the button, either the block reason or the remaining redeem quota from InState.
        val hint = if (blocked.isNotEmpty()) blocked
                   else "§7ใส่ได้อีก §f${InState.int("quotaLeft")} §7โค้ด"
        ctx.method_51433(field_22793, field_22793.method_27523(hint, iw), ix, cy, 0xFFFFFF, false); cy += 16

        ctx.method_51433(field_22793, "§7ได้รับ:", ix, cy, 0xFFFFFF, false); cy += 10
        val root = InState.state
        // A null state or missing array falls back to the no-rewards message.
        val ra = root?.getAsJsonArray("redeemRewards")
        if (ra == null || ra.isEmpty) {
            ctx.method_51433(field_22793, "§8ยังไม่ได้ตั้งรางวัล", ix, cy + 2, 0xFFFFFF, false)
        } else {
            // InUi.layout places the reward chips between the two x bounds, and InUi.draw renders
            // that pair and returns a hover when the mouse is over a chip.
            val lo = InUi.layout(field_22793, ra, ix, ix + iw, sym)
            val hv = InUi.draw(ctx, field_22793, lo.first, lo.second, ix, cy, 16, mx, my, sym)
            // Only set on a hit, so a hover found earlier in the frame is not cleared.
            if (hv != null) hover = hv
        }
    }

    // ---------------- right: reward ladder ----------------
    private fun drawLadder(ctx: class_332, mx: Int, my: Int, sym: String) {
        val x = rightX; val w = rightW; val y = bodyTop; val h = BODY_H
        GameUi.inset(ctx, x, y, w, h)
        val used = InState.int("used")
        val root = InState.state
        val ms = root?.getAsJsonArray("milestones")
        // A null state or missing milestones gives length 0, which draws the empty message below.
        val len = ms?.size() ?: 0

        // header line + progress bar
        val ix = x + 8
        GameUi.header(ctx, field_22793, "Invite Rewards", ix, y + 8)
        val cntStr = "§7ชวนแล้ว §6$used §7คน"
        val cntW = field_22793.method_1727(cntStr)
        ctx.method_51433(field_22793, cntStr, x + w - 8 - cntW, y + 8, 0xFFFFFF, false)

        // progress toward the next (smallest) milestone
        val ladderNext = ms?.map { it.asJsonObject.get("count")?.asInt ?: 0 }?.filter { it > used }?.minOrNull()
        val bx = ix; val bw = w - 16; val by = y + 22
        ctx.method_25294(bx, by, bx + bw, by + 5, 0xFF101013.toInt())
        // Used 3 toward next 5 fills 60% of the bar, and with no next milestone the bar is full.
        val pf = if (ladderNext == null) 1f else (used.toFloat() / ladderNext).coerceIn(0f, 1f)
        val pw = (bw * pf).toInt()
        if (pw > 0) ctx.method_25296(bx, by, bx + pw, by + 5, GameUi.shade(0xFFF2C94C.toInt(), 1.08f), GameUi.shade(0xFFF2C94C.toInt(), 0.88f))

        val owed = InState.int("owed")
        val sub = (if (ladderNext != null) "§7ถัดไป §f$ladderNext §7คน" else "§aครบทุกขั้นแล้ว") +
                  (if (owed > 0) " §8· §7รางวัลรอรับ §f$owed" else "")
        ctx.method_51433(field_22793, field_22793.method_27523(sub, bw), bx, by + 8, 0xFFFFFF, false)

        // milestone rows
        val listY = y + 44
        // 132 px holds VIS = 6 rows of ROW_H = 22 exactly.
        val listH = 132
        GameUi.well(ctx, x + 6, listY - 2, w - 12, listH + 4)
        // Called with the current length before firstRow, subPx and active are read below.
        ladder.update(len)
        if (len == 0) { GameUi.centerText(ctx, field_22793, "แอดมินยังไม่ได้ตั้งรางวัล", x, listY, w, listH, 0x8A8A92); return }

        // Rows are narrowed by 6 px while the scrollbar is shown.
        val rx = ix; val rwI = w - 16 - (if (ladder.active) 6 else 0)
        // Rows that scroll partly out are cut at the list edges until method_44380 below ends the
        // clip.
        GameUi.scissor(ctx, sc, x + 7, listY, x + w - 7, listY + listH)
        // one row more than visible, for the partly scrolled-in row
        for (i in 0 until VIS + 1) {
            val idx = i + ladder.firstRow; if (idx >= len) break
            // ms is non-null here because len is above zero.
            val m = ms!![idx].asJsonObject
            // subPx moves every row up by the partial scroll inside the first row.
            val ry = listY + i * ROW_H - ladder.subPx
            // The list top and bottom are passed so drawRow can tell whether its Claim button is
            // fully on screen.
            drawRow(ctx, m, rx, ry, rwI, mx, my, used, sym, listY, listY + listH)
        }
        ctx.method_44380()
        // The scrollbar is drawn after the clip ends, at the right edge of the list.
        ladder.render(ctx, x + w - 12, listY, listH, mx, my)
    }

    private fun drawRow(ctx: class_332, m: JsonObject, x: Int, y: Int, w: Int, mx: Int, my: Int,
                        used: Int, sym: String, top: Int, bot: Int) {
        // Missing fields default to 0, false or an empty string, so a partial milestone still
        // draws.
        val count = m.get("count")?.asInt ?: 0
        val reached = m.get("reached")?.asBoolean ?: false
        val claimed = m.get("claimed")?.asBoolean ?: false
        val empty = m.get("empty")?.asBoolean ?: false
        val id = m.get("id")?.asString ?: ""
        val h = 20

        GameUi.soft(ctx, x, y, x + w, y + h,
            when { claimed -> 0xFF1F3A24.toInt(); reached -> 0xFF27272C.toInt(); else -> 0xFF1E1E22.toInt() })
        // A gold left stripe marks a reward that is reached but not claimed.
        if (reached && !claimed) ctx.method_25294(x, y, x + 2, y + h, 0xFFF2C94C.toInt())
        // Centres 7 px text in the 20 px row, so the text sits at y + 6.
        val ty = y + (h - 7) / 2

        // count label, then the rewards inline
        val countStr = "§f$count §7คน"
        ctx.method_51433(field_22793, countStr, x + 6, ty, 0xFFFFFF, false)
        val chipsX = x + 6 + field_22793.method_1727(countStr) + 6

        // right side: Claim button or progress note (reserved so chips never collide)
        val remaining = count - used
        // Claimed wins over everything; unreached shows how many more invites are needed (count
        // minus used); reached but empty shows the no-items note; only a reached, unclaimed,
        // non-empty row gets an empty status and therefore a Claim button.
        val status = when { claimed -> "§a✔ รับแล้ว"; !reached -> "§8อีก $remaining คน"; empty -> "§8ไม่มีของ"; else -> "" }
        // The right slot is at least 56 px, or wider if the status text needs it, and the reward
        // chips must end before it.
        val statusW = if (status.isEmpty()) 56 else max(56, field_22793.method_1727(status) + 4)
        val bxRight = x + w - 4 - statusW
        if (status.isNotEmpty()) {
            val sw = field_22793.method_1727(status)
            ctx.method_51433(field_22793, status, x + w - 4 - sw, ty, 0xFFFFFF, false)
        } else {
            val by = y + (h - 14) / 2
            // The button counts as visible only when its whole 14 px height is inside the list; a
            // partly clipped button gets no hover and no hit target.
            val visible = by >= top && by + 14 <= bot
            val cb = GameUi.button(ctx, field_22793, bxRight, by, statusW, 14, "Claim", GameUi.Style.SUCCESS,
                if (visible) mx else -1, if (visible) my else -1)
            if (visible) addBtn(cb) { InNet.send("claim") { addProperty("id", id) }; say("§7กำลังส่งรางวัล...") }
        }

        // rewards inline after the count
        val room = bxRight - 4 - chipsX
        if (room > 0) {
            val lo = InUi.layout(field_22793, m.getAsJsonArray("rewards"), chipsX, chipsX + room, sym)
            val hv = InUi.draw(ctx, field_22793, lo.first, lo.second, chipsX, y, h, mx, my, sym)
            if (hv != null) hover = hv
        }
    }

    // ---------------- input (coordinates scaled to the panel space) ----------------
    override fun method_25402(rawMx: Double, rawMy: Double, button: Int): Boolean {
        if (button == 0) {
            // Raw screen pixels are divided by sc to match the space the hits were recorded in.
            val mx = rawMx / sc; val my = rawMy / sc
            // The field is offered every left click, even one that then lands on a button.
            codeField.click(mx, my)
            if (ladder.clicked(mx, my)) return true
            // Walks hits backwards so targets added later in the frame win over earlier ones.
            for (i in hits.indices.reversed()) if (hits[i].inside(mx, my)) { HUi.click(); hits[i].action(mx, my); return true }
        }
        return super.method_25402(rawMx, rawMy, button)
    }

    override fun method_25403(rawMx: Double, rawMy: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the y position is scaled, since the ladder drag only needs the vertical offset.
        if (ladder.dragged(rawMy / sc)) return true
        return super.method_25403(rawMx, rawMy, button, dx, dy)
    }

    override fun method_25406(rawMx: Double, rawMy: Double, button: Int): Boolean {
        if (ladder.released()) return true
        return super.method_25406(rawMx, rawMy, button)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Wheel input always goes to the ladder and is reported as handled, wherever the pointer
        // is.
        ladder.scrolled(v); return true
    }

    /**
     * Typed characters go to the code field first and reach the base screen only if the field does
     * not take them.
     */
    override fun method_25400(chr: Char, mods: Int): Boolean =
        codeField.charTyped(chr) || super.method_25400(chr, mods)

    override fun method_25404(keyCode: Int, scanCode: Int, mods: Int): Boolean {
        if (codeField.keyPressed(keyCode)) return true
        // Enter while the code box is focused submits the redeem
        if ((keyCode == 257 || keyCode == 335) && codeField.focused) {
            // Same checks as the Redeem button, but an empty field is reported before a block
            // reason.
            val v = codeField.text.trim()
            if (v.isEmpty()) say("§cพิมพ์โค้ดของเพื่อนก่อน")
            else if (InState.str("blocked").isNotEmpty()) say(InState.str("blocked"))
            else { InNet.send("redeem") { addProperty("code", v) }; say("§7กำลังตรวจโค้ด...") }
            return true
        }
        if (keyCode == 256) { method_25419(); return true }   // ESC returns to the parent screen
        return super.method_25404(keyCode, scanCode, mods)
    }

    private companion object {
        const val W = 440
        const val H = 264
        const val PAD = 12           // outer panel padding
        const val TITLE_H = 22       // title block under the panel top
        const val LEFT_W = 170       // left column width
        const val GUTTER = 8
        /**
         * bodyTop at py + 34 plus 196 ends at py + 230, leaving 6 px above the footer at py + 236.
         */
        const val BODY_H = 196       // body down to the footer row
        const val ROW_H = 22
        const val VIS = 6
    }
}
