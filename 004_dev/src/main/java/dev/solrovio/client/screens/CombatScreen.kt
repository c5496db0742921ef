/*
 * Edits the combat settings of one boss, the entry at bossIdx in ClientBoss.config.bosses. Init
 * centres the panel, lays out the button rectangles and asks ClientBoss for the legal options for
 * the boss's species and form. Render reads the current boss values each frame to build the
 * labels. Clicks either open ListPickScreen or MovesScreen, whose callbacks write straight into
 * the same boss object, or toggle smartAi in place. Nothing is sent until Back or close calls
 * ClientBoss.sendSave, so every edit made here and in the pickers goes out together.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437
import net.minecraft.class_332

/**
 * Combat config — Nature, Ability, Moves and the Smart AI toggle
 * (moves are picked in MovesScreen).
 */
@Environment(EnvType.CLIENT)
class CombatScreen(
    private val parent: class_437,
    private val bossIdx: Int
) : class_437(class_2561.method_43470("Combat")), UiAutoScale {

    private val panelW = 300
    private val panelH = 210
    private var px = 0
    private var py = 0
    /**
     * Inner width after a 16 px margin on each side, 300 - 32 = 268.
     */
    private val w get() = panelW - 32

    /**
     * Each rectangle is [x, y, width, height], passed to Ui.button for drawing and Ui.hit for
     * clicks; all zeros until init runs.
     */
    private var bNature = IntArray(4)
    private var bAbility = IntArray(4)
    private var bMoves = IntArray(4)
    private var bAi = IntArray(4)
    private var bBack = IntArray(4)

    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    /**
     * Null when bossIdx falls outside the list; render and click handling then take their fallback
     * paths.
     */
    private fun boss() = ClientBoss.config.bosses.getOrNull(bossIdx)

    override fun method_25426() {
        // Centres the panel, so a 400 px wide screen gives px = (400 - 300) / 2 = 50.
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        bNature = intArrayOf(px + 16, py + 36, w, 16)
        bAbility = intArrayOf(px + 16, py + 60, w, 16)
        bMoves = intArrayOf(px + 16, py + 84, w, 16)
        bAi = intArrayOf(px + 16, py + 108, w, 16)
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
        // Runs on every init, including when this screen is shown again after a picker closes.
        boss()?.let { ClientBoss.requestLegal(it.species, it.form) }
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(ctx, mx, my, delta)
        Ui.panel(ctx, px, py, panelW, panelH)
        // With no boss at this index, return to the parent screen and draw nothing more.
        val b = boss() ?: run { field_22787?.method_1507(parent); return }
        Ui.title(ctx, field_22793, Ui.colorize("§f⚔ Combat §7(${b.species})"), px + panelW / 2, py + 12, 0xFFFFFF)

        // A blank nature shows as "Random"; otherwise only the first letter is capitalised, so
        // "adamant" becomes "Adamant".
        val nature = b.nature.ifBlank { "Random" }.replaceFirstChar { it.uppercase() }
        Ui.button(ctx, field_22793, bNature, "§7Nature: §f$nature", mx, my)
        val ability = b.ability.ifBlank { "Default" }
        Ui.button(ctx, field_22793, bAbility, "§7Ability: §f${ClientBoss.prettify(ability)}", mx, my)
        // An empty move list shows "Auto"; otherwise the labels are joined and trimmed to w - 60 =
        // 208 px so they fit after the "Moves:" prefix.
        val moves = if (b.moves.isEmpty()) "Auto" else
            Ui.trimEllipsis(field_22793, b.moves.joinToString(", ") { ClientBoss.moveLabel(it) }, w - 60)
        Ui.button(ctx, field_22793, bMoves, "§7Moves: §f$moves", mx, my)
        // The background colour passed to the button changes with the toggle state.
        Ui.button(ctx, field_22793, bAi,
            "§7Smart AI: ${if (b.smartAi) "§aON" else "§cOFF"}", mx, my, if (b.smartAi) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt())

        ctx.method_27535(field_22793,
            Ui.colorize("§8Smart AI = ใช้สกิลที่ทำดาเมจมากสุด/ทับจุดอ่อนก่อน"),
            px + 16, py + 132, 0x888888)
        Ui.button(ctx, field_22793, bBack, "§7‹ Back", mx, my)
        super.method_25394(ctx, mx, my, delta)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // Without a boss, the click falls through to default handling.
            val b = boss() ?: return super.method_25402(mx, my, button)
            when {
                Ui.hit(bNature, mx, my) -> {
                    // The empty key comes first and stands for random. The picker gets this screen
                    // as its parent and writes the chosen key into b.nature.
                    val opts = listOf("" to "Random (default)") +
                        ClientBoss.natures.map { it to (it.replaceFirstChar { c -> c.uppercase() }) }
                    field_22787?.method_1507(ListPickScreen(this, "Nature", opts, b.nature) { b.nature = it })
                    return true
                }
                Ui.hit(bAbility, mx, my) -> {
                    // The empty key means the form's default ability; the other entries come from
                    // ClientBoss.legalAbilities.
                    val opts = listOf("" to "Default for form") +
                        ClientBoss.legalAbilities.map { it to ClientBoss.prettify(it) }
                    field_22787?.method_1507(ListPickScreen(this, "Ability", opts, b.ability) { b.ability = it })
                    return true
                }
                Ui.hit(bMoves, mx, my) -> {
                    field_22787?.method_1507(MovesScreen(this, bossIdx))
                    return true
                }
                // Only flips the local value; it is sent with the save on exit.
                Ui.hit(bAi, mx, my) -> { b.smartAi = !b.smartAi; return true }
                Ui.hit(bBack, mx, my) -> {
                    // Saving before the screen switch sends this screen's edits and the pickers'
                    // edits together.
                    ClientBoss.sendSave()
                    field_22787?.method_1507(parent)
                    return true
                }
            }
        }
        return super.method_25402(mx, my, button)
    }

    /**
     * Closing also saves, so both ways out send the changes.
     */
    override fun method_25419() {
        ClientBoss.sendSave()
        field_22787?.method_1507(parent)
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false
}
