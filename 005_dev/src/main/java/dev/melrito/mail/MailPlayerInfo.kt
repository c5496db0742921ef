package dev.melrito.mail

/** A player that can receive mail. */
data class MailPlayerInfo(val uuid: String = "", val name: String = "", val online: Boolean = false)
