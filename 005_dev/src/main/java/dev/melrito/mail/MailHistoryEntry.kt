package dev.melrito.mail

/**
 * One mail in a history; [global] for an announcement to everyone, [rewardTotal] counts the rewards
 * also when [rewards] holds fewer, [claimText] and [boxText] are the status texts.
 */
data class MailHistoryEntry(
    val id: String = "",
    val sender: String = "",
    val dateText: String = "",
    val subject: String = "",
    val body: String = "",
    val rewards: List<MailRewardView> = emptyList(),
    val rewardTotal: Int = 0,
    val claimText: String = "",
    val boxText: String = "",
    val global: Boolean = false,
)
