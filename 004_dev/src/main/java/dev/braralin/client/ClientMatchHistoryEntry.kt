package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One of this player's past ranked battles, as listed in the open-menu payload. */
@Environment(EnvType.CLIENT)
data class ClientMatchHistoryEntry(val winnerName: String = "", val loserName: String = "", val isDraw: Boolean = false, val pointChange: Int = 0, val date: String = "")
