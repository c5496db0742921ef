package dev.garbevan.config

/** Every gacha the server keeps; sent down as JSON and saved back whole. */
data class GachaConfig(
    var gachas: MutableList<Gacha> = mutableListOf(),
)
