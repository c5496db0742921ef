package dev.solrovio.config

/**
 * 1800 seconds is 30 minutes; 21600 below is 6 hours.
 */
const val BOSS_DEFAULT_FIGHT_SECONDS = 1800
const val BOSS_MAX_FIGHT_SECONDS = 21600

/** Every boss and pool the server keeps, and the size players' Pokémon are shown at; sent whole as JSON. */
data class BossConfig(
    var bosses: MutableList<Boss> = mutableListOf(),
    var playerPokemonScale: Double = 1.0,
)
