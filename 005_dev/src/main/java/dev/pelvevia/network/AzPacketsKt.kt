/*
 * Helpers shared by the AFK Zone payloads: ids in the pelvevia namespace, and body encoding where
 * a leading mark byte flags gzip data and inflated output is capped at 8 MiB.
 */
@file:JvmName("AzPacketsKt")

package dev.pelvevia.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import net.minecraft.class_2960

/** 首字节标记：其后为 GZIP 数据。 */
private const val GZIP_MARK: Byte = 0x1F

/** 解压后最大字节数，与原版协议单包解压上限一致。 */
private const val MAX_INFLATED = 8 * 1024 * 1024

internal fun id(path: String): class_2960 = class_2960.method_60655("pelvevia", path)

fun encodeBody(json: String, gzip: Boolean): ByteArray {
    val raw = json.toByteArray(Charsets.UTF_8)
    if (!gzip) return raw
    val out = ByteArrayOutputStream(raw.size / 3 + 64)
    out.write(GZIP_MARK.toInt())
    GZIPOutputStream(out).use { it.write(raw) }
    return out.toByteArray()
}

fun decodeBody(bytes: ByteArray): String {
    // Empty JSON encoded without gzip gives an empty array, which decodes back to an empty string.
    if (bytes.isEmpty()) return ""
    if (bytes[0] != GZIP_MARK) return String(bytes, Charsets.UTF_8)
    // Starting at offset 1 keeps the mark byte out of the gzip stream.
    return GZIPInputStream(ByteArrayInputStream(bytes, 1, bytes.size - 1)).use { input ->
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        var total = 0
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            total += n
            // Checked before writing, so inflation halts once it exceeds 8,388,608 bytes.
            if (total > MAX_INFLATED) throw IOException("payload body exceeds $MAX_INFLATED bytes")
            out.write(buf, 0, n)
        }
        String(out.toByteArray(), Charsets.UTF_8)
    }
}
