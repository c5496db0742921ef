package dev.garbevan.config

import java.util.UUID

/**
 * Each entry built without an id gets its own random UUID, so GachaBoostSelectPayload.entryId can
 * refer to it.
 */
data class RewardEntry(
    var type: String = "item",
    /** Entry chance; defaults to -1. */
    var chance: Double = -1.0,
    var itemNbt: String = "",
    var count: Int = 1,
    var species: String = "",
    var minPerfectIv: Int = 0,
    var shinyChance: Double = 0.0,
    var alpha: Boolean = false,
    var alphaChance: Double = 0.0,
    /** Unique id, random by default. */
    var id: String = UUID.randomUUID().toString()
)
