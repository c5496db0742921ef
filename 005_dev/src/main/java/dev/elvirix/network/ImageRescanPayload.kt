/*
 * Sends no data. The encoder ignores its arguments and the decoder ignores the buffer, returning a
 * new instance on every decode.
 */
package dev.elvirix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — the server reads its image folder again (answered with ImageDataPayload "manifest"). */
class ImageRescanPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ImageRescanPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ImageRescanPayload> = class_8710.class_9154(id("rescan"))
        val CODEC: class_9139<class_2540, ImageRescanPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ImageRescanPayload() })

        fun register() {
            // Registered client-to-server only. ImagePackets.registerAll calls this once, and its
            // registered flag blocks any later call.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
