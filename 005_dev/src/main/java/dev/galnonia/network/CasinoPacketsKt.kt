@file:JvmName("CasinoPacketsKt")

package dev.galnonia.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import net.minecraft.class_2960

internal fun id(path: String): class_2960 = class_2960.method_60655("galnonia", path)

/** First byte of a gzipped body; plain JSON never starts with it. */
private const val GZIP_MARK: Byte = 0x1F

/** Largest inflated body taken. */
private const val MAX_INFLATED = 8 * 1024 * 1024

fun encodeBody(json: String, gzip: Boolean): ByteArray {
    val raw = json.toByteArray(Charsets.UTF_8)
    if (!gzip) return raw
    val out = ByteArrayOutputStream(raw.size / 3 + 64).apply { write(GZIP_MARK.toInt()) }
    GZIPOutputStream(out).use { it.write(raw) }
    return out.toByteArray()
}

fun decodeBody(bytes: ByteArray): String {
    if (bytes.isEmpty()) return ""
    if (bytes[0] != GZIP_MARK) return String(bytes, Charsets.UTF_8)
    // Reads one byte past the 8 MiB limit, so a body inflating past it throws instead of filling memory.
    val raw = GZIPInputStream(ByteArrayInputStream(bytes, 1, bytes.size - 1)).use { it.readNBytes(MAX_INFLATED + 1) }
    if (raw.size > MAX_INFLATED) throw IOException("payload body exceeds $MAX_INFLATED bytes")
    return raw.toString(Charsets.UTF_8)
}
