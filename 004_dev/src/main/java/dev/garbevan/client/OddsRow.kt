package dev.garbevan.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * One row of the odds display. Which fields are used depends on [type]:
 * - "item": [iconNbt], [chance]
 * - "pokemon": [species], [shinyChance]
 */
@Environment(EnvType.CLIENT)
data class OddsRow(
    val type: String = "item",
    val iconNbt: String = "",
    val species: String = "",
    val shinyChance: Double = 0.0,
    val chance: Double = 0.0,
    /** Pokemon: weight tier, -1 if unknown. */
    val tier: Int = -1,
    val id: String = "",
    val baseChance: Double = 0.0,
    val boosted: Boolean = false,
    val boostMult: Double = 0.0,
    val count: Int = 1,
    /** Pokemon: minimum number of perfect IVs (0 = none). */
    val minPerfectIv: Int = 0,
    val alphaChance: Double = 0.0,
)
