/*
 * Empty client-to-server payload under veltanix:clear_now.
 */
package dev.veltanix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — clear now. */
class ClearlagNowPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClearlagNowPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClearlagNowPayload> = class_8710.class_9154(id("clear_now"))
        /**
         * The encoder writes nothing and the decoder builds a fresh instance for each packet, so
         * the payload is zero bytes on the wire and carries only its id.
         */
        val CODEC: class_9139<class_2540, ClearlagNowPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ClearlagNowPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
