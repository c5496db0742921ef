/*
 * Converts history rows between objects and two JSON forms. One is a compact single-line record
 * with one-letter keys, kept one per line in a file. The other is a page object with readable keys
 * that carries a query, paging counts and rows. Date and time are left out of the line form and
 * rebuilt from the epoch-ms by caller-supplied formatters on read. Reading is lenient: missing
 * keys fall back to defaults, and malformed input gives null for a line or a default HistoryPage
 * for a page.
 */
package dev.prilerio

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Gson-based glue between history rows and their tolerant JSON wire / file forms. */
object LegendHistoryJson {

    /** One history record -> single NDJSON line (keys: t,p,u,n,s,d,b,x,y,z,f). */
    fun recordToLine(r: HistoryRow, uuid: String): String {
        // The uuid goes under "u" but recordFromLine never reads it back, and date/time are not
        // written because they are recomputed from "t".
        val o = JsonObject()
        o.addProperty("t", r.epochMs)
        o.addProperty("p", r.player)
        o.addProperty("u", uuid)
        o.addProperty("n", r.legend)
        o.addProperty("s", r.species)
        o.addProperty("d", r.dim)
        o.addProperty("b", r.biome)
        o.addProperty("x", r.x)
        o.addProperty("y", r.y)
        o.addProperty("z", r.z)
        o.addProperty("f", r.forced)
        return o.toString()
    }

    /**
     * NDJSON line -> HistoryRow, or null if unparseable.
     * [fmtDate]/[fmtTime] derive date/time from the raw epoch-ms.
     */
    fun recordFromLine(line: String, fmtDate: (Long) -> String, fmtTime: (Long) -> String): HistoryRow? {
        val s = line.trim()
        // This pre-check skips blank lines and anything not starting with '{', such as "# note",
        // without calling the parser.
        if (s.isEmpty() || s[0] != '{') return null
        return try {
            val o = JsonParser.parseString(s).asJsonObject
            // Only "t" is required, so a line without a timestamp yields null while every other
            // missing key takes a default.
            val t = o["t"]?.asLong ?: return null
            HistoryRow(
                epochMs = t,
                date = fmtDate(t),
                time = fmtTime(t),
                player = o["p"]?.asString ?: "?",
                legend = o["n"]?.asString ?: "?",
                species = o["s"]?.asString ?: "",
                dim = o["d"]?.asString ?: "",
                biome = o["b"]?.asString ?: "",
                x = o["x"]?.asInt ?: 0,
                y = o["y"]?.asInt ?: 0,
                z = o["z"]?.asInt ?: 0,
                forced = o["f"]?.asBoolean ?: false,
            )
        } catch (_: Exception) {
            // A parse or type error, such as "x":"abc" making asInt throw, also yields null, so
            // callers can drop that line and keep going.
            null
        }
    }

    /** [HistoryPage] -> wire JSON: `{query,page,pageCount,matched,total,note,rows:[...]}`. */
    fun pageToJson(p: HistoryPage): String {
        // Row keys are readable names except "t" and "f", which pageFromJson reads back under
        // those same short names.
        val rows = JsonArray()
        for (r in p.rows) {
            val o = JsonObject()
            o.addProperty("t", r.epochMs)
            o.addProperty("date", r.date)
            o.addProperty("time", r.time)
            o.addProperty("player", r.player)
            o.addProperty("legend", r.legend)
            o.addProperty("species", r.species)
            o.addProperty("dim", r.dim)
            o.addProperty("biome", r.biome)
            o.addProperty("x", r.x)
            o.addProperty("y", r.y)
            o.addProperty("z", r.z)
            o.addProperty("f", r.forced)
            rows.add(o)
        }
        val root = JsonObject()
        root.addProperty("query", p.query)
        root.addProperty("page", p.page)
        root.addProperty("pageCount", p.pageCount)
        root.addProperty("matched", p.matched)
        root.addProperty("total", p.total)
        root.addProperty("note", p.note)
        root.add("rows", rows)
        return root.toString()
    }

    /** Wire JSON -> [HistoryPage], tolerant of missing/extra fields; empty page on malformed input. */
    fun pageFromJson(json: String): HistoryPage {
        return try {
            val root = JsonParser.parseString(json).asJsonObject
            // The lambda never returns null, and a non-object element makes asJsonObject throw,
            // which sends the whole parse to the catch below.
            val rows = root.getAsJsonArray("rows")?.mapNotNull { el ->
                val o = el.asJsonObject
                HistoryRow(
                    epochMs = o["t"]?.asLong ?: 0L,
                    date = o["date"]?.asString ?: "",
                    time = o["time"]?.asString ?: "",
                    player = o["player"]?.asString ?: "?",
                    legend = o["legend"]?.asString ?: "?",
                    species = o["species"]?.asString ?: "",
                    dim = o["dim"]?.asString ?: "",
                    biome = o["biome"]?.asString ?: "",
                    x = o["x"]?.asInt ?: 0,
                    y = o["y"]?.asInt ?: 0,
                    z = o["z"]?.asInt ?: 0,
                    forced = o["f"]?.asBoolean ?: false,
                )
            } ?: emptyList()
            // Missing counts fall back to the rows, so a page with 3 rows and no counts gets
            // matched=3, total=3 and pageCount=1.
            HistoryPage(
                query = root["query"]?.asString ?: "",
                page = root["page"]?.asInt ?: 0,
                pageCount = root["pageCount"]?.asInt ?: 1,
                matched = root["matched"]?.asInt ?: rows.size,
                total = root["total"]?.asInt ?: rows.size,
                rows = rows,
                note = root["note"]?.asString ?: "",
            )
        } catch (_: Exception) {
            // Any malformed JSON, including a root that is not an object, returns a
            // default-constructed page instead of throwing.
            HistoryPage()
        }
    }
}
