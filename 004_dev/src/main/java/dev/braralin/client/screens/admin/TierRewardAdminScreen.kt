/*
 * Edits the reward lists of five tiers on the client and sends all of them to the server in one
 * JSON request. tierLocal is the working copy. It is filled from ClientRankState.tierRewards on
 * the first init and again on each data sync, unless the currency form is open. Each render pass
 * draws the tier cards, the selected tier's scrollable list and the add controls, and stores their
 * bounds in the rect fields. The click handler tests those stored rects, so a click acts on
 * whatever the previous frame drew. Items and Pokémon come from sub-screens whose callbacks append
 * to tierLocal. Currency rewards come from an inline form. Save sends every tier's list.
 */
package dev.braralin.client.screens.admin

import com.google.gson.Gson

import dev.ixvonor.ui.HItemPickerScreen
import dev.ixvonor.ui.HUi
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankIcons
import dev.braralin.client.screens.RankScreen
import dev.braralin.client.screens.RewardRender
import dev.braralin.client.screens.RewardVisual
import dev.braralin.network.AdminRequestPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923

// ─────────────────────────────────────────────────────────────
//  TierRewardAdminScreen  —  Hybrid grid + detail
//  Tier selector cards plus a detail panel for the selected tier's rewards
// ─────────────────────────────────────────────────────────────
@Environment(EnvType.CLIENT)
class TierRewardAdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Tier Reward Admin")), RankScreen {

    /**
     * The panel has a fixed size and is re-centred in the init method. Every other coordinate on
     * this screen is derived from panelX/panelY.
     */
    private val panelW = 400; private val panelH = 310
    private var panelX = 0;   private var panelY = 0

    /**
     * Used only by pushToServer to turn the five tier lists into the request string.
     */
    private val gson = Gson()

    // data
    private val tierLocal = MutableList(5) { mutableListOf<RewardAdminScreen.TempRewardItem>() }

    // UI state
    private var selectedTier  = -1
    /**
     * When both messages are set, render shows the error and hides the success message. Both use
     * the same status line.
     */
    private var errorMessage  = ""
    private var successMessage= ""
    /**
     * Because of this flag, init seeds from server state only once. A re-init after a resize does
     * not discard unsaved local edits.
     */
    private var loaded        = false
    /**
     * Set before the request is sent, so it is sent at most once per screen instance, even if no
     * currencies arrive.
     */
    private var currenciesRequested = false

    // add-form
    private var addingCurrency     = false
    /**
     * Index into ClientRankState.availableCurrencies. A cycle click advances it modulo the list
     * size, and cancelling does not reset it. If the list gets shorter, getOrNull returns null:
     * the form shows its placeholder and confirmAdd sets an error.
     */
    private var pendingCurrencyIdx = 0

    /**
     * Created in init, which must run before any click handler, because cancelAddForm touches this
     * field.
     */
    private lateinit var currencyAmountInput: class_342

    // hit-test rects
    // rewardRemove holds (x, y, listIndex) — each Remove button keeps its own list index so it stays
    // associated after the list scrolls.  tierCardRects[t] = [x, y, right, bottom] (0,0,0,0 = not drawn).
    private val rewardRemoveRects  = mutableListOf<Triple<Int, Int, Int>>()
    /**
     * The initial five rows are only a default. renderDetail swaps in a new scroller whenever the
     * visible row count it computes is different.
     */
    private var rewardBar          = GridScroller(cols = 1, visibleRows = 5, pitch = 18)
    /**
     * Stored as [left, top, right, bottom]. The scroll handler reads the value from the last frame
     * that drew the list.
     */
    private var rewardListRect     = intArrayOf(0, 0, 0, 0)   // virtualized reward list viewport
    private var hoveredReward: RewardVisual? = null
    /**
     * The three add-button rects are overwritten only while the form is closed. The form rects
     * below are zeroed in that mode, so rectHit rejects them.
     */
    private var addItemBtnRect    = intArrayOf(0,0,0,0)
    private var addPokemonBtnRect = intArrayOf(0,0,0,0)
    private var addCurrencyBtnRect= intArrayOf(0,0,0,0)
    private var formConfirmRect   = intArrayOf(0,0,0,0)
    private var formCancelRect    = intArrayOf(0,0,0,0)
    private var currencyCycleRect = intArrayOf(0,0,0,0)
    private var saveBtnRect       = intArrayOf(0,0,0,0)
    /**
     * One bounds array per tier card, refreshed on every render.
     */
    private val tierCardRects = Array(5) { intArrayOf(0,0,0,0) }

    // ─── Init ────────────────────────────────────────────────
    override fun method_25426() {
        super.method_25426()
        // For example, a width of 854 gives panelX = (854 - 400) / 2 = 227.
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2

        if (!loaded) { initFromState(); loaded = true }

        // Reinit after resize
        currencyAmountInput = class_342(field_22793, 0, 0, 100, 14, class_2561.method_43470("")).also { it.method_1880(12); it.method_47404(class_2561.method_43470("100")) }

        // Currencies are requested once per screen, and only when none are cached yet. The reply
        // is expected to arrive through onDataSync.
        if (!currenciesRequested && ClientRankState.availableCurrencies.isEmpty()) {
            // The flag is set before sending, so a re-init before the reply arrives does not send
            // a second request.
            currenciesRequested = true
            ClientPlayNetworking.send(AdminRequestPayload("request_currencies", ""))
        }
    }

    // Re-seed the editor from the fresh server data.
    override fun onDataSync() { if (!addingCurrency) initFromState() }

    /**
     * Clears all five lists, then appends a TempRewardItem copy of each server reward. Entries
     * whose tier is outside 0..4 are dropped. Two entries for the same tier are concatenated.
     */
    private fun initFromState() {
        for (i in 0 until 5) tierLocal[i].clear()
        ClientRankState.tierRewards.forEach { tr ->
            if (tr.tier in 0..4)
                // The constructor arguments are positional, so their order must match
                // TempRewardItem's parameter order.
                tierLocal[tr.tier].addAll(tr.rewards.map { r ->
                    RewardAdminScreen.TempRewardItem(r.isPokemon, r.itemId, r.amount, r.pokemonSpecies, r.minPerfectIv, r.stackNbt, r.isCurrency, r.currencyId, r.currencyAmount, r.isShiny, r.isUnbreed, r.isAlpha, r.alphaChance)
                })
        }
    }

    // ─── Render ──────────────────────────────────────────────
    override fun method_25394(ctx: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(ctx, mx, my, pt)
        // Cleared each frame, so only the Remove buttons drawn in this pass can be clicked.
        rewardRemoveRects.clear()
        hoveredReward = null
        val cx = panelX + panelW / 2

        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        GameUi.title(ctx, field_22793, "TIER REWARD ADMIN", cx, panelY + 6)

        // ── Tier selector cards ──────────────────────────────
        val cardY  = panelY + 32
        // With panelW = 400, cardW = 376 / 5 = 75. Each card is drawn 71 px wide, which leaves a 4
        // px gap.
        val cardW  = (panelW - 24) / 5
        val cardH  = 50

        for (t in 0..4) {
            // For example, t = 2 starts at panelX + 12 + 150.
            val cx2    = panelX + 12 + t * cardW
            val isSel  = t == selectedTier
            val hov    = mx >= cx2 && mx <= cx2 + cardW - 4 && my >= cardY && my <= cardY + cardH
            val bg     = if (isSel) 0xFF33302A.toInt() else if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            ctx.method_25294(cx2, cardY, cx2 + cardW - 4, cardY + cardH, bg)
            // The 1 px top stripe is gold for the selected card and faint white otherwise.
            ctx.method_25294(cx2, cardY, cx2 + cardW - 4, cardY + 1, if (isSel) 0xFFF2C94C.toInt() else 0x44FFFFFF)

            RankIcons.draw(ctx, t, cx2 + (cardW - 4) / 2 - 10, cardY + 6, 20)
            // Falls back to "?" when fewer names than tiers exist. The colour lookup on the next
            // line falls back to white.
            val nm = ClientRankState.TIER_NAMES.getOrElse(t) { "?" }
            val col = ClientRankState.TIER_COLORS.getOrElse(t) { 0xFFFFFF }
            ctx.method_25300(field_22793, "§f$nm", cx2 + (cardW - 4) / 2, cardY + cardH - 14, col)
            // The reward count badge reflects unsaved local edits, not server state.
            ctx.method_25303(field_22793, "§7×${tierLocal[t].size}", cx2 + 4, cardY + 4, 0xAAAAAA)
            // Stores the same bounds the hover test above uses, so clicks match what is shown.
            tierCardRects[t] = intArrayOf(cx2, cardY, cx2 + cardW - 4, cardY + cardH)
        }

        // ── Detail panel ─────────────────────────────────────
        val detailY = cardY + cardH + 8

        // selectedTier starts at -1. No code path sets it back to -1, so once a tier is picked the
        // detail panel stays visible.
        if (selectedTier == -1) {
            ctx.method_25300(field_22793, "§7เลือก Tier เพื่อจัดการรางวัล", cx, detailY + 40, 0x888888)
        } else {
            renderDetail(ctx, mx, my, detailY)
        }

        // ── Status / Save ─────────────────────────────────
        if (errorMessage.isNotBlank())
            ctx.method_25300(field_22793, "§c$errorMessage", cx, panelY + panelH - 32, 0xFF6666)
        else if (successMessage.isNotBlank())
            ctx.method_25300(field_22793, "§a$successMessage", cx, panelY + panelH - 32, 0x66FF66)

        // saveBX = panelX + (400 - 120) / 2 = panelX + 140, which centres the button.
        val saveBW = 120; val saveBX = panelX + (panelW - saveBW) / 2; val saveBY = panelY + panelH - 22
        val saveHov = mx >= saveBX && mx <= saveBX+saveBW && my >= saveBY && my <= saveBY+18
        GameUi.legacyButton(ctx, field_22793, saveBX, saveBY, saveBW, 18, mx, my, if (saveHov) 0xCC335533.toInt() else 0xCC224422.toInt(), "✓ Save All")
        saveBtnRect = intArrayOf(saveBX, saveBY, saveBX+saveBW, saveBY+18)

        ctx.method_25300(field_22793, "§7[ESC] กลับ", cx, panelY + panelH - 6, 0x888888)

        // Drawing super here puts child widgets, such as the currency field, over the panel and
        // under the tooltip.
        super.method_25394(ctx, mx, my, pt)
        // Shared item tooltip — drawn last so it renders on top.
        hoveredReward?.let { RewardRender.drawTooltip(ctx, field_22793, it, mx, my) }
    }

    // Scroll the reward list when the cursor is over it.
    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        val r = rewardListRect
        // Scroll input is consumed only inside the list viewport. Elsewhere it falls through to
        // super.
        if (mx >= r[0] && mx <= r[2] && my >= r[1] && my <= r[3]) { rewardBar.scrolled(vAmt); return true }
        return super.method_25401(mx, my, hAmt, vAmt)
    }
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The scroller gets the first chance at drags, which keeps a thumb drag going even outside
        // the list.
        if (rewardBar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (rewardBar.released()) return true
        return super.method_25406(mx, my, button)
    }

    /**
     * With detailY = panelY + 90: listTopY = detailY + 14 and listBot = detailY + 110. That gives
     * vis = 96 / 18 = 5 rows.
     */
    private fun renderDetail(ctx: class_332, mx: Int, my: Int, detailY: Int) {
        val tier    = selectedTier
        val rewards = tierLocal[tier]
        var cy      = detailY
        val tierLabel = ClientRankState.TIER_NAMES.getOrElse(tier) { "?" }

        ctx.method_25303(field_22793, "§eรางวัลของ Tier $tierLabel:", panelX + 16, cy, 0xFFDD44)
        cy += 14

        // ── Current list — virtualized viewport ──
        val rowH = 18
        val listTopY = cy
        val listBot  = detailY + 110
        val vis = ((listBot - listTopY) / rowH).coerceAtLeast(1)
        // Replacing the scroller discards its previous scroll position. This only happens when the
        // row count changes.
        if (rewardBar.visibleRows != vis) rewardBar = GridScroller(cols = 1, visibleRows = vis, pitch = rowH)
        // The scroller is told the current reward count each frame, so removals are reflected
        // straight away.
        rewardBar.update(rewards.size)
        rewardListRect = intArrayOf(panelX + 16, listTopY, panelX + panelW - 16, listBot)

        // Shared visual rendering (icon, real MC name, currency label); the Remove column stays
        // at the right edge and the name is truncated before it.
        val remX = panelX + panelW - 34
        val iconX = panelX + 20
        val nameX = iconX + 20
        // Clip rewards to the viewport so a scrolled row can't bleed past the bounds.
        ctx.method_44379(panelX + 16, listTopY, panelX + panelW - 16, listBot)
        // The loop runs from 0 through vis inclusive, which draws one extra row. A partly scrolled
        // row at the bottom is then filled in, and the scissor clips it.
        for (r in 0..vis) {
            val i = r + rewardBar.firstRow; if (i >= rewards.size) break
            val v = RewardVisual.of(rewards[i])
            // For example, r = 1 with subPx = 6 puts the row at listTopY + 12.
            val sy = listTopY + r * rowH - rewardBar.subPx        // sub-step scroll; clipped at the edges
            // A row cut off at either edge is drawn but gets no Remove hit rect and no tooltip.
            val inView = sy >= listTopY && sy + rowH - 2 <= listBot   // fully visible -> interactive
            val summaryY = HUi.centerY(field_22793, sy, rowH - 2)
            ctx.method_25294(panelX + 16, sy, panelX + panelW - 24, sy + rowH - 2, if (i % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())

            if (v.isCurrency) {
                // Uses the currency's colour from currencyMeta if known, otherwise gold.
                val labelColor = ClientRankState.currencyMeta[v.currencyId]?.second ?: 0xFFD700
                ctx.method_25303(field_22793, RewardRender.currencyLabel(v), iconX, summaryY, labelColor)
            } else {
                val stack = RewardRender.stackOf(v)
                // Empty stacks are skipped, so an unknown item id still draws its name and suffix
                // without an icon.
                if (!stack.method_7960()) { ctx.method_51427(stack, iconX, sy + 1); ctx.method_51431(field_22793, stack, iconX, sy + 1) }
                val suffixBuilder = StringBuilder()
                if (v.isPokemon) {
                    if (v.minPerfectIv > 0) suffixBuilder.append("§bIV≥${v.minPerfectIv} ")
                    if (v.isShiny) suffixBuilder.append("§6✨ ")
                    if (v.isUnbreed) suffixBuilder.append("§c✖ ")
                    if (v.isAlpha || v.alphaChance > 0) suffixBuilder.append("§dα ")
                } else if (v.amount > 1) {
                    suffixBuilder.append("§7×${v.amount}")
                }
                val suffix = suffixBuilder.toString().trimEnd()
                // The suffix width is measured with formatting codes stripped. The 8 px extra is
                // the gap between the name and the suffix.
                val suffixW = if (suffix.isEmpty()) 0 else field_22793.method_1727(HUi.strip(suffix)) + 8   // the name is truncated before this
                // Name width is remX - 6 - suffixW - nameX. With remX = panelX + 366 and nameX =
                // panelX + 40, that is 320 - suffixW.
                HUi.drawStyled(ctx, field_22793, stack.method_7964(), nameX, summaryY, (remX - 6 - suffixW) - nameX)
                if (suffix.isNotEmpty()) ctx.method_25303(field_22793, suffix, remX - 6 - suffixW + 8, summaryY, 0xFFFFFF)
            }
            // Centres the 12 px button in the 16 px row: (18 - 2 - 12) / 2 = 2.
            val remY = sy + (rowH - 2 - 12) / 2
            val remHov = mx >= remX && mx <= remX+12 && my >= remY && my <= remY+12
            GameUi.legacyButton(ctx, field_22793, remX, remY, 12, 12, mx, my, if (remHov) 0xCC882222.toInt() else 0x88551111.toInt(), "§c✕")
            // The stored index i is the reward's position in the full list, not its row on screen,
            // so scrolling cannot mismatch it.
            if (inView) rewardRemoveRects.add(Triple(remX, remY, i))
            if (inView && mx in iconX..(remX - 4) && my in sy..(sy + rowH - 2)) hoveredReward = v
        }
        // Pops the scissor pushed before the loop. The scrollbar is drawn after this, outside the
        // clip.
        ctx.method_44380()
        rewardBar.render(ctx, panelX + panelW - 20, listTopY, listBot - listTopY, mx, my)
        // Add controls sit at a fixed offset below the list area, whatever the number of rewards.
        cy = detailY + 122

        // ── Add form ─────────────────────────────────────────
        if (!addingCurrency) {
            // normal mode: 3 buttons
            val bw = (panelW - 40) / 3; val pad = 4
            // bw = (400 - 40) / 3 = 120, with 4 px between buttons.
            val bx1 = panelX + 16; val bx2 = bx1 + bw + pad; val bx3 = bx2 + bw + pad
            val i1 = mx in bx1..(bx1+bw) && my in cy..(cy+16)
            val i2 = mx in bx2..(bx2+bw) && my in cy..(cy+16)
            val i3 = mx in bx3..(bx3+bw) && my in cy..(cy+16)
            GameUi.legacyButton(ctx, field_22793, bx1, cy, bw, 16, mx, my, if (i1) 0xCC225533.toInt() else 0x88113322.toInt(), "+ Item")
            GameUi.legacyButton(ctx, field_22793, bx2, cy, bw, 16, mx, my, if (i2) 0xCC334422.toInt() else 0x88222233.toInt(), "+ Pokemon")
            GameUi.legacyButton(ctx, field_22793, bx3, cy, bw, 16, mx, my, if (i3) 0xCC665522.toInt() else 0x88443311.toInt(), "+ Money")
            addItemBtnRect = intArrayOf(bx1, cy, bx1+bw, cy+16); addPokemonBtnRect = intArrayOf(bx2, cy, bx2+bw, cy+16)
            addCurrencyBtnRect = intArrayOf(bx3, cy, bx3+bw, cy+16)
            // ล้าง formRect
            formConfirmRect = intArrayOf(0,0,0,0); formCancelRect = intArrayOf(0,0,0,0); currencyCycleRect = intArrayOf(0,0,0,0)
        } else {
            // The returned y is assigned to cy but not read afterwards.
            cy = renderAddForm(ctx, mx, my, panelX + 16, panelW - 32, cy)
        }
    }

    /**
     * The currency fields are drawn only while addingCurrency is true. The Add/Cancel pair is
     * always drawn, starting from wherever cy ends up.
     */
    private fun renderAddForm(ctx: class_332, mx: Int, my: Int, edX: Int, edW: Int, startY: Int): Int {
        var cy = startY

        if (addingCurrency) {
            ctx.method_25303(field_22793, "§6Currency:", edX, cy, 0xFFCC44)
            cy += 12
            val cur = ClientRankState.availableCurrencies
            // getOrNull covers both an empty list and an index that is out of range.
            val shown = cur.getOrNull(pendingCurrencyIdx) ?: "(ไม่พบสกุลเงิน)"
            ctx.method_25294(edX, cy, edX + edW, cy + 14, 0xFF1E1E22.toInt())
            ctx.method_25303(field_22793, "§f$shown §7(คลิกเปลี่ยน)", edX + 4, cy + 3, 0xFFFFFF)
            currencyCycleRect = intArrayOf(edX, cy, edX + edW, cy + 14)
            cy += 18
            ctx.method_25303(field_22793, "§7จำนวน:", edX, cy + 3, 0x888888)
            // The text field is moved into place every frame, because init creates it at 0,0.
            currencyAmountInput.method_46421(edX + 50); currencyAmountInput.method_46419(cy); currencyAmountInput.method_25358(100)
            ctx.method_25294(currencyAmountInput.method_46426() - 1, currencyAmountInput.method_46427() - 1,
                currencyAmountInput.method_46426() + currencyAmountInput.method_25368() + 1,
                currencyAmountInput.method_46427() + currencyAmountInput.method_25364() + 1, 0x44FFFFFF)
            cy += 18
        }

        // ยืนยัน / ยกเลิก (สำหรับ currency)
        val bw2   = (edW - 8) / 2
        // bw2 = (368 - 8) / 2 = 180 when edW = 368.
        val bx1   = edX; val bx2 = edX + bw2 + 8
        val hov1  = mx in bx1..(bx1+bw2) && my in cy..(cy+14)
        val hov2  = mx in bx2..(bx2+bw2) && my in cy..(cy+14)
        GameUi.legacyButton(ctx, field_22793, bx1, cy, bw2, 14, mx, my, if (hov1) 0xCC44AA44.toInt() else 0xCC226633.toInt(), "✓ Add")
        GameUi.legacyButton(ctx, field_22793, bx2, cy, bw2, 14, mx, my, if (hov2) 0xCC773333.toInt() else 0xCC551111.toInt(), "Cancel")
        formConfirmRect = intArrayOf(bx1, cy, bx1+bw2, cy+14); formCancelRect = intArrayOf(bx2, cy, bx2+bw2, cy+14)
        return cy + 18
    }

    // ─── Input ────────────────────────────────────────────────
    // A rect whose right edge isn't past its left edge (e.g. all zeros = not drawn this frame) never hits.
    private fun rectHit(r: IntArray, mx: Double, my: Double) =
        mx >= r[0] && mx <= r[2] && my >= r[1] && my <= r[3] && r[2] > r[0]

    /**
     * Checks run in a fixed order: scrollbar, tier cards, Save, Remove buttons, then the form or
     * the add buttons. The first one that hits consumes the click.
     */
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mx, my, button)

        // Scrollbar clicks on the reward list.
        if (selectedTier >= 0 && !addingCurrency && rewardBar.clicked(mx, my)) return true

        // Picking a tier, including the one already selected, closes the currency form and clears
        // both messages.
        for (t in 0..4) { if (rectHit(tierCardRects[t], mx, my)) { selectedTier = t; cancelAddForm(); errorMessage = ""; successMessage = ""; return true } }
        // Save is available even with no tier selected, because it sends all five tiers.
        if (rectHit(saveBtnRect, mx, my)) { pushToServer(); return true }
        if (selectedTier == -1) return super.method_25402(mx, my, button)

        for ((rx, ry, idx) in rewardRemoveRects) {
            // Returns right after removing, because the stored indices of the later rows are stale
            // until the next render.
            if (mx >= rx && mx <= rx+12 && my >= ry && my <= ry+12) { tierLocal[selectedTier].removeAt(idx); return true }
        }

        if (addingCurrency) {
            if (rectHit(formConfirmRect, mx, my)) { confirmAdd(); return true }
            if (rectHit(formCancelRect, mx, my)) { cancelAddForm(); return true }
            if (rectHit(currencyCycleRect, mx, my)) {
                val sz = ClientRankState.availableCurrencies.size
                // Wraps around. With three currencies, index 2 goes to 0. With none, the index is
                // left unchanged.
                if (sz > 0) pendingCurrencyIdx = (pendingCurrencyIdx + 1) % sz
                return true
            }
        } else {
            if (rectHit(addItemBtnRect, mx, my)) { cancelAddForm(); errorMessage = ""
                // The tier is captured at click time, so the callback adds to this tier even if a
                // different one is selected later.
                val t = selectedTier
                field_22787?.method_1507(HItemPickerScreen(this, "เลือกไอเทมรางวัล") { p ->
                    tierLocal[t].add(RewardAdminScreen.TempRewardItem(false, class_7923.field_41178.method_10221(p.stack.method_7909()).toString(), p.amount, "", 0, p.snbt))
                })
                return true }
            if (rectHit(addPokemonBtnRect, mx, my)) { cancelAddForm(); errorMessage = ""
                val t = selectedTier
                field_22787?.method_1507(RankAddPokemonScreen(this) { species, iv, shiny, unbreed, alpha -> tierLocal[t].add(RewardAdminScreen.TempRewardItem(true, "", 1, species, iv, "", false, "", 0L, shiny, unbreed, alpha)) }); return true }
            // Registers the field as a child only while the form is open. cancelAddForm removes it
            // again.
            if (rectHit(addCurrencyBtnRect, mx, my)) { addingCurrency = true; errorMessage = ""; method_37063(currencyAmountInput); return true }
        }

        return super.method_25402(mx, my, button)
    }

    /**
     * Only the currency path adds anything here. Items and Pokémon are added by the sub-screens'
     * callbacks.
     */
    private fun confirmAdd() {
        if (selectedTier == -1) return
        errorMessage = ""
        if (addingCurrency) {
            val curId = ClientRankState.availableCurrencies.getOrNull(pendingCurrencyIdx)
            if (curId.isNullOrBlank()) { errorMessage = "ไม่พบสกุลเงิน — Impactor?"; return }
            // Input that is not a number becomes 0 and fails the next check. For example, "  250 "
            // parses to 250.
            val amt = currencyAmountInput.method_1882().trim().toLongOrNull() ?: 0L
            if (amt <= 0) { errorMessage = "จำนวนเงิน > 0"; return }
            // Currency rewards keep default item and Pokémon fields, with isCurrency set and the
            // parsed amount.
            tierLocal[selectedTier].add(RewardAdminScreen.TempRewardItem(false,"",0,"",0,"",true,curId,amt))
            cancelAddForm()
        }
    }

    /**
     * Safe to call when the form is not open: it clears the text and detaches the field in either
     * case.
     */
    private fun cancelAddForm() {
        addingCurrency = false
        currencyAmountInput.method_1852("")
        method_37066(currencyAmountInput)
    }

    /** Push all 5 tier reward lists to the server */
    private fun pushToServer() {
        // Always builds exactly five entries, including empty tiers, so every tier's list goes to
        // the server on save.
        val payload = (0..4).map { t ->
            mapOf("tier" to t, "rewards" to tierLocal[t].map { r ->
                mapOf("isPokemon" to r.isPokemon, "itemId" to r.itemId, "amount" to r.amount,
                      "pokemonSpecies" to r.pokemonSpecies, "minPerfectIv" to r.minPerfectIv, "stackNbt" to r.stackNbt,
                      "isCurrency" to r.isCurrency, "currencyId" to r.currencyId, "currencyAmount" to r.currencyAmount,
                      "isShiny" to r.isShiny, "isUnbreed" to r.isUnbreed, "isAlpha" to r.isAlpha, "alphaChance" to r.alphaChance)
            })
        }
        ClientPlayNetworking.send(AdminRequestPayload("set_tier_rewards", gson.toJson(payload)))
        // The success message is set as soon as the request is sent, without waiting for any
        // reply.
        errorMessage = ""; successMessage = "บันทึกแล้ว"
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Key 256 leaves through method_25419, which reopens the parent screen.
        if (k == 256) { method_25419(); return true }
        return super.method_25404(k, s, m)
    }
    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
