package dev.midarex.client

import dev.midarex.block.BannerBlockEntity
import dev.midarex.config.RarityTier
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_827

/**
 * Draws the featured roster above the banner block: one Pokémon per entry, side by side in tier
 * order, each at its own scale from [ClientBanner.scales]. On the block's front (south) face, each
 * entry's rate under its Pokémon and, once the server has sent it, the player's pity count.
 */
@Environment(EnvType.CLIENT)
class BannerBlockRenderer : class_827<BannerBlockEntity> {
    override fun method_3569(
        entity: BannerBlockEntity, tickDelta: Float, matrices: class_4587,
        vertexConsumers: class_4597, light: Int, overlay: Int,
    ) {
        // Rebuilt every frame from ClientBanner, so a new roster shows at once.
        val roster = rosterInTierOrder()
        roster.forEachIndexed { i, (key, properties) ->
            // Centred over the block, one block apart.
            val x = 0.5 + i - (roster.size - 1) / 2.0
            // The rate is drawn before the render check, so it shows even when the Pokémon cannot
            // be rendered.
            ClientBanner.rates[key]?.let { rate -> drawText(matrices, vertexConsumers, "$rate%", x, 0.95) }
            // An entry that cannot be rendered keeps its slot, so the others do not shift.
            val renderable = CobblemonBridge.renderable(properties) ?: return@forEachIndexed
            matrices.method_22903()
            // Standing on the block's top face.
            matrices.method_22904(x, 1.0, 0.5)
            PokemonModelRender.draw(matrices, renderable, vertexConsumers, light, tickDelta, 2f, "banner:$key",
                ClientBanner.scales[key] ?: 1f)
            matrices.method_22909()
        }
        // The threshold stays 0 until the server sends the player's pity.
        if (ClientBanner.pityThreshold > 0) {
            // Centred on the block, below the rates (0.7 against 0.95).
            drawText(matrices, vertexConsumers, "Pity ${ClientBanner.pityCount}/${ClientBanner.pityThreshold}", 0.5, 0.7)
        }
    }

    /** One line of text centred on [x], its top at [y], just in front of the block's south face, at full light. */
    private fun drawText(matrices: class_4587, vertexConsumers: class_4597, text: String, x: Double, y: Double) {
        val tr = class_310.method_1551().field_1772
        matrices.method_22903()
        // z = 1.01 puts the text 0.01 block beyond the south face, so the face does not cover it.
        matrices.method_22904(x, y, 1.01)
        // The negative Y scale turns the text upright; 0.02 block a font pixel.
        val s = 0.02f
        matrices.method_22905(s, -s, s)
        // Shifting left by half its width centres the text on x.
        tr.method_27521(text, -tr.method_1727(text) / 2f, 0f, 0xFFFFFFFF.toInt(), false,
            matrices.method_23760().method_23761(), vertexConsumers, class_327.class_6415.field_33993, 0, 15728880)
        matrices.method_22909()
    }

    /**
     * A key that is not a tier sorts after every tier (ordinal entries.size). sortedBy is stable,
     * so those entries keep the order they were sent in.
     */
    companion object {
        /** The featured entries, those keyed by a tier id first in tier order, then the rest as sent. */
        fun rosterInTierOrder(): List<Pair<String, String>> =
            ClientBanner.featured.entries
                .sortedBy { e -> RarityTier.byId(e.key)?.ordinal ?: RarityTier.entries.size }
                .map { it.key to it.value }
    }
}
