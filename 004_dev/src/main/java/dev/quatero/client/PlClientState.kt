package dev.quatero.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimPlayer
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.quatero.network.PlActionPayload
import dev.quatero.network.PlModelReqPayload

import java.util.concurrent.ConcurrentHashMap

import kotlin.text.Charsets

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3419

import org.slf4j.LoggerFactory

/**
 * Everything the client knows about the loot-crate world, fed by the server's
 * packets.
 *
 * All lists/maps are immutable-snapshot replaced on update and the fields are
 * @Volatile, so the render thread never sees a torn update.
 */
@Environment(EnvType.CLIENT)
object PlClientState {
    private val logger = LoggerFactory.getLogger("ValnorixPokeloot")

    // ── Filled by the "state" packet (opaque JSON → typed bits) ──────────────
    @Volatile var isOp = false
    @Volatile var renderDistance = 64
    @Volatile var animDistance = 32
    @Volatile var beamDistance = 256
    @Volatile var maxRendered = 8
    @Volatile var hitWidth = 1.0
    @Volatile var hitHeight = 1.2
    @Volatile var hitPadding = 0.15
    @Volatile var hitFromModel = true
    @Volatile var reach = 5.0
    /** Debug toggle: draw the interact hitbox outline. */
    @Volatile var showHitBox = false
    @Volatile var tiers: Map<String, PlTierDto> = emptyMap()
    @Volatile var crates: List<PlCrateDto> = emptyList()
    /** Model manifest (name + sha1). Render does a local lookup, never asks the server. */
    @Volatile var models: List<PlModelInfo> = emptyList()
    /** The full config blob, for the settings panel to sync its fields from. */
    @Volatile var cfg: JsonObject = JsonObject()

    // ── Filled by the "menu" packet ──────────────────────────────────────────
    @Volatile var editTiers: List<PlTierEditDto> = emptyList()
    @Volatile var dims: List<PlDimDto> = emptyList()
    @Volatile var zones: List<PlZoneDto> = emptyList()
    @Volatile var worlds: List<String> = emptyList()
    @Volatile var stats: JsonObject = JsonObject()
    @Volatile var afkWired = false
    @Volatile var activeCrates = 0
    /** Bumped when a menu arrives, so the panel knows its lists are fresh. */
    @Volatile var menuStamp = 0L
        private set

    // ── History page + simulation result (server-built) ──────────────────────
    @Volatile var history: List<PlHistoryRow> = emptyList()
    @Volatile var historyPage = 0
    @Volatile var historyTotal = 0
    @Volatile var historyPageSize = 200
    @Volatile var historyStamp = 0L
        private set
    @Volatile var simulateJson: JsonObject? = null
    @Volatile var simulateStamp = 0L
        private set

    // crateId → time at which its deny flicker ends
    private val denied = ConcurrentHashMap<String, Long>()

    // Model delivery: name→info from the manifest, sha1→baked model, and the
    // in-flight chunk reassembly + which shas we've already requested.
    private val manifest = ConcurrentHashMap<String, PlModelInfo>()
    private val baked = ConcurrentHashMap<String, BbAnimatedModel>()
    private val requested: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val failed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val incoming = ConcurrentHashMap<String, Array<ByteArray?>>()

    // crateId → its animation state machine (created lazily)
    private val players = ConcurrentHashMap<String, BbAnimPlayer>()
    fun animOf(crateId: String): BbAnimPlayer =
        // stop after the "interact" clip instead of looping it
        players.getOrPut(crateId) { BbAnimPlayer("idle").also { it.stopAfter = setOf("interact") } }

    /** Duration of a model's interact clip, from the manifest (0 = unknown). */
    fun interactMs(model: String): Int =
        if (model.isBlank()) 0 else manifest[model]?.lengthMs ?: 0

    /** The model by name, or null if it hasn't downloaded/baked yet (requests
     *  it from the server the first time it is asked for). */
    fun modelFor(name: String): BbAnimatedModel? {
        if (name.isBlank()) return null
        val info = manifest[name] ?: return null
        if (info.sha1.isBlank()) return null
        baked[info.sha1]?.let { return it }
        if (info.sha1 in failed) return null
        // add() returns false while a request is outstanding, so repeated render-time lookups send
        // at most one request per sha.
        if (requested.add(info.sha1)) {
            try {
                if (ClientPlayNetworking.canSend(PlModelReqPayload.ID))
                    ClientPlayNetworking.send(PlModelReqPayload(info.sha1))
                else requested.remove(info.sha1) // no receiver yet — retry later
            } catch (e: Exception) { requested.remove(info.sha1); logger.warn("[Pokeloot] model request for '$name' failed: ${e.message}") }
        }
        return null
    }

    private const val MAX_C2S_BYTES = 30000 // client-to-server payload cap with headroom

    /** One model chunk arrived — reassemble; when complete, parse+bake it. An
     *  empty [bytes] with total<=0 means the server couldn't send that model. */
    fun onChunk(sha: String, index: Int, total: Int, bytes: ByteArray) {
        // A total of 0 or less marks the sha failed, so it is never requested again until a
        // manifest no longer lists it.
        if (total <= 0) { // NACK — mark failed so it isn't requested again
            failed.add(sha); requested.remove(sha); incoming.remove(sha)
            logger.error("[Pokeloot] server could not send model $sha"); return
        }
        val parts = incoming.getOrPut(sha) { arrayOfNulls(total) }
        // The array length is fixed by the first chunk's total; later chunks with a different
        // total are placed by index only, and out-of-range indexes are dropped.
        if (index !in parts.indices) return
        parts[index] = bytes
        // Assembly finishes only once every slot is non-null, so a duplicate chunk just overwrites
        // its slot and a missing chunk leaves the entry waiting until the manifest drops that sha.
        if (parts.any { it == null }) return // not all here yet
        incoming.remove(sha)
        // Chunks are joined in index order; three chunks of 1000, 1000 and 412 bytes give one
        // 2412-byte UTF-8 buffer.
        val json = ByteArray(parts.sumOf { it!!.size }).also { out ->
            var p = 0; for (c in parts) { System.arraycopy(c!!, 0, out, p, c.size); p += c.size }
        }
        try {
            baked[sha] = BbAnimParser.parse(String(json, Charsets.UTF_8), "quatero", sha)
        } catch (e: Exception) {
            failed.add(sha)
            logger.error("[Pokeloot] parsing model $sha failed: ${e.message}", e)
        }
        // Clearing the request even on a parse failure is harmless because the sha is now in
        // failed, which modelFor checks before requesting again.
        requested.remove(sha) // done, whether baked or failed
    }

    // ── Packet handlers ──────────────────────────────────────────────────────
    fun onState(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        isOp = o.get("isOp")?.asBoolean ?: false
        o.getAsJsonObject("cfg")?.let { c ->
            renderDistance = c.get("renderDistance")?.asInt ?: 64
            animDistance = c.get("animDistance")?.asInt ?: 32
            beamDistance = c.get("beamDistance")?.asInt ?: 256
            maxRendered = c.get("maxRendered")?.asInt ?: 8
            hitWidth = c.get("hitWidth")?.asDouble ?: 1.0
            hitHeight = c.get("hitHeight")?.asDouble ?: 1.2
            hitPadding = c.get("hitPadding")?.asDouble ?: 0.15
            hitFromModel = c.get("hitFromModel")?.asBoolean ?: true
            reach = c.get("reach")?.asDouble ?: 5.0
        }
        val nt = LinkedHashMap<String, PlTierDto>()
        o.getAsJsonArray("tiers")?.forEach { e ->
            val t = e.asJsonObject
            val id = t.get("id")?.asString ?: return@forEach
            nt[id] = PlTierDto(
                id, t.get("name")?.asString ?: "", t.get("model")?.asString ?: "",
                t.get("scale")?.asDouble ?: 1.0, t.get("yOffset")?.asDouble ?: 0.0,
                t.get("colorMode")?.asString ?: "SOLID", t.get("color")?.asString ?: "#FFB300",
                t.get("color2")?.asString ?: "#FFFFFF",
                t.getAsJsonArray("colors")?.map { it.asString } ?: emptyList(),
                t.get("cycleSeconds")?.asDouble ?: 4.0, t.get("saturation")?.asDouble ?: 1.0,
                t.get("brightness")?.asDouble ?: 1.0,
                t.get("beamHeight")?.asInt ?: 96, t.get("beamAlpha")?.asDouble ?: 0.55,
                t.get("beamRadius")?.asDouble ?: 0.16, t.get("openSound")?.asString ?: ""
            )
        }
        tiers = nt
        models = readModels(o)
        setManifest(models)
    }

    /** Install the manifest and drop bakes whose sha1 is no longer in it. An
     *  empty manifest only clears the name lookup and touches nothing else. */
    private fun setManifest(rows: List<PlModelInfo>) {
        manifest.clear(); rows.forEach { manifest[it.name] = it }
        // An empty manifest leaves baked models and request state alone, so a packet without a
        // models array does not throw away models already downloaded.
        if (rows.isEmpty()) return
        val live = rows.mapNotNull { it.sha1.ifBlank { null } }.toHashSet()
        for (sha in baked.keys.filter { it !in live }) {
            try { baked.remove(sha)?.release() }
            catch (e: Exception) { logger.warn("[Pokeloot] releasing old model $sha failed: ${e.message}") }
        }
        // Forget requests/failures for shas that no longer exist, so a model that
        // was broken and then fixed can be pulled again.
        requested.retainAll(live); failed.retainAll(live); incoming.keys.retainAll(live)
    }

    private fun readModels(o: JsonObject): List<PlModelInfo> =
        o.getAsJsonArray("models")?.mapNotNull { e ->
            val m = try { e.asJsonObject } catch (_: Exception) { return@mapNotNull null }
            // A missing, short or malformed `box` just leaves the model without one
            // instead of failing the whole list.
            val box = try {
                // Only the first six entries are read, and extra entries are ignored.
                m.getAsJsonArray("box")
                    ?.takeIf { it.size() >= 6 }
                    ?.let { a -> DoubleArray(6) { a[it].asDouble } }
            } catch (_: Exception) { null }
            PlModelInfo(
                m.get("name")?.asString ?: return@mapNotNull null, m.get("sha1")?.asString ?: "",
                m.get("size")?.asLong ?: 0L, m.get("problem")?.asString ?: "",
                m.get("marker")?.asInt ?: 0, m.get("length")?.asInt ?: 0,
                box
            )
        }.orEmpty()

    /** A model's bounds from the manifest (null if absent or degenerate). */
    fun boxOfModel(name: String): DoubleArray? {
        if (name.isBlank()) return null
        val b = manifest[name]?.box ?: return null
        // Bounds are min x,y,z then max x,y,z; a box whose max is not strictly greater on every
        // axis, such as a flat one with equal y values, counts as absent.
        if (!(b[3] > b[0] && b[4] > b[1] && b[5] > b[2])) return null
        return b
    }

    fun onCrates(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        val list = ArrayList<PlCrateDto>()
        val seen = HashSet<String>()
        o.getAsJsonArray("crates")?.forEach { e ->
            val c = e.asJsonObject
            val id = c.get("id")?.asString ?: return@forEach
            val dto = PlCrateDto(
                id, c.get("x")?.asDouble ?: return@forEach, c.get("y")?.asDouble ?: return@forEach,
                c.get("z")?.asDouble ?: return@forEach, c.get("yaw")?.asFloat ?: 0f,
                c.get("tier")?.asString ?: "", c.get("opening")?.asBoolean ?: false,
                c.get("elapsedMs")?.asLong ?: 0L
            )
            list.add(dto); seen.add(id)
            // A crate already mid-opening when we first see it: start at its elapsed point.
            if (dto.opening) {
                val p = animOf(id)
                // Restarting only when interact is not already current keeps a repeated crates
                // packet from rewinding an opening in progress; 2500 ms elapsed starts the clip at
                // 2.5 s.
                if (p.currentName() != "interact") p.playFrom("interact", dto.elapsedMs / 1000f)
            }
        }
        crates = list
        // Animation and deny state for crates missing from this snapshot is dropped, so a crate
        // that comes back later starts again from idle.
        players.keys.retainAll(seen)
        denied.keys.retainAll(seen)
    }

    /** Server says this crate's opening started — drive the "interact" clip. */
    fun onAnim(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        val id = o.get("id")?.asString ?: return
        val elapsedS = (o.get("elapsedMs")?.asLong ?: 0L) / 1000f
        val p = animOf(id)
        // The sound sits after this early return, so it plays once per opening even if the packet
        // arrives again.
        if (p.currentName() == "interact") return // already playing
        p.playFrom("interact", elapsedS)
        // The opening sound attached to this crate's tier (JSON field "openSound").
        val tier = crates.firstOrNull { it.id == id }?.let { tiers[it.tier] }
        playOpenSound(tier, id)
    }

    private fun playOpenSound(tier: PlTierDto?, crateId: String) {
        val sid = tier?.openSound?.takeIf { it.isNotBlank() } ?: return
        val crate = crates.firstOrNull { it.id == crateId } ?: return
        try {
            val s = sid.split(":")
            // An id with exactly one colon is namespace:path; any other id is used whole as a path
            // under "minecraft", so "a:b:c" goes through as one path and is caught below if
            // invalid.
            val rl = if (s.size == 2) class_2960.method_60655(s[0], s[1])
                     else class_2960.method_60655("minecraft", sid)
            val ev = class_3414.method_47908(rl)
            class_310.method_1551().field_1687?.method_8486(
                crate.x, crate.y, crate.z, ev, class_3419.field_15245, 0.8f, 1f, false
            )
        } catch (_: Exception) {} // an invalid sound id must never break the open animation
    }

    fun onDeny(json: String) {
        val id = JsonParser.parseString(json).asJsonObject.get("id")?.asString ?: return
        // Another deny for the same crate restarts the flicker rather than stacking on the old
        // one.
        denied[id] = System.currentTimeMillis() + 600 // flicker lasts 600 ms
    }

    /** 0..1 progress of this crate's deny flicker (0 = not denying / finished). */
    fun denyPhase(id: String): Float {
        val until = denied[id] ?: return 0f
        val left = until - System.currentTimeMillis()
        // Expired entries are removed on read, so the map only holds crates denied in the last 600
        // ms or not looked at since.
        if (left <= 0) { denied.remove(id); return 0f }
        // Phase falls from 1 to 0 over the flicker; with 150 ms left it is 150 / 600 = 0.25.
        return (left / 600f).coerceIn(0f, 1f)
    }

    /** The menu snapshot — populate every panel list from it (opaque JSON). */
    fun onMenu(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        val c = o.getAsJsonObject("cfg") ?: JsonObject()
        cfg = c
        // The editable tiers come from the config's tiers array, and an entry without an id is
        // dropped along with its loot.
        editTiers = c.getAsJsonArray("tiers")?.mapNotNull { e ->
            val t = try { e.asJsonObject } catch (_: Exception) { return@mapNotNull null }
            PlTierEditDto(
                t.get("id")?.asString ?: return@mapNotNull null, t.get("name")?.asString ?: "",
                t.get("weight")?.asDouble ?: 0.0, t.get("model")?.asString ?: "",
                t.get("scale")?.asDouble ?: 1.0, t.get("yOffset")?.asDouble ?: 0.0,
                t.get("colorMode")?.asString ?: "SOLID", t.get("color")?.asString ?: "#FFB300",
                t.get("color2")?.asString ?: "#FFFFFF",
                t.getAsJsonArray("colors")?.map { it.asString } ?: emptyList(),
                t.get("cycleSeconds")?.asDouble ?: 4.0, t.get("saturation")?.asDouble ?: 1.0,
                t.get("brightness")?.asDouble ?: 1.0,
                t.get("beamHeight")?.asInt ?: 96, t.get("beamAlpha")?.asDouble ?: 0.55,
                t.get("beamRadius")?.asDouble ?: 0.16,
                t.get("rollsMin")?.asInt ?: 1, t.get("rollsMax")?.asInt ?: 1,
                t.get("spread")?.asDouble ?: 0.22, t.get("stagger")?.asInt ?: 3,
                t.get("markerOverrideMs")?.asInt ?: 0, t.get("openSound")?.asString ?: "",
                t.get("announceOff")?.asBoolean ?: false,
                t.getAsJsonArray("loot")?.mapNotNull { l ->
                    val lo = try { l.asJsonObject } catch (_: Exception) { return@mapNotNull null }
                    PlLootDto(
                        lo.get("id")?.asString ?: return@mapNotNull null, lo.get("itemSnbt")?.asString ?: "",
                        lo.get("display")?.asString ?: "", lo.get("min")?.asInt ?: 1, lo.get("max")?.asInt ?: 1,
                        lo.get("weight")?.asDouble ?: 0.0, lo.get("guaranteed")?.asBoolean ?: false
                    )
                } ?: emptyList()
            )
        } ?: emptyList()
        dims = c.getAsJsonArray("dimensions")?.mapNotNull { e ->
            val d = try { e.asJsonObject } catch (_: Exception) { return@mapNotNull null }
            val mul = HashMap<String, Double>()
            // A multiplier whose value is not a number is skipped on its own without losing the
            // rest of the dimension.
            d.getAsJsonObject("tierWeightMul")?.entrySet()?.forEach { (k, v) -> try { mul[k] = v.asDouble } catch (_: Exception) {} }
            PlDimDto(
                d.get("dim")?.asString ?: return@mapNotNull null, d.get("off")?.asBoolean ?: false,
                d.get("mode")?.asString ?: "BOTH", d.get("minY")?.asInt ?: -64, d.get("maxY")?.asInt ?: 320,
                d.getAsJsonArray("blockedBlocks")?.map { it.asString } ?: emptyList(),
                d.get("cooldownMinSec")?.asInt ?: 0, d.get("cooldownMaxSec")?.asInt ?: 0, mul
            )
        } ?: emptyList()
        // A zone's id is its position in the config array, counting entries dropped as malformed,
        // so it matches the server's list index.
        zones = c.getAsJsonArray("noSpawnZones")?.mapIndexedNotNull { i, e ->
            val z = try { e.asJsonObject } catch (_: Exception) { return@mapIndexedNotNull null }
            PlZoneDto(
                i, z.get("name")?.asString ?: "", z.get("dim")?.asString ?: "",
                z.get("x")?.asInt ?: 0, z.get("y")?.asInt ?: 0, z.get("z")?.asInt ?: 0,
                z.get("radius")?.asInt ?: 64
            )
        } ?: emptyList()
        // The menu packet carries the model list too, so the manifest is kept current from either
        // packet.
        models = readModels(o)
        setManifest(models)
        stats = o.getAsJsonObject("stats") ?: JsonObject()
        afkWired = o.get("afkWired")?.asBoolean ?: false
        activeCrates = o.get("activeCrates")?.asInt ?: 0
        worlds = o.getAsJsonArray("worlds")?.map { it.asString } ?: emptyList()
        // Stamps are set last so a panel seeing a new stamp also sees every list written above it.
        menuStamp = System.currentTimeMillis()
    }

    /** One page of the crate history. */
    fun onHistory(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        history = o.getAsJsonArray("rows")?.mapNotNull { e ->
            val r = try { e.asJsonObject } catch (_: Exception) { return@mapNotNull null }
            PlHistoryRow(
                r.get("t")?.asLong ?: 0L, r.get("k")?.asString ?: "", r.get("tier")?.asString ?: "",
                r.get("dim")?.asString ?: "", r.get("x")?.asLong ?: 0L, r.get("y")?.asLong ?: 0L,
                r.get("z")?.asLong ?: 0L, r.get("p")?.asString ?: "", r.get("i")?.asString ?: "",
                r.get("n")?.asInt ?: 0, r.get("d")?.asString ?: ""
            )
        } ?: emptyList()
        historyPage = o.get("page")?.asInt ?: 0
        historyTotal = o.get("total")?.asInt ?: 0
        // The page size is held at 1 or more, so a page count from total / pageSize never divides
        // by zero.
        historyPageSize = (o.get("pageSize")?.asInt ?: 200).coerceAtLeast(1)
        historyStamp = System.currentTimeMillis()
    }

    /** A loot simulation result from the server. */
    fun onSimulate(json: String) {
        simulateJson = JsonParser.parseString(json).asJsonObject
        simulateStamp = System.currentTimeMillis()
    }

    // ── Read-side accessors the panel uses (plain types out, no DTOs) ─────────
    fun cfgInt(field: String, fallback: Int) = try { cfg.get(field)?.asInt ?: fallback } catch (_: Exception) { fallback }
    fun cfgDouble(field: String, fallback: Double) = try { cfg.get(field)?.asDouble ?: fallback } catch (_: Exception) { fallback }
    fun cfgBool(field: String, fallback: Boolean) = try { cfg.get(field)?.asBoolean ?: fallback } catch (_: Exception) { fallback }
    fun cfgString(field: String, fallback: String) = try { cfg.get(field)?.asString ?: fallback } catch (_: Exception) { fallback }
    fun statLong(field: String): Long = try { stats.get(field)?.asLong ?: 0L } catch (_: Exception) { 0L }

    /**
     * Decode a loot item stack from its SNBT, cached per-SNBT so a static item
     * is resolved only once. Uses the client world's registries; empty stack
     * on any failure.
     */
    private val stackCache = ConcurrentHashMap<String, class_1799>()
    fun stackOf(snbt: String): class_1799 {
        if (snbt.isBlank()) return class_1799.field_8037
        stackCache[snbt]?.let { return it }
        // Without a client world there are no registries to decode against, and the empty result
        // is returned without caching, so the stack is tried again once a world exists.
        val world = class_310.method_1551().field_1687 ?: return class_1799.field_8037
        val st = try {
            val nbt = class_2522.method_10718(snbt)
            // A failed decode is cached as the empty stack, so bad SNBT is not parsed again on
            // each frame.
            class_1799.method_57360(world.method_30349(), nbt).orElse(class_1799.field_8037)
        } catch (_: Exception) { class_1799.field_8037 }
        // The cache is wiped whole once it holds more than 256 entries rather than evicting one by
        // one, so its size stays near 257.
        if (stackCache.size > 256) stackCache.clear() // bound it
        stackCache[snbt] = st
        return st
    }

    /** Send an admin action up to the server. Returns false when there is no
     *  receiver, the payload is too large to send safely, or sending failed. */
    fun send(action: String, json: String = "{}"): Boolean {
        try {
            if (!ClientPlayNetworking.canSend(PlActionPayload.ID)) return false
            // A UTF-8 string takes at most three bytes per char, so a 10000-char payload stays
            // near 30000 bytes and is sent without measuring.
            if (json.length > 10000) { // only measure the encoded size when it could be near the cap
                // The action length plus 8 is a rough allowance for the action name and framing on
                // top of the JSON bytes.
                val bytes = json.toByteArray(Charsets.UTF_8).size + action.length + 8
                if (bytes > MAX_C2S_BYTES) {
                    // Dividing by 1024 rounds down, so a payload just over the cap is reported as
                    // 29 KB.
                    logger.error("[Pokeloot] '$action' is ${bytes / 1024} KB — past the 32 KB client-to-server payload limit, so it was NOT sent (sending it would disconnect you).")
                    return false
                }
            }
            ClientPlayNetworking.send(PlActionPayload(action, json))
            return true
        } catch (e: Exception) {
            logger.error("[Pokeloot] send '$action' failed: ${e.message}")
            return false
        }
    }

    /** Drop everything. */
    fun clear() {
        // Every baked model is released before the maps are cleared, and a failing release does
        // not stop the others.
        baked.values.forEach { try { it.release() } catch (_: Exception) {} }
        baked.clear(); manifest.clear(); requested.clear(); failed.clear(); incoming.clear()
        players.clear(); denied.clear()
        crates = emptyList(); tiers = emptyMap(); models = emptyList()
        editTiers = emptyList(); dims = emptyList(); zones = emptyList(); worlds = emptyList()
        history = emptyList(); simulateJson = null
        cfg = JsonObject(); stats = JsonObject(); stackCache.clear(); isOp = false
        // Configured distances, hitbox sizes and stamps keep their last values here; only the
        // lists, maps and blobs are reset.
        showHitBox = false
    }
}
