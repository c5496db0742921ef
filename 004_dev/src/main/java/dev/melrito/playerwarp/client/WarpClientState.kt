/*
 * Holds the most recent warp data sent by the server so client screens can read it without asking
 * again. One call to update replaces every field at once, including the configuration values split
 * out of WarpConfigData, and sets isLoaded. A call to clear puts every field back to the value it
 * was declared with. Setters are private, so these two methods are the only way the state changes.
 */
package dev.melrito.playerwarp.client

import dev.melrito.playerwarp.WarpConfigData
import dev.melrito.playerwarp.WarpEntry
import dev.melrito.playerwarp.WarpLimitTier

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

// ─────────────────────────────────────────────────────────────
//  Client-side cache of the last warp sync from the server.
// ─────────────────────────────────────────────────────────────

@Environment(EnvType.CLIENT)
object WarpClientState {
    var warps: List<WarpEntry> = emptyList(); private set
    var isOp: Boolean                  = false; private set
    var balance: Double                = 0.0; private set
    var currentCount: Int              = 0; private set
    /**
     * Works with currentCount in canCreateMore, where a value of -1 means there is no limit and 0
     * blocks any creation.
     */
    var maxLimit: Int                  = 0; private set

    /**
     * This default must match the value restored in clear, which is also the symbol used before
     * the first sync arrives.
     */
    var currencySymbol: String         = ":pokedollar:"; private set
    var createCost: Double             = 0.0; private set
    var useCost: Double                = 0.0; private set
    var taxPercent: Double             = 0.0; private set
    var defaultLimit: Int              = 0; private set

    /**
     * The default of 3 is also restored by clear.
     */
    var warpDelaySeconds: Int          = 3; private set

    var tiers: List<WarpLimitTier>     = emptyList(); private set

    /**
     * Only update sets this to true and only clear sets it back to false, so screens can use it to
     * tell whether a sync has arrived yet.
     */
    var isLoaded: Boolean              = false; private set

    fun update(
        warps: List<WarpEntry>,
        isOp: Boolean,
        balance: Double,
        currentCount: Int,
        maxLimit: Int,
        currencySymbol: String,
        config: WarpConfigData,
    ) {
        // Every field is assigned in a single pass, so readers never see values from two different
        // syncs mixed together.
        this.warps         = warps
        this.isOp          = isOp
        this.balance       = balance
        this.currentCount  = currentCount
        this.maxLimit      = maxLimit
        this.currencySymbol= currencySymbol
        this.createCost    = config.createCost
        this.useCost       = config.useCost
        this.taxPercent    = config.taxPercent
        this.defaultLimit  = config.defaultLimit
        this.warpDelaySeconds = config.warpDelaySeconds
        this.tiers         = config.tiers
        this.isLoaded      = true
    }

    // -1 means no limit
    fun canCreateMore(): Boolean = maxLimit == -1 || currentCount < maxLimit

    /**
     * The values here repeat the declared defaults one by one; a new field needs a reset line here
     * or it will keep its old value.
     */
    fun clear() {
        warps          = emptyList()
        isOp           = false
        balance        = 0.0
        currentCount   = 0
        maxLimit       = 0
        currencySymbol = ":pokedollar:"
        createCost     = 0.0
        useCost        = 0.0
        taxPercent     = 0.0
        defaultLimit   = 0
        warpDelaySeconds = 3
        tiers          = emptyList()
        isLoaded       = false
    }
}
