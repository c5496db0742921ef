/*
 * Sends the equipment configuration JSON from server to client, with a kind string that tells the
 * client what to do with it.
 */
package dev.dravozo.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> client: the equipment configuration as JSON ([dev.dravozo.config.EquipConfig]); [kind]
 * "open" opens the equipment sets editor on it.
 */
data class EquipDataPayload(val kind: String, val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<EquipDataPayload> = ID

    companion object {
        val ID = class_8710.class_9154<EquipDataPayload>(class_2960.method_60655("dravozo", "data"))

        /**
         * Fields go out as kind, then JSON, and the decoder reads them back in that same order.
         * The kind uses the plain string write, while the JSON travels as UTF-8 bytes.
         */
        val CODEC: class_9139<class_2540, EquipDataPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.kind)
                buf.method_10813(value.json.toByteArray(Charsets.UTF_8))
            },
            { buf -> EquipDataPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )

        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
