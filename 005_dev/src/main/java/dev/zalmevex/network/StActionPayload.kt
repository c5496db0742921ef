/*
 * Carries a client action and its JSON body as raw bytes, which encodeBody may have wrapped in
 * gzip. of() builds it from JSON and picks compression by length. On the receiving side, json runs
 * decodeBody on the stored bytes at every access.
 */
package dev.zalmevex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Cliente → servidor: acciones. El JSON va con gzip si supera GZIP_OVER. */
class StActionPayload(val action: String, private val body: ByteArray) : class_8710 {
    /** JSON original (descomprimido si vino gzip). */
    val json: String get() = decodeBody(body)
    override fun method_56479(): class_8710.class_9154<StActionPayload> = ID

    companion object {
        private const val GZIP_OVER = 2048
        val ID: class_8710.class_9154<StActionPayload> = class_8710.class_9154(id("action"))
        val CODEC: class_9139<class_2540, StActionPayload> = class_9139.method_56438(
                { p, buf ->
                    buf.method_10814(p.action)
                    buf.method_10813(p.body)
                },
                { buf -> StActionPayload(buf.method_19772(), buf.method_10795()) },
        )

        /**
         * The check counts UTF-16 chars, not bytes: a 3000-char JSON is compressed, while a
         * 2048-char one goes raw.
         */
        fun of(action: String, json: String): StActionPayload =
            StActionPayload(action, encodeBody(json, json.length > GZIP_OVER))

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
