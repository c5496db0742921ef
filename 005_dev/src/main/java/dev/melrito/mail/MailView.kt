package dev.melrito.mail

/** One mail in the mailbox, with the texts the server formats (date, expiry, sender). */
data class MailView(
    val id: String = "",
    val subject: String = "",
    val body: String = "",
    val senderDisplay: String = "",
    val dateText: String = "",
    /** Null when the mail does not expire. */
    val expireText: String? = null,
    val read: Boolean = false,
    val hasRewards: Boolean = false,
    val claimed: Boolean = false,
    val rewards: List<MailRewardView> = emptyList(),
)
