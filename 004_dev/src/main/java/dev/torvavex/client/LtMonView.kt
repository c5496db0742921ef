/*
 * Plain client-side holder for one Pokémon's display fields and its level and shiny flag.
 */
package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class LtMonView(
    val props: String,
    val ball: String,
    val display: String,
    val level: Int,
    val shiny: Boolean
)
