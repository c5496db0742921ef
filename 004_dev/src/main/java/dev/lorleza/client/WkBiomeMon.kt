/*
 * Holds one entry of a biome's spawn list: string fields and one Int, each with a default.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
// โปเกม่อนหนึ่งตัวในรายการของ biome
class WkBiomeMon(val k: String = "", val n: Int = 0, val d: String = "", val bucket: String = "", val level: String = "", val context: String = "")
