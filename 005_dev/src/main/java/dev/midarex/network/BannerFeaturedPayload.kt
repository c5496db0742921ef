/*
 * Sends a featured banner entry with its rates and scales from server to client as three JSON
 * strings under midarex:featured. CODEC packs the strings back to back, and register() adds the
 * payload to the server-to-client types.
 */
package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — featured banner data with its rates and scales.
 *
 * @param json       Banner entry JSON.
 * @param ratesJson  Rates JSON.
 * @param scalesJson Scales JSON.
 */
data class BannerFeaturedPayload(
    val json: String,
    val ratesJson: String,
    val scalesJson: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BannerFeaturedPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerFeaturedPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "featured"))

        val CODEC: class_9139<class_2540, BannerFeaturedPayload> =
            class_9139.method_56438(
                { p, buf ->
                    buf.method_10788(p.json, 1_048_576)
                    // Strings go out in a fixed order: json, then ratesJson, then scalesJson. The
                    // reader below must use the same order, or the fields swap with no error.
                    buf.method_10788(p.ratesJson, 1_048_576)
                    buf.method_10788(p.scalesJson, 1_048_576)
                },
                { buf ->
                    val j = buf.method_10800(1_048_576)
                    val r = buf.method_10800(1_048_576)
                    val s = buf.method_10800(1_048_576)
                    // The constructor call is positional, so j, r and s must stay in property
                    // order.
                    BannerFeaturedPayload(j, r, s)
                }
            )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
