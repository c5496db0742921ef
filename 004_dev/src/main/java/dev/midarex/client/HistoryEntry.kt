package dev.midarex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One roll of the server-wide history: when (epoch ms), who, which tier and species, how it went. */
@Environment(EnvType.CLIENT)
data class HistoryEntry(
    val time: Long = 0L,
    val player: String = "",
    val tier: String = "",
    val species: String = "",
    val guaranteed: Boolean = false,
    val success: Boolean = true,
)
