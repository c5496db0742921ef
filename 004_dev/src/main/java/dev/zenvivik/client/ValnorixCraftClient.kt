/*
 * Client entry point that registers the shared packets, custom items, the ingredient serializer
 * and item renderers, then binds one receiver per server payload. Most receivers hand their work
 * to the client thread with execute before changing CraftClientState or CraftModelCache. The model
 * chunk receiver instead calls onChunk directly. Hub payloads can open the hub screen, status
 * payloads set a coloured message and may request a fresh hub, and a disconnect wipes every client
 * cache.
 */
package dev.zenvivik.client

import dev.zenvivik.item.CraftItems
import dev.zenvivik.item.DefIngredient
import dev.zenvivik.network.CraftDefSyncPayload
import dev.zenvivik.network.CraftDetailPayload
import dev.zenvivik.network.CraftHubPayload
import dev.zenvivik.network.CraftLootPagePayload
import dev.zenvivik.network.CraftModelChunkPayload
import dev.zenvivik.network.CraftModelManifestPayload
import dev.zenvivik.network.CraftPackets
import dev.zenvivik.network.CraftRecipePagePayload
import dev.zenvivik.network.CraftStatusPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class ValnorixCraftClient : ClientModInitializer {
    override fun onInitializeClient() {
        CraftPackets.registerCommon()
        // Items are registered here before CustomItemRenderer binds renderers to them.
        CraftItems.register()
        DefIngredient.Serializer.registerOnce()
        CustomItemRenderer.register()

        ClientPlayNetworking.registerGlobalReceiver(CraftDefSyncPayload.ID) { payload, context ->
            context.client().execute { CraftClientState.applyDefs(payload.json) }
        }

        ClientPlayNetworking.registerGlobalReceiver(CraftModelManifestPayload.ID) { payload, context ->
            context.client().execute { CraftModelCache.applyManifest(payload.json) }
        }

        // Unlike the other receivers, this one does not go through execute, so onChunk runs on
        // whatever thread delivers the packet.
        ClientPlayNetworking.registerGlobalReceiver(CraftModelChunkPayload.ID) { payload, context ->
            CraftModelCache.onChunk(payload)
        }

        // A hub payload that asks to open shows the hub screen (unless one of ours is
        // already up) and plays the menu sound.
        ClientPlayNetworking.registerGlobalReceiver(CraftHubPayload.ID) { payload, context ->
            context.client().execute {
                CraftClientState.applyHub(payload.json)
                val client = context.client()
                // A null hub or open == false opens nothing. The `!is CraftBaseScreen` check stops
                // an incoming hub from replacing a craft screen that is already open, so that
                // screen just reads the updated state.
                if (CraftClientState.hub?.open == true && client.field_1755 !is CraftBaseScreen) {
                    client.method_1507(CraftHubScreen())
                    CraftUi.openMenu()
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(CraftRecipePagePayload.ID) { payload, context ->
            context.client().execute { CraftClientState.applyRecipePage(payload.json) }
        }
        ClientPlayNetworking.registerGlobalReceiver(CraftLootPagePayload.ID) { payload, context ->
            context.client().execute { CraftClientState.applyLootPage(payload.json) }
        }
        ClientPlayNetworking.registerGlobalReceiver(CraftDetailPayload.ID) { payload, context ->
            context.client().execute { CraftClientState.applyDetail(payload.json) }
        }
        ClientPlayNetworking.registerGlobalReceiver(CraftStatusPayload.ID) { payload, context ->
            context.client().execute {
                // The section-sign codes a and c colour the message green for success and red for
                // failure.
                CraftClientState.status = if (payload.ok) "\u00a7a${payload.message}" else "\u00a7c${payload.message}"
                // On failure, with one of our screens open, pull a fresh hub so the
                // screen matches the server again.
                if (!payload.ok && context.client().field_1755 is CraftBaseScreen) {
                    CraftClientState.refreshHub()
                }
            }
        }

        // The state, the item labels and the model cache are all cleared, so nothing from this
        // connection is left for the next one.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            CraftClientState.clear()
            ItemLabels.clear()
            // Drop the cached bbmodels.
            CraftModelCache.clear()
        }
    }
}
