package dev.garbevan.client

import com.cobblemon.mod.common.item.PokemonItem
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_4608
import net.minecraft.class_7833
import net.minecraft.class_811

/**
 * Draws each rolled reward ([ClientGacha.activeRewards]) turning above its gacha block until it
 * ends: the item, or the Pokémon's item form. Height and size follow the gacha's settings when the
 * config is known.
 */
@Environment(EnvType.CLIENT)
object GachaRewardRenderer {
    /** Full-bright packed light: the reward is drawn lit whatever the block's light. */
    private const val FULL_BRIGHT = 0x00F000F0

    fun register() {
        WorldRenderEvents.AFTER_ENTITIES.register { render(it) }
    }

    /** Drops every shown reward (on disconnect). */
    fun reset() {
        ClientGacha.activeRewards.clear()
    }

    private fun render(ctx: WorldRenderContext) {
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        val now = System.currentTimeMillis()
        // Rewards past their end are dropped before drawing, on the client clock; a reward shows
        // while now < endMs.
        ClientGacha.activeRewards.values.removeIf { now >= it.endMs }
        val dim = world.method_27983().method_29177().toString()
        val cam = ctx.camera().method_19326()
        val ms = ctx.matrixStack()
        for ((gachaId, r) in ClientGacha.activeRewards) {
            // A reward whose gacha has no known position, or is in another dimension, is skipped
            // but kept until it ends.
            val pos = ClientGacha.posFor(gachaId)?.takeIf { it.dimension == dim } ?: continue
            val stack = if (r.type == "pokemon") pokemonStack(r) else ClientItems.decode(r.itemNbt)
            if (stack.method_7960()) continue
            val g = ClientGacha.config.gachas.firstOrNull { it.id == gachaId }
            // Falls back to 1.0 when the gacha is not in the config.
            val scale = ((if (r.type == "pokemon") g?.pokemonScale else g?.itemScale) ?: 1.0).toFloat()
            ms.method_22903()
            // Centred on the block, 1.5 above its base plus the gacha's offset, and measured from
            // the camera.
            ms.method_22904(pos.x + 0.5 - cam.field_1352, pos.y + 1.5 + (g?.rewardYOffset ?: 0.0) - cam.field_1351, pos.z + 0.5 - cam.field_1350)
            // One turn every 3.6 s from the roll's start.
            ms.method_22907(class_7833.field_40716.rotationDegrees((now - r.startMs) % 3600L / 10f))
            ms.method_22905(scale, scale, scale)
            mc.method_1480().method_23178(stack, class_811.field_4319, FULL_BRIGHT, class_4608.field_21444, ms, ctx.consumers(), world, 0)
            ms.method_22909()
        }
    }

    private fun pokemonStack(r: ActiveReward): class_1799 {
        // Built from a "species shiny=..." string. Anything other than a RenderablePokemon gives
        // an empty stack, and that reward is not drawn.
        val rp = CobblemonBridge.renderable("${r.species} shiny=${r.shiny}") as? RenderablePokemon ?: return class_1799.field_8037
        val species = rp.species ?: return class_1799.field_8037
        return PokemonItem.from(species, rp.aspects.toTypedArray(), 1)
    }
}
