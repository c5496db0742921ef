/*
 * Holds five stat integers and a string, each defaulting to empty or zero.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkStatView(val s: String = "", val b: Int = 0, val lo: Int = 0, val hi: Int = 0, val ev: Int = 0)
