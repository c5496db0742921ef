package dev.melrito.mail

/** An items pack that compose can attach. */
data class MailPackInfo(val id: String = "", val name: String = "", val iconSnbt: String = "")
