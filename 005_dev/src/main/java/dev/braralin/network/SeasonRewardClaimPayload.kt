/*
 * Tells a client which season rewards it may claim. The codec writes the season number and the
 * player's rank as two ints, then the reward JSON through JsonBlob, and the reader takes them back
 * in that order.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: Spieler ist berechtigt für Saison-Rewards */
data class SeasonRewardClaimPayload(val seasonNumber: Int, val playerRank: Int, val jsonRewards: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SeasonRewardClaimPayload> = ID
    companion object {
        val ID = class_8710.class_9154<SeasonRewardClaimPayload>(class_2960.method_60655("braralin", "season_reward_claim"))
        val CODEC = class_9139.method_56438<class_2540, SeasonRewardClaimPayload>(
            { payload, buf ->
                buf.method_53002(payload.seasonNumber)
                buf.method_53002(payload.playerRank)
                JsonBlob.write(buf, payload.jsonRewards)
            },
            { buf ->
                val season = buf.readInt()
                // The order must match the writer. For season 3 and rank 12, the writer puts 3
                // then 12, so the first int read is the season, the second is the rank, and the
                // JSON comes after both.
                val rank   = buf.readInt()
                SeasonRewardClaimPayload(season, rank, JsonBlob.read(buf))
            }
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
