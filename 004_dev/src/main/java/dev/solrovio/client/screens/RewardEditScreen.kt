/*
 * Shows a panel for editing one boss reward, located each time by a boss index and a reward index
 * into ClientBoss.config, and writes each edit straight into that BossReward. The draw override
 * lays out only the controls that apply to the reward's type and winner mode, stores each
 * control's rectangle in a field, and the click handler tests those stored rectangles. Clicks are
 * therefore resolved against the layout from the most recent draw, so both methods must branch on
 * the same reward flags. Numeric and text edits open a TextInputScreen whose callback parses,
 * clamps and assigns the value. Leaving through method_25419 sends the config with
 * ClientBoss.sendSave before returning to the parent screen.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.client.ClientItems
import dev.solrovio.config.BossReward
import dev.solrovio.config.RankChance
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/** Edit one reward's settings: quantity, glow, visibility, drop chance, rank range. */
@Environment(EnvType.CLIENT)
class RewardEditScreen(
    private val parent: class_437,
    private val bossIdx: Int,
    private val rewardIdx: Int
) : class_437(class_2561.method_43470("Reward")), UiAutoScale {
    /**
     * Reports 316 by 340: the fixed panel size plus 16 on each axis.
     */
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    private val panelW = 300
    private val panelH = 324

    /**
     * Looked up fresh on every call rather than cached, so it yields null once the boss or reward
     * index falls outside its list, for example after this reward is deleted.
     */
    private fun reward(): BossReward? = ClientBoss.config.bosses.getOrNull(bossIdx)?.rewards?.getOrNull(rewardIdx)

    private var px = 0
    private var py = 0
    private val w get() = panelW - 32   // button width across the panel interior

    /**
     * Each rectangle holds x, y, width and height as passed to Ui.button and Ui.hit. The draw
     * method rewrites them on each pass, so they follow the current reward state.
     */
    private var bQty = IntArray(4)
    private var bGlow = IntArray(4)
    private var bVis = IntArray(4)
    private var bName = IntArray(4)
    private var bAnnounce = IntArray(4)
    private var bOne = IntArray(4)
    private var bChance = IntArray(4)
    private var bRankMin = IntArray(4)
    private var bRankMax = IntArray(4)
    private var bEveryone = IntArray(4)
    private var bAlpha = IntArray(4)
    private var bAlphaPct = IntArray(4)
    private var bAddCond = IntArray(4)
    private var bDelete = IntArray(4)
    private var bBack = IntArray(4)

    /** Row geometry for the per-rank condition list drawn under the OneWinner toggle. */
    private var condX = 0
    private var condY = 0
    private var condLabelY = 0   // y of the caption row under the Winners button
    private val condRowH = 18
    private val condVisible = 4   // rows shown before scrolling
    private var showConds = false
    private val condList = RowList(condRowH, condVisible)
    private var condScroll = 0
    private val condRects = ArrayList<Triple<Int, String, IntArray>>() // (index, field, rect)

    override fun method_25426() {
        // Only the panel origin and the two bottom buttons are fixed here. bDelete sits at py +
        // 298 and bBack at px + 214, both 26 below the panel's bottom edge. Every other rectangle
        // is placed during drawing.
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        bDelete = intArrayOf(px + 16, py + panelH - 26, 90, 18)
        bBack = intArrayOf(px + panelW - 16 - 70, py + panelH - 26, 70, 18)
    }

    /**
     * A full-width row: 268 wide (300 - 32), inset 16 from the panel's left edge, 16 high.
     */
    private fun row(y: Int) = intArrayOf(px + 16, y, w, 16)

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25420(g, mouseX, mouseY, delta)
        Ui.panel(g, px, py, panelW, panelH)
        val r = reward()
        // When the reward has been removed, only a notice is drawn and every rectangle keeps its
        // last value.
        if (r == null) {
            g.method_27534(field_22793, Ui.colorize("§c(removed)"), px + panelW / 2, py + 20, 0xFFFFFF)
            return
        }

        // Header: item/coin icon + name
        val isCoin = r.type == "bosscoin"
        val nm: String
        if (isCoin) {
            g.method_25290(BOSSCOIN_TEX, px + 14, py + 10, 0f, 0f, 16, 16, 16, 16)
            nm = "BossCoin"
        } else if (r.type == "pokemon") {
            g.method_27535(field_22793, Ui.colorize("§d✦"), px + 16, py + 14, 0xFFFFFF)
            nm = r.species.ifBlank { "?" }
        } else {
            val st = ClientItems.decode(r.itemNbt)
            if (!st.method_7960()) {
                g.method_51427(st, px + 14, py + 10)
                g.method_51431(field_22793, st, px + 14, py + 10)
            }
            nm = r.displayName.ifBlank { st.method_7964().string }
        }
        // The name is trimmed to 220 pixels so it fits to the right of the 16-pixel icon drawn at
        // px + 14.
        g.method_27535(field_22793, Ui.colorize("§f${Ui.trimEllipsis(field_22793, nm, 220)}"), px + 36, py + 14, 0xFFFFFF)

        Ui.sep(g, px + 14, py + 29, px + panelW - 14)

        // Items only: announce name (blank = auto)
        var ry = py + 34
        if (r.type == "item") {
            bName = row(ry); ry += 22
            Ui.button(
                g, field_22793, bName, "§7Announce name: §f" + r.displayName.ifBlank { "(auto)" },
                mouseX, mouseY
            )
        } else bName = intArrayOf(0, 0, 0, 0)

        // Quantity (amount for bosscoin)
        val qtyLabel = if (isCoin) "§7Amount: §f${r.count}" else "§7Quantity: §f${r.count}"
        bQty = row(ry); ry += 22
        Ui.button(g, field_22793, bQty, qtyLabel, mouseX, mouseY)

        // Pokémon only: Alpha toggle + its chance
        if (r.type == "pokemon") {
            // Two half rows of 131 each (268 / 2 - 3): the first spans px + 16 to px + 147 and the
            // second px + 153 to px + 284, with a 6-pixel gap between them.
            bAlpha = intArrayOf(px + 16, ry, w / 2 - 3, 16)
            bAlphaPct = intArrayOf(px + 16 + w / 2 + 3, ry, w / 2 - 3, 16)
            ry += 22
            Ui.button(
                g, field_22793, bAlpha,
                "§7Alpha: " + if (r.alpha) "§aON" else "§7OFF",
                mouseX, mouseY,
                if (r.alpha) 0xCC6A5A1A.toInt() else 0xFF27272C.toInt()
            )
            // With Alpha on, the percentage is shown grey as 100, and the click handler does not
            // open its editor.
            Ui.button(
                g, field_22793, bAlphaPct,
                if (r.alpha) "§8Alpha %: 100" else "§7Alpha %: §f${r.alphaChance}",
                mouseX, mouseY
            )
        } else {
            bAlpha = intArrayOf(0, 0, 0, 0)
            bAlphaPct = intArrayOf(0, 0, 0, 0)
        }

        // Glow + visibility + announce (not for bosscoin)
        if (!isCoin) {
            bGlow = row(ry); ry += 22
            Ui.button(g, field_22793, bGlow, "§7Glow: §f${r.glowColor}", mouseX, mouseY)
            bVis = row(ry); ry += 22
            val visLabel = if (r.visibleToAll) "§aEveryone sees it" else "§bOnly the owner"
            Ui.button(
                g, field_22793, bVis, "§7Visibility: " + visLabel,
                mouseX, mouseY,
                if (r.visibleToAll) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt()
            )
            // The announce toggle exists only for owner-only rewards; with visibleToAll set it is
            // zeroed.
            if (!r.visibleToAll) {
                bAnnounce = row(ry); ry += 22
                val annLabel = "§7Announce: " + if (r.announce) "§aON (private)" else "§7OFF"
                Ui.button(
                    g, field_22793, bAnnounce, annLabel,
                    mouseX, mouseY,
                    if (r.announce) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt()
                )
            } else bAnnounce = intArrayOf(0, 0, 0, 0)
        } else {
            bGlow = intArrayOf(0, 0, 0, 0); bVis = intArrayOf(0, 0, 0, 0); bAnnounce = intArrayOf(0, 0, 0, 0)
        }

        // Winners mode
        bOne = row(ry); ry += 22   // cycles: per player → one by rank → one random → per player
        val oneLabel = when {
            !r.oneWinner -> "§7Per player (rank range)"
            r.oneWinnerRandom -> "§dOne winner - random"
            else -> "§aOne winner - by rank"
        }
        Ui.button(
            g, field_22793, bOne, "§7Winners: $oneLabel",
            mouseX, mouseY,
            if (r.oneWinner) 0xCC6A5A1A.toInt() else 0xFF27272C.toInt()
        )

        // Cleared before the list lambda refills it, so only rows drawn in this pass can be
        // clicked.
        condRects.clear()
        // Show the per-rank list whenever one-winner is on and NOT in random mode.
        showConds = r.oneWinner && !r.oneWinnerRandom
        // Per-player mode (oneWinner false) alone shows the who, chance and rank-range controls.
        if (!r.oneWinner) {
            // Per player: who qualifies (everyone vs a rank range), chance and rank range.
            bEveryone = row(ry); ry += 22
            Ui.button(
                g, field_22793, bEveryone,
                "§7Who: " + if (r.allRanks) "§aEveryone (any damage dealer)" else "§bBy rank range",
                mouseX, mouseY, if (r.allRanks) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt()
            )
            bChance = row(ry); ry += 22
            Ui.button(g, field_22793, bChance, "§7Chance: §f${fmt(r.chance)}%", mouseX, mouseY)
            if (!r.allRanks) {
                bRankMin = intArrayOf(px + 16, ry, w / 2 - 3, 16)
                bRankMax = intArrayOf(px + 16 + w / 2 + 3, ry, w / 2 - 3, 16)
                ry += 22
                Ui.button(g, field_22793, bRankMin, "§7Rank min: §f${r.rankMin}", mouseX, mouseY)
                Ui.button(g, field_22793, bRankMax, "§7Rank max: §f${r.rankMax}", mouseX, mouseY)
            } else {
                bRankMin = intArrayOf(0, 0, 0, 0); bRankMax = intArrayOf(0, 0, 0, 0)
            }
        }

        if (r.oneWinner && r.oneWinnerRandom) {
            // Random: a single caption hints the behaviour (the % and the button are hidden).
            condLabelY = ry; ry += 12
            g.method_27535(
                field_22793,
                Ui.colorize("§7สุ่ม 1 คนจากทุกคนที่ตีบอส §8(ออกแน่นอน)"),
                px + 16, condLabelY, 0xAAAAAA
            )
        } else if (r.oneWinner) {
            condLabelY = ry; ry += 12
            g.method_27535(
                field_22793, Ui.colorize("§7Per-rank chance §8(rank : %)"),
                px + 16, condLabelY, 0xAAAAAA
            )
            condX = px + 16
            condY = ry
            val cs = r.rankChances
            // The lambda receives each row's index and y, which shadows the outer ry. It draws the
            // rank, chance and delete buttons, then records their rectangles with the row index.
            // Widths: 96 + 4 + 140 + 4 + 18 = 262, which is w - 6, where 140 is cwid = 268 - 6 -
            // 96 - 18 - 8.
            condList.draw(g, cs.size, condX, condY, w - 6, condX + (w - 6) + 2, mouseX, mouseY) { idx, ry, mouseX, mouseY ->
                val rc = cs[idx]
                val rw = 96
                val cwid = w - 6 - rw - 18 - 8
                val rfRect = intArrayOf(condX, ry, rw, 16)
                val chRect = intArrayOf(condX + rw + 4, ry, cwid, 16)
                val xRect = intArrayOf(condX + rw + 4 + cwid + 4, ry, 18, 16)
                // A rank of 0 or below is labelled Everyone, matching the "0 = Everyone" rank
                // editor.
                val rankLabel = if (rc.rank <= 0) "§eEveryone" else "§eRank ${rc.rank}"
                Ui.button(g, field_22793, rfRect, rankLabel, mouseX, mouseY)
                Ui.button(g, field_22793, chRect, "§6${fmt(rc.chance)}%", mouseX, mouseY)
                Ui.button(g, field_22793, xRect, "§c✖", mouseX, mouseY, 0xCC5A1A1A.toInt())
                condRects.add(Triple(idx, "rank", rfRect))
                condRects.add(Triple(idx, "chance", chRect))
                condRects.add(Triple(idx, "del", xRect))
            }
            // Space for all four visible rows (4 × 18 + 2 = 74) is reserved whatever the list
            // size, so the Add button stays at a fixed height.
            ry += condVisible * condRowH + 2
            bAddCond = row(ry); ry += 20
            Ui.button(g, field_22793, bAddCond, "§a+ Add condition", mouseX, mouseY)
        }

        Ui.button(g, field_22793, bDelete, "§cDelete", mouseX, mouseY, 0xCC5A1A1A.toInt())
        Ui.button(g, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(g, mouseX, mouseY, delta)
    }

    /**
     * Whole values print without a decimal part: 5.0 gives "5", while 0.5 stays "0.5".
     */
    private fun fmt(ch: Double): String =
        if (ch == ch.toLong().toDouble()) ch.toLong().toString() else ch.toString()

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        val r = reward() ?: return false
        // Scrolling reaches the list only in one-winner-by-rank mode. The event is reported
        // handled whenever the reward exists.
        if (r.oneWinner && !r.oneWinnerRandom) condList.scrolled(v)
        return true
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        // The condition list gets first claim on drags and releases; the superclass sees them only
        // when the list declines.
        if (condList.dragged(my)) return true
        return super.method_25403(mx, my, b, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (condList.released()) return true
        return super.method_25406(mx, my, b)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (b != 0) return super.method_25402(mx, my, b)
        val r = reward() ?: return super.method_25402(mx, my, b)

        // Clicks handled by the per-rank list itself.
        if (showConds && condList.clicked(mx, my)) return true

        if (!condList.inside(mx, my)) condRects.clear()   // stale row rects never get hit
        val isCoin = r.type == "bosscoin"
        // The announce-name editor is limited to 48 characters, and the trimmed result is stored.
        // Blank means the displayed name falls back to the item's own name.
        if (r.type == "item" && Ui.hit(bName, mx, my)) {
            field_22787?.method_1507(TextInputScreen(this, "Announce name", r.displayName, 48) { r.displayName = it.trim() })
            return true
        }
        if (Ui.hit(bQty, mx, my)) {
            val title = if (isCoin) "Amount" else "Quantity per drop"
            // Non-numeric input leaves count unchanged. A number below 1 is raised to 1, so "0" or
            // "-3" stores 1.
            field_22787?.method_1507(TextInputScreen(this, title, r.count.toString(), 7) { it.toIntOrNull()?.let { n -> r.count = n.coerceAtLeast(1) } }); return true
        }
        if (!isCoin && Ui.hit(bGlow, mx, my)) {
            field_22787?.method_1507(TextInputScreen(this, "Glow colour (#RRGGBB)", r.glowColor, 9) { r.glowColor = it.trim() }); return true
        }
        // Each toggle returns at once, so the new state is laid out by the next draw before any
        // further click is tested.
        if (!isCoin && Ui.hit(bVis, mx, my)) { r.visibleToAll = !r.visibleToAll; return true }
        if (!isCoin && !r.visibleToAll && Ui.hit(bAnnounce, mx, my)) { r.announce = !r.announce; return true }
        if (r.type == "pokemon") {
            if (Ui.hit(bAlpha, mx, my)) { r.alpha = !r.alpha; return true }
            if (!r.alpha && Ui.hit(bAlphaPct, mx, my)) {  // disabled while Alpha is on (rolls 100%)
                // Input is clamped to 0..100, so "150" stores 100. Non-integer input is ignored.
                field_22787?.method_1507(TextInputScreen(this, "Alpha chance % (0-100)", r.alphaChance.toString(), 3) { it.toIntOrNull()?.let { n -> r.alphaChance = n.coerceIn(0, 100) } })
                return true
            }
        }
        // One winner cycles: off → One - by rank → One - random → off.
        if (Ui.hit(bOne, mx, my)) {
            when {
                !r.oneWinner -> { r.oneWinner = true; r.oneWinnerRandom = false }
                !r.oneWinnerRandom -> r.oneWinnerRandom = true
                else -> { r.oneWinner = false; r.oneWinnerRandom = false }
            }
            // Entering one-winner mode ensures at least one condition exists to edit.
            if (r.oneWinner && r.rankChances.isEmpty())
                // The seeded condition is rank 0 (shown as Everyone) with 0.5, which is displayed
                // as 0.5%. This also runs when entering random mode with an empty list.
                r.rankChances.add(RankChance(0, 0.5))
            return true
        }
        // Random mode has no per-player controls.
        if (r.oneWinner && r.oneWinnerRandom) {
            // (rank rows are hidden; only Delete and Back below apply)
        } else if (r.oneWinner) {
            // Per-rank condition list (only shown in one winner + by-rank mode).
            if (Ui.hit(bAddCond, mx, my)) {
                r.rankChances.add(RankChance(0, 0.5)); return true
            }
            // Row rectangles from the last draw are scanned in order. The first hit decides, and
            // the loop returns, so a removal never leaves it iterating over shifted indices.
            for ((idx, field, rect) in condRects) {
                if (!Ui.hit(rect, mx, my)) continue
                // A row index no longer in rankChances still consumes the click without acting.
                val rc = r.rankChances.getOrNull(idx) ?: return true
                when (field) {
                    "rank" -> field_22787?.method_1507(TextInputScreen(this, "Rank (0 = Everyone)", rc.rank.toString(), 6) { it.toIntOrNull()?.let { n -> rc.rank = n.coerceAtLeast(0) } })
                    "chance" -> field_22787?.method_1507(TextInputScreen(this, "Chance % (0.01-100)", fmt(rc.chance), 8) { it.toDoubleOrNull()?.let { n -> rc.chance = n.coerceIn(0.0, 100.0) } })
                    "del" -> r.rankChances.removeAt(idx)
                }
                return true
            }
        } else {
            // Per player: who (everyone vs rank range), drop chance and rank range.
            if (Ui.hit(bEveryone, mx, my)) { r.allRanks = !r.allRanks; return true }
            if (Ui.hit(bChance, mx, my)) {
                // This chance has a floor of 0.01, so entering "0" stores 0.01.
                field_22787?.method_1507(TextInputScreen(this, "Drop chance % (0.01-100)", fmt(r.chance), 8) { it.toDoubleOrNull()?.let { n -> r.chance = n.coerceIn(0.01, 100.0) } }); return true
            }
            if (!r.allRanks && Ui.hit(bRankMin, mx, my)) {
                // Both rank bounds are raised to at least 1. They are clamped independently, so
                // nothing here keeps rankMin at or below rankMax.
                field_22787?.method_1507(TextInputScreen(this, "Rank min (1 = top damage)", r.rankMin.toString(), 6) { it.toIntOrNull()?.let { n -> r.rankMin = n.coerceAtLeast(1) } }); return true
            }
            if (!r.allRanks && Ui.hit(bRankMax, mx, my)) {
                field_22787?.method_1507(TextInputScreen(this, "Rank max (e.g. 5 or 9999)", r.rankMax.toString(), 6) { it.toIntOrNull()?.let { n -> r.rankMax = n.coerceAtLeast(1) } }); return true
            }
        }
        if (Ui.hit(bDelete, mx, my)) {
            val rewards = ClientBoss.config.bosses.getOrNull(bossIdx)?.rewards
            // Removal happens only while rewardIdx is still a valid index. Control then returns to
            // the parent either way.
            if (rewards != null && rewardIdx in rewards.indices) rewards.removeAt(rewardIdx)
            field_22787?.method_1507(parent); return true
        }
        // Back switches to the parent directly, without the sendSave call made in method_25419.
        if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        return super.method_25402(mx, my, b)
    }

    override fun method_25419() {
        // Save the edited config, then return to the parent screen.
        ClientBoss.sendSave()
        field_22787?.method_1507(parent)
    }

    override fun method_25421() = false

    companion object {
        /**
         * Texture for the BossCoin header icon, drawn as a 16 × 16 image.
         */
        private val BOSSCOIN_TEX = class_2960.method_60655("solrovio", "textures/gui/bosscoin.png")
    }
}
