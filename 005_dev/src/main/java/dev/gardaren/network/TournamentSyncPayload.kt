/*
 * Pushes a kind tag and JSON data from server to client under the gardaren:sync id. Its CODEC
 * writes kind and then jsonData, and reads them back in that order, with jsonData capped at
 * MAX_STR both ways.
 */
package dev.gardaren.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TournamentSyncPayload(
    val kind: String,
    val jsonData: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<TournamentSyncPayload> = ID

    companion object {
        val ID = class_8710.class_9154<TournamentSyncPayload>(
            class_2960.method_60655("gardaren", "sync")
        )

        val CODEC: class_9139<class_2540, TournamentSyncPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    buf.method_10814(payload.kind)
                    buf.method_10788(payload.jsonData, MAX_STR)
                },
                { buf ->
                    TournamentSyncPayload(
                        buf.method_19772(),
                        buf.method_10800(MAX_STR)
                    )
                }
            )

        /**
         * Must run on both sides before the first sync packet, because the client needs this codec
         * to decode it.
         */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
