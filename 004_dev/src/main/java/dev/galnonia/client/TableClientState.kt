package dev.galnonia.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.galnonia.game.BetSpot
import dev.galnonia.game.Slot
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338

/**
 * Baccarat table state mirrored from the server. Everything the screens draw
 * comes from here. Card-animation timestamps are recorded when a reveal arrives.
 */
@Environment(EnvType.CLIENT)
object TableClientState {

    /** One placed bet as drawn on the felt (an opponent's mine=false). */
    class BetView(val seat: Int, val spot: BetSpot, val amount: Long, val mine: Boolean)

    /** A drawn owner-layout spot: its display name, payout from the server. */
    class SpotLabel(val name: String, val mult: String, val min: Long, val max: Long)

    /** A placed card. [dealtAt] starts its arc; [revealAt] 0 = still face-down. */
    class CardView(
        var card: Int = -1,
        var dealtAt: Long = 0L,
        var revealAt: Long = 0L,
    ) { val revealed get() = card >= 0 && revealAt > 0L }

    class Table(val pos: class_2338) {
        var phase: String = "IDLE"
        var endsAt: Long = 0L
        var clockSkew: Long = 0L
        var seat: Int = 0
        var balance: Long = 0L
        var symbol: String = ":pokedollar:"
        var result: String = ""
        var bets: List<BetView> = emptyList()
        var history: List<Char> = emptyList()
        var screenOpacity: Double = 0.35
        var maxChips: Int = 40
        /** Live hand tallies for the score readouts; -1 = not yet revealed. */
        var playerTotal: Int = -1
        var bankerTotal: Int = -1
        /** Owner-set per-spot name+payout (owner-designed layout); empty until synced. */
        var labels: Map<BetSpot, SpotLabel> = emptyMap()
        val cards = LinkedHashMap<Slot, CardView>()

        /** Set when the deal cue plays, so the render layer can time the shoe. */
        var animName: String = ""
        var animAt: Long = 0L

        /** Seconds left in the bet/settle window, computed off the server clock. */
        fun secondsLeft(): Int {
            // An endsAt of 0 or less means no running window.
            if (endsAt <= 0L) return 0
            val ms = endsAt - (System.currentTimeMillis() + clockSkew)
            // Rounds up so the readout shows 1 until the deadline passes. For example, 1,001 ms
            // gives 2 and 1 ms gives 1; a past deadline clamps to 0.
            return ((ms + 999L) / 1000L).toInt().coerceAtLeast(0)
        }

        /** Total staked on [spot] from this client's seat. */
        fun totalOn(spot: BetSpot): Long =
            bets.filter { it.seat == seat && it.spot == spot }.sumOf { it.amount }

        /** My committed stake on [spot]. */
        fun mineOn(spot: BetSpot): Long = bets.filter { it.mine && it.spot == spot }.sumOf { it.amount }
    }

    private val tables = HashMap<class_2338, Table>()

    fun get(pos: class_2338): Table? = tables[pos]

    fun reset() { tables.clear() }

    // ---- server sync ----

    fun onTable(json: String) {
        val o = try { JsonParser.parseString(json).asJsonObject } catch (_: Exception) { return }
        val pos = posOf(o) ?: return
        val t = tables.getOrPut(pos) { Table(pos) }
        t.phase = o.get("phase")?.asString ?: "IDLE"
        t.endsAt = o.get("endsAt")?.asLong ?: 0L
        // Skew is server time minus local time, so local time plus skew approximates the server
        // clock. With now=10,000 and local 9,700 the skew is 300. Without "now" the previous skew
        // is kept.
        o.get("now")?.let { t.clockSkew = it.asLong - System.currentTimeMillis() }
        t.seat = o.get("seat")?.asInt ?: 0
        t.balance = o.get("balance")?.asLong ?: 0L
        t.symbol = o.get("symbol")?.asString ?: ":pokedollar:"
        t.result = o.get("result")?.asString ?: ""
        t.screenOpacity = o.get("screenOpacity")?.asDouble ?: 0.35
        t.maxChips = o.get("maxChips")?.asInt ?: 40

        val bets = ArrayList<BetView>()
        o.getAsJsonArray("bets")?.forEach { e ->
            val b = try { e.asJsonObject } catch (_: Exception) { return@forEach }
            // Bets with an unknown spot suffix are dropped rather than shown under a default spot.
            val spot = BetSpot.bySuffix(b.get("spot")?.asString ?: "") ?: return@forEach
            bets.add(BetView(b.get("seat")?.asInt ?: 0, spot, b.get("amount")?.asLong ?: 0L, b.get("mine")?.asBoolean ?: false))
        }
        t.bets = bets

        val seen = HashSet<Slot>()
        o.getAsJsonArray("cards")?.forEach { e ->
            val c = try { e.asJsonObject } catch (_: Exception) { return@forEach }
            val slot = slotOf(c.get("slot")?.asString ?: "") ?: return@forEach
            seen.add(slot)
            // A card first seen in a sync gets dealtAt set to now, so it still animates in when no
            // deal step arrived.
            val cv = t.cards.getOrPut(slot) { CardView(dealtAt = System.currentTimeMillis()) }
            if (c.has("card")) {
                val v = c.get("card").asInt
                // Only a changed value starts a reveal; resending the same card every sync leaves
                // its timestamps alone, so the flip animation doesn't restart.
                if (cv.card != v) {
                    cv.card = v
                    // A card already revealed keeps its first reveal time even if its value
                    // changes, so the flip isn't replayed.
                    if (cv.revealAt == 0L) cv.revealAt = System.currentTimeMillis()
                }
            }
        }
        // Slots the server no longer lists are dropped, which clears the felt between rounds; a
        // missing "cards" array removes every card.
        t.cards.keys.retainAll(seen)
        // Totals reset every sync, so an absent "totals" object shows both hands as unrevealed.
        t.playerTotal = -1; t.bankerTotal = -1
        o.getAsJsonObject("totals")?.let {
            t.playerTotal = it.get("player")?.asInt ?: -1
            t.bankerTotal = it.get("banker")?.asInt ?: -1
        }

        // Owner-set spot names/payouts; the current set is only replaced when the server sent any.
        val labels = LinkedHashMap<BetSpot, SpotLabel>()
        o.getAsJsonArray("spots")?.forEach { e ->
            val s = try { e.asJsonObject } catch (_: Exception) { return@forEach }
            val spot = BetSpot.bySuffix(s.get("id")?.asString ?: "") ?: return@forEach
            labels[spot] = SpotLabel(
                s.get("name")?.asString ?: spot.thai,
                s.get("mult")?.asString ?: "",
                s.get("min")?.asLong ?: 0L,
                s.get("max")?.asLong ?: 0L,
            )
        }
        // An empty or missing "spots" array keeps the previous labels rather than blanking the
        // layout.
        if (labels.isNotEmpty()) t.labels = labels

        val hist = ArrayList<Char>()
        // Only the first character of each entry is kept; empty or non-string entries are skipped.
        o.getAsJsonArray("history")?.forEach { e -> runCatching { e.asString.firstOrNull()?.let(hist::add) } }
        t.history = hist
    }

    /**
     * A deal or reveal event ({@code {x,y,z,kind,slots:[{slot,card},…]}}).
     */
    fun onStep(json: String) {
        val o = try { JsonParser.parseString(json).asJsonObject } catch (_: Exception) { return }
        val pos = posOf(o) ?: return
        val t = tables.getOrPut(pos) { Table(pos) }
        // A step without "kind" is ignored, but the table entry is still created above.
        val kind = o.get("kind")?.asString ?: return
        val now = System.currentTimeMillis()

        var banker = false
        o.getAsJsonArray("slots")?.forEach { e ->
            val s = try { e.asJsonObject } catch (_: Exception) { return@forEach }
            val slot = slotOf(s.get("slot")?.asString ?: "") ?: return@forEach
            if (slot.isBanker()) banker = true
            val cv = t.cards.getOrPut(slot) { CardView() }
            if (kind == "deal") {
                // A deal starts the card's travel; its face stays hidden.
                cv.dealtAt = now; cv.card = -1; cv.revealAt = 0L
            } else {
                if (s.has("card")) cv.card = s.get("card").asInt
                cv.revealAt = now
                // A reveal for a slot with no prior deal still gets a start time, so the arc has
                // an origin.
                if (cv.dealtAt == 0L) cv.dealtAt = now
            }
        }
        // Any banker slot in the step picks the banker cue; otherwise the player cue is used, even
        // for an empty slot list.
        t.animName = if (banker) "deal_bank" else "deal_player"
        t.animAt = now
    }

    fun forget(pos: class_2338): Table? = tables.remove(pos)

    private fun posOf(o: JsonObject): class_2338? {
        // A message missing any coordinate is ignored entirely by both handlers.
        val x = o.get("x")?.asInt ?: return null
        val y = o.get("y")?.asInt ?: return null
        val z = o.get("z")?.asInt ?: return null
        return class_2338(x, y, z)
    }

    /**
     * Slot names must match the enum name exactly, including case.
     */
    private fun slotOf(name: String): Slot? = Slot.entries.firstOrNull { it.name == name }
}
