/*
 * Carries one event's id, name, dimension, rings and arena, with style defaulting to "AIR".
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvEventDto(
    val id: String, val name: String, val dim: String,
    val rings: List<EvRingDto>, val arena: EvArenaDto,
    val style: String = "AIR"
)
