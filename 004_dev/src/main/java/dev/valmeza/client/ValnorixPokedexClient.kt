package dev.valmeza.client

import dev.valmeza.network.DxDataPayload
import dev.valmeza.network.DxPackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * Client entry point: routes [DxDataPayload] messages to [DxClientState] or opens the main
 * screen; clears state on disconnect. Payloads are handled on the client thread.
 */
@Environment(EnvType.CLIENT)
class ValnorixPokedexClient : ClientModInitializer {
    private val logger = LoggerFactory.getLogger("ValnorixPokedex")

    override fun onInitializeClient() {
        DxPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(DxDataPayload.ID) { payload, ctx ->
            ctx.client().execute {
                try {
                    onData(payload.kind, payload.json)
                } catch (e: Exception) {
                    logger.error("'${payload.kind}' failed: ${e.message}", e)
                }
            }
        }

        // State is cleared on disconnect so data from one server never carries over to the next.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            DxClientState.clear()
        }
    }

    /** Dispatches by kind: `species`, `state`, or `open_menu` (opens the main screen unless a Dx screen is already shown). */
    private fun onData(kind: String, json: String) {
        val mc = class_310.method_1551()
        // Unknown kinds are ignored silently.
        when (kind) {
            "species" -> {
                DxClientState.onSpecies(json)
            }
            "state" -> {
                DxClientState.onState(json)
            }
            "open_menu" -> {
                // Skips reopening when any Dx screen is already shown, so repeated open messages
                // don't stack screens or replay the sound.
                if (mc.field_1755 !is DxBaseScreen) {
                    DxUi.openMenu()
                    mc.method_1507(DxMainScreen())
                }
            }
        }
    }
}
