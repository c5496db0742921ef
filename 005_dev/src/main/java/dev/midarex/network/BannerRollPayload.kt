package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — the result of a roll as JSON. The client registers it but has no receiver for it.
 */
data class BannerRollPayload(val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BannerRollPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerRollPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "roll"))

        /**
         * The writer and the reader share MAX_STR as the length cap, so change both sides together
         * or longer results stop decoding.
         */
        val CODEC: class_9139<class_2540, BannerRollPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10788(p.json, MAX_STR) },
            { buf -> BannerRollPayload(buf.method_10800(MAX_STR)) }
        )

        fun register() {
            // Server to client only, on the play channel.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
