/*
 * Wraps a JSON string as a server-to-client payload. Its codec hands the text to JsonBlob for both
 * writing and reading, so the wire format is whatever JsonBlob produces.
 */
package dev.zenvivik.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CraftModelManifestPayload(val json: String) : class_8710 {
    override fun method_56479() = ID
    companion object {
        val ID = class_8710.class_9154<CraftModelManifestPayload>(class_2960.method_60655("zenvivik", "model_manifest"))
        val CODEC: class_9139<class_2540, CraftModelManifestPayload> = class_9139.method_56438(
            { p, buf -> JsonBlob.write(buf, p.json) },
            { buf -> CraftModelManifestPayload(JsonBlob.read(buf)) }
        )
        /**
         * Registered under playS2C, so only the client side may receive it.
         */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
