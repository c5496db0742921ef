/*
 * Wires the event client together at start-up: registers packet types, the ring renderer, the HUD
 * and the tb client, then hooks network receivers and lifecycle events. Each data payload is
 * handed to the client thread and routed by its kind string to a handler in EvClientState,
 * EvTbClient, EvHuntNames, the music controller or the UI. Model chunk payloads go straight to
 * EvClientState for reassembly. Joining a server clears hunt names and asks the server for a sync,
 * and disconnecting wipes the client state. Every client tick then runs the edit controller and
 * the paint controller, in that order.
 */
package dev.jalnolia.client

import com.google.gson.JsonParser
import dev.jalnolia.network.EvDataPayload
import dev.jalnolia.network.EvModelChunkPayload
import dev.jalnolia.network.EvPackets
import dev.norrolia.client.MusicController
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class ValnorixEventClient : ClientModInitializer {
    private val log = LoggerFactory.getLogger("ValnorixEvent")

    override fun onInitializeClient() {
        EvPackets.registerAll()
        EvRingRenderer.register()
        EvHud.register()
        EvTbClient.register()

        // Receivers run off the game thread, so execute() moves the work onto the client thread,
        // where screens and state can be touched.
        ClientPlayNetworking.registerGlobalReceiver(EvDataPayload.ID) { pl, ctx ->
            ctx.client().execute {
                // A failing payload is logged instead of aborting the callback.
                try { onData(pl.kind, pl.json) }
                catch (t: Exception) { log.error("[Event] '${pl.kind}' failed: ${t.message}", t) }
            }
        }

        // Model attachments arrive as chunks.
        ClientPlayNetworking.registerGlobalReceiver(EvModelChunkPayload.ID) { pl, ctx ->
            ctx.client().execute { EvClientState.onChunk(pl.sha1, pl.index, pl.total, pl.bytes) }
        }

        // On join, drop cached hunt names and request a fresh sync.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            EvHuntNames.clear()
            // Names are cleared before the sync is sent, so names from an earlier server are never
            // shown beside the new server's data.
            EvClientState.send("sync")
        }
        // Leaving a world clears the client state and hunt names.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            EvClientState.clear(); EvHuntNames.clear()
        }

        // Independent try/catches: an edit commit failing must not block the
        // paint flush, and vice versa.
        ClientTickEvents.END_CLIENT_TICK.register {
            // The edit commit always runs before the paint flush within a tick, and each failure
            // is only logged as a warning.
            try { EvEditController.tick() } catch (t: Exception) { log.warn("[Event] edit commit failed: ${t.message}") }
            try { EvPaintController.tick() } catch (t: Exception) { log.warn("[Event] paint flush failed: ${t.message}") }
        }
    }

    /**
     * A kind with no matching branch is silently ignored. Exceptions thrown by a handler propagate
     * to the try in the data receiver, which logs them. The open branches check the current screen
     * first, so a repeated request does not reopen a screen that is already showing.
     */
    private fun onData(kind: String, json: String) {
        val mc = class_310.method_1551()
        when (kind) {
            "tb" -> EvTbClient.onTb(json)
            "tbwheel" -> EvTbClient.onWheel(json)
            "tbmine" -> EvTbClient.onMine(json)
            "tbtags" -> EvTbClient.onTags(json)
            "tbteam" -> EvTbClient.onTeam(json)
            "run" -> EvClientState.onRun(json)
            "menu" -> EvClientState.onMenu(json)
            "ring" -> EvClientState.onRing(json)
            "event" -> EvClientState.onEvent(json)
            "rings" -> EvClientState.onRings(json)
            "rounds" -> EvClientState.onRounds(json)
            "paint" -> EvClientState.onPaint(json)
            // A blank or missing context clears the forced music.
            "music" -> {
                // Malformed JSON, a root that is not an object, or a ctx that is not a string all
                // end in the catch and give null.
                val id = try { JsonParser.parseString(json).asJsonObject.get("ctx")?.asString } catch (_: Exception) { null }
                MusicController.setForced(id?.takeIf { it.isNotBlank() })
            }
            "sound" -> {
                val id = try { JsonParser.parseString(json).asJsonObject.get("sound")?.asString } catch (_: Exception) { null }
                // A missing, unreadable or blank sound id plays nothing.
                if (!id.isNullOrBlank()) EvUi.playId(id, 1f, 0.7f)
            }
            "state" -> EvClientState.onState(json)
            // Short notice in chat.
            "toast" -> {
                val t = try { JsonParser.parseString(json).asJsonObject.get("text")?.asString } catch (_: Exception) { null }
                if (!t.isNullOrBlank()) {
                    // The text is shown after a gold "[Event]" tag, with the message itself in
                    // white.
                    mc.field_1705.method_1758(class_2561.method_43470("§6[Event] §f$t"), false)
                }
            }
            "track" -> EvClientState.onTrack(json)
            "huntnames" -> EvHuntNames.onNames(json)
            "open_menu" -> if (mc.field_1755 !is EvHubScreen) { EvUi.openMenu(); mc.method_1507(EvHubScreen()) }
            "open_player" ->
                if (EvTbClient.active()) { if (mc.field_1755 !is EvTbScreen) { EvUi.openMenu(); mc.method_1507(EvTbScreen()) } }
                else if (mc.field_1755 !is EvRoundScreen) { EvUi.openMenu(); mc.method_1507(EvRoundScreen()) }
        }
    }
}
