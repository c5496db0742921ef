package dev.zentavik.client

/** The playtime screens play the quick menu's UI sounds. */
typealias PtSounds = dev.melrito.client.MenuSounds
