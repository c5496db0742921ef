package dev.dralavex.config

/**
 * Config entry describing one reward; which fields matter depends on type, and unused fields keep
 * their defaults.
 */
data class Reward(
    // Reward type
    var type: String = "ITEM",

    // Item display name
    var displayName: String = "",

    // Item details
    // itemNbt: full item NBT, e.g. '{id:"minecraft:diamond_sword",count:1}'
    var itemNbt: String = "",
    // itemId: item ID only
    var itemId: String = "",
    // Item amount
    var amount: Int = 1,

    // Pokemon parameters
    var pokemonProperties: String = "",
    var pokemonMinPerfectIv: Int = 0,
    var pokemonUnbreed: Boolean = false,
    var pokemonAlpha: Boolean = false,
    var pokemonAlphaChance: Int = 0,

    // Currency rewards
    var currencyKey: String = "",  // e.g. "coin", "gold"
    var moneyAmount: Long = 0,

    // Command rewards
    var command: String = ""
)
