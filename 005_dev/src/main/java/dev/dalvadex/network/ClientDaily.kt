package dev.dalvadex.network

/** Daily rank tiers; rewards are those of the player's active tier. */
data class ClientDaily(
    val enabled: Boolean = false,
    val tiers: List<ClientDailyTier> = emptyList(),
    val claimedToday: Boolean = false,
    val canClaim: Boolean = false,
    val rewards: List<ClientRewardView> = emptyList()
)

/** One daily tier: unlocked when the player holds its permission, active for the best unlocked one. */
data class ClientDailyTier(
    val name: String = "",
    val unlocked: Boolean = false,
    val isActive: Boolean = false,
    val rewards: List<ClientRewardView> = emptyList()
)
