package dev.galnonia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → client state blob. {@code body} is opaque at the packet level: payloads up to
 * GZIP_OVER chars are JSON bytes as-is; longer ones start with the {@code 0x1F} marker byte,
 * followed by a raw gzip stream encoding the same UTF-8 JSON. The receiver inspects the first
 * byte and routes accordingly — see {@link #getJson()}.
 */
class CasinoDataPayload(val kind: String, private val body: ByteArray) : class_8710 {

    /**
     * Each read decodes the body again.
     */
    val json: String
        get() = decodeBody(body)

    override fun method_56479(): class_8710.class_9154<CasinoDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CasinoDataPayload> = class_8710.class_9154(id("data"))

        /**
         * Twice the action threshold and compared against the char count: 4097 chars or more is
         * gzipped.
         */
        private const val GZIP_OVER = 4096

        val CODEC: class_9139<class_2540, CasinoDataPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.kind)
                // Body is written after kind; the reader expects the same order.
                buf.method_10813(p.body)
            },
            { buf ->
                CasinoDataPayload(buf.method_19772(), buf.method_10795())
            },
        )

        /**
         * Only the length picks the format; decodeBody tells the two apart by the first byte, so
         * the threshold can change without touching the reader.
         */
        fun of(kind: String, json: String): CasinoDataPayload =
            CasinoDataPayload(kind, encodeBody(json, json.length > GZIP_OVER))

        /** Register on the play S2C side. */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
