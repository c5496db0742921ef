package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A party Pokémon as the server describes it; the icons are item SNBT for ClientCobblemonBridge. */
@Environment(EnvType.CLIENT)
data class ClientPokemonData(val iconNbt: String = "", val heldIconNbt: String = "", val displayName: String = "", val level: Int = 1, val gender: String = "", val shiny: Boolean = false, val ability: String = "", val nature: String = "", val heldItemName: String = "", val ivs: List<Int> = emptyList(), val evs: List<Int> = emptyList(), val moves: List<String> = emptyList())
