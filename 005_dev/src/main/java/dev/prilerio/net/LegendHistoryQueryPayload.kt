/*
 * Encodes the query first and the page second, and the decoder reads them back in that order;
 * register adds the type to the client-to-server play registry.
 */
package dev.prilerio.net

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client request for one page of history matching a text query. */
data class LegendHistoryQueryPayload(val query: String, val page: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendHistoryQueryPayload> = ID

    companion object {
        /**
         * The encoder trims the query to this cap and the decoder reads with the same cap, so a
         * 150-character query arrives as its first 120.
         */
        const val MAX_QUERY = 120

        val ID = class_8710.class_9154<LegendHistoryQueryPayload>(
            class_2960.method_60655("prilerio", "history_query")
        )

        val CODEC: class_9139<class_2540, LegendHistoryQueryPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10788(payload.query.take(MAX_QUERY), MAX_QUERY)
                // The page is clamped before it is written, so -3 goes out as 0 and 250000 goes
                // out as 100000.
                buf.method_10804(payload.page.coerceIn(0, 100_000))
            },
            { buf ->
                val q = buf.method_10800(MAX_QUERY)
                val page = buf.method_10816()
                LegendHistoryQueryPayload(q, page)
            }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
