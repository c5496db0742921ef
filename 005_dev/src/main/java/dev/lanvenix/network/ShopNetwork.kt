/*
 * Puts every shop payload registration behind a one-time guard, so callers can invoke registerAll
 * more than once without registering an ID twice.
 */
package dev.lanvenix.network

/** Registers every shop payload type once (the premium payload registers itself). */
object ShopNetwork {
    private var registered = false

    fun registerAll() {
        if (registered) return
        // The flag is set before any register call, so even if a call throws, each later
        // registerAll call returns at once.
        registered = true
        ShopSyncPayload.register(); OpenShopPayload.register(); TransactionResultPayload.register()
        BuyItemPayload.register(); SellItemPayload.register()
        AdminAddCategoryPayload.register(); AdminAddSubCategoryPayload.register()
        AdminRemoveCategoryPayload.register(); AdminReloadPayload.register()
        AdminRenameCategoryPayload.register(); AdminSetCategoryIconHeldPayload.register()
        AdminAddHeldItemPayload.register(); AdminRemoveItemPayload.register()
        AdminSetCategoryCurrencyPayload.register(); AdminAddPokemonPayload.register()
        AdminUpsertItemPayload.register()
    }
}
