/*
 * Carries every editable field of one tier, including roll, spread, stagger and announce settings
 * and its loot entries, as immutable values.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Full tier for editing. */
@Environment(EnvType.CLIENT)
class PlTierEditDto(
    val id: String, val name: String, val weight: Double, val model: String,
    val scale: Double, val yOffset: Double, val colorMode: String, val color: String,
    val color2: String, val colors: List<String>, val cycleSeconds: Double,
    val saturation: Double, val brightness: Double, val beamHeight: Int,
    val beamAlpha: Double, val beamRadius: Double, val rollsMin: Int, val rollsMax: Int,
    val spread: Double, val stagger: Int, val markerOverrideMs: Int,
    val openSound: String, val announceOff: Boolean, val loot: List<PlLootDto>
) {
    /**
     * Copies only the display fields and openSound into a PlTierDto, dropping weight, roll,
     * spread, stagger, marker, announce and loot data.
     */
    fun looks() = PlTierDto(id, name, model, scale, yOffset, colorMode, color, color2,
        colors, cycleSeconds, saturation, brightness, beamHeight, beamAlpha, beamRadius, openSound)
}
