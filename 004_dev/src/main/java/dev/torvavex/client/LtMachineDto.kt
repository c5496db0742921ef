/*
 * Client-only value holder for a machine: world and block position, surface height, yaw, model,
 * name, a box array and missing bone names.
 */
package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class LtMachineDto(
    val key: String,
    val world: String,
    val x: Int,
    val y: Int,
    val z: Int,
    val surfaceY: Double,
    val yaw: Float,
    val model: String,
    val name: String,
    val box: DoubleArray,
    val missingBones: List<String>,
)
