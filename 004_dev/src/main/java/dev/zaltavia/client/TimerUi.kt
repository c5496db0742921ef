/*
 * Holds the colour and style choices for the countdown-timer UI and converts durations between
 * seconds and text. `parse` accepts clock forms ("M:SS", "H:MM:SS") or unit forms ("1h30m") and
 * clamps the result to `MAX_SECONDS`. `format` renders seconds back as text.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Shared countdown-timer UI catalogs + duration helpers. */
@Environment(EnvType.CLIENT)
object TimerUi {
    /** Colour palette (ARGB) by name. */
    val COLORS: List<Pair<String, Int>> = listOf(
        "PINK" to 0xFFF06BC0.toInt(), "BLUE" to 0xFF4DA8E1.toInt(), "RED" to 0xFFE0503C.toInt(),
        "GREEN" to 0xFF4CC94C.toInt(), "YELLOW" to 0xFFF5D43C.toInt(), "PURPLE" to 0xFF9B5FD6.toInt(),
        "WHITE" to 0xFFEFEFEF.toInt(),
    )

    /** (name, short label) for the style row. */
    val STYLES: List<Pair<String, String>> = listOf(
        "PROGRESS" to "Solid", "NOTCHED_6" to "6", "NOTCHED_10" to "10",
        "NOTCHED_12" to "12", "NOTCHED_20" to "20",
    )

    const val MAX_SECONDS = 86400 // 24h cap

    /**
     * Matches names case-insensitively, so "pink" gives PINK, and falls back to `COLORS[4]`
     * (YELLOW) for unknown names.
     */
    fun argb(name: String): Int = COLORS.firstOrNull { it.first.equals(name, true) }?.second ?: COLORS[4].second

    /** Seconds → "m:ss" or "h:mm:ss". */
    fun format(totalSeconds: Int): String {
        val s = totalSeconds.coerceAtLeast(0)
        val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
        val mm = if (m < 10) "0$m" else "$m"; val ss = if (sec < 10) "0$sec" else "$sec"
        // Minutes are zero-padded only when hours are shown: 3725 gives "1:02:05", while 125 gives
        // "2:05".
        return if (h > 0) "$h:$mm:$ss" else "$m:$ss"
    }

    /** Parse `M:SS`, `H:MM:SS`, or units like `1h30m` / `90s` → whole seconds (0 if invalid). */
    fun parse(input: String): Int {
        val t = input.trim().lowercase()
        if (t.isEmpty()) return 0
        if (':' in t) {
            val parts = t.split(':')
            if (parts.size !in 2..3) return 0
            // `map` is inline, so `return 0` exits `parse` itself; "1:xx" gives 0.
            val nums = parts.map { it.trim().toLongOrNull() ?: return 0 }
            if (nums.any { it < 0 }) return 0
            // Fields are not bounded to 59, so "1:90" gives 60 + 90 = 150.
            val total = if (nums.size == 2) nums[0] * 60 + nums[1] else nums[0] * 3600 + nums[1] * 60 + nums[2]
            return total.coerceIn(0, MAX_SECONDS.toLong()).toInt()
        }
        var total = 0L; var num = StringBuilder(); var sawDigit = false
        for (ch in t) when {
            ch.isDigit() -> { num.append(ch); sawDigit = true }
            ch == 'h' || ch == 'm' || ch == 's' -> {
                // A unit letter with no digits before it, as in "h", has an empty buffer and makes
                // the whole input invalid.
                val v = num.toString().toLongOrNull() ?: return 0
                total += v * when (ch) { 'h' -> 3600; 'm' -> 60; else -> 1 }
                num = StringBuilder()
                // Caps early, before any further parts are summed.
                if (total > MAX_SECONDS) return MAX_SECONDS
            }
            ch == ' ' -> {}
            else -> return 0
        }
        // Example: "1h30" gives 3600 + 30 × 60 = 5400, and a plain "90" also means 90 minutes.
        if (num.isNotEmpty()) total += (num.toString().toLongOrNull() ?: return 0) * 60 // trailing bare number = minutes
        if (!sawDigit) return 0
        return total.coerceIn(0, MAX_SECONDS.toLong()).toInt()
    }

    /** `&`→`§` legacy colour-code conversion. */
    fun legacy(s: String): String = s.replace('&', '\u00a7')
}
