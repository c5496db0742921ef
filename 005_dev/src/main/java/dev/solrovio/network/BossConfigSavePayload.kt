/*
 * Client-to-server payload that carries the whole boss config as one JSON string, under
 * solrovio:config_save.
 */
package dev.solrovio.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S: the whole edited boss config as JSON. */
data class BossConfigSavePayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BossConfigSavePayload> = ID

    companion object {
        val ID = class_8710.class_9154<BossConfigSavePayload>(class_2960.method_60655("solrovio", "config_save"))

        /**
         * Both sides cap the JSON at 1048576 (2^20) characters instead of the default string
         * limit, so a large config fits, and longer JSON fails to encode.
         */
        val CODEC = class_9139.method_56438<class_2540, BossConfigSavePayload>(
            { p, buf -> buf.method_10788(p.json, 1048576) },
            { buf -> BossConfigSavePayload(buf.method_10800(1048576)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
