/*
 * Riding styles and seat count; styleList reads a null styles list as empty.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkRidingView(
    val styles: List<String>? = null,
    val seats: Int = 0,
) {
    val styleList: List<String>
        get() = styles ?: emptyList()
}
