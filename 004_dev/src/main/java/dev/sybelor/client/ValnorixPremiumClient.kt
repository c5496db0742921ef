/*
 * Registers the payload types, then routes incoming data payloads by kind on the client thread.
 * Each kind either goes to PmNames, PmClientState or PmWatchState, or opens an admin or watch
 * screen. On disconnect, all three stores are cleared. PmRareWatch runs once per client tick.
 */
package dev.sybelor.client

import dev.sybelor.network.PmActionPayload
import dev.sybelor.network.PmDataPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * Client entry point: receives the server-pushed data payloads and opens the
 * premium screens on request.
 */
@Environment(EnvType.CLIENT)
class ValnorixPremiumClient : ClientModInitializer {
    private val logger = LoggerFactory.getLogger("ValnorixPremium")

    override fun onInitializeClient() {
        // Both payload types are registered before the receiver that uses PmDataPayload.ID.
        PmDataPayload.register(); PmActionPayload.register()
        ClientPlayNetworking.registerGlobalReceiver(PmDataPayload.ID) { payload, ctx ->
            ctx.client().execute {
                try {
                    onData(payload.kind, payload.json)
                } catch (e: Exception) {
                    logger.error("'${payload.kind}' failed: ${e.message}", e)
                }
            }
        }
        // Clearing here keeps one server's data from showing up after joining another.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            PmClientState.clear()
            PmNames.clear()
            PmWatchState.clear()
        }
        // Client-side rare watch, ticked every client tick.
        ClientTickEvents.END_CLIENT_TICK.register {
            try {
                PmRareWatch.tick()
            } catch (e: Throwable) {
                logger.error("rare watch tick: ${e.message}")
            }
        }
    }

    private fun onData(
        kind: String,
        json: String,
    ) {
        val mc = class_310.method_1551()
        when (kind) {
            "names" -> PmNames.onRoster(json)
            "state" -> PmClientState.onState(json)
            "watch" -> PmWatchState.onWatch(json)
            "watch_species" -> PmWatchState.onSpeciesList(json)
            "open_watch" -> if (mc.field_1755 !is PmBaseScreen) {
                PmUi.openMenu()
                mc.method_1507(PmWatchScreen())
            }
            "open_menu" -> if (mc.field_1755 !is PmBaseScreen) {
                PmUi.openMenu()
                mc.method_1507(PmAdminScreen())
            }
        }
    }
}
