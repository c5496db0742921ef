@file:JvmName("WkPacketsKt")

package dev.lorleza.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import net.minecraft.class_2960

/**
 * All payload IDs share this namespace.
 */
internal fun id(path: String): class_2960 = class_2960.method_60655("lorleza", path)

// ---------- compression (shared by the payload types) ----------

private const val GZIP_MARK: Byte = 0x1f.toByte()

/** Largest inflated body taken. */
private const val MAX_INFLATED = 8 * 1024 * 1024

fun encodeBody(json: String, gzip: Boolean): ByteArray {
    val raw = json.toByteArray(Charsets.UTF_8)
    if (!gzip) return raw
    val out = ByteArrayOutputStream(raw.size / 3 + 64)
    // The marker precedes the gzip stream, so decodeBody skips exactly one byte before inflating.
    out.write(GZIP_MARK.toInt()) // marker
    GZIPOutputStream(out).use { it.write(raw) }
    return out.toByteArray()
}

fun decodeBody(bytes: ByteArray): String {
    // An empty body decodes to an empty string rather than failing.
    if (bytes.isEmpty()) return ""
    // Plain JSON never starts with byte 0x1f, so a leading 0x1f marks compressed data.
    if (bytes[0] != GZIP_MARK) return String(bytes, Charsets.UTF_8)
    // Reads one byte past the 8 MiB limit, so a body inflating past it throws instead of filling memory.
    val raw = GZIPInputStream(ByteArrayInputStream(bytes, 1, bytes.size - 1)).use { it.readNBytes(MAX_INFLATED + 1) }
    if (raw.size > MAX_INFLATED) throw IOException("payload body exceeds $MAX_INFLATED bytes")
    return String(raw, Charsets.UTF_8)
}
