package dev.lorleza.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → client. `kind` is a short id; `body` is UTF-8 JSON, GZIP‑compressed
 * when large. [raw] sends the given bytes without any framing.
 */
class WkDataPayload(val kind: String, private val body: ByteArray) :
    class_8710 {

    /**
     * Decoded on every access, including gunzip when the marker byte leads, so cache the result if
     * read more than once.
     */
    val json: String
        get() = decodeBody(body)

    override fun method_56479(): class_8710.class_9154<WkDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<WkDataPayload> = class_8710.class_9154(id("data"))

        /**
         * Compared against String.length in chars, not UTF-8 bytes; 4,096 chars of non-ASCII text
         * can exceed 4,096 bytes and still go uncompressed.
         */
        private const val GZIP_OVER = 4_096

        val CODEC: class_9139<class_2540, WkDataPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.kind)
                // Bytes pass through as stored: plain, marked gzip, or whatever raw() was given.
                buf.method_10813(p.body)
            },
            { buf ->
                val kind = buf.method_19772()
                // Kind then body, mirroring the encoder's write order.
                val body = buf.method_10795()
                WkDataPayload(kind, body)
            }
        )

        /** Build a data frame, gzipping [json] only when it is longer than [GZIP_OVER] chars. */
        fun of(kind: String, json: String): WkDataPayload =
            WkDataPayload(kind, encodeBody(json, json.length > GZIP_OVER))

        /** Gzip a JSON body up front, for use with [raw]. */
        fun compress(json: String): ByteArray = encodeBody(json, true)

        /** Payload around already‑compressed/binary bytes — no further packing. */
        fun raw(kind: String, body: ByteArray): WkDataPayload = WkDataPayload(kind, body)

        fun register() {
            // Server-to-client direction only.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
