/*
 * Sets up the client side of the image feature: the packet types, the data receiver, the
 * disconnect reset, and the edit and world-render hooks. Each data packet carries a kind and a
 * JSON manifest. The manifest is parsed on the client thread and replaces the stored one. A kind
 * of "open" also shows the image menu, unless it is already the open screen.
 */
package dev.elvirix.client

import com.google.gson.Gson
import dev.elvirix.config.ImageManifest
import dev.elvirix.network.ImageDataPayload
import dev.elvirix.network.ImagePackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Image start: registers the payloads, keeps the server's manifest, opens the image menu, hooks the world side. */
@Environment(EnvType.CLIENT)
class ImageClient : ClientModInitializer {
    private val gson = Gson()

    override fun onInitializeClient() {
        ImagePackets.registerAll()
        // The receiver is not handed the client thread; execute moves handling there, where
        // screens and the shared state are touched.
        ClientPlayNetworking.registerGlobalReceiver(ImageDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
        // Leaving a server drops its manifest, modes, pending downloads and textures.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> ImageClientState.clear() }
        ImageEditController.register()
        ImageWorldRenderer.register()
    }

    private fun handle(kind: String, json: String) {
        // JSON that fails to parse or yields null is ignored, and the previous manifest stays in
        // place.
        val manifest = runCatching { gson.fromJson(json, ImageManifest::class.java) }.getOrNull() ?: return
        ImageClientState.manifest = manifest
        val mc = class_310.method_1551()
        if (kind == "open" && mc.field_1755 !is ImageMenuScreen) mc.method_1507(ImageMenuScreen())
    }
}
