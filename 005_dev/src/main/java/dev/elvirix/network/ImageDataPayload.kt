/*
 * Sends the manifest JSON from server to client with a kind tag. Both the tag and the JSON are
 * string fields, read back in the order they were written.
 */
package dev.elvirix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S2C — kind "manifest" (the ImageManifest JSON) or "open" (the same, and the image menu opens). */
data class ImageDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ImageDataPayload> = ID

    companion object {
        /**
         * The path data resolves through id to elvirix:data, which keeps this type apart from the
         * dravozo and fenrelor payloads that also use the path data.
         */
        val ID: class_8710.class_9154<ImageDataPayload> = class_8710.class_9154(id("data"))
        val CODEC: class_9139<class_2540, ImageDataPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.kind); b.method_10788(p.json, MAX_STR) },
            { b -> ImageDataPayload(b.method_19772(), b.method_10800(MAX_STR)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
