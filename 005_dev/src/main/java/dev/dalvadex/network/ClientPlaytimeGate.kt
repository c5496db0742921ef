package dev.dalvadex.network

/** 客户端游戏时长闸门快照。 */
data class ClientPlaytimeGate(
    val enabled: Boolean = false,
    val available: Boolean = true,
    val requiredMinutes: Int = 0,
    val playedMinutes: Int = 0,
    val passed: Boolean = true
)
