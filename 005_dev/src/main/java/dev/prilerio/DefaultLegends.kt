/*
 * Builds the default table of legend spawn entries as LegendEntry objects, each with a pokemon
 * key, display name, hour windows, weather, a maxY value and biome names. Three private helpers
 * fill in the constructor for the common shapes: one hour window, one window plus an explicit
 * maxY, or two windows. build() calls them inside a single list literal, so each row of the table
 * is one entry. Every call to build() creates new entries and a new mutable list, so callers can
 * edit what they get back without changing later results.
 */
package dev.prilerio

/**
 * A singleton with no state of its own; build() is its only public member, and the helpers exist
 * just to keep the rows of that list short.
 */
object DefaultLegends {

    /**
     * Builds an entry with a single HourRange from hourStart to hourEnd and maxY fixed at -1. The
     * vararg biomes array is copied into a new MutableList by toMutableList. Calling it with no
     * biomes, as the meltan row does, gives an empty list. The hours list is mutable as well, so a
     * caller of build() can add windows later. Nothing is checked here: the start and end go to
     * HourRange unchanged, even when the start is greater than the end.
     */
    private fun make(
        pokemon: String, displayName: String, hourStart: Int, hourEnd: Int, weather: String, vararg biomes: String
    ) = LegendEntry(
        pokemon = pokemon, displayName = displayName,
        hours = mutableListOf(HourRange(hourStart, hourEnd)),
        weather = weather, maxY = -1,
        biomes = biomes.toMutableList()
    )

    /**
     * Works like make, except that maxY comes from the caller instead of being -1. Because maxY
     * sits before the vararg, it must be passed by position, with the biome names after it. In
     * build() only the manaphy row uses this, with 100 for its eight ocean biomes. Every other row
     * gets -1 from make or makeWithTwoRanges.
     */
    private fun makeWithMaxY(
        pokemon: String, displayName: String, hourStart: Int, hourEnd: Int, weather: String, maxY: Int, vararg biomes: String
    ) = LegendEntry(
        pokemon = pokemon, displayName = displayName,
        hours = mutableListOf(HourRange(hourStart, hourEnd)),
        weather = weather, maxY = maxY,
        biomes = biomes.toMutableList()
    )

    /**
     * Gives an entry two separate HourRange windows with the same weather and biomes. For example,
     * 5 to 7 and 17 to 19 yields hours of [HourRange(5,7), HourRange(17,19)]. The two ranges
     * are stored in the order they are passed.
     */
    private fun makeWithTwoRanges(
        pokemon: String, displayName: String, range1Start: Int, range1End: Int, range2Start: Int, range2End: Int,
        weather: String, vararg biomes: String
    ) = LegendEntry(
        pokemon = pokemon, displayName = displayName,
        hours = mutableListOf(HourRange(range1Start, range1End), HourRange(range2Start, range2End)),
        weather = weather, maxY = -1,
        biomes = biomes.toMutableList()
    )

    /**
     * Returns the rows in the order written, grouped by hour window: 5–7, 8–10, 8–16, 11–13,
     * 14–16, 17–19, 20–4, 23–1 and 0–23. The pokemon key is not unique. Rayquaza, cosmog and kubfu
     * each have a 5–7 row and a 17–19 row with different biomes. Darkrai has an ANY row at 20–4
     * and a CLEAR row at 23–1. Lookups by key must therefore expect more than one entry. The
     * 20-to-4 and 23-to-1 windows pass a start above the end as they are. The three Galarian keys
     * carry a space and galarian=true, kept verbatim.
     */
    fun build(): MutableList<LegendEntry> = mutableListOf(
        make("rayquaza", "Rayquaza", 5, 7, "ANY",
            "WINDSWEPT_HILLS", "WINDSWEPT_FOREST", "WINDSWEPT_GRAVELLY_HILLS", "STONY_PEAKS", "JAGGED_PEAKS", "FROZEN_PEAKS", "SNOWY_SLOPES"),
        make("celebi", "Celebi", 5, 7, "CLEAR",
            "FLOWER_FOREST", "CHERRY_GROVE", "MEADOW"),
        make("uxie", "Uxie", 5, 7, "ANY",
            "BEACH", "SNOWY_BEACH", "STONY_SHORE"),
        make("regigigas", "Regigigas", 5, 7, "ANY",
            "BASALT_DELTAS", "DRIPSTONE_CAVES", "WINDSWEPT_HILLS"),
        make("cosmog", "Cosmog", 5, 7, "ANY", "FLOWER_FOREST", "CHERRY_GROVE", "MEADOW", "PLAINS", "SUNFLOWER_PLAINS"),
        make("kubfu", "Kubfu", 5, 7, "ANY", "SAVANNA_PLATEAU", "WINDSWEPT_SAVANNA", "STONY_PEAKS"),
        makeWithTwoRanges("zarude", "Zarude", 5, 7, 17, 19, "ANY", "JUNGLE", "SPARSE_JUNGLE", "BAMBOO_JUNGLE"),
        make("meltan", "Meltan", 5, 7, "ANY"),
        makeWithTwoRanges("terapagos", "Terapagos", 5, 7, 17, 19, "ANY", "BEACH", "SNOWY_BEACH", "STONY_SHORE"),
        makeWithTwoRanges("pecharunt", "Pecharunt", 5, 7, 17, 19, "ANY", "MUSHROOM_FIELDS"),

        make("entei", "Entei", 8, 10, "ANY", "WINDSWEPT_HILLS", "WINDSWEPT_FOREST", "WINDSWEPT_GRAVELLY_HILLS"),
        make("latios", "Latios", 8, 10, "CLEAR", "BEACH", "SNOWY_BEACH", "STONY_SHORE"),
        make("dialga", "Dialga", 8, 10, "ANY", "STONY_PEAKS", "JAGGED_PEAKS", "FROZEN_PEAKS"),
        make("reshiram", "Reshiram", 8, 10, "CLEAR", "TAIGA", "OLD_GROWTH_PINE_TAIGA", "OLD_GROWTH_SPRUCE_TAIGA"),
        make("keldeo", "Keldeo", 8, 10, "ANY", "RIVER", "FROZEN_RIVER"),
        make("thundurus", "Thundurus", 8, 10, "STORM", "PLAINS", "SUNFLOWER_PLAINS", "MEADOW"),
        make("zeraora", "Zeraora", 8, 10, "ANY", "SAVANNA", "WINDSWEPT_SAVANNA"),
        make("tapulele", "Tapu Lele", 8, 10, "ANY", "JUNGLE", "SPARSE_JUNGLE", "BAMBOO_JUNGLE"),
        make("enamorus", "Enamorus", 8, 10, "RAIN", "SAVANNA_PLATEAU", "WINDSWEPT_SAVANNA"),
        make("miraidon", "Miraidon", 8, 10, "ANY", "WINDSWEPT_HILLS", "WINDSWEPT_FOREST"),
        make("regieleki", "Regieleki", 8, 10, "ANY", "SAVANNA", "WINDSWEPT_SAVANNA"),
        make("zacian", "Zacian", 8, 10, "CLEAR", "FOREST", "BIRCH_FOREST", "OLD_GROWTH_BIRCH_FOREST", "FLOWER_FOREST"),
        make("okidogi", "Okidogi", 8, 10, "ANY", "FOREST", "PLAINS", "MEADOW", "BIRCH_FOREST", "SUNFLOWER_PLAINS"),

        make("articuno", "Articuno", 8, 16, "ANY", "FROZEN_PEAKS", "ICE_SPIKES", "SNOWY_SLOPES", "SNOWY_TAIGA", "OLD_GROWTH_PINE_TAIGA"),
        make("zapdos", "Zapdos", 8, 16, "ANY", "SAVANNA_PLATEAU", "SAVANNA", "BADLANDS", "ERODED_BADLANDS", "WINDSWEPT_SAVANNA"),
        make("moltres", "Moltres", 8, 16, "ANY", "BASALT_DELTAS", "DESERT"),
        make("mew", "Mew", 8, 16, "CLEAR", "BAMBOO_JUNGLE", "BEACH", "WARM_OCEAN"),
        make("groudon", "Groudon", 8, 16, "CLEAR", "DESERT", "BADLANDS", "ERODED_BADLANDS"),
        make("deoxys", "Deoxys", 8, 16, "ANY", "THE_END", "SMALL_END_ISLANDS", "END_MIDLANDS", "END_HIGHLANDS"),
        make("shaymin", "Shaymin", 8, 16, "CLEAR", "FLOWER_FOREST", "CHERRY_GROVE", "MEADOW"),
        make("xerneas", "Xerneas", 8, 16, "ANY", "DARK_FOREST", "MUSHROOM_FIELDS", "OLD_GROWTH_BIRCH_FOREST"),
        make("diancie", "Diancie", 8, 16, "ANY", "BADLANDS", "ERODED_BADLANDS", "WOODED_BADLANDS"),
        make("magearna", "Magearna", 8, 16, "ANY", "MUSHROOM_FIELDS", "BEACH"),
        make("glastrier", "Glastrier", 8, 16, "ANY", "FROZEN_PEAKS", "ICE_SPIKES", "SNOWY_SLOPES"),
        make("calyrex", "Calyrex", 8, 16, "CLEAR", "SNOWY_TAIGA", "OLD_GROWTH_PINE_TAIGA", "OLD_GROWTH_SPRUCE_TAIGA"),
        make("virizion", "Virizion", 8, 16, "ANY", "LUSH_CAVES"),
        makeWithMaxY("manaphy", "Manaphy", 8, 16, "ANY", 100,
            "OCEAN", "LUKEWARM_OCEAN", "COLD_OCEAN", "WARM_OCEAN", "DEEP_OCEAN", "DEEP_LUKEWARM_OCEAN", "DEEP_COLD_OCEAN", "DEEP_FROZEN_OCEAN"),

        make("suicune", "Suicune", 11, 13, "ANY", "BEACH", "SNOWY_BEACH", "STONY_SHORE", "OCEAN", "COLD_OCEAN"),
        make("lugia", "Lugia", 11, 13, "ANY", "OCEAN", "LUKEWARM_OCEAN", "COLD_OCEAN", "WARM_OCEAN"),
        make("hooh", "Ho-Oh", 11, 13, "ANY", "MEADOW", "STONY_PEAKS", "SUNFLOWER_PLAINS"),
        make("mesprit", "Mesprit", 11, 13, "ANY", "BEACH", "STONY_SHORE", "COLD_OCEAN"),
        make("arceus", "Arceus", 11, 13, "ANY", "STONY_PEAKS", "JAGGED_PEAKS"),

        make("raikou", "Raikou", 14, 16, "ANY", "SAVANNA", "WINDSWEPT_SAVANNA"),
        make("registeel", "Registeel", 14, 16, "ANY", "WINDSWEPT_HILLS", "WINDSWEPT_GRAVELLY_HILLS"),
        make("latias", "Latias", 14, 16, "CLEAR", "BEACH", "SNOWY_BEACH", "STONY_SHORE"),
        make("palkia", "Palkia", 14, 16, "ANY", "STONY_PEAKS", "JAGGED_PEAKS"),
        make("victini", "Victini", 14, 16, "CLEAR", "BASALT_DELTAS", "SAVANNA"),
        make("landorus", "Landorus", 14, 16, "RAIN", "SAVANNA_PLATEAU", "WINDSWEPT_SAVANNA"),
        make("tornadus", "Tornadus", 14, 16, "RAIN", "PLAINS", "SUNFLOWER_PLAINS", "MEADOW"),
        make("meloetta", "Meloetta", 14, 16, "CLEAR", "FLOWER_FOREST", "CHERRY_GROVE", "MEADOW"),
        make("regidrago", "Regidrago", 14, 16, "ANY", "BASALT_DELTAS", "DEEP_DARK"),
        make("terrakion", "Terrakion", 14, 16, "ANY", "DRIPSTONE_CAVES"),
        make("typenull", "Type-Null", 14, 16, "ANY", "PLAINS", "SWAMP", "MANGROVE_SWAMP"),
        make("tapukoko", "Tapu Koko", 14, 16, "ANY", "JUNGLE", "SPARSE_JUNGLE", "BAMBOO_JUNGLE"),
        make("koraidon", "Koraidon", 14, 16, "ANY", "WINDSWEPT_HILLS", "WINDSWEPT_FOREST"),
        make("fezandipiti", "Fezandipiti", 14, 16, "ANY", "PLAINS", "FOREST", "MEADOW", "BIRCH_FOREST"),
        make("zamazenta", "Zamazenta", 14, 16, "CLEAR", "FOREST", "BIRCH_FOREST", "DARK_FOREST"),
        make("zekrom", "Zekrom", 14, 16, "ANY", "TAIGA", "OLD_GROWTH_PINE_TAIGA", "OLD_GROWTH_SPRUCE_TAIGA"),

        make("rayquaza", "Rayquaza", 17, 19, "ANY", "WINDSWEPT_HILLS", "WINDSWEPT_FOREST", "STONY_PEAKS", "FROZEN_PEAKS"),
        make("azelf", "Azelf", 17, 19, "ANY", "BEACH", "STONY_SHORE", "COLD_OCEAN"),
        make("kyurem", "Kyurem", 17, 19, "ANY", "FROZEN_PEAKS", "ICE_SPIKES", "SNOWY_SLOPES", "SNOWY_PLAINS"),
        make("kubfu", "Kubfu", 17, 19, "ANY", "SAVANNA_PLATEAU", "WINDSWEPT_SAVANNA"),
        make("cosmog", "Cosmog", 17, 19, "ANY", "FLOWER_FOREST", "CHERRY_GROVE", "MEADOW"),

        make("mewtwo", "Mewtwo", 20, 4, "ANY", "DEEP_DARK"),
        make("kyogre", "Kyogre", 20, 4, "RAIN", "DEEP_OCEAN", "DEEP_LUKEWARM_OCEAN", "DEEP_COLD_OCEAN", "DEEP_FROZEN_OCEAN"),
        make("regice", "Regice", 20, 4, "ANY", "FROZEN_PEAKS", "ICE_SPIKES", "SNOWY_SLOPES", "SNOWY_TAIGA"),
        make("giratina", "Giratina", 20, 4, "ANY", "STONY_PEAKS", "JAGGED_PEAKS", "DEEP_DARK"),
        make("darkrai", "Darkrai", 20, 4, "ANY", "DARK_FOREST", "SWAMP", "MANGROVE_SWAMP"),
        make("cobalion", "Cobalion", 20, 4, "ANY", "FOREST", "BIRCH_FOREST", "DARK_FOREST"),
        make("genesect", "Genesect", 20, 4, "ANY", "WINDSWEPT_HILLS", "WINDSWEPT_FOREST"),
        make("yveltal", "Yveltal", 20, 4, "ANY", "DARK_FOREST", "SWAMP"),
        make("hoopa", "Hoopa", 20, 4, "ANY", "BADLANDS", "ERODED_BADLANDS", "WOODED_BADLANDS"),
        make("tapubulu", "Tapu Bulu", 20, 4, "ANY", "JUNGLE", "SPARSE_JUNGLE"),
        make("necrozma", "Necrozma", 20, 4, "ANY", "DARK_FOREST", "SWAMP", "DEEP_DARK"),
        make("marshadow", "Marshadow", 20, 4, "ANY", "MUSHROOM_FIELDS", "BEACH"),
        make("articuno galarian=true", "Galarian Articuno", 20, 4, "ANY", "FROZEN_PEAKS", "SNOWY_TAIGA", "ICE_SPIKES", "SNOWY_SLOPES"),
        make("zapdos galarian=true", "Galarian Zapdos", 20, 4, "ANY", "SAVANNA_PLATEAU", "SAVANNA", "BADLANDS"),
        make("moltres galarian=true", "Galarian Moltres", 20, 4, "ANY", "BASALT_DELTAS", "DESERT", "NETHER_WASTES"),
        make("spectrier", "Spectrier", 20, 4, "ANY", "SWAMP", "MANGROVE_SWAMP"),
        make("wochien", "Wo-Chien", 20, 4, "CLEAR", "FOREST", "DARK_FOREST", "BIRCH_FOREST"),
        make("chienpao", "Chien-Pao", 20, 4, "CLEAR", "SNOWY_TAIGA", "OLD_GROWTH_PINE_TAIGA", "FROZEN_PEAKS"),
        make("tinglu", "Ting-Lu", 20, 4, "CLEAR", "PLAINS", "SAVANNA_PLATEAU", "BADLANDS"),
        make("chiyu", "Chi-Yu", 20, 4, "CLEAR", "BASALT_DELTAS", "BADLANDS", "ERODED_BADLANDS"),
        make("munkidori", "Munkidori", 20, 4, "ANY", "PLAINS", "FOREST", "MEADOW"),
        make("ogerpon", "Ogerpon", 20, 4, "ANY", "FOREST", "LUSH_CAVES", "BIRCH_FOREST"),
        make("eternatus", "Eternatus", 20, 4, "ANY", "THE_END", "SMALL_END_ISLANDS"),

        make("jirachi", "Jirachi", 23, 1, "CLEAR", "FOREST", "BIRCH_FOREST", "FLOWER_FOREST"),
        make("cresselia", "Cresselia", 23, 1, "CLEAR", "DARK_FOREST", "MUSHROOM_FIELDS"),
        make("darkrai", "Darkrai", 23, 1, "CLEAR", "DARK_FOREST", "SWAMP", "MANGROVE_SWAMP"),

        make("regirock", "Regirock", 0, 23, "ANY", "STONY_PEAKS", "JAGGED_PEAKS"),
        make("volcanion", "Volcanion", 0, 23, "ANY", "BASALT_DELTAS", "CRIMSON_FOREST", "WARPED_FOREST", "NETHER_WASTES"),
    )
}
