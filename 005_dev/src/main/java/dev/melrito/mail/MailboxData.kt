package dev.melrito.mail

/** A player's mailbox as MailboxPayload carries it (JSON); [isOp] shows the Admin button. */
data class MailboxData(val mails: List<MailView> = emptyList(), val isOp: Boolean = false)
