/*
 * Draws an admin detail panel for one player from the JSON object in InState.detail: a header, a
 * card with the invite code and counts, cap and quota controls, two scrolling name lists and a
 * Done button. Each draw clears `hits` and refills it with click regions and their actions, and
 * the click handler searches that list, so only what was drawn last frame can be clicked. Every
 * admin action goes out through InNet.send keyed by the player's uuid. The screen never writes
 * InState; `onSync` pulls the cap and the latest toast from it into local state.
 */
package dev.talrovo.client

import dev.ixvonor.ui.FieldClipboard
import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Per-player detail: this player's personal invite code, their quota override, who used their code
 * and whose code they used. Per-player cap (override>0) replaces the global default for this player only.
 */
@Environment(EnvType.CLIENT)
class InPlayerDetailScreen(private val parent: class_437?) :
    class_437(class_2561.method_43470("Invite Player")) {

    /**
     * Rebuilt on every draw in drawing order; clicks search it from the end, so a region
     * registered later wins where regions overlap.
     */
    private val hits = ArrayList<InHit>()
    /** Per-player quota override (0 = use the global default). */
    private val fCap = HTextField(0, 0, 60, 15, "0", 6, true)
    /**
     * Status text stays visible for 12 s after statusMs. statusMs also lets onSync accept only
     * toasts newer than the message now shown.
     */
    private var status = ""
    private var statusMs = 0L
    private val leftSm = SmoothScroll(12f)
    private val rightSm = SmoothScroll(12f)
    private var leftContentH = 0
    private var rightContentH = 0
    /**
     * Shared by both columns. The draw method sets it before calling drawUseList, which uses it to
     * work out the maximum scroll.
     */
    private var listViewH = 0
    /**
     * Set through the scrollbar's callback and cleared on mouse release; while it is set, every
     * drag goes to this bar.
     */
    private var dragBar: InBar? = null
    /**
     * Only the first call to method_25426 seeds the field, so later calls keep whatever the user
     * has typed.
     */
    private var seeded = false
    /**
     * Arms the two-click Reset Quota: true plus a confirmMs within 4000 ms means the next click
     * sends the reset.
     */
    private var confirmReset = false
    private var confirmMs = 0L   // stamp for the Reset Quota confirm

    override fun method_25421() = false

    override fun method_25426() {
        if (!seeded) {
            seeded = true
            // With no detail loaded, or no "override" key, the field shows 0.
            fCap.text = (InState.detail?.get("override")?.asInt ?: 0).toString()
        }
    }

    /** Refresh the cap field (unless being edited) and show the latest toast. */
    fun onSync() {
        // Skipped while the field has focus, so an incoming sync cannot overwrite a value the user
        // is editing.
        if (!fCap.focused) fCap.text = (InState.detail?.get("override")?.asInt ?: 0).toString()
        val msg = InState.lastToast
        // A toast whose time is not later than statusMs is ignored, so a newer local message from
        // say keeps the status line.
        if (msg.isNotEmpty() && InState.lastToastMs > statusMs) { status = msg; statusMs = InState.lastToastMs }
    }

    private fun say(s: String) { status = s; statusMs = System.currentTimeMillis() }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()

        // The panel shrinks to leave a 10 px margin on each side. For a width of 300, pw = 280 and
        // x = 10.
        val pw = 380.coerceAtMost(field_22789 - 20)
        val ph = 240.coerceAtMost(field_22790 - 20)
        val x = (field_22789 - pw) / 2
        val y = (field_22790 - ph) / 2
        HUi.panel(ctx, x, y, pw, ph)

        val d = InState.detail
        val name = d?.get("name")?.asString ?: "?"
        val code = d?.get("code")?.asString ?: "—"
        val used = d?.get("used")?.asInt ?: 0
        val cap = d?.get("cap")?.asInt ?: 0
        val override = d?.get("override")?.asInt ?: 0
        val uuid = d?.get("uuid")?.asString ?: ""
        // This count feeds both the stats line and the heading of the right column.
        val redeemed = d?.getAsJsonArray("redeemedFrom")?.size() ?: 0

        // ── Header ──
        ctx.method_25303(field_22793, "§7‹ Back", x + 8, y + 7, 0xFFFFFF)
        // The hit area is the text width plus 4 px of padding, placed 2 px left of and above the
        // text.
        hits.add(InHit(x + 6, y + 5, field_22793.method_1727("§7‹ Back") + 4, 12) { _, _ -> method_25419() })
        ctx.method_25300(field_22793, HUi.trimW(field_22793, "§6$name", pw - 140), x + pw / 2, y + 7, 0xFFFFFF)

        val inX = x + 10
        val inW = pw - 20
        // The card starts at y+24 and is 40 px tall, so with a 6 px gap the controls row sits at
        // y+70.
        val actY = y + 24 + 40 + 6   // below the code+stats card
        val footY = y + ph - 26

        // ── Invite code + counts card ──
        ctx.method_25294(inX, y + 24, inX + inW, y + 24 + 40, 0x5522324E)
        ctx.method_25294(inX, y + 24, inX + inW, y + 24 + 1, 0xFF2C2C32.toInt())
        val copyW = 54
        val cpX = inX + inW - copyW - 4
        HUi.button(ctx, field_22793, cpX, y + 24 + 4, copyW, 14, mouseX, mouseY, 0xAA22324E.toInt(), "Copy")
        hits.add(InHit(cpX, y + 24 + 4, copyW, 14) { _, _ ->
            HUi.click(); FieldClipboard.copy(code); say("§aคัดลอกโค้ดแล้ว")
        })
        ctx.method_25303(field_22793, HUi.trimW(field_22793, "§7โค้ด §6$code", inW - copyW - 14), inX + 6, y + 24 + 6, 0xFFFFFF)
        // Only a positive override counts as a per-player cap; 0 or a negative value shows the
        // global cap line.
        val capNote = if (override > 0) "§7เพดานเฉพาะคนนี้ §f$override §8(ใส่ 0 = ใช้ค่ากลาง)"
                      else "§7เพดานตามค่ากลาง §f$cap §8(ใส่ 0 = ใช้ค่ากลาง)"
        val maxR = d?.get("maxRedeem")?.asInt ?: 0
        ctx.method_25303(field_22793, HUi.trimW(field_22793,
            "§7ถูกใช้ §f$used§7/§f$cap §8· ใส่โค้ดคนอื่นไป §7$redeemed§8/$maxR", inW - 12), inX + 6, y + 24 + 18, 0xFFFFFF)
        ctx.method_25303(field_22793, HUi.trimW(field_22793, capNote, inW - 12), inX + 6, y + 24 + 28, 0xFFFFFF)

        // ── Controls row: Set cap · Reset Quota · New Code ──
        run {
            // cx advances rightward past the label, the field and Set; the right-hand buttons are
            // laid out leftward from the panel edge.
            var cx = inX
            ctx.method_25303(field_22793, "§7เพดาน", cx, HUi.centerY(field_22793, actY, 15), 0xFFFFFF)
            cx += field_22793.method_1727("§7เพดาน") + 6
            fCap.x = cx; fCap.y = actY; fCap.w = 54
            fCap.render(ctx, field_22793)
            cx += 58
            val sdW = 54
            HUi.button(ctx, field_22793, cx, actY, sdW, 15, mouseX, mouseY, 0xCC1EA64C.toInt(), "Set")
            hits.add(InHit(cx, actY, sdW, 15) { _, _ ->
                HUi.click(); val n = fCap.text.trim().toIntOrNull() ?: 0
                InNet.send("admin_setcap") { addProperty("uuid", uuid); addProperty("cap", n) }
            })
            cx += sdW + 4
            // Reset Quota needs a second click within 4 s to go through.
            var rx = inX + inW
            val rstW = 96
            rx -= rstW
            // Computed while drawing and captured by the click lambda, so a click acts on the
            // state shown. After 4 s the button reads "Reset Quota" again, and the next click
            // re-arms it and restarts the timer.
            val armed = confirmReset && System.currentTimeMillis() - confirmMs < 4000
            HUi.button(ctx, field_22793, rx, actY, rstW, 15, mouseX, mouseY,
                if (armed) 0xCCC0303E.toInt() else 0xAA22324E.toInt(),
                if (armed) "Confirm?" else "Reset Quota")
            hits.add(InHit(rx, actY, rstW, 15) { _, _ ->
                HUi.click()
                // The confirm clears before sending, so each reset needs a fresh pair of clicks.
                if (armed) { confirmReset = false; InNet.send("admin_reset_quota") { addProperty("uuid", uuid) } }
                else { confirmReset = true; confirmMs = System.currentTimeMillis(); say("§eกดอีกครั้งเพื่อล้างสิทธิ์ใส่โค้ดของ $name") }
            })
            // New Code: ask for a new personal code for this player; only shown when it fits.
            val rrW = 84
            // New Code sits 4 px left of Reset Quota. It is skipped when it would come within 10
            // px of the Set button, as happens on narrow panels.
            rx -= rrW + 4
            if (rx > cx + 10) {
                HUi.button(ctx, field_22793, rx, actY, rrW, 15, mouseX, mouseY, 0xCC7A38C6.toInt(), "New Code")
                hits.add(InHit(rx, actY, rrW, 15) { _, _ ->
                    HUi.click(); InNet.send("admin_reroll") { addProperty("uuid", uuid) }
                })
            }
        }

        // ── Two scrollable columns: who used this player's code · whose code this player used ──
        val listTop = actY + 24
        val listBot = footY - 6
        // Clamped to 0 so a very short screen gives no negative view height.
        listViewH = (listBot - listTop).coerceAtLeast(0)
        // The two columns split the inner width around an 8 px gap. With inW 360, each column is
        // 176 px and the right one starts 184 px from inX.
        val colW = (inW - 8) / 2
        val redeemX = inX + colW + 8
        val usedList = InState.detail?.getAsJsonArray("usedBy")?.size() ?: 0
        drawUseList(ctx, "§eใครใส่โค้ดคนนี้", usedList, inX, listTop, colW, listBot, true)
        drawUseList(ctx, "§eคนนี้ใส่โค้ดใคร", redeemed, redeemX, listTop, colW, listBot, false)

        // ── Done button + status ──
        val dW = 74
        val dX = x + pw - 10 - dW
        HUi.button(ctx, field_22793, dX, footY, dW, 16, mouseX, mouseY, 0xEE3478D8.toInt(), "Done")
        hits.add(InHit(dX, footY, dW, 16) { _, _ -> HUi.click(); method_25419() })
        if (status.isNotEmpty() && System.currentTimeMillis() - statusMs < 12_000)
            ctx.method_25303(field_22793, HUi.trimW(field_22793, status, dX - inX - 6), inX, HUi.centerY(field_22793, footY, 16), 0xFFFFFF)

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /** Scrollable, clipped column: who used this player's code (left) or whose code this player used (right). */
    private fun drawUseList(ctx: class_332, title: String, count: Int,
                            x: Int, top: Int, w: Int, bot: Int, left: Boolean) {
        ctx.method_25303(field_22793, "$title §7($count)", x, top - 12, 0xFFFFFF)
        val rowH = 12
        // Leave room on the right for the scrollbar.
        val contentW = w - 6
        val arr = InState.detail?.getAsJsonArray(if (left) "usedBy" else "redeemedFrom")
        val full = (arr?.size() ?: 0) * rowH
        if (left) leftContentH = full else rightContentH = full
        val sm = if (left) leftSm else rightSm
        // The maximum scroll is content height minus view height. For example, 20 rows give 240
        // px; with a 100 px view, scroll is capped at 140.
        val scroll = sm.tick((full - listViewH).coerceAtLeast(0))
        // Returns before the clip is pushed, so no clip is left open. An empty list also registers
        // no scrollbar hit.
        if (arr == null || arr.isEmpty()) { ctx.method_25303(field_22793, "§8—", x + 2, top + 2, 0xFFFFFF); return }
        ctx.method_44379(x, top, x + w, bot)
        var ry = top - scroll
        for (idx in 0 until arr.size()) {
            // Only rows that overlap the view are drawn, but the loop still advances ry for every
            // entry so the offsets stay correct.
            if (ry + rowH >= top && ry <= bot) {
                // Zebra stripe + per-entry time.
                if (idx % 2 == 0) ctx.method_25294(x, ry, x + contentW, ry + rowH - 1, 0x22000000)
                val o = arr[idx].asJsonObject
                // An entry with no "at" passes 0 to InUi.time.
                val ts = InUi.time(o.get("at")?.asLong ?: 0L)
                val tsW = field_22793.method_1727("§8$ts")
                val nm = o.get("name")?.asString ?: "?"
                // The name is trimmed to the width left after the timestamp and 8 px of padding,
                // so the two never overlap.
                ctx.method_25303(field_22793, HUi.trimW(field_22793, "§f$nm", contentW - tsW - 8), x + 2, ry, 0xFFFFFF)
                ctx.method_25303(field_22793, "§8$ts", x + contentW - tsW - 2, ry, 0xFFFFFF)
            }
            ry += rowH
        }
        // Ends the clip begun above; the scrollbar is drawn after it, unclipped.
        ctx.method_44380()
        // The scrollbar adds its own regions to `hits` and reports a grab through the callback
        // that sets dragBar.
        InUi.scrollbar(ctx, x + w - 3, top, bot, full, scroll, hits, { dragBar = it }, { sm.drag(it) })
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The field sees every left click before any region, so focus can change even when a
            // button fires as well.
            fCap.click(mouseX, mouseY)
            // The search runs backwards, so the Done button and the scrollbars, added last, win
            // over earlier regions they overlap.
            for (i in hits.indices.reversed()) {     // topmost hit first
                val h = hits[i]
                if (h.inside(mouseX, mouseY)) { h.action(mouseX, mouseY); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dX: Double, dY: Double): Boolean {
        // While a bar is held, every drag maps the mouse y to a scroll position and is consumed,
        // whatever the button.
        dragBar?.let { it.onScroll(InUi.scrollTo(mouseY, it.top, it.bottom, it.contentH)); return true }
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        dragBar = null
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        // The column is chosen by screen half, not by column bounds. The centred panel puts each
        // column on its own half.
        if (mouseX < field_22789 / 2.0) leftSm.wheel(vAmt) else rightSm.wheel(vAmt)
        return true
    }

    /**
     * The cap field gets typed characters first; only characters it rejects pass on.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        fCap.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Keys the field consumes never reach the Esc check below.
        if (fCap.keyPressed(keyCode)) return true
        if (keyCode == 256) { method_25419(); return true }   // Esc closes this sub-screen, not the whole menu
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() { field_22787?.method_1507(parent) }   // back to the parent screen
}
