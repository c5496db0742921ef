/*
 * Client entry point for the wiki feature: it routes each incoming data payload to a WkClientState
 * handler chosen by its kind string and clears WkClientState and WkLang on disconnect. Handling is
 * queued through the client's execute, and an exception from any handler is logged rather than
 * propagated.
 */
package dev.lorleza.client

import dev.lorleza.network.WkDataPayload
import dev.lorleza.network.WkPackets

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class ValnorixWikiClient : ClientModInitializer {

    private val logger = LoggerFactory.getLogger("ValnorixWiki")

    override fun onInitializeClient() {
        WkPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(WkDataPayload.ID) { payload, ctx ->
            ctx.client().execute {
                try {
                    onData(payload.kind, payload.json)
                } catch (e: Exception) {
                    // A failing payload is logged instead of thrown on the
                    // client thread.
                    logger.error("'${payload.kind}' failed: ${e.message}", e)
                }
            }
        }
        // Clearing both stores here keeps data cached from one server out of the next session.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            WkClientState.clear()
            WkLang.clear()
        }
    }

    private fun onData(kind: String, json: String) {
        val mc = class_310.method_1551()
        // Kinds not listed fall through the when and are ignored.
        when (kind) {
            "index" -> WkClientState.onIndex(json)
            "detail" -> WkClientState.onDetail(json)
            "biome" -> WkClientState.onBiome(json)
            "biomelist" -> WkClientState.onBiomeList(json)
            "spawnbiomes" -> WkClientState.onSpawnBiomes(json)
            "caught" -> WkClientState.onCaught(json)
            "status" -> WkClientState.onStatus(json)
            "admin" -> WkClientState.onAdmin(json)
            // Open the menu and the main screen, unless a wiki screen is
            // already showing.
            "open" -> {
                // This check keeps a repeated open request from stacking a second wiki screen.
                if (mc.field_1755 !is WkBaseScreen) {
                    WkUi.openMenu()
                    mc.method_1507(WkMainScreen())
                }
            }
        }
    }
}
