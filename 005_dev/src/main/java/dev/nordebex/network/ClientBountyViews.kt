package dev.nordebex.network

/** The board as the server sends it (BountyDataPayload "open"/"state"); resetSeconds counts from when it arrived. */
data class ClientBountyState(
    val rerollLeft: Int = 0,
    val rerollQuota: Int = 0,
    val isOp: Boolean = false,
    val resetSeconds: Long = 0,
    val quests: List<ClientBountyQuestView> = emptyList()
)

/** One quest card; cooldownRemaining in seconds, title lines after the first are its tooltip. */
data class ClientBountyQuestView(
    val level: Int = 0,
    val title: String = "",
    val progress: Int = 0,
    val amount: Int = 0,
    val claimable: Boolean = false,
    val onCooldown: Boolean = false,
    val cooldownRemaining: Long = 0,
    val targetType: String = "",
    val iconNbt: String = "",
    val elementIcon: String = "",
    val reward: ClientBountyRewardView = ClientBountyRewardView()
)

/** A quest's reward preview: a money range and an item or Pokémon (itemType "ITEM"/"POKEMON"). */
data class ClientBountyRewardView(
    val moneyMin: Long = 0,
    val moneyMax: Long = 0,
    val currency: String? = null,
    val hasItem: Boolean = false,
    val itemType: String = "ITEM",
    val itemNbt: String = "",
    val pokemonIconNbt: String = "",
    val itemDisplay: String = "",
    val itemAmount: Int = 1
)

/** A claim log row; time in epoch ms. */
data class ClientClaimEntry(
    val time: Long = 0,
    val player: String = "",
    val quest: String = "",
    val reward: String = ""
)
