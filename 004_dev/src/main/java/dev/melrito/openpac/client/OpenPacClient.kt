package dev.melrito.openpac.client

import com.google.gson.Gson

import dev.melrito.openpac.PartyDataPayload
import dev.melrito.openpac.PartyInfoData
import dev.melrito.openpac.PartyPackets

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** Party start: registers the payloads and keeps the party state the server sends. */
@Environment(EnvType.CLIENT)
class OpenPacClient : ClientModInitializer {
    override fun onInitializeClient() {
        // Payload types are registered before the receiver that uses them.
        PartyPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(PartyDataPayload.ID) { payload, ctx ->
            // Another kind, or an info that does not parse, leaves the state as it is.
            val info = if (payload.kind == "info") runCatching { Gson().fromJson(payload.json, PartyInfoData::class.java) }.getOrNull() else null
            // State changes only inside client.execute, on the client thread.
            if (info != null) ctx.client().execute { OpenPacClientState.update(info) }
        }
        // Leaving a server drops the party state, so isLoaded stays false until the next info.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> OpenPacClientState.clear() }
    }
}
