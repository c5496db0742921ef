/*
 * Holds the last timer state pushed through update and derives the remaining seconds from the wall
 * clock, so the count keeps falling between syncs. Calling clear marks the timer inactive.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client cache of the active timer. [remaining] is extrapolated locally from the
 * last sync while running and frozen while paused.
 */
@Environment(EnvType.CLIENT)
object EssTimerLive {
    var active: Boolean = false
        private set
    var name: String = ""
        private set
    var total: Int = 0
        private set
    var paused: Boolean = false
        private set

    private var remainingAtSync = 0
    private var syncedAt = 0L

    fun update(active: Boolean, name: String, remaining: Int, total: Int, paused: Boolean) {
        this.active = active
        this.name = name
        this.total = total
        this.paused = paused
        remainingAtSync = remaining.coerceAtLeast(0)
        syncedAt = System.currentTimeMillis()
    }

    fun remaining(): Int {
        if (!active) return 0
        if (paused) return remainingAtSync
        // Integer division floors the elapsed time. A sync of 120 read 5.9 s later gives 120 - 5 =
        // 115, and the result never drops below 0.
        val elapsed = ((System.currentTimeMillis() - syncedAt) / 1000L).toInt()
        return (remainingAtSync - elapsed).coerceAtLeast(0)
    }

    fun clear() = update(false, "", 0, 0, false)
}
