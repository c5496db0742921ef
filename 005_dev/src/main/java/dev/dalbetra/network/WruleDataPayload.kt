package dev.dalbetra.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> client: the world rules as JSON ([dev.dalbetra.config.WruleData]); [kind] "open" also
 * opens the World Rules screen, "data" only refreshes what it shows.
 */
data class WruleDataPayload(val kind: String, val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<WruleDataPayload> = ID

    companion object {
        /**
         * The path data is shared with the marketplace payload; only the dalbetra namespace keeps
         * the ids apart.
         */
        val ID = class_8710.class_9154<WruleDataPayload>(class_2960.method_60655("dalbetra", "data"))

        /**
         * The kind goes first as a capped string, then the JSON as length-prefixed UTF-8 bytes,
         * which are not bound by the 32767-character string cap.
         */
        val CODEC: class_9139<class_2540, WruleDataPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.kind)
                buf.method_10813(value.json.toByteArray(Charsets.UTF_8))
            },
            { buf -> WruleDataPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )

        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
