/*
 * Holds a server-to-client push as a kind string plus a JSON body. CODEC writes both fields and
 * reads them back in the same order. register adds ID and CODEC to the play server-to-client
 * registry.
 */
package dev.valmeza.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> client data push. UTF-8 JSON body. */
data class DxDataPayload(val kind: String, val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DxDataPayload> = ID

    companion object {
        /**
         * Uses the path "data", which keeps this ID apart from the "action" ID of DxActionPayload.
         */
        val ID = class_8710.class_9154<DxDataPayload>(id("data"))

        val CODEC: class_9139<class_2540, DxDataPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.kind)
                buf.method_10813(value.json.toByteArray(Charsets.UTF_8))
            },
            { buf ->
                DxDataPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8))
            },
        )

        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
