/*
 * Carries one legend row, where maxY defaults to -1 and the biome list may be null.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Server `legend` row. */
@Environment(EnvType.CLIENT)
class WkLegendView(
    val name: String = "",
    val hours: String = "",
    val weather: String = "",
    val maxY: Int = -1,
    val protect: Int = 0,
    val level: Int = 0,
    val biomes: List<String>? = null
) {
    /**
     * Null biomes read as an empty list.
     */
    val biomeList: List<String> get() = biomes ?: emptyList()
}
