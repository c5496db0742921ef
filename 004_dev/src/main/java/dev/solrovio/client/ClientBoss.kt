/*
 * Keeps the client's copy of the boss config, the species and form lists, and the legal moves and
 * abilities for one species and form, all loaded from JSON strings. Each loader replaces its field
 * and falls back to an empty default when parsing fails, except loadLegal, which keeps the old
 * values. requestLegal sends a request, and loadLegal later stores the reply with a "species|form"
 * key so callers can tell which selection the lists belong to. sendSave skips a send when the
 * serialised config has not changed, and loadConfig clears that memory so the next save always
 * goes out.
 */
package dev.solrovio.client

import com.cobblemon.mod.common.api.moves.Moves
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.solrovio.config.BossConfig
import dev.solrovio.network.BossConfigSavePayload
import dev.solrovio.network.BossLegalRequestPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
object ClientBoss {
    private val gson = Gson()

    var config: BossConfig = BossConfig()
    var species = emptyList<String>()
    private var formsBySpecies = emptyMap<String, List<List<String>>>()

    var legalKey = ""
        private set
    var legalMoves = emptyList<String>()
        private set
    var legalAbilities = emptyList<String>()
        private set

    val natures = listOf(
        "hardy","lonely","brave","adamant","naughty",
        "bold","docile","relaxed","impish","lax",
        "timid","hasty","serious","jolly","naive",
        "modest","mild","quiet","bashful","rash",
        "calm","gentle","sassy","careful","quirky"
    )

    /**
     * Set only after a send that did not throw, so a failed send is tried again on the next call.
     */
    private var lastSentJson: String? = null

    fun loadConfig(json: String) {
        config = try { gson.fromJson(json, BossConfig::class.java) ?: BossConfig() } catch (e: Exception) { BossConfig() }
        lastSentJson = null
    }

    fun loadSpecies(json: String) {
        species = try { gson.fromJson(json, object : TypeToken<List<String>>(){}.type) ?: emptyList() } catch (e: Exception) { emptyList() }
    }

    fun loadForms(json: String) {
        formsBySpecies = try {
            gson.fromJson(json, object : TypeToken<Map<String, List<List<String>>>>(){}.type) ?: emptyMap()
        } catch (e: Exception) { emptyMap() }
    }

    /**
     * Each inner list is [label, value], and missing entries become ""; a species with no entry
     * yields a single ("Normal", "") choice.
     */
    fun formsFor(species: String): List<Pair<String, String>> =
        formsBySpecies[species]?.map { (it.getOrNull(0) ?: "") to (it.getOrNull(1) ?: "") } ?: listOf("Normal" to "")

    /**
     * Falls back to the raw value, or to "Normal" when that value is blank.
     */
    fun formLabel(species: String, value: String): String =
        formsFor(species).firstOrNull { it.second == value }?.first ?: value.ifBlank { "Normal" }

    fun requestLegal(species: String, form: String) {
        ClientPlayNetworking.send(BossLegalRequestPayload(species, form))
    }

    fun loadLegal(json: String) {
        try {
            // A reply that is not a JSON object returns early and leaves the previous lists and
            // key in place.
            val m = gson.fromJson<Any>(json, object : TypeToken<Map<String, Any>>(){}.type) as? Map<String, Any?> ?: return
            val sp = (m["species"] as? String) ?: ""
            val fm = (m["form"] as? String) ?: ""
            legalMoves = (m["moves"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            legalAbilities = (m["abilities"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            // For species "x" and an empty form the key is "x|".
            legalKey = "$sp|$fm"
        } catch (_: Exception) {}
    }

    /**
     * Move label prefixed with the move type's hue as a `#RRGGBB` code, or `§f` when the type is unknown.
     */
    fun moveLabel(id: String): String {
        return try {
            val mt = Moves.getByName(id)
            val name = mt?.displayName?.string?.takeIf { it.isNotBlank() } ?: prettify(id)
            val fmtCode = try {
                mt?.elementalType?.let { t ->
                    val rgb = (t.hue and 0xFFFFFF)
                    String.format("#%06X", rgb)
                }
            } catch (_: Throwable) { null }
            (fmtCode ?: "§f") + name
        } catch (_: Throwable) {
            // If the lookup throws, the result has no colour prefix, unlike the "§f" used for an
            // unknown move.
            prettify(id)
        }
    }

    /**
     * "ice_beam" becomes "Ice Beam"; underscores and spaces both split the words, and empty pieces
     * are dropped.
     */
    fun prettify(id: String): String =
        id.split("_", " ").filter { it.isNotBlank() }
            .joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }

    /** Sends the config to the server unless it equals the last sent JSON and [force] is false. */
    fun sendSave(force: Boolean = false) {
        // The whole config is serialised on every call, and this JSON is what the change check
        // compares.
        val json = gson.toJson(config)
        if (force || json != lastSentJson) {
            try { ClientPlayNetworking.send(BossConfigSavePayload(json)); lastSentJson = json } catch (_: Throwable) {}
        }
    }
}
