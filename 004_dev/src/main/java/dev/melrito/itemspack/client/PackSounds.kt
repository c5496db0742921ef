package dev.melrito.itemspack.client

/** The items pack screens play the quick menu's UI sounds. */
typealias PackSounds = dev.melrito.client.MenuSounds
