package dev.melrito.config

/** What a quick-menu card opens when clicked. */
enum class GroupType { HOMES, TELEPORT, PAY, GTS, SKIN, GROUP }
