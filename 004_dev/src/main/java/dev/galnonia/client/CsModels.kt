package dev.galnonia.client

import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.galnonia.block.TableShapes
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310
import org.slf4j.LoggerFactory
import java.io.File
import java.io.FileInputStream

/**
 * Client-side index of the assets the server syncs (models and dealer skins),
 * keyed by kind and name. Parses and caches the models on the client.
 */
@Environment(EnvType.CLIENT)
object CsModels {

    /**
     * sha1 identifies the cached file; kind and name form the manifest key.
     */
    class Asset(val kind: String, val name: String, val sha1: String, val size: Long)

    /** All files in the current sync, keyed by `"$kind/$name"`. Read lock-free. */
    @Volatile private var manifest: Map<String, Asset> = emptyMap()

    /** Chosen dealer skin name ("" = none). */
    @Volatile var dealerSkinName: String = ""; private set

    private val parsed = HashMap<String, BbAnimatedModel?>()
    private val skinIds = HashMap<String, class_2960>()

    /** Model assets, sorted by name ignoring case. */
    fun models(): List<Asset> =
        manifest.values.filter { it.kind == "model" }.sortedBy { it.name.lowercase() }

    fun assetFor(kind: String, name: String): Asset? = manifest["$kind/$name"]

    /**
     * Server announced its set: rebuild the index, start streaming anything missing,
     * drop stale cached models.
     */
    fun onManifest(assets: List<Asset>, dealerSkin: String) {
        // LinkedHashMap keeps server order; a duplicate kind/name keeps the last entry.
        val fresh = LinkedHashMap<String, Asset>()
        for (a in assets) fresh["${a.kind}/${a.name}"] = a
        // Did any asset change (added, removed or new hash)?
        val changed = fresh.keys != manifest.keys ||
            fresh.any { (k, a) -> manifest[k]?.sha1 != a.sha1 }
        manifest = fresh
        dealerSkinName = dealerSkin
        // The resolver reads the live manifest through fileOf, so it only needs registering once
        // for all later syncs.
        if (!resolverAdded) {
            resolverAdded = true
            TableShapes.addResolver { name -> fileOf("model", name) }
        }
        if (changed) {
            synchronized(parsed) { parsed.clear() }
            TableShapes.invalidate()
        }
        // Ask the cache for every asset in the set.
        for (a in assets) CsAssetCache.request(a.name, a.sha1)
        // Cap the cache to this sync's hashes - renamed/deleted models don't accumulate.
        CsAssetCache.prune(assets.mapTo(HashSet()) { it.sha1 })
    }

    @Volatile private var resolverAdded = false

    /** The cached file of an asset - or null while it's still streaming. */
    fun fileOf(kind: String, name: String): File? {
        val a = manifest["$kind/$name"] ?: return null
        if (!CsAssetCache.isCached(a.sha1)) return null // not arrived yet
        return CsAssetCache.fileFor(a.sha1)
    }

    /** Forget the parsed model so it is re-parsed on next use. */
    fun invalidate(name: String) {
        // Removes only the exact name, including a cached null, so a failed parse is retried after
        // the file is replaced.
        synchronized(parsed) { parsed.keys.retainAll { it != name } }
        TableShapes.invalidate()
    }

    /** A synced model, or null while still streaming in. */
    fun model(name: String): BbAnimatedModel? {
        synchronized(parsed) {
            // A cached null (failed parse) also counts as present, so a broken model is not
            // re-parsed until the cache is cleared.
            if (parsed.containsKey(name)) return parsed[name]
        }
        val file = fileOf("model", name) ?: return null
        val model = try {
            BbAnimParser.parse(
                file.readText(Charsets.UTF_8),
                "galnonia",
                // path-safe name
                name.lowercase().replace(Regex("[^a-z0-9_.-]"), "_"),
            )
        } catch (e: Exception) {
            LOG.error("could not parse model {}: {}", name, e.toString())
            null
        }
        // The parse runs outside the lock, so two threads may both parse the same name; the later
        // result simply overwrites the earlier one.
        synchronized(parsed) { parsed[name] = model }
        return model
    }

    /** Texture id the server chose for dealers, or null when none is set or it isn't available yet. */
    fun dealerSkinId(): class_2960? {
        val name = dealerSkinName
        if (name.isBlank()) return null // no skin chosen
        // skinIds is not synchronized, unlike parsed, so this is expected to run on one thread.
        skinIds[name]?.let { return it }
        val file = fileOf("skin", name) ?: return null
        return try {
            val img = FileInputStream(file).use { class_1011.method_4309(it) }
            val id = class_2960.method_60655(
                "galnonia",
                "dealer/" + name.lowercase().replace(Regex("[^a-z0-9_.-]"), "_")
            )
            class_310.method_1551().field_1764.method_4616(id, class_1043(img))
            skinIds[name] = id
            id
        } catch (e: Exception) {
            LOG.error("could not load dealer skin {}: {}", name, e.toString())
            // Clearing the name makes later calls return null at once, so a skin that fails to
            // decode is not reread every frame until the next manifest sets a name again.
            dealerSkinName = "" // stop retrying a file that fails to load
            null
        }
    }

    fun reset() {
        // Parsed models are released before being dropped; skinIds only forgets ids and does not
        // unregister the textures.
        synchronized(parsed) { parsed.values.forEach { it?.release() }; parsed.clear() }
        manifest = emptyMap(); dealerSkinName = ""; skinIds.clear()
        TableShapes.invalidate()
    }

    private val LOG = LoggerFactory.getLogger("GalnoNia/Assets")
}
