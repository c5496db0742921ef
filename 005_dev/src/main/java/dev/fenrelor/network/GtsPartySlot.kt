package dev.fenrelor.network

/** One party slot offered for sale. */
data class GtsPartySlot(
    val slot: Int = 0,
    val isEmpty: Boolean = true,
    val isShiny: Boolean = false,
    val pokemonName: String = "",
    val level: Int = 0,
    val speciesId: String = "",
    val iconNbt: String = ""
)
