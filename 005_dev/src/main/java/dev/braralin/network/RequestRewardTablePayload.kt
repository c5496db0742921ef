/*
 * Client-to-server request for the reward table that carries no data. The writer puts a single
 * true boolean on the wire, and the reader discards it and builds a default instance.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Server: Reward-Tabelle anfordern */
data class RequestRewardTablePayload(val dummy: Boolean = true) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestRewardTablePayload> = ID
    companion object {
        val ID = class_8710.class_9154<RequestRewardTablePayload>(class_2960.method_60655("braralin", "request_reward_table"))
        /**
         * The reader must consume the one boolean the writer emits so nothing is left unread in
         * the buffer. The dummy field itself is never sent, so it always arrives as true.
         */
        val CODEC = class_9139.method_56438<class_2540, RequestRewardTablePayload>(
            { payload, buf ->
                buf.method_52964(true)
            },
            { buf -> buf.readBoolean(); RequestRewardTablePayload() }
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
