package dev.dalvomex.client

/** The NPC screens play the quick menu's UI sounds. */
typealias NpcSounds = dev.melrito.client.MenuSounds
