/*
 * Draws a centered panel with a scrollable list of rank ranges and their rewards, and below it a
 * five-slot strip where the player claims per-tier rewards. Every frame it reads its data straight
 * from ClientRankState. While the reward table is not loaded, rendering re-sends a table request
 * at most every 800 ms. A tier click runs the same gates the buttons display, then sends a claim
 * payload and records the tier in justClaimed; onDataSync later prunes records the server never
 * confirmed. Input handlers hit-test against rectangles filled during render, so a click or scroll
 * only works once a frame has been drawn.
 */
package dev.braralin.client.screens

import dev.ixvonor.ui.HUi
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankIcons
import dev.braralin.client.RankSounds
import dev.braralin.network.ClaimTierRewardPayload
import dev.braralin.network.RequestRewardTablePayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * View-only rank rewards. The main panel lists every rank that has a reward +
 * hover tooltips; a bottom strip lets the player claim per-tier rewards (once).
 */
@Environment(EnvType.CLIENT)
class RewardViewScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Rewards")), RankScreen {

    /**
     * The panel size is fixed; panelX and panelY are recomputed in method_25426 so the panel stays
     * centered in field_22789 by field_22790.
     */
    private val panelW = 340
    private val panelH = 320
    private var panelX = 0; private var panelY = 0

    // ── rank → reward list ──────────────────────────────────────────────────
    private val rowH = 26; private val iconSize = 18
    /**
     * Starts with 4 visible rows, but render swaps in a new scroller once the real row count for
     * the list height is known.
     */
    private var rankBar = GridScroller(1, 4, rowH)
    /**
     * Holds left, top, right, bottom of the list. It stays all zeros until the first render with a
     * non-empty table, so before then the scroll handler matches only the point (0, 0).
     */
    private var rankListRect = IntArray(4)

    // ── per-tier claim ───────────────────────────────────────────────────────
    private val tierClaimRects = Array(5) { IntArray(4) }
    // Tiers claimed by THIS player, populated optimistically when we send
    // the CLAIM packet and confirmed by ClientRankState.claimedTiers.
    private val justClaimed = mutableMapOf<Int, Int>()  // tier → rewardTableVersion at claim time
    /**
     * Set to construction time, so the first retry request waits at least 800 ms after the screen
     * is created.
     */
    private var lastRequestAt = System.currentTimeMillis()

    override fun method_25426() {
        super.method_25426()
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
    }

    /**
     * Throttled re-request, called from render each frame while the table is missing. It bails out
     * if the table has arrived, if there is no connection (method_1562 is null) or if under 800 ms
     * have passed. At 60 frames per second that sends roughly one request every 48 frames.
     */
    private fun retryIfStillEmpty() {
        if (ClientRankState.rewardTableLoaded) return
        val mc = class_310.method_1551()
        if (mc.method_1562() == null) return
        val now = System.currentTimeMillis()
        if (now - lastRequestAt < 800) return
        lastRequestAt = now
        ClientPlayNetworking.send(RequestRewardTablePayload())
    }

    /** Drops optimistic claims that the server has not confirmed once a
     *  newer reward table version has arrived. */
    override fun onDataSync() {
        val confirmed = ClientRankState.claimedTiers
        val freshVersion = ClientRankState.rewardTableVersion
        // Example: tier 2 claimed at version 5 stays if a sync still reports version 5, keeping
        // its button disabled. A sync with version 6 whose claimedTiers lacks 2 removes it, so the
        // button becomes claimable again. Confirmed tiers are never removed here.
        justClaimed.filterKeys { it !in confirmed }.filterValues { freshVersion > it }.keys.forEach { justClaimed.remove(it) }
    }

    /**
     * Draw order is background, panel, title, rank list, tier strip, footer, super's widgets, then
     * the tooltip last so it sits on top of everything.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        RankUi.panel(ctx, panelX, panelY, panelW, panelH)
        GameUi.title(ctx, field_22793, "SEASON REWARDS", panelX + panelW / 2, panelY + 8)

        val loaded = ClientRankState.rewardTableLoaded
        if (!loaded) retryIfStillEmpty()
        val rewards = ClientRankState.rewards

        // ── rank → reward list ──
        val cy = panelY + 30
        // hoveredReward is the single icon under the mouse in the list; hoveredGroup is the whole
        // row's or tier slot's rewards. The two are resolved into one tooltip at the end.
        var hoveredReward: RewardVisual? = null
        var hoveredGroup: List<RewardVisual>? = null

        if (!loaded) {
            ctx.method_25300(field_22793, "§7กำลังโหลดข้อมูลรางวัล...", panelX + panelW / 2, cy + 20, 0x888888)
        } else if (rewards.isEmpty()) {
            ctx.method_25300(field_22793, "§7ยังไม่มีการกำหนด Reward", panelX + panelW / 2, cy + 20, 0x888888)
        } else {
            val listTop = cy
            // Reserves 126 px at the bottom for the tier strip. With panelH 320 the list is 320 -
            // 30 - 126 = 164 px tall, and 164 / 26 gives 6 visible rows.
            val listBottom = panelY + panelH - 126
            val visible = ((listBottom - listTop) / rowH).coerceAtLeast(1)
            // The scroller is only rebuilt when the visible row count changes, not every frame.
            if (rankBar.visibleRows != visible) rankBar = GridScroller(1, visible, rowH)
            rankBar.update(rewards.size)
            rankListRect = intArrayOf(panelX + 12, listTop, panelX + panelW - 12, listBottom)
            // Hover checks require the mouse inside the list band, so rows scrolled partly past
            // the clip edges do not react outside it.
            val inList = mouseY in listTop until listBottom
            val rowR = panelX + panelW - 12 - (if (rankBar.active) 8 else 0)   // leave room for the bar

            // Clips list drawing to the list rectangle until method_44380 after the loop, so
            // partially scrolled rows are cut at the edges.
            ctx.method_44379(panelX + 12, listTop, panelX + panelW - 12, listBottom)
            // The loop is inclusive of visible, drawing one extra row so a row scrolled partly
            // into view at the bottom still appears; the break stops at the end of the data.
            for (row in 0..visible) {
                val idx = rankBar.firstRow + row
                if (idx >= rewards.size) break
                val rw = rewards[idx]
                // subPx shifts every row up for smooth, sub-row scrolling.
                val ry = listTop + row * rowH - rankBar.subPx

                // A range only when rankMax extends past rankMin, otherwise a single rank
                val rankLabel = if (rw.rankMax > rw.rankMin && rw.rankMax > 0)
                    "#${rw.rankMin} - #${rw.rankMax}"
                else "#${rw.rankMin}"
                val rowHov = inList && mouseX in (panelX + 12)..rowR && mouseY in ry..(ry + rowH - 2)
                // Hover highlight wins; otherwise rows alternate between two shades by list index,
                // not by screen row, so stripes stay attached to entries while scrolling.
                ctx.method_25294(panelX + 12, ry, rowR, ry + rowH - 2,
                    when { rowHov -> 0xFF27272C.toInt(); idx % 2 == 0 -> 0xFF1E1E22.toInt(); else -> 0xFF1A1A1E.toInt() })
                if (rowHov) GameUi.frame(ctx, panelX + 12, ry, rowR - (panelX + 12), rowH - 2, 0xFFF2C94C.toInt())

                ctx.method_25303(field_22793, "§e$rankLabel", panelX + 16, HUi.centerY(field_22793, ry, rowH - 2), 0xFFD700)

                val visuals = rw.rewards.map { RewardVisual.of(it) }
                if (rowHov) hoveredGroup = visuals
                val iconY = ry + (rowH - 2 - iconSize) / 2
                // Passes -1 coordinates when the mouse is outside the list, so icons clipped out
                // of view never report a hover. It returns the hovered visual or null.
                val v = RewardRender.drawRow(ctx, field_22793, visuals, panelX + 80, rowR - 4, iconY, iconSize,
                    if (inList) mouseX else -1, if (inList) mouseY else -1)
                if (v != null) hoveredReward = v
            }
            ctx.method_44380()
            rankBar.render(ctx, panelX + panelW - 16, listTop, listBottom - listTop, mouseX, mouseY)
        }

        // ── Per-tier claim strip ──────────────────────────────────────────────
        val tierStripY = panelY + panelH - 116
        // A 1 px translucent separator just above the strip heading.
        ctx.method_25294(panelX + 12, tierStripY - 4, panelX + panelW - 12, tierStripY - 3, 0x44FFFFFF)
        ctx.method_25303(field_22793, "§eรางวัลตาม Tier (รับครั้งเดียวต่อ Season)", panelX + 16, tierStripY, 0xFFDD44)

        val playerTier = ClientRankState.playerData.tier
        val claimed    = ClientRankState.claimedTiers
        // Five equal slots across the panel minus 12 px margins: (340 - 24) / 5 = 63 px each.
        val slotW      = (panelW - 24) / 5
        val iconSize2  = 28
        val iconY2     = tierStripY + 14
        var tierHoveredReward: RewardVisual? = null

        // Tiers are fixed at 0 through 4, matching the five entries of tierClaimRects.
        for (t in 0..4) {
            val cx = panelX + 12 + slotW * t + slotW / 2
            val ix = cx - iconSize2 / 2

            // Tier icon
            val isReached = playerTier >= t
            // Counts as claimed when the server confirms it or when an optimistic claim is still
            // pending in justClaimed.
            val isClaimed = t in claimed || justClaimed.containsKey(t)
            val boxBg  = when { isClaimed -> 0x442D5D2D; isReached -> 0xFF1E1E22.toInt(); else -> 0x22222244 }
            ctx.method_25294(ix - 2, iconY2 - 2, ix + iconSize2 + 2, iconY2 + iconSize2 + 2, boxBg)
            RankIcons.draw(ctx, t, ix, iconY2, iconSize2)

            // getOrElse falls back to "?" in white for a tier index outside the name or color
            // arrays.
            val tName  = ClientRankState.TIER_NAMES.getOrElse(t) { "?" }
            val tColor = ClientRankState.TIER_COLORS.getOrElse(t) { 0xFFFFFF }
            ctx.method_25300(field_22793, trimW("§f$tName", slotW - 4), cx, iconY2 + iconSize2 + 2, tColor)

            // ── Reward icons (mini-preview under the tier label) ──────────────
            val tierData = ClientRankState.tierRewards.firstOrNull { it.tier == t }
            val tierRewards = tierData?.rewards ?: emptyList()

            // Hover over the whole tier slot → group tooltip of every reward
            val slotLeft = ix - 2
            val slotRight = ix + iconSize2 + 2
            val slotTop = iconY2 - 2
            val slotBot = iconY2 + iconSize2 + 11
            // The slot hover area covers the icon box and extends 11 px below it over the label.
            // It overwrites any list-row group. An empty reward list still sets a group, so the
            // tooltip shows its fallback text.
            if (mouseX in slotLeft..slotRight && mouseY in slotTop..slotBot) {
                hoveredGroup = tierRewards.map { RewardVisual.of(it) }
            }

            if (tierRewards.isNotEmpty()) {
                val previewSize = 12
                val zoneW = slotW - 8
                val zoneL = cx - zoneW / 2
                val zoneR = cx + zoneW / 2
                val visuals = tierRewards.map { RewardVisual.of(it) }
                // Caps previews at what fits the zone. Example: three fitting rewards give rowW =
                // 3 × 16 = 48, so startX = cx - 24, clamped to zoneL for wide rows.
                val fit = visuals.size.coerceAtMost(RewardRender.entriesThatFit(zoneW, previewSize))
                val rowW = fit * (previewSize + 4)
                val startX = (cx - rowW / 2).coerceAtLeast(zoneL)
                val previewY = iconY2 + iconSize2 + 12
                val v = RewardRender.drawRow(ctx, field_22793, visuals, startX, zoneR,
                    previewY, previewSize, mouseX, mouseY, fit)
                if (v != null) tierHoveredReward = v
            }

            val btnW = slotW - 8
            val btnX = cx - btnW / 2
            val btnY = iconY2 + iconSize2 + 28
            val hov  = mouseX in btnX..(btnX + btnW) && mouseY in btnY..(btnY + 14)

            val tierData2 = ClientRankState.tierRewards.firstOrNull { it.tier == t }
            val tierHasRewards = tierData2?.rewards?.isNotEmpty() == true

            // Tier-0 (Bronze) has an extra gate: the player MUST have won at
            // least one Ranked Battle this season.
            val tier0Locked = (t == 0) && !ClientRankState.playerData.hasWonThisSeason

            // State priority: table-not-loaded > claimed > not-reached > tier0-locked > no-rewards > available
            val (btnLabel, btnCol) = when {
                !loaded           -> "§8..." to 0x66222222
                isClaimed         -> "§7Claimed" to 0x66222222
                !isReached        -> "§8🔒 Locked" to 0x66222222
                tier0Locked       -> "§8🔒 Win first" to 0x66222222
                !tierHasRewards   -> "§8Empty" to 0x66222222
                // Hover only changes the color of an available button; every disabled state
                // ignores hover.
                hov               -> "§a✦ Claim" to 0xCC44AA44.toInt()
                else              -> "§a✦ Claim" to 0xCC226633.toInt()
            }
            // Vertical gradient from btnCol to the same color scaled darker, with alpha unchanged.
            ctx.method_25296(btnX, btnY, btnX + btnW, btnY + 14, btnCol, darker(btnCol))
            ctx.method_25300(field_22793, trimW(btnLabel, btnW - 2), cx, btnY + (14 - field_22793.field_2000) / 2, 0xFFFFFF)
            // Rectangles are stored for every tier, disabled ones included, so method_25402 can
            // still answer clicks on locked buttons with a message.
            tierClaimRects[t] = intArrayOf(btnX, btnY, btnX + btnW, btnY + 14)
        }

        ctx.method_25300(field_22793, "§7[ESC] Back", panelX + panelW / 2, panelY + panelH - 14, 0x888888)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // A single-icon tooltip beats a group tooltip, and a tier preview icon beats a list icon.
        // The group fallback text depends on whether the table has loaded.
        val single = tierHoveredReward ?: hoveredReward
        if (single != null) RewardRender.drawTooltip(ctx, field_22793, single, mouseX, mouseY)
        else if (hoveredGroup != null) RewardRender.drawGroupTooltip(ctx, field_22793, hoveredGroup!!, mouseX, mouseY,
            if (loaded) "ยังไม่มีรางวัลกำหนดไว้" else "กำลังโหลดข้อมูลรางวัล...")
    }

    /**
     * Drops one trailing character at a time until the text plus an ellipsis fits maxW. If nothing
     * fits, only the ellipsis is returned; a non-positive width yields an empty string.
     */
    private fun trimW(s: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * Scales each color channel by f and keeps alpha. Example: 0xCC226633 at 0.66 gives r 34 → 22,
     * g 102 → 67, b 51 → 33, with alpha 0xCC kept.
     */
    private fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = argb ushr 24; val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255); val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Only the left button is handled. The scrollbar gets first chance, then each stored tier
     * button rectangle from the last render.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Rank-list scrollbar
        if (rankBar.clicked(mouseX, mouseY)) return true

        val playerTier = ClientRankState.playerData.tier
        val claimed    = ClientRankState.claimedTiers

        for (t in 0..4) {
            val r = tierClaimRects[t]
            if (mouseX in r[0].toDouble()..r[2].toDouble() && mouseY in r[1].toDouble()..r[3].toDouble()) {
                RankSounds.click()
                val mc = class_310.method_1551()
                val player = mc.field_1724

                // Guard: don't send if we don't have the table yet
                if (!ClientRankState.rewardTableLoaded) {
                    player?.method_7353(class_2561.method_43470("§7กำลังโหลดข้อมูลรางวัล..."), true)
                    return true
                }
                val tierData    = ClientRankState.tierRewards.firstOrNull { it.tier == t }
                val tierHasRewards = tierData?.rewards?.isNotEmpty() == true
                val tier0Locked = (t == 0) && !ClientRankState.playerData.hasWonThisSeason
                // Show "already claimed" hint if we can know it client-side.
                if (t in claimed || justClaimed.containsKey(t)) {
                    player?.method_7353(class_2561.method_43470("§eคุณรับรางวัล Tier นี้ไปแล้ว"), true)
                } else if (playerTier < t) {
                    player?.method_7353(class_2561.method_43470("§cคุณยังไม่ถึง Tier ${ClientRankState.TIER_NAMES.getOrElse(t){"?"}} ใน Season นี้"), true)
                } else if (tier0Locked) {
                    player?.method_7353(class_2561.method_43470("§eคุณต้องชนะ Ranked Battle อย่างน้อย 1 ครั้งก่อนถึงจะรับรางวัล Bronze ได้"), true)
                } else if (!tierHasRewards) {
                    player?.method_7353(class_2561.method_43470("§7ยังไม่มีรางวัลกำหนดไว้สำหรับ Tier นี้"), true)
                } else {
                    // Optimistic local mirror: record (tier, version) so that
                    // onDataSync() can drop it if a newer table doesn't confirm
                    // it; meanwhile the button stays disabled.
                    ClientPlayNetworking.send(ClaimTierRewardPayload(t))
                    // The version is stored right after sending so onDataSync can tell whether a
                    // later table arrived without confirming this claim.
                    justClaimed[t] = ClientRankState.rewardTableVersion
                }
                // Any hit on a tier button consumes the click, whether or not a claim was sent.
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        val r = rankListRect
        // Uses the list rectangle from the last render; scrolling elsewhere falls through to
        // super.
        if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) { rankBar.scrolled(verticalAmount); return true }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Drag and release go to the scroller first so a scrollbar drag keeps working after the
        // mouse leaves the bar.
        if (rankBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (rankBar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape routes through method_25419 so the close sound plays and the parent screen is
        // restored.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Plays the close sound, then opens parent, which may be null.
     */
    override fun method_25419() { RankSounds.closeMenu(); field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
