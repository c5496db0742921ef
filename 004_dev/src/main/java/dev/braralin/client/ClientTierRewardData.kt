package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Rewards of one tier (0 Bronze .. 4 Master), claimable once a season. */
@Environment(EnvType.CLIENT)
data class ClientTierRewardData(val tier: Int = 0, val rewards: List<ClientRewardItemData> = emptyList())
