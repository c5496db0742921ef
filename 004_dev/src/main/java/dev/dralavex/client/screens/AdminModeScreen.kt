/*
 * Shows a menu of five buttons, each paired with a function that builds the screen it opens.
 * Render draws the buttons, and the click handler tests the same rectangles in the same order. The
 * four admin screens get this menu as their parent and are created fresh on every click, while
 * Back reopens the screen this menu was given.
 */
package dev.dralavex.client.screens

import dev.dralavex.network.ClosePassPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Admin menu of the pass (opened from the board's Admin button): one button per admin screen. */
@Environment(EnvType.CLIENT)
class AdminModeScreen(private val parent: class_437) : class_437(class_2561.method_43470("Pass Admin")) {

    private val panelW = 200
    private val panelH = 150
    private var panelX = 0; private var panelY = 0
    private val entries: List<Pair<String, () -> class_437>> = listOf(
        "§fQuests" to { AdminQuestScreen(this) },
        "§fRewards" to { RewardSettingScreen(this) },
        "§fPlayers" to { PlayersScreen(this) },
        "§fHistory" to { AdminHistoryScreen(this) },
        "§7Back" to { parent },
    )

    override fun method_25426() {
        // Computed at init, which runs again on resize, so the panel stays centered.
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
    }

    /**
     * Row i starts 30 + 22i below the panel top and is 18 high; the fifth row ends at 136, inside
     * the 150-high panel.
     */
    private fun rect(i: Int) = intArrayOf(panelX + 20, panelY + 30 + i * 22, panelW - 40, 18)

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, panelX, panelY, panelW, panelH)
        context.method_27534(field_22793, Ui.colorize("§6§lPass Admin"), panelX + panelW / 2, panelY + 12, 0xFFFFFF)
        entries.forEachIndexed { i, (label, _) ->
            val r = rect(i)
            Ui.button(context, field_22793, r[0], r[1], r[2], r[3], label, mouseX, mouseY)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) entries.forEachIndexed { i, (_, open) ->
            val r = rect(i)
            // The left and top edges count as inside; the right and bottom edges do not.
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                PassSounds.click(); field_22787?.method_1507(open()); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Runs when this screen itself is closed. Choosing an entry swaps screens instead, so the
     * close sound and the server notice come only from here.
     */
    override fun method_25419() { PassSounds.closeMenu(); ClientPlayNetworking.send(ClosePassPayload()); super.method_25419() }
    override fun method_25421() = false
}
