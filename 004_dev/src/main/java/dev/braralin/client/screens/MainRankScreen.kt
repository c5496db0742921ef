/*
 * Draws a centred ranked-battle popup: a scrollable leaderboard on the left and, on the right, the
 * player's tier, tier points, party and action buttons, all read from ClientRankState on every
 * render. Layout is computed once in method_25426 in an unscaled space that render scales by
 * uiScale, and every mouse handler divides incoming coordinates by uiScale to hit-test in that
 * same space. Render clears and rebuilds the hits list, so click handling always uses the
 * rectangles drawn last. A showConfirm flag switches the screen into a modal join-queue dialog
 * that takes over both drawing and clicks until it is confirmed or dismissed.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientLeaderboardEntry
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankIcons
import dev.braralin.client.RankSounds
import dev.braralin.client.screens.admin.AdminScreen
import dev.braralin.network.AdminRequestPayload
import dev.braralin.network.JoinQueuePayload
import dev.braralin.network.RequestRewardTablePayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.SkinCache
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าหลัก Ranked Battle — popup กลางจอสไตล์ game menu
 * ซ้าย: Leaderboard + หัวผู้เล่น + แบดจ์ | ขวา: tier/party/ปุ่ม
 */
@Environment(EnvType.CLIENT)
class MainRankScreen : class_437(class_2561.method_43470("Ranked Battle")), RankScreen {

    /**
     * Scale that makes PANEL_W+8 by PANEL_H+8 fit the window; all positions below are in the space
     * divided by this value.
     */
    private var uiScale = 1.0f
    private var panelX = 0; private var panelY = 0
    /**
     * Bounds of the right-hand inset box, derived from the panel origin so drawRightPanel and the
     * season line stay inside it.
     */
    private var rightX = 0; private var rightY = 0; private var rightW = 0; private var rightH = 0

    /**
     * Scroll state for the leaderboard: one column, LB_ROWS visible rows, ROW_H pixels per row;
     * firstRow and subPx give the top visible entry and the pixel offset into it.
     */
    private val lbBar = GridScroller(1, LB_ROWS, ROW_H)
    /**
     * r holds left, top, right, bottom, and the click test treats right and bottom as exclusive.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)
    /**
     * Rebuilt on every render; while the dialog is open its two buttons are added last, which the
     * click handler relies on.
     */
    private val hits = ArrayList<Hit>()

    private var showConfirm = false
    private val dialogW = 220
    private val dialogH = 84

    override fun method_25426() {
        super.method_25426()
        // Example at scale 1 in a 640x360 window: panelX=(640-440)/2=100, panelY=(360-290)/2=35,
        // rightX=100+14+150+8=272, rightY=35+14+24+4=77, rightW=440-14-150-8-14=254,
        // rightH=290-14-24-4-14=234.
        uiScale = GameUi.fitScale(this.field_22789, this.field_22790, PANEL_W + 8, PANEL_H + 8)
        val scaledW = (this.field_22789 / uiScale).toInt()
        val scaledH = (this.field_22790 / uiScale).toInt()
        panelX = (scaledW - PANEL_W) / 2
        panelY = (scaledH - PANEL_H) / 2
        rightX = panelX + PAD + LB_W + 8
        rightY = panelY + PAD + TITLE_H + 4
        rightW = PANEL_W - PAD - LB_W - 8 - PAD
        rightH = PANEL_H - PAD - TITLE_H - 4 - PAD
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(context, realX, realY, delta)
        context.method_51448().method_22903()
        context.method_51448().method_22905(uiScale, uiScale, 1.0f)
        // Converts the real cursor position into the scaled layout space, so hover tests line up
        // with what is drawn.
        val mx = (realX / uiScale).toInt()
        val my = (realY / uiScale).toInt()
        // With the dialog open, the leaderboard and right panel get -1,-1 instead of the cursor,
        // so nothing beneath the dialog reacts to hover.
        val lmx = if (showConfirm) -1 else mx
        val lmy = if (showConfirm) -1 else my

        // Must happen before any button is drawn, since each draw call below appends its
        // rectangle.
        hits.clear()
        GameUi.panel(context, panelX, panelY, PANEL_W, PANEL_H)

        // แถบหัว
        context.method_51433(field_22793, "‹ ESC", panelX + PAD, panelY + PAD, 0x8A8A92, false)
        GameUi.title(context, field_22793, "RANKED BATTLE", panelX + PANEL_W / 2, panelY + PAD)
        val season = "Season ${ClientRankState.seasonNumber}"
        context.method_51433(field_22793, season, panelX + PANEL_W - PAD - field_22793.method_1727(season), panelY + PAD, 0xFFF2C94C.toInt(), false)

        // เส้นกั้น
        val divX = panelX + PAD + LB_W + 4
        context.method_25294(divX, panelY + PAD + TITLE_H + 4, divX + 1, panelY + PANEL_H - PAD, 0xFF2C2C32.toInt())

        drawLeaderboard(context, lmx, lmy)
        drawRightPanel(context, lmx, lmy)

        // Drawn last so the dim overlay and dialog cover the leaderboard and right panel; it
        // receives the real scaled cursor.
        if (showConfirm) drawConfirmDialog(context, mx, my)

        context.method_51448().method_22909()
    }

    // ═══════════════════════════════════════════════════════════
    // LEADERBOARD (ซ้าย) — โลหะ + หัวผู้เล่น (จับคู่ด้วย uuid) + แบดจ์
    // ═══════════════════════════════════════════════════════════
    private fun drawLeaderboard(context: class_332, mouseX: Int, mouseY: Int) {
        val lb = ClientRankState.leaderboard
        val baseX = panelX + PAD
        val baseY = panelY + PAD + TITLE_H + 6
        val w = LB_W - 4

        GameUi.header(context, field_22793, "Player Ranking", baseX, baseY)
        val listTop = baseY + 13
        val listH = LB_ROWS * ROW_H
        val listBottom = listTop + listH

        // จับคู่ "ฉัน" จาก uuid (โชว์อันดับ+ไฮไลท์ท้ายรายการถ้าไม่เห็นในหน้า)
        val myUuid = class_310.method_1551().field_1724?.method_5667()?.toString() ?: ""
        lbBar.update(lb.size)
        val myIdx = lb.indexOfFirst { it.uuid == myUuid }
        // Uses the index in the loaded list when present; otherwise falls back to the
        // server-provided rank, which may be 0 or less, and then no pinned row is drawn.
        val myRank = if (myIdx >= 0) myIdx + 1 else ClientRankState.myRank
        // Narrows rows by 6 pixels while the scrollbar is active so rows do not run under it.
        val rowW = w - if (lbBar.active) 6 else 0

        // ความกว้างคอลัมน์อันดับ = ความกว้างจริงของ "#N" ที่ใหญ่สุดที่โชว์ — ตัวเลขหลักเดียว (#1-#9)
        // ชิดอันดับชิดหัว ไม่เยื้อง; หลักสูง (#10+) ก็ยังพอดี ไม่ชนหัว
        // วนเกิน LB_ROWS หนึ่งแถว เผื่อแถวที่เลื่อนมาโชว์ครึ่งเดียว
        var rankColW = field_22793.method_1727("#1")
        // Runs LB_ROWS+1 times; with firstRow 0 and 20 entries it measures #1 to #10, so rankColW
        // becomes the width of "#10".
        for (i in 0..LB_ROWS) {
            val idx = lbBar.firstRow + i
            if (idx >= lb.size) break
            rankColW = maxOf(rankColW, field_22793.method_1727("#${idx + 1}"))
        }
        // The pinned row below the list shares the same column width, so a far rank such as #57
        // also widens the visible rows.
        if (myRank > 0) rankColW = maxOf(rankColW, field_22793.method_1727("#$myRank"))

        // Clips to the list area so the partly scrolled top and bottom rows are cut at listTop and
        // listBottom.
        GameUi.scissor(context, uiScale, baseX, listTop, baseX + w, listBottom)
        for (i in 0..LB_ROWS) {
            val idx = lbBar.firstRow + i
            if (idx >= lb.size) break
            val entry = lb[idx]
            // subPx shifts every row up by the same amount, giving smooth scrolling between whole
            // rows.
            drawLbRow(context, idx + 1, entry, baseX, listTop + i * ROW_H - lbBar.subPx, rowW, entry.uuid == myUuid, rankColW)
        }
        context.method_44380()
        lbBar.render(context, baseX + w - 4, listTop, listH - 2, mouseX, mouseY)

        // บรรทัดของฉันท้ายรายการ ถ้าไม่เห็นในหน้า
        val meVisible = myIdx >= 0 && myIdx >= lbBar.firstRow && myIdx < lbBar.firstRow + LB_ROWS && lbBar.subPx == 0
        if (!meVisible && myRank > 0) {
            // When the player is outside the loaded list, a temporary entry is built from
            // playerData so the pinned row still shows name, tier and badge.
            val entry = if (myIdx >= 0) lb[myIdx] else {
                val d = ClientRankState.playerData
                ClientLeaderboardEntry(d.uuid, d.playerName, d.tier, d.tierPoints, d.totalRating)
            }
            // Placed 6 pixels below the list, outside the scissor area, with a divider 3 pixels
            // above it.
            val ry = listBottom + 6
            GameUi.divider(context, baseX, baseX + w, ry - 3)
            drawLbRow(context, myRank, entry, baseX, ry, w, isMe = true, rankColW = rankColW)
        }
    }

    /**
     * Lays out rank, head, name and badge left to right. Example with rankColW=12 and w=146:
     * headX=x+20, nameX=x+36, badgeX=x+126, so the name is trimmed to 126-3-36=87 pixels.
     */
    private fun drawLbRow(context: class_332, rank: Int, entry: ClientLeaderboardEntry, x: Int, y: Int, w: Int, isMe: Boolean, rankColW: Int) {
        GameUi.soft(context, x, y, x + w, y + ROW_H - 2, if (isMe) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
        if (isMe) context.method_25294(x, y, x + 2, y + ROW_H - 2, 0xFFF2C94C.toInt())
        val textY = y + 5
        // Ranks 1 to 3 get their own colours; every other rank shares the grey.
        val rankColor = when (rank) { 1 -> 0xFFD700; 2 -> 0xC0C0C0; 3 -> 0xCD7F32; else -> 0x8A8A92 }
        // อันดับชิดซ้ายในคอลัมน์กว้าง rankColW; หัวผู้เล่นอยู่หลังคอลัมน์นี้เสมอ
        context.method_51433(field_22793, "#$rank", x + 4, textY, rankColor, false)

        val headX = x + 4 + rankColW + 4
        val headSize = 12
        // หัวผู้เล่น (ข้ามถ้า uuid ไม่ถูกต้อง หรือยังไม่มี texture)
        val uuid = try { UUID.fromString(entry.uuid) } catch (_: Exception) { null }
        if (uuid != null) {
            val tex = SkinCache.getFaceTexture(uuid, entry.playerName)
            // The head is drawn only once SkinCache returns a texture; until then the space stays
            // empty and the name does not move.
            if (tex != null) drawPlayerHead(context, tex, headX, y + (ROW_H - 2 - headSize) / 2, headSize)
        }
        val badgeW = 16
        val badgeX = x + w - badgeW - 4
        val nameX = headX + headSize + 4
        val nameCol = if (isMe) 0xFFF2C94C.toInt() else 0xDDDDDD
        val maxNameW = badgeX - 3 - nameX
        context.method_51433(field_22793, trimW(entry.playerName, maxNameW), nameX, textY, nameCol, false)
        RankIcons.draw(context, entry.tier, badgeX, y + (ROW_H - 2 - badgeW) / 2, badgeW)
    }

    /** ตัดชื่อ + … ให้พอดี maxW พิกเซล (กัน overflow) */
    private fun trimW(s: String, maxW: Int): String {
        // A zero or negative width returns an empty string so the name draws nothing.
        if (maxW <= 0) return ""
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        // Drops one character at a time until text plus ellipsis fits; if even the ellipsis alone
        // is too wide the loop ends with t empty and returns just the ellipsis.
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    // ═══════════════════════════════════════════════════════════
    // RIGHT PANEL — tier/คะแนน, party icons, ปุ่มหลัก
    // ═══════════════════════════════════════════════════════════
    private fun drawRightPanel(context: class_332, mouseX: Int, mouseY: Int) {
        val data = ClientRankState.playerData
        val tier = data.tier
        // Tier 4 and above shows total rating instead of the points bar.
        val isMaxTier = tier >= 4

        GameUi.inset(context, rightX, rightY, rightW, rightH)
        var cy = rightY + 6

        // แบดจ์ + ชื่อ tier (ใหญ่ ตรงกลาง)
        val tierColor = ClientRankState.TIER_COLORS[tier.coerceIn(0, 4)]
        val badge = 54
        RankIcons.draw(context, tier, rightX + rightW / 2 - badge / 2, cy, badge)
        GameUi.centerText(context, field_22793, ClientRankState.TIER_NAMES[tier.coerceIn(0, 4)], rightX, cy + badge + 1, rightW, 9, tierColor, shadow = true)
        cy += badge + 13

        if (isMaxTier) {
            GameUi.centerText(context, field_22793, "Rating: ${data.totalRating}", rightX, cy, rightW, 9, 0xFFF2C94C.toInt())
        } else {
            val barW = rightW - 40
            val barX = rightX + 20
            // Points fill a 100-point bar. Example: 45 points with rightW 254 gives barW 214 and a
            // fill of (214*0.45).toInt()=96 pixels; 150 points is clamped to a full bar.
            val progress = (data.tierPoints / 100.0f).coerceIn(0f, 1f)
            context.method_25294(barX, cy + 6, barX + barW, cy + 14, 0xFF101013.toInt())
            val fw = (barW * progress).toInt()
            val c = tierColor or 0xFF000000.toInt()
            // Skips the gradient when the fill rounds to zero pixels.
            if (fw > 0) context.method_25296(barX, cy + 6, barX + fw, cy + 14, GameUi.shade(c, 1.10f), GameUi.shade(c, 0.85f))
            GameUi.frame(context, barX - 1, cy + 5, barW + 2, 10, 0xFF303036.toInt())
            GameUi.centerText(context, field_22793, "${data.tierPoints}/100", rightX, cy + 17, rightW, 9, 0xC8C8CC)
        }
        cy += 30

        // Party icons 6 ช่อง
        val party = ClientRankState.party
        val iconSize = 32
        val iconPad = 4
        // Six 32-pixel slots with 4-pixel gaps span 212 pixels, so with rightW 254 the row starts
        // 21 pixels in from rightX.
        val partyStartX = rightX + (rightW - (6 * iconSize + 5 * iconPad)) / 2
        for (col in 0 until 6) {
            val ix = partyStartX + col * (iconSize + iconPad)
            GameUi.well(context, ix, cy, iconSize, iconSize)
            // Slots beyond the party size remain empty wells.
            party.getOrNull(col)?.let { p -> drawPokemonIcon(context, p.iconNbt, p.displayName, ix, cy, iconSize) }
        }
        cy += iconSize + 8

        // ปุ่ม
        val btnW = rightW - 40
        val btnX = rightX + 20
        // Start only opens the confirmation; the queue request is sent from the dialog's Confirm
        // button.
        hits.add(Hit(GameUi.button(context, field_22793, btnX, cy, btnW, 22, "Start", GameUi.Style.SUCCESS, mouseX, mouseY)) { showConfirm = true })
        cy += 28
        // Splits the row into three buttons with 4-pixel gaps: btnW 214 gives bw (214-8)/3=68, at
        // offsets 0, 72 and 144.
        val bw = (btnW - 8) / 3
        // Sends the reward-table request before switching screens, passing this screen as the
        // parent.
        hits.add(Hit(GameUi.button(context, field_22793, btnX, cy, bw, 18, "Reward", GameUi.Style.PRIMARY, mouseX, mouseY)) { ClientPlayNetworking.send(RequestRewardTablePayload()); class_310.method_1551().method_1507(RewardViewScreen(this)) })
        hits.add(Hit(GameUi.button(context, field_22793, btnX + bw + 4, cy, bw, 18, "History", GameUi.Style.SECONDARY, mouseX, mouseY)) { class_310.method_1551().method_1507(MatchHistoryScreen(this)) })
        hits.add(Hit(GameUi.button(context, field_22793, btnX + bw * 2 + 8, cy, bw, 18, "Ban List", GameUi.Style.SECONDARY, mouseX, mouseY)) { class_310.method_1551().method_1507(BanListScreen(this)) })
        // The admin button and its extra row appear only when the client state marks the player as
        // admin.
        if (ClientRankState.isAdmin) {
            cy += 24
            hits.add(Hit(GameUi.button(context, field_22793, btnX, cy, btnW, 18, "Admin Mode", GameUi.Style.SECONDARY, mouseX, mouseY)) { ClientPlayNetworking.send(AdminRequestPayload("open_admin")); class_310.method_1551().method_1507(AdminScreen(this)) })
        }

        // ล่างกล่องขวา: วันจบซีซั่น
        val hasEnd = ClientRankState.seasonEndDate.isNotBlank()
        val seasonText = if (hasEnd) "Season จบ: ${ClientRankState.seasonEndDate}" else "กำลังเตรียม Season ถัดไป"
        // Anchored to the bottom of the inset box rather than to cy, so it stays put when the
        // admin row is added; a blank end date shows the preparing message in gold.
        GameUi.centerText(context, field_22793, trimW(seasonText, rightW - 8), rightX, rightY + rightH - 14, rightW, 9, if (hasEnd) 0x8A8A92 else 0xFFD700)
    }

    // ═══════════════════════════════════════════════════════════
    // CONFIRM DIALOG — มืดทับ popup
    // ═══════════════════════════════════════════════════════════
    private fun dialogX() = panelX + (PANEL_W - dialogW) / 2
    private fun dialogY() = panelY + (PANEL_H - dialogH) / 2

    private fun drawConfirmDialog(context: class_332, mouseX: Int, mouseY: Int) {
        context.method_51448().method_22903()
        // Offsets the pose by 400 on the depth axis before the overlay and dialog are drawn.
        context.method_51448().method_46416(0f, 0f, 400f)
        context.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xAA000000.toInt())
        val dx = dialogX(); val dy = dialogY()
        GameUi.panel(context, dx, dy, dialogW, dialogH)
        GameUi.title(context, field_22793, "JOIN RANKED QUEUE?", dx + dialogW / 2, dy + 10)
        GameUi.centerText(context, field_22793, "ยืนยันการเข้าคิวแข่งขัน", dx, dy + 32, dialogW, 9, 0xC8C8CC)
        val bw = (dialogW - 32) / 2
        val by = dy + dialogH - 28
        // Confirm sends the join request and closes the dialog; both buttons are appended after
        // the panel's hits, so they are the last two entries.
        hits.add(Hit(GameUi.button(context, field_22793, dx + 12, by, bw, 18, "Confirm", GameUi.Style.SUCCESS, mouseX, mouseY)) { ClientPlayNetworking.send(JoinQueuePayload()); showConfirm = false })
        hits.add(Hit(GameUi.button(context, field_22793, dx + dialogW - 12 - bw, by, bw, 18, "Cancel", GameUi.Style.SECONDARY, mouseX, mouseY)) { showConfirm = false })
        context.method_51448().method_22909()
    }

    // ═══════════════════════════════════════════════════════════
    // INPUT
    // ═══════════════════════════════════════════════════════════
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to the base class.
        if (button != 0) return super.method_25402(realX, realY, button)
        val mx = realX / uiScale
        val my = realY / uiScale
        if (showConfirm) {
            // While the dialog is open only its two buttons are tested; a click anywhere else just
            // closes it and is consumed.
            hits.takeLast(2).firstOrNull { mx >= it.r[0] && mx < it.r[2] && my >= it.r[1] && my < it.r[3] }?.let { RankSounds.click(); it.action(); return true }
            showConfirm = false; return true
        }
        // The scrollbar takes the click before the buttons.
        if (lbBar.clicked(mx, my)) return true
        // Plays the click sound before running the action, since an action may switch to another
        // screen.
        hits.firstOrNull { mx >= it.r[0] && mx < it.r[2] && my >= it.r[1] && my < it.r[3] }?.let { RankSounds.click(); it.action(); return true }
        return super.method_25402(realX, realY, button)
    }
    /**
     * Converts only the vertical position, since the scrollbar is dragged along y.
     */
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean { if (lbBar.dragged(my / uiScale)) return true; return super.method_25403(mx, my, b, dx, dy) }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean { if (lbBar.released()) return true; return super.method_25406(mx, my, b) }
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { if (lbBar.scrolled(v)) return true; return super.method_25401(mx, my, h, v) }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 first dismisses an open dialog; only when no dialog is showing does it close the
        // screen.
        if (keyCode == 256) { if (showConfirm) { showConfirm = false; return true }; method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    /**
     * Plays the close sound before delegating to the base close.
     */
    override fun method_25419() { RankSounds.closeMenu(); super.method_25419() }
    override fun method_25421() = false

    // ═══════════════════════════════════════════════════════════
    // HELPERS
    // ═══════════════════════════════════════════════════════════

    /** วาดหน้าหัวจาก skin texture (face ที่ 8,8 ขนาด 8x8 บน texture 64x64) */
    private fun drawPlayerHead(context: class_332, tex: class_2960, x: Int, y: Int, size: Int) {
        context.method_25293(tex, x, y, size, size, 8f, 8f, 8, 8, 64, 64)
    }

    /** วาดไอคอนโปเกมอนจาก NBT; ถ้าได้ stack ว่าง ใช้ตัวอักษรแรกของชื่อแทน */
    private fun drawPokemonIcon(context: class_332, iconNbt: String, name: String, x: Int, y: Int, size: Int) {
        // A stack that reports empty means the icon could not be resolved, and the first letter of
        // the name is drawn instead.
        val stack = resolveIconStack(iconNbt)
        if (!stack.method_7960()) {
            val matrices = context.method_51448()
            matrices.method_22903()
            // Item drawing is scaled from 16 units to the slot size, so a 32-pixel slot uses a
            // factor of 2 about the slot's top-left corner.
            val s = size / 16f
            matrices.method_22904(x.toDouble(), y.toDouble(), 0.0)
            matrices.method_22905(s, s, 1f)
            context.method_51427(stack, 0, 0)
            matrices.method_22909()
        } else {
            // ยังไม่มีไอคอน / id ยังไม่โหลด → ตัวอักษรแทน
            GameUi.centerText(context, field_22793, name.take(1), x, y, size, size, 0xFFFFFF)
        }
    }

    /** แปลง NBT string → ItemStack ผ่าน ClientCobblemonBridge */
    private fun resolveIconStack(nbt: String): class_1799 =
        ClientCobblemonBridge.resolveNbtStack(nbt)

    /**
     * Layout constants shared by the init math, drawing and the scroller; changing PANEL_W, PAD or
     * LB_W shifts the right panel bounds computed in method_25426.
     */
    companion object {
        const val PANEL_W = 440
        const val PANEL_H = 290
        const val LB_W = 150
        const val PAD = 14
        const val TITLE_H = 24
        const val ROW_H = 20
        const val LB_ROWS = 9
    }
}
