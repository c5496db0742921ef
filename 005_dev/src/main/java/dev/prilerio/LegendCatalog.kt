package dev.prilerio

/** Choices for the editors: the legends of the built-in table and the vanilla biome names. */
object LegendCatalog {
    /**
     * One editor choice: a spawn spec and its display name. LEGENDS is built once, when the object
     * first loads. It drops repeats by id and keeps the first, so a spec listed twice shows its
     * first display name. displayFor scans that list and falls back to the raw spec.
     */
    data class Legend(val id: String, val display: String)

    /** One row per spawn spec of the built-in table, in table order. */
    val LEGENDS: List<Legend> = DefaultLegends.build().map { Legend(it.pokemon, it.displayName) }.distinctBy { it.id }

    /** Vanilla biomes as stored in entries (upper-case path). */
    val BIOMES: List<String> = listOf(
        "BADLANDS", "BAMBOO_JUNGLE", "BASALT_DELTAS", "BEACH", "BIRCH_FOREST", "CHERRY_GROVE", "COLD_OCEAN",
        "CRIMSON_FOREST", "DARK_FOREST", "DEEP_COLD_OCEAN", "DEEP_DARK", "DEEP_FROZEN_OCEAN", "DEEP_LUKEWARM_OCEAN",
        "DEEP_OCEAN", "DESERT", "DRIPSTONE_CAVES", "END_BARRENS", "END_HIGHLANDS", "END_MIDLANDS", "ERODED_BADLANDS",
        "FLOWER_FOREST", "FOREST", "FROZEN_OCEAN", "FROZEN_PEAKS", "FROZEN_RIVER", "GROVE", "ICE_SPIKES",
        "JAGGED_PEAKS", "JUNGLE", "LUKEWARM_OCEAN", "LUSH_CAVES", "MANGROVE_SWAMP", "MEADOW", "MUSHROOM_FIELDS",
        "NETHER_WASTES", "OCEAN", "OLD_GROWTH_BIRCH_FOREST", "OLD_GROWTH_PINE_TAIGA", "OLD_GROWTH_SPRUCE_TAIGA",
        "PLAINS", "RIVER", "SAVANNA", "SAVANNA_PLATEAU", "SMALL_END_ISLANDS", "SNOWY_BEACH", "SNOWY_PLAINS",
        "SNOWY_SLOPES", "SNOWY_TAIGA", "SOUL_SAND_VALLEY", "SPARSE_JUNGLE", "STONY_PEAKS", "STONY_SHORE",
        "SUNFLOWER_PLAINS", "SWAMP", "TAIGA", "THE_END", "THE_VOID", "WARM_OCEAN", "WARPED_FOREST",
        "WINDSWEPT_FOREST", "WINDSWEPT_GRAVELLY_HILLS", "WINDSWEPT_HILLS", "WINDSWEPT_SAVANNA", "WOODED_BADLANDS",
    )

    /** The table's display name for a spec, else the spec itself. */
    fun displayFor(id: String): String = LEGENDS.firstOrNull { it.id == id }?.display ?: id
}
