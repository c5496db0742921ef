package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Trimmed tier row (looks + openSound only). */
@Environment(EnvType.CLIENT)
class PlTierDto(
    val id: String, val name: String, val model: String, val scale: Double,
    val yOffset: Double, val colorMode: String, val color: String, val color2: String,
    val colors: List<String>, val cycleSeconds: Double, val saturation: Double,
    val brightness: Double, val beamHeight: Int, val beamAlpha: Double,
    val beamRadius: Double, val openSound: String
)
