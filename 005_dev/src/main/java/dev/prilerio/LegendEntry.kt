package dev.prilerio

data class LegendEntry(
    var pokemon: String,
    var displayName: String,
    var hours: MutableList<HourRange>,  // empty = ทั้งเวลา
    var weather: String,          // "ANY" matches every weather
    var maxY: Int = -1,           // -1 = no altitude limit; else spawn y must be <= maxY
    var biomes: MutableList<String> = mutableListOf(), // empty = any biome
) {
    /**
     * biome match — รับ full id (minecraft:...) หรือ path ใดก็ได้ (ignoreCase)
     * ตรงกับรายการที่กำหนด = ตรงกับไบโอม
     */
    fun matchesBiome(fullId: String, path: String): Boolean {
        // An empty list means no biome restriction, so every biome matches.
        if (biomes.isEmpty()) return true
        return biomes.any {
            // Either form may be listed, so "minecraft:plains" and "plains" both match a plains
            // spawn regardless of case.
            it.equals(fullId, ignoreCase = true) ||
            it.equals(path, ignoreCase = true)
        }
    }

    /**
     * Passing one name as both forms lets a bare or full id match entries written either way.
     */
    fun matchesBiome(biomeName: String): Boolean = matchesBiome(biomeName, biomeName)


    fun matchesHour(hour: Int): Boolean {
        if (hours.isEmpty()) return true
        return hours.any { it.matches(hour) }
    }

    fun matchesWeather(current: String): Boolean =
        weather.equals("ANY", ignoreCase = true) || weather.equals(current, ignoreCase = true)

    // altitude filter: -1/negative disables; otherwise the mon's Y must not exceed the cap
    fun matchesY(y: Int): Boolean = maxY < 0 || y <= maxY

    /**
     * Hours are reassigned as a new normalized list rather than edited in place.
     */
    fun normalizeHours() { hours = HourRange.normalize(hours) }

    fun hoursLabel(): String =
        if (hours.isEmpty()) "ทุกเวลา" else hours.joinToString(", ") { it.label() }
}
