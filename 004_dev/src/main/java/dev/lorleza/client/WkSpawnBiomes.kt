package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Server reply "spawnbiomes": the biome keys of one spawn entry.
 *  [total] may be larger than the number of [biomes] sent. */
@Environment(EnvType.CLIENT)
class WkSpawnBiomes(
    val k: String = "",
    val id: String = "",
    val total: Int = 0,
    val biomes: List<String>? = null,
) {
    /**
     * A missing biomes field reads as an empty list, never null.
     */
    val biomeList: List<String> get() = biomes ?: emptyList()
}
