/*
 * Formats money and durations for the repair UI and sets its limits.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Formatting helpers and limits for the repair UI. */
@Environment(EnvType.CLIENT)
object RepairUi {
    const val MAX_SLOTS = 41
    /**
     * Thirty days in seconds, which is 2,592,000.
     */
    const val MAX_COOLDOWN = 60 * 60 * 24 * 30

    fun money(v: Double): String {
        // Rounds to cents, so 1234.5 prints as 1,234.50 while a whole 1234.0 prints as 1,234.
        val x = Math.round(v * 100) / 100.0
        return if (x == Math.floor(x)) "%,d".format(x.toLong()) else "%,.2f".format(x)
    }

    fun duration(seconds: Int): String {
        if (seconds <= 0) return "ไม่มีคูลดาวน์"
        // Shows the largest unit plus the next one only if nonzero: 90061 gives 1 day 1 hour,
        // dropping minutes and seconds.
        val d = seconds / 86400; val h = seconds % 86400 / 3600; val m = seconds % 3600 / 60; val s = seconds % 60
        return when {
            d > 0 -> if (h > 0) "$d วัน $h ชม." else "$d วัน"
            h > 0 -> if (m > 0) "$h ชม. $m นาที" else "$h ชม."
            m > 0 -> if (s > 0) "$m นาที $s วินาที" else "$m นาที"
            else -> "$s วินาที"
        }
    }
}
