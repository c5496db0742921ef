package dev.lanvenix.config

/**
 * A configured shop category with its items; [slot] orders it among the categories.
 */
data class ShopCategory(
    val id: String,
    val displayName: String = "",
    val iconItemId: String = "minecraft:chest",
    val slot: Int = 0,
    val items: List<ShopItem> = emptyList()
)
