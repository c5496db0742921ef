/*
 * Client entry point for bounties: it registers the packet types and routes each BountyDataPayload
 * to handle on the client thread by its kind. It also clears ClientBountyStateHolder on
 * disconnect. "open" and "state" replace the held state, "claim_log" replaces the log list, and
 * "notice" passes its text and optional level on to the holder.
 */
package dev.nordebex.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import dev.nordebex.client.screens.BountyScreen
import dev.nordebex.network.BountyDataPayload
import dev.nordebex.network.BountyPackets
import dev.nordebex.network.ClientBountyState
import dev.nordebex.network.ClientClaimEntry
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Bounty start: registers the payloads, fills ClientBountyStateHolder from the server and opens the board. */
@Environment(EnvType.CLIENT)
class BountyClient : ClientModInitializer {
    private val gson = Gson()
    /**
     * Gson needs the full generic type to build a List of ClientClaimEntry rather than a list of
     * maps.
     */
    private val logType = object : TypeToken<List<ClientClaimEntry>>() {}.type

    override fun onInitializeClient() {
        BountyPackets.registerAll()
        // execute moves handling onto the client thread, where the state holder and screens are
        // used.
        ClientPlayNetworking.registerGlobalReceiver(BountyDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> ClientBountyStateHolder.clear() }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        when (kind) {
            "open", "state" -> {
                // A null parse returns early, leaving the state unchanged and opening nothing.
                ClientBountyStateHolder.update(gson.fromJson(json, ClientBountyState::class.java) ?: return)
                // Only "open" shows the board, and not when a BountyScreen is already current, so
                // a repeated open just refreshes the data.
                if (kind == "open" && mc.field_1755 !is BountyScreen) mc.method_1507(BountyScreen())
            }
            "claim_log" -> ClientBountyStateHolder.claimLog = gson.fromJson<List<ClientClaimEntry>>(json, logType) ?: emptyList()
            "notice" -> {
                val o = gson.fromJson(json, JsonObject::class.java) ?: return
                // Missing text becomes an empty string and a missing level becomes null, which the
                // holder treats as a board-wide notice.
                ClientBountyStateHolder.notice(o.get("text")?.asString ?: "", o.get("level")?.asInt)
            }
        }
    }
}
