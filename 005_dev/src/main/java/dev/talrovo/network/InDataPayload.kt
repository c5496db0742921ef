/*
 * Carries a server-to-client data kind plus a JSON body. It is built like the client action
 * channel but compresses only past 4096 characters, and decoding waits until json is read.
 */
package dev.talrovo.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * 서버 → 클라 범용 데이터 채널.
 * "kind" = 데이터 종류, body = JSON. 4096자 초과만 GZIP.
 */
class InDataPayload(val kind: String, body: ByteArray) : class_8710 {

    private val body: ByteArray = body

    /**
     * Decompresses again on every access, so repeated reads repeat the work. It throws an
     * IOException at read time, not on receipt, once the inflated body passes the 8 MiB bound.
     */
    val json: String
        get() = decodeBody(body)

    override fun method_56479(): class_8710.class_9154<InDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<InDataPayload> = class_8710.class_9154(id("data"))

        private const val GZIP_OVER = 4096

        fun of(kind: String, json: String) = InDataPayload(kind, encodeBody(json, json.length > GZIP_OVER))

        /**
         * Writes kind, then body. The decoder reads them back in that same order.
         */
        val CODEC: class_9139<class_2540, InDataPayload> = class_9139.method_56438(
            { p: InDataPayload, buf: class_2540 ->
                buf.method_10814(p.kind)
                buf.method_10813(p.body)
            },
            { buf: class_2540 -> InDataPayload(buf.method_19772(), buf.method_10795()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
