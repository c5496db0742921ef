/*
 * Holds one boss reward's settings as mutable fields with defaults, so an instance can be created
 * empty and filled in.
 */
package dev.solrovio.config

import java.util.UUID

/**
 * Each new instance gets a random UUID string as its id unless one is passed in.
 */
data class BossReward(
    var type: String = "item",
    var itemNbt: String = "",
    var displayName: String = "",
    var count: Int = 1,
    var species: String = "",
    var alpha: Boolean = false,
    var alphaChance: Int = 0,
    var chance: Double = 100.0,
    var rankMin: Int = 1,
    var rankMax: Int = 1,
    var allRanks: Boolean = false,
    var glowColor: String = "#FFFF55",
    var visibleToAll: Boolean = false,
    var oneWinner: Boolean = false,
    var oneWinnerRandom: Boolean = false,
    var announce: Boolean = false,
    var rankChances: MutableList<RankChance> = mutableListOf(),
    var id: String = UUID.randomUUID().toString()
)
