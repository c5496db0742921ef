package dev.elvirix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S — action "update" (a placement's JSON), "delete" / "duplicate" ({id}), "place" ({image, mode,
 * dimension, x, y, z, yaw, pitch}) or "text" ({text, dimension, x, y, z, yaw}, a new holo text).
 */
data class ImageActionPayload(val action: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ImageActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ImageActionPayload> = class_8710.class_9154(id("action"))
        /**
         * Action name first, then the JSON capped at MAX_STR (1 shl 20 = 1,048,576); the reader
         * must mirror that order and limit. The JSON's shape depends on the action.
         */
        val CODEC: class_9139<class_2540, ImageActionPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.action); b.method_10788(p.json, MAX_STR) },
            { b -> ImageActionPayload(b.method_19772(), b.method_10800(MAX_STR)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
