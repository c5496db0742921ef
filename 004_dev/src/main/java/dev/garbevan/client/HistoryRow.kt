package dev.garbevan.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One roll in a gacha's history page: when (epoch ms), who, and what they got. */
@Environment(EnvType.CLIENT)
data class HistoryRow(
    val time: Long = 0L,
    val player: String = "",
    val reward: String = "",
)
