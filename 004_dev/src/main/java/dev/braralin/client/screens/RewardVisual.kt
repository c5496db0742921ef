/*
 * Holds one reward in a flat set of fields that RewardRender reads. Both kinds of reward data, the
 * client reward data and the admin editor's temporary reward, are mapped into it through the two
 * of factories.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientRewardItemData
import dev.braralin.client.screens.admin.RewardAdminScreen
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Renderer-friendly view of a reward.
 * [of] converts the client reward data and the editor's temp reward.
 */
@Environment(EnvType.CLIENT)
class RewardVisual(
    val isPokemon: Boolean, val species: String, val minPerfectIv: Int, val isShiny: Boolean,
    val isUnbreed: Boolean, val isAlpha: Boolean, val alphaChance: Int,
    val isCurrency: Boolean, val currencyId: String, val currencyAmount: Long,
    val itemId: String, val stackNbt: String, val amount: Int,
) {
    companion object {
        /**
         * A reward counts as Pokémon or currency if either its flag is set or its type string
         * names that kind.
         */
        fun of(r: ClientRewardItemData) = RewardVisual(
            r.isPokemon || r.type == "pokemon", r.pokemonSpecies, r.minPerfectIv, r.isShiny,
            r.isUnbreed, r.isAlpha, r.alphaChance, r.isCurrency || r.type == "currency",
            r.currencyId, r.currencyAmount, r.itemId, r.stackNbt, r.amount,
        )
        /**
         * The editor's temporary reward maps field for field, and only its boolean flags decide
         * the kind.
         */
        fun of(r: RewardAdminScreen.TempRewardItem) = RewardVisual(
            r.isPokemon, r.pokemonSpecies, r.minPerfectIv, r.isShiny, r.isUnbreed, r.isAlpha,
            r.alphaChance, r.isCurrency, r.currencyId, r.currencyAmount, r.itemId, r.stackNbt, r.amount,
        )
    }
}
