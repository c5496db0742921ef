/*
 * Asks the server for one page of a gacha's history, carrying a query string, sent from client to
 * server. The codec writes gacha id, query and page, and the reader takes them back in that order,
 * so both lambdas must change together.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Requests one history page (C2S). */
data class GachaHistoryRequestPayload(
    val gachaId: String,
    val query: String,
    val page: Int
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaHistoryRequestPayload> = class_8710.class_9154(id("history_page_req"))
        val CODEC: class_9139<class_2540, GachaHistoryRequestPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.gachaId)
                buf.method_10814(value.query)
                buf.method_10804(value.page)
            },
            { buf -> GachaHistoryRequestPayload(buf.method_19772(), buf.method_19772(), buf.method_10816()) }
        )

        /**
         * This must run during setup, before either side sends or handles this payload type.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaHistoryRequestPayload> = ID
}
