/*
 * Pushes the player's queue status to the client as a single free-form string.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: queue status, "QUEUED", "ARENA_WAIT" or "CANCELLED". */
data class MatchmakingStatusPayload(val status: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MatchmakingStatusPayload> = ID
    companion object {
        val ID = class_8710.class_9154<MatchmakingStatusPayload>(class_2960.method_60655("braralin", "matchmaking_status"))
        /**
         * This codec does not restrict the status to the three listed values; any string,
         * including an empty one, is written and read back unchanged, so both ends must agree on
         * the exact spelling.
         */
        val CODEC = class_9139.method_56438<class_2540, MatchmakingStatusPayload>(
            { payload, buf -> buf.method_10814(payload.status) },
            { buf -> MatchmakingStatusPayload(buf.method_19772()) }
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
