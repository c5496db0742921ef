package dev.melrito.mail

/** The mail history of the player [uuid] (MailHistoryPayload); [entries] may hold only the latest of [total]. */
data class MailHistoryData(
    val uuid: String = "",
    val entries: List<MailHistoryEntry> = emptyList(),
    val total: Int = 0,
    val claimedCount: Int = 0,
    val retentionDays: Int = 0,
)
