/*
 * Holds one checkpoint element of an event in two shapes: kind "RING" uses position, rotation,
 * scale and model, while "LINE" uses the endpoints p1 and p2. Position, rotation, scale, ghw and
 * ghh are mutable; the other fields are fixed.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** วง CP (RING) หรือ เส้นตรง (LINE) ใน event */
@Environment(EnvType.CLIENT)
class EvRingDto(
    val id: String,
    val index: Int,
    var x: Double,
    var y: Double,
    var z: Double,
    var yaw: Double,
    var pitch: Double,
    var roll: Double,
    var scale: Double,
    val model: String,
    val finish: Boolean,
    val gcx: Double,
    val gcy: Double,
    val gcz: Double,
    var ghw: Double,
    var ghh: Double,
    val kind: String = "RING", // RING | LINE
    // ปลายทั้งสองของเส้น
    val p1x: Double = 0.0, val p1y: Double = 0.0, val p1z: Double = 0.0,
    val p2x: Double = 0.0, val p2y: Double = 0.0, val p2z: Double = 0.0,
    val posts: Boolean = false,
    val up: Double = 8.0, val down: Double = 3.0, val hide: Boolean = false
) {
    /**
     * Exact match only, so any kind other than "LINE" counts as a ring.
     */
    val isLine get() = kind == "LINE"
}
