/*
 * Ships the whole edited gacha config from client to server as one JSON string; the codec itself
 * does no parsing.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Admin: the whole edited config as JSON (C2S). */
data class GachaConfigSavePayload(
    val json: String
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaConfigSavePayload> = class_8710.class_9154(id("config_save"))
        /**
         * Writer and reader both pass 1048576 (1024 × 1024) to their string calls, and the two
         * numbers must be kept equal.
         */
        val CODEC: class_9139<class_2540, GachaConfigSavePayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10788(value.json, 1048576)
            },
            { buf -> GachaConfigSavePayload(buf.method_10800(1048576)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaConfigSavePayload> = ID
}
