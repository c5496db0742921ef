/*
 * Wraps a server snapshot kind and its JSON body as bytes, in the same marker-based body format as
 * StActionPayload. The codec moves the bytes unchanged. Compression happens only in of(), and the
 * json getter undoes it, throwing if the inflated body exceeds 8 MiB.
 */
package dev.zalmevex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Servidor → cliente: instantáneas. El JSON se comprime con GZIP si
 *  supera GZIP_OVER; el JSON chico viaja crudo. */
class StDataPayload(val kind: String, private val body: ByteArray) : class_8710 {
    /** JSON original (descomprimido si vino gzip). */
    val json: String get() = decodeBody(body)
    override fun method_56479(): class_8710.class_9154<StDataPayload> = ID

    companion object {
        /**
         * Twice the action threshold: a 4000-char snapshot stays raw here, but the same JSON would
         * be gzipped as an action.
         */
        private const val GZIP_OVER = 4096
        val ID: class_8710.class_9154<StDataPayload> = class_8710.class_9154(id("data"))
        val CODEC: class_9139<class_2540, StDataPayload> = class_9139.method_56438(
                { p, buf ->
                    buf.method_10814(p.kind)
                    buf.method_10813(p.body)
                },
                { buf -> StDataPayload(buf.method_19772(), buf.method_10795()) },
        )

        fun of(kind: String, json: String): StDataPayload =
            StDataPayload(kind, encodeBody(json, json.length > GZIP_OVER))

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
