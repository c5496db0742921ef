package dev.fenrelor.client

import dev.fenrelor.network.GtsListingInfo
import dev.fenrelor.network.GtsPartySlot
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side GTS state: listings, expired listings, currency
 * symbol, party slots and admin flag.
 */
@Environment(EnvType.CLIENT)
object GtsClientState {

    var listings: List<GtsListingInfo> = emptyList()
    var currencySymbol: String = ":pokedollar:"
    /**
     * Every field here is replaced as a whole list rather than changed in place.
     */
    var expiredListings: List<GtsListingInfo> = emptyList()
    var partySlots: List<GtsPartySlot> = emptyList()
    /** True when this player is a GTS admin. */
    var isAdmin: Boolean = false

    /**
     * Restores the same defaults as the declarations, including the currency symbol, so the admin
     * flag never carries over to the next session.
     */
    fun clear() {
        listings = emptyList()
        expiredListings = emptyList()
        currencySymbol = ":pokedollar:"
        partySlots = emptyList()
        isAdmin = false
    }
}
