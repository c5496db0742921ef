/*
 * Client entry point that receives StDataPayload messages, parses each JSON body and dispatches it
 * by kind. handle runs through ctx.client().execute, so updates to StClientState fields and screen
 * changes go through the client's task queue. Some kinds only store data, some refresh the screen
 * already open, and some open a new screen.
 */
package dev.zalmevex.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.zalmevex.network.StDataPayload
import dev.zalmevex.network.StPackets

import java.util.UUID

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class StreamerClient : ClientModInitializer {
    override fun onInitializeClient() {
        StPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(StDataPayload.ID) { payload, ctx ->
            val kind = payload.kind
            // Malformed or non-object JSON becomes an empty object, so handlers fall back on their
            // defaults instead of failing.
            val json = try { JsonParser.parseString(payload.json).asJsonObject } catch (t: Throwable) { JsonObject() }
            ctx.client().execute { handle(kind, json) }
        }
    }

    private fun handle(kind: String, json: JsonObject) {
        // Unknown kinds are ignored.
        when (kind) {
            "state" -> { StClientState.state = json
                (class_310.method_1551().field_1755 as? StreamerScreen)?.onSync() }
            "history" -> { StClientState.history = json
                val s: class_437? = class_310.method_1551().field_1755
                // Refreshes the detail screen if it is already open. Otherwise it opens one,
                // passing the current screen, which may be null.
                if (s is StPlayerDetailScreen) s.onSync() else class_310.method_1551().method_1507(StPlayerDetailScreen(s)) }
            "admin" -> { StClientState.admin = json
                val s: class_437? = class_310.method_1551().field_1755
                if (s is StAdminScreen) s.onSync() else class_310.method_1551().method_1507(StAdminScreen(s)) }
            "toast" -> { StClientState.lastToast = json.get("message")?.asString ?: ""; StClientState.lastToastMs = System.currentTimeMillis() }
            "open" -> { StClientState.state = json
                // Always opens a fresh StreamerScreen with the new state.
                class_310.method_1551().method_1507(StreamerScreen(null)) }
            "badges" -> {
                // Missing flags default to true, and the frame time defaults to 351.
                StClientState.tabBadge = json.get("tab")?.asBoolean ?: true
                StClientState.nameplateBadge = json.get("nameplate")?.asBoolean ?: true
                StClientState.chatBadge = json.get("chat")?.asBoolean ?: true
                StClientState.badgeFrameMs = json.get("frameMs")?.asInt ?: 351

                val uuids = HashSet<UUID>()
                val byName = HashMap<String, StClientState.LiveInfo>()
                // Entries are objects or bare UUID strings. runCatching skips entries with a
                // missing or malformed uuid. Entries with an empty name go into uuids only, and
                // for duplicate names the last one wins.
                json.getAsJsonArray("live")?.forEach { el ->
                    runCatching {
                        if (el.isJsonObject) {
                            val o = el.asJsonObject
                            uuids.add(UUID.fromString(o.get("uuid").asString))
                            val name = o.get("name")?.asString ?: ""
                            val url  = o.get("url")?.asString ?: ""
                            if (name.isNotEmpty()) byName[name] = StClientState.LiveInfo(name, url)
                        } else {
                            // plain uuid string
                            uuids.add(UUID.fromString(el.asString))
                        }
                    }
                }
                // Both collections are replaced whole. Players absent from this message, or every
                // player if "live" is missing, stop counting as live.
                StClientState.liveUuids = uuids
                StClientState.liveByName = byName
            }
        }
    }
}
