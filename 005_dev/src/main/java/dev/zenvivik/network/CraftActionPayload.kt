/*
 * Wraps a client-to-server action as one JSON string under the id "zenvivik:action". CODEC moves
 * that string through JsonBlob, and register must run before the payload is sent or received.
 */
package dev.zenvivik.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C→S JSON action envelope. */
data class CraftActionPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CraftActionPayload> = ID
    companion object {
        val ID: class_8710.class_9154<CraftActionPayload> =
            class_8710.class_9154(class_2960.method_60655("zenvivik", "action"))
        /**
         * The string is never parsed here. Both the writer and the reader go through JsonBlob, so
         * the two sides stay symmetric.
         */
        val CODEC: class_9139<class_2540, CraftActionPayload> = class_9139.method_56438(
            { p, buf -> JsonBlob.write(buf, p.json) },
            { buf -> CraftActionPayload(JsonBlob.read(buf)) },
        )
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
