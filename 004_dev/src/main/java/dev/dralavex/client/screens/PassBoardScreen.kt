/*
 * Draws and drives the Battle Pass panel, which has a Pass tab and a Quest tab. On each frame the
 * render override reads ClientPassStateHolder.state and lays out a fixed W×H panel in scaled
 * coordinates. As it draws, it records every clickable rectangle and its action in hits. Mouse
 * input is divided by the same scale and offered first to the active tab's GridScroller, then
 * matched against the hits recorded on the last frame. Actions change only local tab and selection
 * state, open the admin screen, or send claim payloads. Closing the screen sends ClosePassPayload.
 */
package dev.dralavex.client.screens

import dev.dralavex.client.ClientPassStateHolder
import dev.dralavex.network.ClaimAllPayload
import dev.dralavex.network.ClaimRewardPayload
import dev.dralavex.network.ClientLevelView
import dev.dralavex.network.ClosePassPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าหลักของ Battle Pass (1 หน้าเดียว มีแท็บ)
 *
 * เลย์เอาต์ "พอดีจอ" อ้างอิงสเกลจาก GameUi:
 *  - PASS   : แถบเลเวล + แถว Free/Premium เลื่อนแนวนอน + รายละเอียดเลเวลที่เลือก + Claim All
 *  - QUEST  : แท็บหมวด + รายการ quest + XP
 *  - ด้านล่าง : ปุ่ม Admin / Claim All
 */
@Environment(EnvType.CLIENT)
class PassBoardScreen : class_437(class_2561.method_43470("Ixvonor Pass")) {

    /**
     * Set in method_25426. Render scales the matrix stack by sc, and all input handlers divide
     * mouse positions by sc, so px, py and every rectangle below are in scaled units.
     */
    private var sc = 1.0f
    private var px = 0
    private var py = 0
    /**
     * Picks which of drawPass or drawQuests runs. It also decides which scroller gets wheel and
     * click input.
     */
    private var tab = 0                                 // 0 = Pass, 1 = Quest
    /**
     * Must be one of the keys in cats. catLabels is read with !!, so a value missing from that map
     * would throw when drawn.
     */
    private var questCat = "DAILY"
    private val cats = listOf("DAILY", "WEEKLY", "SEASON_FREE", "SEASON_PREMIUM")
    private val catLabels = mapOf("DAILY" to "Daily", "WEEKLY" to "Weekly", "SEASON_FREE" to "Season", "SEASON_PREMIUM" to "Premium")

    /**
     * -1 means no reward is selected, and drawDetail then shows only its hint text. Clicking a
     * cell sets selLevel together with selPremium, so the pair always names one reward slot.
     */
    private var selLevel = -1
    private var selPremium = false

    /**
     * Scrolls the level columns, each CELL_W wide with VIS visible at once. The quest list below
     * uses rows QROW_H + QROW_GAP high.
     */
    private val track = GridScroller(1, VIS, CELL_W, true)
    private val questBar = GridScroller(1, Q_VIS, QROW_H + QROW_GAP)

    // แอคชันที่คลิกได้ (สร้างระหว่าง render)
    @Environment(EnvType.CLIENT)
    private class Hit(val r: IntArray, val action: () -> Unit)

    /**
     * Cleared and refilled on each render, so clicks always act on the layout of the most recently
     * drawn frame.
     */
    private val hits = ArrayList<Hit>()
    /**
     * Filled during render by a hovered reward cell or a quest row's [?] marker. It is drawn after
     * the matrix stack is popped, so the tooltip lies above everything else.
     */
    private var hoverLines: List<class_2561>? = null

    private companion object {
        const val W = 520
        const val H = 273

        const val PAD = 12
        const val TITLE_H = 22
        const val TAB_H = 18
        const val LABEL_W = 44
        /**
         * Cards are drawn 42 wide. The 3 px left over per column is the gap, which is why the clip
         * and track-bar widths subtract 3.
         */
        const val CELL_W = 45           // กว้างช่อง pass (42 การ์ด + ช่อง)
        const val BOX_H = 40            // สูงช่อง pass
        const val VIS = 10
        const val QROW_H = 26
        const val QROW_GAP = 2
        const val Q_VIS = 5
    }

    // ตำแหน่ง y ของแต่ละส่วน (ไม่เลื่อนตาม scroll)
    private val tabY: Int get() = py + PAD + TITLE_H
    /**
     * Worked chain from py: tabY = py+34, lvlY = py+58, barY = py+69, boardTop = py+81, freeY =
     * py+92, premY = py+136, trackBarY = py+180, detailY = py+191. The 44-high detail strip
     * therefore ends at py+235, just above footY = py+243.
     */
    private val lvlY: Int get() = tabY + TAB_H + 6
    private val barY: Int get() = lvlY + 11
    private val boardTop: Int get() = barY + 12           // header เลเวล
    private val freeY: Int get() = boardTop + 11
    private val premY: Int get() = freeY + BOX_H + 4
    private val trackBarY: Int get() = premY + BOX_H + 4
    private val detailY: Int get() = trackBarY + 11
    private val footY: Int get() = py + H - PAD - 18
    private val boardX: Int get() = px + PAD + LABEL_W

    override fun method_25426() {
        // The fit is asked to leave 8 spare units. px and py then centre the panel within the
        // scaled screen. For example, a width of 1200 at sc 2.0 gives (600 - 520) / 2 = 40.
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
    }

    private fun add(r: IntArray, action: () -> Unit) {
        hits.add(Hit(r, action))
    }

    // ---------- render ----------
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        // Drawn before the push so the background stays unscaled. Everything from the push to the
        // pop at the end of render is in scaled units, matching mx and my.
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt()
        val my = (realY / sc).toInt()
        hits.clear()
        hoverLines = null
        val s = ClientPassStateHolder.state
        val tr = field_22793

        // ---- panel + title ----
        GameUi.panel(ctx, px, py, W, H)
        ctx.method_51433(tr, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        GameUi.title(ctx, tr, "BATTLE PASS", px + W / 2, py + PAD)
        // The status line is built from § colour codes and turned into a Text by Ui.colorize. Then
        // it is right-aligned by subtracting its measured width from the panel's right padding
        // edge. A blank season name shows as Live, and the days-left part appears only when
        // daysLeft is above zero.
        val status = when (s.season.state) {
            "ACTIVE" -> "§7Season §f${s.season.number} §8· §a${s.season.name.ifBlank { "Live" }}" +
                    (if (s.season.daysLeft > 0L) " §8· §7เหลือ ${s.season.daysLeft} วัน" else "")
            "ENDED" -> "§7Season §f${s.season.number} §8· §cจบแล้ว"
            else -> "§7Season §f${s.season.number} §8· §eรอดำเนินการ"
        }
        val stT = Ui.colorize(status)
        ctx.method_51439(tr, stT, px + W - PAD - tr.method_27525(stT), py + PAD, 0xFFFFFF, false)

        // ---- แท็บ Pass / Quest ----
        var tx = px + PAD
        // Each tab is 64 wide with a 2 px gap. The click action only switches tab, and the new tab
        // appears on the next frame.
        for ((i, name) in listOf("Pass", "Quest").withIndex()) {
            val w = 64
            val active = tab == i
            val hov = mx >= tx && mx < tx + w && my >= tabY && my < tabY + TAB_H
            val bg = if (active) 0xFF27272C.toInt() else if (hov) 0xFF1E1E22.toInt() else 0xFF141417.toInt()
            GameUi.soft(ctx, tx, tabY, tx + w, tabY + TAB_H, bg)
            GameUi.frame(ctx, tx, tabY, w, TAB_H, if (active) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            GameUi.centerText(ctx, tr, name.uppercase(), tx, tabY, w, TAB_H, if (active) 0xFFF2C94C.toInt() else 0xC8C8CC)
            add(intArrayOf(tx, tabY, tx + w, tabY + TAB_H)) { tab = i }
            tx += w + 2
        }

        // ---- แถบเลเวล/XP (แสดงทุกแท็บ) ----
        val xt = "§fLevel §6${s.level}§7/${s.maxLevel}"
        ctx.method_51439(tr, Ui.colorize(xt), px + PAD, lvlY, 0xFFFFFF, false)
        val prem = if (s.premium) "✦ PREMIUM" else "FREE"
        ctx.method_51433(tr, prem, px + PAD + 90, lvlY, if (s.premium) 0xFFF2C94C.toInt() else 0x8A8A92, false)
        // XP bar
        val bx = px + PAD
        val bw = W - PAD * 2
        ctx.method_25294(bx, barY, bx + bw, barY + 5, 0xFF101013.toInt())
        // A neededLevel of zero or less is treated as max level: no fill is drawn and MAX replaces
        // the XP count. Example: intoLevel 30 of 120 gives frac 0.25, and over bw = 496 that is a
        // 124 px fill.
        if (s.neededLevel > 0) {
            val frac = (s.intoLevel.toFloat() / s.neededLevel).coerceIn(0f, 1f)
            val fw = (bw * frac).toInt()
            if (fw > 0) ctx.method_25296(bx, barY, bx + fw, barY + 5, GameUi.shade(0xFF4CBF5A.toInt(), 1.1f), GameUi.shade(0xFF4CBF5A.toInt(), 0.85f))
            val xp = "${s.intoLevel}/${s.neededLevel} XP"
            ctx.method_51433(tr, xp, bx + bw - tr.method_1727(xp), lvlY, 0xC8C8CC, false)
        } else ctx.method_51433(tr, "MAX", bx + bw - tr.method_1727("MAX"), lvlY, 0xFFF2C94C.toInt(), false)

        if (tab == 0) drawPass(ctx, mx, my) else drawQuests(ctx, mx, my)

        // ---- ปุ่มด้านล่าง ----
        run {
            // Buttons are placed from right to left starting at the right padding edge. With Admin
            // present, Claim All sits at px+W-12-72-4-90; without it, Claim All moves to
            // px+W-12-90.
            var rx = px + W - PAD
            if (s.isOp) {
                rx -= 72
                add(GameUi.button(ctx, tr, rx, footY, 72, 18, "Admin", GameUi.Style.SECONDARY, mx, my)) {
                    // The current screen is passed to AdminModeScreen. The call does nothing when
                    // field_22787 is null.
                    field_22787?.method_1507(AdminModeScreen(this))
                }
                rx -= 4
            }
            if (tab == 0) {
                rx -= 90
                add(GameUi.button(ctx, tr, rx, footY, 90, 18, "Claim All", GameUi.Style.SUCCESS, mx, my)) {
                    ClientPlayNetworking.send(ClaimAllPayload())
                }
            }
        }
        ctx.method_51448().method_22909()

        // Uses the unscaled realX and realY because the scale has already been popped.
        hoverLines?.let { ctx.method_51434(tr, it, realX, realY) }
    }

    // ---------- แท็บ Pass ----------
    private fun drawPass(ctx: class_332, mx: Int, my: Int) {
        val s = ClientPassStateHolder.state
        val tr = field_22793
        val lx = px + PAD
        // ป้ายแถว Free / Premium
        GameUi.soft(ctx, lx, freeY, lx + LABEL_W - 4, freeY + BOX_H, 0xFF141417.toInt())
        GameUi.frame(ctx, lx, freeY, LABEL_W - 4, BOX_H, 0xFF303036.toInt())
        GameUi.centerText(ctx, tr, "FREE", lx, freeY, LABEL_W - 4, BOX_H, 0xC8C8CC)
        GameUi.soft(ctx, lx, premY, lx + LABEL_W - 4, premY + BOX_H, 0xFF141417.toInt())
        GameUi.frame(ctx, lx, premY, LABEL_W - 4, BOX_H, 0xFFC99A2E.toInt())
        GameUi.centerText(ctx, tr, "PREM", lx, premY, LABEL_W - 4, BOX_H, 0xFFF2C94C.toInt())

        // วาดช่องเลเวลตาม horizontal scroll
        track.update(s.maxLevel)
        val clipL = boardX
        val clipR = boardX + VIS * CELL_W - 3
        // The clip stops 3 px short of the last gap. It spans from the header row down to the
        // bottom of the premium row.
        GameUi.scissor(ctx, sc, clipL, boardTop, clipR, premY + BOX_H)
        // วาดเกินหนึ่งช่องเพื่อให้ช่องที่เลื่อนค้างครึ่งยังแสดง
        for (c in 0..VIS) {
            val lv = track.firstRow + 1 + c
            if (lv > s.maxLevel) break
            val view = s.levels.find { it.level == lv } ?: continue
            val x = boardX + c * CELL_W - track.subPx
            val w = 42
            // หัวเลเวล
            GameUi.centerText(ctx, tr, lv.toString(), x, boardTop, w, 9,
                if (s.level >= lv) 0x5FD068 else 0x8A8A92)
            cell(ctx, x, freeY, w, view, false, mx, my, clipL, clipR)
            cell(ctx, x, premY, w, view, true, mx, my, clipL, clipR)
        }
        // Ends the clip started above so the track bar and detail strip are not cut off.
        ctx.method_44380()

        // track bar
        track.render(ctx, boardX, trackBarY, CELL_W * VIS - 3, mx, my)

        // detail strip
        drawDetail(ctx, mx, my)
    }

    private fun cell(ctx: class_332, x: Int, y: Int, w: Int, lv: ClientLevelView, premium: Boolean,
                     mx: Int, my: Int, clipL: Int, clipR: Int) {
        val s = ClientPassStateHolder.state
        val view = if (premium) lv.premium else lv.free
        val claimed = if (premium) lv.premiumClaimed else lv.freeClaimed
        val locked = premium && !s.premium
        val reached = s.level >= lv.level
        // A slot can be claimed only when it has a reward, the player's level has reached it, it
        // is not a premium slot for a free player, and it is not already claimed. The same test
        // reappears as ok in drawDetail.
        val available = view.hasReward && reached && !locked && !claimed
        val selected = lv.level == selLevel && premium == selPremium
        // Hover is tested against the visible part of the cell only. A half-scrolled card at an
        // edge does not react outside the clip.
        val hov = mx >= maxOf(x, clipL) && mx < minOf(x + w, clipR) && my >= y && my < y + BOX_H

        // Claimed takes priority over available, and hover brightens whichever colour is chosen by
        // 1.25.
        val bg = when {
            !view.hasReward -> 0xFF141417.toInt()
            claimed -> 0xFF1F3A24.toInt()
            available -> 0xFF27272C.toInt()
            else -> 0xFF1E1E22.toInt()
        }
        val bgC = if (hov) GameUi.shade(bg, 1.25f) else bg
        GameUi.soft(ctx, x, y, x + w, y + BOX_H, bgC)
        val tr = field_22793
        if (view.hasReward) {
            if (!RewardRender.draw(ctx, view, x, y, w, BOX_H)) {
                ctx.method_51439(tr, Ui.colorize(Ui.trim(tr, view.display, w - 4)), x + 3, y + 4, 0xFFFFFF, false)
            }
            // Darkens rewards that cannot be claimed yet, whether unreached or premium-locked.
            if (!reached || locked) ctx.method_25294(x + 1, y + 1, x + w - 1, y + BOX_H - 1, 0x66000000)
            // ป้ายสถานะมุมขวาบน วาดเหนือไอคอนรางวัล
            val (mark, mc) = when {
                claimed -> "✔" to 0x5FD068
                locked -> "🔒" to 0xD04A42
                available -> "●" to 0xF2C94C
                else -> "" to 0
            }
            if (mark.isNotEmpty()) {
                val mm = ctx.method_51448()
                mm.method_22903()
                // Raising z by 300 puts the mark in front of whatever RewardRender.draw placed,
                // such as item icons drawn at a higher depth.
                mm.method_46416(0f, 0f, 300f)
                ctx.method_51433(tr, mark, x + w - 8, y + 2, mc, true)
                mm.method_22909()
            }
        } else GameUi.centerText(ctx, tr, "-", x, y, w, BOX_H, 0x8A8A92)

        // Frame colour priority: selected, then available, then the gold premium-row frame, then
        // the plain frame.
        GameUi.frame(ctx, x, y, w, BOX_H,
            if (selected) 0xFFFFD968.toInt() else if (available) 0xFFF2C94C.toInt() else if (premium) 0xFFC99A2E.toInt() else 0xFF303036.toInt())
        // Only reward cells with some visible width get a hit. The hit rectangle is clipped the
        // same way as the hover test, so hidden parts of edge cards cannot be clicked.
        if (view.hasReward && maxOf(x, clipL) < minOf(x + w, clipR)) {
            add(intArrayOf(maxOf(x, clipL), y, minOf(x + w, clipR), y + BOX_H)) {
                selLevel = lv.level; selPremium = premium
            }
            if (hov) {
                val lines = mutableListOf<class_2561>()
                lines.add(Ui.colorize(if (premium) "§6[PREMIUM] §7Level ${lv.level}" else "§b[FREE] §7Level ${lv.level}"))
                lines.addAll(RewardRender.tooltip(view))
                hoverLines = lines
            }
        }
    }

    private fun drawDetail(ctx: class_332, mx: Int, my: Int) {
        val s = ClientPassStateHolder.state
        val tr = field_22793
        val x = px + PAD
        val w = W - PAD * 2
        val y = detailY
        val h = 44
        GameUi.inset(ctx, x, y, w, h)
        // The lookup fails, and the hint is shown, when selLevel is -1, when the level is gone
        // from a newer state, or when the chosen slot has no reward.
        val lv = s.levels.find { it.level == selLevel }
        val view = lv?.let { if (selPremium) it.premium else it.free }
        if (lv == null || view == null || !view.hasReward) {
            GameUi.centerText(ctx, tr, "คลิกรางวัลเพื่อดูรายละเอียด", x, y, w, h, 0x8A8A92)
            return
        }
        val iconS = 36
        GameUi.well(ctx, x + 4, y + 4, iconS, iconS)
        RewardRender.draw(ctx, view, x + 4, y + 4, iconS, iconS)
        val tx = x + 48
        ctx.method_51433(tr, (if (selPremium) "PREMIUM" else "FREE") + " · Level ${lv.level}",
            tx, y + 6, if (selPremium) 0xFFF2C94C.toInt() else 0xC8C8CC, false)
        // หัวเรื่องรางวัล (บรรทัดเดียว ตัดให้พอดี)
        val head = RewardRender.tooltip(view).firstOrNull()
        // Only the first tooltip line is shown. It is trimmed to w - 160 (336 px) so it cannot run
        // under the Claim button.
        if (head != null) {
            ctx.method_51430(tr,
                class_2477.method_10517().method_30934(tr.method_1714(head, w - 160)), tx, y + 18, 0xFFFFFF, false)
        }
        val claimed = if (selPremium) lv.premiumClaimed else lv.freeClaimed
        val locked = selPremium && !s.premium
        // Claimed is checked before locked, and locked before level, so the status text matches
        // the ok rule below.
        val (st, sc2) = when {
            claimed -> "รับแล้ว" to 0x5FD068
            locked -> "ต้องมี Premium Pass" to 0xD04A42
            s.level >= lv.level -> "รับได้" to 0xF2C94C
            else -> "ต้องถึง Level ${lv.level} ก่อน" to 0x8A8A92
        }
        ctx.method_51433(tr, st, tx, y + 30, sc2, false)
        // ปุ่ม Claim
        val ok = !claimed && !locked && s.level >= lv.level
        val bw = 100
        val bx = x + w - 8 - bw
        val by = y + (h - 20) / 2
        // When not ok, the button gets -1 mouse coordinates so it never shows a hover state. It
        // still registers a hit, and clicking it plays the error sound instead of sending a claim.
        val r = GameUi.button(ctx, tr, bx, by, bw, 20, "Claim",
            if (ok) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY, if (ok) mx else -1, if (ok) my else -1)
        add(r) {
            if (ok) ClientPlayNetworking.send(ClaimRewardPayload(lv.level, selPremium))
            else PassSounds.error()
        }
    }

    // ---------- แท็บ Quest ----------
    private fun drawQuests(ctx: class_332, mx: Int, my: Int) {
        val tr = field_22793
        // แท็บหมวด
        var cx = px + PAD
        // The four category tabs are 70 wide with 2 px gaps, 286 px in total. Switching category
        // resets questBar so the new list starts at the top.
        for (c in cats) {
            val w = 70
            val active = c == questCat
            val hov = mx >= cx && mx < cx + w && my >= boardTop && my < boardTop + 16
            val bg = if (active) 0xFF27272C.toInt() else if (hov) 0xFF1E1E22.toInt() else 0xFF141417.toInt()
            GameUi.soft(ctx, cx, boardTop, cx + w, boardTop + 16, bg)
            GameUi.frame(ctx, cx, boardTop, w, 16, if (active) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            GameUi.centerText(ctx, tr, catLabels[c]!!.uppercase(), cx, boardTop, w, 16, if (active) 0xFFF2C94C.toInt() else 0xC8C8CC)
            add(intArrayOf(cx, boardTop, cx + w, boardTop + 16)) { questCat = c; questBar.reset() }
            cx += w + 2
        }
        val lt = boardTop + 22
        // Five rows of 28 minus the final gap gives 138 units of list height, starting 22 below
        // boardTop.
        val lh = Q_VIS * (QROW_H + QROW_GAP) - 2
        val listX = px + PAD
        val listW = W - PAD * 2
        GameUi.well(ctx, listX, lt - 2, listW, lh + 4)
        val list = ClientPassStateHolder.state.quests.filter { it.category == questCat }
        // questBar is sized to the filtered list on every frame. An empty category returns before
        // any clipping.
        questBar.update(list.size)
        if (list.isEmpty()) {
            GameUi.centerText(ctx, tr, "ยังไม่มีเควสในหมวดนี้", listX, lt, listW, lh, 0x8A8A92)
            return
        }
        // rowW is 488, or 482 when the scroll bar is active, leaving room for the bar at the
        // list's right edge.
        val rowW = listW - 8 - if (questBar.active) 6 else 0
        GameUi.scissor(ctx, sc, listX + 1, lt, listX + listW - 1, lt + lh)
        // วาดเกินหนึ่งแถวเพื่อให้แถวที่เลื่อนค้างครึ่งยังแสดง
        for (i in 0..Q_VIS) {
            val q = list.getOrNull(questBar.firstRow + i) ?: break
            val x = listX + 4
            val y = lt + i * (QROW_H + QROW_GAP) - questBar.subPx
            GameUi.inset(ctx, x, y, rowW, QROW_H)
            // A quest counts as done once it is claimed or its progress has reached amount, even
            // before it is claimed. The premium lock icon takes priority over the done tick.
            val done = q.claimed || q.progress >= q.amount
            val (prefix, pc) = when {
                q.premiumLocked -> "🔒 " to 0xD04A42
                done -> "✔ " to 0x5FD068
                else -> "" to 0xFFFFFF
            }
            val xp = "${q.progress}/${q.amount}  +${q.xp} XP"
            val xpW = tr.method_1727(xp)
            // Only the first line of a quest name is drawn. Any further lines become the [?]
            // tooltip, and the name is trimmed so the name, suffix and XP text fit within rowW -
            // xpW - 20.
            val parts = q.name.split('\n')
            val maxName = rowW - xpW - 20
            var name = prefix + parts[0]
            val suffix = if (parts.size > 1) " [?]" else ""
            name = tr.method_27523(name, maxName - tr.method_1727(suffix))
            ctx.method_51433(tr, name, x + 6, y + 5, pc, false)
            if (suffix.isNotEmpty()) {
                ctx.method_51433(tr, suffix, x + 6 + tr.method_1727(name), y + 5, 0x8A8A92, false)
                // The extra lt..lt+lh check stops a row that is scrolled half out of the clip from
                // showing its tooltip over the hidden part.
                if (mx >= x && mx < x + rowW && my >= y && my < y + QROW_H && my >= lt && my < lt + lh)
                    hoverLines = parts.drop(1).map { Ui.colorize(it) }
            }
            ctx.method_51433(tr, xp, x + rowW - 6 - xpW, y + 5, 0xC8C8CC, false)
            // progress bar ล่างแถว
            val bx = x + 6
            val by = y + QROW_H - 9
            val bw = rowW - 12
            ctx.method_25294(bx, by, bx + bw, by + 4, 0xFF101013.toInt())
            // An amount of zero draws an empty bar instead of dividing by zero.
            val frac = if (q.amount > 0) (q.progress.toFloat() / q.amount).coerceIn(0f, 1f) else 0f
            if (frac > 0f) ctx.method_25294(bx, by, bx + (bw * frac).toInt(), by + 4,
                if (done) 0xFF4CBF5A.toInt() else 0xFFF2C94C.toInt())
        }
        ctx.method_44380()
        questBar.render(ctx, listX + listW - 7, lt, lh, mx, my)
    }

    // ---------- input ----------
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Wheel input goes only to the active tab's scroller and is always reported as handled.
        if (tab == 0) track.scrolled(v) else questBar.scrolled(v); return true
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / sc; val y = realY / sc
            // The scroll bar gets the click before hits. Then findLast picks the most recently
            // added rectangle, so later-drawn items such as footer buttons win over anything under
            // them.
            if (tab == 0 && track.clicked(x, y)) return true
            if (tab == 1 && questBar.clicked(x, y)) return true
            hits.findLast { x >= it.r[0] && x < it.r[2] && y >= it.r[1] && y < it.r[3] }?.let {
                PassSounds.click(); it.action(); return true
            }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The track is dragged by x and the quest list by y. The track is asked first, and if it
        // takes the drag the quest list is not asked.
        if (track.dragged(mx / sc)) return true; if (questBar.dragged(my / sc)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // Uses the non-short-circuit or so both scrollers are always released, even when the first
        // one reports that it was dragging.
        if (track.released() or questBar.released()) return true; return super.method_25406(mx, my, button)
    }

    override fun method_25419() {
        // Plays the close sound and notifies the server before the base close runs.
        PassSounds.closeMenu()
        // แจ้งเซิร์ฟเวอร์ว่าปิดหน้า Pass แล้ว
        ClientPlayNetworking.send(ClosePassPayload())
        super.method_25419()
    }
    override fun method_25421(): Boolean = false
}
