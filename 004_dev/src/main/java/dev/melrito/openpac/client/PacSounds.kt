package dev.melrito.openpac.client

/** The party screens play the quick menu's UI sounds. */
typealias PacSounds = dev.melrito.client.MenuSounds
