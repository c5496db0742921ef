package dev.torvavex.client

import dev.torvavex.network.LtDataPayload
import dev.torvavex.network.LtModelChunkPayload
import dev.torvavex.network.LtPackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * Client entry — receives data frames from the server, applies them to [LtClientState], and opens
 * screens on request. Also sends `sync` on join.
 */
@Environment(EnvType.CLIENT)
class ValnorixLegendTradeClient : ClientModInitializer {
    private val logger = LoggerFactory.getLogger("ValnorixLegendTrade/Client")

    override fun onInitializeClient() {
        LtPackets.registerCommon()

        // Network callbacks arrive off the client thread, so each frame is re-posted to the client
        // executor before touching state or screens.
        ClientPlayNetworking.registerGlobalReceiver(LtDataPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // A malformed frame is logged and dropped here so one bad payload cannot stop
                // later frames from being handled.
                try { handle(payload.kind, payload.json) }
                catch (e: Exception) { logger.error("data '${payload.kind}' failed: ${e.message}", e) }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(LtModelChunkPayload.ID) { payload, ctx ->
            ctx.client().execute { LtClientState.onModelChunk(payload.sha1, payload.index, payload.total, payload.bytes) }
        }

        LtMachineRenderer.register()

        // Both caches are wiped on disconnect so nothing from one server carries into the next
        // session.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> LtClientState.clear(); LtMachineRenderer.clear() }
        // Request a sync as soon as we join.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> LtClientState.send("sync", "{}") }
        logger.info("Legend Trade client ready")
    }

    /**
     * Unknown kinds fall through the when and are ignored.
     */
    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        when (kind) {
            // Open the trade screen unless it is already showing.
            "open_ui" -> if (mc.field_1755 !is LtScreen) {
                // Party data is requested before the screen opens so it can fill in once the reply
                // arrives.
                LtClientState.send("party", "{}")
                mc.method_1507(LtScreen())
            }
            // Session state update — close the trade screen once no machine is set.
            "ui" -> { LtClientState.onUi(json); if (LtClientState.uiMachine.isBlank() && mc.field_1755 is LtScreen) mc.method_1507(null) }
            "live" -> LtClientState.onLive(json)
            "party" -> LtClientState.onParty(json)
            "state" -> LtClientState.onState(json)
            "open_admin" -> mc.method_1507(LtAdminScreen())
            "history" -> LtClientState.onHistory(json)
            // Close any open trade screen.
            "close_ui" -> if (mc.field_1755 is LtScreen || mc.field_1755 is LtPickScreen || mc.field_1755 is LtConfirmScreen) mc.method_1507(null)
            "open_history" -> mc.method_1507(LtHistoryScreen(null))
        }
    }
}
