/*
 * Tells the client to close its ranked screen, with an optional reason as the payload's only
 * field.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: close the open ranked screen; a non-blank reason goes to chat. */
data class CloseRankScreenPayload(val reason: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CloseRankScreenPayload> = ID
    companion object {
        val ID = class_8710.class_9154<CloseRankScreenPayload>(class_2960.method_60655("braralin", "close_rank_screen"))
        /**
         * The reason travels as a length-prefixed UTF-8 string; an empty or blank reason is still
         * sent and decodes back exactly as written, so the receiver decides what counts as blank.
         */
        val CODEC = class_9139.method_56438<class_2540, CloseRankScreenPayload>(
            { payload, buf -> buf.method_10814(payload.reason) },
            { buf -> CloseRankScreenPayload(buf.method_19772()) }
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
