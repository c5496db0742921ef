package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One leaderboard row; tier is 0 Bronze .. 4 Master. */
@Environment(EnvType.CLIENT)
data class ClientLeaderboardEntry(val uuid: String = "", val playerName: String = "", val tier: Int = 0, val tierPoints: Int = 0, val totalRating: Int = 0)
