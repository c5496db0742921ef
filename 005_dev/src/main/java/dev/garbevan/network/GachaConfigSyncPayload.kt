/*
 * Server-to-client twin of GachaConfigSavePayload, with the same single-JSON-string layout but
 * registered under playS2C instead of playC2S.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** The whole gacha config as JSON; opens the admin menu (S2C). */
data class GachaConfigSyncPayload(
    val json: String
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaConfigSyncPayload> = class_8710.class_9154(id("config_sync"))
        /**
         * The JSON is neither parsed nor validated here, so whatever string the server builds
         * arrives as is, under the 1048576 argument both sides share.
         */
        val CODEC: class_9139<class_2540, GachaConfigSyncPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10788(value.json, 1048576)
            },
            { buf -> GachaConfigSyncPayload(buf.method_10800(1048576)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaConfigSyncPayload> = ID
}
