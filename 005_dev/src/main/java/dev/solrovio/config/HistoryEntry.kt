package dev.solrovio.config

/** One player's result in a boss kill: when (epoch ms), damage rank, damage and the drops won. */
data class HistoryEntry(
    var playerName: String = "",
    var time: Long = 0,
    var rank: Int = 0,
    var damage: Long = 0,
    var items: List<String> = emptyList(),
)
