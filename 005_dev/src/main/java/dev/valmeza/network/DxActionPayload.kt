/*
 * Holds a client-to-server action as an action string plus a JSON body. CODEC writes both fields
 * and reads them back in the same order. register adds ID and CODEC to the play client-to-server
 * registry.
 */
package dev.valmeza.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server action request. UTF-8 JSON body. */
data class DxActionPayload(val action: String, val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<DxActionPayload> = ID

    companion object {
        /**
         * Made by id from the path "action", so it pairs "valmeza" with "action".
         */
        val ID = class_8710.class_9154<DxActionPayload>(id("action"))

        val CODEC: class_9139<class_2540, DxActionPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.action)
                buf.method_10813(value.json.toByteArray(Charsets.UTF_8))
            },
            { buf ->
                DxActionPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8))
            },
        )

        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
