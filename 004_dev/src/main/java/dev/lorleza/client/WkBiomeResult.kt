/*
 * Holds a biome result with a total, and a nullable entry list that reads as empty when absent.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkBiomeResult(val b: String = "", val total: Int = 0, val mon: List<WkBiomeMon>? = null) {
    val monList: List<WkBiomeMon> get() = mon ?: emptyList()
}
