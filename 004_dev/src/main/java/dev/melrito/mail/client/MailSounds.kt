package dev.melrito.mail.client

/** The mail screens play the quick menu's UI sounds. */
typealias MailSounds = dev.melrito.client.MenuSounds
