package dev.melrito.playerwarp.client

import com.google.gson.Gson

import dev.melrito.playerwarp.WarpDataPayload
import dev.melrito.playerwarp.WarpListData
import dev.melrito.playerwarp.WarpPackets

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** Player warp start: registers the payloads and keeps the warp list the server sends. */
@Environment(EnvType.CLIENT)
class PlayerWarpClient : ClientModInitializer {
    override fun onInitializeClient() {
        // Payload types are registered before the receiver that uses them.
        WarpPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(WarpDataPayload.ID) { payload, ctx ->
            // Another kind, or a list that does not parse, leaves the cache as it is.
            val d = if (payload.kind == "list") runCatching { Gson().fromJson(payload.json, WarpListData::class.java) }.getOrNull() else null
            // The cache changes only inside client.execute, on the client thread.
            if (d != null) ctx.client().execute {
                WarpClientState.update(d.warps, d.isOp, d.balance, d.currentCount, d.maxLimit, d.currencySymbol, d.config)
            }
        }
        // Leaving a server empties the warp cache, so a later server never shows this server's
        // warps.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> WarpClientState.clear() }
    }
}
