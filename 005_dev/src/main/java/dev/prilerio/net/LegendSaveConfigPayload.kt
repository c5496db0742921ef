/*
 * Carries an edited config as a JSON string from client to server under prilerio:save_config. Its
 * codec mirrors the config sync payload, and register adds it to Fabric's client-to-server play
 * registry.
 */
package dev.prilerio.net

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class LegendSaveConfigPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendSaveConfigPayload> = ID

    companion object {
        val ID = class_8710.class_9154<LegendSaveConfigPayload>(class_2960.method_60655("prilerio", "save_config"))

        val CODEC: class_9139<class_2540, LegendSaveConfigPayload> = class_9139.method_56438(
            { payload, buf -> JsonBlob.write(buf, payload.json) },
            { buf -> LegendSaveConfigPayload(JsonBlob.read(buf)) }
        )

        /**
         * Call this through LegendPackets.registerAll, which returns early on a second call.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
