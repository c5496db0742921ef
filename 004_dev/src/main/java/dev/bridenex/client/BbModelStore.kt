package dev.bridenex.client

import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.bridenex.BpModelInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import org.slf4j.LoggerFactory
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

/**
 * Client-side cache of baked pack models, keyed by the sha1 from the server's
 * manifest.
 *
 *  - [onManifest] stores the new manifest, asks [BpModelDownloader] for every
 *    entry, prunes the download cache and releases bakes whose sha is no
 *    longer listed.
 *  - [bakedFor] never blocks: it returns the baked model once it is ready,
 *    otherwise it starts the download or an async file read and returns null.
 *    Parsing is scheduled back onto the client thread.
 */
@Environment(EnvType.CLIENT)
object BbModelStore {

    private val logger = LoggerFactory.getLogger("ValnorixBackpack/BbModel")

    @Volatile
    private var manifest: Map<String, BpModelInfo> = emptyMap()

    private val ready: ConcurrentHashMap<String, BbAnimatedModel> = ConcurrentHashMap()
    private val loading: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val failed: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun onManifest(list: List<BpModelInfo>) {
        // Entries with a blank name or sha are kept out of both the manifest and the live set.
        val usable = list.filter { it.name.isNotBlank() && it.sha1.isNotBlank() }
        manifest = usable.associateBy { it.name }
        val liveShas = usable.map { it.sha1 }.toHashSet()

        for (entry in list) {
            BpModelDownloader.request(entry.name, entry.sha1)
        }
        BpModelDownloader.prune(liveShas)

        for ((_, oldShaKey) in ready.keys.toList().associateWith { it }) {
            if (oldShaKey !in liveShas) destroy(oldShaKey)
        }
        // A sha stays marked failed only while it is still listed, and is never retried until
        // then.
        failed.retainAll(liveShas)
    }

    fun bakedFor(name: String): BbAnimatedModel? {
        if (name.isBlank()) return null
        val sha = manifest[name]?.sha1 ?: return null

        ready[sha]?.let { return it }
        // The loading check keeps a sha from being read twice while its read or parse is still
        // pending.
        if (sha in failed || sha in loading) return null
        if (!BpModelDownloader.isCached(sha)) {
            // Not on disk yet: ask the downloader again and retry on a later frame.
            BpModelDownloader.request(name, sha)
            return null
        }
        // add() fails if another call claimed this sha after the check above, so only one read
        // starts per sha.
        if (!loading.add(sha)) return null

        // Only the file read runs off the client thread. Parsing and the write into ready are
        // posted back to it.
        CompletableFuture.runAsync {
            val json = try {
                BpModelDownloader.fileFor(sha).readText(Charsets.UTF_8)
            } catch (e: Exception) {
                logger.error("read failed for $name ($sha): ${e.message}")
                // failed is set before loading is cleared, so bakedFor never sees neither flag and
                // starts a second read.
                failed.add(sha)
                loading.remove(sha)
                return@runAsync
            }
            class_310.method_1551().execute {
                try {
                    val baked = BbAnimParser.parse(json, "bridenex", sha)
                    ready[sha] = baked
                    logger.info("baked model $name ($sha): ${baked.quadCount} faces, ${baked.textures.size} textures, display slots ${baked.display.keys}")
                    if (baked.quadCount == 0) {
                        logger.warn("model $name has 0 drawable faces")
                    }
                } catch (e: Exception) {
                    logger.error("parse failed for $name ($sha): ${e.message}")
                    // Same order as the read failure: failed is marked before the loading flag is
                    // cleared below.
                    failed.add(sha)
                }
                loading.remove(sha)
            }
        }
        return null
    }

    private fun destroy(sha: String) {
        ready.remove(sha)?.release()
    }

    fun clear() {
        for (k in ready.keys.toList()) destroy(k)
        loading.clear()
        failed.clear()
    }
}
