/*
 * Registers the mod's packet types, then three client receivers that load config JSON, open the
 * editor screen, or apply a history page. Each receiver hands its work to
 * `context.client().execute`, so it runs on the client thread and not the network thread.
 */
package dev.prilerio.client

import dev.prilerio.LegendHistoryJson
import dev.prilerio.net.LegendConfigSyncPayload
import dev.prilerio.net.LegendHistoryPagePayload
import dev.prilerio.net.LegendOpenEditorPayload
import dev.prilerio.net.LegendPackets

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
class LegendSpawnClientInit : ClientModInitializer {
    override fun onInitializeClient() {
        // Payload types must be registered before receivers for their IDs are added.
        LegendPackets.registerAll()
        ClientPlayNetworking.registerGlobalReceiver(LegendConfigSyncPayload.ID) { payload, context ->
            context.client().execute { ClientLegendState.load(payload.json) }
        }
        ClientPlayNetworking.registerGlobalReceiver(LegendOpenEditorPayload.ID) { _, context ->
            context.client().execute { context.client().method_1507(LegendEditorScreen()) }
        }
        ClientPlayNetworking.registerGlobalReceiver(LegendHistoryPagePayload.ID) { payload, context ->
            context.client().execute {
                val client = context.client()
                // The page is stored before any screen is touched, because `onPage()` and a new
                // `LegendHistoryScreen` both read `ClientHistoryState`.
                ClientHistoryState.page = LegendHistoryJson.pageFromJson(payload.json)
                val current = client.field_1755
                // If a history screen is already open, it refreshes in place. Otherwise the search
                // draft starts from the page's own query, and the editor screen, when it is the
                // current one, goes to the new screen (null otherwise).
                if (current is LegendHistoryScreen) {
                    current.onPage()
                } else {
                    ClientHistoryState.draft = ClientHistoryState.page.query
                    client.method_1507(LegendHistoryScreen(current as? LegendEditorScreen))
                }
            }
        }
    }
}
