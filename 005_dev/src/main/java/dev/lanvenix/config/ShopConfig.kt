package dev.lanvenix.config

/**
 * Root shop config.
 */
data class ShopConfig(
    val shopTitle: String = "§b✦ Valnorix Shop",
    val itemsPerRow: Int = 6,
    val maxRows: Int = 5,
    /** Permission node that grants shop owner/admin powers. */
    val ownerPermission: String = "lanvenix.admin",
    /** Minimum vanilla permission level treated as shop owner as a fallback. */
    val ownerFallbackOpLevel: Int = 4,
    val currencyKey: String = "",
    val currencyKeys: List<String> = emptyList(),
    val enableTransactionLog: Boolean = true,
    val enableSellBack: Boolean = true,
    val enableSearch: Boolean = true,
    val categories: List<ShopCategory> = listOf(
        ShopCategory(
            id = "default",
            displayName = "General",
            iconItemId = "minecraft:emerald",
            slot = 0,
            items = listOf(
                ShopItem(
                    id = "diamond_x1",
                    itemId = "minecraft:diamond",
                    displayName = "§bDiamond",
                    lore = listOf("§7A shiny gem"),
                    amount = 1,
                    price = 500.0,
                    sellPrice = 250.0,
                    sortOrder = 0
                ),
                ShopItem(
                    id = "iron_x16",
                    itemId = "minecraft:iron_ingot",
                    amount = 16,
                    displayName = "§fIron Ingot",
                    price = 200.0,
                    sellPrice = 100.0,
                    sortOrder = 1
                )
            )
        )
    )
)
