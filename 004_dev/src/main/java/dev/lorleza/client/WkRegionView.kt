/*
 * Holds one region's id, label and count, defaulting to empty or zero.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkRegionView(
    val id: String = "",
    val label: String = "",
    val count: Int = 0,
)
