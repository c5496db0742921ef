/*
 * Holds a species' spawn restrictions: list fields may be null when absent, string fields default
 * to empty and three flags stay null unless set. The getters at the end turn each nullable list
 * into a non-null one, so callers can loop over them without null checks.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Trimmed view of a species' spawn restrictions.
 */
@Environment(EnvType.CLIENT)
class WkCondView(
    val biomes: List<String>? = null,
    val dims: List<String>? = null,
    val structures: List<String>? = null,
    val nearby: List<String>? = null,
    val base: List<String>? = null,
    val hours: List<String>? = null,
    val moon: List<String>? = null,
    val time: String = "",
    val weather: String = "",
    val light: String = "",
    val sky: String = "",
    val y: String = "",
    val sky_visible: Boolean? = null,
    val slime: Boolean? = null,
    val snack: Boolean? = null,
    val lure: String = "",
    val rod: String = "",
    val rodType: String = "",
    val bait: String = "",
    val x: String = "",
    val z: String = "",
    val depth: String = "",
    val fluid: String = "",
    val extra: List<String>? = null,
) {
    /**
     * Each getter returns its list as is, or an empty list when it is null; for example, with
     * extra unset, extraList is empty and a loop over it runs zero times.
     */
    val extraList: List<String> get() = extra ?: emptyList()
    val biomeList: List<String> get() = biomes ?: emptyList()
    val dimList: List<String> get() = dims ?: emptyList()
    val structureList: List<String> get() = structures ?: emptyList()
    val nearbyList: List<String> get() = nearby ?: emptyList()
    val baseList: List<String> get() = base ?: emptyList()
    val hourList: List<String> get() = hours ?: emptyList()
    val moonList: List<String> get() = moon ?: emptyList()
}
