/*
 * Keeps a client-side roster mapping player UUIDs to a name, two colors and a speed, and recolors
 * whole-word occurrences of those names with a moving gradient. onRoster rebuilds the roster from
 * JSON, and clear empties it; both refresh the entry list and bump a stamp. paintFor works on one
 * component for one player: it flattens the component to one style per char, finds that player's
 * name, and rebuilds the component with each matched char colored. paintChat scans formatted
 * sequences against every entry, caches the ranges per sequence until the stamp changes, and wraps
 * the sequence so colors are applied while it is visited.
 */
package dev.sybelor.client

import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_5250
import net.minecraft.class_5251
import net.minecraft.class_5348
import net.minecraft.class_5481
import org.slf4j.LoggerFactory
import java.util.Optional
import java.util.UUID
import java.util.WeakHashMap

@Environment(EnvType.CLIENT)
object PmNames {

    private val logger = LoggerFactory.getLogger("ValnorixPremium/Names")

    @Environment(EnvType.CLIENT)
    class Entry(val name: String, val from: Int, val to: Int, val speed: Double)

    private val byUuid = HashMap<UUID, Entry>()
    /**
     * Snapshot of the map's values, rebuilt after every roster change, so chat scans iterate a
     * list instead of the map.
     */
    private var all: List<Entry> = emptyList()
    /**
     * Compared with ChatScan.stamp, so any roster change makes every cached chat scan stale.
     */
    @Volatile
    private var stamp = 0

    @JvmStatic
    fun isPremium(uuid: UUID?): Boolean = uuid != null && byUuid.containsKey(uuid)

    fun onRoster(json: String) {
        // The map is emptied before parsing, so an exception partway through keeps only the
        // entries parsed before it.
        byUuid.clear()
        try {
            val root = JsonParser.parseString(json).asJsonObject
            val arr = root.getAsJsonArray("list") ?: return
            for (el in arr) {
                val o = el.asJsonObject

                val uuid = runCatching { UUID.fromString(o.get("u").asString) }.getOrNull() ?: continue
                val name = o.get("n")?.asString ?: ""

                // An entry is skipped if its UUID or either color fails to parse or its name is
                // blank; a missing speed becomes 0.0.
                val from = PmUi.hex(o.get("f")?.asString ?: "") ?: continue
                val to   = PmUi.hex(o.get("t")?.asString ?: "") ?: continue
                if (name.isBlank()) continue
                val speed = o.get("s")?.asDouble ?: 0.0
                byUuid[uuid] = Entry(name, from, to, speed)
            }
        } catch (e: Exception) {
            logger.warn("name roster parse failed: ${e.message}")
        } finally {
            // Runs even after the early return for a missing "list", so the snapshot and stamp
            // always match the map.
            all = byUuid.values.toList()
            stamp++
        }
    }

    fun clear() {
        byUuid.clear()
        all = emptyList()
        stamp++
        chatCache.clear()
    }

    @Environment(EnvType.CLIENT)
    class Flat(val text: String, val styles: Array<class_2583>)

    @Environment(EnvType.CLIENT)
    class Range(val start: Int, val end: Int, val entry: Entry) {
        val length: Int get() = end - start
    }

    private fun flatten(text: class_2561): Flat? {
        val sb = StringBuilder()
        val styles = ArrayList<class_2583>()
        return try {
            text.method_27658(class_5348.class_5246<Unit> { style, s ->
                sb.append(s)

                // one style entry per char so indices line up with the flat text
                repeat(s.length) { styles.add(style) }
                // Returning an empty Optional lets the visit continue to the next styled segment.
                Optional.empty<Unit>()
            }, class_2583.field_24360)
            // An empty result returns null, so paintFor hands back the original text.
            if (sb.isEmpty()) null else Flat(sb.toString(), styles.toTypedArray())
        } catch (e: Exception) {
            null
        }
    }

    private fun isNamePart(c: Char): Boolean = c == '_' || c.isLetterOrDigit()

    /**
     * Accepts only matches bounded by the text edges or by chars other than letters, digits and
     * '_': "Bob" matches in "Bob!" but not in "Bob_1". Earlier entries win overlaps, and the
     * result is sorted by start, which rangeAt and rebuild depend on.
     */
    private fun find(s: String, entries: List<Entry>): List<Range> {
        var out: ArrayList<Range>? = null
        for (e in entries) {
            if (e.name.isEmpty()) continue
            var at = s.indexOf(e.name)
            while (at >= 0) {
                val end = at + e.name.length
                val before = at == 0 || !isNamePart(s[at - 1])
                val after = end >= s.length || !isNamePart(s[end])
                if (before && after) {
                    (out ?: ArrayList<Range>(2).also { out = it }).let { list ->

                        // skip matches overlapping an already accepted range
                        if (list.none { at < it.end && end > it.start }) {
                            list.add(Range(at, end, e))
                        }
                    }
                }
                // Searching from at + 1 also tries overlapping occurrences of the same name, which
                // the overlap check then rejects.
                at = s.indexOf(e.name, at + 1)
            }
        }
        val list = out ?: return emptyList()
        if (list.size > 1) list.sortBy { it.start }
        return list
    }

    private fun rangeAt(ranges: List<Range>, pos: Int): Range? {
        for (r in ranges) {
            // Because ranges are sorted and disjoint, reaching a range that starts after pos means
            // no later range can contain it.
            if (pos < r.start) return null
            if (pos < r.end) return r
        }
        return null
    }

    private fun colorAt(range: Range, pos: Int, now: Long): Int {
        val e = range.entry
        val n = range.length
        // Offset normalized to 0..1 over the name: in a 5-char name the third char gives 2 / 4 =
        // 0.5; a 1-char name always gives 0.
        val base = if (n <= 1) 0.0 else (pos - range.start).toDouble() / (n - 1)
        return PmUi.sweepRgb(e.from, e.to, base, e.speed, now)
    }

    private fun rebuild(flat: Flat, ranges: List<Range>, now: Long): class_2561 {
        val out: class_5250 = class_2561.method_43473()
        val s = flat.text
        var i = 0
        for (r in ranges) {
            if (r.start > i) {
                appendRuns(out, flat, i, r.start)
                i = r.start
            }
            // Chars inside a range get one component each so each can carry its own color; the
            // rest are grouped into runs.
            while (i < r.end && i < s.length) {
                val st = flat.styles[i].method_27703(class_5251.method_27717(colorAt(r, i, now)))
                out.method_10852(class_2561.method_43470(s[i].toString()).method_10862(st))
                i++
            }
        }
        if (i < s.length) appendRuns(out, flat, i, s.length)
        return out
    }

    private fun appendRuns(out: class_5250, flat: Flat, from: Int, to: Int) {
        var start = from
        while (start < to) {
            var end = start + 1
            // Identity comparison: adjacent chars share a run only when they came from the same
            // style object.
            while (end < to && flat.styles[end] === flat.styles[start]) end++
            out.method_10852(class_2561.method_43470(flat.text.substring(start, end)).method_10862(flat.styles[start]))
            start = end
        }
    }

    @JvmStatic
    fun paintFor(text: class_2561?, uuid: UUID?): class_2561? {

        if (text == null || uuid == null) return text
        val entry = byUuid[uuid] ?: return text
        val flat = flatten(text) ?: return text
        // Only this player's own name is searched, not the whole roster.
        val ranges = find(flat.text, listOf(entry))
        if (ranges.isEmpty()) return text
        return rebuild(flat, ranges, System.currentTimeMillis())
    }

    @Environment(EnvType.CLIENT)
    private class ChatScan(val stamp: Int, val ranges: List<Range>)

    /**
     * Weak keys let a cached scan drop once its sequence is no longer referenced.
     */
    private val chatCache = WeakHashMap<class_5481, ChatScan>()

    private fun chatRanges(text: class_5481): List<Range> {
        val hit = chatCache[text]
        if (hit != null && hit.stamp == stamp) return hit.ranges
        val sb = StringBuilder()
        try {
            // Positions in the built string count UTF-16 chars, which matches paintChat advancing
            // by charCount.
            text.accept { _, _, cp -> sb.appendCodePoint(cp); true }
        } catch (e: Exception) {
            return emptyList()
        }
        val s = sb.toString()
        val ranges = find(s, all)
        chatCache[text] = ChatScan(stamp, ranges)
        return ranges
    }

    @JvmStatic
    fun paintChat(text: class_5481?): class_5481? {
        if (text == null || all.isEmpty()) return text
        val ranges = chatRanges(text)
        if (ranges.isEmpty()) return text
        val now = System.currentTimeMillis()
        // Colors use the time captured at this call, so each returned sequence is a fixed snapshot
        // of the sweep.
        return class_5481 { visitor ->
            var pos = 0
            text.accept { index, style, cp ->
                val range = rangeAt(ranges, pos)
                val st = if (range == null) style
                else style.method_27703(class_5251.method_27717(colorAt(range, pos, now)))
                pos += Character.charCount(cp)
                visitor.accept(index, st, cp)
            }
        }
    }
}
