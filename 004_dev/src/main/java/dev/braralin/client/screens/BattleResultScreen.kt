/*
 * Shows the outcome of the last ranked battle from the values held in ClientRankState, read again
 * on every frame, so a later sync changes what is drawn. Rendering fills a centred panel and
 * records where the Close button landed. The click handler then tests that rectangle: a left click
 * inside it plays the click sound and closes the screen.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientRankState
import dev.braralin.client.RankIcons
import dev.braralin.client.RankSounds
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Result of the last ranked battle: win/loss/draw, both names, point change and the new tier. */
@Environment(EnvType.CLIENT)
class BattleResultScreen : class_437(class_2561.method_43470("Battle Result")), RankScreen {

    /**
     * The fixed panel size that every position below is offset from.
     */
    private val panelW = 260; private val panelH = 170
    /**
     * Set during screen setup, which runs again on each resize, so the panel stays centred; e.g. a
     * width of 427 gives panelX = (427 - 260) / 2 = 83.
     */
    private var panelX = 0; private var panelY = 0
    /**
     * Left, top, right and bottom of the Close button as drawn in the last frame; before the first
     * frame it has no area, so no click can match it.
     */
    private var closeRect = IntArray(4)

    override fun method_25426() {
        super.method_25426()
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        val s = ClientRankState
        val myName = class_310.method_1551().field_1724?.method_5477()?.string ?: ""
        // The draw flag is checked first, so a draw never reads as VICTORY even when the winner
        // name equals this player's name.
        val (head, color) = when {
            s.lastResultIsDraw -> "DRAW" to 0xC8C8CC
            s.lastResultWinnerName == myName -> "VICTORY" to 0x55FF55
            else -> "DEFEAT" to 0xFF5555
        }
        GameUi.centerText(ctx, field_22793, head, panelX, panelY + 10, panelW, 12, color, shadow = true, scale = 2f)
        val line = if (s.lastResultIsDraw) "§f${s.lastResultWinnerName} §7เสมอ §f${s.lastResultLoserName}"
                   else "§a${s.lastResultWinnerName} §7ชนะ §c${s.lastResultLoserName}"
        GameUi.centerText(ctx, field_22793, line, panelX, panelY + 36, panelW, 9, 0xFFFFFF)
        val change = s.lastResultPointChange
        GameUi.centerText(ctx, field_22793, if (change >= 0) "§a+$change แต้ม" else "§c$change แต้ม", panelX, panelY + 50, panelW, 9, 0xFFFFFF)

        // New tier: badge, name and points (out of 100 below Master).
        val tier = s.lastResultNewTier.coerceIn(0, 4)
        // The 28 px badge is centred by shifting half its size, 14, left of the panel's middle.
        RankIcons.draw(ctx, tier, panelX + panelW / 2 - 14, panelY + 66, 28)
        // Below Master the points are shown against the 100 cap; e.g. tier 2 with 37 points gives
        // "37/100", while tier 4 with 250 gives just "250".
        val pts = if (tier < 4) "${s.lastResultNewPoints}/100" else "${s.lastResultNewPoints}"
        GameUi.centerText(ctx, field_22793, "${s.TIER_NAMES[tier]} · $pts", panelX, panelY + 98, panelW, 9, s.TIER_COLORS[tier])

        closeRect = GameUi.button(ctx, field_22793, panelX + (panelW - 120) / 2, panelY + panelH - 32, 120, 20, "Close", GameUi.Style.PRIMARY, mouseX, mouseY)
        // Called after the panel so any child widgets draw on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val r = closeRect
        // Half-open test against the rectangle from the last render: the right and bottom edges
        // are outside.
        if (button == 0 && mouseX >= r[0] && mouseX < r[2] && mouseY >= r[1] && mouseY < r[3]) {
            RankSounds.click(); method_25419(); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421() = false
}
