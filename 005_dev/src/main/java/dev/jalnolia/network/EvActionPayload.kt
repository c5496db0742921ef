/*
 * Carries an editor action name and a JSON text body from client to server; the codec writes the
 * action string, then the JSON as UTF-8 bytes, and the decoder reads them back in that same order.
 */
package dev.jalnolia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

import kotlin.text.Charsets

/** 客户端→服务端：编辑器动作。json=有效负载。 */
data class EvActionPayload(val action: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<EvActionPayload> = ID

    companion object {
        val ID = class_8710.class_9154<EvActionPayload>(id("action"))
        val CODEC: class_9139<class_2540, EvActionPayload> = class_9139.method_56438(
            { p: EvActionPayload, buf: class_2540 -> buf.method_10814(p.action); buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf: class_2540 -> EvActionPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )

        fun register() {
            // Registers the codec for the play-phase client-to-server direction only.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
