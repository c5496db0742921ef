package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Rewards for the ranks rankMin..rankMax (rankMax 0 or below rankMin = rankMin only). */
@Environment(EnvType.CLIENT)
data class ClientRankRewardData(val rankMin: Int = 0, val rankMax: Int = 0, val rewards: List<ClientRewardItemData> = emptyList())
