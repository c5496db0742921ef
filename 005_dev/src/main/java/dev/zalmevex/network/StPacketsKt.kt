@file:JvmName("StPacketsKt")

package dev.zalmevex.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import net.minecraft.class_2960

internal fun id(path: String): class_2960 = class_2960.method_60655("zalmevex", path)

private const val GZIP_MARK: Byte = 0x1F

/** Tamaño máximo del cuerpo descomprimido. */
private const val MAX_INFLATED = 8 * 1024 * 1024

/** De JSON a bytes: lleva la marca gzip si se pidió comprimir (marca de 1 byte). */
fun encodeBody(json: String, gzip: Boolean): ByteArray {
    val raw = json.toByteArray(Charsets.UTF_8)
    if (!gzip) return raw
    val out = ByteArrayOutputStream(raw.size / 3 + 64)
    out.write(GZIP_MARK.toInt())
    GZIPOutputStream(out).use { it.write(raw) }
    return out.toByteArray()
}

/** De bytes a JSON: lee la marca — 0x1F = gzip, cualquier otro = crudo. */
fun decodeBody(bytes: ByteArray): String {
    if (bytes.isEmpty()) return ""
    if (bytes[0] != GZIP_MARK) return String(bytes, Charsets.UTF_8)
    GZIPInputStream(ByteArrayInputStream(bytes, 1, bytes.size - 1)).use { gz ->
        // Lee un byte más del límite de 8 MiB: un cuerpo que lo pase lanza en vez de llenar la memoria.
        val raw = gz.readNBytes(MAX_INFLATED + 1)
        if (raw.size > MAX_INFLATED) throw IOException("payload body exceeds $MAX_INFLATED bytes")
        return String(raw, Charsets.UTF_8)
    }
}
