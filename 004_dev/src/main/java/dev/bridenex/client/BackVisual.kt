package dev.bridenex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The bag one player wears on the back: its tier, whether it shows, its colour and model. */
@Environment(EnvType.CLIENT)
data class BackVisual(
    val playerUuid: String = "",
    val tier: String = "",
    val visible: Boolean = false,
    val color: Int = 0xFFFFFF,
    val model: String = "",
)
