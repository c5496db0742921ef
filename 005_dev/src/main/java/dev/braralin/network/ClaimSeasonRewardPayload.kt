/*
 * Asks the server to hand out the sender's pending season-end reward; only the payload's id
 * matters, because it carries no data.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Server: claim the pending season-end reward. */
data class ClaimSeasonRewardPayload(val dummy: Boolean = true) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimSeasonRewardPayload> = ID
    companion object {
        val ID = class_8710.class_9154<ClaimSeasonRewardPayload>(class_2960.method_60655("braralin", "claim_season_reward"))
        /**
         * One constant true byte is written and read back unused, which keeps reader and writer
         * aligned; dummy is never sent and always decodes as true.
         */
        val CODEC = class_9139.method_56438<class_2540, ClaimSeasonRewardPayload>(
            { payload, buf -> buf.method_52964(true) },
            { buf -> buf.readBoolean(); ClaimSeasonRewardPayload() }
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
