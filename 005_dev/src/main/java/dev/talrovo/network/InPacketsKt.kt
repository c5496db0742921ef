@file:JvmName("InPacketsKt")

package dev.talrovo.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import net.minecraft.class_2960

/** "talrovo" 네임스페이스 Identifier. */
internal fun id(path: String): class_2960 = class_2960.method_60655("talrovo", path)

// ── 자동 GZIP 본문 (작은 건 평문, 큰 건 압축) ────────────────
// 구조: 압축 시 [0x1F][gzip...], 평문은 UTF-8 바이트 그대로.
//       0x1F 는 JSON 의 첫 글자가 될 수 없어 구분된다.
private const val GZIP_MARK = 0x1F.toByte()

// 압축 해제 결과의 상한. 프로토콜이 받아 주는 비압축 패킷 최대 크기(8 MiB)와 같다.
private const val MAX_DECODED_BYTES = 8 * 1024 * 1024

fun encodeBody(json: String, gzip: Boolean): ByteArray {
    val raw = json.toByteArray(Charsets.UTF_8)
    if (!gzip) return raw
    // Initial capacity guesses about a third of the raw size plus header room; the stream grows if
    // needed.
    val out = ByteArrayOutputStream(raw.size / 3 + 64)
    // The marker is written before the gzip stream so decodeBody can tell compressed from plain
    // text.
    out.write(GZIP_MARK.toInt())
    GZIPOutputStream(out).use { gz -> gz.write(raw) }
    return out.toByteArray()
}

fun decodeBody(bytes: ByteArray): String {
    // An empty body decodes to an empty string instead of failing on the first-byte check.
    if (bytes.isEmpty()) return ""
    return if (bytes[0] == GZIP_MARK) {
        // Skip the marker byte; the gzip data starts at offset 1.
        GZIPInputStream(ByteArrayInputStream(bytes, 1, bytes.size - 1))
            .use { String(readBounded(it), Charsets.UTF_8) }
    } else {
        String(bytes, Charsets.UTF_8)
    }
}

private fun readBounded(input: GZIPInputStream): ByteArray {
    val out = ByteArrayOutputStream()
    val buf = ByteArray(8192)
    var total = 0
    while (true) {
        val n = input.read(buf)
        if (n < 0) break
        total += n
        // Checked before writing, so a body inflating past 8 MiB throws instead of filling memory.
        if (total > MAX_DECODED_BYTES) throw IOException("decoded body exceeds $MAX_DECODED_BYTES bytes")
        out.write(buf, 0, n)
    }
    return out.toByteArray()
}
