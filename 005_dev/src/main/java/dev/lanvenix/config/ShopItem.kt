/*
 * Holds one shop entry's settings as an immutable data class, with a default for every field
 * except id, and derives a single key string from its group and id.
 */
package dev.lanvenix.config

data class ShopItem(
    val id: String,
    val itemId: String = "minecraft:diamond",
    val customModelData: Int = 0,
    val displayName: String = "",
    val lore: List<String> = emptyList(),
    val amount: Int = 1,
    val nbt: String = "",
    val stackNbt: String = "",
    val isPokemon: Boolean = false,
    val pokemonSpecies: String = "",
    val minPerfectIv: Int = 0,
    val alpha: Boolean = false,
    val alphaChance: Int = 0,
    val price: Double = 100.0,
    val sellPrice: Double = 0.0,
    val permissions: List<String> = emptyList(),
    val groupKey: String = "",
    val priority: Int = 0,
    val limit: PurchaseLimit = PurchaseLimit(),
    val globalLimit: PurchaseLimit = PurchaseLimit(),
    val sellLimit: PurchaseLimit = PurchaseLimit(),
    val sortOrder: Int = 0
) {
    /**
     * Entries with the same non-blank groupKey get the same key, so groupKey "gems" gives
     * "grp:gems"; an empty or whitespace-only groupKey falls back to the entry's own id.
     */
    val limitKey: String
        get() = if (groupKey.isNotBlank()) "grp:$groupKey" else id
}
