package dev.fennoza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Pasture blocks the player asked to find, each kept for 10 s. */
@Environment(EnvType.CLIENT)
object PastureHighlight {
    /**
     * Insertion-ordered. Adding a known position again restarts its 10 s without moving it in the
     * order.
     */
    private val until = LinkedHashMap<Triple<Int, Int, Int>, Long>()

    fun add(x: Int, y: Int, z: Int) { until[Triple(x, y, z)] = System.currentTimeMillis() + 10_000L }

    /** The positions still highlighted now. */
    fun active(): List<Triple<Int, Int, Int>> {
        val now = System.currentTimeMillis()
        // Expired entries are only pruned here, so the map shrinks only when active is called.
        until.entries.removeIf { it.value < now }
        return until.keys.toList()
    }
}
