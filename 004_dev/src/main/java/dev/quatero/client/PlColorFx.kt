/*
 * Turns colour inputs into packed 0xRRGGBB integers and picks a time-varying rim colour for a
 * tier. parseHex reads hex strings, and hsv and lerp build or blend colours. colorOf combines
 * these according to the tier's colorMode, using a position in a repeating cycle taken from the
 * clock plus a per-item phase. phaseOf derives that phase from an id, so items sharing a tier
 * animate out of step. The only shared state is the hex cache, which parseHex fills only when the
 * fallback is white.
 */
package dev.quatero.client

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Tiện ích màu (hex, HSV, nội suy, chu kỳ theo tier). */
@Environment(EnvType.CLIENT)
object PlColorFx {

    /**
     * Parse màu hex (#RRGGBB, RRGGBB, #RGB, 0xRRGGBB) → 0xRRGGBB.
     * Chỉ cache khi fallback là mặc định (trắng); cache bị xoá khi vượt 256 mục.
     */
    fun parseHex(s: String, fallback: Int = 0xFFFFFF): Int {
        // Only default-fallback calls use the cache, because the key is the string alone and a
        // result computed with another fallback would be wrong for later callers.
        if (fallback == 0xFFFFFF) {
            hexCache[s]?.let { return it }
            val v = parseHexUncached(s, fallback)
            // Once the map holds more than 256 entries it is emptied completely rather than
            // trimmed, which keeps its size bounded.
            if (hexCache.size > 256) hexCache.clear()
            hexCache[s] = v
            return v
        }
        return parseHexUncached(s, fallback)
    }

    private val hexCache = ConcurrentHashMap<String, Int>()

    private fun parseHexUncached(s: String, fallback: Int): Int {
        var t = s.trim()
        if (t.startsWith("#")) t = t.substring(1)
        if (t.startsWith("0x", ignoreCase = true)) t = t.substring(2)
        // The short form doubles each digit, so "#F80" becomes "FF8800" and yields 0xFF8800.
        if (t.length == 3) t = "${t[0]}${t[0]}${t[1]}${t[1]}${t[2]}${t[2]}"
        if (t.length != 6) return fallback
        return try { t.toInt(16) and 0xFFFFFF } catch (_: Exception) { fallback }
    }

    /** HSV (h∈[0,1], s,v∈[0,1]) → 0xRRGGBB. */
    fun hsv(h: Double, s: Double, v: Double): Int {
        // Wraps the hue into [0,1) even for negative or above-one input, so -0.25 becomes 0.75.
        val hh = ((h % 1.0) + 1.0) % 1.0
        val ss = s.coerceIn(0.0, 1.0); val vv = v.coerceIn(0.0, 1.0)
        // i is the hue sextant and f the position inside it; for example h=0.5 with s=v=1 gives
        // i=3, f=0, p=0, q=1, and branch 3 yields 0x00FFFF.
        val i = (hh * 6.0).toInt(); val f = hh * 6.0 - i
        val p = vv * (1 - ss); val q = vv * (1 - f * ss); val t = vv * (1 - (1 - f) * ss)
        val (r, g, b) = when (i % 6) {
            0 -> Triple(vv, t, p); 1 -> Triple(q, vv, p); 2 -> Triple(p, vv, t)
            3 -> Triple(p, q, vv); 4 -> Triple(t, p, vv); else -> Triple(vv, p, q)
        }
        return (round255(r) shl 16) or (round255(g) shl 8) or round255(b)
    }

    private fun round255(v: Double) = Math.round(v * 255.0).toInt().coerceIn(0, 255)

    /** Noi suy tuyến tính giữa hai màu (0..1). */
    fun lerp(a: Int, b: Int, f: Double): Int {
        val t = f.coerceIn(0.0, 1.0)
        val ar = (a shr 16) and 0xFF; val ag = (a shr 8) and 0xFF; val ab = a and 0xFF
        val br = (b shr 16) and 0xFF; val bg = (b shr 8) and 0xFF; val bb = b and 0xFF
        // toInt truncates, so halfway between black and white gives 127 per channel, which is
        // 0x7F7F7F.
        val r = (ar + (br - ar) * t).toInt().coerceIn(0, 255)
        val g = (ag + (bg - ag) * t).toInt().coerceIn(0, 255)
        val bl = (ab + (bb - ab) * t).toInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or bl
    }

    /** Màu vành theo colorMode tại thời điểm timeMs (có [phase] lệch cho từng vật). */
    fun colorOf(tier: PlTierDto, timeMs: Long, phase: Double = 0.0): Int {
        val cycle = if (tier.cycleSeconds <= 0) 4.0 else tier.cycleSeconds
        // t is the elapsed fraction of the cycle plus phase and can exceed 1; for example a
        // 4-second cycle at 5000 ms gives 0.25, and hsv and the gradient branch wrap it.
        val t = (timeMs % (cycle * 1000).toLong()) / (cycle * 1000.0) + phase
        return when (tier.colorMode) {
            "RAINBOW" -> hsv(t, tier.saturation, tier.brightness)
            "PULSE" -> {
                val f = (sin(t * PI * 2) + 1) / 2
                lerp(parseHex(tier.color), parseHex(tier.color2), f)
            }
            "GRADIENT" -> {
                val cols = tier.colors
                when (cols.size) {
                    0 -> parseHex(tier.color)
                    1 -> parseHex(cols[0])
                    else -> {
                        val frac = ((t % 1.0) + 1.0) % 1.0
                        // With three colours and t=0.5, pos is 1.5, so i=1 and j=2 are blended
                        // halfway; j wraps so the last colour blends back into the first.
                        val pos = frac * cols.size
                        val i = pos.toInt() % cols.size
                        val j = (i + 1) % cols.size
                        lerp(parseHex(cols[i]), parseHex(cols[j]), pos - pos.toInt())
                    }
                }
            }
            else -> parseHex(tier.color)
        }
    }

    /** Pha lệch ngẫu nhiên ổn định theo id (0..1). */
    fun phaseOf(id: String): Double {
        // This is a 31-multiplier string hash whose overflow wraps; the mask drops the sign bit so
        // the phase falls in 0..0.999 in 0.001 steps, and "ab" hashes to 3105, giving 0.105.
        var h = 0; for (ch in id) h = h * 31 + ch.code
        return (h and 0x7fffffff) % 1000 / 1000.0
    }
}
