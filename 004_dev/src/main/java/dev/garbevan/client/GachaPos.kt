package dev.garbevan.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A placed gacha's block, as the server lists them (positions payload). */
@Environment(EnvType.CLIENT)
data class GachaPos(
    val id: String = "",
    val dimension: String = "",
    val x: Int = 0,
    val y: Int = 0,
    val z: Int = 0,
)
