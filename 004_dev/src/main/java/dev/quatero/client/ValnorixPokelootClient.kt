/*
 * Client entry point that routes server messages into PlClientState. onInitializeClient registers
 * packet types and crate rendering, then adds two receivers. JSON payloads go through onData,
 * which dispatches on kind, and model chunks go straight to PlClientState.onChunk. Both receivers
 * hand their work to the client thread through execute. Joining a server sends a "sync" request,
 * and disconnecting clears the client state.
 */
package dev.quatero.client

import com.google.gson.JsonParser
import dev.quatero.network.PlDataPayload
import dev.quatero.network.PlModelChunkPayload
import dev.quatero.network.PlPackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Phía client của Pokeloot. Lắng nghe data/chunk từ server rồi đẩy vào
 * [PlClientState]; đăng ký render thế-giới. UI do PlUi tự động.
 */
@Environment(EnvType.CLIENT)
class ValnorixPokelootClient : ClientModInitializer {
    private val logger: Logger = LoggerFactory.getLogger("ValnorixPokeloot")

    override fun onInitializeClient() {
        // Registers the packet types before the receivers for those payload IDs are set up below.
        PlPackets.registerAll()
        PlCrateRenderer.register()
        PlCrateRenderer.registerClickHooks()

        // ═══ JSON data từ server ═══
        ClientPlayNetworking.registerGlobalReceiver(PlDataPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Any exception from a handler is caught and logged with the payload kind here,
                // instead of escaping the scheduled task.
                try { onData(payload.kind, payload.json) }
                catch (e: Exception) { logger.error("[Pokeloot] '${payload.kind}' failed: ${e.message}", e) }
            }
        }

        // ═══ Nhận dữ liệu model theo chunk ═══
        ClientPlayNetworking.registerGlobalReceiver(PlModelChunkPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Passes sha1, index and total through unchanged and leaves reassembly to
                // PlClientState.onChunk; unlike the data receiver, this call has no try/catch.
                PlClientState.onChunk(payload.sha1, payload.index, payload.total, payload.bytes)
            }
        }

        // ═══ Vào/thoát server ═══
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> PlClientState.send("sync") }
        // Clears the state on leaving, so data received from one server is not shown after
        // connecting to another.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> PlClientState.clear() }
    }

    private fun onData(kind: String, json: String) {
        val mc = class_310.method_1551()
        // Kinds that match no branch are ignored without any error.
        when (kind) {
            "state"     -> PlClientState.onState(json)
            "crates"    -> PlClientState.onCrates(json)
            "menu"      -> PlClientState.onMenu(json)
            "anim"      -> PlClientState.onAnim(json)
            "simulate"  -> PlClientState.onSimulate(json)
            "history"   -> PlClientState.onHistory(json)
            "deny"      -> PlClientState.onDeny(json)
            "toast"     -> {
                // Malformed JSON or a missing text field produces null, and null or blank text
                // shows no message.
                val text = try { JsonParser.parseString(json).asJsonObject.get("text")?.asString } catch (_: Exception) { null }
                if (!text.isNullOrBlank()) mc.field_1705.method_1758(class_2561.method_43470("§6[Pokeloot] §f$text"), false)
            }
            "open_menu" -> if (mc.field_1755 !is PlHubScreen) {
                PlUi.openMenu(); mc.method_1507(PlHubScreen())
            }
        }
    }
}
