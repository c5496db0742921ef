package dev.veltanix.config

/** The server's clear-lag settings, edited whole in the admin panel and sent back as JSON. */
class ClearlagConfig(
    var enabled: Boolean = true,
    var intervalMinutes: Int = 10,
    var itemGraceSeconds: Int = 30,
    var clearItems: Boolean = true,
    var clearXpOrbs: Boolean = true,
    var clearHostile: Boolean = false,
    var clearAnimals: Boolean = false,
    var clearVillagers: Boolean = false,
    var clearWildPokemon: Boolean = false,
    var clearEmptyBoats: Boolean = false,
    var protectTamed: Boolean = true,
    var protectLeashed: Boolean = true,
    var broadcastResult: Boolean = true,
    var entityCapEnabled: Boolean = false,
    var entityCap: Int = 3000,
    var opBypass: Boolean = true,
    var chunkLimits: MutableList<ChunkLimitRule> = mutableListOf(),
    var itemBans: MutableList<ItemBanRule> = mutableListOf(),
    var protectedItems: MutableList<String> = mutableListOf(),
)

/** At most [limit] of [itemId] placed in one chunk. */
class ChunkLimitRule(var itemId: String = "", var limit: Int = 0)

/** [itemId] may not be placed ([blockPlace]) or used ([blockUse]) in [dimensions]. */
class ItemBanRule(
    var itemId: String = "",
    var dimensions: MutableList<String> = mutableListOf(),
    var blockPlace: Boolean = true,
    var blockUse: Boolean = true,
)

/** Seconds to the next clear (below 0: off) and the last clear's counts (lastClearAt 0: none yet). */
class ClearlagStats(
    val nextClearInSeconds: Int = -1,
    val lastClearAt: Long = 0,
    val lastItems: Int = 0,
    val lastMobs: Int = 0,
    val lastPokemon: Int = 0,
)

/** What the admin panel opens with: the config, the stats and the server's dimension ids. */
class ClearlagMenuData(
    val config: ClearlagConfig = ClearlagConfig(),
    val stats: ClearlagStats = ClearlagStats(),
    val dimensions: List<String> = emptyList(),
)

/** The loaded chunks with the most entities, worst first. */
class TopChunksData(val entries: List<TopChunkEntry> = emptyList())

/**
 * One loaded chunk's entity counts in a dimension, as the admin panel shows them. total arrives as
 * its own field. Nothing here makes it equal items + mobs + pokemon + other, so show it as given.
 * TopChunksData's worst-first order comes from the sender, not from these classes.
 */
class TopChunkEntry(
    val dimension: String = "",
    val chunkX: Int = 0,
    val chunkZ: Int = 0,
    val total: Int = 0,
    val items: Int = 0,
    val mobs: Int = 0,
    val pokemon: Int = 0,
    val other: Int = 0,
)
