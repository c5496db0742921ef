/*
 * Sends an empty server-to-client signal under the huataewmonitemspack namespace: CODEC writes no
 * bytes and the decoder discards the buffer and returns a new instance, so the ID alone carries
 * the meaning.
 */
package dev.melrito.itemspack

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: open the pack manager (ops). */
class OpenManagerPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenManagerPayload> = ID

    companion object {
        /**
         * The type argument of class_9154 is inferred from the declared property type.
         */
        val ID: class_8710.class_9154<OpenManagerPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonitemspack", "open_manager"))

        val CODEC: class_9139<class_2540, OpenManagerPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> OpenManagerPayload() }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
