/*
 * Holds the current biome and a list of biome names; biomeList turns a null list into an empty
 * one.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
// biomelist — biome ที่อยู่ตอนนี้ + รายชื่อ biome
class WkBiomeList(val here: String = "", val biomes: List<String>? = null) {
    val biomeList: List<String> get() = biomes ?: emptyList()
}
