package dev.dalvadex.config

/**
 * Only the fields for the chosen type apply. Every parameter has a default, so a no-argument
 * constructor exists.
 */
data class Reward(
    var type: String = "ITEM",
    var displayName: String = "",

    // ===== ITEM =====
    var itemNbt: String = "",
    var itemId: String = "",
    var amount: Int = 1,

    // ===== POKEMON =====
    /** Chuỗi spec PokemonProperties. */
    var pokemonProperties: String = "",
    var pokemonMinPerfectIv: Int = 0,
    /** Bật/tắt per-reward cho Alpha và tỉ lệ. */
    var pokemonAlpha: Boolean = false,
    var pokemonAlphaChance: Int = 0,

    // ===== CURRENCY =====
    var currencyKey: String = "",
    var moneyAmount: Long = 0,

    // ===== COMMAND =====
    var command: String = ""
)
