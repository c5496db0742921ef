/*
 * An empty client-to-server notice: its codec writes nothing and builds a new ClosePayload on
 * read, and register() ties that codec to ID.
 */
package dev.dalvadex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — the check-in screen was closed. */
class ClosePayload : class_8710 {
    /**
     * Same ID that register() uses.
     */
    override fun method_56479(): class_8710.class_9154<ClosePayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClosePayload> = class_8710.class_9154(id("close"))
        val CODEC: class_9139<class_2540, ClosePayload> = class_9139.method_56438({ _, _ -> }, { _ -> ClosePayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
