package dev.solrovio.client.screens

/** The boss screens play the quick menu's UI sounds. */
typealias BossSounds = dev.melrito.client.MenuSounds
