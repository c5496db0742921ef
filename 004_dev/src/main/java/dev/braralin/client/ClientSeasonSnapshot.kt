package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** An ended season with its final leaderboard in rank order. */
@Environment(EnvType.CLIENT)
data class ClientSeasonSnapshot(val seasonNumber: Int = 0, val endedAt: String = "", val entries: List<ClientLeaderboardEntry> = emptyList())
