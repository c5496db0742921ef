package dev.solrovio.config

/** A time of day (server clock) at which a boss or pool spawns. */
data class BossSpawnTime(var hour: Int = 0, var minute: Int = 0)
