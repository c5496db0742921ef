/*
 * Client-side value record for one reward entry, holding item, Pokémon and currency fields side by
 * side.
 */
package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Every field has a default, so ClientRewardItemData() gives type "item", amount 1, empty strings,
 * zero numbers and every flag false.
 */
@Environment(EnvType.CLIENT)
data class ClientRewardItemData(val type: String = "item", val itemId: String = "", val stackNbt: String = "", val amount: Int = 1, val isPokemon: Boolean = false, val pokemonSpecies: String = "", val minPerfectIv: Int = 0, val isShiny: Boolean = false, val isUnbreed: Boolean = false, val isAlpha: Boolean = false, val alphaChance: Int = 0, val isCurrency: Boolean = false, val currencyId: String = "", val currencyAmount: Long = 0L)
