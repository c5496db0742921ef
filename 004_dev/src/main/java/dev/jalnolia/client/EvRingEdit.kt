/*
 * Holds a client-only, immutable snapshot of one selected course element: its position, rotation,
 * scale, model, gate size and flags. The kind field defaults to "RING", and isLine checks for
 * "LINE". The p1 and p2 points are used with the hasP1 and hasP2 flags, which say whether each
 * point is set.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Живые данные выбранного кольца.
 */
@Environment(EnvType.CLIENT)
class EvRingEdit(
    val id: String,
    val x: Double, val y: Double, val z: Double,
    val yaw: Double, val pitch: Double, val roll: Double, val scale: Double,
    val model: String,
    val gateMode: String, val gateW: Double, val gateH: Double, val gateInset: Double,
    val finish: Boolean,
    val gw: Double, val gh: Double, val gok: Boolean,
    val kind: String = "RING",
    val p1x: Double = 0.0, val p1y: Double = 0.0, val p1z: Double = 0.0,
    val p2x: Double = 0.0, val p2y: Double = 0.0, val p2z: Double = 0.0,
    val hasP1: Boolean = false, val hasP2: Boolean = false,
    val up: Double = 8.0, val down: Double = 3.0,
    val flip: Boolean = false,
    val hidden: Boolean = false,
    val hide: Boolean = false,
) {
    /**
     * True only when both points are set, so an element with just one point counts as having no
     * posts.
     */
    val hasPosts: Boolean get() = hasP1 && hasP2

    /** Линейное препятствие. */
    val isLine: Boolean get() = kind == "LINE"
}
