package dev.dalvadex.config

/** Hourly reward: every intervalHours hours. */
data class HourlyConfig(
    var enabled: Boolean = false,
    var intervalHours: Int = 1,
    var rewards: MutableList<Reward> = mutableListOf()
)
