package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Spawn rules of one dimension: on/off, mode, Y band, blocked floors, cooldowns, tier odds. */
@Environment(EnvType.CLIENT)
class PlDimDto(
    val dim: String, val off: Boolean, val mode: String, val minY: Int, val maxY: Int,
    val blockedBlocks: List<String>, val cooldownMinSec: Int, val cooldownMaxSec: Int,
    val tierMul: Map<String, Double>
)
