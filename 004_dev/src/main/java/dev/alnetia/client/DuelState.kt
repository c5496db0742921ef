/*
 * Keeps the client's copy of the duel data the server sends as JSON. apply parses one snapshot
 * into the volatile fields, replacing every list wholesale, and then stamps the arrival time and
 * bumps revision. The countdown helpers count on from the timestamps apply records, so their
 * results only move forward once a snapshot has arrived. Outgoing requests go the other way,
 * through send, as an action name plus pipe-joined arguments. The remaining helpers format numbers
 * and durations for display.
 */
package dev.alnetia.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.alnetia.network.DuelActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * The client-side mirror of the duel state. The server pushes snapshots that
 * `apply` reads; each applied snapshot bumps `revision`.
 */
@Environment(EnvType.CLIENT)
object DuelState {
    /**
     * Used only to decode the "select" object into DuelSelectView; every other field is read by
     * hand.
     */
    private val GSON = Gson()

    @Volatile var op: Boolean = false
    @Volatile var symbol: String = ""
    /**
     * balance and owed become 0 on any snapshot that lacks the key.
     */
    @Volatile var balance: Long = 0
    @Volatile var owed: Long = 0
    // Server capability flags.
    @Volatile var economy: Boolean = true
    /**
     * apply also falls back to true when the key is missing, so a snapshot without these flags
     * reports the feature as available.
     */
    @Volatile var cobblemon: Boolean = true
    @Volatile var opac: Boolean = false
    // Server-side rules, read-only here:
    @Volatile var taxPercent: Int = 0
    @Volatile var pvpTimer: Int = 5
    @Volatile var pvpPrep: Int = 10
    @Volatile var pokeTimer: Int = 5
    @Volatile var pokePrep: Int = 10
    @Volatile var announce: Boolean = true
    @Volatile var battleLevel: Int = 50
    @Volatile var wins: Int = 0
    @Volatile var losses: Int = 0
    @Volatile var profit: Long = 0
    @Volatile var minWager: Long = 0
    @Volatile var maxWager: Long = 0
    /**
     * treasury and matchSound become "" on any snapshot that omits them.
     */
    @Volatile var treasury: String = ""
    @Volatile var matchSound: String = ""
    @Volatile var presets: List<Long> = emptyList()  // wager presets
    @Volatile var rooms: List<DuelRoomView> = emptyList()
    @Volatile var myRoom: DuelRoomView? = null
    @Volatile var modes: List<DuelModeView> = emptyList()
    @Volatile var formats: List<DuelFormatView> = emptyList()
    @Volatile var arenas: List<DuelArenaView> = emptyList()
    @Volatile var kit: List<String> = emptyList()
    @Volatile var partySize: Int = -1  // -1 when the server sends none
    @Volatile var teamBlock: List<String> = emptyList()
    @Volatile var busy: List<String> = emptyList()
    // Live selection window (null when not picking).
    @Volatile var select: DuelSelectView? = null
    // When the current selection arrived, for its countdown.
    @Volatile var selectAt: Long = 0L
    // Bumped on every applied snapshot.
    @Volatile var revision: Int = 0
    // When the last snapshot arrived; queued-room wait clocks count on from it.
    @Volatile var pushedAt: Long = 0L

    /**
     * Whole seconds are truncated, e.g. a 30-second window that arrived 12.9s ago gives gone=12
     * and returns 18. It never goes below 0, and it returns 0 when nothing is being selected.
     */
    fun selectSecondsLeft(): Long {
        val s = select ?: return 0
        val gone = (System.currentTimeMillis() - selectAt) / 1000
        return (s.seconds - gone).coerceAtLeast(0)
    }

    /** A queued room's wait, interpolated to now (0 when it isn't queued). */
    fun queueSeconds(r: DuelRoomView): Long {
        if (!r.queued) return 0
        // pushedAt of 0 means no snapshot since start or clear, so no elapsed time is added. For
        // example, queueWait 40 pushed 25s ago returns 65.
        val gone = if (pushedAt == 0L) 0L else (System.currentTimeMillis() - pushedAt) / 1000
        return (r.queueWait + gone).coerceAtLeast(0)
    }

    /** Formats seconds as m:ss. */
    fun clock(s: Long) = "%d:%02d".format(s / 60, s % 60)

    /**
     * Symbol, the capability flags, the rule values, the stats, treasury, matchSound and revision
     * are left as they are. Only lists, money, op, the selection and the timestamps reset.
     */
    fun clear() {
        rooms = emptyList(); myRoom = null; formats = emptyList(); arenas = emptyList()
        kit = emptyList(); presets = emptyList(); modes = emptyList()
        balance = 0; owed = 0; op = false
        select = null; selectAt = 0
        pushedAt = 0
        partySize = -1; teamBlock = emptyList(); busy = emptyList()
    }

    /** Applies a snapshot. JSON that doesn't parse to an object is ignored. */
    fun apply(json: String) {
        // On unparseable or non-object JSON it returns before any assignment, so the old state and
        // revision remain.
        val o = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return
        // A missing key takes the default. A key that is present but not convertible, including an
        // explicit JSON null, throws out of apply, and fields assigned earlier stay updated.
        op = applyBool(o, "op"); symbol = applyStr(o, "symbol", "")
        balance = applyLong(o, "balance"); owed = applyLong(o, "owed")
        economy = applyBool(o, "economy", true); cobblemon = applyBool(o, "cobblemon", true)
        opac = applyBool(o, "opac")
        taxPercent = applyInt(o, "taxPercent")
        pvpTimer = applyInt(o, "pvpTimer", 5); pvpPrep = applyInt(o, "pvpPrep", 10)
        pokeTimer = applyInt(o, "pokeTimer", 5); pokePrep = applyInt(o, "pokePrep", 10)
        announce = applyBool(o, "announce", true)
        battleLevel = applyInt(o, "battleLevel", 50)
        wins = applyInt(o, "wins"); losses = applyInt(o, "losses")
        profit = applyLong(o, "profit")
        minWager = applyLong(o, "minWager"); maxWager = applyLong(o, "maxWager")
        treasury = applyStr(o, "treasury")
        matchSound = applyStr(o, "matchSound")
        // Missing keys fall back to their defaults.
        partySize = applyInt(o, "partySize", -1)
        // getAsJsonArray yields null for an absent key, which turns into an empty list.
        teamBlock = o.getAsJsonArray("teamBlock")?.map { it.asString } ?: emptyList()
        busy = o.getAsJsonArray("busy")?.map { it.asString } ?: emptyList()
        presets = o.getAsJsonArray("presets")?.map { it.asLong } ?: emptyList()
        // mapNotNull drops rooms that room() rejects. An element that is not an object still
        // throws here, because asJsonObject runs outside room's runCatching.
        rooms = o.getAsJsonArray("rooms")?.mapNotNull { room(it.asJsonObject) } ?: emptyList()
        // A myRoom that is present but malformed becomes null through room().
        myRoom = if (o.has("myRoom")) room(o.getAsJsonObject("myRoom")) else null
        // id, name and ready are required, and free, arenas and queue default to 0. Nothing here
        // catches a failure, so a bad mode aborts the rest of apply.
        modes = o.getAsJsonArray("modes")?.map {
            val m = it.asJsonObject
            DuelModeView(
                m.get("id").asString, m.get("name").asString, m.get("ready").asBoolean,
                m.get("free")?.asInt ?: 0, m.get("arenas")?.asInt ?: 0,
                m.get("queue")?.asInt ?: 0
            )
        } ?: emptyList()
        formats = o.getAsJsonArray("formats")?.map {
            val f = it.asJsonObject
            // Each limits entry is copied as an Int. A format without limits gets an empty map.
            val limits = HashMap<String, Int>()
            f.getAsJsonObject("limits")?.entrySet()?.forEach { (k, v) -> limits[k] = v.asInt }
            DuelFormatView(
                f.get("id").asString, f.get("name").asString,
                f.getAsJsonArray("tip")?.map { t -> t.asString } ?: emptyList(),
                limits,
                f.getAsJsonArray("bannedSpecies")?.map { s -> s.asString } ?: emptyList(),
                f.getAsJsonArray("bannedForms")?.map { s -> s.asString } ?: emptyList(),
                f.getAsJsonArray("bannedItems")?.map { s -> s.asString } ?: emptyList(),
                f.getAsJsonArray("block")?.map { s -> s.asString } ?: emptyList(),
                f.get("banMega")?.asBoolean ?: false, f.get("banTera")?.asBoolean ?: false,
                f.get("banGmax")?.asBoolean ?: false, f.get("banZmove")?.asBoolean ?: false
            )
        } ?: emptyList()
        // name, type, ready, aSet and bSet are required. dim and pos default to "", and busy
        // defaults to false.
        arenas = o.getAsJsonArray("arenas")?.map {
            val a = it.asJsonObject
            DuelArenaView(
                a.get("name").asString, a.get("type").asString, a.get("ready").asBoolean,
                a.get("aSet").asBoolean, a.get("bSet").asBoolean,
                a.get("dim")?.asString ?: "", a.get("pos")?.asString ?: "",
                a.get("busy")?.asBoolean ?: false
            )
        } ?: emptyList()
        kit = o.getAsJsonArray("kit")?.map { it.asString } ?: emptyList()
        // A selection that fails to parse counts as none.
        select = if (o.has("select")) runCatching {
            GSON.fromJson(o.getAsJsonObject("select"), DuelSelectView::class.java)
        }.getOrNull() else null
        // selectAt only moves when a selection exists. A stale value is harmless because
        // selectSecondsLeft returns 0 without a selection.
        if (select != null) selectAt = System.currentTimeMillis()
        // Stamped on each applied snapshot because the queueWait values are measured as of this
        // push.
        pushedAt = System.currentTimeMillis()
        // Incremented after all fields are assigned, so a reader that polls revision and sees the
        // change can re-read the fields.
        revision++
    }

    /**
     * id, mode, modeName, state, wager, host, mine, isHost and prize are required. A missing or
     * ill-typed one makes the whole room null. battleType defaults to "SINGLE" and teamSize to 4.
     */
    private fun room(o: JsonObject): DuelRoomView? = runCatching {
        DuelRoomView(
            o.get("id").asString, o.get("mode").asString, o.get("modeName").asString,
            o.get("state").asString, o.get("wager").asLong, o.get("host").asString,
            o.get("challenger")?.asString ?: "", o.get("format")?.asString ?: "",
            o.get("mine").asBoolean, o.get("isHost").asBoolean, o.get("prize").asLong,
            o.get("prep")?.asBoolean ?: false,
            battleType = o.get("battleType")?.asString ?: "SINGLE",
            teamSize = o.get("teamSize")?.asInt ?: 4,
            block = o.getAsJsonArray("block")?.map { it.asString } ?: emptyList(),
            queuePos = o.get("queuePos")?.asInt ?: 0,
            queueWait = o.get("queueWait")?.asLong ?: 0,
            willQueue = o.get("willQueue")?.asBoolean ?: false
        )
    }.getOrNull()

    /**
     * send("join", "r1", "500") sends action "join" with "r1|500". Any exception from sending is
     * swallowed.
     */
    fun send(action: String, vararg args: String) {
        runCatching {
            ClientPlayNetworking.send(DuelActionPayload(action, args.joinToString("|")))
        }
    }

    /**
     * Grouping follows the default locale, e.g. 1234567 gives "1,234,567" in English.
     */
    fun money(n: Long): String = "%,d".format(n)

    /** Formats seconds as "45s", "2m" or "2m 5s". */
    fun clockText(seconds: Int): String = when {
        // Negative input also lands here, e.g. -5 gives "-5s".
        seconds < 60 -> "${seconds}s"
        seconds % 60 == 0 -> "${seconds / 60}m"
        else -> "${seconds / 60}m ${seconds % 60}s"
    }

    /** A money figure followed by the currency symbol. */
    fun cash(n: Long): String = "${money(n)}${symbol}"

    /**
     * o.has is true even for an explicit JSON null, whose accessor then throws rather than
     * returning d.
     */
    private fun applyStr(o: JsonObject, k: String, d: String = ""): String =
        if (o.has(k)) o.get(k).asString else d

    /**
     * With the default d = 0, a missing count and a sent zero look the same to callers.
     */
    private fun applyLong(o: JsonObject, k: String, d: Long = 0): Long =
        if (o.has(k)) o.get(k).asLong else d

    private fun applyInt(o: JsonObject, k: String, d: Int = 0): Int =
        if (o.has(k)) o.get(k).asInt else d

    /**
     * Without an explicit d a missing flag reads as false, which is how op and opac behave.
     */
    private fun applyBool(o: JsonObject, k: String, d: Boolean = false): Boolean =
        if (o.has(k)) o.get(k).asBoolean else d
}
