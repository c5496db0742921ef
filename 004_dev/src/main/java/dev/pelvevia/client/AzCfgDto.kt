package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Config scalars. */
@Environment(EnvType.CLIENT)
class AzCfgDto(
    val graceSeconds: Int,
    val badgeMaxTiers: Int,
    val badgeRange: Int,
    val allowPokemon: Boolean,
    val pendingFlushAt: Int,
    val mailSubject: String,
    val mailBody: String,
    val rewardSound: String,
    val premiumSpeedPercent: Int = 0,
    val premiumAvailable: Boolean = false,
)
