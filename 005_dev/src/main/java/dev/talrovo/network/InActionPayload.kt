/*
 * Carries a client-to-server action name plus a JSON body. of() compresses the body once it runs
 * past 2048 characters, the codec ships the body bytes unchanged, and json decodes them on each
 * read.
 */
package dev.talrovo.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * 클라 → 서버 범용 채널. JSON 액션을 운반한다.
 * "action" = 요청 종류, body = 종류별 JSON (2048자 초과만 GZIP).
 */
class InActionPayload(val action: String, body: ByteArray) : class_8710 {

    private val body: ByteArray = body

    val json: String
        get() = decodeBody(body)

    override fun method_56479(): class_8710.class_9154<InActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<InActionPayload> = class_8710.class_9154(id("action"))

        private const val GZIP_OVER = 2048

        /**
         * The threshold counts UTF-16 characters, not UTF-8 bytes. A 3000-character JSON is
         * gzipped behind the 0x1F mark, while a 2048-character one stays plain.
         */
        fun of(action: String, json: String) = InActionPayload(action, encodeBody(json, json.length > GZIP_OVER))

        val CODEC: class_9139<class_2540, InActionPayload> = class_9139.method_56438(
            { p: InActionPayload, buf: class_2540 ->
                buf.method_10814(p.action)
                buf.method_10813(p.body)
            },
            { buf: class_2540 -> InActionPayload(buf.method_19772(), buf.method_10795()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
