/*
 * Carries history and pity JSON strings from the server to the client for the banner menu. The
 * companion pairs an ID in the "midarex" namespace with a codec, and register() binds them in
 * Fabric's server-to-client registry so the payload can be sent.
 */
package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class BannerMenuDataPayload(
    val historyJson: String,
    val pityJson: String
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<BannerMenuDataPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "menu_data"))
        val CODEC: class_9139<class_2540, BannerMenuDataPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10788(p.historyJson, MAX_STR)
                buf.method_10788(p.pityJson, MAX_STR)
            },
            { buf ->
                val h = buf.method_10800(MAX_STR)
                // The read order mirrors the write order, history then pity, and each string is
                // limited to MAX_STR (1048576) in length.
                val p = buf.method_10800(MAX_STR)
                BannerMenuDataPayload(h, p)
            }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<BannerMenuDataPayload> = ID
}
