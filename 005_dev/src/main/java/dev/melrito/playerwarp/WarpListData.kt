package dev.melrito.playerwarp

/** The warp list sync (WarpDataPayload "list"); [maxLimit] -1 means no limit. */
data class WarpListData(
    val warps: List<WarpEntry> = emptyList(),
    val isOp: Boolean = false,
    val balance: Double = 0.0,
    val currentCount: Int = 0,
    val maxLimit: Int = 0,
    val currencySymbol: String = ":pokedollar:",
    val config: WarpConfigData = WarpConfigData(),
)
