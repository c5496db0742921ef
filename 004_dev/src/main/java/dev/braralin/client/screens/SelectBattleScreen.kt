/*
 * Shows both teams for the select phase from ClientRankState, which a sync may change between
 * frames. Each frame draws the countdown and then two six-slot rows through drawTeam, which also
 * reports the Pokémon under the cursor. The Ready button follows, and its rectangle is kept for
 * the click handler. The hovered Pokémon's tooltip is drawn last. Clicking Ready sends a
 * SelectReadyPayload with the flipped flag and sets the local flag at once.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientPokemonData
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankSounds
import dev.braralin.network.SelectReadyPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Team preview before a ranked battle: both teams, the opponent's name, the select countdown and
 * both ready flags. Ready toggles, like the match-found Ready.
 */
@Environment(EnvType.CLIENT)
class SelectBattleScreen : class_437(class_2561.method_43470("Select Battle")), RankScreen {

    private val panelW = 300; private val panelH = 230
    private var panelX = 0; private var panelY = 0
    private val iconSize = 32; private val iconPad = 8
    /**
     * Taken when this screen object is built, so a screen created later counts down from the full
     * selectTimerSeconds again.
     */
    private val openedAt = System.currentTimeMillis()
    private var readyRect = IntArray(4)

    override fun method_25426() {
        super.method_25426()
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
    }

    /** Seconds left of the select phase, counted from when this screen opened. */
    private fun secondsLeft(): Long =
        (ClientRankState.selectTimerSeconds - (System.currentTimeMillis() - openedAt) / 1000L).coerceAtLeast(0L)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        GameUi.title(ctx, field_22793, "SELECT BATTLE", panelX + panelW / 2, panelY + 8)
        // Whole seconds left; e.g. a 60 s timer opened 12.5 s ago gives 60 - 12 = 48, because
        // integer division drops the partial second. The value never falls below 0.
        val left = secondsLeft()
        // The countdown turns red at 10 seconds or fewer.
        GameUi.centerText(ctx, field_22793, "§7vs §f${ClientRankState.selectOpponentName} §8· ${if (left <= 10) "§c" else "§e"}${left}s",
            panelX, panelY + 24, panelW, 9, 0xFFFFFF)

        var hovered: ClientPokemonData? = null
        // The elvis keeps an earlier hover when this team reports none.
        hovered = drawTeam(ctx, "ทีมของคุณ", ClientRankState.selectMyPokemon, ClientRankState.mySelectReady, panelY + 40, mouseX, mouseY) ?: hovered
        // The opponent's row sits 60 px lower and is checked second, replacing the hover only if
        // the cursor is over one of its slots.
        hovered = drawTeam(ctx, "ทีมคู่ต่อสู้", ClientRankState.selectOpponentPokemon, ClientRankState.opponentSelectReady, panelY + 100, mouseX, mouseY) ?: hovered

        val ready = ClientRankState.mySelectReady
        readyRect = GameUi.button(ctx, field_22793, panelX + (panelW - 140) / 2, panelY + panelH - 34, 140, 22,
            if (ready) "✓ Ready" else "Ready", if (ready) GameUi.Style.PRIMARY else GameUi.Style.SUCCESS, mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
        // Drawn after the widgets so the tooltip sits above everything.
        hovered?.let { ctx.method_51434(field_22793, tooltip(it), mouseX, mouseY) }
    }

    /** One team: label with its ready flag, then six slots with icon and level. Returns the hovered Pokémon. */
    private fun drawTeam(ctx: class_332, label: String, team: List<ClientPokemonData>, ready: Boolean, y: Int, mouseX: Int, mouseY: Int): ClientPokemonData? {
        ctx.method_51433(field_22793, "§f$label  ${if (ready) "§aReady!" else "§7รอ..."}", panelX + 14, y, 0xFFFFFF, false)
        // Six 32 px slots with five 8 px gaps span 232 px, so the row starts (300 - 232) / 2 = 34
        // px into the panel.
        val startX = panelX + (panelW - (6 * iconSize + 5 * iconPad)) / 2
        var hovered: ClientPokemonData? = null
        for (i in 0 until 6) {
            val x = startX + i * (iconSize + iconPad); val iy = y + 12
            GameUi.well(ctx, x, iy, iconSize, iconSize)
            // A team shorter than six leaves the rest of the wells empty; the label and hover
            // checks below are skipped for them.
            val p = team.getOrNull(i) ?: continue
            val stack = ClientCobblemonBridge.resolveNbtStack(p.iconNbt)
            if (!stack.method_7960()) {
                // The push and pop confine the move and scale to this one icon.
                val m = ctx.method_51448()
                m.method_22903()
                m.method_22904(x.toDouble(), iy.toDouble(), 0.0)
                // Items render at 16 px, so scaling by iconSize / 16 = 2 fills the 32 px well.
                m.method_22905(iconSize / 16f, iconSize / 16f, 1f)
                ctx.method_51427(stack, 0, 0)
                m.method_22909()
            } else GameUi.centerText(ctx, field_22793, p.displayName.take(1), x, iy, iconSize, iconSize, 0xFFFFFF)
            // The label area is 8 px wider than the icon and centred under it, so longer level
            // texts fit.
            GameUi.centerText(ctx, field_22793, "§7Lv ${p.level} ${ClientRankState.genderSymbol(p.gender)}", x - 4, iy + iconSize + 2, iconSize + 8, 9, 0xFFFFFF)
            // Half-open bounds: only the icon square counts for hover, not the label below it.
            if (mouseX in x until x + iconSize && mouseY in iy until iy + iconSize) hovered = p
        }
        return hovered
    }

    private fun tooltip(p: ClientPokemonData): List<class_2561> = buildList {
        // Shiny Pokémon get a star after the level; the other lines appear only when their field
        // is non-blank.
        add("§f${p.displayName} ${ClientRankState.genderSymbol(p.gender)} §7Lv §f${p.level}" + if (p.shiny) " §e✦" else "")
        if (p.ability.isNotBlank()) add("§7Ability: §f${p.ability}")
        if (p.nature.isNotBlank()) add("§7Nature: §f${p.nature}")
        if (p.heldItemName.isNotBlank()) add("§7Held: §f${p.heldItemName}")
        if (p.moves.isNotEmpty()) add("§7Moves: §f${p.moves.joinToString(", ")}")
    }.map { class_2561.method_43470(it) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val r = readyRect
        // Half-open test against the Ready button's rectangle from the last render.
        if (button == 0 && mouseX >= r[0] && mouseX < r[2] && mouseY >= r[1] && mouseY < r[3]) {
            RankSounds.click()
            // The server is told first, then the local flag follows without waiting for its update.
            val newReady = !ClientRankState.mySelectReady
            ClientPlayNetworking.send(SelectReadyPayload(newReady))
            ClientRankState.mySelectReady = newReady
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25421() = false
}
