/*
 * Shows one boss's rewards as a panel of cards, parsed from a JSON list. The position fields must
 * be computed in method_25426 before drawing, because method_25394 reads them to place the panel,
 * the subtitle and a clipped five-column grid. GridScroller picks which rows are drawn and their
 * pixel offset. The wheel, drag, release and left-click handlers send input to that scroller
 * first, before the close button. Each card's accent colour comes from a rarity tier set by its
 * chance or its oneWinner flag.
 */
package dev.solrovio.client.screens

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dev.solrovio.client.ClientItems
import dev.solrovio.config.BossReward
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.UiAutoScale

import java.math.BigDecimal
import java.math.RoundingMode

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * A fully client-rendered reward preview for a boss, drawn from the
 * serialized reward list passed in as JSON.
 */
@Environment(EnvType.CLIENT)
class RewardCardScreen(
    private val bossId: String,
    private val bossName: String,
    rewardsJson: String
) : class_437(class_2561.method_43470("Boss Rewards")), UiAutoScale {

    /**
     * If the JSON is malformed or parses to null, the list is empty, so the screen shows the
     * no-rewards message instead of throwing.
     */
    private val rewards: List<BossReward> = try {
        Gson().fromJson(rewardsJson, object : TypeToken<List<BossReward>>() {}.type) ?: emptyList()
    } catch (_: Exception) {
        emptyList()
    }

    private val cols = 5
    private val visRows = 2
    private val cardW = 80
    private val cardH = 106
    private val gap = 8
    /**
     * With these values the grid is 5*80+4*8 = 432 wide and 2*106+8 = 220 tall.
     */
    private val gridW = cols * cardW + (cols - 1) * gap
    private val gridH = visRows * cardH + (visRows - 1) * gap
    /**
     * The panel is 432+36 = 468 wide. The grid sits 14px in from the left, which leaves room on
     * the right for the scrollbar drawn 4px past the grid. The height is 42+220+38 = 300.
     */
    private val panelW = gridW + 28 + 8
    private val panelH = 42 + gridH + 38
    private var px = 0
    private var py = 0
    private var gridX = 0
    private var gridY = 0
    /**
     * Holds x, y, width and height. Ui.button draws the button from it and Ui.hit tests clicks
     * against it.
     */
    private var bClose = IntArray(4)

    override fun uiNeedW() = 480
    override fun uiNeedH() = 310

    /**
     * Each scroll row spans one card height plus the gap, 114px.
     */
    private val bar = GridScroller(cols, visRows, cardH + gap)

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        gridX = px + 14
        gridY = py + 42
        // A 90px-wide button, centred horizontally, 26px above the panel's bottom edge.
        bClose = intArrayOf(px + panelW / 2 - 45, py + panelH - 26, 90, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(c, mouseX, mouseY, partialTick)

        GameUi.panel(c, px, py, panelW, panelH)
        GameUi.title(c, field_22793, "BOSS REWARDS", px + panelW / 2, py + 8)

        // Turns &-style colour and format codes into § codes so that Ui.colorize renders them.
        val name = bossName.replace(Regex("&([0-9a-fk-orA-FK-OR])"), "§$1")
        val sub = Ui.colorize("${Ui.trimEllipsis(field_22793, name, panelW - 120)} §8· §7${rewards.size} รางวัล")
        c.method_51439(field_22793, sub, px + (panelW - field_22793.method_27525(sub)) / 2, py + 27, 0xFFFFFF, false)

        if (rewards.isEmpty()) {
            GameUi.well(c, gridX - 3, gridY - 3, gridW + 6, gridH + 6)
            GameUi.centerText(c, field_22793, "บอสตัวนี้ยังไม่มีรางวัล", gridX, gridY, gridW, gridH, 0x8A8A92)
        } else {
            bar.update(rewards.size)
            // Outside the grid viewport, -1 is passed as the mouse position, so a card scrolled
            // past the clip edge cannot show a hover highlight.
            val hovered = mouseX in gridX until gridX + gridW && mouseY in gridY until gridY + gridH
            // Clip the cards to the well; the scrolled row may be partially
            // above/below the viewport.
            c.method_44379(gridX - 1, gridY - 1, gridX + gridW + 1, gridY + gridH + 1)
            // The loop covers visRows+1 rows, because a sub-pixel offset can leave a third row
            // partly visible. The scissor above hides what overflows.
            for (r in 0..visRows) for (col in 0 until cols) {
                // For example, with firstRow 1, r 2 and col 3, the index is (1+2)*5+3 = 18.
                val idx = (bar.firstRow + r) * cols + col
                if (idx >= rewards.size) continue
                drawCard(c, gridX + col * (cardW + gap),
                    gridY + r * (cardH + gap) - bar.subPx, rewards[idx],
                    if (hovered) mouseX else -1, if (hovered) mouseY else -1)
            }
            // Pops the scissor pushed before the loop, so later drawing is not clipped.
            c.method_44380()
            bar.render(c, gridX + gridW + 4, gridY, gridH, mouseX, mouseY)
        }

        Ui.button(c, field_22793, bClose, "Close", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, partialTick)
    }

    /**
     * Tiers run from 4 down to 0. A chance of 3.0 gives tier 3, and 60.0 gives tier 0. Any
     * oneWinner reward is tier 4 whatever its chance.
     */
    private fun rarity(r: BossReward) = when {
        r.oneWinner -> 4
        r.chance <= 1.0 -> 4
        r.chance <= 5.0 -> 3
        r.chance <= 20.0 -> 2
        r.chance <= 50.0 -> 1
        else -> 0
    }

    private fun rarityColor(g: Int): Int = when (g) {
        // Each colour is ORed with a full alpha byte, so the accent is drawn opaque.
        4 -> 0xF2C94C; 3 -> 0xA45FD6; 2 -> 0x4F9FE0; 1 -> 0x4CC94C
        else -> 0x8A8A92
    } or 0xFF000000.toInt()

    private fun drawCard(c: class_332, x: Int, y: Int, r: BossReward, mx: Int, my: Int) {
        val hov = mx in x until x + cardW && my in y until y + cardH
        val tint = rarityColor(rarity(r))

        GameUi.inset(c, x, y, cardW, cardH, hov)
        // Rarity accent strip across the top edge.
        GameUi.soft(c, x + 1, y + 1, x + cardW - 1, y + 5, tint, 1.1f, 0.85f)

        // Icon well (the item-slot look).
        val wx = x + 8; val wy = y + 10; val ww = cardW - 16; val wh = 48
        GameUi.well(c, wx, wy, ww, wh)
        // The 16px icon is scaled 2.5 times to 40px. For an 80px card, sx is x+20, which centres
        // it.
        val sx = x + (cardW - 40).toFloat() / 2; val sy = wy + (wh - 40).toFloat() / 2
        when (r.type) {
            "pokemon" -> GameUi.centerText(c, field_22793, "◆", wx, wy, ww, wh, 0xD77BFF)
            "bosscoin" -> {
                // The pose is pushed before the translate and scale and popped after, so the
                // scaling does not affect later drawing.
                val pp = c.method_51448(); pp.method_22903()
                pp.method_46416(sx, sy, 0f); pp.method_22905(2.5f, 2.5f, 1f)
                c.method_25290(BOSSCOIN_TEX, 0, 0, 0f, 0f, 16, 16, 16, 16)
                pp.method_22909()
            }
            else -> {
                // If the decoded stack reports empty, a grey question mark is drawn in its place.
                val st = ClientItems.decode(r.itemNbt)
                if (!st.method_7960()) {
                    val pp = c.method_51448(); pp.method_22903()
                    pp.method_46416(sx, sy, 0f); pp.method_22905(2.5f, 2.5f, 1f)
                    c.method_51427(st, 0, 0); pp.method_22909()
                } else GameUi.centerText(c, field_22793, "?", wx, wy, ww, wh, 0x8A8A92)
            }
        }

        // Items without a display name use the decoded stack's own name.
        val drawName = when (r.type) {
            "pokemon" -> r.species.replaceFirstChar { it.uppercase() }
            "bosscoin" -> "BossCoin"
            else -> r.displayName.ifBlank { ClientItems.decode(r.itemNbt).method_7964().string }
        }
        // A count suffix is added only when count exceeds 1. The full label is trimmed to 74px.
        GameUi.centerText(c, field_22793, Ui.trimEllipsis(field_22793, Ui.plain(drawName) + if (r.count > 1) " x${r.count}" else "", cardW - 6),
            x, y + 62, cardW, 9, if (hov) 0xF2C94C else 0xFFFFFF)

        // Chance pill with a tiny glow behind it.
        val pw = cardW - 18; val pxl = x + 9; val pyl = y + 75
        GameUi.soft(c, pxl, pyl, pxl + pw, pyl + 13, GameUi.shade(0xFFF2C94C.toInt(), 0.28f), 1.15f, 0.85f)
        GameUi.frame(c, pxl, pyl, pw, 13, 0xFFC99A2E.toInt())
        val tag = when {
            r.oneWinner && r.oneWinnerRandom -> "สุ่ม 1 คน"
            r.oneWinner -> "Special"
            else -> pct(r.chance)
        }
        GameUi.centerText(c, field_22793, Ui.trimEllipsis(field_22793, tag, pw - 4), pxl, pyl, pw, 13, 0xF2C94C)

        val sub = when {
            r.oneWinner && r.oneWinnerRandom -> "ทุกคนที่ตีบอส"
            r.oneWinner -> "1 winner"
            r.allRanks -> "Everyone"
            else -> "Rank ${r.rankMin}-${r.rankMax}"
        }
        GameUi.centerText(c, field_22793, Ui.trimEllipsis(field_22793, sub, cardW - 6), x, y + 91, cardW, 9, 0x8A8A92)
    }

    /**
     * For 5.0 this gives "5%". For 2.5, setScale gives 2.500, which is stripped to "2.5%". A value
     * such as 0.12345 rounds half-up to "0.123%".
     */
    private fun pct(v: Double): String {
        val s = if (v == v.toLong().toDouble()) v.toLong().toString()
        else BigDecimal(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        return "$s%"
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // The wheel event is always reported as handled.
        bar.scrolled(v); return true
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        bar.dragged(my) || super.method_25403(mx, my, b, dx, dy)

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        bar.released() || super.method_25406(mx, my, b)

    /**
     * Only the left button is handled here. The scroller is checked first, so a click it claims
     * never reaches the close button.
     */
    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            if (bar.clicked(mx, my)) return true
            if (Ui.hit(bClose, mx, my)) { method_25419(); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25419() {
        // The sound plays before super performs the close.
        BossSounds.closeMenu()
        super.method_25419()
    }

    override fun method_25421() = false

    companion object {
        /**
         * The texture is drawn as a 16x16 region of a 16x16 image, then scaled up by the pose.
         */
        private val BOSSCOIN_TEX: class_2960 =
            class_2960.method_60655("solrovio", "textures/gui/bosscoin.png")
    }
}
