/*
 * Pushes auction-house data from server to client as a kind label plus a JSON body, with the same
 * encoding, codec layout and decoding as the action payload, but registered in the
 * server-to-client direction and gzipping only above 4096 characters.
 */
package dev.fendador.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** 服务端 → 客户端：拍卖行数据推送。 */
class AucDataPayload(
    val kind: String,
    private val body: ByteArray,
) : class_8710 {

    val json: String get() = decodeBody(body)

    override fun method_56479(): class_8710.class_9154<AucDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AucDataPayload> = class_8710.class_9154(id("data"))

        /**
         * Counts characters, not bytes: a 3000-character JSON is gzipped as an action but sent raw
         * here.
         */
        private const val GZIP_OVER = 4096

        val CODEC: class_9139<class_2540, AucDataPayload> = class_9139.method_56438(
            { p: AucDataPayload, buf: class_2540 ->
                buf.method_10814(p.kind)
                buf.method_10813(p.body)
            },
            { buf: class_2540 -> AucDataPayload(buf.method_19772(), buf.method_10795()) },
        )

        fun of(kind: String, json: String): AucDataPayload =
            AucDataPayload(kind, encodeBody(json, json.length > GZIP_OVER))

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
