/*
 * Carries a player's history query, made of two filter strings and a page, from client to server
 * under midarex:history_req. register() adds the payload to the client-to-server types.
 */
package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S — player requests their pull history.
 *
 * @param query  Name filter.
 * @param tier   Tier filter.
 * @param page   Requested page number.
 */
data class BannerHistoryRequestPayload(
    val query: String,
    val tier: String,
    val page: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BannerHistoryRequestPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerHistoryRequestPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "history_req"))

        val CODEC: class_9139<class_2540, BannerHistoryRequestPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.query)
                // Query goes before tier, and the reader takes them in that order. Both are
                // strings, so swapping either side mixes up the filters with no decode error.
                buf.method_10814(p.tier)
                // Page is written last, after both strings, and is read last.
                buf.method_10804(p.page)
            },
            { buf ->
                BannerHistoryRequestPayload(
                    query = buf.method_19772(),
                    tier  = buf.method_19772(),
                    page  = buf.method_10816()
                )
            }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
