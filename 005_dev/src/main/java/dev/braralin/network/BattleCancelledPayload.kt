/*
 * Defines the server-to-client message that a match was cancelled, holding only a reason string.
 * CODEC writes and reads that single string in the same order, and register() adds the ID and
 * CODEC to Fabric's play S2C registry, which has to happen before this payload is sent or
 * received.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: the match was cancelled; a non-blank reason goes to chat. */
data class BattleCancelledPayload(val reason: String) : class_8710 {
    /**
     * Returns the shared ID so the networking layer can route this payload to its codec.
     */
    override fun method_56479(): class_8710.class_9154<BattleCancelledPayload> = ID
    companion object {
        /**
         * The namespace and path pair has to match on both sides of the connection.
         */
        val ID = class_8710.class_9154<BattleCancelledPayload>(class_2960.method_60655("braralin", "battle_cancelled"))
        /**
         * The reason is the only field, so the encoder writes one string and the decoder reads one
         * back.
         */
        val CODEC = class_9139.method_56438<class_2540, BattleCancelledPayload>(
            { payload, buf -> buf.method_10814(payload.reason) },
            { buf -> BattleCancelledPayload(buf.method_19772()) }
        )
        /**
         * Registers the payload only in the server-to-client direction.
         */
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
