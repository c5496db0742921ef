/*
 * Draws a scaled check-in panel with Hourly, Daily and Monthly tabs from
 * ClientCheckinStateHolder.state, and sends claim payloads when the player clicks. Each draw pass
 * (method_25394) clears and refills the `hits` list with click rectangles and actions, and sets
 * `hoverLines` for a tooltip drawn last. The click handler (method_25402) then tests those
 * rectangles in the order they were added. Drawing and clicking share a virtual coordinate space:
 * screen pixels divided by `uiScale`. When `pendingBackfillDay` is set on the Monthly tab, a modal
 * dialog draws on top and only its two buttons take clicks.
 */
package dev.dalvadex.client.screens

import dev.dalvadex.client.ClientCheckinStateHolder
import dev.dalvadex.network.ClaimDailyPayload
import dev.dalvadex.network.ClaimHourlyPayload
import dev.dalvadex.network.ClaimMilestonePayload
import dev.dalvadex.network.ClaimMonthlyDayPayload
import dev.dalvadex.network.ClientMonthlyDay
import dev.dalvadex.network.ClientRewardView
import dev.dalvadex.network.ClosePayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5348

/** Check-in screen with Hourly, Daily and Monthly tabs. */
@Environment(EnvType.CLIENT)
class CheckinScreen : class_437(class_2561.method_43470("Check-in")) {

    /**
     * Layout constants in virtual pixels. H is a literal rather than a sum: 12 pad + 22 title + 18
     * tabs + 8 gap + 200 body + 6 gap + 18 footer + 12 pad = 296. Changing any of those parts
     * means changing H as well.
     */
    private companion object {
        const val W = 440; const val PAD = 12
        const val TITLE_H = 22; const val TAB_H = 18; const val BODY_H = 200; const val FOOT_H = 18
        const val H = 296

        /**
         * Calendar cells are drawn CELL-2 = 24 px wide, which leaves a 2 px gap. Seven columns
         * take 7*26 = 182 px, plus the 6 px grid inset, so they fit inside CAL_W = 194.
         */
        const val CELL = 26; const val CAL_W = 194
        /**
         * A Daily tier row takes TIER_H + TIER_GAP = 32 px, so five visible rows give a list
         * 5*32-2 = 158 px tall.
         */
        const val TIER_H = 30; const val TIER_GAP = 2; const val TIER_VIS = 5

        const val RED = 0xD04A42
    }

    /**
     * Set by method_25426 and used both to scale drawing and to divide incoming mouse coordinates,
     * so hits and drawing line up.
     */
    private var uiScale = 1f
    private var panelX = 0; private var panelY = 0
    private var tab = 0                       // 0 Hourly · 1 Daily · 2 Monthly
    /**
     * The Hourly timer is not re-read every frame: remainingSec subtracts the whole seconds
     * elapsed since baseTime from hourlyBaseSec. Both values are always written together.
     */
    private var hourlyBaseSec = 0L; private var baseTime = 0L   // Hourly countdown base, interpolated locally
        /** Resets the Hourly countdown base when new state arrives. */
        fun onStateUpdated() {
            hourlyBaseSec = ClientCheckinStateHolder.state.hourly.readyInSeconds
            baseTime = System.currentTimeMillis()
        }

    /**
     * -1 or any day outside the current month is replaced with today's day (clamped) on the next
     * Monthly draw.
     */
    private var selDay = -1                     // day shown in the Monthly detail panel
    /**
     * Built with one column, TIER_VIS visible rows and a 32 px row step, matching the row spacing
     * used in renderDaily.
     */
    private val tierBar = GridScroller(1, TIER_VIS, TIER_H + TIER_GAP)   // Daily tier list scroller

    /**
     * r is [left, top, right, bottom] in virtual pixels; the click test treats right and bottom as
     * exclusive.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)
    /**
     * Emptied at the start of every draw and refilled in draw order. The click handler depends on
     * that order: first match wins, and the dialog's buttons must be the last two entries.
     */
    private val hits = ArrayList<Hit>()
    private var hoverLines: List<class_2561>? = null
    /**
     * The modal only draws and blocks input while tab == 2. The Escape-style key handler and the
     * dialog buttons are what set it back to null.
     */
    private var pendingBackfillDay: Int? = null   // day awaiting back-fill confirmation; null = dialog closed

    override fun method_25426() {
        // The scale is fitted to the panel plus an 8 px margin. The panel is then centred in the
        // shrunken virtual screen, not in raw pixels.
        uiScale = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        val vw = (field_22789 / uiScale).toInt(); val vh = (field_22790 / uiScale).toInt()
        panelX = (vw - W) / 2; panelY = (vh - H) / 2
        hourlyBaseSec = ClientCheckinStateHolder.state.hourly.readyInSeconds
        baseTime = System.currentTimeMillis()
    }

    private fun currentState() = ClientCheckinStateHolder.state

    private val tabY get() = panelY + PAD + TITLE_H
    private val bodyTop get() = tabY + TAB_H + 8
    private val footY get() = panelY + H - PAD - FOOT_H

    private fun add(r: IntArray, action: () -> Unit) { hits.add(Hit(r, action)) }
    private fun tip(vararg lines: String) { hoverLines = lines.map { Ui.colorize(it) } }

    /**
     * Pushes a uiScale transform, converts the mouse into virtual pixels, rebuilds hits and
     * hoverLines while drawing the tabs, the active tab body and the optional admin button, then
     * the dialog, and pops the transform before the tooltip.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        this.method_25420(context, mouseX, mouseY, partialTick)
        context.method_51448().method_22903(); context.method_51448().method_22905(uiScale, uiScale, 1f)
        val vmx = (mouseX / uiScale).toInt(); val vmy = (mouseY / uiScale).toInt()
        // back-fill dialog open → modal overlay, no hover on the screen behind
        val modalOpen = (tab == 2 && pendingBackfillDay != null)
        // Passing -1 to the body renderers means no hover highlight or tooltip triggers behind the
        // dialog. The dialog itself still gets the real virtual mouse position.
        val mx = if (modalOpen) -1 else vmx; val my = if (modalOpen) -1 else vmy
        hits.clear(); hoverLines = null
        val tr = field_22793

        GameUi.panel(context, panelX, panelY, W, H)
        context.method_51433(tr, "‹ ESC", panelX + PAD, panelY + PAD, 0x8A8A92, false)
        GameUi.title(context, tr, "CHECK-IN", panelX + W / 2, panelY + PAD)

        // ── tabs: HOURLY · DAILY · MONTHLY ──
        val tabs = listOf("Hourly", "Daily", "Monthly")
        // Three 84 px tabs with 2 px gaps give total = 256, so the first tab starts at panelX +
        // (440-256)/2 = panelX + 92.
        val tabW = 84; val total = tabs.size * tabW + (tabs.size - 1) * 2
        var tx = panelX + (W - total) / 2
        tabs.forEachIndexed { i, name ->
            val active = tab == i
            val hov = mx in tx until tx + tabW && my in tabY until tabY + TAB_H
            GameUi.soft(context, tx, tabY, tx + tabW, tabY + TAB_H,
                if (active) 0xFF27272C.toInt() else if (hov) 0xFF1E1E22.toInt() else 0xFF141417.toInt())
            GameUi.frame(context, tx, tabY, tabW, TAB_H, if (active) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            GameUi.centerText(context, tr, name.uppercase(), tx, tabY, tabW, TAB_H,
                if (active) 0xFFF2C94C.toInt() else 0xC8C8CC)
            val rr = intArrayOf(tx, tabY, tx + tabW, tabY + TAB_H)
            // The hit closure captures i, so each tab's rectangle switches to its own index when
            // clicked.
            add(rr) {
                tab = i
                if (i == 0) { // re-sync the countdown when switching to Hourly
                    hourlyBaseSec = currentState().hourly.readyInSeconds; baseTime = System.currentTimeMillis()
                }
            }
            tx += tabW + 2
        }

        when (tab) {
            0 -> renderHourly(context, mx, my)
            1 -> renderDaily(context, mx, my)
            else -> renderMonthly(context, mx, my)
        }

        // footer · ปุ่ม Admin
        if (currentState().isOp) {
            // GameUi.button returns the rectangle it drew, which becomes the hit area. Only ops
            // get this entry.
            add(GameUi.button(context, tr, panelX + PAD, footY, 84, FOOT_H, "Admin",
                GameUi.Style.SECONDARY, mx, my), { field_22787?.method_1507(AdminCheckinScreen(this)) })
        }

        // Drawn after everything else so its two hits are the last ones in the list, which
        // method_25402 relies on via takeLast(2).
        if (modalOpen) drawBackfillDialog(context, vmx, vmy)

        context.method_51448().method_22909()
        // Drawn after the scale transform is popped, so it uses the raw mouseX/mouseY. The z
        // offset of 400 lifts it over the panel.
        hoverLines?.let {
            context.method_51448().method_22903(); context.method_51448().method_22904(0.0, 0.0, 400.0)
            context.method_51434(tr, it, mouseX, mouseY); context.method_51448().method_22909()
        }
    }

    // ══════════ HOURLY ══════════
    private fun renderHourly(context: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val h = currentState().hourly
        GameUi.inset(context, panelX + PAD, bodyTop, W - 2 * PAD, BODY_H)

        if (!h.enabled) {
            GameUi.centerText(context, tr, "ปิดใช้งาน Hourly", panelX, bodyTop, W, BODY_H, 0x8A8A92)
            return
        }

        GameUi.centerText(context, tr, "รับรางวัลทุก ${h.intervalHours} ชั่วโมง", panelX, bodyTop + 24, W, 9, 0xFFFFFF)

        rewardRow(context, h.rewards, bodyTop + 50, mx, my)

        // A tab with no rewards is never ready, so its label falls to the countdown branch even
        // when sec is 0.
        val sec = remainingSec()
        val ready = h.rewards.isNotEmpty() && sec <= 0
        val fits = hasRoom(h.rewards)
        val canClaim = ready && fits
        // The first failing condition picks the label: not ready shows the countdown, then a full
        // inventory, then Claim.
        val label = when {
            !ready -> "พร้อมใน ${fmtTime(sec)}"
            !fits -> "กระเป๋าเต็ม"
            else -> "Claim"
        }
        val bw = 150
        val bx = panelX + (W - bw) / 2
        // Places the button at bodyTop + 120, below the 40 px reward row that starts at bodyTop +
        // 50.
        val by = bodyTop + 76 + 44
        // Hover coordinates of -1 keep a disabled button from highlighting. The hit is still added
        // so a click can play the error sound.
        val r = GameUi.button(context, tr, bx, by, bw, 20, label,
            if (canClaim) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY,
            if (canClaim) mx else -1, if (canClaim) my else -1)
        // The closure checks the reward list from this frame again, but it recomputes remainingSec
        // and hasRoom at click time.
        add(r) {
            // recheck ready + room at click time
            if (h.rewards.isNotEmpty() && remainingSec() <= 0 && hasRoom(h.rewards))
                ClientPlayNetworking.send(ClaimHourlyPayload())
            else CheckinSounds.error()
        }
    }

    /**
     * True only when the play-time gate is enabled and available but not yet passed. The Daily
     * label and the Monthly claim button check this before any claim state.
     */
    private fun gateBlocked(): Boolean {
        val g = currentState().gate
        return g.enabled && g.available && !g.passed
    }
    /**
     * Never below 1. For example, required 30 with played 30 gives 0, which becomes 1, and played
     * 35 gives -5, which also becomes 1.
     */
    private fun gateLeft(): Int {
        val g = currentState().gate
        return (g.requiredMinutes - g.playedMinutes).coerceAtLeast(1)
    }

    // ══════════ DAILY (tier list with scroller · claim button) ══════════
    private fun renderDaily(context: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val d = currentState().daily
        val paneW = W - 2 * PAD
        GameUi.inset(context, panelX + PAD, bodyTop, paneW, BODY_H)

        if (!d.enabled) {
            GameUi.centerText(context, tr, "ปิดใช้งาน Daily", panelX, bodyTop, W, BODY_H, 0x8A8A92); return
        }
        val tiers = d.tiers
        if (tiers.isEmpty()) {
            GameUi.centerText(context, tr, "ยังไม่ได้ตั้งค่ารางวัลรายวัน", panelX, bodyTop, W, BODY_H, 0x8A8A92); return
        }
        // Only the first tier flagged isActive counts as the player's rank. A null value drives
        // both the head text and the "no rank" button label.
        val active = tiers.firstOrNull { it.isActive }
        val truck = 20

        // head
        val head = active?.let { "§7ยศของคุณ: §6${it.name}" } ?: "§cยังไม่มียศที่รับได้"
        context.method_51439(tr, Ui.colorize(head), panelX + PAD + 8, bodyTop + 7, 0xFFFFFF, false)

        // tier list · scroller
        val listTop = bodyTop + 20; val listH = TIER_VIS * (TIER_H + TIER_GAP) - TIER_GAP
        tierBar.update(tiers.size)
        // paneW is 416, so rows are 400 px wide, or 394 when the scroller is active and needs its
        // 6 px bar.
        val rowW = paneW - 16 - (if (tierBar.active) 6 else 0)
        val listBot = listTop + listH
        GameUi.scissor(context, uiScale, panelX + PAD + 1, listTop, panelX + PAD + paneW - 1, listBot)
        // Runs TIER_VIS + 1 times so that, while subPx shifts rows up, the row sliding in at the
        // bottom is still drawn. The scissor region clips it, and getOrNull stops early on short
        // lists.
        for (i in 0..TIER_VIS) {
            val t = tiers.getOrNull(i + tierBar.firstRow) ?: break
            // tierBar.firstRow picks the starting tier and subPx shifts every row up for smooth
            // partial scrolling.
            val rx = panelX + PAD + 8; val ry = listTop + i * (TIER_H + TIER_GAP) - tierBar.subPx
            GameUi.well(context, rx, ry, rowW, TIER_H)
            if (t.isActive) GameUi.frame(context, rx, ry, rowW, TIER_H, 0xFFF2C94C.toInt())
            if (!t.unlocked) context.method_25294(rx + 1, ry + 1, rx + rowW - 1, ry + TIER_H - 1, 0x55000000)
            context.method_51433(tr, tr.method_27523(t.name, 90), rx + 6, ry + 5, if (t.unlocked) 0xFFF2C94C.toInt() else 0x8A8A92, false)

            // The claimed-today check comes before the plain active case. Otherwise an active tier
            // would show as claimable after the day's claim.
            val status = when {
                t.isActive && d.claimedToday -> "รับแล้ววันนี้" to 0x8A8A92
                t.isActive -> "รับได้" to 0x5FD068
                t.unlocked -> "ปลดล็อกแล้ว" to 0xC8C8CC
                else -> "🔒 ล็อก" to RED
            }
            context.method_51433(tr, status.first, rx + 6, ry + 17, status.second, false)

            // reward icon strip
            var ix = rx + 104
            for (rv in t.rewards) {
                // Icons start 104 px into the row and step 22 px. With rowW 394 they must end by
                // 390, so 13 fit (the last spans 368..388) and the rest are dropped.
                if (ix + truck > rx + rowW - 4) break
                GameUi.well(context, ix, ry + 5, truck, truck)
                RewardRender.drawSmall(context, rv, ix + 2, ry + 7)
                if (!t.unlocked) context.method_25294(ix, ry + 5, ix + truck, ry + 5 + truck, 0x99000000.toInt())
                // The vertical test is clamped to listTop..listBot so icons scrolled outside the
                // clip region raise no tooltip.
                if (mx in ix until ix + truck && my in maxOf(ry + 5, listTop) until minOf(ry + 5 + truck, listBot))
                    tip("§f${RewardRender.nameOf(rv)}", *if (!t.unlocked) arrayOf("§c🔒 ยศยังไม่ถึง") else emptyArray())
                ix += truck + 2
            }
        }
        context.method_44380()
        tierBar.render(context, panelX + PAD + paneW - 8, listTop, listH, mx, my)

        // claim button
        val fits = hasRoom(d.rewards)
        // The button style uses only the server's canClaim plus the local room check. The label
        // below decides the text separately.
        val canClaim = d.canClaim && fits
        // Priority order: the play-time gate, then no active tier, then already claimed, then a
        // full inventory, then Claim with the tier name, and finally a generic refusal.
        val label = when {
            gateBlocked() -> "เล่นอีก ${gateLeft()} นาที"
            active == null -> "ไม่มียศที่รับได้"
            d.claimedToday -> "รับแล้ววันนี้"
            d.canClaim && !fits -> "กระเป๋าเต็ม"
            d.canClaim -> "Claim · ${active.name}"
            else -> "รับไม่ได้"
        }
        val bw = 170; val bx = panelX + (W - bw) / 2; val by = bodyTop + BODY_H - 8 - 18
        val r = GameUi.button(context, tr, bx, by, bw, 18, label,
            if (canClaim) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY,
            if (canClaim) mx else -1, if (canClaim) my else -1)
        add(r) {
            if (d.canClaim && hasRoom(d.rewards)) ClientPlayNetworking.send(ClaimDailyPayload())
            else CheckinSounds.error()
        }
    }

    // ══════════ MONTHLY (calendar · day detail · milestones) ══════════
    private fun renderMonthly(context: class_332, mx: Int, my: Int) {
        val tr = field_22793
        val m = currentState().monthly
        val calX = panelX + PAD
        GameUi.inset(context, calX, bodyTop, CAL_W, BODY_H)
        val detX = calX + CAL_W + 8; val detW = 214
        GameUi.inset(context, detX, bodyTop, detW, BODY_H)

        if (!m.enabled) {
            GameUi.centerText(context, tr, "ปิดใช้งาน Monthly", panelX, bodyTop, W, BODY_H, 0x8A8A92); return
        }
        val days = m.daysInMonth
        // Keeps the selection valid across month changes. For example, a 30-day month with
        // todayDay 31 selects 30. The coerceAtLeast(1) keeps the range non-empty when daysInMonth
        // is 0.
        if (selDay !in 1..days) selDay = m.todayDay.coerceIn(1, m.daysInMonth.coerceAtLeast(1))

        // calendar grid
        val gridX = calX + 6; val gridY = bodyTop + 18
        listOf("จ", "อ", "พ", "พฤ", "ศ", "ส", "อา").forEachIndexed { i, lb ->
            GameUi.centerText(context, tr, lb, gridX + i * CELL, bodyTop + 6, CELL - 2, 9, if (i >= 5) RED else 0x8A8A92)
        }
        // firstWeekday counts from 1, so each day's slot is firstCol + d - 1. For example,
        // firstWeekday 3 puts day 1 in column 2, and day 6 (slot 7) wraps to column 0 of row 1.
        val firstCol = m.firstWeekday - 1   // 0 = Monday
        for (d in 1..m.daysInMonth) {
            val idx = firstCol + (d - 1); val col = idx % 7; val row = idx / 7
            val cx = gridX + col * CELL; val cy = gridY + row * CELL; val sz = CELL - 2
            // When the days list is shorter than daysInMonth, a ClientMonthlyDay(d) is built in
            // its place so the cell still draws.
            val md = m.days.getOrNull(d - 1) ?: ClientMonthlyDay(d)
            val hov = mx in cx until cx + sz && my in cy until cy + sz
            // The checked colour wins over the back-fillable colour. For the frame, the selection
            // wins over claimable-today, which wins over back-fillable.
            val bg = when {
                md.checked -> 0xFF1F3A24.toInt(); md.backfillable -> 0xFF3A1F1F.toInt(); else -> 0xFF1E1E22.toInt()
            }
            GameUi.soft(context, cx, cy, cx + sz, cy + sz, if (hov) GameUi.shade(bg, 1.3f) else bg)
            val frame = when {
                d == selDay -> 0xFFF2C94C.toInt(); md.claimableToday -> 0xFF4CBF5A.toInt()
                md.backfillable -> 0xFF7E2420.toInt(); else -> 0xFF303036.toInt()
            }
            GameUi.frame(context, cx, cy, sz, sz, frame)
            if (md.reward.hasReward) RewardRender.drawSmall(context, md.reward, cx + (sz - 16) / 2, cy + 5, !md.checked)
            drawTop(context, d.toString(), cx + 2, cy + 1, if (d == m.todayDay) 0xFFF2C94C.toInt() else 0xFFFFFF)
            if (md.checked) drawTop(context, "✔", cx + sz - 8, cy + sz - 9, 0x5FD068)
            // A calendar click only changes the selection. Claims and back-fills go through the
            // detail-panel button.
            add(intArrayOf(cx, cy, cx + sz, cy + sz)) { selDay = d }
            if (hov && md.reward.hasReward) {
                val (st, sc) = dayStatus(md)
                tip("§fวันที่ $d: §7${RewardRender.nameOf(md.reward)}", "${colorCode(sc)}$st")
            }
        }
        // summary
        val sum = "§7เช็คอิน §6${m.checkedCount} §7วัน §8· §7back-fill ${m.backfillUsed}/${m.backfillMax}"
        context.method_51439(tr, Ui.colorize(sum), calX + 6, bodyTop + BODY_H - 14, 0xFFFFFF, false)

        // ── detail panel · selected day ──
        val md = m.days.getOrNull(selDay - 1) ?: ClientMonthlyDay(selDay)
        GameUi.header(context, tr, "Day $selDay", detX + 8, bodyTop + 8)
        val (st, sc) = dayStatus(md)
        // Right-aligns the status text by subtracting its measured width from the panel's right
        // inner edge.
        context.method_51433(tr, st, detX + detW - 8 - tr.method_1727(st), bodyTop + 8, sc, false)

        // reward icon + name
        val iconSz = 40
        GameUi.well(context, detX + 8, bodyTop + 22, iconSz, iconSz)
        if (md.reward.hasReward) {
            RewardRender.drawSized(context, md.reward, detX + 8 + 4, bodyTop + 22 + 4, 32, !md.checked)
            if (mx in detX + 8 until detX + 8 + iconSz && my in bodyTop + 22 until bodyTop + 22 + iconSz)
                hoverLines = RewardRender.tooltip(md.reward)
            // Wraps the name to 214 - 40 - 24 = 150 px; only the first three lines are drawn, 10
            // px apart.
            val nm = tr.method_1728(class_5348.method_29430(RewardRender.nameOf(md.reward)), detW - iconSz - 24)
            nm.take(3).forEachIndexed { i, l -> context.method_51430(tr, l, detX + 8 + iconSz + 8, bodyTop + 22 + 4 + i * 10, 0xFFFFFF, false) }
        } else GameUi.centerText(context, tr, "—", detX + 8, bodyTop + 22, iconSz, iconSz, 0x8A8A92)

        // action button
        val by = bodyTop + 70; val bx = detX + 8; val bw = detW - 16
        // Branch order matters: a claimable day blocked by the gate gets a disabled button with no
        // hit. Checked and locked days also draw without a hit, so they ignore clicks.
        when {
            md.claimableToday && gateBlocked() -> GameUi.button(context, tr, bx, by, bw, 18,
                "เล่นอีก ${gateLeft()} นาที", GameUi.Style.SECONDARY, -1, -1)
            md.claimableToday -> add(GameUi.button(context, tr, bx, by, bw, 18, "Claim", GameUi.Style.SUCCESS, mx, my)) {
                ClientPlayNetworking.send(ClaimMonthlyDayPayload(selDay))
            }
            md.backfillable -> {
                // The limit is reached when used >= max. The button then draws without hover but
                // still registers a hit, which only plays the error sound.
                val full = m.backfillUsed >= m.backfillMax
                val r = GameUi.button(context, tr, bx, by, bw, 18,
                    "Back-fill ${String.format("%,d", m.backfillPrice)} ${m.currencySymbol}",
                    if (full) GameUi.Style.SECONDARY else GameUi.Style.PRIMARY, if (full) -1 else mx, if (full) -1 else my)
                // Opens the modal by storing the selected day. The payload is only sent from the
                // dialog's Confirm button.
                add(r) { if (full) CheckinSounds.error() else { pendingBackfillDay = selDay } }
            }
            md.checked -> GameUi.button(context, tr, bx, by, bw, 18, "Claimed", GameUi.Style.SECONDARY, -1, -1)
            else -> GameUi.button(context, tr, bx, by, bw, 18, "Locked", GameUi.Style.SECONDARY, -1, -1)
        }

        // ── Milestones ──
        GameUi.divider(context, detX + 8, detX + detW - 8, bodyTop + 98)
        GameUi.header(context, tr, "Milestones", detX + 8, bodyTop + 104)
        val ms = m.milestones
        if (ms.isEmpty()) { context.method_51433(tr, "—", detX + 8, bodyTop + 120, 0x8A8A92, false) }
        else {
            // The cell size is split evenly across all milestones, then clamped to 18..36. Five
            // milestones give (198-16)/5 = 36, and ten give 16, which is raised to 18.
            val cols = ms.size; val cellSz = ((detW - 16 - (cols - 1) * 4) / cols).coerceIn(18, 36)
            // The wrap count comes from the clamped size: 36 px cells give 202/40 = 5 per row, and
            // 18 px cells give 202/22 = 9, so ten milestones spill onto a second row.
            val perRow = ((detW - 16 + 4) / (cellSz + 4)).coerceAtLeast(1)
            ms.forEachIndexed { i, mi ->
                val cx = detX + 8 + (i % perRow) * (cellSz + 4); val cy = bodyTop + 118 + (i / perRow) * (cellSz + 4)
                val ready = mi.reached && !mi.claimed
                val hov = mx in cx until cx + cellSz && my in cy until cy + cellSz
                GameUi.soft(context, cx, cy, cx + cellSz, cy + cellSz,
                    if (mi.claimed) 0xFF1F3A24.toInt() else if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
                GameUi.frame(context, cx, cy, cellSz, cellSz, if (ready) 0xFF4CBF5A.toInt() else 0xFF303036.toInt())
                // The icon is cellSz - 8 px, so both offsets reduce to 4 px and centre it in the
                // cell.
                RewardRender.drawSized(context, mi.reward, cx + (cellSz - (cellSz - 8)) / 2, cy + (cellSz - (cellSz - 8)) / 2, cellSz - 8, !mi.claimed)
                drawTop(context, mi.daysRequired.toString(), cx + 2, cy + 1, 0xFFFFFF)
                if (mi.claimed) drawTop(context, "✔", cx + cellSz - 8, cy + 1, 0x5FD068)
                // Only reached but unclaimed milestones become clickable. The payload carries
                // daysRequired to identify which one.
                if (ready) add(intArrayOf(cx, cy, cx + cellSz, cy + cellSz)) { ClientPlayNetworking.send(ClaimMilestonePayload(mi.daysRequired)) }
                if (hov) tip("§f${mi.daysRequired} วัน: §7${RewardRender.nameOf(mi.reward)}",
                    if (mi.claimed) "§aรับแล้ว" else if (mi.reached) "§aกดเพื่อรับ" else "§7ยังไม่ถึง")
            }
        }
    }

    /**
     * Shares its check order with the grid and the action button: checked, then claimable today,
     * then back-fillable, else not reached.
     */
    private fun dayStatus(md: ClientMonthlyDay): Pair<String, Int> = when {
        md.checked -> "รับแล้ว" to 0x5FD068
        md.claimableToday -> "รับได้วันนี้" to 0x5FD068
        md.backfillable -> "พลาด · back-fill ได้" to 0xE8A33C
        else -> "ยังไม่ถึง" to 0x8A8A92
    }
    /**
     * Turns dayStatus colours back into § codes for tooltips. A colour added to dayStatus without
     * a match here falls back to "§7".
     */
    private fun colorCode(c: Int) = when (c) { 0x5FD068 -> "§a"; 0xE8A33C -> "§6"; else -> "§7" }

    /** Back-fill confirmation dialog (modal). */
    private fun drawBackfillDialog(context: class_332, mx: Int, my: Int) {
        val day = pendingBackfillDay ?: return
        val m = currentState().monthly
        val tr = field_22793
        // z 500 sits above the 400 used by drawTop and tooltips, so calendar numbers and
        // checkmarks do not show through the dim layer.
        context.method_51448().method_22903(); context.method_51448().method_22904(0.0, 0.0, 500.0)
        // dim the panel behind
        context.method_25294(panelX, panelY, panelX + W, panelY + H, 0xDD000000.toInt())
        // A 220x96 dialog centred in the panel, at panelX + 110 and panelY + 100.
        val dw = 220; val dh = 96; val dx = panelX + (W - dw) / 2; val dy = panelY + (H - dh) / 2
        GameUi.panel(context, dx, dy, dw, dh)
        GameUi.title(context, tr, "BACK-FILL DAY $day", dx + dw / 2, dy + 10)
        GameUi.centerText(context, tr, "จ่าย ${String.format("%,d", m.backfillPrice)} ${m.currencySymbol} ?", dx, dy + 32, dw, 9, 0xFFFFFF)
        GameUi.centerText(context, tr, "(ใช้ไป ${m.backfillUsed}/${m.backfillMax} ครั้งเดือนนี้)", dx, dy + 46, dw, 9, 0x8A8A92)
        val bw = (dw - 32) / 2
        // Confirm sends the same ClaimMonthlyDayPayload as a direct claim, using the captured day,
        // and closes the dialog. These two add calls must stay last in the draw pass.
        add(GameUi.button(context, tr, dx + 12, dy + dh - 28, bw, 18, "Confirm", GameUi.Style.SUCCESS, mx, my), {
            ClientPlayNetworking.send(ClaimMonthlyDayPayload(day)); pendingBackfillDay = null })
        add(GameUi.button(context, tr, dx + dw - 12 - bw, dy + dh - 28, bw, 18, "Cancel", GameUi.Style.SECONDARY, mx, my),
            { pendingBackfillDay = null })
        context.method_51448().method_22909()
    }

    // ── helpers ──────────────────────────────────────────────────────────────
    private fun rewardRow(context: class_332, rewards: List<ClientRewardView>, y: Int, mx: Int, my: Int) {
        if (rewards.isEmpty()) { GameUi.centerText(context, field_22793, "(ยังไม่ได้ตั้งรางวัล)", panelX, y + 8, W, 9, 0x8A8A92); return }
        val slots = 40; val truck = 32; val gap = 46
        // The row's width is centred on the panel. For three rewards, totalW = 2*46 + 40 = 132, so
        // the first slot starts at panelX + 220 - 66 = panelX + 154.
        val totalW = (rewards.size - 1) * gap + slots
        var ix = panelX + W / 2 - totalW / 2
        rewards.forEach { rv ->
            GameUi.well(context, ix, y, slots, slots)
            RewardRender.drawSized(context, rv, ix + (slots - truck) / 2, y + (slots - truck) / 2, truck)
            if (mx in ix until ix + slots && my in y until y + slots) hoverLines = RewardRender.tooltip(rv)
            ix += gap
        }
    }

    /** Draws text (with shadow) above item icons. */
    private fun drawTop(context: class_332, s: String, x: Int, y: Int, color: Int) {
        context.method_51448().method_22903(); context.method_51448().method_22904(0.0, 0.0, 400.0)
        context.method_51433(field_22793, s, x, y, color, true); context.method_51448().method_22909()
    }

    /**
     * Sums RewardRender.itemRewardSlots across the rewards and compares the total with the count
     * of field_7547 entries whose method_7960 is true. It answers true when nothing is needed or
     * when any lookup in the chain is null.
     */
    private fun hasRoom(rewards: List<ClientRewardView>): Boolean {
        val needed = rewards.sumOf { RewardRender.itemRewardSlots(it) }
        if (needed == 0) return true
        val p = field_22787?.field_1724 ?: return true
        val empty = p.method_31548()?.field_7547?.count { it.method_7960() } ?: return true
        return empty >= needed
    }
    /**
     * Rounds elapsed time down to whole seconds and floors the result at 0. For example, a base of
     * 3600 s after 90,500 ms gives 3510.
     */
    private fun remainingSec(): Long {
        val elapsed = (System.currentTimeMillis() - baseTime) / 1000
        return (hourlyBaseSec - elapsed).let { if (it < 0) 0 else it }
    }
    private fun fmtTime(sec: Long): String {
        // For example, 3510 s gives 0 h, 58 min and 30 s, formatted as "00:58:30". Hours are not
        // capped, so 90000 s shows as "25:00:00".
        val h = sec / 3600; val mi = (sec % 3600) / 60; val s = sec % 60
        return String.format("%02d:%02d:%02d", h, mi, s)
    }

    // ── interactivity ────────────────────────────────────────────────────────
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (button == 0) {
            val vx = mouseX / uiScale; val vy = mouseY / uiScale
            // On the Daily tab the scroller gets the click first, and a hit there consumes it. It
            // is skipped while a back-fill day is pending.
            if (tab == 1 && pendingBackfillDay == null && tierBar.clicked(vx, vy)) return true
            // while the back-fill dialog is open only its two buttons (added last) are clickable
            val list = if (tab == 2 && pendingBackfillDay != null) hits.takeLast(2) else hits
            // The click is converted to virtual pixels and the first rectangle that contains it
            // wins, in draw order: tabs, then body, then admin, then dialog.
            list.firstOrNull { vx >= it.r[0] && vx < it.r[2] && vy >= it.r[1] && vy < it.r[3] }?.let {
                CheckinSounds.click(); it.action(); return true
            }
            // Returns true even when no dialog button was hit, so clicks outside the modal never
            // reach the superclass.
            if (tab == 2 && pendingBackfillDay != null) return true   // swallow clicks outside the dialog
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Drag and release go to tierBar on every tab, using only the scaled Y coordinate.
        if (tierBar.dragged(mouseY / uiScale)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (tierBar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 closes only the dialog while it is open. Otherwise the key goes to the
        // superclass.
        if (keyCode == 256 && pendingBackfillDay != null) { pendingBackfillDay = null; return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Wheel scrolling reaches tierBar only on the Daily tab, and v is passed through unscaled.
        if (tab == 1 && tierBar.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }
    /**
     * On close, the screen plays the close sound and sends ClosePayload before the superclass
     * runs.
     */
    override fun method_25419() {
        CheckinSounds.closeMenu()
        ClientPlayNetworking.send(ClosePayload())
        super.method_25419()
    }

    override fun method_25421(): Boolean = false
}
