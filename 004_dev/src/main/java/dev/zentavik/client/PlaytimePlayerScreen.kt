/*
 * Shows a playtime rewards panel with a daily milestone tab, a lifetime milestone tab and a weekly
 * leaderboard tab, all drawn from one PlaytimePlayerData snapshot. Claim and admin actions are
 * only sent to the server as payloads, and refresh swaps in the snapshot that comes back. Each
 * frame, rendering clears and rebuilds a list of clickable rectangles in scaled panel coordinates.
 * The mouse handlers divide the real coordinates by the same scale and test them against that
 * list, so a click only works on rectangles laid out by the most recent render. Tab, selection,
 * scrollers and the item cache are state shared between the draw and input paths.
 */
package dev.zentavik.client

import dev.zentavik.config.PlaytimePlayerData
import dev.zentavik.config.PtReward
import dev.zentavik.network.PlaytimeClaimPayload
import dev.zentavik.network.PlaytimeClaimPrizePayload
import dev.zentavik.network.ReqPlaytimeAdminPayload
import dev.braralin.client.HeadIcon
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PlaytimePlayerScreen(data: PlaytimePlayerData) : class_437(class_2561.method_43470("Playtime")) {

    companion object {
        /**
         * Kept in the companion, so the last chosen tab is shared across instances and each new
         * screen opens on it.
         */
        var lastTab = 0
        /**
         * Layout sizes are in scaled units: a 440 by 266 panel, a 200 wide milestone list, and row
         * heights for milestones (26), leaderboard (18) and prizes (22).
         */
        private const val W = 440; private const val H = 266; private const val PAD = 12
        private const val LW = 200; private const val ROW = 26; private const val LB_ROW = 18; private const val PZ_ROW = 22
    }

    var data = data
    private var tab = lastTab; private var selId: String? = null
    private val stackCache = hashMapOf<String, class_1799>()
    private var sc = 1f; private var px = 0; private var py = 0
    /**
     * Initial visible-row counts are only guesses; each render path rebuilds a scroller whenever
     * its computed row count differs.
     */
    private var msBar = GridScroller(1, 6, ROW); private var lbBar = GridScroller(1, 7, LB_ROW); private var pzBar = GridScroller(1, 6, PZ_ROW)
    /**
     * A clickable rectangle in scaled coordinates; the action runs when a left click lands inside
     * it.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = arrayListOf<Hit>(); private var hoverStack: class_1799? = null
    private val LB_W = 210

    /**
     * The item cache keys are built from reward positions, so they are cleared here to stop stacks
     * from the old data being shown for new rewards.
     */
    fun refresh(newData: PlaytimePlayerData) { this.data = newData; stackCache.clear() }

    override fun method_25426() {
        // px and py center the unscaled panel in the screen size divided by the scale. For
        // example, an 880 wide screen at scale 2 gives 440 units, so px = (440 - 440) / 2 = 0.
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = ((field_22789 / sc).toInt() - W) / 2; py = ((field_22790 / sc).toInt() - H) / 2
    }

    /**
     * Whole minutes come from integer division, so partial minutes are dropped. 3,720,000 ms gives
     * 62 min, which shows hours and minutes (1 and 2). 3,600,000 ms shows hours only. Anything
     * under 60,000 ms shows 0 minutes.
     */
    private fun fmtThai(ms: Long): String { val min = ms / 60000; val h = min / 60; val m = min % 60; return if (h > 0 && m > 0) "$h ชม. $m นาที" else if (h > 0) "$h ชม." else "$m นาที" }
    private fun currentList() = if (tab == 0) data.daily else data.lifetime

    private fun stackFor(key: String, r: PtReward): class_1799? {
        // Only ITEM rewards with non-blank SNBT produce a stack, and the client world's registry
        // access is needed for parsing. A parse failure or an empty stack returns null without
        // caching, so it is tried again on the next frame.
        stackCache[key]?.let { return it }; if (r.type != "ITEM" || r.itemSnbt.isBlank()) return null
        val world = class_310.method_1551().field_1687 ?: return null; val rm = world.method_30349() ?: return null
        // The count is capped at 99 before the stack is stored under the key.
        return try { val s = class_1799.method_57360(rm, class_2522.method_10718(r.itemSnbt)); if (s.isPresent && !s.get().method_7960()) { val stack = s.get().method_46651(r.itemCount.coerceAtMost(99)); stackCache[key] = stack; stack } else null } catch (_: Exception) { null }
    }
    /**
     * Formats with grouping and no decimals, then appends the server-given symbol. For example,
     * 1234.6 becomes "1,235" followed by the symbol.
     */
    private fun moneyLabel(r: PtReward) = "${String.format("%,.0f", r.moneyAmount)}${data.currencySymbol}"

    /**
     * A disabled button is drawn greyed and registers no hit, so clicking it does nothing.
     */
    private fun btn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String, style: GameUi.Style, mx: Int, my: Int, enabled: Boolean = true, action: () -> Unit) {
        if (enabled) { GameUi.button(ctx, field_22793, x, y, w, h, label, style, mx, my); hits.add(Hit(x, y, w, h, action)) }
        else { GameUi.soft(ctx, x, y, x + w, y + h, 0xFF222226.toInt(), 1.1f, 0.88f); GameUi.frame(ctx, x, y, w, h, 0xFF303036.toInt()); GameUi.centerText(ctx, field_22793, GameUi.upperKeepEmoji(label), x, y, w, h - 1, 0x6A6A70) }
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(context, realX, realY, delta)
        hits.clear(); hoverStack = null
        // Everything up to the pop is drawn scaled. The mouse is converted to the same space, and
        // hits are recorded in it.
        context.method_51448().method_22903(); context.method_51448().method_22905(sc, sc, 1f)
        val mouseX = (realX / sc).toInt(); val mouseY = (realY / sc).toInt()
        val tr = field_22793
        GameUi.panel(context, px, py, W, H)
        context.method_51433(tr, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false); hits.add(Hit(px+PAD-2, py+PAD-2, 36, 12) { PtSounds.closeMenu(); class_310.method_1551().method_1507(null) })
        GameUi.title(context, tr, "PLAYTIME REWARDS", px + W / 2, py + PAD)
        if (data.isAdmin) btn(context, px+W-PAD-56, py+PAD-3, 56, 14, "Admin", GameUi.Style.SECONDARY, mouseX, mouseY) { ClientPlayNetworking.send(ReqPlaytimeAdminPayload()) }
        val labels = listOf("Daily", "Leaderboard", "Lifetime"); val tabW = 96; val tabY = py + 32; var tx = px + (W - (tabW * 3 + 8)) / 2
        // Switching to a different tab clears the selection and resets all three scrollers.
        // Clicking the active tab changes nothing. Index 1 is the leaderboard, and 0 and 2 use
        // renderMilestones.
        labels.forEachIndexed { i, label -> GameUi.button(context, tr, tx, tabY, tabW, 16, label, if (tab == i) GameUi.Style.PRIMARY else GameUi.Style.SECONDARY, mouseX, mouseY); hits.add(Hit(tx, tabY, tabW, 16) { if (tab != i) { tab = i; lastTab = i; selId = null; msBar.reset(); lbBar.reset(); pzBar.reset() } }); tx += tabW + 4 }
        if (tab == 1) renderLeaderboard(context, mouseX, mouseY) else renderMilestones(context, mouseX, mouseY)
        // The hovered item's stack is drawn after the pop, so it uses the real, unscaled mouse
        // position.
        context.method_51448().method_22909(); hoverStack?.let { context.method_51446(tr, it, realX, realY) }
    }

    /**
     * With H = 266 and PAD = 12, the body runs from py + 72 to py + 254, which is 182 units.
     */
    private val bodyTop get() = py + 72; private val bodyBottom get() = py + H - PAD

    private fun renderMilestones(context: class_332, mouseX: Int, mouseY: Int) {
        // The daily tab compares against dailyMs and every other tab against lifetimeMs. The same
        // ms value drives the status text and the progress bars.
        val tr = field_22793; val list = currentList(); val ms = if (tab == 0) data.dailyMs else data.lifetimeMs
        val info = if (tab == 0) "§7เวลาเล่นวันนี้ §6${fmtThai(ms)} §8(รีเซ็ต 00:00)" else "§7เวลาเล่นสะสมทั้งหมด §6${fmtThai(ms)} §8(รับได้ครั้งเดียว)"
        context.method_51433(tr, info, px + PAD, py + 56, 0xFFFFFF, false)
        val dueCount = list.count { it.completed && !it.claimed }
        // Shown only when more than one milestone is due. The empty id together with the daily
        // flag asks the server to claim every due entry of this tab.
        if (dueCount > 1) btn(context, px+W-PAD-96, py+52, 96, 15, "✔ Claim All", GameUi.Style.SUCCESS, mouseX, mouseY) { PtSounds.click(); ClientPlayNetworking.send(PlaytimeClaimPayload("", tab == 0)) }
        // The height is floored to whole rows: (182 - 4) / 26 * 26 = 156, which gives 6 rows.
        val lx = px + PAD; val top = bodyTop; val listH = (bodyBottom - top - 4) / ROW * ROW; GameUi.well(context, lx, top, LW, listH + 4)
        
        if (list.isEmpty()) GameUi.centerText(context, tr, "ยังไม่มีรางวัลในหมวดนี้", lx, top, LW, listH + 4, 0x8A8A92)
        // keep a valid selection: first claimable, else first unfinished, else first entry
        if (selId == null || list.none { it.id == selId }) selId = list.firstOrNull { it.completed && !it.claimed }?.id ?: list.firstOrNull { !it.completed }?.id ?: list.firstOrNull()?.id
        // The scroller is rebuilt when the row count changes, and it is told the list size on
        // every frame.
        if (msBar.visibleRows != listH / ROW) msBar = GridScroller(1, (listH / ROW).coerceAtLeast(1), ROW); msBar.update(list.size)
        
        // inList limits hover to the clipped list area, so a row scrolled partly out of view
        // cannot be highlighted outside the clip.
        val inList = mouseX in lx until lx + LW && mouseY in (top + 2) until (top + 2 + listH); GameUi.scissor(context, sc, lx + 1, top + 2, lx + LW - 1, top + 2 + listH)
        // The range is inclusive, giving one extra row so that a row offset by subPx still fills
        // the bottom of the clip.
        for (r in 0..(listH / ROW)) {
            val idx = msBar.firstRow + r; if (idx >= list.size) break; val m = list[idx]; val x = lx + 2; val y = top + 2 + r * ROW - msBar.subPx; val w = LW - 10; val sel = m.id == selId; val hov = inList && mouseX in x until (x + w) && mouseY in y until (y + ROW - 2)
            GameUi.soft(context, x, y, x + w, y + ROW - 2, if (sel) 0xFF33302A.toInt() else if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            GameUi.frame(context, x, y, w, ROW - 2, if (sel || hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            context.method_51433(tr, "§f${ptFmtMin(m.minutes)}", x + 5, y + 4, 0xFFFFFF, false)
            // remaining time is rounded up to the next whole minute
            val st = if (m.claimed) "§8รับแล้ว ✔" else if (m.completed) "§aพร้อมรับ!" else "§7อีก ${fmtThai((m.minutes * 60000L - ms).coerceAtLeast(0L) + 59999L)}"
            context.method_51433(tr, st, x + w - 5 - tr.method_1727(st), y + 4, 0xFFFFFF, false)
            val bx = x + 5; val bw = w - 10; val by = y + 15; context.method_25294(bx, by, bx + bw, by + 4, 0xFF101013.toInt())
            // Progress is the fraction of the milestone reached, clamped to 0..1. For example, 30
            // minutes with 900,000 ms played gives 0.5, so half the bar is filled. A milestone of
            // 0 minutes counts as full.
            val frac = if (m.minutes > 0) (ms / (m.minutes * 60000f)).coerceIn(0f, 1f) else 1f; val fw = (bw * frac).toInt()
            if (fw > 0) context.method_25294(bx, by, bx + fw, by + 4, if (m.claimed) 0xFF4A4A52.toInt() else if (m.completed) 0xFF4CBF5A.toInt() else 0xFFF2C94C.toInt())
            // The selection hit exists only while the row is hovered, and it only changes selId.
            if (hov) hits.add(Hit(x, y, w, ROW - 2) { selId = m.id })
        }
        context.method_44380(); msBar.render(context, lx + LW - 6, top + 2, listH, mouseX, mouseY)

        val rx = lx + LW + 8; val rw = px + W - PAD - rx; val rh = bodyBottom - top; GameUi.inset(context, rx, top, rw, rh)
        // An empty list leaves selId null, so the detail panel stays blank with no claim button.
        val view = list.firstOrNull { it.id == selId } ?: return; val m = view
        GameUi.centerText(context, tr, ptFmtMin(m.minutes), rx, top + 6, rw, 16, 0xFFF2C94C.toInt(), scale = 1.5f)
        val st = if (m.claimed) "§8รับแล้ว" else if (m.completed) "§aพร้อมรับ!" else "§7อีก ${fmtThai((m.minutes * 60000L - ms).coerceAtLeast(0L) + 59999L)}"
        GameUi.centerText(context, tr, st, rx, top + 25, rw, 10, 0xFFFFFF)
        GameUi.divider(context, rx + 6, rx + rw - 6, top + 39)
        GameUi.header(context, tr, "Rewards", rx + 8, top + 44)
        // Reward chips wrap inside the panel down to 30 units above its bottom, which leaves room
        // for the claim button.
        drawRewardFlow(context, m.rewards, "m-${m.id}", rx + 8, top + 56, rw - 16, top + rh - 30, mouseX, mouseY)
        
        val cbw = 110; val cbx = rx + (rw - cbw) / 2; val cby = top + rh - 24
        // Claims only this milestone. The daily flag comes from the current tab, so the lifetime
        // tab sends false.
        if (m.completed && !m.claimed) btn(context, cbx, cby, cbw, 18, "Claim", GameUi.Style.SUCCESS, mouseX, mouseY) { PtSounds.click(); ClientPlayNetworking.send(PlaytimeClaimPayload(m.id, tab == 0)) }
        else if (m.claimed) btn(context, cbx, cby, cbw, 18, "Claimed", GameUi.Style.SECONDARY, mouseX, mouseY, false) {}
        else btn(context, cbx, cby, cbw, 18, "Locked", GameUi.Style.SECONDARY, mouseX, mouseY, false) {}
    }

    private fun drawRewardFlow(context: class_332, rewards: List<PtReward>, key: String, x0: Int, y0: Int, w: Int, maxY: Int, mx: Int, my: Int) {
        val tr = field_22793
        if (rewards.isEmpty()) { context.method_51433(tr, "§8—", x0, y0 + 4, 0xFFFFFF, false); return }
        var x = x0; var y = y0; for ((i, r) in rewards.withIndex()) {
            val cw = when (r.type) { "MONEY" -> tr.method_1727(moneyLabel(r)) + 10; "ITEM" -> 20; else -> 20 }
            // The test x > x0 stops a chip wider than the whole area from wrapping forever: it is
            // placed at the start of a line instead.
            if (x + cw > x0 + w && x > x0) { x = x0; y += 22 }; if (y + 20 > maxY) { context.method_51433(tr, "§7+${rewards.size - i}", x, y - 22 + 6, 0xFFFFFF, false); return }
            // Only a hovered item that has a stack sets hoverStack for the tooltip drawn after
            // render.
            when (r.type) { "ITEM" -> { context.method_25294(x, y, x + 18, y + 18, 0xFF101013.toInt()); GameUi.frame(context, x - 1, y - 1, 20, 20, 0xFF303036.toInt()); stackFor("$key-$i", r)?.let { s -> context.method_51427(s, x + 1, y + 1); context.method_51431(tr, s, x + 1, y + 1); if (mx in x until x + 18 && my in y until y + 18) hoverStack = s }
        }
                "MONEY" -> { context.method_25294(x, y, x + cw - 2, y + 18, 0xFF101013.toInt()); GameUi.frame(context, x, y, cw - 2, 18, 0xFFC99A2E.toInt()); GameUi.centerText(context, tr, moneyLabel(r), x, y, cw - 2, 18, 0xFFF2C94C.toInt()) }
                else -> { context.method_25294(x, y, x + 18, y + 18, 0xFF101013.toInt()); GameUi.frame(context, x - 1, y - 1, 20, 20, 0xFF303036.toInt()); GameUi.centerText(context, tr, "§d✦", x, y, 18, 18, 0xFFFFFF) } }
            x += cw
        }
    }

    private fun renderLeaderboard(context: class_332, mouseX: Int, mouseY: Int) {
        val tr = field_22793; val mc = class_310.method_1551(); context.method_51433(tr, "§7เวลาเล่นสัปดาห์นี้ของคุณ §6${fmtThai(data.weeklyMs)}", px + PAD, py + 56, 0xFFFFFF, false)
        // Room is kept below the list for the player's own row: (182 - 4 - 18 - 6) / 18 * 18 =
        // 144, which gives 8 rows.
        val lx = px + PAD; val top = bodyTop; val listH = (bodyBottom - top - 4 - 18 - 6) / LB_ROW * LB_ROW; GameUi.well(context, lx, top, LB_W, listH + 4)
        if (data.topNames.isEmpty()) GameUi.centerText(context, tr, "ยังไม่มีข้อมูลสัปดาห์นี้", lx, top, LB_W, listH + 4, 0x8A8A92)
        if (lbBar.visibleRows != listH / LB_ROW) lbBar = GridScroller(1, (listH / LB_ROW).coerceAtLeast(1), LB_ROW); lbBar.update(data.topNames.size)
        GameUi.scissor(context, sc, lx + 1, top + 2, lx + LB_W - 1, top + 2 + listH)
        // The top lists are indexed in parallel. A missing uuid gives no head, missing minutes
        // count as 0, and the row whose rank matches myRank is highlighted.
        for (r in 0..(listH / LB_ROW)) { val idx = lbBar.firstRow + r; if (idx >= data.topNames.size) break; drawLbRow(context, lx + 2, top + 2 + r * LB_ROW - lbBar.subPx, LB_W - 10, idx + 1, data.topNames[idx], data.topUuids.getOrNull(idx), data.topMinutes.getOrElse(idx) { 0L } * 60000L, data.myRank == idx + 1) }
        context.method_44380(); lbBar.render(context, lx + LB_W - 6, top + 2, listH, mouseX, mouseY)
        // The player's own row sits below the scroller, uses weeklyMs, and falls back to an empty
        // name when there is no client player.
        val myY = top + listH + 10; val player = mc.field_1724; val myName = player?.method_5477()?.string ?: ""; val myUuid = player?.method_5667()?.toString(); drawLbRow(context, lx, myY, LB_W, data.myRank, myName, myUuid, data.weeklyMs, true)

        val rx = lx + LB_W + 8; val rw = px + W - PAD - rx; val rh = bodyBottom - top; GameUi.inset(context, rx, top, rw, rh)
        GameUi.header(context, tr, "Weekly Prizes", rx + 8, top + 6)
        context.method_51433(tr, "§8กดรับใน 3 วัน", rx + rw - 8 - tr.method_1727("กดรับใน 3 วัน"), top + 6, 0xFFFFFF, false)
        // When a prize is pending, 38 units are reserved for its label and button. That gives (182
        // - 24 - 38) / 22 * 22 = 110 units, or 5 rows, instead of 7.
        val plTop = top + 18; val claimH = if (hasPrize()) 38 else 0; val plH = (rh - 18 - 6 - claimH) / PZ_ROW * PZ_ROW
        if (pzBar.visibleRows != plH / PZ_ROW) pzBar = GridScroller(1, (plH / PZ_ROW).coerceAtLeast(1), PZ_ROW); pzBar.update(data.prizes.size)
        
        if (data.prizes.isEmpty()) GameUi.centerText(context, tr, "ยังไม่ได้ตั้งรางวัล", rx, plTop, rw, plH, 0x8A8A92)
        
        val inList = mouseX in rx until rx + rw && mouseY in plTop until (plTop + plH); GameUi.scissor(context, sc, rx + 1, plTop, rx + rw - 1, plTop + plH)
        for (r in 0..(plH / PZ_ROW)) {
            val idx = pzBar.firstRow + r; if (idx >= data.prizes.size) break; val pz = data.prizes[idx]; val y = plTop + r * PZ_ROW - pzBar.subPx; val x = rx + 6; val w = rw - 18
            context.method_25294(x, y, x + w, y + PZ_ROW - 2, if (idx % 2 == 0) 0xFF1A1A1E.toInt() else 0xFF18181B.toInt())
            // Rank 0 is the catch-all entry for other ranks. Ranks 1 to 3 get their own colors.
            val s1 = if (pz.rank == 0) "§dอันดับอื่น ๆ" else "${when(pz.rank) { 1 -> "§6"; 2 -> "§f"; 3 -> "§c"; else -> "§7" }}★ อันดับ ${pz.rank}"
            // Mouse positions outside the list are passed as -1, so rewards clipped out of view
            // cannot set the tooltip.
            context.method_51433(tr, s1, x + 4, y + 6, 0xFFFFFF, false); drawRewardRow(context, pz.rewards, "p-${pz.rank}", x + 70, x + w - 2, y + 1, if (inList) mouseX else -1, if (inList) mouseY else -1)
        }
        context.method_44380(); pzBar.render(context, rx + rw - 8, plTop, plH, mouseX, mouseY)

        if (hasPrize()) {
            // Whole days are shown from 86,400 seconds up; below that, hours are shown with at
            // least 1. For example, 90,000 s gives 1 day, 7,200 s gives 2 hours, and 1,800 s still
            // shows 1 hour.
            val secs = data.pendingPrizeSecondsLeft; val left = if (secs >= 86400) "${secs / 86400} วัน" else "${(secs / 3600).coerceAtLeast(1)} ชม."
            val rk = if (data.pendingPrizeRank == 0) "ปลอบใจ" else "อันดับ ${data.pendingPrizeRank}"; val bw = rw - 16
            GameUi.centerText(context, tr, "§aรางวัล$rk §7· เหลือเวลารับ $left", rx, top + rh - 36, rw, 11, 0xFFFFFF)
            btn(context, rx + 8, top + rh - 22, bw, 16, "✔ Claim Prize", GameUi.Style.SUCCESS, mouseX, mouseY) { PtSounds.click(); ClientPlayNetworking.send(PlaytimeClaimPrizePayload()) }
        }
    }

    /**
     * A negative pending rank means no prize is waiting. Rank 0 is still a prize and gets its own
     * label.
     */
    private fun hasPrize() = data.pendingPrizeRank >= 0
    private fun drawLbRow(context: class_332, x: Int, y: Int, w: Int, rank: Int, name: String, uuidStr: String?, ms: Long, self: Boolean) {
        val tr = field_22793; context.method_25294(x, y, x + w, y + LB_ROW - 2, if (self) 0xFF33302A.toInt() else if (rank == 1) 0xFF3A331F.toInt() else if (rank % 2 == 0) 0xFF1A1A1E.toInt() else 0xFF1E1E22.toInt()); if (self) GameUi.frame(context, x, y, w, 16, 0xFFC99A2E.toInt())
        // A uuid string that fails to parse, or any error while drawing the head, is ignored and
        // the row is drawn without a head.
        if (uuidStr != null) { try { HeadIcon.draw(context, UUID.fromString(uuidStr), name, x + 3, y + 2, 12) } catch (_: Exception) {} }
        // A rank of 0 or less, such as an unranked player, shows a placeholder instead of a
        // number.
        val rc = when (rank) { 1 -> "§6"; 2 -> "§f"; 3 -> "§c"; else -> "§7" }; val rk = if (rank > 0) "${rc}#${rank}" else "§8#-"; context.method_51433(tr, rk, x + 19, y + 4, 0xFFFFFF, false)
        val t = "§e${fmtThai(ms)}"; val tw = tr.method_1727(t); context.method_51433(tr, t, x + w - 4 - tw, y + 4, 0xFFFFFF, false)
        // The name starts at x + 44 and is trimmed so it ends 8 units before the right-aligned
        // time text.
        val nm = "${if (self) "§6" else "§f"}$name"; context.method_51433(tr, tr.method_27523(nm, x + w - 8 - tw - (x + 44)), x + 44, y + 4, 0xFFFFFF, false)
    }

    private fun drawRewardRow(context: class_332, rewards: List<PtReward>, key: String, startX: Int, endX: Int, itemY: Int, mx: Int, my: Int) {
        val tr = field_22793; var x = startX; for ((i, r) in rewards.withIndex()) {
            // Money takes its label width plus 6 and other rewards take 18. Except for the last
            // reward, room is kept for a "+N" tag. For example, with 5 rewards, a reward at index
            // 2 that does not fit is replaced by "+3" and the row ends.
            val cw = if (r.type == "MONEY") tr.method_1727(moneyLabel(r)) + 6 else 18; val tagW = tr.method_1727("+${rewards.size - i}") + 2; if (x + cw > endX - (if (i < rewards.size - 1) tagW else 0)) { context.method_51433(tr, "§7+${rewards.size - i}", x, itemY + 5, 0xFFFFFF, false); return }
            when (r.type) { "ITEM" -> { val s = stackFor("$key-$i", r); if (s != null) { context.method_51427(s, x, itemY); context.method_51431(tr, s, x, itemY); if (mx in x until x + 16 && my in itemY until itemY + 16) hoverStack = s } }
                "MONEY" -> context.method_51433(tr, moneyLabel(r), x, itemY + 5, 0xFFF2C94C.toInt(), false)
                else -> context.method_51433(tr, "§d✦", x + 4, itemY + 5, 0xFFFFFF, false) }
            x += cw
        }
    }

    /**
     * These are the scrollers that receive clicks, drags and releases on the current tab.
     */
    private fun bars() = if (tab == 1) listOf(lbBar, pzBar) else listOf(msBar)
    override fun method_25401(realX: Double, realY: Double, h: Double, v: Double): Boolean { val mx = realX / sc; if (tab == 1) { if (mx < px + PAD + LB_W + 4) lbBar.scrolled(v) else pzBar.scrolled(v) } else msBar.scrolled(v); return true }
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(realX, realY, button)
        // Scrollbars get the click before any hit, and only left clicks are handled here.
        val mx = realX / sc; val my = realY / sc; for (b in bars()) if (b.clicked(mx, my)) return true
        // Hits are tested newest first, so an element drawn later wins when rectangles overlap.
        for (h in hits.asReversed()) if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) { PtSounds.click(); h.action(); return true }
        return super.method_25402(realX, realY, button)
    }
    /**
     * Dragging passes only the scaled y to each active scroller, and the first one that accepts it
     * ends handling.
     */
    override fun method_25403(realX: Double, realY: Double, button: Int, dx: Double, dy: Double): Boolean { for (b in bars()) if (b.dragged(realY / sc)) return true; return super.method_25403(realX, realY, button, dx, dy) }
    /**
     * Every active scroller is released, not just the first one that reports true.
     */
    override fun method_25406(realX: Double, realY: Double, button: Int): Boolean { var any = false; for (b in bars()) if (b.released()) any = true; if (any) return true; return super.method_25406(realX, realY, button) }
    /**
     * Key code 256 closes the screen with the same sound and action as the ESC label.
     */
    override fun method_25404(k: Int, s: Int, m: Int): Boolean { if (k == 256) { PtSounds.closeMenu(); class_310.method_1551().method_1507(null); return true }; return super.method_25404(k, s, m) }
    override fun method_25421() = false
}
