/*
 * Reports the sender's ready flag while a found match waits for confirmation; a false flag travels
 * just like true.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Server: this player's ready flag in the match-found phase. */
data class MatchReadyPayload(val ready: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MatchReadyPayload> = ID
    companion object {
        val ID = class_8710.class_9154<MatchReadyPayload>(class_2960.method_60655("braralin", "match_ready"))
        /**
         * The flag is a single boolean byte in both directions, with no other data.
         */
        val CODEC = class_9139.method_56438<class_2540, MatchReadyPayload>(
            { payload, buf -> buf.method_52964(payload.ready) },
            { buf -> MatchReadyPayload(buf.readBoolean()) }
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
