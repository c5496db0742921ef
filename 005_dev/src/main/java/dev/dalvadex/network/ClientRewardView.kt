package dev.dalvadex.network

/** One reward as the client shows it: type ITEM / POKEMON / MONEY / COMMAND, icon as item SNBT. */
data class ClientRewardView(
    val hasReward: Boolean = false,
    val type: String = "",
    val display: String = "",
    val itemNbt: String = "",
    val amount: Int = 1,
    val moneyAmount: Long = 0,
    val currency: String = ""
)
