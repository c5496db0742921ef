package dev.zalmevex.client

import java.util.Optional
import java.util.UUID
import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_5224
import net.minecraft.class_5481

/**
 * Live badge appended to live streamers' names in the tab list, on nameplates and in chat.
 * The glyph cycles through three frames (U+E010-E012) of the `zalmevex:live` font,
 * switching every [StClientState.badgeFrameMs] milliseconds.
 */
@Environment(EnvType.CLIENT)
object LiveBadge {
    private val FONT = class_2960.method_60655("zalmevex", "live")

    private val FRAMES = charArrayOf('\ue010', '\ue011', '\ue012')

    private const val FRAME_MS = 351L

    fun glyph(): class_2561 {
        // Clamped to 60..2000 ms so a zero or negative setting cannot divide by zero; at 351 ms
        // the three frames repeat every 1053 ms.
        val frame = StClientState.badgeFrameMs.toLong().coerceIn(60L, 2000L)
        var i = (System.currentTimeMillis() / frame % FRAMES.size).toInt()
        return class_2561.method_43470(FRAMES[i].toString())
            .method_10862(class_2583.field_24360.method_27704(FONT))
    }

    /** Code points of the badge frames. */
    private val F0 = FRAMES[0].code
    private val F1 = FRAMES[1].code
    private val F2 = FRAMES[2].code

    /** Stops at the first badge frame and records that one was seen. */
    private val scanner = object : class_5224 {
        @JvmField
        var found = false

        // Returning false stops the visit, so scanning ends at the first badge frame.
        override fun accept(index: Int, style: class_2583, codePoint: Int): Boolean {
            if (isFrame(codePoint)) {
                found = true
                return false
            }
            return true
        }
    }

    private fun isFrame(cp: Int) = cp == F0 || cp == F1 || cp == F2

    /** Returns the text with every badge frame replaced by the current frame, or the
     *  text itself when it contains no badge. */
    fun animateChat(text: class_5481): class_5481 {
        // The scanner is one shared instance, so the flag must be reset before each scan.
        scanner.found = false
        text.accept(scanner)
        if (!scanner.found) return text
        // Every frame in the line is swapped for the same current frame, so all badges in it
        // animate together.
        val now = FRAMES[((System.currentTimeMillis() / StClientState.badgeFrameMs.toLong()
            .coerceIn(60L, 2000L)) % FRAMES.size).toInt()].code
        return class_5481 { visitor ->
            text.accept { index, style, codePoint ->
                visitor.accept(index, style, if (isFrame(codePoint)) now else codePoint)
            }
        }
    }

    fun isLive(uuid: UUID?): Boolean = uuid != null && uuid in StClientState.liveUuids

    /** Tab-list label with the badge appended, or null for “no change”. */
    fun decorate(original: class_2561, uuid: UUID?): class_2561? {
        if (!StClientState.tabBadge || !isLive(uuid)) return null
        return class_2561.method_43473().method_10852(original).method_10852(class_2561.method_43470(" ")).method_10852(glyph())
    }

    /** Nametag label with the badge appended, or null for “no change”. */
    fun decorateLabel(original: class_2561, uuid: UUID?): class_2561? {
        if (!StClientState.nameplateBadge || !isLive(uuid)) return null
        return class_2561.method_43473().method_10852(original).method_10852(class_2561.method_43470(" ")).method_10852(glyph())
    }

    /** Name chars that extend a word — a gamertag is matched whole or not at all, so
     *  "Chroma" never badges the prefix of someone named "Chromatic". */
    private fun decorateChatIsNameChar(c: Char) = c.isLetterOrDigit() || c == '_'

    private fun decorateChatWholeWordAt(hay: String, needle: String, from: Int): Int {
        var i = hay.indexOf(needle, from)
        while (i >= 0) {
            // A match counts only when the chars on both sides are not name chars or lie past the
            // ends of the text.
            val beforeOk = i == 0 || !decorateChatIsNameChar(hay[i - 1])
            val afterAt = i + needle.length
            val afterOk = afterAt >= hay.length || !decorateChatIsNameChar(hay[afterAt])
            if (beforeOk && afterOk) return i
            // Searching again from i + 1 lets overlapping candidates be tried.
            i = hay.indexOf(needle, i + 1)
        }
        return -1
    }

    /**
     * Rebuild a chat line with a trailing live badge right after a known live streamer's
     * name — the same badge the tab list / nameplate show — or null for “no change”.
     */
    fun decorateChat(original: class_2561): class_2561? {
        val live = StClientState.liveByName
        val lines = ArrayList<Pair<class_2583, String>>()
        original.method_27658({ style, str -> lines.add(style to str); Optional.empty<Any>() }, class_2583.field_24360)
        // Flatten the parts and strip § codes, keeping for each plain char its index in
        // the flat text, so a name split across parts or colour codes still matches.
        val flat = lines.joinToString("") { it.second }
        val plain = StringBuilder(flat.length)
        val backToFlat = ArrayList<Int>(flat.length) // plain idx → flat idx
        var fi = 0
        while (fi < flat.length) {
            // A '§' and the char after it are dropped; a trailing lone '§' is kept as plain text.
            if (flat[fi] == '§' && fi + 1 < flat.length) { fi += 2; continue }
            plain.append(flat[fi]); backToFlat.add(fi); fi++
        }
        val plainStr = plain.toString()
        // The text is flattened before this check, so the work is done even when the result is
        // null.
        if (!StClientState.chatBadge || live.isEmpty() || lines.isEmpty()) return null
        // Whole-word match on the colour-stripped text; the earliest match wins.
        var best: Pair<Int, StClientState.LiveInfo>? = null
        for ((name, info) in live) {
            val at = decorateChatWholeWordAt(plainStr, name, 0)
            // When several names match, the one starting earliest in the plain text is used.
            if (at >= 0 && (best == null || at < best.first)) best = at to info
        }
        val hitIdx = best?.first ?: return null
        val info = best.second
        // Maps the last char of the name back to its flat index and adds 1, so the badge goes
        // right after the name and after any § codes inside it. For "§aBob" with Bob found at
        // plain 0, plain 2 maps to flat 4 and the insert point is 5.
        val insertAt = backToFlat.getOrNull(hitIdx + info.name.length - 1)?.plus(1) ?: return null

        val badge = class_2561.method_43473()
            .method_10852(class_2561.method_43470(" "))
            .method_10852(glyph())
            .method_10862(
                class_2583.field_24360
                    .method_10958(class_2558(class_2558.class_2559.field_11749, info.url))
                    .method_10949(
                        class_2568(
                            class_2568.class_5247.field_24342,
                            class_2561.method_43470("§c● §f${info.name} §7กำลังไลฟ์อยู่\n§7กดเพื่อเปิดดู\n§8${info.url}")
                        )
                    )
            )

        // Re-emit the parts in order, injecting the badge after the first part that
        // crosses the name's end (so the badge sits right after the FULL name).
        val out = class_2561.method_43473()
        var seen = 0
        var done = false
        for ((style, str) in lines) {
            // The part that contains the insert point is split there and the badge goes between
            // the two halves.
            if (!done && seen + str.length > insertAt) {
                val cut = insertAt - seen
                out.method_10852(class_2561.method_43470(str.substring(0, cut)).method_10862(style))
                out.method_10852(badge)
                out.method_10852(class_2561.method_43470(str.substring(cut)).method_10862(style))
                done = true
            } else {
                out.method_10852(class_2561.method_43470(str).method_10862(style))
                // When the name ends exactly at a part boundary, the badge follows that part.
                if (!done && seen + str.length == insertAt) { out.method_10852(badge); done = true }
            }
            seen += str.length
        }
        // Null when the insert point was never reached, so the caller keeps the original line.
        return if (done) out else null
    }
}
