/*
 * Holds one zone's index, name, dim, x/y/z position and radius as read-only values.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class PlZoneDto(val index: Int, val name: String, val dim: String,
                val x: Int, val y: Int, val z: Int, val radius: Int)
