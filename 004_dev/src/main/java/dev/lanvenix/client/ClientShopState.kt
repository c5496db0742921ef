package dev.lanvenix.client

import dev.lanvenix.network.CurrencyOption
import dev.lanvenix.network.ShopCategoryPacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Authoritative-from-server view of shop contents (received via ShopSyncPayload). */
@Environment(EnvType.CLIENT)
object ClientShopState {
    var shopTitle = "§b✦ Valnorix Shop"
    var itemsPerRow = 7
    var maxRows = 5
    var isOwner = false
    var sellBackEnabled = true
    var searchEnabled = true
    var currencySymbol = ":pokedollar:"
    var balance = 0.0

    /** Shop categories from the last sync. */
    var categories: List<ShopCategoryPacket> = emptyList()

    /** Currencies from the last sync. */
    var availableCurrencies: List<CurrencyOption> = emptyList()

    /** true once a ShopSyncPayload arrived — guards OpenShopPayload
     *  against opening an empty/stale menu. */
    var isReady = false

    /** Percent price discount applied to items priced in Pokédollars. */
    var discountPercent = 0.0

    /** Lanvenix Premium tier: global % discount on buys in premium cats. */
    var premiumDiscountPercent = 0.0

    /** Lanvenix Premium tier: global % sell-back bonus in premium cats. */
    var premiumSellBonusPercent = 0.0

    /** Premium category ids -> active premium pricing applies. */
    private var premiumCategoryIds: Set<String> = emptySet()

    /** True when [discountPercent] applies to an item priced with [currencyKey]
     *  (only Pokédollar prices qualify). */
    fun discountApplies(currencyKey: String): Boolean =
        discountPercent > 0 && currencyKey.contains("pokedollar", ignoreCase = true)

    /** Apply Premium pricing values from a [ShopPremiumPayload]. */
    fun setPremium(discount: Double, sellBonus: Double, categoryIds: List<String>) {
        // NaN and negative percents become 0, so the "> 0" checks in premiumBuyApplies and
        // premiumSellApplies treat them as no premium pricing.
        premiumDiscountPercent = if (discount.isNaN() || discount < 0) 0.0 else discount
        premiumSellBonusPercent = if (sellBonus.isNaN() || sellBonus < 0) 0.0 else sellBonus
        // Duplicate ids collapse into the set, and an empty list turns premium pricing off for
        // every category.
        premiumCategoryIds = categoryIds.toSet()
    }

    /** True when the active category's buy price should be premium-discounted. */
    fun premiumBuyApplies(categoryId: String): Boolean =
        premiumDiscountPercent > 0 && categoryId in premiumCategoryIds

    /** True when the active category's sell-back should be premium-boosted. */
    fun premiumSellApplies(categoryId: String): Boolean =
        premiumSellBonusPercent > 0 && categoryId in premiumCategoryIds

    fun update(
        title: String, itemsPerRow: Int, maxRows: Int, isOwner: Boolean,
        sellBackEnabled: Boolean, searchEnabled: Boolean, currencySymbol: String,
        balance: Double,
        categories: List<ShopCategoryPacket>, availableCurrencies: List<CurrencyOption>
    ) {
        this.shopTitle = title
        // Clamped so the grid always has at least one column and at most 9, even if the server
        // sends 0 or a huge value.
        this.itemsPerRow = itemsPerRow.coerceIn(1, 9)
        // Clamped to between 1 and 8 rows for the same reason.
        this.maxRows = maxRows.coerceIn(1, 8)
        this.isOwner = isOwner
        this.sellBackEnabled = sellBackEnabled
        this.searchEnabled = searchEnabled
        this.currencySymbol = currencySymbol
        this.balance = balance
        // A stable sort, so categories that share a sortIndex keep the order the server sent them
        // in.
        this.categories = categories.sortedBy { it.sortIndex }
        this.availableCurrencies = availableCurrencies
        // Set before premium is reset, so OpenShopPayload may open the shop before
        // ShopPremiumPayload lands, showing undiscounted prices.
        this.isReady = true
        // Premium tier pricing rides a separate packet; reset until it lands.
        setPremium(0.0, 0.0, emptyList())
    }

    /**
     * Called on disconnect, so one server's shop and images never carry over to the next
     * connection; the title and layout fields are left as they are.
     */
    fun clear() {
        categories = emptyList()
        availableCurrencies = emptyList()
        isReady = false
        setPremium(0.0, 0.0, emptyList())
        ImageCache.clear()
    }
}
