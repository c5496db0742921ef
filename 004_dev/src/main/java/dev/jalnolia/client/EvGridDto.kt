package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A grid slot / spawn / spectator point: position and facing. */
@Environment(EnvType.CLIENT)
class EvGridDto(val x: Double, val y: Double, val z: Double, val yaw: Float, val pitch: Float)
