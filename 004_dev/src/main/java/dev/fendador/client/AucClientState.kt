/*
 * Keeps a client-side cache of auction state that the server sends as JSON, and sends player
 * actions back. Each on* handler parses with Gson and silently ignores input it cannot parse. It
 * then replaces null fields with defaults, swaps in the whole new object and increments stamp so
 * readers can notice the change. onBoard sets the clock offset used by serverNow, and onDetail
 * reads board.you, so a detail lot only gets its mine and leading flags once a board has arrived.
 * Outgoing actions all go through send, which wraps an action name and a JSON body in
 * AucActionPayload and swallows any failure.
 */
package dev.fendador.client

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.fendador.network.AucActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_8710

/** 클라가 들고 있을 상태의 미러. 서버가 정본, 이건 표시용 캐시다. */
@Environment(EnvType.CLIENT)
object AucClientState {

    private val gson = Gson()

    /**
     * Replaced wholesale by onBoard only after the new object is fully patched, so readers never
     * see a half-normalized board.
     */
    @Volatile var board: Board = Board()
        private set

    @Volatile var listInfo: ListInfo = ListInfo()
        private set

    @Volatile var party: List<PartySlot> = emptyList()
        private set

    /** 수령함 — 아직 찾아가지 않은 옥션. */
    @Volatile var claims: List<Lot> = emptyList()
        private set

    /** 연 물건의 상세 — 입찰 이력 포함. */
    @Volatile var detail: Detail? = null
        private set

    @Volatile var adminJson: String = ""
        private set

    /** 상태가 들어올 때마다 올라가는 스탬프. */
    @Volatile var stamp: Long = 0L
        private set

    /**
     * Server time minus local time at the last board; clear resets it to zero.
     */
    @Volatile private var clockOffset: Long = 0L

    /** 서버 시각 추정. */
    fun serverNow(): Long = System.currentTimeMillis() + clockOffset
    /**
     * Gson can write null into the field despite the default, hence the fallback.
     */
    fun currency(): String = board.currency ?: ":pokedollar:"

    // ───────── 수신 ─────────

    fun onBoard(json: String) {
        // Bad JSON, or JSON that decodes to null, leaves the previous board and stamp untouched.
        val b = runCatching { gson.fromJson(json, Board::class.java) }.getOrNull() ?: return
        if (b.lots == null) b.lots = emptyList()
        if (b.currency == null) b.currency = ":pokedollar:"

        // 같은 옥션이 두 번 올라가지 않게 id로 걸러 합친다.
        val topUp = b.extra.orEmpty()
        if (topUp.isNotEmpty()) {
            val known = b.lots!!.mapNotNull { it.id }.toHashSet()
            b.lots = b.lots!! + topUp.filter { it.id != null && known.add(it.id!!) }
        }
        // Merged entries now live in lots, so extra is emptied.
        b.extra = emptyList()
        val me = b.you.orEmpty()
        // normalize runs first so the uuid comparisons never meet null; if board.you is empty, no
        // lot is marked mine or leading.
        for (lot in b.lots!!) {
            normalize(lot)
            lot.mine = me.isNotEmpty() && me.equals(lot.sellerUuid.orEmpty(), ignoreCase = true)
            lot.leading = me.isNotEmpty() && me.equals(lot.bidderUuid.orEmpty(), ignoreCase = true)
        }
        // Example: server now 1_000_500 and local clock 1_000_000 give an offset of 500, which
        // serverNow adds to the local time.
        clockOffset = b.now - System.currentTimeMillis()
        board = b
        stamp++
    }

    fun onListInfo(json: String) {
        val i = runCatching { gson.fromJson(json, ListInfo::class.java) }.getOrNull() ?: return
        if (i.durations == null) i.durations = emptyList()
        if (i.tier == null) i.tier = ""
        if (i.currency == null) i.currency = ":pokedollar:"
        // Zero or negative values become defaults: 5 minutes and an increment cap of 10,000,000.
        if (i.minCustomMinutes <= 0) i.minCustomMinutes = 5
        if (i.maxIncrement <= 0) i.maxIncrement = 10_000_000.0
        listInfo = i
        stamp++
    }

    fun onParty(json: String) {
        // The TypeToken keeps the element type that a plain List class would lose, so Gson builds
        // PartySlot objects instead of maps.
        val type = object : TypeToken<List<PartySlot>>() {}.type
        val p = runCatching { gson.fromJson<List<PartySlot>>(json, type) }.getOrNull() ?: return
        for (s in p) {
            if (s.name == null) s.name = ""
            if (s.icon == null) s.icon = ""
            if (s.ivs == null) s.ivs = emptyList()
            if (s.evs == null) s.evs = emptyList()
            if (s.nature == null) s.nature = ""
            if (s.ability == null) s.ability = ""
            if (s.gender == null) s.gender = ""
            if (s.types == null) s.types = ""
        }
        party = p
        stamp++
    }

    fun onClaims(json: String) {
        val type = object : TypeToken<List<Lot>>() {}.type
        val c = runCatching { gson.fromJson<List<Lot>>(json, type) }.getOrNull() ?: return
        for (l in c) {
            normalize(l)
            // Claim lots are never compared with the player's uuid; both flags are forced false.
            l.mine = false
            l.leading = false
        }
        claims = c
        stamp++
    }

    fun onDetail(json: String) {
        val d = runCatching { gson.fromJson(json, Detail::class.java) }.getOrNull() ?: return
        d.lot?.let {
            normalize(it)
            // Uses the uuid from the latest board, so this depends on onBoard having run earlier.
            val me = board.you.orEmpty()
            it.mine = me.isNotEmpty() && me.equals(it.sellerUuid.orEmpty(), ignoreCase = true)
            it.leading = me.isNotEmpty() && me.equals(it.bidderUuid.orEmpty(), ignoreCase = true)
        }
        if (d.history == null) d.history = emptyList()
        for (h in d.history!!) if (h.name == null) h.name = ""
        detail = d
        stamp++
    }

    /**
     * Stored as the raw string without parsing, so it is kept even when it is malformed.
     */
    fun onAdminConfig(json: String) {
        adminJson = json
        stamp++
    }

    private fun normalize(l: Lot) {
        if (l.id == null) l.id = ""
        if (l.seller == null) l.seller = ""
        if (l.sellerUuid == null) l.sellerUuid = ""
        if (l.bidderUuid == null) l.bidderUuid = ""
        if (l.name == null) l.name = ""
        if (l.nature == null) l.nature = ""
        if (l.ability == null) l.ability = ""
        if (l.gender == null) l.gender = ""
        if (l.types == null) l.types = ""
        if (l.itemId == null) l.itemId = ""
        if (l.icon == null) l.icon = ""
        if (l.bidder == null) l.bidder = ""
        if (l.ivs == null) l.ivs = emptyList()
        if (l.evs == null) l.evs = emptyList()
    }

    fun clear() {
        // Resets every cached value, and stamp still increments so watchers redraw the empty
        // state.
        board = Board(); listInfo = ListInfo(); party = emptyList(); claims = emptyList(); detail = null; adminJson = ""
        clockOffset = 0; stamp++
    }

    // ───────── 송신 ─────────

    /** 액션을 서버로 보낸다. 보내다 실패하면 조용히 넘어간다. */
    fun send(action: String, json: String = "{}") {
        // Catching Throwable also covers sending while no connection is available.
        try { ClientPlayNetworking.send(AucActionPayload.of(action, json)) } catch (_: Throwable) {}
    }

    /**
     * Double quotes are removed from the id before it is placed inside the JSON string, so an id
     * a"b is sent as {"id":"ab"}.
     */
    fun sendId(action: String, id: String) =
        send(action, """{"id":"${id.replace("\"", "")}"}""")

    fun sendClose() = send("close")

    fun requestBoard() = send("board")
    fun requestClaims() = send("claims")
    fun requestParty() = send("party")
    fun requestListInfo() = send("listinfo")
    fun requestDetail(id: String) = sendId("detail", id)
    /**
     * The amount is written as a bare JSON number.
     */
    fun bid(id: String, amount: Long) = send("bid", """{"id":"${id.replace("\"", "")}","amount":$amount}""")
    fun buyout(id: String) = sendId("buyout", id)
    fun cancel(id: String) = sendId("cancel", id)
    fun claim(id: String) = sendId("claim", id)
    fun adminRemove(id: String) = sendId("admin_remove", id)

    /**
     * Returns a fragment without braces for the callers to embed. hours is only set for whole
     * hours, so 120 minutes gives 2 and 90 gives 0.
     */
    private fun terms(start: Long, buyout: Long, minutes: Int, increment: Long, asServer: Boolean): String {
        val hours = if (minutes % 60 == 0) minutes / 60 else 0
        return """"start":$start,"buyout":$buyout,"minutes":$minutes,"hours":$hours,"inc":$increment,"asServer":$asServer"""
    }

    fun listPokemon(slot: Int, start: Long, buyout: Long, minutes: Int, increment: Long, asServer: Boolean) =
        send("list_pokemon", "{\"slot\":$slot,${terms(start, buyout, minutes, increment, asServer)}}")

    /**
     * The name goes through gson.toJson, so it arrives quoted and escaped, unlike ids.
     */
    fun listItem(slot: Int, amount: Int, name: String, start: Long, buyout: Long, minutes: Int, increment: Long, asServer: Boolean) =
        send("list_item", "{\"slot\":$slot,\"amount\":$amount,\"name\":${gson.toJson(name)},${terms(start, buyout, minutes, increment, asServer)}}")

    // ───────── 미러 타입 — 필드명이 서버 JSON과 같아야 한다 ─────────

    @Environment(EnvType.CLIENT)
    class Board {
        // Compared with System.currentTimeMillis in onBoard to set the clock offset.
        var now: Long = 0
        var currency: String? = ":pokedollar:"
        var economy: Boolean = true
        var you: String? = ""
        var lots: List<Lot>? = emptyList()
        // 로트 목록에 덧붙일 추가 옥션. 이미 있는 id는 건너뛴다.
        var extra: List<Lot>? = emptyList()
        var truncated = 0
    }

    /**
     * Field names must match the server JSON. Nullable strings exist because Gson can store null
     * in them, and normalize replaces those nulls with empty values.
     */
    @Environment(EnvType.CLIENT)
    class Lot {
        var id: String? = ""
        var seq = 0L
        var seller: String? = ""
        var serverLot = false
        var sellerUuid: String? = ""
        var bidderUuid: String? = ""

        /**
         * Transient keeps Gson from reading or writing these flags; they are computed locally from
         * the uuids.
         */
        @Transient var mine = false
        @Transient var leading = false

        var isPokemon = false
        var name: String? = ""
        var level = 0
        var shiny = false
        var nature: String? = ""
        var ability: String? = ""
        var gender: String? = ""
        var types: String? = ""
        var friendship = 0
        var ivs: List<Int>? = emptyList()
        var evs: List<Int>? = emptyList()
        var unbreed = false

        var itemId: String? = ""
        var count = 0
        var icon: String? = ""

        var startPrice = 0.0
        var bid = 0.0
        var bidder: String? = ""
        var bidCount = 0
        var buyout = 0.0
        var nextBid = 0.0
        var endAt = 0L
        // 세금률(%).
        var taxPercent = 0.0

        /**
         * Counts IVs at 31 or above, so [31, 31, 0, 31, 20, 31] gives 4.
         */
        val perfectIvs: Int get() = ivs.orEmpty().count { it >= 31 }
        val hasBid: Boolean get() = bid > 0
        /**
         * Shows the current bid once any bid above zero exists, and otherwise the start price.
         */
        val price: Double get() = if (hasBid) bid else startPrice
    }

    @Environment(EnvType.CLIENT)
    class PartySlot {
        /**
         * onParty fills the nullable strings and lists of each slot after parsing.
         */
        var slot = 0
        var empty = true
        var name: String? = ""
        var level = 0
        var shiny = false
        var icon: String? = ""
        var battling = false
        var ivs: List<Int>? = emptyList()
        var evs: List<Int>? = emptyList()
        var nature: String? = ""
        var ability: String? = ""
        var gender: String? = ""
        var floor = 0.0
        var types: String? = ""
    }

    /** 리스트 등록 조건 — 서버가 보내준다. */
    @Environment(EnvType.CLIENT)
    class ListInfo {
        /**
         * onListInfo replaces null strings and lists and non-positive limits after parsing, so the
         * screens can read these values directly.
         */
        var isAdmin = false
        var tier: String? = ""
        var quota = 0
        var used = 0
        var premiumExtra = 0
        var maxHours = 24
        var durations: List<Int>? = emptyList()
        var allowCustomDuration = false
        var minCustomMinutes = 5
        var allowCustomIncrement = false
        var maxIncrement = 0.0
        var feePercent = 0.0
        var feeMin = 0.0
        var taxPercent = 0.0
        var canBuyout = true
        var canServerLot = false
        var minStart = 0.0
        var maxPrice = 0.0
        var incPercent = 0.0
        var incMin = 0.0
        var antiSnipeSeconds = 0
        var currency: String? = ":pokedollar:"
    }

    @Environment(EnvType.CLIENT)
    class Detail {
        /**
         * May be null, in which case onDetail skips normalizing and flagging it.
         */
        var lot: Lot? = null
        var history: List<HistoryRow>? = emptyList()
    }

    @Environment(EnvType.CLIENT)
    class HistoryRow {
        /**
         * onDetail replaces a null name with an empty string.
         */
        var name: String? = ""
        var amount = 0.0
        var at = 0L
        var buyout = false
    }
}
