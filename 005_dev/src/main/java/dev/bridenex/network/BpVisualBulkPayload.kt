/*
 * Sends a JSON array from server to player as raw bytes instead of a string: the text becomes
 * UTF-8 bytes for method_10813, and the bytes from method_10795 are decoded as UTF-8.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> player: many back visuals at once, as a JSON array. */
data class BpVisualBulkPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpVisualBulkPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpVisualBulkPayload> = class_8710.class_9154(id("visual_bulk"))
        /**
         * Both sides name Charsets.UTF_8; changing only one would garble non-ASCII text.
         */
        val CODEC: class_9139<class_2540, BpVisualBulkPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> BpVisualBulkPayload(String(buf.method_10795(), Charsets.UTF_8)) },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
