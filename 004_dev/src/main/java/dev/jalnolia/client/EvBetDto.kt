package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** An event's bet settings; economy = the server has an economy to take bets with. */
@Environment(EnvType.CLIENT)
class EvBetDto(
    val enabled: Boolean,
    val currency: String,
    val min: Long,
    val max: Long,
    val rake: Double,
    val economy: Boolean,
)
