package dev.dalvadex.config

/** Daily rewards by rank tier. */
data class DailyConfig(
    var tiers: MutableList<DailyTier> = mutableListOf()
)

/** One rank tier: players with permission get its rewards; the highest priority wins. */
data class DailyTier(
    var id: String = "",
    var name: String = "",
    var permission: String = "",
    var priority: Int = 0,
    var rewards: MutableList<Reward> = mutableListOf()
)
