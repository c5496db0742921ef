package dev.galnonia.client

import dev.galnonia.network.CasinoAssetChunkPayload
import dev.galnonia.network.CasinoAssetRequestPayload

import java.io.File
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
 * On-disk cache of casino assets.
 *
 * Layout: config/galnonia-cache/<sha1>.asset. The sha1 of the file IS
 * the protocol: request a hash, verify the hash of what you received.
 * A <sha1>.asset that exists on disk is valid by construction (only verified
 * files get that name), so no extra manifest/timestamps are needed.
 *
 * One file at a time, reassembled by offset (order irrelevant; dups harmless).
 */
@Environment(EnvType.CLIENT)
object CsAssetCache {
    private val log = LoggerFactory.getLogger("GalnoNia/Assets")
    val cacheDir: File = File("config/galnonia-cache")

    private class Job(val name: String, val sha: String)

    private val queue = ArrayDeque<Job>()
    @Volatile private var active: Job? = null
    private var raf: RandomAccessFile? = null
    private var received = 0L
    @Volatile private var total = -1L
    @Volatile private var verifying = false

    private val known = ConcurrentHashMap.newKeySet<String>()
    @Volatile private var scanned = false
    private fun ensureScan() {
        if (scanned) return
        // scanned is set before listing, so the directory is read once until prune resets it.
        scanned = true
        cacheDir.listFiles()?.forEach { f ->
            if (f.name.endsWith(".asset")) known.add(f.name.removeSuffix(".asset"))
        }
    }

    fun fileFor(sha: String): File = File(cacheDir, "$sha.asset")
    fun isCached(sha: String): Boolean {
        // A name that is not 40 lowercase hex characters is never reported as cached and never
        // becomes a file path here.
        if (!isSha1Hex(sha)) return false
        ensureScan()
        return known.contains(sha)
    }

    /** Queue a file for download (no-op if cached/active/queued). */
    fun request(name: String, sha: String) {
        // The job is skipped if it is cached, already downloading, or already queued.
        if (!isSha1Hex(sha) || isCached(sha)) return
        if (active?.sha == sha) return
        if (queue.none { it.sha == sha }) queue.add(Job(name, sha))
    }

    /** Start the next queued download. */
    fun tick() {
        // Only one download runs at a time. verifying also blocks until the rename or discard has
        // run on the client thread.
        if (verifying || active != null) return
        val next = queue.removeFirstOrNull() ?: return
        // Returns without starting another job. The next tick takes the following entry.
        if (isCached(next.sha)) return // cached since queued
        try {
            cacheDir.mkdirs()
            val part = File(cacheDir, "${next.sha}.part")
            // Any leftover partial is removed so stale bytes past the new data cannot enter the
            // hash.
            part.delete()
            raf = RandomAccessFile(part, "rw")
            received = 0L
            total = -1L
            // active is set before the request is sent, so chunks replying to it are accepted.
            active = next
            ClientPlayNetworking.send(CasinoAssetRequestPayload(next.sha))
        } catch (e: Exception) {
            log.error("could not start downloading {}: {}", next.name, e.toString())
            active = null
        }
    }

    /** Chunk received from the server. */
    fun onChunk(p: CasinoAssetChunkPayload) {
        val cur = active ?: return
        if (p.sha1 != cur.sha || verifying) return // late/unknown arrival
        try {
            total = p.total.toLong()
            raf?.seek(p.offset.toLong())
            raf?.write(p.bytes)
            // received tracks the highest end offset, not a byte count. Gaps are not detected
            // here; the hash check rejects them.
            received = maxOf(received, p.offset.toLong() + p.bytes.size)
            // Completes once total is positive and reached. For example, total 1000 is reached by
            // a chunk at offset 900 carrying 100 bytes. A total of 0 or less never completes.
            if (total in 1..received) {
                raf?.close()
                raf = null
                verifying = true
                val part = File(cacheDir, "${cur.sha}.part")
                // Hashing runs off the client thread. Its result is applied back on it through
                // execute.
                CompletableFuture.runAsync {
                    val ok = try { sha1(part) == cur.sha } catch (e: Exception) { false }
                    class_310.method_1551().execute {
                        if (ok) {
                            // The .asset name is only given after the hash matches, which keeps
                            // every .asset file verified.
                            part.renameTo(fileFor(cur.sha))
                            known.add(cur.sha)
                            CsModels.invalidate(cur.name)
                            log.info("cached {} ({} bytes)", cur.name, total)
                        } else {
                            log.error("hash mismatch for {} \u2014 discarded", cur.name)
                            part.delete()
                        }
                        // Clearing both flags lets the next tick start the following job.
                        active = null
                        verifying = false
                    }
                }
            }
        } catch (e: Exception) {
            log.error("chunk handling failed for {}: {}", cur.name, e.toString())
            // On failure the job is dropped, not retried. Its .part is removed by a later tick
            // start or by prune.
            try { raf?.close() } catch (_: Exception) {}
            raf = null
            active = null
        }
    }

    /** Drop queue entries and cached files whose sha is not in `validShas`
     *  (e.g. an updated asset gets a new sha and the old file is orphaned) —
     *  keeps the cache dir from growing across updates. */
    fun prune(validShas: Set<String>) {
        queue.removeAll { it.sha !in validShas }
        // known is rebuilt from disk after the deletions so it matches what remains.
        scanned = false
        known.clear()
        cacheDir.listFiles()?.forEach { f ->
            val name = f.name
            if (name.endsWith(".asset")) {
                val sha = name.removeSuffix(".asset")
                if (isSha1Hex(sha) && sha !in validShas) f.delete()
            } else if (name.endsWith(".part")) {
                // stale partial — keep only if it's the download in flight
                val s = name.removeSuffix(".part")
                // Only the partial of the download in flight survives.
                if (s != active?.sha) f.delete()
            }
        }
        ensureScan()
    }

    /** On disconnect: abort everything. */
    fun onDisconnect() {
        try { raf?.close() } catch (_: Exception) {}
        raf = null
        // The partial of the aborted download is removed. Queued jobs are discarded, not resumed.
        active?.let { File(cacheDir, "${it.sha}.part").delete() }
        active = null
        queue.clear()
        verifying = false
    }

    /**
     * Lowercase only, matching the output of sha1() below. Uppercase hashes are rejected.
     */
    private fun isSha1Hex(s: String): Boolean =
        s.length == 40 && s.all { it in "0123456789abcdef" }

    private fun sha1(f: File): String {
        val md = MessageDigest.getInstance("SHA-1")
        f.inputStream().use { ins ->
            val buf = ByteArray(65536)
            while (true) { val n = ins.read(buf); if (n < 0) break; md.update(buf, 0, n) }
        }
        // Two lowercase hex digits per byte give the 40-character form isSha1Hex accepts.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
