package dev.galnonia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client → server casino action. The body is the action's JSON, gzipped once it grows past
 * GZIP_OVER chars; read it back through {@link #getJson()}.
 */
class CasinoActionPayload(val action: String, private val body: ByteArray) : class_8710 {

    /**
     * Each read decodes the body again, so a gzipped body is unzipped on every access.
     */
    val json: String
        get() = decodeBody(body)

    override fun method_56479(): class_8710.class_9154<CasinoActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CasinoActionPayload> = class_8710.class_9154(id("action"))

        private const val GZIP_OVER = 2048

        val CODEC: class_9139<class_2540, CasinoActionPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.action)
                // Write order must match the reader below: action first, then body.
                buf.method_10813(p.body)
            },
            { buf ->
                CasinoActionPayload(buf.method_19772(), buf.method_10795())
            },
        )

        /**
         * The threshold counts UTF-16 chars, not UTF-8 bytes: a 2049-char string is gzipped, a
         * 2048-char one is sent as plain bytes.
         */
        fun of(action: String, json: String): CasinoActionPayload =
            CasinoActionPayload(action, encodeBody(json, json.length > GZIP_OVER))

        /** Register on the play C2S side. */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
