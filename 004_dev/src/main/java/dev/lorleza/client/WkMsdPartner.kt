/*
 * Client-only pair of two strings, both defaulting to empty.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkMsdPartner(
    val k: String = "",
    val d: String = "",
)
