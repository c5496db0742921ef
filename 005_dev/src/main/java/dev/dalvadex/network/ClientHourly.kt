package dev.dalvadex.network

/** Hourly reward state; readyInSeconds is 0 when it can be claimed. */
data class ClientHourly(
    val enabled: Boolean = false,
    val intervalHours: Int = 1,
    val rewards: List<ClientRewardView> = emptyList(),
    val readyInSeconds: Long = 0
)
