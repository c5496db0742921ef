/*
 * Client entry point that registers the payload types and routes each incoming packet onto the
 * client thread through execute before touching shared client state. State packets refresh
 * ClientWqState, trigger progress effects and may open the quest screen. Model packets are parsed
 * into BbModel instances cached by hash, and boss-list packets update WqBossList. On disconnect
 * all three client caches are reset.
 */
package dev.ixnedor.client

import dev.ixnedor.network.WqActionPayload
import dev.ixnedor.network.WqModelPayload
import dev.ixnedor.network.WqModelReqPayload
import dev.ixnedor.network.WqStatePayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class ValnorixWorldQuestClient : ClientModInitializer {
    override fun onInitializeClient() {
        WqStatePayload.register(); WqModelPayload.register(); WqModelReqPayload.register(); WqActionPayload.register()
        ClientPlayNetworking.registerGlobalReceiver(WqStatePayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Progress and phase are read before update replaces the view, so WqFx.onProgress
                // can compare the old values against the new ones.
                val oldProgress = ClientWqState.view.progress
                val oldPhase = ClientWqState.view.phase
                ClientWqState.update(payload.json)
                WqFx.onProgress(oldProgress, oldPhase)
                // UI autonyitás csak akkor, ha még nincs nyitva.
                if (payload.openUi && ctx.client().field_1755 !is WorldQuestScreen) {
                    // The current-screen check comes first, so a repeated openUi flag neither
                    // reopens the screen nor replays the sound while it is shown.
                    ctx.client().method_1507(WorldQuestScreen())
                    WqSounds.openMenu()
                }
            }
        }
        // The hash doubles as idKey, which keeps texture ids distinct per model. A failed parse
        // stores null under that hash.
        ClientPlayNetworking.registerGlobalReceiver(WqModelPayload.ID) { payload, ctx ->
            ctx.client().execute { ClientWqState.putModel(payload.hash, BbModel.parse(payload.json, payload.hash)) }
        }
        // A boss-lista payloadot itt regisztráljuk.
        WqBossListPayload.register()
        ClientPlayNetworking.registerGlobalReceiver(WqBossListPayload.ID) { payload, ctx ->
            ctx.client().execute { WqBossList.update(payload.json) }
        }
        // ClientWqState.clear also releases the GPU textures of every cached model.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ClientWqState.clear()
            WqBoardRenderer.onDisconnect()
            WqBossList.clear()
        }
        WqBoardRenderer.register()
    }
}
