/*
 * Carries one JSON string from server to client; register() files a codec under
 * braralin:rank_data_sync in the play S2C registry, and that codec passes the string through
 * JsonBlob in both directions.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → Client: Ranglisten-Daten als JSON.
 */
data class RankDataSyncPayload(val jsonData: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<RankDataSyncPayload> = ID

    companion object {
        val ID = class_8710.class_9154<RankDataSyncPayload>(class_2960.method_60655("braralin", "rank_data_sync"))

        /**
         * The reader expects exactly what JsonBlob.write produced, so both lambdas have to change
         * together.
         */
        val CODEC = class_9139.method_56438<class_2540, RankDataSyncPayload>(
            { payload, buf -> JsonBlob.write(buf, payload.jsonData) },
            { buf -> RankDataSyncPayload(JsonBlob.read(buf)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
