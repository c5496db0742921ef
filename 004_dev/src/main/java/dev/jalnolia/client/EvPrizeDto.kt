package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * ของรางวัลต่ออันดับ — client domain object.
 */
@Environment(EnvType.CLIENT)
class EvPrizeDto(
    val place: Int,
    val money: Long,
    val currency: String,
    val species: String,
    val level: Int,
    val label: String,
    val item: String,
    val count: Int,
    val alpha: Boolean = false,
    val alphaChance: Int = 0
)
