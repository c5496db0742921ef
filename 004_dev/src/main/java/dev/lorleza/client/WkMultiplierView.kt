/*
 * Client-only holder of a double x defaulting to 1.0 plus two nullable condition lists, read
 * through getters that return empty for null.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkMultiplierView(
    val x: Double = 1.0,
    val cond: List<WkCondView>? = null,
    val anti: List<WkCondView>? = null,
) {
    val condList: List<WkCondView> get() = cond ?: emptyList()
    val antiList: List<WkCondView> get() = anti ?: emptyList()
}
