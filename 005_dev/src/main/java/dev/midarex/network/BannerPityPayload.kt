/*
 * Sends a player's pity count and the guarantee threshold from server to client as two
 * variable-length ints, count first.
 */
package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — the player's own pity count and the threshold at which the next roll is guaranteed.
 */
data class BannerPityPayload(val count: Int, val threshold: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BannerPityPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerPityPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "pity"))

        /**
         * A value from 0 to 127 takes one byte, so a threshold of 90 costs one byte, while a
         * negative count would take five. The decoder reads the two values in write order.
         */
        val CODEC: class_9139<class_2540, BannerPityPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10804(p.count)
                buf.method_10804(p.threshold)
            },
            { buf -> BannerPityPayload(buf.method_10816(), buf.method_10816()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
