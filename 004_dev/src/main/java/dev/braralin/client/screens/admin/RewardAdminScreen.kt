/*
 * Lets an admin edit the reward table, in which each entry is a rank range with a list of rewards.
 * Entries are deep-copied from ClientRankState into mutable TempRewardEntry objects, listed on the
 * left and edited on the right. Selecting an entry stores a snapshot in editOriginal, so Cancel,
 * switching entries or deleting another entry can restore or send the last saved version. Save
 * checks the rank range and sends the whole list as JSON in a "set_rewards" AdminRequestPayload.
 * Each render pass records the hit rectangles that the next click handler tests, so click handling
 * depends on the previous frame's layout.
 */
package dev.braralin.client.screens.admin

import com.google.gson.Gson

import dev.ixvonor.ui.HItemPickerScreen
import dev.ixvonor.ui.HPickedItem
import dev.ixvonor.ui.HUi
import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientRankState
import dev.braralin.client.screens.RankScreen
import dev.braralin.client.screens.RewardRender
import dev.braralin.client.screens.RewardVisual
import dev.braralin.network.AdminRequestPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/**
 * Closing reopens parent. onDataSync, which RankScreen declares, is used to refresh from server
 * state when no edit is in progress.
 */
@Environment(EnvType.CLIENT)
class RewardAdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Reward Admin")), RankScreen {

    /**
     * The isPokemon and isCurrency flags choose the reward kind. Item rows use itemId, amount and
     * stackNbt. Pokémon rows use the species, minPerfectIv and the shiny, unbreed and alpha flags.
     * Currency rows use currencyId and currencyAmount. The fields match those read in
     * initFromState and the keys written in pushToServer.
     */
    @Environment(EnvType.CLIENT)
    data class TempRewardItem(
        val isPokemon: Boolean,
        val itemId: String, val amount: Int,
        val pokemonSpecies: String, val minPerfectIv: Int,
        val stackNbt: String = "",
        val isCurrency: Boolean = false, val currencyId: String = "", val currencyAmount: Long = 0L,
        val isShiny: Boolean = false, val isUnbreed: Boolean = false,
        val isAlpha: Boolean = false, val alphaChance: Int = 0,
    )

    /**
     * rewards is a mutable list held by reference, so copy() of an entry shares it unless the list
     * is copied, as selectEntry does.
     */
    @Environment(EnvType.CLIENT)
    data class TempRewardEntry(
        val rankMin: Int, val rankMax: Int,
        val rewards: MutableList<TempRewardItem>,
    )

    /**
     * The panel size is fixed. px and py are recomputed in init so the panel stays centred after a
     * resize.
     */
    private val panelW = 380; private val panelH = 330
    private var px = 0; private var py = 0

    /**
     * The rank inputs are rebuilt on every init and are only shown while an entry is selected.
     */
    private lateinit var rankMinInput: class_342
    private lateinit var rankMaxInput: class_342

    // Currency form inputs
    private lateinit var currencyAmountInput: class_342

    /**
     * localEntries is the working copy. editingEntryIndex indexes it, with -1 meaning nothing is
     * selected, and it must be shifted when an earlier entry is removed.
     */
    private val localEntries = mutableListOf<TempRewardEntry>()
    private var editingEntryIndex = -1
    // Copy of the selected entry as it was when selected; null while the entry has never been saved.
    private var editOriginal: TempRewardEntry? = null

    // Whether the currency add form is open
    private var addingCurrency        = false
    /**
     * Index into ClientRankState.availableCurrencies, advanced modulo its size. When it does not
     * resolve, the form shows a fallback label and confirmAddReward refuses to add.
     */
    private var pendingCurrencyIdx    = 0
    // Hit rects as (x1, y1, x2, y2)
    private var addCurrencyBtnRect   = intArrayOf(0, 0, 0, 0)
    private var currencyCycleRect    = intArrayOf(0, 0, 0, 0)

    /**
     * Rows are 28 px in the entry list and 18 px in the reward list. Each scroller is rebuilt when
     * render computes a different visible row count, so the 5 is only a starting value.
     */
    private var entryBar = GridScroller(1, 5, 28)
    private var rewardBar = GridScroller(1, 5, 18)

    /**
     * Shown in the editor and cleared by most click actions.
     */
    private var errorMessage    = ""
    /**
     * Set during render for the fully visible reward row under the mouse, then drawn after the
     * widgets.
     */
    private var hoveredReward: RewardVisual? = null
    private val gson            = Gson()

    // Whether local state has been initialised from ClientRankState yet
    private var loaded = false
    /**
     * Limits the currency list request to one per screen instance.
     */
    private var currenciesRequested = false

    // ปุ่ม add (เอามาคำนวณตอน render + click)
    private var addItemBtnRect = intArrayOf(0, 0, 0, 0)
    /**
     * Every rect is rewritten each frame. A zeroed rect counts as disabled because rectHit
     * requires x2 > x1.
     */
    private var addPokemonBtnRect = intArrayOf(0, 0, 0, 0)
    private var saveBtnRect = intArrayOf(0, 0, 0, 0)
    private var cancelEditBtnRect = intArrayOf(0, 0, 0, 0)
    private var formConfirmRect = intArrayOf(0, 0, 0, 0)
    private var formCancelRect = intArrayOf(0, 0, 0, 0)
    private var addEntryBtnRect = intArrayOf(0, 0, 0, 0)
    private var rewardListRect = intArrayOf(0, 0, 0, 0)
    /**
     * Rebuilt every frame with only fully visible rows, so a remove button on a clipped row cannot
     * be clicked.
     */
    private val rewardRemoveRects = mutableListOf<Triple<Int, Int, Int>>()   // (x, y, index)

    /**
     * Example: an 854×480 window gives px = (854−380)/2 = 237 and py = (480−330)/2 = 75.
     */
    override fun method_25426() {
        super.method_25426()
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2

        // Populate local entries from ClientRankState
        if (!loaded) { initFromState(); loaded = true }

        // method_1880 sets the maximum input length to 4 characters. The placeholder shows the
        // default value.
        rankMinInput = class_342(field_22793, 0, 0, 40, 14, class_2561.method_43470("")).apply {
            method_1880(4); method_47404(class_2561.method_43470("1"))
        }
        rankMaxInput = class_342(field_22793, 0, 0, 40, 14, class_2561.method_43470("")).apply {
            method_1880(4); method_47404(class_2561.method_43470("10"))
        }
        currencyAmountInput = class_342(field_22793, 0, 0, 80, 14, class_2561.method_43470("")).apply {
            method_1880(12); method_47404(class_2561.method_43470("100"))
        }

        // Only the rank inputs are registered here. The currency input is added when its form
        // opens and removed in cancelAddForm.
        method_37063(rankMinInput); method_37063(rankMaxInput)

        // Sync editing fields once
        val ed = localEntries.getOrNull(editingEntryIndex)
        // The new widgets start empty, so after a resize they are refilled from the selected
        // entry's stored range. Text that was typed but not saved is replaced.
        if (ed != null) {
            rankMinInput.method_1852(ed.rankMin.toString())
            rankMaxInput.method_1852(ed.rankMax.toString())
        }
    }

    /**
     * While an entry is selected or the currency form is open, incoming data is ignored. Otherwise
     * the local list is rebuilt and the old snapshot is no longer used, because no index is
     * selected.
     */
    override fun onDataSync() {
        if (editingEntryIndex != -1 || addingCurrency) return   // don't override in-progress edits
        initFromState()
    }

    /**
     * Copies each reward into a new mutable list so that local edits never touch ClientRankState,
     * then asks the server for currencies once if none are known.
     */
    private fun initFromState() {
        localEntries.clear()
        ClientRankState.adminRewards.forEach { e ->
            localEntries.add(TempRewardEntry(
                e.rankMin, e.rankMax,
                e.rewards.map { r ->
                    TempRewardItem(r.isPokemon, r.itemId, r.amount,
                        r.pokemonSpecies, r.minPerfectIv, r.stackNbt,
                        r.isCurrency, r.currencyId, r.currencyAmount,
                        r.isShiny, r.isUnbreed, r.isAlpha, r.alphaChance)
                }.toMutableList()
            ))
        }
        if (!currenciesRequested && ClientRankState.availableCurrencies.isEmpty()) {
            currenciesRequested = true
            ClientPlayNetworking.send(AdminRequestPayload("request_currencies", ""))
        }
    }

    

    /**
     * Drawing order is background, panel, both lists, the add-entry button, then the widgets, then
     * the tooltip. Hover state and remove rects are reset first because the drawing below refills
     * them.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        rewardRemoveRects.clear(); hoveredReward = null
        GameUi.panel(ctx, px, py, panelW, panelH)
        GameUi.title(ctx, field_22793, "REWARD ADMIN", px + panelW / 2, py + 10 - 4)

        // rankMinInput / rankMaxInput ไม่ render เสมอ
        // Input fields are only shown when editing; otherwise move them off-screen and hide them
        val editing = localEntries.getOrNull(editingEntryIndex)
        // Hidden fields are moved far off-screen as well as marked invisible, so a stale position
        // cannot receive clicks.
        if (editing == null) {
            rankMinInput.method_46421(-2000); rankMinInput.method_46419(-2000)
            rankMaxInput.method_46421(-2000); rankMaxInput.method_46419(-2000)
            rankMinInput.field_22764 = false; rankMaxInput.field_22764 = false
        } else {
            rankMinInput.field_22764 = true; rankMaxInput.field_22764 = true
        }

        renderEntryList(ctx, mouseX, mouseY)
        renderEditor(ctx, mouseX, mouseY, editing)
        renderAddEntryBtn(ctx, mouseX, mouseY)

        ctx.method_25300(field_22793, "§7[ESC] กลับ",
            px + panelW / 2, py + panelH - 12, 0x888888)

        super.method_25394(ctx, mouseX, mouseY, delta)
        // Tooltip drawn above the widget layer
        hoveredReward?.let { RewardRender.drawTooltip(ctx, field_22793, it, mouseX, mouseY) }
    }

    /**
     * Example: the list box is 380/2−14 = 176 wide and 330−80 = 250 tall.
     */
    private fun renderEntryList(ctx: class_332, mx: Int, my: Int) {
        val lx = px + 8; val ly = py + 30
        val lw = panelW / 2 - 14; val lh = panelH - 30 - 50
        ctx.method_25294(lx, ly, lx + lw, ly + lh, 0x22FFFFFF)

        val vis = entryVisible()
        if (entryBar.visibleRows != vis) entryBar = GridScroller(1, vis, 28)
        entryBar.update(localEntries.size)
        // Limits row hover to the scissored area, so rows scrolled out of view do not highlight.
        val inList = my in ly + 4..<ly + 4 + vis * 28
        ctx.method_44379(lx, ly + 2, lx + lw, ly + 4 + vis * 28)
        // Loops vis+1 times because the sub-pixel offset can expose part of one extra row. The
        // scissor set just above trims the overflow.
        for (i in 0..vis) {
            val realIdx = entryBar.firstRow + i
            if (realIdx >= localEntries.size) break
            val e = localEntries[realIdx]
            val sy = ly + 4 + i * 28 - entryBar.subPx
            val isSel = editingEntryIndex == realIdx
            val hov = inList && mx in lx + 2..lx + lw - 10 && my in sy..sy + 24
            // Selected takes priority over hovered, which takes priority over the plain
            // background.
            val rowBg = when { isSel -> 0xFF33302A.toInt(); hov -> 0xFF27272C.toInt(); else -> 0xFF1E1E22.toInt() }
            ctx.method_25294(lx + 2, sy, lx + lw - 10, sy + 24, rowBg)
            ctx.method_25294(lx + 2, sy, lx + lw - 10, sy + 1, if (isSel) 0xFFF2C94C.toInt() else 0x44FFFFFF)

            ctx.method_25303(field_22793, "§eRank §f${e.rankMin}§7-§f${e.rankMax}", lx + 6, sy + 4, 0xFFDD44)
            // The preview line is drawn at 0.7 scale by pushing the pose, translating to the text
            // origin and scaling, then popping.
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904((lx + 6).toDouble(), (sy + 14).toDouble(), 0.0)
            ctx.method_51448().method_22905(0.7f, 0.7f, 1f)
            // Shows the first two rewards. Example: a shiny Pikachu and 500 of "mod:coins" give
            // "✨Pikachu, 500 coins", with "..." added when there are more than two.
            val preview = e.rewards.take(2).joinToString(", ") { r ->
                if (r.isPokemon) "${if (r.isShiny) "✨" else ""}${r.pokemonSpecies}"
                else if (r.isCurrency) "${r.currencyAmount} ${r.currencyId.substringAfterLast(':')}"
                else displayNameOf(r)
            }
            val more = if (e.rewards.size > 2) "..." else ""
            ctx.method_25303(field_22793, "§7${e.rewards.size}: §f$preview$more", 0, 0, 0x888888)
            ctx.method_51448().method_22909()

            // The delete button geometry must match the hit test in the click handler: 14×14, 28
            // px from the right edge, 5 px down.
            val delX = lx + lw - 28; val delY = sy + 5
            val hovD = inList && mx in delX..delX + 14 && my in delY..delY + 14
            GameUi.legacyButton(ctx, field_22793, delX, delY, 14, 14, mx, my, if (hovD) 0xCC882222.toInt() else 0xCC551111.toInt(), "§c✕")
        }
        ctx.method_44380()
        entryBar.render(ctx, lx + lw - 6, ly + 4, vis * 28, mx, my)
    }
    /**
     * Example: (330−30−50−6)/28 = 244/28 = 8 visible rows, with at least 1.
     */
    private fun entryVisible() = ((panelH - 30 - 50 - 6) / 28).coerceAtLeast(1)

    /**
     * Draws the right half of the panel. With no selection it shows a hint and zeroes the Save and
     * Cancel rects so clicks there do nothing.
     */
    private fun renderEditor(ctx: class_332, mx: Int, my: Int, e: TempRewardEntry?) {
        val ex = px + panelW / 2 + 4; val ew = panelW / 2 - 12; val ey = py + 30
        val eh = panelH - 30 - 18
        ctx.method_25294(ex, ey, ex + ew, ey + eh, 0x22FFFFFF)
        if (e == null) {
            ctx.method_25300(field_22793, "§7เลือก entry หรือ", ex + ew / 2, ey + 50, 0x888888)
            ctx.method_25300(field_22793, "§7กด '+ Entry ใหม่'", ex + ew / 2, ey + 64, 0x888888)
            saveBtnRect = intArrayOf(0, 0, 0, 0); cancelEditBtnRect = intArrayOf(0, 0, 0, 0)
            return
        }

        var cy = ey + 6
        ctx.method_25303(field_22793, "§eช่วง Rank:", ex + 4, cy, 0xFFDD44); cy += 12
        // The Min field is 40 px wide at ex+32, so the Max label starts 46 px after it and the Max
        // field starts 28 px after that label.
        val rankMinLab  = ex + 4
        val rankMinFld  = ex + 32
        val rankMaxLab  = rankMinFld + 46
        val rankMaxFld  = rankMaxLab + 28
        ctx.method_25303(field_22793, "§7Min:", rankMinLab, cy + 3, 0x888888)
        rankMinInput.method_46421(rankMinFld); rankMinInput.method_46419(cy)
        ctx.method_25294(rankMinInput.method_46426() - 1, rankMinInput.method_46427() - 1,
            rankMinInput.method_46426() + rankMinInput.method_25368() + 1, rankMinInput.method_46427() + rankMinInput.method_25364() + 1, 0x44FFFFFF)
        ctx.method_25303(field_22793, "§7Max:", rankMaxLab, cy + 3, 0x888888)
        rankMaxInput.method_46421(rankMaxFld); rankMaxInput.method_46419(cy)
        ctx.method_25294(rankMaxInput.method_46426() - 1, rankMaxInput.method_46427() - 1,
            rankMaxInput.method_46426() + rankMaxInput.method_25368() + 1, rankMaxInput.method_46427() + rankMaxInput.method_25364() + 1, 0x44FFFFFF)
        cy += 20

        ctx.method_25294(ex + 4, cy, ex + ew - 4, cy + 1, 0xFF2C2C32.toInt())
        cy += 6
        ctx.method_25303(field_22793, "§fรางวัล:", ex + 4, cy, 0xFFFFFF); cy += 12

        // Reward list (scrollable).
        val rewardRowH    = 18
        // Example: ey+6+12+20+6+12 puts the list top at ey+56. eh is 330−48 = 282, so the list is
        // 282−100−56 = 126 px tall, giving 126/18 = 7 rows.
        val rewardListTop = cy
        // Reserve space below for the add buttons and the save row
        val rewardListBot = ey + eh - 100
        val rewardVis = ((rewardListBot - rewardListTop) / rewardRowH).coerceAtLeast(1)
        if (rewardBar.visibleRows != rewardVis) rewardBar = GridScroller(1, rewardVis, rewardRowH)
        rewardBar.update(e.rewards.size)
        // Read by the scroll handler to send wheel input inside the list to rewardBar.
        rewardListRect = intArrayOf(ex + 4, rewardListTop, ex + ew - 4, rewardListBot)
        val removeX = ex + ew - 24          // remove button
        val iconX = ex + 8                  // icon pos
        val nameX = iconX + 20              // name pos
        ctx.method_44379(ex + 4, rewardListTop, ex + ew - 4, rewardListBot)
        // As in the entry list, this draws one row more than vis to cover a partly scrolled row.
        for (i in 0..rewardVis) {
            val idx = rewardBar.firstRow + i
            if (idx >= e.rewards.size) break
            val v = RewardVisual.of(e.rewards[idx])
            val ry = rewardListTop + i * rewardRowH - rewardBar.subPx
            // Only rows wholly inside the list area get a clickable remove rect and a tooltip.
            val isWhole = ry >= rewardListTop && ry + rewardRowH - 2 <= rewardListBot
            val textY = HUi.centerY(field_22793, ry, rewardRowH - 2)
            ctx.method_25294(ex + 4, ry, ex + ew - 10, ry + rewardRowH - 2,
                if (idx % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
            if (v.isCurrency) {
                // Uses the colour from currencyMeta when the currency is known, otherwise gold.
                val col = ClientRankState.currencyMeta[v.currencyId]?.second ?: 0xFFD700
                ctx.method_25303(field_22793, RewardRender.currencyLabel(v), iconX, textY, col)
            } else {
                val st = RewardRender.stackOf(v)
                // An empty stack gets no icon, but its name is still drawn.
                if (!st.method_7960()) { ctx.method_51427(st, iconX, ry + 1); ctx.method_51431(field_22793, st, iconX, ry + 1) }
                val suffix = buildString {
                    if (v.isPokemon) {
                        if (v.minPerfectIv > 0) append("§bIV≥${v.minPerfectIv} ")
                        if (v.isShiny)   append("§6✨ ")
                        if (v.isUnbreed) append("§c✖ ")
                        if (v.isAlpha || v.alphaChance > 0) append("§dα ")
                    } else if (v.amount > 1) {
                        append("§7×${v.amount}")
                    }
                }.trimEnd()
                // The suffix width is measured without formatting codes, plus 8 px. The name gets
                // what is left between nameX and 6 px before the remove button.
                val suffixW = if (suffix.isEmpty()) 0 else field_22793.method_1727(HUi.strip(suffix)) + 8
                HUi.drawStyled(ctx, field_22793, st.method_7964(), nameX, textY, (removeX - 6) - suffixW - nameX)
                // ใช้ original colour code
                if (suffix.isNotEmpty())
                    // Example: a suffix w px wide starts at removeX−6−(w+8)+8 = removeX−6−w, so it
                    // ends exactly 6 px before the remove button.
                    ctx.method_25303(field_22793, suffix, removeX - 6 - suffixW + 8, textY, 0xFFFFFF)
            }
            // The button is centred vertically in the 16 px row: (18−2−12)/2 = 2 px down.
            val hovR = mx in removeX..removeX+12 && my in (ry + (rewardRowH-2-12)/2)..(ry + (rewardRowH-2-12)/2 + 12)
            GameUi.legacyButton(ctx, field_22793, removeX, ry + (rewardRowH - 2 - 12) / 2, 12, 12, mx, my, if (hovR) 0xCC882222.toInt() else 0x88551111.toInt(), "§c✕")
            if (isWhole) rewardRemoveRects.add(Triple(removeX, ry + (rewardRowH - 2 - 12) / 2, idx))
            if (isWhole && mx in iconX..removeX - 4 && my in ry..ry + rewardRowH - 2) hoveredReward = v
        }
        ctx.method_44380()
        rewardBar.render(ctx, ex + ew - 8, rewardListTop, rewardListBot - rewardListTop, mx, my)
        // The add area starts 4 px below the list, not below the last drawn row.
        cy = rewardListBot; cy += 4

        ctx.method_25294(ex + 4, cy, ex + ew - 4, cy + 1, 0xFF2C2C32.toInt()); cy += 6
        // When the plain buttons are shown, the form rects are zeroed so a rect left over from a
        // closed form cannot be hit.
        if (addingCurrency) {
            cy = renderAddRewardForm(ctx, mx, my, ex, ew, cy)
        } else {
            // Example: ew = 178 gives btnW = (178−16)/3 = 54, with 4 px gaps.
            val btnW = (ew - 16) / 3; val g = 4
            val i1X = ex + g;            val i2X = i1X + btnW + g;   val i3X = i2X + btnW + g
            val hA  = mx in i1X..i1X+btnW && my in cy..cy+16
            val hP  = mx in i2X..i2X+btnW && my in cy..cy+16
            val hCur = mx in i3X..i3X+btnW && my in cy..cy+16
            GameUi.legacyButton(ctx, field_22793, i1X, cy, btnW, 16, mx, my, if (hA)   0xCC225533.toInt() else 0x88113322.toInt(), "+ Item")
            GameUi.legacyButton(ctx, field_22793, i2X, cy, btnW, 16, mx, my, if (hP)   0xCC334422.toInt() else 0x88222233.toInt(), "+ Pokemon")
            GameUi.legacyButton(ctx, field_22793, i3X, cy, btnW, 16, mx, my, if (hCur) 0xCC665522.toInt() else 0x88443311.toInt(), "+ Money")
            addItemBtnRect = intArrayOf(i1X, cy, i1X+btnW, cy+16)
            addPokemonBtnRect = intArrayOf(i2X, cy, i2X+btnW, cy+16)
            addCurrencyBtnRect = intArrayOf(i3X, cy, i3X+btnW, cy+16)
            formConfirmRect = intArrayOf(0, 0, 0, 0); formCancelRect = intArrayOf(0, 0, 0, 0)
            currencyCycleRect = intArrayOf(0, 0, 0, 0)
            cy += 20
        }

        // The error is drawn at 0.85 scale just below the add area.
        if (errorMessage.isNotBlank()) {
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904((ex + 4).toDouble(), cy.toDouble(), 0.0)
            ctx.method_51448().method_22905(0.85f, 0.85f, 1f)
            ctx.method_25303(field_22793, "§c$errorMessage", 0, 0, 0xFF6666)
            ctx.method_51448().method_22909()
        }

        // The Save and Cancel row is pinned to the editor bottom at ey+eh−22, whatever the list
        // height.
        val halfW  = (ew - 10) / 2; val saveY = ey + eh - 22
        val saveX  = ex + 4; val canceX = saveX + halfW + 2
        val hs = mx in saveX..saveX+halfW   && my in saveY..saveY+18
        val hc = mx in canceX..canceX+halfW && my in saveY..saveY+18
        GameUi.legacyButton(ctx, field_22793, saveX,  saveY, halfW, 18, mx, my, if (hs) 0xCC335533.toInt() else 0xCC224422.toInt(), "✓ Save")
        GameUi.legacyButton(ctx, field_22793, canceX, saveY, halfW, 18, mx, my, if (hc) 0xCC553333.toInt() else 0xCC442222.toInt(), "Cancel")
        saveBtnRect = intArrayOf(saveX, saveY, saveX+halfW, saveY+18)
        cancelEditBtnRect = intArrayOf(canceX, saveY, canceX+halfW, saveY+18)
    }

    
    
    // Currency add form with its confirm/cancel row
    private fun renderAddRewardForm(ctx: class_332, mx: Int, my: Int, ex: Int, ew: Int, startY: Int): Int {
        // Returns the y just below the confirm row so the caller can keep laying out from there.
        var cy = startY
        // Currency amount substate
        if (addingCurrency) {
            ctx.method_25303(field_22793, "§6Currency:", ex+4, cy, 0xFFCC44); cy += 12
            val currencies = ClientRankState.availableCurrencies
            // An index that does not resolve, such as on an empty currency list, shows this label
            // instead of a currency id.
            val sel = currencies.getOrNull(pendingCurrencyIdx) ?: "(ไม่พบสกุลเงิน — Impactor ไม่ได้ติดตั้ง?)"
            val bh = 14
            ctx.method_25294(ex+4, cy, ex+ew-4, cy+bh, 0xFF1E1E22.toInt())
            ctx.method_25303(field_22793, "§f$sel §7(คลิกเปลี่ยน)", ex+8, cy+3, 0xFFFFFF)
            currencyCycleRect = intArrayOf(ex+4, cy, ex+ew-4, cy+bh)
            cy += 18
            ctx.method_25303(field_22793, "§7จำนวน:", ex+4, cy+3, 0x888888)
            // The width is forced to 100 every frame, overriding the 80 px it was built with.
            currencyAmountInput.method_46421(ex+50); currencyAmountInput.method_46419(cy); currencyAmountInput.method_25358(100)
            ctx.method_25294(currencyAmountInput.method_46426() - 1, currencyAmountInput.method_46427() - 1,
                currencyAmountInput.method_46426() + currencyAmountInput.method_25368() + 1, currencyAmountInput.method_46427() + currencyAmountInput.method_25364() + 1, 0x44FFFFFF)
            cy += 18
        }
        // confirm/cancel row
        val halfW  = (ew - 12) / 2
        // The confirm row is drawn even outside the currency branch, and its rects are always
        // refreshed here.
        val confX  = ex + 4; val canX = confX + halfW + 4
        val hoverConfirm = mx in confX..confX+halfW && my in cy..cy+14
        val hoverCancel  = mx in canX..canX+halfW  && my in cy..cy+14
        GameUi.legacyButton(ctx, field_22793, confX, cy, halfW, 14, mx, my, if (hoverConfirm) 0xCC44AA44.toInt() else 0xCC226633.toInt(), "✓ Add")
        GameUi.legacyButton(ctx, field_22793, canX,  cy, halfW, 14, mx, my, if (hoverCancel)  0xCC773333.toInt() else 0xCC551111.toInt(), "Cancel")
        formConfirmRect = intArrayOf(confX, cy, confX+halfW, cy+14); formCancelRect = intArrayOf(canX, cy, canX+halfW, cy+14)
        cy += 18
        return cy
    }

    /**
     * Anchored to the bottom of the left column, 38 px above the panel bottom.
     */
    private fun renderAddEntryBtn(ctx: class_332, mx: Int, my: Int) {
        val lx = px + 8; val lw = panelW / 2 - 14; val bY = py + panelH - 38
        val h = mx in lx..lx+lw && my in bY..bY+22
        GameUi.legacyButton(ctx, field_22793, lx, bY, lw, 22, mx, my, if (h) 0xCC224466.toInt() else 0xCC112244.toInt(), "+ New Entry")
        addEntryBtnRect = intArrayOf(lx, bY, lx+lw, bY+22)
    }

    /**
     * Tries the NBT stack's name first, then the registry item for itemId. An invalid id returns
     * the raw id, and any exception falls back to the path after the last ':'.
     */
    private fun displayNameOf(r: TempRewardItem): String {
        try {
            if (r.stackNbt.isNotBlank()) {
                val st = ClientCobblemonBridge.resolveNbtStack(r.stackNbt)
                if (!st.method_7960()) return st.method_7964().string
            }
            val id = class_2960.method_12829(r.itemId) ?: return r.itemId
            @Suppress("DEPRECATION")
            return class_1799(class_7923.field_41178.method_10223(id)).method_7964().string
        } catch (_: Exception) { return r.itemId.substringAfterLast(':') }
    }

    /**
     * Hit test on an (x1, y1, x2, y2) rect. Because x2 must exceed x1, a zeroed rect never
     * matches.
     */
    private fun rectHit(r: IntArray, mx: Double, my: Double) =
        r[2] > r[0] && mx in r[0].toDouble()..r[2].toDouble() && my in r[1].toDouble()..r[3].toDouble()

    /**
     * Only the left button is handled here. The order of checks is scrollbars, entry rows (delete
     * before select), the new-entry button, then the editor controls, and the first match ends the
     * click.
     */
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mx, my, button)
        val lx = px + 8; val lw = panelW / 2 - 14; val ly = py + 30
        // Entry list remove buttons
        if (entryBar.clicked(mx, my) || rewardBar.clicked(mx, my)) return true
        val vis = entryVisible()
        for (i in 0..vis) {
            val realIdx = entryBar.firstRow + i
            if (realIdx >= localEntries.size) break
            val sy = ly + 4 + i * 28 - entryBar.subPx
            // Rows that are only partly visible are skipped, so their hidden delete buttons cannot
            // be clicked.
            if (sy < ly + 4 || sy + 24 > ly + 4 + vis * 28) continue   // clipped
            val delX = lx + lw - 28; val delY = sy + 5
            if (mx in delX.toDouble()..(delX + 14).toDouble() && my in delY.toDouble()..(delY + 14).toDouble()) {
                // Example: with entry 3 selected, deleting entry 1 shifts the selection to 2.
                // Deleting the selected entry clears the selection and closes the currency form.
                localEntries.removeAt(realIdx)
                if (editingEntryIndex == realIdx) { editingEntryIndex = -1; cancelAddForm() }
                else if (editingEntryIndex > realIdx) editingEntryIndex--
                // The selected entry's unsaved edits stay local; the server gets it as last saved.
                errorMessage = ""; pushToServer(savedEntries()); return true
            }
            // A click anywhere else on a visible row selects that row.
            if (mx in (lx + 2).toDouble()..(lx + lw - 10).toDouble() && my in sy.toDouble()..(sy + 24).toDouble()) { selectEntry(realIdx); return true }
        }

        if (rectHit(addEntryBtnRect, mx, my)) { startNewEntry(); return true }

        val editing = localEntries.getOrNull(editingEntryIndex)
        if (editing != null) {
            if (rectHit(saveBtnRect, mx, my)) { saveCurrentEntry(); return true }
            // Cancel restores the snapshot, or drops a never-saved entry, and sets the selection
            // to none.
            if (rectHit(cancelEditBtnRect, mx, my)) { discardEdit(); cancelAddForm(); errorMessage = ""; return true }
            // reward remove buttons
            rewardRemoveRects.forEach { (rx, ry, idx) ->
                if (mx in rx.toDouble()..(rx+12).toDouble() && my in ry.toDouble()..(ry+12).toDouble()) {
                    // Edits the live list, which is separate from the editOriginal snapshot.
                    // return exits the click handler directly because forEach is inline.
                    editing.rewards.removeAt(idx); errorMessage = ""; return true
                }
            }
            if (addingCurrency) {
                if (rectHit(formConfirmRect, mx, my)) { confirmAddReward(editing); return true }
                if (rectHit(formCancelRect, mx, my)) { cancelAddForm(); return true }
                // Cycle currency type
                if (rectHit(currencyCycleRect, mx, my)) {
                    val n = ClientRankState.availableCurrencies.size
                    // Example: with 3 currencies, index 2 wraps to 0. With none, the index stays
                    // as it is.
                    if (n > 0) pendingCurrencyIdx = (pendingCurrencyIdx + 1) % n
                    return true
                }
            } else {
                // The picker callback runs later and appends to the captured entry object, stored
                // as an item reward with the picked amount and SNBT.
                if (rectHit(addItemBtnRect, mx, my)) {
                    cancelAddForm(); errorMessage = ""
                    // itemId = "namespace:path" from the item registry
                    field_22787?.method_1507(HItemPickerScreen(this, "เลือกไอเทมรางวัล") { picked: HPickedItem ->
                        @Suppress("DEPRECATION")
                        val itemId = class_7923.field_41178.method_10221(picked.stack.method_7909()).toString()
                        editing.rewards.add(TempRewardItem(false, itemId, picked.amount, "", 0, picked.snbt))
                    }); return true
                }
                if (rectHit(addPokemonBtnRect, mx, my)) {
                    // ไป screen เพิ่ม Pokemon
                    cancelAddForm(); errorMessage = ""
                    // A Pokémon reward always gets amount 1 and an empty itemId. minIv and the
                    // flags come from the callback.
                    field_22787?.method_1507(RankAddPokemonScreen(this) { species, minIv, shiny, unbreed, alpha ->
                        editing.rewards.add(TempRewardItem(true, "", 1, species, minIv, isShiny = shiny, isUnbreed = unbreed, isAlpha = alpha))
                    }); return true
                }
                // Registering the amount input here makes it receive typing only while the form is
                // open.
                if (rectHit(addCurrencyBtnRect, mx, my)) {
                    addingCurrency = true; errorMessage = ""
                    method_37063(currencyAmountInput)
                    return true
                }
            }
        }
        // Clicks that match no control fall through to the default widget handling.
        return super.method_25402(mx, my, button)
    }

    /**
     * Clicking the already selected entry keeps its snapshot. Switching first discards the
     * previous entry's unsaved edits. A never-saved entry sits at the end of the list, so dropping
     * it does not shift the index being selected.
     */
    private fun selectEntry(index: Int) {
        if (index != editingEntryIndex) {
            discardEdit()
            // The rewards list is copied so later adds and removes on the live entry leave the
            // snapshot intact.
            editOriginal = localEntries[index].let { it.copy(rewards = it.rewards.toMutableList()) }
        }
        editingEntryIndex = index; cancelAddForm(); errorMessage = ""
        val e = localEntries[index]
        rankMinInput.method_1852(e.rankMin.toString())
        rankMaxInput.method_1852(e.rankMax.toString())
    }

    /**
     * New entries get range 1–10 and are appended. A null editOriginal marks the entry as never
     * saved, so Cancel or switching removes it.
     */
    private fun startNewEntry() {
        discardEdit()
        localEntries.add(TempRewardEntry(1, 10, mutableListOf()))
        editingEntryIndex = localEntries.size - 1
        editOriginal = null
        cancelAddForm(); errorMessage = ""
        rankMinInput.method_1852("1"); rankMaxInput.method_1852("10")
    }

    /**
     * Only the currency path adds anything. Item and Pokémon rewards are added through their
     * picker callbacks.
     */
    private fun confirmAddReward(e: TempRewardEntry) {
        errorMessage = ""
        if (addingCurrency) {
            val id = ClientRankState.availableCurrencies.getOrNull(pendingCurrencyIdx)
            if (id.isNullOrBlank()) { errorMessage = "ไม่พบสกุลเงิน — Impactor ไม่ได้ติดตั้ง?"; return }
            val amt = currencyAmountInput.method_1882().trim().toLongOrNull()
            // Example: "abc" gives null and "0" or "-5" are not positive, so all three are
            // rejected with an error and nothing is added.
            if (amt == null || amt <= 0) { errorMessage = "จำนวนเงินต้องเป็นตัวเลขมากกว่า 0"; return }
            e.rewards.add(TempRewardItem(false, "", 0, "", 0, isCurrency = true, currencyId = id, currencyAmount = amt))
            cancelAddForm()
        }
    }

    /**
     * Also runs on every selection change and save, so it executes when the form is already
     * closed.
     */
    private fun cancelAddForm() {
        addingCurrency = false; currencyAmountInput.method_1852("")
        method_37066(currencyAmountInput)
    }

    // Puts back the selected entry as it was when selected, or drops it if it was never saved.
    private fun discardEdit() {
        // Rebuilds the list from savedEntries before clearing the index, because savedEntries
        // reads the current index.
        val saved = savedEntries()
        localEntries.clear(); localEntries.addAll(saved); editingEntryIndex = -1
    }

    // The entries as last saved: the selected one as it was when selected, left out if never saved.
    private fun savedEntries() = localEntries.toMutableList().also { l ->
        val o = editOriginal
        // Example: with entry 2 selected and a snapshot present, slot 2 becomes the snapshot. With
        // no snapshot, slot 2 is removed.
        if (editingEntryIndex in l.indices) { if (o == null) l.removeAt(editingEntryIndex) else l[editingEntryIndex] = o }
    }

    /**
     * Requires integer inputs with min ≥ 1 and max ≥ min. Example: min 5 and max 3 are rejected.
     * Validation fails before anything changes or is sent.
     */
    private fun saveCurrentEntry() {
        val e = localEntries.getOrNull(editingEntryIndex) ?: return
        val mn = rankMinInput.method_1882().trim().toIntOrNull()
        val mx = rankMaxInput.method_1882().trim().toIntOrNull()
        when {
            mn == null -> { errorMessage = "Rank Min ต้องเป็นตัวเลข"; return }
            mx == null -> { errorMessage = "Rank Max ต้องเป็นตัวเลข"; return }
            mn < 1 || mx < mn -> { errorMessage = "Rank Max ต้องมากกว่าหรือเท่ากับ Rank Min"; return }
        }
        // The copy shares the live rewards list, so the rewards edited in the panel are the ones
        // sent.
        localEntries[editingEntryIndex] = e.copy(rankMin = mn, rankMax = mx)
        pushToServer()
        editingEntryIndex = -1; cancelAddForm(); errorMessage = ""
    }

    /**
     * Sends the full list as a JSON array of objects. The keys match TempRewardItem's field names.
     * When called without arguments it sends localEntries, including any edits in progress.
     */
    private fun pushToServer(entries: List<TempRewardEntry> = localEntries) {
        val payload = entries.map { mapOf(
            "rankMin" to it.rankMin, "rankMax" to it.rankMax,
            "rewards" to it.rewards.map { r -> mapOf(
                "isPokemon" to r.isPokemon, "itemId" to r.itemId, "amount" to r.amount,
                "pokemonSpecies" to r.pokemonSpecies, "minPerfectIv" to r.minPerfectIv,
                "stackNbt" to r.stackNbt,
                "isCurrency" to r.isCurrency, "currencyId" to r.currencyId,
                "currencyAmount" to r.currencyAmount,
                "isShiny" to r.isShiny, "isUnbreed" to r.isUnbreed,
                "isAlpha" to r.isAlpha, "alphaChance" to r.alphaChance
            ) }
        ) }
        ClientPlayNetworking.send(AdminRequestPayload("set_rewards", gson.toJson(payload)))
    }

    

    /**
     * The reward list takes scroll priority. Otherwise the wheel anywhere over the left half of
     * the panel scrolls the entry list.
     */
    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        val rl = rewardListRect
        if (mx in rl[0].toDouble()..rl[2].toDouble() && my in rl[1].toDouble()..rl[3].toDouble()) {
            rewardBar.scrolled(vAmt); return true
        }
        if (mx in px.toDouble()..(px + panelW / 2).toDouble()) { entryBar.scrolled(vAmt); return true }
        return super.method_25401(mx, my, hAmt, vAmt)
    }
    /**
     * The entry scrollbar gets the first chance to handle a drag.
     */
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        entryBar.dragged(my) || rewardBar.dragged(my) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        // Both scrollers are released before the results are combined, so neither keeps a drag
        // state.
        val s = entryBar.released(); val r = rewardBar.released()
        return if (s || r) true else super.method_25406(mx, my, b)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // ESC is handled here so it returns to parent through method_25419.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25419() { field_22787?.method_1507(parent) }
    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    override fun method_25421() = false
}
