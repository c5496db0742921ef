package dev.melrito.mail

/** One system mail in the audit ledger; [sender] is OP, WEB or SYSTEM. */
data class AdminMailView(
    val id: String = "",
    val sender: String = "",
    val recipientName: String = "",
    val subject: String = "",
    val body: String = "",
    val dateText: String = "",
    val claimedCount: Int = 0,
)
