/*
 * Opens the clear-lag screens with data sent by the server. At start it registers the clear-lag
 * packets and a receiver for ClearlagDataPayload. The kind string then picks the target: open
 * builds the admin panel, and top builds the top-chunks list with the current screen as its
 * parent.
 */
package dev.veltanix.client

import com.google.gson.Gson
import dev.veltanix.config.ClearlagMenuData
import dev.veltanix.config.TopChunksData
import dev.veltanix.network.ClearlagDataPayload
import dev.veltanix.network.ClearlagPackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Clear-lag start: registers the payloads and opens the admin panel and the top-chunks list the server sends. */
@Environment(EnvType.CLIENT)
class ClearlagClient : ClientModInitializer {
    /**
     * One Gson instance is reused to parse every message body.
     */
    private val gson = Gson()

    override fun onInitializeClient() {
        ClearlagPackets.registerAll()
        ClientPlayNetworking.registerGlobalReceiver(ClearlagDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        // If fromJson yields null, as with an empty body, the let is skipped and no screen opens.
        // Kinds other than open and top are ignored.
        when (kind) {
            "open" -> gson.fromJson(json, ClearlagMenuData::class.java)?.let { mc.method_1507(ClearlagAdminScreen(it)) }
            "top" -> gson.fromJson(json, TopChunksData::class.java)?.let { mc.method_1507(TopChunksScreen(mc.field_1755, it)) }
        }
    }
}
