/*
 * Carries a kind label and a JSON text body from server to client; the kind string is written
 * first, then the JSON's UTF-8 bytes, and the decoder reads them back in that order.
 */
package dev.jalnolia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

import kotlin.text.Charsets

/** 服务端→客户端：数据。kind 标识用途，json=有效负载。 */
data class EvDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<EvDataPayload> = ID

    companion object {
        val ID = class_8710.class_9154<EvDataPayload>(id("data"))
        val CODEC: class_9139<class_2540, EvDataPayload> = class_9139.method_56438(
            { p: EvDataPayload, buf: class_2540 -> buf.method_10814(p.kind); buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf: class_2540 -> EvDataPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )

        fun register() {
            // Registers the codec for the play-phase server-to-client direction only.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
