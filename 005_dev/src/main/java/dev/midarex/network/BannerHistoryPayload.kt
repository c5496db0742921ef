package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — one page of pull history sent back to the requesting player.
 *
 * @param json   History JSON for the page.
 * @param page   Page number.
 * @param total  Total count.
 */
data class BannerHistoryPayload(val json: String, val page: Int, val total: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BannerHistoryPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerHistoryPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "history"))

        /**
         * Page and total are written as VarInts, so small non-negative values take few bytes;
         * negative values still round-trip but take five bytes.
         */
        val CODEC: class_9139<class_2540, BannerHistoryPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10788(p.json, 1_048_576)
                // The write order of json, page, then total must match the read order below.
                buf.method_10804(p.page)
                buf.method_10804(p.total)
            },
            { buf ->
                val json    = buf.method_10800(1_048_576)
                // The reader uses no range check, so page and total come through as they were
                // written.
                val page    = buf.method_10816()
                val total   = buf.method_10816()
                BannerHistoryPayload(json, page, total)
            }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
