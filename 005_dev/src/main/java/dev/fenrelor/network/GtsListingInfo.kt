package dev.fenrelor.network

/** One GTS listing as the server sends it: a Pokémon (with its stats) or an item stack. */
data class GtsListingInfo(
    val listingUuid: String = "",
    val endTime: Long = 0,
    val sellerName: String = "",
    val isPokemon: Boolean = false,
    val isShiny: Boolean = false,
    val pokemonName: String = "",
    val pokemonLevel: Int = 0,
    val gender: String = "",
    val itemName: String = "",
    val itemCount: Int = 0,
    val price: Double = 0.0,
    val pokemonJson: String = "",
    val iconNbt: String = "",
    val ability: String = "",
    val types: String = "",
    val nature: String = "",
    val friendship: Int = 0,
    val unbreed: Boolean = false,
    val hpIv: Int = 0, val atkIv: Int = 0, val defIv: Int = 0, val spAtkIv: Int = 0, val spDefIv: Int = 0, val speedIv: Int = 0,
    val hpEv: Int = 0, val atkEv: Int = 0, val defEv: Int = 0, val spAtkEv: Int = 0, val spDefEv: Int = 0, val speedEv: Int = 0
)
