/*
 * Carries a JSON config string from server to client under the prilerio:config_sync id. Its codec
 * writes and reads that string through the JsonBlob pair, and register adds the type to Fabric's
 * server-to-client play registry.
 */
package dev.prilerio.net

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class LegendConfigSyncPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendConfigSyncPayload> = ID

    companion object {
        val ID = class_8710.class_9154<LegendConfigSyncPayload>(class_2960.method_60655("prilerio", "config_sync"))

        val CODEC: class_9139<class_2540, LegendConfigSyncPayload> = class_9139.method_56438(
            { payload, buf -> JsonBlob.write(buf, payload.json) },
            { buf -> LegendConfigSyncPayload(JsonBlob.read(buf)) }
        )

        /**
         * Must run before this payload is sent or received; LegendPackets.registerAll calls it.
         */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
