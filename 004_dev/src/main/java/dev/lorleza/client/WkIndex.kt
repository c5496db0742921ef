/*
 * Holds one decoded index frame, with its three list fields left nullable and read through getters
 * that never return null.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Server `index` frame: regions, type list and the monster list. */
@Environment(EnvType.CLIENT)
class WkIndex(
    val ok: Boolean = false,
    val stamp: Long = 0,
    val spawnReady: Boolean = false,
    val regions: List<WkRegionView>? = null,
    val types: List<String>? = null,
    val mon: List<WkMonView>? = null
) {
    /**
     * Each getter turns a list missing from the frame into an empty list.
     */
    val regionList: List<WkRegionView> get() = regions ?: emptyList()
    val typeList: List<String> get() = types ?: emptyList()
    val monList: List<WkMonView> get() = mon ?: emptyList()
}
