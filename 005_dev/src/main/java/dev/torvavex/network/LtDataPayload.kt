/*
 * Carries a server-to-client data kind and its JSON string, mirroring the action channel in the
 * opposite direction.
 */
package dev.torvavex.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * 서버 → 클라 데이터 채널. kind 가 무엇을 실었는지 가리키고, json 이 실제 페이로드다.
 */
data class LtDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LtDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<LtDataPayload> = class_8710.class_9154(id("data"))

        /**
         * Encodes kind, then the JSON via JsonBlob, and reads them back in that order. Changing
         * one side without the other misaligns every later field.
         */
        val CODEC: class_9139<class_2540, LtDataPayload> = class_9139.method_56438(
            { p: LtDataPayload, buf: class_2540 -> buf.method_10814(p.kind); JsonBlob.write(buf, p.json) },
            { buf: class_2540 -> LtDataPayload(buf.method_19772(), JsonBlob.read(buf)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
