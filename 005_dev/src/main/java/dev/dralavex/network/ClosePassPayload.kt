/*
 * A field-less client-to-server notice: the codec is built around a single instance created with
 * the companion, so the message is told apart only by its "close_pass" ID.
 */
package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client-to-server: the player closed a pass screen. Carries nothing. */
class ClosePassPayload : class_8710 {
    /**
     * Must match the ID that register() uses.
     */
    override fun method_56479(): class_8710.class_9154<ClosePassPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClosePassPayload> = class_8710.class_9154(id("close_pass"))
        val CODEC: class_9139<class_2540, ClosePassPayload> = class_9139.method_56431(ClosePassPayload())

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
