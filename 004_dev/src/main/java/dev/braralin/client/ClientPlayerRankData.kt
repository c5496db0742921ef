package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** This player's rank from the open-menu payload; every field has a default for Gson. */
@Environment(EnvType.CLIENT)
data class ClientPlayerRankData(val uuid: String = "", val playerName: String = "", val tier: Int = 0, val tierPoints: Int = 0, val totalRating: Int = 0, val hasWonThisSeason: Boolean = false)
