/*
 * Loads, cleans and saves the legendary spawn configuration as pretty-printed JSON under a
 * prilerio folder in the Fabric config directory. load() sends the file text through parse(),
 * which fills defaults for absent keys, rewrites listed species specs, turns old hourStart/hourEnd
 * pairs into hour lists and folds duplicate entries together. Each of those changes sets the
 * shared migrated flag, so load() keeps the raw text as a backup and writes the cleaned form back.
 * save(), replace() and toJson() all go through serialize(), which builds plain maps so Gson
 * writes a fixed key order.
 */
package dev.prilerio

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory

object LegendConfigManager {

    private val logger = LoggerFactory.getLogger("PrileRio/Config")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Created on first use, so the folder exists before save() first writes into it.
     */
    private val configDir: File by lazy {
        val d = FabricLoader.getInstance().configDir.resolve("prilerio").toFile()
        d.mkdirs(); d
    }
    private val configFile get() = File(configDir, "legends.json")

    /**
     * Volatile, so other threads see a swapped instance; it is only ever assigned inside this
     * object.
     */
    @Volatile
    var config: LegendConfig = LegendConfig()
        private set

    // Set when loading changed the stored data, so the file is rewritten with a backup
    @Volatile
    private var migrated = false

    // Known-broken spec → corrected spec string. Applied per entry on load.
    private val SPEC_FIXES = mapOf(
        "type_null" to "typenull",
        "tapu_koko" to "tapukoko",
        "tapu_lele" to "tapulele",
        "tapu_bulu" to "tapubulu",
        "tapu_fini" to "tapufini",
        "ho-oh" to "hooh",
        "wo_chien" to "wochien",
        "chien_pao" to "chienpao",
        "ting_lu" to "tinglu",
        "chi_yu" to "chiyu",
        "articuno-galarian" to "articuno galarian=true",
        "zapdos-galarian" to "zapdos galarian=true",
        "moltres-galarian" to "moltres galarian=true"
    )

    /**
     * The lookup is exact after trimming: " ho-oh " becomes "hooh" and flags migration, but
     * "Ho-Oh" is not in the map and passes through unchanged.
     */
    private fun sanitizeSpec(spec: String): String {
        val key = spec.trim()
        return SPEC_FIXES[key]?.also { migrated = true } ?: key
    }

    fun load() {
        // A missing file is not an error: the defaults are written out at once.
        if (!configFile.exists()) {
            config = LegendConfig()
            save()
            logger.info("Created default legends.json with ${config.entries.size} legendaries")
            return
        }
        try {
            // Cleared before parsing because the parse helpers only ever set it to true.
            migrated = false
            val raw = configFile.readText()
            config = parse(raw)
            if (migrated) {
                // The backup is taken from the text read before save() overwrites it; a failed
                // backup only logs a warning and the save still runs.
                try { File(configDir, "legends.json.bak").writeText(raw) }
                catch (ex: Exception) { logger.warn("Could not write legends.json.bak: ${ex.message}") }
                save()
                logger.info("Migrated legends.json (old copy kept as legends.json.bak)")
            }
            logger.info("Loaded ${config.entries.size} legendaries " +
                    "(interval=${config.intervalMinMinutes}-${config.intervalMaxMinutes}m " +
                    "chance=${config.chancePercent}% protect=${config.protectMinutes}m)")
        } catch (ex: Exception) {
            // Read errors, malformed JSON and wrong value types all land here; the file is left as
            // it is, so the next load tries it again.
            logger.error("Failed to load legends.json: ${ex.message}; using defaults")
            config = LegendConfig()
        }
    }

    fun save() {
        try {
            configFile.writeText(gson.toJson(serialize(config)))
            logger.info("Saved legends.json")
        } catch (ex: Exception) {
            logger.error("Failed to save legends.json: ${ex.message}")
        }
    }

    /**
     * Memory is updated before the write, so if save() fails the new config stays active while the
     * file keeps the old one.
     */
    fun replace(newConfig: LegendConfig) {
        config = newConfig
        save()
    }

    fun toJson(c: LegendConfig = config): String = gson.toJson(serialize(c))

    /**
     * Uses the same parse(), so it can also set migrated, which only load() acts on after clearing
     * it.
     */
    fun fromJson(json: String): LegendConfig = parse(json)

    /**
     * The legacy hourStart/hourEnd keys repeat the first range, or 0 and 23 when there are no
     * hours; parse() reads them only when "hours" is missing or empty.
     */
    private fun serialize(c: LegendConfig) = mapOf(
        "intervalMinMinutes" to c.intervalMinMinutes,
        "intervalMaxMinutes" to c.intervalMaxMinutes,
        "chancePercent" to c.chancePercent,
        "protectMinutes" to c.protectMinutes,
        "bossLevel" to c.bossLevel,
        "minPerfectIvs" to c.minPerfectIvs,
        "maxActiveBosses" to c.maxActiveBosses,
        "minOnlinePlayers" to c.minOnlinePlayers,
        "entries" to c.entries.map { e -> mapOf(
            "pokemon" to e.pokemon,
            "displayName" to e.displayName,
            "hours" to e.hours.map { h -> mapOf("start" to h.start, "end" to h.end) },
            "hourStart" to (e.hours.firstOrNull()?.start ?: 0),
            "hourEnd" to (e.hours.firstOrNull()?.end ?: 23),
            "weather" to e.weather,
            "maxY" to e.maxY,
            "biomes" to e.biomes
        )}
    )

    /**
     * A range needs both start and end or it is dropped; values are clamped, so a start of 25
     * becomes 23, and an element that is not an object throws.
     */
    private fun parseHours(o: JsonObject): MutableList<HourRange> {
        val arr = o.getAsJsonArray("hours")
        if (arr != null && arr.size() > 0) {
            val list = arr.mapNotNull { el ->
                val h = el.asJsonObject
                val s = h.get("start")?.asInt ?: return@mapNotNull null
                val en = h.get("end")?.asInt ?: return@mapNotNull null
                HourRange(s.coerceIn(0, 23), en.coerceIn(0, 23))
            }
            if (list.isNotEmpty()) return HourRange.normalize(list)
        }
        // Reached only in the old format, so the file is flagged to be rewritten; hourStart 20
        // with hourEnd 4 gives the single range 20 to 4.
        migrated = true
        val s = (o.get("hourStart")?.asInt ?: 0).coerceIn(0, 23)
        val en = (o.get("hourEnd")?.asInt ?: 23).coerceIn(0, 23)
        return mutableListOf(HourRange(s, en))
    }

    // Collapse entries with the same pokemon, display name, weather, maxY and biomes into one
    // entry with combined hours. Entries that differ in any of these stay separate.
    private fun mergeIdenticalEntries(list: MutableList<LegendEntry>): MutableList<LegendEntry> {
        val out = ArrayList<LegendEntry>(list.size)
        for (e in list) {
            // Pokemon and weather match ignoring case, displayName exactly, and biomes as
            // uppercase sets, so ["a","B"] matches ["b","A","a"].
            val twin = out.firstOrNull {
                it.pokemon.equals(e.pokemon, true) && it.displayName == e.displayName &&
                    it.weather.equals(e.weather, true) && it.maxY == e.maxY &&
                    it.biomes.map { b -> b.uppercase() }.toSet() == e.biomes.map { b -> b.uppercase() }.toSet()
            }
            if (twin == null) out += e
            else {
                // The first entry is kept and changed in place; its hours become the normalized
                // union of both.
                twin.hours = HourRange.normalize(twin.hours + e.hours)
                migrated = true
                logger.info("Merged duplicate entry '${e.displayName}' → ${twin.hoursLabel()}")
            }
        }
        return out
    }

    private fun parse(json: String): LegendConfig {
        val obj = JsonParser.parseString(json).asJsonObject
        // With no "entries" array the built-in defaults are used without flagging migration; an
        // empty array gives an empty list.
        val entries = obj.getAsJsonArray("entries")?.map { el ->
            val o = el.asJsonObject
            LegendEntry(
                pokemon = sanitizeSpec(o.get("pokemon")?.asString ?: "arceus"),
                displayName = o.get("displayName")?.asString ?: "Legend",
                hours = parseHours(o),
                weather = o.get("weather")?.asString ?: "ANY",
                maxY = o.get("maxY")?.asInt ?: -1,
                biomes = (o.getAsJsonArray("biomes")?.map { it.asString } ?: emptyList()).toMutableList()
            )
        }?.let { mergeIdenticalEntries(it.toMutableList()) } ?: DefaultLegends.build()
        return LegendConfig(
            intervalMinMinutes = obj.get("intervalMinMinutes")?.asInt ?: obj.get("intervalMinutes")?.asInt ?: 45,
            intervalMaxMinutes = obj.get("intervalMaxMinutes")?.asInt ?: obj.get("intervalMinutes")?.asInt ?: 85,
            chancePercent = obj.get("chancePercent")?.asInt ?: 10,
            protectMinutes = obj.get("protectMinutes")?.asInt ?: 5,
            bossLevel = obj.get("bossLevel")?.asInt ?: 70,
            minPerfectIvs = obj.get("minPerfectIvs")?.asInt ?: 3,
            maxActiveBosses = obj.get("maxActiveBosses")?.asInt ?: 0,
            minOnlinePlayers = obj.get("minOnlinePlayers")?.asInt ?: 1,
            entries = entries
        )
    }
}
