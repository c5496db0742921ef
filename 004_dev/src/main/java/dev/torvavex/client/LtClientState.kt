/*
 * Keeps the mod's client-side state, filled by JSON packets that onState, onLive, onUi, onParty
 * and onHistory parse with Gson into their own fields. onState must come first for models and
 * animation: it fills the name→sha manifest and the machine list that modelFor and applyAnim read.
 * Models arrive by sha: modelFor sends one request, onModelChunk collects the chunks, joins them
 * and parses them on the client thread into baked. onLive replaces per-machine live rows and
 * drives each machine's BbAnimPlayer. clear() empties the collections and releases parsed models.
 */
package dev.torvavex.client

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimPlayer
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.torvavex.network.LtActionPayload
import dev.torvavex.network.LtModelReqPayload

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.LoggerFactory

/**
 * The whole of this mod's client state in one place: server config mirror,
 * machine views, streamed models and per-machine animation players.
 *
 * Model loading is async (model.req → model chunks → parse on client.execute).
 */
@Environment(EnvType.CLIENT)
object LtClientState {
    private val logger = LoggerFactory.getLogger("ValnorixLegendTrade/Client")

    // ---- server-snapshot config mirror ----
    var isOp = false
        private set
    /**
     * Appended to money() output after a space; blank means no suffix.
     */
    var symbol = ""
        private set
    /**
     * Both onState and onUi write this, and each keeps the last value when its packet lacks a
     * readable price.
     */
    var price = 0.0
        private set
    var defaultModel = ""
        private set
    /**
     * These defaults hold until a state packet carries the key; after that a missing or unreadable
     * key keeps the previous value rather than resetting.
     */
    var renderDistance = 64
        private set
    var animDistance = 32
        private set
    var maxRendered = 16
        private set
    var modelScale = 1.0
        private set
    var pokemon1Scale = 1.0
        private set
    var pokemon2Scale = 1.0
        private set
    var pokemon3Scale = 1.0
        private set
    var ballScale = 1.0
        private set
    var useRange = 6.0
        private set
    var idleTimeoutSeconds = 180
        private set
    var skipRiskConfirm = false
        private set
    var announceOff = false
        private set
    var webhookOff = false
        private set
    var announceFormat = ""
        private set
    /**
     * Starts true, and onState also treats a missing key as true.
     */
    var poolReady = true
        private set
    internal var tiers: List<LtTierView> = emptyList()
        private set
    var machines: List<LtMachineDto> = emptyList()
        private set
    var modelNames: List<String> = emptyList()
        private set

    // ---- server-snapshot machine view ----
    var uiMachine = ""
        private set
    var uiMachineName = ""
        private set
    var uiBalance = 0.0
        private set
    var uiBlockers: List<String> = emptyList()
        private set
    var uiCanRoll = false
        private set
    var uiLeft: LtSlotView? = null
        private set
    var uiRight: LtSlotView? = null
        private set

    // ---- party snapshot ----
    var party: List<LtSlotView> = emptyList()
        private set

    // ---- roll-history page (query + paging) ----
    var histRows: List<LtHistoryRowDto> = emptyList()
        private set
    var histQuery = ""
        private set
    var histPage = 0
        private set
    /**
     * Starts at 1 and falls back to 1 when a history packet omits pageCount.
     */
    var histPageCount = 1
        private set
    var histMatched = 0
        private set
    var histTotal = 0
        private set
    var histNote = ""
        private set

    /** Send an action with its JSON body to the server; failures are only logged. */
    fun send(action: String, json: String) {
        try {
            ClientPlayNetworking.send(LtActionPayload(action, json))
        } catch (e: Exception) {
            logger.error("send('$action') failed: ${e.message}")
        }
    }

    // ---- model bytes (sha→baked) ----
    private val manifest = ConcurrentHashMap<String, LtModelInfo>() // name → sha+size
    /**
     * Keyed by sha, so names sharing a sha share one model; entries outlive onState and are
     * released only by clear().
     */
    private val baked = ConcurrentHashMap<String, BbAnimatedModel>() // sha → model
    /**
     * Holds shas with a request in flight, so repeated modelFor calls send at most one request per
     * sha.
     */
    private val requested: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * A sha in here is never requested again until clear().
     */
    private val failed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Each array is sized by the total of the first chunk seen for that sha.
     */
    private val incoming = ConcurrentHashMap<String, Array<ByteArray?>>() // sha → chunks

    // ---- "live" machine snapshot: anim + roll slots ----
    private val live = ConcurrentHashMap<String, LtLive>() // machine key → live state

    // ---- per-machine animation players ----
    private val players = ConcurrentHashMap<String, BbAnimPlayer>() // machine key → player

    fun liveOf(key: String): LtLive? = live[key]

    /** Resolve a model name → baked model, issuing a model.req if it isn't here yet. */
    fun modelFor(name: String): BbAnimatedModel? {
        // An unknown name returns null without asking the server.
        val info = manifest[name] ?: return null
        val m = baked[info.sha1]
        if (m != null) return m
        if (info.sha1 in failed) return null
        // add() returns false when the sha is already pending, so only the first miss sends.
        if (requested.add(info.sha1)) {
            try {
                ClientPlayNetworking.send(LtModelReqPayload(info.sha1))
            } catch (e: Exception) {
                // Undoing the mark lets the next modelFor call retry the send.
                requested.remove(info.sha1)
            }
        }
        return null
    }

    fun onModelChunk(sha: String, index: Int, total: Int, bytes: ByteArray) {
        // A non-positive total marks the sha failed, which stops further requests for it.
        if (total <= 0) {
            failed += sha; requested.remove(sha); return
        }
        // Later chunks use the existing array even if they report another total; with a first
        // total of 3, a chunk at index 5 is dropped by the next check.
        val slot = incoming.getOrPut(sha) { arrayOfNulls(total) }
        if (index !in slot.indices) return
        slot[index] = bytes
        // With 3 slots and chunks 0 and 2 in, slot 1 is null, so the method waits for more.
        if (slot.any { it == null }) return // still streaming
        incoming.remove(sha)
        // Chunks of 4, 4 and 2 bytes give a 10-byte array, copied at offsets 0, 4 and 8.
        val full = ByteArray(slot.sumOf { it!!.size })
        var off = 0
        for (c in slot) {
            c!!.copyInto(full, off); off += c.size
        }
        // parse on the client thread
        class_310.method_1551().execute {
            try {
                val m = BbAnimParser.parse(String(full, Charsets.UTF_8), "torvavex", sha)
                // A model is stored even with zero quads, so it is not requested again.
                baked[sha] = m
                if (m.quadCount == 0) {
                    logger.warn("model $sha parsed but has 0 quads — nothing will draw")
                }
            } catch (e: Exception) {
                logger.error("model $sha failed to parse: ${e.message}", e)
                failed += sha
            }
            // Cleared only after the parse attempt, so modelFor does not re-request while the
            // bytes are waiting for the client thread.
            requested.remove(sha)
        }
    }

    /** Per-machine player, starting on "idle"; "active" chains back to "idle". */
    fun animPlayer(key: String): BbAnimPlayer = players.getOrPut(key) {
        // Players are created lazily on first use and kept until clear(), even after their machine
        // leaves live.
        BbAnimPlayer("idle").apply {
            chain = mapOf("active" to "idle")
        }
    }

    private fun monView(e: JsonElement?): LtMonView? {
        // A missing, null or non-object element gives no view.
        val o = e as? JsonObject ?: return null
        return LtMonView(str(o, "props"), str(o, "ball"), str(o, "display"), int_(o, "level", 0), bool(o, "shiny"))
    }

    private fun applyAnim(row: LtLive) {
        val p = animPlayer(row.key)
        // Seek into the "active" timeline by (animLen − remainMs) so the
        // animation finishes when the remaining active time runs out.
        if (row.anim == "active") {
            // The model length comes from the machine list of the last onState.
            val dto = machines.firstOrNull { it.key == row.key }
            val m = dto?.let { modelFor(it.model) }
            // If the machine or its model is not known or not yet baked, len is 0.
            val len = m?.animations?.get("active")?.length ?: 0f
            // Example: a 2.5 s active clip with 1000 ms remaining gives elapsed 1.5 s; 4000 ms
            // remaining would go negative and clamps to 0.
            val elapsed = (len - row.activeRemainMs / 1000f).coerceAtLeast(0f)
            // It seeks only when entering "active"; later live packets during the same run do not
            // re-seek.
            if (p.currentName().lowercase() != "active") p.playFrom("active", elapsed)
            return
        }
        // any other anim: switch only when it changes
        if (p.currentName().lowercase() != row.anim) p.play(row.anim)
    }

    // ===== state packet =====
    fun onState(json: String) {
        try {
            // Any exception stops the rest of the parse; fields already assigned keep their new
            // values.
            val o = JsonParser.parseString(json).asJsonObject
            // Strings and booleans reset to "" and false when missing, while numbers keep their
            // previous values.
            isOp = bool(o, "isOp")
            symbol = str(o, "symbol")
            price = dbl(o, "price", price)
            defaultModel = str(o, "defaultModel")
            renderDistance = int_(o, "renderDistance", renderDistance)
            animDistance = int_(o, "animDistance", animDistance)
            maxRendered = int_(o, "maxRendered", maxRendered)
            modelScale = dbl(o, "modelScale", modelScale)
            pokemon1Scale = dbl(o, "pokemon1Scale", pokemon1Scale)
            pokemon2Scale = dbl(o, "pokemon2Scale", pokemon2Scale)
            pokemon3Scale = dbl(o, "pokemon3Scale", pokemon3Scale)
            ballScale = dbl(o, "ballScale", ballScale)
            useRange = dbl(o, "useRange", useRange)
            idleTimeoutSeconds = int_(o, "idleTimeoutSeconds", idleTimeoutSeconds)
            skipRiskConfirm = bool(o, "skipRiskConfirm")
            announceOff = bool(o, "announceOff")
            webhookOff = bool(o, "webhookOff")
            announceFormat = str(o, "announceFormat")
            poolReady = o.get("poolReady")?.asBoolean ?: true
            tiers = o.getAsJsonArray("tiers")?.map { t ->
                val to = t.asJsonObject
                // Missing tier fields default to 0, false or empty, except level, which defaults
                // to 70.
                LtTierView(
                    id = str(to, "id"),
                    display = str(to, "display"),
                    weight = dbl(to, "weight", 0.0),
                    percent = dbl(to, "percent", 0.0),
                    level = int_(to, "level", 70),
                    minPerfectIv = int_(to, "minPerfectIv", 0),
                    shinyPercent = dbl(to, "shinyPercent", 0.0),
                    alphaPercent = dbl(to, "alphaPercent", 0.0),
                    alwaysAlpha = bool(to, "alwaysAlpha"),
                    banAsInput = bool(to, "banAsInput"),
                    excluded = to.getAsJsonArray("excluded")?.mapNotNull { it.asString }?.toMutableSet()
                        ?: linkedSetOf(),
                    species = to.getAsJsonArray("species")?.map { s ->
                        val so = s.asJsonObject
                        LtSpecies(str(so, "key"), str(so, "name"))
                    } ?: emptyList(),
                )
            } ?: emptyList()
            // Only the manifest is rebuilt; baked models stay, so a model whose sha is unchanged
            // is not fetched again.
            manifest.clear()
            o.getAsJsonArray("models")?.forEach { m ->
                val mo = m.asJsonObject
                val info = LtModelInfo(str(mo, "name"), str(mo, "sha1"), dbl(mo, "size", 0.0).toLong())
                manifest[info.name] = info
            }
            modelNames = o.getAsJsonArray("modelNames")?.mapNotNull { it.asString } ?: emptyList()
            machines = o.getAsJsonArray("machines")?.map { m ->
                val mo = m.asJsonObject
                // Box entries must be numbers; a box without exactly six of them becomes six zeros
                // below.
                val b = mo.getAsJsonArray("box")?.map { it.asDouble } ?: emptyList()
                LtMachineDto(
                    key = str(mo, "key"),
                    world = str(mo, "world"),
                    x = int_(mo, "x", 0),
                    y = int_(mo, "y", 0),
                    z = int_(mo, "z", 0),
                    surfaceY = dbl(mo, "surfaceY", 0.0),
                    yaw = dbl(mo, "yaw", 0.0).toFloat(),
                    model = str(mo, "model"),
                    name = str(mo, "name"),
                    box = if (b.size == 6) b.toDoubleArray() else DoubleArray(6),
                    missingBones = mo.getAsJsonArray("missingBones")?.mapNotNull { it.asString } ?: emptyList(),
                )
            } ?: emptyList()
        } catch (e: Exception) {
            logger.error("state parse failed: ${e.message}", e)
        }
    }

    // ===== live machine-state packet =====
    fun onLive(json: String) {
        try {
            val o = JsonParser.parseString(json).asJsonObject
            // Collects every key in this packet so machines missing from it can be dropped
            // afterwards.
            val keep = HashSet<String>()
            o.getAsJsonArray("machines")?.forEach { m ->
                val mo = m.asJsonObject
                val key = str(mo, "key")
                keep += key
                // A blank anim is stored as "idle".
                val row = LtLive(
                    key = key,
                    anim = str(mo, "anim").ifBlank { "idle" },
                    holder = str(mo, "holder"),
                    activeRemainMs = dbl(mo, "activeRemainMs", 0.0).toLong(),
                    left = monView(mo.get("left")),
                    right = monView(mo.get("right")),
                    result = monView(mo.get("result")),
                )
                live[key] = row
                // Runs per row, so each listed machine's player follows its current anim.
                applyAnim(row)
            }
            // Only live rows are pruned; the matching animation players stay in players.
            live.keys.retainAll(keep) // drop removed machines
        } catch (e: Exception) {
            logger.error("live parse failed: ${e.message}", e)
        }
    }

    // ===== ui packet =====
    private fun slotView(e: JsonElement?): LtSlotView? {
        val o = e as? JsonObject ?: return null
        // Missing fields default to empty, 0 or false, except eligible, which defaults to true.
        val view = LtSlotView(
            uuid = str(o, "uuid"),
            display = str(o, "display"),
            level = int_(o, "level", 0),
            shiny = bool(o, "shiny"),
            perfectIvs = int_(o, "perfectIvs", 0),
            icon = str(o, "icon"),
            tier = str(o, "tier"),
            risky = bool(o, "risky"),
            eligible = o.get("eligible")?.asBoolean ?: true,
            reason = str(o, "reason"),
        )
        return view
    }

    fun onUi(json: String) {
        try {
            val o = JsonParser.parseString(json).asJsonObject
            uiMachine = str(o, "machine")
            uiMachineName = str(o, "machineName")
            price = dbl(o, "price", price)
            // Unlike price, a missing balance resets to 0.
            uiBalance = dbl(o, "balance", 0.0)
            uiBlockers = o.getAsJsonArray("blockers")?.mapNotNull { it.asString } ?: emptyList()
            uiCanRoll = bool(o, "canRoll")
            skipRiskConfirm = bool(o, "skipRiskConfirm")
            uiLeft = slotView(o.get("left"))
            uiRight = slotView(o.get("right"))
        } catch (e: Exception) {
            logger.error("ui parse failed: ${e.message}", e)
        }
    }

    // ===== party packet =====
    fun onParty(json: String) {
        try {
            val o = JsonParser.parseString(json).asJsonObject
            // Entries that are not JSON objects are skipped.
            party = o.getAsJsonArray("party")?.mapNotNull { slotView(it) } ?: emptyList()
        } catch (e: Exception) {
            logger.error("party parse failed: ${e.message}", e)
        }
    }

    // ===== history packet =====
    fun onHistory(json: String) {
        try {
            val o = JsonParser.parseString(json).asJsonObject
            histQuery = str(o, "q")
            // Paging values reset to 0 and 1 when missing rather than keeping the previous page.
            histPage = int_(o, "page", 0)
            histPageCount = int_(o, "pageCount", 1)
            histMatched = int_(o, "matched", 0)
            histTotal = int_(o, "total", 0)
            histNote = str(o, "note")
            // A missing rows array empties the list.
            histRows = o.getAsJsonArray("rows")?.map { r ->
                val ro = r.asJsonObject
                LtHistoryRowDto(
                    date = str(ro, "date"),
                    time = str(ro, "time"),
                    player = str(ro, "player"),
                    left = str(ro, "left"),
                    right = str(ro, "right"),
                    result = str(ro, "result"),
                    tier = str(ro, "tier"),
                    shiny = bool(ro, "shiny"),
                )
            } ?: emptyList()
        } catch (e: Exception) {
            logger.error("history parse failed: ${e.message}", e)
        }
    }

    // ===== reset all client state =====
    fun clear() {
        // Each release runs in runCatching, so one failing model does not stop the others.
        baked.values.forEach { runCatching { it.release() } }
        baked.clear(); manifest.clear(); requested.clear(); failed.clear(); incoming.clear()
        // The state config fields such as price, symbol and distances are not reset here.
        live.clear(); players.clear(); machines = emptyList(); tiers = emptyList(); modelNames = emptyList()
        party = emptyList(); histRows = emptyList()
        uiMachine = ""; uiLeft = null; uiRight = null; uiBlockers = emptyList(); uiCanRoll = false
        isOp = false
    }

    // ===== formatting =====
    fun money(v: Double): String {
        // Whole values print grouped with no decimals, others with two: 1234.0 gives "1,234" and
        // 1234.5 gives "1,234.50", with grouping from the default locale.
        val whole = if (v == Math.floor(v) && !v.isInfinite()) "%,d".format(v.toLong()) else "%,.2f".format(v)
        return if (symbol.isBlank()) whole else "$whole $symbol"
    }

    fun pct(v: Double): String {
        // Values of 10 or more keep one decimal, smaller ones two, always with a dot: 12.34 gives
        // "12.3%", 5.0 gives "5.00", trimmed to "5%".
        val s = if (v >= 10) "%.1f".format(Locale.ROOT, v) else "%.2f".format(Locale.ROOT, v)
        return s.trimEnd('0').trimEnd('.').ifEmpty { "0" } + "%"
    }

    /**
     * Each reader returns its default when the key is missing, is JSON null, or cannot convert,
     * for example an array read as a string.
     */
    private fun str(o: JsonObject, k: String): String = runCatching { o.get(k)?.takeIf { !it.isJsonNull }?.asString ?: "" }.getOrDefault("")
    private fun bool(o: JsonObject, k: String): Boolean = runCatching { o.get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: false }.getOrDefault(false)
    private fun dbl(o: JsonObject, k: String, d: Double): Double = runCatching { o.get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: d }.getOrDefault(d)
    private fun int_(o: JsonObject, k: String, d: Int): Int = runCatching { o.get(k)?.takeIf { !it.isJsonNull }?.asInt ?: d }.getOrDefault(d)
}
