package dev.ixnedor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: a board's Blockbench model JSON, keyed by its [hash]. */
data class WqModelPayload(val hash: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WqModelPayload> = ID

    companion object {
        /**
         * Namespace "ixnedor" with path "model"; both sides must use this same id, so renaming it
         * breaks peers that still use the old one.
         */
        val ID = class_8710.class_9154<WqModelPayload>(class_2960.method_60655("ixnedor", "model"))

        /** The model JSON carries base64 textures, so it goes as length-prefixed UTF-8 bytes. */
        val CODEC: class_9139<class_2540, WqModelPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.hash); buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> WqModelPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )

        fun register() {
            // Registered server-to-client only; the hash string is read before the JSON bytes.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
