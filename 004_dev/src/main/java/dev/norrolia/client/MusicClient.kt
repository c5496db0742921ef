/*
 * Client entry point for music: it registers both payload types, runs MusicController.update at
 * the end of every client tick, and resets the controller and the downloader's failed set on
 * disconnect. Incoming MusicDataPayloads are handled on the client thread by kind. "music"
 * replaces the controller's data, "admin" refreshes or opens the admin screen, and "popup" opens
 * MusicPopupScreen unless it is already showing.
 */
package dev.norrolia.client

import com.google.gson.Gson
import dev.norrolia.config.MusicAdminData
import dev.norrolia.network.MusicActionPayload
import dev.norrolia.network.MusicDataPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Music start: registers the payloads; the server's data feeds [MusicController] and opens the screens. */
@Environment(EnvType.CLIENT)
class MusicClient : ClientModInitializer {
    override fun onInitializeClient() {
        MusicDataPayload.register()
        MusicActionPayload.register()
        // execute runs the handling on the client thread, where screens and MusicController are
        // used.
        ClientPlayNetworking.registerGlobalReceiver(MusicDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
        // Updating every tick lets a song start once its download is cached, and lets the next
        // song follow when the current one stops.
        ClientTickEvents.END_CLIENT_TICK.register { MusicController.update() }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> MusicController.clear(); MusicDownloader.clearFailed() }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        when (kind) {
            "music" -> { MusicController.data = Gson().fromJson(json, MusicAdminData::class.java) ?: return; MusicController.update() }
            "admin" -> {
                val data = Gson().fromJson(json, MusicAdminData::class.java) ?: return
                // An open admin screen takes the new data in place. An open playlist screen stays
                // as it is and the data is dropped. Otherwise a new admin screen opens.
                when (val cur = mc.field_1755) {
                    is MusicAdminScreen -> cur.data = data
                    is MusicPlaylistScreen -> {}
                    else -> mc.method_1507(MusicAdminScreen(data))
                }
            }
            "popup" -> if (mc.field_1755 !is MusicPopupScreen) mc.method_1507(MusicPopupScreen())
        }
    }
}
