/*
 * Asks the server to put the sender into the ranked queue; the payload is a pure signal with no
 * data.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Server: join the ranked queue. */
data class JoinQueuePayload(val dummy: Boolean = true) : class_8710 {
    override fun method_56479(): class_8710.class_9154<JoinQueuePayload> = ID
    companion object {
        val ID = class_8710.class_9154<JoinQueuePayload>(class_2960.method_60655("braralin", "join_queue"))
        /**
         * Whatever dummy holds, the encoder writes true, and the decoder consumes that byte before
         * building a fresh instance with the default.
         */
        val CODEC = class_9139.method_56438<class_2540, JoinQueuePayload>(
            { payload, buf -> buf.method_52964(true) },
            { buf -> buf.readBoolean(); JoinQueuePayload() }
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
