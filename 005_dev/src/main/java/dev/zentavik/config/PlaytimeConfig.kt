package dev.zentavik.config

/** One reward: type "ITEM" (itemSnbt of one item, itemCount), "MONEY" (moneyAmount) or "COMMAND" (command, %player% for the player). */
data class PtReward(
    var type: String = "ITEM",
    var itemSnbt: String = "",
    var itemCount: Int = 1,
    var displayName: String = "",
    var moneyAmount: Double = 0.0,
    var command: String = ""
)

/** A playtime milestone: its rewards once [minutes] are played (today or in all). */
data class PtMilestone(var minutes: Int = 60, var rewards: MutableList<PtReward> = mutableListOf())

/** Weekly leaderboard prize for [rank] (0 = everyone else on the board). */
data class PtPrize(var rank: Int = 1, var rewards: MutableList<PtReward> = mutableListOf())

/** The playtime config the admin edits and saves as its JSON. */
data class PlaytimeConfig(
    var dailyMilestones: MutableList<PtMilestone> = mutableListOf(),
    var lifetimeMilestones: MutableList<PtMilestone> = mutableListOf(),
    var leaderboardPrizes: MutableList<PtPrize> = mutableListOf(),
    var afkEnabled: Boolean = true,
    var afkThresholdMinutes: Int = 5,
    var reminderMinutes: Int = 30,
    var afkStrictEnabled: Boolean = false,
    var afkStrictMinutes: Int = 15
)

/** What the admin screen is given: the config and this week's top players (names, minutes). */
data class PlaytimeAdminData(
    var config: PlaytimeConfig = PlaytimeConfig(),
    var topNames: List<String> = emptyList(),
    var topMinutes: List<Long> = emptyList()
)

/** A milestone as the player stands with it. */
data class PtMilestoneState(
    var id: String = "",
    var minutes: Int = 0,
    var completed: Boolean = false,
    var claimed: Boolean = false,
    var rewards: List<PtReward> = emptyList()
)

/** What the player screen shows; [pendingPrizeRank] < 0 when no prize waits. */
data class PlaytimePlayerData(
    var daily: List<PtMilestoneState> = emptyList(),
    var lifetime: List<PtMilestoneState> = emptyList(),
    var dailyMs: Long = 0,
    var lifetimeMs: Long = 0,
    var weeklyMs: Long = 0,
    var currencySymbol: String = "",
    var isAdmin: Boolean = false,
    var topNames: List<String> = emptyList(),
    var topUuids: List<String> = emptyList(),
    var topMinutes: List<Long> = emptyList(),
    var myRank: Int = 0,
    var prizes: List<PtPrize> = emptyList(),
    var pendingPrizeRank: Int = -1,
    var pendingPrizeSecondsLeft: Long = 0
)
