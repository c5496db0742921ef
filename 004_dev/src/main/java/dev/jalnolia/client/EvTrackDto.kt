/*
 * Holds an event's track route points, lap length and spacing between points, with NONE as an
 * empty instance.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** สนามของกิจกรรม — จุดบนเส้นทาง, ความยาวต่อรอบ และระยะห่างระหว่างจุด */
@Environment(EnvType.CLIENT)
class EvTrackDto(val eventId: String, val lapLen: Double, val step: Double, val pts: Array<DoubleArray>) {
    /**
     * Usable only with at least two points and a positive lap length and step.
     */
    val usable get() = pts.size >= 2 && lapLen > 0.0 && step > 0.0
    companion object { val NONE = EvTrackDto("", 0.0, 4.0, emptyArray()) }
}
