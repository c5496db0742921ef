package dev.dalvadex.client.screens

/** The check-in screens play the quick menu's UI sounds. */
typealias CheckinSounds = dev.melrito.client.MenuSounds
