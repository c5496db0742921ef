/*
 * Carries the reward table from server to client as one JSON string, written and read through
 * JsonBlob, under the braralin:reward_table_sync id in the play S2C registry.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: Reward-Tabelle */
data class RewardTableSyncPayload(val jsonData: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RewardTableSyncPayload> = ID
    companion object {
        val ID = class_8710.class_9154<RewardTableSyncPayload>(class_2960.method_60655("braralin", "reward_table_sync"))
        val CODEC = class_9139.method_56438<class_2540, RewardTableSyncPayload>(
            { payload, buf -> JsonBlob.write(buf, payload.jsonData) },
            { buf -> RewardTableSyncPayload(JsonBlob.read(buf)) }
        )
        /**
         * Called from RankPackets.registerAll, whose flag keeps this to a single call.
         */
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
