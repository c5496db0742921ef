@file:JvmName("WkPacketsKt")

package dev.lorleza.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import net.minecraft.class_2960

/**
 * All payload IDs share this namespace.
 */
internal fun id(path: String): class_2960 = class_2960.method_60655("lorleza", path)

// ---------- compression (shared by the payload types) ----------

private const val GZIP_MARK: Byte = 0x1f.toByte()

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
    return GZIPInputStream(ByteArrayInputStream(bytes, 1, bytes.size - 1))
        .use { String(it.readBytes(), Charsets.UTF_8) }
}
