package dev.pelvevia.client

import dev.pelvevia.network.AzDataPayload
import dev.pelvevia.network.AzPackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * Client entry point: registers the zone renderer and the HUD badge, dispatches the
 * server's data payloads to the client state or the zone screen, clears the state on
 * disconnect and drives the paint controller every client tick.
 */
@Environment(EnvType.CLIENT)
class PelveViaClient : ClientModInitializer {
    /**
     * Logger name is shared with the rest of this mod's logging.
     */
    private val logger = LoggerFactory.getLogger("PelveVia")

    override fun onInitializeClient() {
        AzPackets.registerCommon()
        AzZoneRenderer.register()
        AzBadgeHud.register()

        // Every payload carries [kind]; all handlers run on the render thread.
        ClientPlayNetworking.registerGlobalReceiver(AzDataPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // A failing handler is logged and swallowed, so one bad payload does not crash the
                // client or stop later ones.
                try {
                    onData(payload.kind, payload.json)
                } catch (e: Exception) {
                    logger.error("'${payload.kind}' failed: ${e.message}", e)
                }
            }
        }
        // Client state is cleared on disconnect so zones from one server do not show on the next.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> AzClientState.clear() }
        // Flushes pending paint edits once per client tick.
        ClientTickEvents.END_CLIENT_TICK.register {
            // Only a warning is logged with the message and no stack trace, because this runs
            // every tick and the failure could repeat.
            try { AzPaintController.tick() } catch (e: Exception) { logger.warn("paint flush failed: ${e.message}") }
        }
    }

    private fun onData(kind: String, json: String) {
        val mc = class_310.method_1551()
        // Unknown kinds are ignored without error.
        when (kind) {
            "state" -> AzClientState.onState(json)
            "badges" -> AzClientState.onBadges(json)
            "probe" -> AzClientState.onProbe(json)
            "paint" -> AzClientState.onPaint(json)
            // Opens the zone screen unless it is already showing.
            "open" -> if (mc.field_1755 !is AzScreen) {
                // The menu state is prepared before the screen is constructed.
                AzUi.openMenu()
                mc.method_1507(AzScreen(null))
            }
        }
    }

}
