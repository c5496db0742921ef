/*
 * Downloads songs by hash from the music host into a cache directory under the config folder, one
 * daemon thread per request. running maps each hash being fetched to its fraction done and also
 * stops the same hash from starting twice. failed holds hashes that failed this session and blocks
 * new attempts until clearFailed. MusicController checks isCached and hasFailed to decide when to
 * play a song or skip it.
 */
package dev.norrolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap

/**
 * Songs from the music host ([MusicSettings.musicUrl]) into the cache, config/norrolia-music/<hash>.ogg.
 * A download runs on its own thread; [progress] is its fraction while it runs.
 */
@Environment(EnvType.CLIENT)
object MusicDownloader {
    private val log = LoggerFactory.getLogger("norrolia")
    /**
     * Concurrent collections, because the download thread writes them while the client thread
     * reads them.
     */
    private val running = ConcurrentHashMap<String, Double>()
    private val failed = ConcurrentHashMap.newKeySet<String>()

    private fun dir(): Path = FabricLoader.getInstance().configDir.resolve("norrolia-music")
    fun file(hash: String): Path = dir().resolve("$hash.ogg")

    fun isCached(hash: String): Boolean = Files.isRegularFile(file(hash))
    fun progress(hash: String): Double? = running[hash]
    fun hasFailed(hash: String): Boolean = hash in failed

    /** Starts the song's download unless it is cached, running, or failed this session. */
    fun request(hash: String) {
        // A hash whose resolved file would not sit directly in the cache directory, such as one
        // containing a path separator, is marked failed and never fetched.
        if (file(hash).normalize().parent != dir().normalize()) { failed.add(hash); return }
        // putIfAbsent claims the hash atomically, so two calls for the same song start only one
        // thread.
        if (isCached(hash) || hash in failed || running.putIfAbsent(hash, 0.0) != null) return
        Thread({
            try {
                val conn = URI(MusicSettings.musicUrl.trimEnd('/') + "/" + hash).toURL().openConnection() as HttpURLConnection
                if (conn.responseCode != 200) throw IOException("HTTP ${conn.responseCode}")
                // The value is -1 when the response gives no length. Progress then stays at 0.0
                // until the download ends.
                val total = conn.contentLengthLong
                Files.createDirectories(dir())
                // The data goes to a .part file and is moved into place afterwards, so isCached
                // never sees a half-written song.
                val part = dir().resolve("$hash.part")
                conn.inputStream.use { input ->
                    Files.newOutputStream(part).use { out ->
                        val buf = ByteArray(8192); var done = 0L
                        while (true) {
                            val n = input.read(buf); if (n < 0) break
                            out.write(buf, 0, n); done += n
                            // 4096 of 16384 bytes read gives 0.25.
                            if (total > 0) running[hash] = done.toDouble() / total
                        }
                    }
                }
                Files.move(part, file(hash), StandardCopyOption.REPLACE_EXISTING)
            } catch (e: Exception) {
                failed.add(hash)
                log.warn("[Music] download of $hash failed: $e")
            } finally {
                // Removing the hash in finally clears its progress after success and failure
                // alike.
                running.remove(hash)
            }
        }, "norrolia-download").apply { isDaemon = true }.start()
    }

    /** A new session tries failed songs again. */
    fun clearFailed() = failed.clear()
}
