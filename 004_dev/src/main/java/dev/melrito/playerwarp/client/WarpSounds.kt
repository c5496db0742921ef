package dev.melrito.playerwarp.client

/** The warp screens play the quick menu's UI sounds. */
typealias WarpSounds = dev.melrito.client.MenuSounds
