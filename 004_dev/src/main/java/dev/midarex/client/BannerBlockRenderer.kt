package dev.midarex.client

import dev.midarex.block.BannerBlockEntity
import dev.midarex.config.RarityTier
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_827

/**
 * Draws the featured roster above the banner block: one Pokémon per entry, side by side in tier
 * order, each at its own scale from [ClientBanner.scales].
 */
@Environment(EnvType.CLIENT)
class BannerBlockRenderer : class_827<BannerBlockEntity> {
    override fun method_3569(
        entity: BannerBlockEntity, tickDelta: Float, matrices: class_4587,
        vertexConsumers: class_4597, light: Int, overlay: Int,
    ) {
        val roster = rosterInTierOrder()
        roster.forEachIndexed { i, (key, properties) ->
            val renderable = CobblemonBridge.renderable(properties) ?: return@forEachIndexed
            matrices.method_22903()
            // Centred over the block, one block apart, standing on its top face.
            matrices.method_22904(0.5 + i - (roster.size - 1) / 2.0, 1.0, 0.5)
            PokemonModelRender.draw(matrices, renderable, vertexConsumers, light, tickDelta, 2f, "banner:$key",
                ClientBanner.scales[key] ?: 1f)
            matrices.method_22909()
        }
    }

    companion object {
        /** The featured entries, those keyed by a tier id first in tier order, then the rest as sent. */
        fun rosterInTierOrder(): List<Pair<String, String>> =
            ClientBanner.featured.entries
                .sortedBy { e -> RarityTier.byId(e.key)?.ordinal ?: RarityTier.entries.size }
                .map { it.key to it.value }
    }
}
