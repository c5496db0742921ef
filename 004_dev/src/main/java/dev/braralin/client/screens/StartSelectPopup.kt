/*
 * Overlay drawn over the parent screen: the parent renders first with no hover, a dim layer covers
 * it, and a panel holds one tile per startSelectPokemon entry. Render rebuilds tileRects on every
 * frame in list order, and the click handler searches them, so the index of the hit tile is the
 * list index sent in PokemonSelectionPayload. Closing goes back to the parent without a sound.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankSounds
import dev.braralin.network.PokemonSelectionPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Popup over the screen that was open: pick the Pokémon that starts the battle. A click sends its
 * index in the start-select list and returns to [parent].
 */
@Environment(EnvType.CLIENT)
class StartSelectPopup(private val parent: class_437?) : class_437(class_2561.method_43470("Start Select")), RankScreen {

    private val tile = 48; private val gap = 6
    private val panelH = 124
    private var panelX = 0; private var panelY = 0; private var panelW = 0
    private val tileRects = ArrayList<IntArray>()

    override fun method_25426() {
        super.method_25426()
        // Width follows the list; e.g. 3 Pokémon give 3 * 54 - 6 + 28 = 184, raised to the 220
        // minimum, and 6 give 346. It is computed only at setup, though tiles are recentred on
        // every frame.
        panelW = (ClientRankState.startSelectPokemon.size * (tile + gap) - gap + 28).coerceAtLeast(220)
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The screen underneath stays visible, without hover, and is dimmed.
        val under = parent
        // Passing -1, -1 as the mouse keeps any parent element from showing hover.
        if (under != null) under.method_25394(ctx, -1, -1, delta) else method_25420(ctx, mouseX, mouseY, delta)
        ctx.method_51448().method_22903()
        // The z shift of 400 puts the dim layer and panel above whatever the parent drew.
        ctx.method_51448().method_46416(0f, 0f, 400f)
        // Half-transparent black over the whole window dims the parent.
        ctx.method_25294(0, 0, field_22789, field_22790, 0x88000000.toInt())
        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        GameUi.title(ctx, field_22793, "เลือกโปเกม่อนตัวแรก", panelX + panelW / 2, panelY + 8)

        val list = ClientRankState.startSelectPokemon
        // Cleared on every frame so each rectangle's position matches its index in the current
        // list.
        tileRects.clear()
        // Centres the tile row; e.g. 3 tiles span 3 * 54 - 6 = 156 px.
        val startX = panelX + (panelW - (list.size * (tile + gap) - gap)) / 2
        val ty = panelY + 30
        list.forEachIndexed { i, p ->
            val x = startX + i * (tile + gap)
            // The hover area includes the 12 px level strip under the tile.
            val hov = mouseX in x until x + tile && mouseY in ty until ty + tile + 12
            GameUi.inset(ctx, x, ty, tile, tile + 12, hov)
            val stack = ClientCobblemonBridge.resolveNbtStack(p.iconNbt)
            if (!stack.method_7960()) {
                val m = ctx.method_51448()
                m.method_22903()
                // The 8 px offset centres the 32 px icon (16 px at 2x) in the 48 px tile.
                m.method_22904((x + 8).toDouble(), (ty + 4).toDouble(), 0.0)
                m.method_22905(2f, 2f, 1f)
                ctx.method_51427(stack, 0, 0)
                m.method_22909()
            }
            // The hovered tile's name turns gold.
            GameUi.centerText(ctx, field_22793, p.displayName, x, ty + tile - 8, tile, 9, if (hov) 0xFFF2C94C.toInt() else 0xFFFFFF)
            GameUi.centerText(ctx, field_22793, "§7Lv ${p.level}", x, ty + tile + 2, tile, 9, 0xFFFFFF)
            tileRects.add(intArrayOf(x, ty, x + tile, ty + tile + 12))
        }
        GameUi.centerText(ctx, field_22793, "§7คลิกเพื่อเลือก", panelX, panelY + panelH - 16, panelW, 9, 0xFFFFFF)
        // Pops the z shift pushed at the start of render.
        ctx.method_51448().method_22909()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The first tile that contains the point gives the index, which is the Pokémon's
            // position in the list.
            val i = tileRects.indexOfFirst { mouseX >= it[0] && mouseX < it[2] && mouseY >= it[1] && mouseY < it[3] }
            if (i >= 0) {
                RankSounds.click()
                ClientPlayNetworking.send(PokemonSelectionPayload(i))
                // Closing after the send returns to the parent.
                method_25419()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    /**
     * Unlike the other ranked screens, closing here plays no sound.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
