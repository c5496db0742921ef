package dev.melrito.mail

/** A mail the admin composes (sent as an AdminActionPayload "create"); [recipientUuid] as in ComposeDraft. */
data class ComposeRequest(
    val recipientUuid: String,
    val sender: String,
    val subject: String,
    val body: String,
    val rewards: List<ComposeReward>,
)
