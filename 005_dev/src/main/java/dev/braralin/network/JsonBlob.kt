/*
 * Packs JSON text into the packet buffer as one gzipped byte array and unpacks it with a cap on
 * the inflated size; every payload codec in this package calls it.
 */
package dev.braralin.network

import io.netty.handler.codec.DecoderException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import net.minecraft.class_2540

/**
 * Gzip-compressed UTF-8 JSON as a length-delimited byte[] (VarInt prefix via byte[] codec).
 */
internal object JsonBlob {
    /** Max inflated payload size, guarding against zip bombs. */
    private const val MAX_INFLATED_BYTES = 8 * 1024 * 1024

    fun write(buf: class_2540, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        val out = ByteArrayOutputStream(bytes.size / 8 + 64)
        // use closes the stream, which writes the gzip trailer before toByteArray runs; the
        // starting capacity is only a guess, e.g. 8000 JSON bytes reserve 1064.
        GZIPOutputStream(out).use { it.write(bytes) }
        buf.method_10813(out.toByteArray())
    }

    fun read(buf: class_2540): String {
        val raw = buf.method_10795()
        val out = ByteArrayOutputStream(raw.size * 4 + 64)
        val chunk = ByteArray(8192)
        GZIPInputStream(ByteArrayInputStream(raw)).use { gz ->
            while (true) {
                val n = gz.read(chunk)
                if (n < 0) break
                // The check runs before writing, so exactly 8,388,608 bytes is allowed, but
                // 8,388,000 bytes already held plus an 8192-byte chunk throws.
                if (out.size() + n > MAX_INFLATED_BYTES) {
                    throw DecoderException("JSON blob inflates past $MAX_INFLATED_BYTES bytes")
                }
                out.write(chunk, 0, n)
            }
        }
        return out.toByteArray().toString(Charsets.UTF_8)
    }
}
