package dev.zenvivik.client

import com.google.gson.JsonParser
import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.zenvivik.network.CraftModelChunkPayload
import dev.zenvivik.network.CraftModelReqPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.LoggerFactory
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Client-side cache for `.bbmodel` files streamed from the server.
 *
 * The server pushes a manifest of `path -> sha1` plus the bytes of each model.
 * We keep the parsed model in memory, and we keep the raw bytes on disk so an
 * unchanged file is not re-downloaded — a changed file gets a new hash and is
 * fetched on demand.
 *
 * Disk I/O runs on a background thread; parsing happens in [modelFor] on the
 * calling thread once the bytes are available.
 *
 * Cache location: `<gameDir>/zenvivik-models/<sha1>.bbmodel`.
 */
@Environment(EnvType.CLIENT)
object CraftModelCache {
    private val LOG = LoggerFactory.getLogger("zenvivik/models")

    /** path -> sha1, the current server manifest. */
    private val manifest = ConcurrentHashMap<String, String>()

    /** sha1 -> parsed model (memory). */
    private val parsed = ConcurrentHashMap<String, BbAnimatedModel>()

    /** sha1 -> chunk buffer while a download streams in. */
    private val incoming = ConcurrentHashMap<String, Array<ByteArray?>>()

    /** sha1 whose bytes already exist (on disk or just downloaded) but aren't parsed yet. */
    private val pendingParse = ConcurrentHashMap<String, ByteArray>()

    /** sha1 we've already kicked off a disk-probe for, so it runs once. */
    private val diskProbed: MutableSet<String> =
        java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** sha1 we've already requested this session, so a drop isn't re-asked every frame. */
    private val requested: MutableSet<String> =
        java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** sha1s the server refused or that failed hash/parse this session — don't retry. */
    private val failed: MutableSet<String> =
        java.util.concurrent.ConcurrentHashMap.newKeySet()

    /**
     * One thread runs disk probes and writes strictly in submission order; as a daemon it does not
     * keep the JVM alive.
     */
    private val io: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "zenvivik-model-io").apply { isDaemon = true }
    }

    private fun cacheDir(): Path =
        class_310.method_1551().field_1697.toPath().resolve("zenvivik-models")

    private fun cacheFile(sha1: String): Path {
        val dir = cacheDir().normalize()
        val file = dir.resolve("$sha1.bbmodel").normalize()
        // A hash holding separators or ".." resolves outside the cache directory; for example
        // "../x" normalizes to a sibling of dir and is rejected with IllegalArgumentException,
        // which every caller catches.
        require(file.parent == dir) { "model hash does not name a cache file: $sha1" }
        return file
    }

    /** Models the server has offered, sorted for stable display. */
    fun availableFiles(): List<String> = manifest.keys.sorted()

    // --- network callbacks --------------------------------------------------

    fun applyManifest(json: String) {
        // Malformed JSON or a non-string value leaves the current manifest untouched.
        val incomingManifest = runCatching {
            JsonParser.parseString(json).asJsonObject.entrySet()
                .associate { it.key to it.value.asString }
        }.getOrNull() ?: return

        // Drop parsed models whose file was removed or changed.
        val stale = manifest.values.toSet() - incomingManifest.values.toSet()
        manifest.clear()
        manifest.putAll(incomingManifest)
        stale.forEach { sha ->
            parsed.remove(sha)?.runCatching { release() }
            failed.remove(sha)
            requested.remove(sha)
            diskProbed.remove(sha)
            pendingParse.remove(sha)
        }
    }

    fun onChunk(payload: CraftModelChunkPayload) {
        val sha = payload.sha1
        // A non-positive total is the server's refusal; marking it failed stops further requests.
        if (payload.total <= 0) {
            failed += sha
            incoming.remove(sha)
            LOG.warn("server refused model {}", sha)
            return
        }
        // The buffer is sized by the first chunk's total.
        val slots = incoming.getOrPut(sha) { arrayOfNulls(payload.total) }
        if (payload.index !in slots.indices) return
        slots[payload.index] = payload.bytes
        // Return until every index from 0 to total-1 has arrived; a repeated index overwrites its
        // slot.
        if (slots.any { it == null }) return // still streaming

        incoming.remove(sha)
        // Every slot is non-null here; chunks of 4, 4 and 2 bytes join into 10 bytes in index
        // order.
        val joined = slots.fold(ByteArray(0)) { acc, part -> acc + part!! }
        // The hash is recomputed over the joined bytes; on a mismatch the hash is marked failed,
        // so modelFor stops asking for it this session.
        if (sha1(joined) != sha) {
            failed += sha
            LOG.warn("model {} failed its hash check - refusing to cache it", sha)
            return
        }
        // Hand the bytes to modelFor() to parse on its next call.
        pendingParse[sha] = joined
        // Clearing the request mark lets this hash be asked for again if its bytes are later
        // dropped.
        requested -= sha
        // Persist on the I/O thread.
        io.execute {
            runCatching {
                Files.createDirectories(cacheDir())
                Files.write(cacheFile(sha), joined)
            }.onFailure { LOG.warn("could not cache model {} to disk", sha, it) }
        }
    }

    /** The parsed model for [fileName], or null while it's downloading / unparsed. */
    fun modelFor(fileName: String): BbAnimatedModel? {
        if (fileName.isBlank()) return null
        val sha = manifest[fileName] ?: return null
        parsed[sha]?.let { return it }
        if (sha in failed) return null
        // Bytes parked in pendingParse by onChunk() or ensureLoading() are
        // parsed here, on the calling thread.
        pendingParse.remove(sha)?.let { bytes ->
            return runCatching {
                BbAnimParser.parse(String(bytes, StandardCharsets.UTF_8), "zenvivik", sha).also { parsed[sha] = it }
            }.onFailure {
                failed += sha
                LOG.warn("could not parse model {} ({})", fileName, sha, it)
            }.getOrNull()
        }
        // Not in memory and not in hand: maybe it's already on disk from a
        // previous session — load it async before downloading. ensureLoading
        // self-guards against repeat I/O, so it can be called every frame.
        ensureLoading(sha)
        // Callers get null until the I/O thread parks bytes; a later call parses them.
        return null
    }

    /**
     * Load the model for [hash] without blocking the calling thread.
     *
     * Probes the disk cache on the I/O thread and only falls back to a network
     * request on a miss; the parse itself still happens in [modelFor].
     */
    private fun ensureLoading(hash: String) {
        // Runs once per hash until applyManifest or clear removes the mark.
        if (!diskProbed.add(hash)) return // already probing this session
        io.execute {
            val bytes = runCatching {
                cacheFile(hash).takeIf { Files.exists(it) }?.let { Files.readAllBytes(it) }
            }.getOrNull()
            // Verifying the disk copy against its name catches truncated or altered files.
            if (bytes != null && sha1(bytes) == hash) {
                // Valid cached copy; park the bytes for modelFor() to parse.
                pendingParse[hash] = bytes
            } else {
                if (bytes != null) {
                    // A cached file failed verification — drop it and re-fetch
                    // a copy from the server.
                    LOG.warn("cached model {} failed its hash check - deleting and re-downloading", hash)
                    runCatching { Files.deleteIfExists(cacheFile(hash)) }
                }
                // Not on disk (or removed). Ask the server from the client thread;
                // the bytes arrive through onChunk().
                class_310.method_1551().execute { request(hash) }
            }
        }
    }

    private fun request(sha1: String) {
        if (!requested.add(sha1)) return
        runCatching { ClientPlayNetworking.send(CraftModelReqPayload(sha1)) }
            .onFailure { requested -= sha1 } // send failed — allow a later request
    }

    private fun sha1(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(bytes)
        // Lowercase two-digit hex, 40 characters for SHA-1, where byte 0x0a becomes "0a"; it must
        // match the manifest's hash text exactly, since comparisons are case-sensitive.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** Drop all in-memory state. */
    fun clear() {
        // Each release is isolated, so one failure does not stop the others.
        parsed.values.forEach { it.runCatching { release() } }
        parsed.clear()
        manifest.clear()
        incoming.clear()
        pendingParse.clear()
        requested.clear()
        failed.clear()
        diskProbed.clear()
    }
}
