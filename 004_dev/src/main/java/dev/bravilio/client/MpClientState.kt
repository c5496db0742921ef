/*
 * Keeps the marketplace's client copy of server data in one singleton and changes it through
 * onData, which dispatches each payload by kind to onState, onStall, onModel or a plain list
 * assignment. Screens read the public fields and call send for their actions. modelFor and stackOf
 * fill lazy caches of baked models and decoded stacks, keyed by model name or SNBT. Fetching a
 * model is a round trip: modelFor records the name and sends a request, and a later model payload
 * either bakes the model or marks the name failed. clear empties the caches and most per-server
 * fields.
 */
package dev.bravilio.client

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.bravilio.network.MpActionPayload
import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimPlayer
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.melrito.mail.ItemNbt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * The marketplace's client state: the server's config and stall list, the open stall, inventory,
 * search and history snapshots, the arrow mark and the stall models. Filled by [onData] from the
 * server's MpDataPayload; actions go back through [send].
 */
@Environment(EnvType.CLIENT)
object MpClientState {
    private val logger = LoggerFactory.getLogger("ValnorixMarketplace")
    private val gson = Gson()

    /** A stall slot in the world with the model it shows. */
    data class StallDto(val key: String = "", val model: String = "")

    /** A model file the server loaded (ok) or could not read. */
    data class ModelDto(val name: String = "", val ok: Boolean = false)

    // ---- config and world (kind "state") ----
    var isOp = false; private set
    var adminMode = false
    var allowPokemon = true
    var slots: List<String> = emptyList(); private set
    var stalls: List<StallDto> = emptyList(); private set
    var myStall = ""; private set
    /**
     * Source for failedCount, readyCount and modelStatus; modelNames copies its names in the same
     * order.
     */
    private var models: List<ModelDto> = emptyList()
    var modelNames: List<String> = emptyList(); private set
    var defaultModel = ""; private set
    var modelPerms: Map<String, Pair<String, Number>> = emptyMap(); private set
    var lifetimeDays = 0; private set
    var symbol = ""; private set
    var taxPercent = 0.0; private set
    var maxListings = 0; private set
    var renewWindowMs = 0L; private set
    /**
     * Block distance used by tooFarFromStall; 8.0 is also the fallback when a state payload leaves
     * it out.
     */
    var range = 8.0; private set
    var cardName = ""; private set
    var cardModel = ""; private set
    var cardScale = 1.0; private set
    var arrowSeconds = 30; private set

    // ---- the open stall (kind "stall") ----
    var stallKey = ""; private set
    var shopName = ""; private set
    var stallOwnerName = ""; private set
    var isOwner = false; private set
    var shopOpen = false
    var balance = 0.0; private set
    /**
     * Stays -1 until a stall payload supplies remainingMs, and goes back to -1 whenever a payload
     * omits it.
     */
    var remainingMs = -1L; private set
    /**
     * Centre that the range check measures from; a coordinate the stall payload leaves out becomes
     * 0.
     */
    private var stallPos = DoubleArray(3)
    var listings: List<MpListingDto> = emptyList(); private set
    var sales: List<MpSaleDto> = emptyList(); private set

    // ---- snapshots ----
    var invItems: List<MpInvItemDto> = emptyList(); private set
    var partyItems: List<MpPartyItemDto> = emptyList(); private set
    var searchResults: List<MpSearchDto> = emptyList()
    /**
     * Grows by one for each search payload, even when the results are equal, so a changed stamp
     * marks a new payload.
     */
    var searchStamp = 0L; private set
    var history: List<MpLogDto> = emptyList()
    var historyStamp = 0L; private set
    var historyTotal = 0; private set

    // ---- arrow above a located shop ----
    var arrowKey = ""; private set
    var arrowUntil = 0L; private set

    /**
     * Maps SNBT to its decoded stack; entries stay until clear.
     */
    private val stacks = HashMap<String, class_1799>()
    private val baked = HashMap<String, BbAnimatedModel>()
    /**
     * Names asked of the server that have no answer yet; modelFor sends at most one request per
     * name while the name is here.
     */
    private val requested = HashSet<String>()
    /**
     * Names whose file came back missing or unreadable; modelFor returns null for these without
     * asking again until clear runs or a later payload for the name parses.
     */
    private val failed = HashSet<String>()
    private val players = HashMap<String, BbAnimPlayer>()

    /**
     * A send that throws is logged and dropped, so callers never see an exception and get no sign
     * that the action failed.
     */
    fun send(action: String, json: String = "{}") {
        try {
            ClientPlayNetworking.send(MpActionPayload(action, json))
        } catch (e: Exception) {
            logger.error("[Marketplace] send('$action') failed: ${e.message}")
        }
    }

    fun failedCount(): Int = models.count { !it.ok }
    fun readyCount(): Int = models.count { it.ok }
    /**
     * Green label for a model the server loaded, red for one it listed as unreadable, and a
     * different red label when the name is not in the list at all.
     */
    fun modelStatus(name: String): String = when (models.firstOrNull { it.name == name }?.ok) {
        true -> "§aพร้อม"
        false -> "§cไฟล์เสีย"
        null -> "§cไม่มีไฟล์"
    }

    fun money(v: Double): String {
        // Whole values get digit grouping and no decimals, other values get two decimals: 1500.0
        // gives 1,500 and 1500.5 gives 1,500.50. Infinity takes the second branch.
        val whole = if (v == Math.floor(v) && !v.isInfinite()) "%,d".format(v.toLong()) else "%,.2f".format(v)
        return if (symbol.isBlank()) whole else "$whole $symbol"
    }

    /** The stack an SNBT string describes; empty when it cannot be read (or no world is loaded). */
    fun stackOf(snbt: String): class_1799 {
        // A blank SNBT returns the shared empty stack without touching the cache.
        if (snbt.isBlank()) return class_1799.field_8037
        stacks[snbt]?.let { return it }
        // With no loaded world nothing is decoded or cached, so the same SNBT is tried again on a
        // later call.
        val world = class_310.method_1551().field_1687 ?: return class_1799.field_8037
        return ItemNbt.deserialize(snbt, world.method_30349()).also { stacks[snbt] = it }
    }

    /** True once the player stands farther than the stall range from the open stall. */
    fun tooFarFromStall(): Boolean {
        val p = class_310.method_1551().field_1724 ?: return false
        val dx = p.method_23317() - stallPos[0]; val dy = p.method_23318() - stallPos[1]; val dz = p.method_23321() - stallPos[2]
        // Compares squared distances to avoid a square root: with range 8, an offset of (3, 4, 7)
        // gives 9 + 16 + 49 = 74 > 64, so the player counts as too far.
        return dx * dx + dy * dy + dz * dz > range * range
    }

    /** Marks [key]'s shop for the arrow drawn above it for [arrowSeconds]. */
    fun markArrow(key: String) {
        arrowKey = key
        // With the default 30 seconds the arrow lasts until now + 30000 ms.
        arrowUntil = System.currentTimeMillis() + arrowSeconds * 1000L
    }

    /**
     * The baked model [name] (the default model for a blank name when [useDefault]); the first
     * call for a model asks the server for its file.
     */
    fun modelFor(name: String, useDefault: Boolean): BbAnimatedModel? {
        // A blank name falls back to defaultModel only when useDefault is set; otherwise a blank
        // name yields null.
        val n = if (name.isBlank() && useDefault) defaultModel else name
        if (n.isBlank() || n in failed) return null
        baked[n]?.let { return it }
        // requested.add is false for a name that is already pending, so only the first call sends
        // the model action; the model itself arrives later through onModel.
        if (requested.add(n)) send("model", JsonObject().apply { addProperty("name", n) }.toString())
        return null
    }

    fun animPlayer(key: String): BbAnimPlayer = players.getOrPut(key) { BbAnimPlayer("idle") }

    /** Applies one MpDataPayload; returns the screen it asks to open, if any. */
    fun onData(kind: String, json: String): String? {
        // Malformed JSON or a root that is not an object is logged and the payload ignored, and
        // all state stays as it was.
        val o = try { JsonParser.parseString(json).asJsonObject } catch (e: Exception) {
            logger.error("[Marketplace] bad '$kind' data: ${e.message}"); return null
        }
        when (kind) {
            "state" -> onState(o)
            "open" -> return o.get("screen")?.asString
            "stall" -> { onStall(o); return "stall" }
            "inventory" -> {
                invItems = list(o.get("items"), Array<MpInvItemDto>::class.java)
                partyItems = list(o.get("party"), Array<MpPartyItemDto>::class.java)
            }
            "search" -> { searchResults = list(o.get("results"), Array<MpSearchDto>::class.java); searchStamp++ }
            "history" -> {
                history = list(o.get("rows"), Array<MpLogDto>::class.java)
                // The total can be larger than the rows sent; without it, the row count is used.
                historyTotal = o.get("total")?.asInt ?: history.size
                historyStamp++
            }
            "model" -> onModel(o)
            else -> logger.warn("[Marketplace] unknown data kind '$kind'")
        }
        return null
    }

    private fun onState(o: JsonObject) {
        // Any key missing from the payload resets its field to the default on the right; the old
        // value is not kept.
        isOp = o.get("isOp")?.asBoolean ?: false
        adminMode = o.get("adminMode")?.asBoolean ?: false
        allowPokemon = o.get("allowPokemon")?.asBoolean ?: true
        slots = list(o.get("slots"), Array<String>::class.java)
        stalls = list(o.get("stalls"), Array<StallDto>::class.java)
        myStall = o.get("myStall")?.asString ?: ""
        models = list(o.get("models"), Array<ModelDto>::class.java)
        modelNames = models.map { it.name }
        defaultModel = o.get("defaultModel")?.asString ?: ""
        // Each entry maps a model name to (permission, priority): {"castle": {"priority": 5}}
        // gives castle to ("", 5).
        modelPerms = o.getAsJsonObject("modelPerms")?.entrySet()?.associate { (name, v) ->
            val p = v.asJsonObject
            name to ((p.get("permission")?.asString ?: "") to (p.get("priority")?.asInt ?: 0))
        } ?: emptyMap()
        lifetimeDays = o.get("lifetimeDays")?.asInt ?: 0
        symbol = o.get("symbol")?.asString ?: ""
        taxPercent = o.get("taxPercent")?.asDouble ?: 0.0
        maxListings = o.get("maxListings")?.asInt ?: 0
        renewWindowMs = o.get("renewWindowMs")?.asLong ?: 0L
        range = o.get("range")?.asDouble ?: 8.0
        cardName = o.get("cardName")?.asString ?: ""
        cardModel = o.get("cardModel")?.asString ?: ""
        cardScale = o.get("cardScale")?.asDouble ?: 1.0
        arrowSeconds = o.get("arrowSeconds")?.asInt ?: 30
    }

    /**
     * Replaces every field of the open stall at once; as in onState, a missing key falls back to
     * its default.
     */
    private fun onStall(o: JsonObject) {
        stallKey = o.get("key")?.asString ?: ""
        shopName = o.get("shopName")?.asString ?: ""
        stallOwnerName = o.get("owner")?.asString ?: ""
        isOwner = o.get("isOwner")?.asBoolean ?: false
        shopOpen = o.get("open")?.asBoolean ?: false
        balance = o.get("balance")?.asDouble ?: 0.0
        remainingMs = o.get("remainingMs")?.asLong ?: -1L
        stallPos = doubleArrayOf(o.get("x")?.asDouble ?: 0.0, o.get("y")?.asDouble ?: 0.0, o.get("z")?.asDouble ?: 0.0)
        listings = list(o.get("listings"), Array<MpListingDto>::class.java)
        sales = list(o.get("sales"), Array<MpSaleDto>::class.java)
    }

    /** A model file: {name, data: <the .bbmodel JSON>}; a missing or unreadable file is marked failed. */
    private fun onModel(o: JsonObject) {
        val name = o.get("name")?.asString ?: return
        // Removed before parsing, so the name is no longer pending whatever the outcome; after a
        // failure modelFor finds it in failed and stops asking.
        requested.remove(name)
        try {
            val data = o.get("data") ?: throw IllegalArgumentException("no data")
            // The model already baked under this name is released before the new one replaces it.
            baked[name]?.release()
            baked[name] = BbAnimParser.parse(data.toString(), "bravilio", name)
            failed.remove(name)
        } catch (e: Exception) {
            logger.error("[Marketplace] model '$name' failed: ${e.message}")
            // Recording the name in failed stops modelFor from requesting it again.
            failed += name
        }
    }

    /**
     * A missing or non-array element gives an empty list instead of an error; otherwise Gson
     * parses the array and it is copied into a List.
     */
    private fun <T> list(e: JsonElement?, type: Class<Array<T>>): List<T> =
        if (e == null || !e.isJsonArray) emptyList() else gson.fromJson(e, type).toList()

    /** Called on disconnect: nothing of one server's market carries over. */
    fun clear() {
        // Each release is wrapped on its own, so one failure does not stop the other models from
        // being released or the maps from being cleared.
        baked.values.forEach { runCatching { it.release() } }
        baked.clear(); requested.clear(); failed.clear(); players.clear(); stacks.clear()
        // Config values such as symbol, range and arrowSeconds are not reset here; they stay until
        // the next state payload.
        isOp = false; adminMode = false; slots = emptyList(); stalls = emptyList(); models = emptyList(); modelNames = emptyList()
        stallKey = ""; listings = emptyList(); sales = emptyList(); invItems = emptyList(); partyItems = emptyList()
        searchResults = emptyList(); history = emptyList(); arrowKey = ""
    }
}
