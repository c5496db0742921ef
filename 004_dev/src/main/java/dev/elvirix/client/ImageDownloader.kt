package dev.elvirix.client

import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

/**
 * Fetches image bytes by hash over HTTP from the manifest's imageBaseUrl, one thread a download,
 * and hands them to [ImageTextureCache]. A failed download shows no progress and is not retried.
 */
@Environment(EnvType.CLIENT)
object ImageDownloader {
    private val progress = ConcurrentHashMap<String, Float>()
    private val requested = ConcurrentHashMap.newKeySet<String>()

    fun request(hash: String) {
        val base = ImageClientState.manifest.imageBaseUrl
        // requested.add lets each hash be fetched once per session. A failed hash stays in
        // requested, so it is not fetched again until clear().
        if (hash.isBlank() || base.isBlank() || !requested.add(hash)) return
        progress[hash] = 0f
        Thread({
            // The trailing slash is trimmed, so a base of "b/" or "b" with hash "h" both give
            // "b/h".
            val bytes = runCatching { fetch(base.trimEnd('/') + "/" + hash, hash) }.getOrNull()
            if (bytes == null) { progress.remove(hash); return@Thread }
            progress[hash] = 1f
            // The hash is checked again because clear() may have run during the download. Without
            // the check, stale bytes would be cached.
            class_310.method_1551().execute { if (hash in requested) ImageTextureCache.put(hash, bytes) }
        }, "elvirix-image-fetch").apply { isDaemon = true }.start()
    }

    /** 0..1 while downloading (by the announced length), null when not asked for or failed. */
    fun progress(hash: String): Float? = progress[hash]

    private fun fetch(url: String, hash: String): ByteArray {
        val conn = URI(url).toURL().openConnection() as HttpURLConnection
        // A non-200 response throws. The caller catches it and drops the progress entry.
        if (conn.responseCode != 200) throw IllegalStateException("HTTP ${conn.responseCode}")
        val total = conn.contentLengthLong
        conn.inputStream.use { input ->
            val out = java.io.ByteArrayOutputStream()
            val buf = ByteArray(16384)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
                // Progress is capped at 0.99, so 1 means only that the fetch finished. For
                // example, 8000 of 16000 bytes gives 0.5. An unknown length leaves it at 0.
                if (total > 0) progress[hash] = (out.size().toFloat() / total).coerceAtMost(0.99f)
            }
            return out.toByteArray()
        }
    }

    fun clear() {
        requested.clear(); progress.clear()
    }
}
