package dev.fenrelor.client

/** The GTS screens play the quick menu's UI sounds. */
typealias GtsSounds = dev.melrito.client.MenuSounds
