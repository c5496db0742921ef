/*
 * Carries one page of history as a JSON string from server to client under prilerio:history_page,
 * using the same JsonBlob write and read pair that the config payloads use.
 */
package dev.prilerio.net

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class LegendHistoryPagePayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendHistoryPagePayload> = ID

    companion object {
        /**
         * Keep this id distinct from the other prilerio ids, since each id names one registered
         * payload type.
         */
        val ID = class_8710.class_9154<LegendHistoryPagePayload>(class_2960.method_60655("prilerio", "history_page"))

        val CODEC: class_9139<class_2540, LegendHistoryPagePayload> = class_9139.method_56438(
            { payload, buf -> JsonBlob.write(buf, payload.json) },
            { buf -> LegendHistoryPagePayload(JsonBlob.read(buf)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
