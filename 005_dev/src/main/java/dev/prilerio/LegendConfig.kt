package dev.prilerio

/**
 * The legend spawn settings and table. Defaults are the ones parse falls back to for missing keys;
 * a new config starts with the built-in table.
 */
data class LegendConfig(
    var intervalMinMinutes: Int = 45,
    var intervalMaxMinutes: Int = 85,
    var chancePercent: Int = 10,
    var protectMinutes: Int = 5,
    var bossLevel: Int = 70,
    var minPerfectIvs: Int = 3,
    var maxActiveBosses: Int = 0,
    var minOnlinePlayers: Int = 1,
    var entries: MutableList<LegendEntry> = DefaultLegends.build(),
)
