package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One crate in the world: where it stands, its tier, and how far its opening has run. */
@Environment(EnvType.CLIENT)
class PlCrateDto(
    val id: String, val x: Double, val y: Double, val z: Double, val yaw: Float,
    val tier: String, val opening: Boolean, val elapsedMs: Long
)
