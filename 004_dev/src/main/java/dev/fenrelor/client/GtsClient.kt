/*
 * Client initializer for the GTS. It registers the packets, routes each GtsDataPayload by kind to
 * handle on the client, and clears GtsClientState on disconnect. "open" and "listings" replace the
 * listings and, when present, the currency symbol and admin flag; "open" also shows GtsScreen
 * unless one is already up. "expired" and "party" replace their lists from a bare JSON array, and
 * "admin" refreshes or opens the admin screen with the raw JSON.
 */
package dev.fenrelor.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import dev.fenrelor.network.GtsDataPayload
import dev.fenrelor.network.GtsListingInfo
import dev.fenrelor.network.GtsPackets
import dev.fenrelor.network.GtsPartySlot
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** GTS start: registers the payloads, fills GtsClientState from the server and opens the screens. */
@Environment(EnvType.CLIENT)
class GtsClient : ClientModInitializer {
    private val gson = Gson()
    /**
     * The tokens keep the element types, so Gson builds GtsListingInfo and GtsPartySlot objects
     * rather than maps.
     */
    private val listingsType = object : TypeToken<List<GtsListingInfo>>() {}.type
    private val slotsType = object : TypeToken<List<GtsPartySlot>>() {}.type

    override fun onInitializeClient() {
        GtsPackets.registerAll()
        ClientPlayNetworking.registerGlobalReceiver(GtsDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
        // Clearing on disconnect keeps the previous server's listings from appearing on the next
        // connection.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> GtsClientState.clear() }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        when (kind) {
            "open", "listings" -> {
                // A null parse result returns early and leaves every field as it was.
                val o = gson.fromJson(json, JsonObject::class.java) ?: return
                // A missing "listings" key makes Gson return null, so the list becomes empty
                // rather than keeping old entries.
                GtsClientState.listings = gson.fromJson<List<GtsListingInfo>>(o.get("listings"), listingsType) ?: emptyList()
                // Absent keys keep the symbol and admin flag from earlier messages.
                o.get("currencySymbol")?.let { GtsClientState.currencySymbol = it.asString }
                o.get("isAdmin")?.let { GtsClientState.isAdmin = it.asBoolean }
                // GtsScreen receives the screen it opens over.
                if (kind == "open" && mc.field_1755 !is GtsScreen) mc.method_1507(GtsScreen(mc.field_1755))
            }
            "expired" -> GtsClientState.expiredListings = gson.fromJson<List<GtsListingInfo>>(json, listingsType) ?: emptyList()
            "party" -> GtsClientState.partySlots = gson.fromJson<List<GtsPartySlot>>(json, slotsType) ?: emptyList()
            "admin" -> when (val cur = mc.field_1755) {
                is GtsAdminScreen -> cur.onConfigRefreshed(json)
                else -> mc.method_1507(GtsAdminScreen(cur, json))
            }
        }
    }
}
