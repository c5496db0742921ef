package dev.sybelor.client

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.slf4j.LoggerFactory

/**
 * Live state for the spawn-watch card. It keeps the server's picks, each rare's prerequisite
 * chain, the set of species the server searches for, and the ordered species catalog.
 */
@Environment(EnvType.CLIENT)
object PmWatchState {
    private val logger = LoggerFactory.getLogger("ValnorixPremium/Watch")

    @Volatile var slots = 3; private set
    @Volatile var radius = 64; private set
    @Volatile var repeatMs = 300_000L; private set
    @Volatile var premium = false; private set

    /** The stage keys currently being searched. */
    @Volatile var picks: List<String> = emptyList(); private set

    /** Prerequisite chains; empty chains are dropped. */
    @Volatile var chains: List<List<PmSpeciesEntry>> = emptyList(); private set

    /** Every species the server will search for. */
    @Volatile var match: Set<String> = emptySet(); private set

    /** The ordered species catalog. */
    @Volatile var species: List<PmSpeciesEntry> = emptyList(); private set

    /** Bumps on every state change. */
    @Volatile var stamp = 0; private set

    fun onWatch(json: String) {
        val prevMatch = match
        try {
            // Fields are assigned one at a time, so a failure partway keeps the fields already
            // read and leaves the later ones at their previous values.
            val o = JsonParser.parseString(json).asJsonObject
            slots = o["slots"]?.asInt?.coerceIn(1, 10) ?: 3
            radius = o["radius"]?.asInt?.coerceIn(8, 256) ?: 64
            // Seconds are clamped before converting, so 5 becomes 10,000 ms, and the default of
            // 300 gives 300,000 ms.
            repeatMs = (o["repeat"]?.asInt ?: 300).coerceIn(10, 3600) * 1000L
            premium = o["premium"]?.asBoolean ?: false
            // Non-string items are skipped individually instead of failing the whole list.
            picks = o.getAsJsonArray("picks")?.mapNotNull { runCatching { it.asString }.getOrNull() } ?: emptyList()
            match = o.getAsJsonArray("match")?.mapNotNull { runCatching { it.asString }.getOrNull() }?.toSet() ?: emptySet()
            // A malformed chain is dropped whole, while a bad entry inside a chain only removes
            // that entry.
            chains = o.getAsJsonArray("chains")?.mapNotNull { line ->
                runCatching { line.asJsonArray.mapNotNull { readEntry(it) } }.getOrNull()
            }?.filter { it.isNotEmpty() } ?: emptyList()
        } catch (e: Exception) {
            logger.warn("watch state parse failed: ${e.message}")
        } finally {
            // Runs even after a parse failure, so listeners still see a change, and the seen set
            // is reset only when the match set actually differs.
            stamp++
            // The server's match set changed, so a once-seen rare may need alerting again.
            if (match != prevMatch) PmRareWatch.forgetSeen()
        }
    }

    fun onSpeciesList(json: String) {
        // A failed parse empties the catalog instead of keeping the old one.
        species = try {
            val o = JsonParser.parseString(json).asJsonObject
            o.getAsJsonArray("list")?.mapNotNull { readEntry(it) } ?: emptyList()
        } catch (e: Exception) {
            logger.warn("species list parse failed: ${e.message}")
            emptyList()
        }
        stamp++
    }

    /**
     * Returns null for a missing or blank key or a malformed object. Nested "pre" entries are read
     * recursively. The name falls back to the key and the icon to an empty string.
     */
    private fun readEntry(el: JsonElement): PmSpeciesEntry? = try {
        val o = el.asJsonObject
        val k = o["k"]?.asString ?: return null
        if (k.isBlank()) null
        else PmSpeciesEntry(
            k,
            o["d"]?.asString ?: k,
            o["i"]?.asString ?: "",
            o.getAsJsonArray("pre")?.mapNotNull { readEntry(it) } ?: emptyList(),
        )
    } catch (e: Exception) {
        null
    }

    fun clear() {
        picks = emptyList(); chains = emptyList(); match = emptySet(); species = emptyList()
        premium = false; stamp++; PmRareWatch.clear()
    }

    /**
     * Matches only on a chain's first entry, never on later prerequisites.
     */
    fun chainOf(key: String): List<PmSpeciesEntry> =
        chains.firstOrNull { it.firstOrNull()?.k == key } ?: emptyList()

    /** Best display name for a stage key: its own chain entry, else the catalog, else the key. */
    fun displayOf(key: String): String {
        chainOf(key).firstOrNull()?.let { return it.d }
        return species.firstOrNull { it.k == key }?.d ?: key
    }

    /** Icon for a stage key: its own chain entry, else the catalog, else the key. */
    fun iconOf(key: String): String {
        // An empty icon on the chain entry is still returned, because only null falls through to
        // the catalog.
        chainOf(key).firstOrNull()?.icon?.let { return it }
        return species.firstOrNull { it.k == key }?.icon ?: key
    }
}
