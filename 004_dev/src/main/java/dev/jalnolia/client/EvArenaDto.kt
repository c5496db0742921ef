/*
 * Carries one event's arena settings to the client as plain values. The has-flags say which
 * corners, box and fall line hold real values, and isPaint reads the mode string.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** An event's arena: corners A/B and their box, fall line, BOX or PAINT mode, painted cells, track length. */
@Environment(EnvType.CLIENT)
class EvArenaDto(
    val on: Boolean,
    val hasA: Boolean, val hasB: Boolean,
    val ax: Double, val ay: Double, val az: Double,
    val bx: Double, val by: Double, val bz: Double,
    val hasBox: Boolean,
    val minX: Double, val minY: Double, val minZ: Double,
    val maxX: Double, val maxY: Double, val maxZ: Double,
    val fallY: Double, val hasFall: Boolean,
    val outSec: Double, val rewindSec: Double,
    val problem: String, val mode: String,
    val riseY: Double, val dropY: Double,
    val cells: Int, val lapLen: Double, val onPath: Int,
) {
    /**
     * Only the exact string "PAINT" counts, so "BOX", "paint" or an empty mode all read as false.
     */
    val isPaint get() = mode == "PAINT"

    companion object {
        /**
         * The arena that is off, with no corners, box or fall line and in BOX mode; outSec 5.0,
         * riseY 24.0 and dropY 6.0 are still set to non-zero values.
         */
        val NONE = EvArenaDto(false, false, false, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
            0.0, false, 5.0, 0.0, "", "BOX", 24.0, 6.0, 0, 0.0, 0)
    }
}
