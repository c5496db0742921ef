/*
 * Empty client-to-server request under veltanix:req_top_chunks.
 */
package dev.veltanix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — ask for the top lag chunks (answered with ClearlagDataPayload "top"). */
class ReqTopChunksPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ReqTopChunksPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ReqTopChunksPayload> = class_8710.class_9154(id("req_top_chunks"))
        /**
         * Nothing is written and each decode makes a new instance, so the packet consists of its
         * id alone.
         */
        val CODEC: class_9139<class_2540, ReqTopChunksPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ReqTopChunksPayload() })

        /**
         * Called through ClearlagPackets.registerAll, whose flag prevents a second registration,
         * which Fabric rejects.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
