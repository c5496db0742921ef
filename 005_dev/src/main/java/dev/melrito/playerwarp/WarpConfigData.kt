package dev.melrito.playerwarp

/** The warp settings: costs, tax, default limit, delay before a warp and the limit tiers. */
data class WarpConfigData(
    val createCost: Double = 0.0,
    val useCost: Double = 0.0,
    val taxPercent: Double = 0.0,
    val defaultLimit: Int = 0,
    val warpDelaySeconds: Int = 3,
    val tiers: List<WarpLimitTier> = emptyList(),
)
