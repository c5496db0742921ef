/*
 * Client-side holder for the zone system's state as last sent by the server, plus helpers that
 * send actions back. Each on* handler parses one JSON message and replaces its fields wholesale,
 * so the @Volatile references let other threads see either the old list or the new one, never a
 * half-built one. onState also drops tool or shown-zone selections whose zone vanished. setTool
 * ties this state to the paint controller and to the other editing tools, and send, simple and set
 * wrap outgoing actions as AzActionPayload.
 */
package dev.pelvevia.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.pelvevia.network.AzActionPayload
import dev.jalnolia.client.EvClientState
import dev.elvirix.client.ImageEditController
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object AzClientState {

    private val logger: Logger = LoggerFactory.getLogger("PelveVia/Client")

    @Volatile var isOp: Boolean = false

    @Volatile var zones: List<AzZoneDto> = emptyList()
    @Volatile var worlds: List<String> = emptyList()

    @Volatile var currencies: List<AzCurrencyDto> = emptyList()

    @Volatile var primaryCurrency: String = ""

    /**
     * Placeholder until the first state message; onState replaces it only when that message
     * carries a "cfg" object.
     */
    @Volatile var cfg: AzCfgDto =
        AzCfgDto(60, 3, 48, false, 45, "", "", "")

    /**
     * Wall-clock milliseconds of the last onState.
     */
    @Volatile var menuStamp: Long = 0L

    /**
     * Badge text per player UUID, rebuilt by onBadges.
     */
    val badges: ConcurrentHashMap<UUID, String> = ConcurrentHashMap()

    @Volatile var badgeRange: Int = 48

    @Volatile var tool: String = ""

    @Volatile var toolZone: String = ""

    @Volatile var showZone: String = ""

    @Volatile var paintZone: String = ""

    @Volatile var paintTotal: Int = 0

    /**
     * Paint cells keyed by cellKey(x, z), holding the value from the middle field of each onPaint
     * entry.
     */
    val paintCells: ConcurrentHashMap<Long, Int> = ConcurrentHashMap()

    val paintMode: Boolean get() = tool == "paint"

    /**
     * Trims the input and matches it against either id or short, ignoring case; blank input never
     * matches.
     */
    fun currencyOf(id: String): AzCurrencyDto? {
        val want = id.trim()
        if (want.isEmpty()) return null
        return currencies.firstOrNull {
            it.id.equals(want, ignoreCase = true) || it.short.equals(want, ignoreCase = true)
        }
    }
    /**
     * Blank ids count as known, and so does any id while no currencies have arrived yet.
     */
    fun currencyKnown(id: String): Boolean =
        id.isBlank() || currencies.isEmpty() || currencyOf(id) != null

    /**
     * Blank ids get a fixed placeholder text; unknown ids fall back to the raw id.
     */
    fun currencyLabel(id: String): String {
        if (id.isBlank()) return "ยังไม่ได้เลือกค่าเงิน"
        return currencyOf(id)?.let { "${it.symbol} ${it.short}" } ?: id
    }

    /**
     * A blank name clears toolZone but leaves showZone. A non-blank name also shows that zone and
     * cancels the other editing tools, ignoring any failure from them. The paint controller is
     * told on every call.
     */
    fun setTool(name: String, zone: String = "") {
        tool = name
        toolZone = if (name.isBlank()) "" else zone
        if (name.isNotBlank()) {
            showZone = zone
            runCatching { EvClientState.setTool("") }
            runCatching { ImageEditController.cancelAll() }
        }
        AzPaintController.onToolChanged()
    }

    // Packs x into the low 32 bits and z into the high 32 bits.
    fun cellKey(x: Int, z: Int): Long = (x.toLong() and 0xFFFFFFFFL) or (z.toLong() shl 32)
    /**
     * Masking x before the OR keeps a negative x from sign-extending over z. Example: cellKey(-1,
     * 2) is 0x2_FFFFFFFF. cellX takes the low 32 bits back to -1, and cellZ uses an arithmetic
     * shift to recover 2.
     */
    fun cellX(k: Long): Int = (k and 0xFFFFFFFFL).toInt()
    fun cellZ(k: Long): Int = (k shr 32).toInt()

    fun zoneById(id: String): AzZoneDto? = zones.firstOrNull { it.id == id }

    fun onState(json: String) {
        // Missing keys fall back to the read helpers' defaults. A missing "tiers" or "entries"
        // array gives an empty list.
        val o = JsonParser.parseString(json).asJsonObject
        isOp = o.get("isOp")?.asBoolean ?: false
        o.getAsJsonObject("cfg")?.let { g ->
            cfg = AzCfgDto(
                g.readInt("graceSeconds", 60),
                g.readInt("badgeMaxTiers", 3),
                g.readInt("badgeRange", 48),
                g.bool("allowPokemon"),
                g.readInt("pendingFlushAt", 45),
                g.str("mailSubject"),
                g.str("mailBody"),
                g.str("rewardSound"),
                g.readInt("premiumSpeedPercent", 0),
                g.bool("premiumAvailable"),
            )
        }
        val zs = ArrayList<AzZoneDto>()
        o.getAsJsonArray("zones")?.forEach { el ->
            val z = el.asJsonObject
            val tiers = ArrayList<AzTierDto>()
            z.getAsJsonArray("tiers")?.forEach { te ->
                val t = te.asJsonObject
                val entries = ArrayList<AzEntryDto>()
                t.getAsJsonArray("entries")?.forEach { ee ->
                    val e = ee.asJsonObject
                    entries.add(
                        AzEntryDto(
                            e.str("kind").ifBlank { "ITEM" },
                            e.readDouble("weight", 10.0),
                            e.str("itemSnbt"),
                            e.readInt("count", 1),
                            e.str("currencyId"),
                            e.readDouble("amount", 0.0),
                            e.str("command"),
                            e.str("label"),
                        )
                    )
                }
                tiers.add(AzTierDto(t.str("id"), t.str("name"), t.str("abbr"), t.str("color"), t.readDouble("weight", 10.0), entries))
            }
            zs.add(
                AzZoneDto(
                    z.str("id"),
                    z.str("name"),
                    z.str("dim"),
                    z.bool("disabled"),
                    z.readInt("periodSeconds", 300),
                    z.readInt("heightUp", 8),
                    z.readInt("heightDown", 2),
                    z.bool("fixedY"),
                    z.readInt("fixedMinY", 0),
                    z.readInt("fixedMaxY", 0),
                    z.str("barColor").ifBlank { "GREEN" },
                    z.readInt("cells", 0),
                    tiers,
                    z.readInt("payableTiers", 0),
                    z.readInt("inside", 0),
                )
            )
        }
        // The new list is published only after it is fully built.
        zones = zs
        val w = ArrayList<String>()
        o.getAsJsonArray("worlds")?.forEach { w.add(it.asString) }
        worlds = w
        val cur = ArrayList<AzCurrencyDto>()
        o.getAsJsonArray("currencies")?.forEach { el ->
            val c = el.asJsonObject
            val id = c.str("id")
            if (id.isNotBlank()) cur.add(AzCurrencyDto(id, c.str("symbol")))
        }
        currencies = cur
        primaryCurrency = o.str("primaryCurrency")
        menuStamp = System.currentTimeMillis()
        // A tool bound to a zone that is no longer listed is dropped. setTool("") does not touch
        // showZone, so the next line checks it on its own.
        if (toolZone.isNotBlank() && zoneById(toolZone) == null) setTool("", "")
        if (showZone.isNotBlank() && zoneById(showZone) == null) showZone = ""
    }

    fun onPaint(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // The zone id and total are updated on every message. The cell map is rebuilt only when
        // "full" is true; otherwise the current cells stay.
        paintZone = o.str("id")
        paintTotal = o.readInt("total", 0)
        if (o.get("full")?.asBoolean != true) return
        paintCells.clear()
        val raw = o.str("cells")
        if (raw.isEmpty()) return
        // Entries are "x,value,z" separated by ';'. For example "3,7,-2" stores 7 under cellKey(3,
        // -2). Entries with fewer than three fields or a non-integer field are skipped.
        for (part in raw.split(';')) {
            if (part.isEmpty()) continue
            val a = part.split(',')
            if (a.size < 3) continue
            paintCells[cellKey(a[0].toIntOrNull() ?: continue, a[2].toIntOrNull() ?: continue)] =
                a[1].toIntOrNull() ?: continue
        }
    }

    @Volatile var probeLines: List<String> = emptyList()
    @Volatile var probeAt: Long = 0L

    /**
     * Stores the received lines with the time they arrived.
     */
    fun onProbe(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        val out = ArrayList<String>()
        o.getAsJsonArray("lines")?.forEach { out.add(it.asString) }
        probeLines = out
        probeAt = System.currentTimeMillis()
    }

    fun onBadges(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        badgeRange = o.readInt("range", 48)
        val rows = o.getAsJsonObject("rows")
        // Clearing before the null check means a message without "rows" leaves no badges. Keys
        // that are not valid UUIDs are skipped.
        badges.clear()
        if (rows == null) return
        for ((k, v) in rows.entrySet()) {
            val uuid = runCatching { UUID.fromString(k) }.getOrNull() ?: continue
            badges[uuid] = v.asString
        }
    }

    /**
     * Resets the per-session state to empty. cfg, badgeRange and menuStamp keep their values, and
     * the paint controller is not notified.
     */
    fun clear() {
        zones = emptyList()
        worlds = emptyList()
        currencies = emptyList()
        primaryCurrency = ""
        badges.clear()
        paintCells.clear()
        paintZone = ""
        paintTotal = 0
        tool = ""
        toolZone = ""
        showZone = ""
        probeLines = emptyList()
        probeAt = 0L
        isOp = false
    }

    /**
     * Returns false and logs the message when sending throws, so callers can react without a try
     * block.
     */
    fun send(action: String, json: String): Boolean =
        try {
            ClientPlayNetworking.send(AzActionPayload.of(action, json))
            true
        } catch (e: Exception) {
            logger.error("send '{}' failed: {}", action, e.message)
            false
        }

    /**
     * Booleans and numbers keep their JSON types; any other value is sent as its toString.
     */
    fun simple(action: String, vararg ids: Pair<String, Any>): Boolean {
        val o = JsonObject()
        for ((k, v) in ids) when (v) {
            is Boolean -> o.addProperty(k, v)
            is Number -> o.addProperty(k, v)
            else -> o.addProperty(k, v.toString())
        }
        return send(action, o.toString())
    }

    /**
     * The ids are added first, so an id named "field" or "value" is replaced by the later
     * addProperty calls.
     */
    fun set(action: String, field: String, value: Any, vararg ids: Pair<String, String>): Boolean {
        val o = JsonObject()
        for ((k, v) in ids) o.addProperty(k, v)
        o.addProperty("field", field)
        when (value) {
            is Boolean -> o.addProperty("value", value)
            is Number -> o.addProperty("value", value)
            else -> o.addProperty("value", value.toString())
        }
        return send(action, o.toString())
    }

    fun openScreen() {
        val client = class_310.method_1551()
        // Opening the menu and the screen run together as one task on the client's executor.
        client.execute {
            AzUi.openMenu()
            client.method_1507(AzScreen(null))
        }
    }

    /**
     * Gives "" when the key is missing or the value cannot be read as a string, such as a JSON
     * null.
     */
    private fun JsonObject.str(k: String): String =
        try {
            get(k)?.asString ?: ""
        } catch (e: Exception) {
            ""
        }

    /**
     * Gives the default d when the key is missing or its value cannot be read as an int.
     */
    private fun JsonObject.readInt(k: String, d: Int): Int =
        try {
            get(k)?.asInt ?: d
        } catch (e: Exception) {
            d
        }

    private fun JsonObject.readDouble(k: String, d: Double): Double =
        try {
            get(k)?.asDouble ?: d
        } catch (e: Exception) {
            d
        }

    /**
     * Missing or unreadable values count as false.
     */
    private fun JsonObject.bool(k: String): Boolean =
        try {
            get(k)?.asBoolean ?: false
        } catch (e: Exception) {
            false
        }
}
