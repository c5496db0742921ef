/*
 * Holds the client's copy of event data that arrives as JSON strings from the server, and sends
 * the client's actions back as JSON. Each handler (onState, onMenu, onEvent, onRounds, onRun,
 * onTrack, onRing, onRings, onPaint, onChunk) parses with Gson, fills missing fields with fixed
 * defaults and replaces whole volatile snapshots instead of changing them in place. Models
 * download lazily: modelFor resolves a name through the manifest to a sha1 and asks for it once,
 * onChunk puts the chunks together and parses them into the baked cache, and onState frees baked
 * models that drop out of the list. Losing op in onState resets the op-only views and tools, and
 * clear() empties the caches and controllers. Outgoing actions all pass through send, which checks
 * the channel and the payload size.
 */
package dev.jalnolia.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimPlayer
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.jalnolia.network.EvActionPayload
import dev.jalnolia.network.EvModelReqPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.slf4j.LoggerFactory
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** Client-side event state, filled from server packets. */
@Environment(EnvType.CLIENT)
object EvClientState {

    /**
     * Used for model request and parse failures and for refused or failed sends.
     */
    private val logger = LoggerFactory.getLogger("ValnorixEvent")

    /**
     * Written by onState on every state packet; when false, onState also drops the op-only views,
     * tools and paint grid.
     */
    @Volatile var isOp = false
    /**
     * Read from the state packet's cfg object; 0 when the key is absent, and unchanged when the
     * whole cfg object is missing.
     */
    @Volatile var renderDistance = 0
    @Volatile var animDistance = 0

    /** Cap on rendered event models, from cfg. */
    @Volatile var maxRendered = 64

    /** Render switches, from cfg. */
    @Volatile var fullBright = true
    @Volatile var defeatFog = true
    @Volatile var hudArrow = true

    /** Op-only view toggle; cleared when op is lost. */
    @Volatile var showGate = false

    /** Op edit mode. Leaving it cancels every pending edit. */
    @Volatile var editMode = false

    /** Op-only debug overlay toggle. */
    @Volatile var debugHud = false

    /** Op-only player view toggle; picking a tool turns it off. */
    @Volatile var playerView = false

    /** The active build tool by name: "corner", "post" (with [toolRing]),
     *  "paint", or "" for none. */
    @Volatile var tool = ""

    /** Event the held tool edits; empty when no tool is held. */
    @Volatile var toolEvent = ""
    /**
     * Holds a ring id only while tool is "post"; setTool blanks it for any other tool.
     */
    @Volatile var toolRing = ""

    /**
     * These flags are computed from [tool] on each read, so setTool is enough to switch them and
     * there is no separate flag to keep in step.
     */
    val wandMode: Boolean get() = tool == "corner"
    val postMode: Boolean get() = tool == "post"
    val paintMode: Boolean get() = tool == "paint"

    /** Event whose arena is shown; set when a tool is picked. */
    @Volatile var arenaShow = ""

    /** Painted grid: its event, its total cell count and the cells by
     *  [cellKey], each holding its y. */
    @Volatile var paintEvent = ""
    /**
     * Comes from the packet's total, not from the size of paintCells, so a packet without `full`
     * can change it while the held cells stay the same.
     */
    @Volatile var paintTotal = 0
    /**
     * There is one entry per (x, z) column because of cellKey, so a later cell in the same column
     * replaces the earlier y.
     */
    val paintCells = ConcurrentHashMap<Long, Int>()

    /**
     * Example: setTool("post", "e1", "r3") gives tool "post", toolEvent "e1", toolRing "r3" and
     * arenaShow "e1", while setTool("corner", "e1", "r3") drops the ring. A blank name clears
     * toolEvent and toolRing but leaves arenaShow, editMode and playerView as they are.
     */
    fun setTool(name: String, event: String = "", ring: String = "") {
        tool = name
        toolEvent = if (name.isBlank()) "" else event
        toolRing = if (name == "post") ring else ""
        if (name.isNotBlank()) {
            // Picking a tool shows that event's arena and leaves edit mode
            // and player view.
            arenaShow = event
            // Pending edits are cancelled only when edit mode was actually on.
            if (editMode) {
                editMode = false
                EvEditController.cancelAll()
            }
            playerView = false
        }
        // This runs on every call, including a blank name or picking the same tool again, so any
        // wand action in progress is always dropped.
        EvWandController.cancel()
        EvPaintController.onToolChanged()
    }

    /**
     * x goes into the low 32 bits, masked so a negative x does not sign-extend into z, and z goes
     * into the high 32 bits. Example: x=-1, z=2 packs to 0x00000002_FFFFFFFF; cellX keeps the low
     * bits and gives -1, and cellZ shifts arithmetically and gives 2, so negative z also comes
     * back intact.
     */
    fun cellKey(x: Int, z: Int): Long = (x.toLong() and 0xffffffffL) or (z.toLong() shl 32)
    fun cellX(k: Long): Int = (k and 0xffffffffL).toInt()
    fun cellZ(k: Long): Int = (k shr 32).toInt()

    /** Paint state: event id and total, plus the whole cell list
     *  ("x,y,z;...") when `full` is set. */
    fun onPaint(json: String) {
        // Malformed JSON makes parseString throw here; nothing in this method catches it.
        val o = JsonParser.parseString(json).asJsonObject
        paintEvent = o.get("id")?.asString ?: ""
        paintTotal = o.get("total")?.asInt ?: 0
        // Without `full` set to true, only the event id and the total are updated and the held
        // cells stay.
        if (o.get("full")?.asBoolean != true) return
        // Cells are cleared before parsing, so a full packet with an empty or missing cell list
        // leaves the grid empty.
        paintCells.clear()
        val raw = o.get("cells")?.asString ?: ""
        if (raw.isEmpty()) return
        // Malformed entries are skipped one by one. Example: "3,64,-2;bad;5,70" stores only column
        // (3, -2) with y 64, because "bad" and "5,70" have fewer than three parts.
        for (part in raw.split(';')) {
            if (part.isEmpty()) continue
            val a = part.split(',')
            if (a.size < 3) continue
            val x = a[0].toIntOrNull() ?: continue
            val y = a[1].toIntOrNull() ?: continue
            val z = a[2].toIntOrNull() ?: continue
            paintCells[cellKey(x, z)] = y
        }
    }

    // events + models
    @Volatile var events = listOf<EvEventDto>()

    // ─── per-ring animation state ────────────────────────────────────────────
    private val players = ConcurrentHashMap<String, BbAnimPlayer>()

    /**
     * Looks up the player first; otherwise it builds one starting at "idle" with a chain mapping
     * "active" to "active_idle". putIfAbsent means that if two callers race, both get the player
     * stored first and the other new one is thrown away, so each ring id keeps one player.
     */
    fun animOf(ringId: String): BbAnimPlayer {
        players[ringId]?.let { return it }
        val p = BbAnimPlayer("idle")
        p.chain = mapOf("active" to "active_idle")
        return players.putIfAbsent(ringId, p) ?: p
    }

    /**
     * A blank name returns null without touching the manifest.
     */
    fun modelInfo(name: String): EvModelInfo? = if (name.isBlank()) null else manifest[name]

    /** Model bytes are requested on demand by sha1; null until they have
     *  arrived and been parsed. */
    fun modelFor(name: String): BbAnimatedModel? {
        // Returns null for a blank name, an unknown name, a blank sha1 or a failed sha1, and also
        // while the download is pending; callers get the model on a later call once onChunk has
        // baked it.
        if (name.isBlank()) return null
        val info = manifest[name] ?: return null
        val sha = info.sha1
        if (sha.isBlank()) return null
        baked[sha]?.let { return it }
        if (sha in failed) return null
        // add returns false while a request for this sha1 is still outstanding, so at most one
        // request goes out until onChunk, a send failure or a prune removes the entry.
        if (requested.add(sha)) {
            try {
                // When the channel cannot send yet, the sha1 is removed again so a later call can
                // retry.
                if (ClientPlayNetworking.canSend(EvModelReqPayload.ID))
                    ClientPlayNetworking.send(EvModelReqPayload(sha))
                else requested.remove(sha)
            } catch (e: Exception) {
                requested.remove(sha)
                logger.warn("[Event] model request for '$name' failed: ${e.message}")
            }
        }
        return null
    }

    /** One chunk of a model's bytes. A non-positive total means the server
     *  cannot send it; once every chunk is in, the model is parsed. */
    fun onChunk(sha: String, index: Int, total: Int, bytes: ByteArray) {
        // A non-positive total puts the sha1 into failed, so modelFor stops asking for it;
        // onState's prune only checks baked models, so only clear() takes it out of failed again.
        if (total <= 0) {
            failed.add(sha)
            requested.remove(sha)
            incoming.remove(sha)
            logger.error("[Event] server could not send model $sha")
            return
        }
        // The first chunk to arrive sets the array length from its total, and the total on later
        // chunks is ignored; a chunk whose index falls outside that length is dropped.
        val parts = incoming.getOrPut(sha) { arrayOfNulls(total) }
        if (index !in parts.indices) return
        // A repeated index overwrites the bytes stored before.
        parts[index] = bytes
        // Chunks can come in any order; assembly waits until no slot is null.
        if (parts.any { it == null }) return
        incoming.remove(sha)
        // Chunks are joined in index order. Example: sizes 3 and 2 give a 5-byte array with chunk
        // 0 at offsets 0 to 2 and chunk 1 at offsets 3 and 4.
        val all = ByteArray(parts.sumOf { it!!.size })
        var at = 0
        parts.forEach { p ->
            System.arraycopy(p!!, 0, all, at, p.size)
            at += p.size
        }
        try {
            // The joined bytes are decoded as UTF-8 text and parsed with the namespace "jalnolia"
            // and the sha1.
            baked[sha] = BbAnimParser.parse(String(all, Charsets.UTF_8), "jalnolia", sha)
        } catch (e: Exception) {
            failed.add(sha)
            logger.error("[Event] parsing model $sha failed: ${e.message}", e)
        }
        // The request entry is removed after both outcomes; success leaves the model in baked and
        // failure leaves the sha1 in failed, so modelFor does not ask again either way.
        requested.remove(sha)
    }

    /** Model name → info, used to resolve a ring's model to its sha1.
     *  Kept apart from `models`. */
    private val manifest = ConcurrentHashMap<String, EvModelInfo>()

    /**
     * Keyed by sha1, so model names that share a sha1 share one baked model.
     */
    private val baked = ConcurrentHashMap<String, BbAnimatedModel>()
    /**
     * These sets are backed by ConcurrentHashMap, so add and remove are atomic and the result of
     * add decides which caller sends the request.
     */
    private val requested: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    private val failed: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Partly received models by sha1, with one slot per expected chunk.
     */
    private val incoming = ConcurrentHashMap<String, Array<ByteArray?>>()

    /**
     * Replaced as a whole by onRun and reset to IDLE by clear().
     */
    @Volatile var run: EvRunState = EvRunState.IDLE

    // menu data
    @Volatile var cfg = com.google.gson.JsonObject()

    /** Event rows for the menu. */
    @Volatile var menuEvents = listOf<EvEventRow>()

    /** Event type rows; built from the event rows when the server sends none. */
    @Volatile var menuTypes = emptyList<EvTypeRow>()

    /** Worlds sent with the menu. */
    @Volatile var worlds = listOf<String>()

    /** Full detail of the event open in a page, or null. */
    @Volatile var detail: EvEventDetail? = null

    /** Rounds board. */
    @Volatile var rounds = listOf<EvRoundDto>()

    /** Track points asked for with `track_req`. An empty `eventId` means
     *  there is nothing to draw. */
    @Volatile var track: EvTrackDto = EvTrackDto.NONE
        /**
         * Only onTrack and clear() replace the track.
         */
        private set
    /**
     * Time of the last track_req, shared by all event ids.
     */
    private var trackAsked = 0L
    /**
     * Set to the receive time by onState, onMenu and onEvent, but not by onRounds; readers can
     * compare it with an earlier value to notice new data.
     */
    @Volatile var menuStamp = 0L
        private set

    /** Largest action payload that is sent; bigger ones are refused. */
    private const val MAX_C2S_BYTES = 30_000

    /**
     * Parsing order: op flag, cfg switches, op-loss reset, the events list, then the model list,
     * manifest rebuild and pruning of baked models.
     */
    fun onState(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        isOp = o.get("isOp")?.asBoolean ?: false
        o.getAsJsonObject("cfg")?.let {
            renderDistance = it.get("renderDistance")?.asInt ?: 0
            animDistance = it.get("animDistance")?.asInt ?: 0
            // Each switch falls back to its default when the key is missing from a cfg object that
            // is present.
            maxRendered = it.get("maxRendered")?.asInt ?: 64
            fullBright = it.get("fullBright")?.asBoolean ?: true
            defeatFog = it.get("defeatFog")?.asBoolean ?: true
            hudArrow = it.get("hudArrow")?.asBoolean ?: true
        }
        // Without op every op-only view, tool and paint grid is dropped.
        if (!isOp) {
            showGate = false
            debugHud = false
            playerView = false
            // setTool("") clears the tool, cancels the wand and notifies the paint controller, but
            // it keeps arenaShow and editMode, so both are reset by hand below.
            setTool("")
            arenaShow = ""
            paintCells.clear()
            paintEvent = ""
            paintTotal = 0
            if (editMode) { editMode = false; EvEditController.cancelAll() }
        }

        // The events list is rebuilt from scratch, and a missing array gives an empty list. Ring
        // defaults include scale 1.0, kind "RING", up 8.0 and down 3.0.
        events = o.getAsJsonArray("events")?.map { e ->
            val eo = e.asJsonObject
            val rings = eo.getAsJsonArray("rings")?.map { r ->
                val ro = r.asJsonObject
                EvRingDto(
                    ro.get("id")?.asString ?: "", ro.get("i")?.asInt ?: 0,
                    ro.get("x")?.asDouble ?: 0.0, ro.get("y")?.asDouble ?: 0.0, ro.get("z")?.asDouble ?: 0.0,
                    ro.get("yaw")?.asDouble ?: 0.0, ro.get("pitch")?.asDouble ?: 0.0, ro.get("roll")?.asDouble ?: 0.0,
                    ro.get("scale")?.asDouble ?: 1.0, ro.get("model")?.asString ?: "",
                    ro.get("finish")?.asBoolean ?: false,
                    ro.get("gcx")?.asDouble ?: 0.0, ro.get("gcy")?.asDouble ?: 0.0, ro.get("gcz")?.asDouble ?: 0.0,
                    ro.get("ghw")?.asDouble ?: 0.0, ro.get("ghh")?.asDouble ?: 0.0,
                    ro.get("kind")?.asString ?: "RING",
                    ro.get("p1x")?.asDouble ?: 0.0, ro.get("p1y")?.asDouble ?: 0.0, ro.get("p1z")?.asDouble ?: 0.0,
                    ro.get("p2x")?.asDouble ?: 0.0, ro.get("p2y")?.asDouble ?: 0.0, ro.get("p2z")?.asDouble ?: 0.0,
                    ro.get("posts")?.asBoolean ?: false,
                    ro.get("up")?.asDouble ?: 8.0, ro.get("down")?.asDouble ?: 3.0,
                    ro.get("hide")?.asBoolean ?: false,
                )
            } ?: emptyList()
            // An event's style defaults to "AIR", and a missing arena object becomes
            // EvArenaDto.NONE.
            EvEventDto(eo.get("id")?.asString ?: "", eo.get("name")?.asString ?: "", eo.get("dim")?.asString ?: "", rings, arena(eo.getAsJsonObject("arena")), eo.get("style")?.asString ?: "AIR")
        } ?: emptyList()

        // box and gate stay null when their arrays are absent, rather than becoming empty arrays.
        val list = o.getAsJsonArray("models")?.map { m ->
            val mo = m.asJsonObject
            EvModelInfo(mo.get("name")?.asString ?: "", mo.get("sha1")?.asString ?: "", mo.get("size")?.asLong ?: 0L,
                mo.get("problem")?.asString ?: "", mo.get("idle")?.asBoolean ?: false, mo.get("active")?.asBoolean ?: false,
                mo.get("activeIdle")?.asBoolean ?: false,
                mo.getAsJsonArray("box")?.map { it.asDouble }?.toDoubleArray(),
                mo.getAsJsonArray("gate")?.map { it.asDouble }?.toDoubleArray(),
            )
        } ?: emptyList()
        // The editor list and the manifest are both fed from this list.
        models = list
        // The manifest is rebuilt by name, so when two entries share a name the later one wins.
        manifest.clear()
        for (it in list) manifest[it.name] = it
        // Models gone from the list release their baked copy and any
        // pending download state.
        val live = list.mapNotNull { it.sha1.takeIf { s -> s.isNotBlank() } }.toSet()
        // Only sha1s that have a baked model are checked. Each one no longer in the list has its
        // model released and its entries dropped from requested, failed and incoming.
        val dead = baked.keys.filter { it !in live }
        for (sha in dead) {
            // Exceptions from release are swallowed so that one failure does not stop the rest of
            // the pruning.
            try { baked.remove(sha)?.release() } catch (_: Exception) {}
            requested.remove(sha); failed.remove(sha); incoming.remove(sha)
        }
        menuStamp = System.currentTimeMillis()
    }

    /** The models the model editor lists, replaced on every state packet. */
    @Volatile var models: List<EvModelInfo> = emptyList()

    /**
     * Builds one row per style in the fixed order LAND, AIR, LIQUID, and rows with any other style
     * are not counted. Ready counts rows that are not off and have a blank refuse. Example: two
     * AIR rows, one running with no refuse and one off, give count 2, running 1, ready 1. The name
     * is a fixed prefix joined with EvStyle.label.
     */
    private fun typesFromRows(rows: List<EvEventRow>): List<EvTypeRow> =
        listOf("LAND", "AIR", "LIQUID").map { s ->
            val mine = rows.filter { it.style == s }
            EvTypeRow(s, "race", "แข่ง" + EvStyle.label(s), "", mine.size, mine.count { it.running }, mine.count { !it.off && it.refuse.isBlank() })
        }

    fun onMenu(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // cfg is replaced whole; a missing object gives an empty JsonObject.
        cfg = o.getAsJsonObject("cfg") ?: com.google.gson.JsonObject()
        menuEvents = o.getAsJsonArray("events")?.map { e ->
            val eo = e.asJsonObject
            EvEventRow(
                eo.get("id")?.asString ?: "", eo.get("name")?.asString ?: "",
                eo.get("style")?.asString ?: "AIR", eo.get("off")?.asBoolean ?: false,
                eo.get("dim")?.asString ?: "",
                eo.get("rings")?.asInt ?: 0, eo.get("grid")?.asInt ?: 0,
                eo.get("running")?.asBoolean ?: false,
                eo.get("refuse")?.asString ?: "",
            )
        } ?: emptyList()
        // The fallback applies only when "types" is missing; an empty array gives an empty list.
        menuTypes = o.getAsJsonArray("types")?.map {
            val t = it.asJsonObject
            EvTypeRow(t.get("id")?.asString ?: "", t.get("family")?.asString ?: "",
                t.get("name")?.asString ?: "", t.get("desc")?.asString ?: "",
                t.get("count")?.asInt ?: 0, t.get("running")?.asInt ?: 0,
                t.get("ready")?.asInt ?: 0)
        } ?: typesFromRows(menuEvents)
        worlds = o.getAsJsonArray("worlds")?.map { it.asString } ?: emptyList()
        menuStamp = System.currentTimeMillis()
    }

    /** One event's settings page. */
    fun onEvent(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // Defaults are a 300 s time limit, a 5 s countdown and 8 racers. laps is forced to at
        // least 1, so 0 or a negative value becomes 1. hunt and team are kept as raw JSON objects.
        detail = EvEventDetail(
            id = o.get("id")?.asString ?: "",
            name = o.get("name")?.asString ?: "",
            style = o.get("style")?.asString ?: "AIR",
            off = o.get("off")?.asBoolean ?: false,
            hideCp = o.get("hideCp")?.asBoolean ?: false,
            hideFinish = o.get("hideFinish")?.asBoolean ?: false,
            dim = o.get("dim")?.asString ?: "",
            timeLimitSec = o.get("timeLimitSec")?.asInt ?: 300,
            countdownSec = o.get("countdownSec")?.asInt ?: 5,
            maxRacers = o.get("maxRacers")?.asInt ?: 8,
            laps = (o.get("laps")?.asInt ?: 1).coerceAtLeast(1),
            arena = arena(o.getAsJsonObject("arena")),
            running = o.get("running")?.asBoolean ?: false,
            refuse = o.get("refuse")?.asString ?: "",
            refuseTest = o.get("refuseTest")?.asString ?: "",
            spectator = o.getAsJsonObject("spectator")?.let { pos(it) },
            grid = o.getAsJsonArray("grid")?.map { pos(it.asJsonObject) } ?: emptyList(),
            rings = o.getAsJsonArray("rings")?.map { r ->
                val ro = r.asJsonObject
                // gateMode defaults to "AUTO".
                EvRingEdit(
                    ro.get("id")?.asString ?: "", ro.get("x")?.asDouble ?: 0.0, ro.get("y")?.asDouble ?: 0.0,
                    ro.get("z")?.asDouble ?: 0.0, ro.get("yaw")?.asDouble ?: 0.0, ro.get("pitch")?.asDouble ?: 0.0,
                    ro.get("roll")?.asDouble ?: 0.0, ro.get("scale")?.asDouble ?: 1.0, ro.get("model")?.asString ?: "",
                    ro.get("gateMode")?.asString ?: "AUTO",
                    ro.get("gateW")?.asDouble ?: 0.0, ro.get("gateH")?.asDouble ?: 0.0,
                    ro.get("gateInset")?.asDouble ?: 0.0,
                    ro.get("finish")?.asBoolean ?: false,
                    ro.get("gw")?.asDouble ?: 0.0, ro.get("gh")?.asDouble ?: 0.0,
                    ro.get("gok")?.asBoolean ?: false,
                    ro.get("kind")?.asString ?: "RING",
                    ro.get("p1x")?.asDouble ?: 0.0, ro.get("p1y")?.asDouble ?: 0.0, ro.get("p1z")?.asDouble ?: 0.0,
                    ro.get("p2x")?.asDouble ?: 0.0, ro.get("p2y")?.asDouble ?: 0.0, ro.get("p2z")?.asDouble ?: 0.0,
                    ro.get("hasP1")?.asBoolean ?: false, ro.get("hasP2")?.asBoolean ?: false,
                    ro.get("up")?.asDouble ?: 8.0, ro.get("down")?.asDouble ?: 3.0,
                    ro.get("flip")?.asBoolean ?: false,
                    ro.get("hidden")?.asBoolean ?: false,
                    ro.get("hide")?.asBoolean ?: false,
                )
            } ?: emptyList(),
            schedule = o.getAsJsonObject("schedule")?.let { s ->
                EvScheduleDto(
                    s.get("enabled")?.asBoolean ?: false,
                    s.get("tease")?.asString ?: "",
                    s.get("signup")?.asString ?: "", s.get("checkin")?.asString ?: "",
                    s.get("start")?.asString ?: "", s.get("repeat")?.asString ?: "DAILY",
                    s.get("date")?.asString ?: "",
                    s.getAsJsonArray("days")?.map { it.asInt } ?: emptyList(),
                    s.get("readyMinutes")?.asInt ?: 5,
                    s.get("warnMinutes")?.asInt ?: 2,
                    s.get("problem")?.asString ?: "",
                    s.get("phase")?.asString ?: "",
                    s.get("nextStart")?.asLong ?: 0L,
                    s.get("signups")?.asInt ?: 0,
                    s.get("checkedIn")?.asInt ?: 0)
            },
            bet = o.getAsJsonObject("bet")?.let { b ->
                EvBetDto(
                    b.get("enabled")?.asBoolean ?: false, b.get("currency")?.asString ?: "",
                    b.get("min")?.asLong ?: 0L, b.get("max")?.asLong ?: 0L,
                    b.get("rake")?.asDouble ?: 0.0,
                    b.get("economy")?.asBoolean ?: false)
            },
            rewards = o.getAsJsonArray("rewards")?.map { prize(it.asJsonObject) } ?: emptyList(),
            hunt = o.getAsJsonObject("hunt"),
            team = o.getAsJsonObject("team"),
        )
        menuStamp = System.currentTimeMillis()
    }

    /** Reads one prize row. */
    fun prize(ro: JsonObject): EvPrizeDto =
        EvPrizeDto(ro.get("place")?.asInt ?: 1,
            ro.get("money")?.asLong ?: 0L, ro.get("currency")?.asString ?: "",
            ro.get("species")?.asString ?: "", ro.get("level")?.asInt ?: 50,
            ro.get("label")?.asString ?: "", ro.get("item")?.asString ?: "",
            ro.get("count")?.asInt ?: 1,
            ro.get("alpha")?.asBoolean ?: false, ro.get("alphaChance")?.asInt ?: 0)

    /**
     * Unlike the other menu handlers, this does not touch menuStamp.
     */
    fun onRounds(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // Receive time; also stands in for a row's missing `now`.
        val at = System.currentTimeMillis()
        // Each row stores the server's `now` together with the receive time. When `now` is missing
        // both hold the same value, so the offset between them is zero.
        rounds = o.getAsJsonArray("rounds")?.map { r ->
            val ro = r.asJsonObject
            // When the row has no bet object, every bet field falls back to its default, which
            // gives a disabled bet with zero amounts.
            val b = ro.getAsJsonObject("bet")
            EvRoundDto(
                ro.get("id")?.asString ?: "",
                ro.get("name")?.asString ?: "",
                ro.get("style")?.asString ?: "AIR",
                ro.get("phase")?.asString ?: "",
                ro.get("signupAt")?.asLong ?: 0L,
                ro.get("checkinAt")?.asLong ?: 0L,
                ro.get("startAt")?.asLong ?: 0L,
                ro.get("readyDeadline")?.asLong ?: 0L,
                ro.get("now")?.asLong ?: at,
                at,
                ro.get("signups")?.asInt ?: 0,
                ro.get("checkedIn")?.asInt ?: 0,
                ro.get("slots")?.asInt ?: 0,
                ro.get("rings")?.asInt ?: 0,
                ro.get("hasStand")?.asBoolean ?: false,
                ro.get("mine")?.asBoolean ?: false,
                ro.get("myCheckin")?.asBoolean ?: false,
                ro.get("myStarter")?.asBoolean ?: false,
                ro.get("myReserve")?.asBoolean ?: false,
                ro.get("myReady")?.asBoolean ?: false,
                ro.get("mySlot")?.asInt ?: 0,
                ro.get("refuseReady")?.asString ?: "",
                EvRoundBetDto(b?.get("enabled")?.asBoolean ?: false, b?.get("currency")?.asString ?: "",
                    b?.get("min")?.asLong ?: 0L, b?.get("max")?.asLong ?: 0L,
                    b?.get("rake")?.asDouble ?: 0.0, b?.get("pool")?.asLong ?: 0L,
                    b?.get("racer")?.asBoolean ?: false, b?.get("myOn")?.asString ?: "",
                    b?.get("myAmount")?.asLong ?: 0L),
                ro.getAsJsonArray("people")?.map { p ->
                    val po = p.asJsonObject
                    EvPersonDto(po.get("uuid")?.asString ?: "", po.get("name")?.asString ?: "",
                        po.get("in")?.asBoolean ?: false, po.get("backed")?.asLong ?: 0L)
                } ?: emptyList(),
                ro.getAsJsonArray("prizes")?.map { p ->
                    val po = p.asJsonObject
                    EvRoundPrizeDto(po.get("place")?.asInt ?: 1,
                        po.get("money")?.asLong ?: 0L, po.get("currency")?.asString ?: "",
                        po.get("species")?.asString ?: "", po.get("label")?.asString ?: "",
                        po.get("hasItem")?.asBoolean ?: false)
                } ?: emptyList(),
                ro.get("quick")?.asBoolean ?: false,
            )
        } ?: emptyList()
    }

    /**
     * Each read is wrapped in its own try, so a value of the wrong type gives that field's default
     * instead of failing the whole packet.
     */
    private fun arena(o: JsonObject?): EvArenaDto {
        if (o == null) return EvArenaDto.NONE

        fun n(k: String) = try { o.get(k)?.asDouble ?: 0.0 } catch (e: Exception) { 0.0 }
        fun b(k: String) = try { o.get(k)?.asBoolean ?: false } catch (e: Exception) { false }
        val ha = b("hasA"); val hb = b("hasB"); val on = b("on")
        val ax = n("ax"); val ay = n("ay"); val az = n("az")
        val bx = n("bx"); val by = n("by"); val bz = n("bz")
        val minX = n("minX"); val minY = n("minY"); val minZ = n("minZ")
        val maxX = n("maxX"); val maxY = n("maxY"); val maxZ = n("maxZ")
        val fallY = n("fallY"); val hasFall = b("hasFall")
        val outSec = n("outSec"); val rewind = n("rewindSec")
        val problem = try { o.get("problem")?.asString ?: "" } catch (e: Exception) { "" }
        val mode = try { o.get("mode")?.asString ?: "BOX" } catch (e: Exception) { "BOX" }
        val riseY = n("riseY"); val dropY = n("dropY")
        val cells = try { o.get("cells")?.asInt ?: 0 } catch (e: Exception) { 0 }
        val lapLen = n("lapLen")
        val onPath = try { o.get("onPath")?.asInt ?: 0 } catch (e: Exception) { 0 }
        // hasBoth is true only when both hasA and hasB are. Non-positive outSec, riseY and dropY
        // fall back to 5.0, 24.0 and 6.0; for example outSec 0 becomes 5.0 while 2.5 is kept.
        return EvArenaDto(on, ha, hb, ax, ay, az, bx, by, bz, ha && hb, minX, minY, minZ, maxX, maxY, maxZ, fallY, hasFall,
            if (outSec > 0.0) outSec else 5.0, rewind, problem, mode, if (riseY > 0.0) riseY else 24.0, if (dropY > 0.0) dropY else 6.0, cells, lapLen, onPath)
    }


    /**
     * Reads a grid or spectator position; yaw and pitch are read as floats and default to 0.
     */
    private fun pos(o: JsonObject) = EvGridDto(
        o.get("x")?.asDouble ?: 0.0, o.get("y")?.asDouble ?: 0.0, o.get("z")?.asDouble ?: 0.0,
        o.get("yaw")?.asFloat ?: 0f, o.get("pitch")?.asFloat ?: 0f,
    )

    /** Ring animation packet: plays `anim` on one ring, or with `reset`
     *  drops the animation players of an event's rings. */
    fun onRing(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // The reset branch returns early, so a reset packet never plays an animation or a sound.
        if (o.get("reset")?.asBoolean == true) {
            resetEvent(o.get("event")?.asString ?: "")
            return
        }
        // A packet without a ring id is ignored; the default animation here is "active", unlike
        // onRings.
        val ring = o.get("ring")?.asString ?: return
        val anim = o.get("anim")?.asString ?: "active"
        val elapsed = o.get("elapsed")?.asFloat ?: 0f
        // animOf creates a player if the ring has none yet, so this also works for rings that have
        // never been drawn.
        animOf(ring).playFrom(anim, elapsed)
        // Optional sound id sent with the animation.
        o.get("sound")?.asString?.let { EvUi.playId(it, 1.2f, 0.7f) }
    }

    /** Starts the animations of several rings from one packet, each at its
     *  own `elapsed`. */
    fun onRings(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // A packet without a rings array is ignored, and rows without a ring id are skipped; the
        // default animation here is "active_idle".
        val arr = o.getAsJsonArray("rings") ?: return
        for (r in arr) {
            val ro = r.asJsonObject
            val id = ro.get("ring")?.asString ?: continue
            animOf(id).playFrom(
                ro.get("anim")?.asString ?: "active_idle",
                ro.get("elapsed")?.asFloat ?: 0f,
            )
        }
    }

    /** Drops the animation players of one event's rings; all of them when
     *  the event is unknown. */
    private fun resetEvent(eventId: String) {
        // Looks up the event in the list from the last onState. An empty or unknown id finds
        // nothing, and then every player is cleared.
        val ids = events.firstOrNull { it.id == eventId }?.rings?.map { it.id }
        if (ids == null) { players.clear(); return }   // unknown event → clear all
        for (id in ids) players.remove(id)
    }

    /** Run state for the HUD; IDLE when no run is active. */
    fun onRun(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // Anything other than active=true, including a missing key, resets the run to IDLE.
        if (o.get("active")?.asBoolean != true) { run = EvRunState.IDLE; return }
        run = EvRunState(
            true, o.get("event")?.asString ?: "", o.get("name")?.asString ?: "",
            o.get("index")?.asInt ?: 0, o.get("total")?.asInt ?: 0,
            o.get("finished")?.asBoolean ?: false, o.get("lap")?.asInt ?: 0, o.get("laps")?.asInt ?: 1,
            o.get("remainMs")?.asLong ?: 0L, o.get("startsInMs")?.asLong ?: 0L,
            o.get("ring")?.asString ?: "", o.get("x")?.asDouble ?: 0.0, o.get("y")?.asDouble ?: 0.0, o.get("z")?.asDouble ?: 0.0,
            o.get("trackLen")?.asDouble ?: 0.0, o.get("trackLeft")?.asDouble ?: 0.0, o.get("prog")?.asDouble ?: 0.0,
        )
    }

    /** One event's track, its points sent as "x,y,z;...". */
    fun onTrack(json: String) {
        val o = JsonParser.parseString(json).asJsonObject
        // A packet without an event id changes nothing; a missing step defaults to 4.0.
        val event = o.get("event")?.asString ?: return
        val length = o.get("len")?.asDouble ?: 0.0
        val step = o.get("step")?.asDouble ?: 4.0
        val raw = o.get("pts")?.asString ?: ""
        // An empty answer clears the held track if it is this event's or none.
        if (length <= 0.0 || raw.isBlank()) {
            // An empty answer for another event keeps the held track. Example: while holding event
            // "a", an empty answer for "b" leaves "a" in place.
            if (track.eventId == event || track.eventId.isEmpty())
                track = EvTrackDto.NONE
            return
        }
        val pts = ArrayList<DoubleArray>()
        // Malformed points are skipped one by one; if every point is skipped, the track is still
        // stored with an empty point array.
        for (p in raw.split(';')) {
            if (p.isEmpty()) continue
            val c = p.split(',')
            if (c.size < 3) continue
            val x = c[0].toDoubleOrNull() ?: continue
            val y = c[1].toDoubleOrNull() ?: continue
            val z = c[2].toDoubleOrNull() ?: continue
            pts.add(doubleArrayOf(x, y, z))
        }
        track = EvTrackDto(event, length, step, pts.toTypedArray())
    }

    /** `track_req` for an event: at most one ask every 3 s, and every 15 s
     *  for the track already held. */
    fun requestTrack(id: String) {
        // The window is shared across ids. Example: ask "a" at t=0; a request for "b" at t=2000 is
        // dropped and one at t=4000 is sent. If "b"'s track then arrives and is held, another
        // request for "b" waits until t=19000; if it never arrives, the 3 s window applies again.
        if (id.isBlank()) return
        val now = System.currentTimeMillis()
        if (track.eventId == id && now - trackAsked < 15_000L) return
        if (now - trackAsked < 3_000L) return
        // The time is recorded before sending, so a send that returns false still starts the
        // waiting window.
        trackAsked = now
        simple("track_req", "id" to id)
    }

    // send
    fun send(action: String, json: String = "{}"): Boolean {
        return try {
            // Returns false quietly, with no log, when the action channel is not open.
            if (!ClientPlayNetworking.canSend(EvActionPayload.ID)) return false
            // Long payloads are measured and refused when too large to send.
            if (json.length > 10_000) {
                val bytes = json.toByteArray(Charsets.UTF_8).size + action.length + 8
                if (bytes > MAX_C2S_BYTES) {
                    logger.error("[Event] '$action' is ${bytes / 1024} KB — NOT sent (it would disconnect you)")
                    return false
                }
            }
            ClientPlayNetworking.send(EvActionPayload(action, json))
            true
        } catch (e: Exception) {
            // Any exception from sending is logged and turned into false.
            logger.error("[Event] send '$action' failed: ${e.message}"); false
        }
    }

    /**
     * Id pairs are added first, then field and value, so an id named "field" or "value" gets
     * overwritten. Booleans and numbers keep their JSON type and anything else is sent as its
     * toString(). Example: set(a, "laps", 3, "id" to "e1") sends
     * {"id":"e1","field":"laps","value":3}.
     */
    fun set(action: String, field: String, value: Any, vararg ids: Pair<String, String>): Boolean {
        val o = com.google.gson.JsonObject()
        for ((k, v) in ids) o.addProperty(k, v)
        o.addProperty("field", field)
        when (value) {
            is Boolean -> o.addProperty("value", value)
            is Number -> o.addProperty("value", value)
            else -> o.addProperty("value", value.toString())
        }
        return send(action, o.toString())
    }

    /**
     * Uses the same typing as set; a repeated key keeps the last value because addProperty
     * replaces it.
     */
    fun simple(action: String, vararg ids: Pair<String, Any>): Boolean {
        val o = com.google.gson.JsonObject()
        for ((k, v) in ids) when (v) {
            is Boolean -> o.addProperty(k, v)
            is Number -> o.addProperty(k, v)
            else -> o.addProperty(k, v.toString())
        }
        return send(action, o.toString())
    }

    /**
     * Releases each baked model before the maps are emptied. The render distances, maxRendered,
     * the render switches and menuStamp keep their values.
     */
    fun clear() {
        for (m in baked.values) try { m.release() } catch (_: Exception) {}
        baked.clear(); manifest.clear(); requested.clear(); failed.clear(); incoming.clear(); players.clear()
        events = emptyList(); models = emptyList()
        menuEvents = emptyList(); menuTypes = emptyList(); worlds = emptyList(); rounds = emptyList(); detail = null
        run = EvRunState.IDLE; cfg = com.google.gson.JsonObject(); isOp = false
        showGate = false; debugHud = false; playerView = false; editMode = false
        tool = ""; toolEvent = ""; toolRing = ""; arenaShow = ""
        track = EvTrackDto.NONE; trackAsked = 0L
        paintCells.clear(); paintEvent = ""; paintTotal = 0
        // The controllers are reset after the state fields, so they see the emptied state.
        EvEditController.cancelAll()
        EvPaintController.cancelAll()
        EvTbClient.clear()
        EvView.clear()
    }
}
