/*
 * Takes the first entry of the tier-ordered roster and draws its Pokémon at that entry's scale. It
 * draws nothing when the roster is empty or the properties give no renderable.
 */
package dev.midarex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_811

/** The banner item's icon: the first featured Pokémon of the roster, centred in the item's cube. */
@Environment(EnvType.CLIENT)
class BannerItemRenderer {
    fun method_3166(stack: class_1799, mode: class_811, matrices: class_4587, vertexConsumers: class_4597, light: Int, overlay: Int) {
        val (key, properties) = BannerBlockRenderer.rosterInTierOrder().firstOrNull() ?: return
        val renderable = CobblemonBridge.renderable(properties) ?: return
        matrices.method_22903()
        // Centred on X and Z, at the bottom of the item's unit cube.
        matrices.method_22904(0.5, 0.0, 0.5)
        PokemonModelRender.draw(matrices, renderable, vertexConsumers, light, 0f, 1f, "banner_item:$key",
            ClientBanner.scales[key] ?: 1f)
        matrices.method_22909()
    }
}
