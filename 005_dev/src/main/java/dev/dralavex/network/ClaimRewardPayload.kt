package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client-to-server: claim the reward of [level] on the premium or free track; level -1 asks for the current season. */
data class ClaimRewardPayload(val level: Int, val premium: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimRewardPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimRewardPayload> = class_8710.class_9154(id("claim_reward"))

        /**
         * Level is read back with readInt and premium with readBoolean, in that order, so the
         * writer must keep that order. A level of -1 travels as any other int.
         */
        val CODEC: class_9139<class_2540, ClaimRewardPayload> = class_9139.method_56438(
            { payload, buf -> buf.method_53002(payload.level); buf.method_52964(payload.premium) },
            { buf -> ClaimRewardPayload(buf.readInt(), buf.readBoolean()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
