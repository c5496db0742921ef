/*
 * Turns strings carrying § formatting codes into styled text components, and builds such strings
 * from hex colours, either one colour or a per-character gradient. toText walks the string once,
 * buffering plain characters and flushing them as a coloured child segment whenever a code changes
 * the current colour. The same code syntax is read by toText, trailingColor, clipRaw and strip,
 * and written by token for styled and gradient. The only shared state is the immutable PLAIN base
 * style.
 */
package dev.gardaren.client

import kotlin.math.roundToInt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_327
import net.minecraft.class_5250
import net.minecraft.class_5251

@Environment(EnvType.CLIENT)
object TColor {
    /**
     * Base style with three flags forced to false; the root component and every coloured segment
     * are built from it.
     */
    private val PLAIN: class_2583 = class_2583.field_24360.method_10978(false).method_10982(false).method_36141(false)

    /**
     * Maps the sixteen legacy code characters, in either case, to RGB; any other character gives
     * null, which callers read as "not a colour".
     */
    private fun legacyRgb(c: Char): Int? = when (c.lowercaseChar()) {
        '0' -> 0x000000; '1' -> 0x0000AA; '2' -> 0x00AA00; '3' -> 0x00AAAA
        '4' -> 0xAA0000; '5' -> 0xAA00AA; '6' -> 0xFFAA00; '7' -> 0xAAAAAA
        '8' -> 0x555555; '9' -> 0x5555FF; 'a' -> 0x55FF55; 'b' -> 0x55FFFF
        'c' -> 0xFF5555; 'd' -> 0xFF55FF; 'e' -> 0xFFFF55; 'f' -> 0xFFFFFF
        else -> null
    }

    fun toText(s: String): class_5250 {
        val out = class_2561.method_43473().method_10862(PLAIN)
        if (s.isEmpty()) return out
        var color: Int? = null
        val buf = StringBuilder()
        // Appends the buffered text as one child in the current colour. It must run before the
        // colour changes so earlier text keeps the old colour.
        fun flush() {
            if (buf.isNotEmpty()) { out.method_10852(class_2561.method_43470(buf.toString()).method_10862(styleFor(color))); buf.setLength(0) }
        }
        var i = 0
        while (i < s.length) {
            val ch = s[i]
            // A lone § at the very end is kept as a literal character.
            if (ch != '\u00A7' || i + 1 >= s.length) { buf.append(ch); i++; continue }
            if (s[i + 1].lowercaseChar() == 'x') {
                flush()
                // §x followed by six §-prefixed hex digits
                val hex = StringBuilder(); var k = i + 2; var ok = true
                // Example: "§x§f§f§0§0§0§0Hi" collects "ff0000", which gives 0xFF0000, and i jumps
                // past all 14 code characters. If fewer than six §-pairs follow, the colour is
                // unchanged and only "§x" is skipped.
                repeat(6) {
                    if (k + 1 < s.length && s[k] == '\u00A7') { hex.append(s[k + 1]); k += 2 } else ok = false
                }
                if (ok) color = hex.toString().toIntOrNull(16)
                i = if (ok) k else i + 2
            } else {
                flush()
                val c = s[i + 1]
                // §r resets to the default colour. Codes that are not colours keep the current
                // colour, and they are dropped from the text.
                color = when {
                    c.lowercaseChar() == 'r' -> null
                    else -> legacyRgb(c) ?: color
                }
                i += 2
            }
        }
        // Flushes the text after the last code.
        flush()
        return out
    }

    /**
     * "#1a2B3c" gives 0x1A2B3C. Anything that is not exactly six characters after trimming and
     * removing one leading # gives null.
     */
    fun parseHex(s: String): Int? = s.trim().removePrefix("#").let { if (it.length == 6) it.toIntOrNull(16) else null }

    private fun token(rgb: Int): String {
        // Example: 0xFF8800 gives "§x§f§f§8§8§0§0", the form toText reads after §x.
        val h = "%06x".format(rgb and 0xFFFFFF)
        return "§x" + h.map { "§$it" }.joinToString("")
    }

    /**
     * The last legacy colour code in [s] as a single re-emittable token ("" if none).
     * Reset clears; other codes are ignored.
     */
    fun trailingColor(s: String): String {
        // Steps over each code as a pair, so the character after a § is never taken as the start
        // of another code.
        var cur = ""
        var i = 0
        while (i < s.length) {
            val ch = s[i]
            if (ch != '\u00A7' || i + 1 >= s.length) { i++; continue }
            val c = s[i + 1]
            if (c.lowercaseChar() == 'r') { cur = "" }
            else if (legacyRgb(c) != null) { cur = "§" + c }
            i += 2
        }
        return cur
    }

    /**
     * Clips [s] at the raw-string level so its visible part fits in [maxW]: truncates on
     * visible chars while keeping § codes, and appends "…".
     */
    fun clipRaw(s: String, maxW: Int, tr: class_327): String {
        if (maxW <= 0) return ""
        // Returns s unchanged when its stripped text already fits within maxW as measured by
        // tr.method_1727.
        if (tr.method_1727(strip(s)) <= maxW) return s
        val ell = tr.method_1727("…")
        val out = StringBuilder()
        var w = 0
        var i = 0
        while (i < s.length) {
            val ch = s[i]
            if (ch == '\u00A7' && i + 1 < s.length) { out.append(ch).append(s[i + 1]); i += 2; continue }
            val cw = tr.method_1727(ch.toString())
            // Keeps room for the ellipsis. Codes before the cut cost nothing and are kept, so
            // colours still apply to the clipped text.
            if (w + cw + ell > maxW) break
            out.append(ch); w += cw; i++
        }
        out.append("…")
        return out.toString()
    }

    fun strip(s: String): String {
        val sb = StringBuilder(); var i = 0
        // Removes both §- and &-prefixed pairs, so "&aHi§r!" becomes "Hi!".
        while (i < s.length) { val c = s[i]; if ((c == '\u00A7' || c == '&') && i + 1 < s.length) { i += 2; continue }; sb.append(c); i++ }
        return sb.toString()
    }

    private fun lerp(a: Int, b: Int, t: Double): Int {
        val ar = (a shr 16) and 0xFF; val ag = (a shr 8) and 0xFF; val ab = a and 0xFF
        val br = (b shr 16) and 0xFF; val bg = (b shr 8) and 0xFF; val bb = b and 0xFF
        // Each channel is blended separately. Example: 0xFF0000 to 0x0000FF at t=0.5 gives 127.5,
        // rounded to 128, for red and blue, which is 0x800080.
        val r = (ar + (br - ar) * t).roundToInt().coerceIn(0, 255)
        val g = (ag + (bg - ag) * t).roundToInt().coerceIn(0, 255)
        val bl = (ab + (bb - ab) * t).roundToInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or bl
    }

    private fun gradient(text: String, start: Int, end: Int): String {
        val n = text.length
        val sb = StringBuilder()
        for (i in text.indices) {
            // t runs from 0 at the first character to 1 at the last. A single character uses the
            // start colour.
            val t = if (n <= 1) 0.0 else i.toDouble() / (n - 1)
            val c = lerp(start, end, t)
            sb.append(token(c)).append(text[i])
        }
        return sb.toString()
    }

    /** Coloured string from letters + start/end hex (end falls back to start if it doesn't parse). */
    fun styled(letters: String, start: String, end: String, gradientOn: Boolean): String {
        // Codes already in letters are removed first, so only the given colours apply.
        val text = strip(letters)
        if (text.isEmpty()) return text
        val s = parseHex(start)
        if (gradientOn) {
            // The gradient is used only when start parses. If start is invalid, the text comes
            // back uncoloured.
            val e = parseHex(end) ?: s
            if (s != null && e != null) return gradient(text, s, e)
        }
        return if (s != null) token(s) + text else text
    }

    private fun styleFor(color: Int?): class_2583 =
        if (color == null) PLAIN else PLAIN.method_27703(class_5251.method_27717(color))
}
