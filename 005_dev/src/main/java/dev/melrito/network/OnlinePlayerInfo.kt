package dev.melrito.network

/** An online player as listed by OnlinePlayersPayload. */
data class OnlinePlayerInfo(val name: String, val uuid: String)
