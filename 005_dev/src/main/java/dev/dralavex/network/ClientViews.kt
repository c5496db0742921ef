package dev.dralavex.network

/*
 * What the pass screens show, as the server's JSON gives it (field names are the JSON keys; a
 * missing key keeps its default).
 */

/** One reward cell; hasReward is false for a level with nothing on that track. */
data class ClientRewardView(
    val type: String = "",
    val display: String = "",
    val itemNbt: String = "",
    val amount: Int = 1,
    val moneyAmount: Long = 0,
    val currency: String = "",
    val pokemonIconNbt: String = "",
    val species: String = "",
    val level: Int = 1,
    val shiny: Boolean = false,
    val minIv: Int = 0,
    val hasReward: Boolean = false,
)

/**
 * One pass level: its free and premium cells and whether each was claimed. Missing keys leave it
 * at level 0, unclaimed.
 */
data class ClientLevelView(
    val level: Int = 0,
    val free: ClientRewardView = ClientRewardView(),
    val premium: ClientRewardView = ClientRewardView(),
    val freeClaimed: Boolean = false,
    val premiumClaimed: Boolean = false,
)

/**
 * Same fields as the {name, level, premium} entries of AdminPlayersPayload's JSON.
 */
data class ClientPlayerRow(val name: String = "", val level: Int = 0, val premium: Boolean = false)

data class ClientHistoryEntry(val name: String = "", val level: Int = 0, val premium: Boolean = false)

/**
 * Fields match a season in AdminHistoryPayload's JSON; endedAt stays the string the server sent.
 */
data class ClientHistorySeason(
    val seasonNumber: Int = 0,
    val endedAt: String = "",
    val entries: List<ClientHistoryEntry> = emptyList(),
)
