/*
 * Asks the server for the reward of one tier, sent as a single four-byte int.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Server: claim the reward of one tier (0 Bronze .. 4 Master). */
data class ClaimTierRewardPayload(val tier: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimTierRewardPayload> = ID
    companion object {
        val ID = class_8710.class_9154<ClaimTierRewardPayload>(class_2960.method_60655("braralin", "claim_tier_reward"))
        /**
         * The tier is written as it stands and is not range-checked here, so a value outside 0..4
         * reaches the server unchanged.
         */
        val CODEC = class_9139.method_56438<class_2540, ClaimTierRewardPayload>(
            { payload, buf -> buf.method_53002(payload.tier) },
            { buf -> ClaimTierRewardPayload(buf.readInt()) }
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
