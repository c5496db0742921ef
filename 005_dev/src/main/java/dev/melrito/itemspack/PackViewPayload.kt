/*
 * Sends one pack's JSON to the client for the contents view, as UTF-8 bytes the decoder turns back
 * into a string with the same charset. It pairs with RequestViewPayload from the client.
 */
package dev.melrito.itemspack

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: one pack (JSON Pack) for the contents view. */
data class PackViewPayload(val packJson: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PackViewPayload> = ID

    companion object {
        val ID: class_8710.class_9154<PackViewPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonitemspack", "pack_view"))

        /**
         * This codec only moves bytes and never parses the JSON, so a malformed pack string passes
         * through unchanged and fails only where it is parsed.
         */
        val CODEC: class_9139<class_2540, PackViewPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10813(p.packJson.toByteArray(Charsets.UTF_8)) },
            { buf -> PackViewPayload(String(buf.method_10795(), Charsets.UTF_8)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
