/*
 * Holds one configurable reward as mutable fields with defaults, so a bare entry is an ITEM with
 * amount 1.
 */
package dev.nordebex.config

data class Reward(
    var type: String = "ITEM",

    var displayName: String = "",

    var itemNbt: String = "",
    var itemId: String = "",
    var amount: Int = 1,

    var pokemonProperties: String = "",
    var pokemonMinPerfectIv: Int = 0,

    var pokemonAlpha: Boolean = false,
    var pokemonAlphaChance: Int = 0,

    var command: String = ""
)
