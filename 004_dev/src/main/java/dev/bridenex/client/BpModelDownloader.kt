/*
 * Fetches model files named by their SHA-1 from the server and caches them on disk. request queues
 * a job; tick starts at most one download by opening a .part file and sending a request payload.
 * onChunk writes each chunk at its offset and, once the highest written end reaches the announced
 * total, hashes the file in a background task before renaming it to .bbmodel. The known set
 * mirrors the cache directory: a scan fills it on first use, and it is rebuilt after prune.
 * active, verifying and the open file hold the single download in flight, and onDisconnect clears
 * them.
 */
package dev.bridenex.client

import dev.bridenex.network.BpModelChunkPayload
import dev.bridenex.network.BpModelRequestPayload
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * Downloads backpack model files from the server in chunks, one at a time, into a
 * client cache keyed by their SHA-1, and verifies each file's hash before keeping it.
 */
@Environment(EnvType.CLIENT)
object BpModelDownloader {
    private val logger = LoggerFactory.getLogger("ValnorixBackpack/Models")
    /**
     * Relative path, so it resolves against the process working directory.
     */
    val cacheDir: File = File("config/bridenex-cache")

    @Environment(EnvType.CLIENT)
    private data class Job(val name: String, val sha: String)

    private val queue = ArrayDeque<Job>()
    @Volatile private var active: Job? = null
    private var raf: RandomAccessFile? = null
    private var received = 0L
    /**
     * -1 means no chunk has announced a size yet.
     */
    @Volatile private var total = -1L
    @Volatile private var verifying = false

    private val known = ConcurrentHashMap.newKeySet<String>()
    @Volatile private var scanned = false


    /**
     * Scans at most once until prune resets scanned; a missing directory makes listFiles return
     * null, so nothing is added.
     */
    private fun ensureScan() {
        if (scanned) return
        scanned = true
        cacheDir.listFiles()?.forEach { f ->
            if (f.name.endsWith(".bbmodel")) known.add(f.name.removeSuffix(".bbmodel"))
        }
    }

    fun fileFor(sha: String) = File(cacheDir, "$sha.bbmodel")

    fun isCached(sha: String): Boolean {
        if (sha.isBlank()) return false
        ensureScan()
        return known.contains(sha)
    }

    fun request(name: String, sha: String) {
        // Only 40 lowercase hex characters pass, so an uppercase hash is silently ignored.
        if (sha.isBlank() || !isSha1Hex(sha) || isCached(sha)) return
        // Deduplicates against both the running job and pending jobs, so one hash is fetched once.
        if (active?.sha == sha || queue.any { it.sha == sha }) return
        queue.add(Job(name, sha))
    }

    fun tick() {
        if (verifying) return
        // Only one download runs at a time, and a new one cannot start while the previous file is
        // still being hashed.
        if (active != null) return
        val next = queue.removeFirstOrNull() ?: return
        // A job cached since it was queued is dropped, and nothing else starts until the next
        // tick.
        if (isCached(next.sha)) return
        try {
            cacheDir.mkdirs()
            val part = File(cacheDir, "${next.sha}.part")
            // Removes leftovers from an interrupted attempt so stale bytes cannot mix into the new
            // file.
            part.delete()
            raf = RandomAccessFile(part, "rw")
            received = 0L
            total = -1L
            active = next
            ClientPlayNetworking.send(BpModelRequestPayload(next.name, next.sha))
        } catch (e: Exception) {
            logger.error("model download start failed for ${next.name}: ${e.message}")
            active = null
        }
    }

    fun onChunk(p: BpModelChunkPayload) {
        val cur = active ?: return
        if (cur.sha != p.sha1) return
        try {
            total = p.total
            raf?.seek(p.offset.toLong())
            raf?.write(p.bytes)
            val written = p.offset.toLong() + p.bytes.size
            // received is the highest end offset written, not a byte sum, so out-of-order chunks
            // are tolerated.
            if (written > received) received = written
            // Example: with total 100, a chunk at offset 60 of 40 bytes gives received 100 and
            // ends the download. Any gap left before it is caught by the hash check. A total of 0
            // or less never completes.
            if (total in 1..received) {
                raf?.close()
                raf = null

                // Hash off the main thread, then finish on the client thread.
                verifying = true
                val part = File(cacheDir, "${cur.sha}.part")
                CompletableFuture.runAsync {
                    val ok = try {
                        sha1(part) == cur.sha
                    } catch (e: Exception) {
                        false
                    }
                    class_310.method_1551().execute {
                        if (ok) {
                            part.renameTo(fileFor(cur.sha))
                            known.add(cur.sha)
                            logger.info("cached model ${cur.name} (${cur.sha}, ${total}b)")
                        } else {
                            logger.error("hash mismatch for ${cur.name} — discarded")
                            part.delete()
                        }
                        active = null
                        verifying = false
                    }
                }
            }
        } catch (e: Exception) {
            logger.error("model chunk handling failed for ${cur.name}: ${e.message}")
            try {
                raf?.close()
            } catch (e1: Exception) {
            }
            raf = null
            active = null
        }
    }







    fun prune(validShas: Set<String>) {
        queue.removeAll { it.sha !in validShas }
        scanned = false
        // Clearing known and resetting scanned makes the next isCached rescan the directory.
        known.clear()


        cacheDir.listFiles()?.forEach { f ->
            when {
                f.name.endsWith(".bbmodel") -> {
                    val sha = f.name.removeSuffix(".bbmodel")
                    // Files whose name is not a well-formed hash are left alone; only
                    // valid-looking hashes absent from validShas are deleted.
                    if (sha.length == 40 && sha.all { it in "0123456789abcdef" } && sha !in validShas) {
                        f.delete()
                    }
                }
                f.name.endsWith(".part") -> {
                    val sha = f.name.removeSuffix(".part")
                    // Keeps only the partial file of the download in progress.
                    if (sha != active?.sha) f.delete()
                }
            }
        }
    }

    fun onDisconnect() {
        try {
            raf?.close()
        } catch (e: Exception) {
        }
        raf = null

        // The partial file is deleted, since a later session restarts from zero anyway.
        active?.let { File(cacheDir, "${it.sha}.part").delete() }
        active = null
        queue.clear()
        verifying = false
    }

    private fun isSha1Hex(sha: String): Boolean =
        sha.length == 40 && sha.all { it in "0123456789abcdef" }

    private fun sha1(f: File): String {
        val md = MessageDigest.getInstance("SHA-1")
        FileInputStream(f).use { ins ->
            val buf = ByteArray(65536)
            while (true) {
                val n = ins.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // Produces 40 lowercase hex characters, the same form isSha1Hex accepts, so the string
        // comparison in onChunk can match.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
