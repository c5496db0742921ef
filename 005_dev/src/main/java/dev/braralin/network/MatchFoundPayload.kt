/*
 * Tells the client who its ranked opponent is, sending the opponent's name and UUID, both as
 * strings.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: an opponent was found; the ready window starts. */
data class MatchFoundPayload(val opponentName: String, val opponentUuid: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MatchFoundPayload> = ID
    companion object {
        val ID = class_8710.class_9154<MatchFoundPayload>(class_2960.method_60655("braralin", "match_found"))
        /**
         * The name is written before the UUID and read back in that order; the UUID stays a plain
         * string and is not parsed or validated here.
         */
        val CODEC = class_9139.method_56438<class_2540, MatchFoundPayload>(
            { payload, buf -> buf.method_10814(payload.opponentName); buf.method_10814(payload.opponentUuid) },
            { buf -> MatchFoundPayload(buf.method_19772(), buf.method_19772()) }
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
