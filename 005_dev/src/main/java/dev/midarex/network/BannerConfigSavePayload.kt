/*
 * Carries a config JSON string from client to server on the midarex:cfg_save channel. CODEC turns
 * the single field into bytes and back, and register() must run before the payload is sent or
 * received.
 */
package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S — config JSON sent from the client to be saved by the server.
 */
data class BannerConfigSavePayload(val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BannerConfigSavePayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerConfigSavePayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "cfg_save"))

        /**
         * The writer and the reader use the same 1_048_576 limit, so the reader accepts any string
         * the writer allows.
         */
        val CODEC: class_9139<class_2540, BannerConfigSavePayload> =
            class_9139.method_56438(
                { p, buf -> buf.method_10788(p.json, 1_048_576) },
                { buf    -> BannerConfigSavePayload(buf.method_10800(1_048_576)) }
            )

        fun register() {
            // C2S — player sends TO server
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
