package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — banner config JSON.
 *
 * The string is written and read with a maximum length of 1 048 576 characters.
 *
 * @param json  Banner config JSON.
 */
data class BannerConfigSyncPayload(val json: String) : class_8710 {

    /**
     * Returns the shared ID so the registry can find the codec registered under it.
     */
    override fun method_56479(): class_8710.class_9154<BannerConfigSyncPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerConfigSyncPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "cfg_sync"))

        /**
         * The writer and the reader must use the same maximum length; a string longer than 1 048
         * 576 characters fails on write instead of being cut short.
         */
        val CODEC: class_9139<class_2540, BannerConfigSyncPayload> =
            class_9139.method_56438(
                { p, buf -> buf.method_10788(p.json, 1_048_576) },
                { buf    -> BannerConfigSyncPayload(buf.method_10800(1_048_576)) }
            )

        /**
         * Register once during startup, before the server first sends a sync.
         */
        fun register() {
            // S2C — server sends TO client
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
