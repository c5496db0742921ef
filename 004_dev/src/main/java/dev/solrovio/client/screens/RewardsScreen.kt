/*
 * Shows and edits the reward list of one boss in ClientBoss.config, chosen by bossIdx.
 * method_25426 centres a fixed 320×240 panel and derives the list and button rectangles from it.
 * method_25394 then draws each reward row through the lazily built RowList and records each drawn
 * row's rectangle in rowRects. Clicks go first to the list, then to the Back, add-item and
 * add-coin buttons, and last to those recorded rows; each add or row click opens RewardEditScreen
 * on a reward index. Leaving through Back or method_25419 sends the save before returning to
 * parent.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.client.ClientItems
import dev.solrovio.config.BossReward
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/** Boss reward list editor. */
@Environment(EnvType.CLIENT)
class RewardsScreen(private val parent: class_437, private val bossIdx: Int) :
    class_437(class_2561.method_43470("Rewards")), UiAutoScale {

    /**
     * Fixed panel size; every position below is derived from it in method_25426.
     */
    private val panelW = 320; private val panelH = 240
    private var px = 0; private var py = 0

    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    /**
     * getOrNull gives null for a bossIdx outside the boss list. Drawing then treats it as an empty
     * list, and both add buttons do nothing.
     */
    private fun rewards() = ClientBoss.config.bosses.getOrNull(bossIdx)?.rewards

    private var listX = 0; private var listY = 0; private var listW = 0
    private val rowH = 20; private var visibleRows = 0
    private var scroll = 0
    private var bAdd     = IntArray(4)
    private var bAddCoin = IntArray(4)
    private var bBack    = IntArray(4)
    // per-row [x,y,w,h] for click-to-edit
    private val rowRects = ArrayList<Pair<Int, IntArray>>()  // reward index to rect
    /**
     * The lazy delegate reads visibleRows only on first use, so that use must come after
     * method_25426. With panelH 240 and rowH 20 it gets (240-32-40)/20 = 8 rows, and later layout
     * passes never rebuild it.
     */
    private val rl by lazy { RowList(rowH, visibleRows) }

    override fun method_25426() {
        // Centres the panel; a width of 854 gives px = (854-320)/2 = 267.
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        // listW is 320-32-6 = 282, leaving room for the list's second x, listX+listW+2, passed to
        // rl.draw.
        listX = px + 16; listY = py + 32; listW = panelW - 32 - 6
        visibleRows = (panelH - 32 - 40) / rowH
        // All three buttons sit 26 px above the panel bottom; the coin button starts 96 px after
        // the 90-wide item button, leaving a 6 px gap.
        bAdd     = intArrayOf(px + 16, py + panelH - 26, 90, 18)
        bAddCoin = intArrayOf(px + 16 + 96, py + panelH - 26, 100, 18)
        bBack    = intArrayOf(px + panelW - 16 - 64, py + panelH - 26, 64, 18)
    }

    override fun method_25394(c: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(c, mx, my, pt)
        drawGlassPanel(c)
        val tr = field_22793
        Ui.title(c, tr, Ui.colorize("§fBoss Rewards"), px + panelW / 2, py + 12, 0xFFFFFF)

        // Rebuilt every frame, so it holds only the rows drawn last frame, which is what the click
        // loop matches against.
        rowRects.clear()
        val rws = rewards() ?: emptyList()
        rl.draw(c, rws.size, listX, listY, listW, listX + listW + 2, mx, my) { i, y, rx, ry ->
                val r = rws[i]
                // Hover covers rowH-2 = 18 px, the same height as the inset and the stored rect,
                // leaving a 2 px gap between rows.
                val hov = rx in listX..(listX + listW) && ry in y..(y + rowH - 2)
                GameUi.inset(c, listX, y, listW, rowH - 2, hov)
                // type icon / image
                when (r.type) {
                    "pokemon"  -> c.method_27535(field_22793, Ui.colorize("§d✦"), listX + 4, y + 6, 0xFFFFFF)
                    "bosscoin" -> c.method_25290(BOSSCOIN_TEX, listX + 2, y + 1, 0f, 0f, 16, 16, 16, 16)
                    else -> {
                        val st = ClientItems.decode(r.itemNbt)
                        if (!st.method_7960()) { c.method_51427(st, listX + 2, y + 1); c.method_51431(field_22793, st, listX + 2, y + 1) }
                    }
                }
                val name = when (r.type) {
                    "pokemon"  -> r.species.ifBlank { "?" }
                    "bosscoin" -> "BossCoin"
                    else -> r.displayName.ifBlank { ClientItems.decode(r.itemNbt).method_7964().string }
                }
                // Coin rewards get no visibility tag.
                val vis  = if (r.type == "bosscoin") "" else if (r.visibleToAll) "  §aEveryone" else "  §bSelf"
                // The order matters: oneWinner with oneWinnerRandom beats oneWinner, which beats
                // allRanks. Otherwise a rank range shows, e.g. ranks 1-3 at chance 50.0 read "rank
                // 1-3  50%".
                val cond = if (r.oneWinner && r.oneWinnerRandom) "§dRandom 1"
                           else if (r.oneWinner) "§dOne winner"
                           else if (r.allRanks) "§aEveryone §6${fmtChance(r.chance)}%"
                           else "§erank ${r.rankMin}-${r.rankMax}  §6${fmtChance(r.chance)}%"
                c.method_27535(field_22793, Ui.colorize("§f${Ui.trimEllipsis(field_22793, name, 120)} §7x${r.count}  $cond$vis"),
                             listX + 22, y + 6, 0xFFFFFF)
                // i is the reward index, not the on-screen slot, so a click still opens the right
                // reward after scrolling.
                rowRects.add(i to intArrayOf(listX, y, listW, rowH - 2))
        }

        // ── empty state ──────────────────────────────────────────────────────
        if (rws.isEmpty())
            c.method_27535(field_22793, Ui.colorize("§8(no rewards — click Add Item)"), listX + 4, listY + 4, 0xAAAAAA)

        Ui.button(c, tr, bAdd,     "§a+ Item",     mx, my, 0xCC1F4D1F.toInt())
        Ui.button(c, tr, bAddCoin, "§6+ BossCoin", mx, my, 0xCC6A5A1A.toInt())
        Ui.button(c, tr, bBack,    "§7‹ Back",     mx, my)

        super.method_25394(c, mx, my, pt)
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        rl.dragged(my) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        rl.released() || super.method_25406(mx, my, b)

    /**
     * Drops a zero fraction: 25.0 gives "25", 12.5 gives "12.5".
     */
    private fun fmtChance(ch: Double) = if (ch == ch.toLong().toDouble()) ch.toLong().toString() else ch.toString()

    override fun method_25421() = false

    private fun drawGlassPanel(c: class_332) {
        Ui.panel(c, px, py, panelW, panelH)
    }

    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        rl.scrolled(vAmt); return true
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // The list's own handling takes the click before any button or row.
            if (rl.clicked(mx, my)) return true
            // clicks outside the list drop the stored row rects
            if (!rl.inside(mx, my)) rowRects.clear()
            val rws = rewards()

            if (Ui.hit(bBack, mx, my)) { ClientBoss.sendSave(); field_22787?.method_1507(parent); return true }
            if (Ui.hit(bAdd, mx, my) && rws != null) {
                // The callback appends the picked item, then opens RewardEditScreen on rws.size -
                // 1, which is the index just appended.
                field_22787?.method_1507(AddItemScreen(this) { nbt, name ->
                    rws.add(BossReward("item", itemNbt = nbt, displayName = name))
                    // open the new reward's settings right away
                    field_22787?.method_1507(RewardEditScreen(this, bossIdx, rws.size - 1))
                })
                return true
            }
            if (Ui.hit(bAddCoin, mx, my) && rws != null) {
                // A coin reward needs no picker; it starts at count 5 and goes straight to its
                // editor.
                rws.add(BossReward("bosscoin", count = 5))
                field_22787?.method_1507(RewardEditScreen(this, bossIdx, rws.size - 1))
                return true
            }
            // Uses the rects from the last draw, and finds nothing if the click was outside the
            // list.
            for ((i, rect) in rowRects) {
                if (Ui.hit(rect, mx, my)) {
                    field_22787?.method_1507(RewardEditScreen(this, bossIdx, i))
                    return true
                }
            }
        }
        return super.method_25402(mx, my, button)
    }

    /**
     * Does the same as the Back button: save, then return to parent.
     */
    override fun method_25419() { ClientBoss.sendSave(); field_22787?.method_1507(parent) }

    companion object {
         /**
          * Drawn as the whole 16×16 texture in the row icon slot.
          */
         private val BOSSCOIN_TEX: class_2960 = class_2960.method_60655("solrovio", "textures/gui/bosscoin.png")
    }
}
