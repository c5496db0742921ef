/*
 * Sets up the client end of the auction channel. Shared packet types are registered, then a global
 * receiver passes each payload's kind and JSON to onData on the client thread and logs any
 * failure. onData sends data kinds to AucClientState and handles "open" by showing the auction
 * screen. Disconnecting clears that state.
 */
package dev.fendador.client

import dev.fendador.network.AucDataPayload
import dev.fendador.network.AucPackets

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.LoggerFactory

/**
 * Client entrypoint — routes auction data payloads to the client state and
 * clears that state on disconnect.
 */
@Environment(EnvType.CLIENT)
class FendaDorClient : ClientModInitializer {

    private val logger = LoggerFactory.getLogger("FendaDor")

    override fun onInitializeClient() {
        AucPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(AucDataPayload.ID) { payload, ctx ->
            val kind = payload.kind
            val json = payload.json
            // The kind and JSON are read first, then handling is queued on the client thread;
            // runCatching logs a failing handler instead of letting the exception escape the task.
            ctx.client().execute {
                runCatching { onData(kind, json) }
                    .onFailure { logger.error("'$kind' failed: ${it.message}", it) }
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> AucClientState.clear() }
    }

    private fun onData(kind: String, json: String) {
        val mc = class_310.method_1551()
        // A kind matching no branch is ignored without a log.
        when (kind) {
            "board" -> AucClientState.onBoard(json)
            "party" -> AucClientState.onParty(json)
            "listinfo" -> AucClientState.onListInfo(json)
            "claims" -> AucClientState.onClaims(json)
            "detail" -> AucClientState.onDetail(json)
            "admin_config" -> AucClientState.onAdminConfig(json)
            "open" -> {
                // This skips opening while any AucBaseScreen is shown, so a repeated "open"
                // neither replaces it nor replays the sound.
                if (mc.field_1755 !is AucBaseScreen) {
                    AucUi.openMenu()
                    mc.method_1507(AucScreen(null))
                } else logger.debug("auction 'open' ignored — already on {}", mc.field_1755?.javaClass?.simpleName)
            }
        }
    }
}
