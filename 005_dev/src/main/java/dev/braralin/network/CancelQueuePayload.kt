/*
 * Asks the server to take the sender out of the ranked queue; the payload carries no data beyond
 * its id.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Server: leave the ranked queue. */
data class CancelQueuePayload(val dummy: Boolean = true) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CancelQueuePayload> = ID
    companion object {
        val ID = class_8710.class_9154<CancelQueuePayload>(class_2960.method_60655("braralin", "cancel_queue"))
        /**
         * The encoder always writes true and ignores dummy; the decoder reads that byte and drops
         * it, so every received payload has dummy = true.
         */
        val CODEC = class_9139.method_56438<class_2540, CancelQueuePayload>(
            { payload, buf -> buf.method_52964(true) },
            { buf -> buf.readBoolean(); CancelQueuePayload() }
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
