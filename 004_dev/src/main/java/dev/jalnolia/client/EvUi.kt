/*
 * Shared drawing helpers for the event screens. It holds ARGB colour constants and maps them to
 * GameUi button styles, and it wraps GameUi panels and scrollbars. It also measures and trims text
 * with the client font, formats times, dates and numbers, and plays Cobblemon sounds. Text helpers
 * read the font from class_310.method_1551() on every call. Sound playback swallows any exception,
 * so a failed sound never interrupts a screen.
 */
package dev.jalnolia.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** ค่าช่วยวาดของระบบกิจกรรม */
@Environment(EnvType.CLIENT)
object EvUi {

    /**
     * Panel colours carry alpha in the top byte, while the TEXT values below have none.
     */
    const val NAVY = 0xAA22324E.toInt()
    const val AZURE = 0xEE3478D8.toInt()
    const val GREEN = 0xCC1EA64C.toInt()
    const val RED = 0xCCC0303E.toInt()
    const val VIOLET = 0xCC7A38C6.toInt()
    const val SLATE = 0xBB3A4056.toInt()
    const val TEXT = 0xFFFFFF
    const val TEXT_DIM = 0xC8C8CC
    const val TEXT_OFF = 0x6A6A70

    // เสียง Cobblemon — pokedex/pc
    private val CLICK = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN  = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    // ── สี ───────────────────────────────────────────────────────────────
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // Scales each RGB channel by f and keeps alpha, so 0xFF806040 at 0.5 becomes 0xFF403020.
        // Factors above 1 clamp each channel at 255.
        val a = (argb ushr 24) and 0xFF
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Matches exact colour values only, so a darker() variant falls through to SECONDARY.
     */
    fun styleOf(base: Int) = when (base) {
        GREEN -> GameUi.Style.SUCCESS
        AZURE, VIOLET -> GameUi.Style.PRIMARY
        RED -> GameUi.Style.DANGER
        else -> GameUi.Style.SECONDARY
    }

    // ── วาด ──────────────────────────────────────────────────────────────
    fun drawPanel(c: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.panel(c, x, y, w, h)

    fun drawWell(c: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.well(c, x, y, w, h)

    /** scrollbar สไตล์ GameUi — คืน [x, thumbY, 4, thumbH] หรือ null ถ้าเนื้อหาพอดีกรอบ */
    fun drawScrollbar(c: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int, scroll: Int): IntArray? {
        // Returns null without drawing anything when the content fits.
        if (contentHeight <= viewHeight) return null
        // The thumb height is proportional to the visible share, with a minimum of 12. For
        // example, h 200, view 200 and content 500 give 80.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(12)
        val maxScroll = contentHeight - viewHeight
        // The Long math keeps the product from overflowing Int. With the numbers above, maxScroll
        // is 300, and scroll 150 places the thumb at y + 60.
        val thumbY = y + ((h - thumbH).toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(c, x, y, h, thumbY, thumbH, false)
        return intArrayOf(x, thumbY, 4, thumbH)
    }

    /**
     * Returns the top y that centres a single font line within h.
     */
    fun centerY(y: Int, h: Int): Int = y + (h - class_310.method_1551().field_1772.field_2000) / 2

    fun centerY(y: Int, h: Int, lines: Int): Int {
        val lh = class_310.method_1551().field_1772.field_2000
        // Lines are separated by 2-pixel gaps, so 3 lines at height 9 make a block of 31.
        val block = lines * lh + (lines - 1) * 2
        return y + (h - block) / 2
    }

    fun width(text: String): Int = class_310.method_1551().field_1772.method_1727(text)

    /** ตัดให้พอดีความกว้าง (ไม่ wrap) */
    fun trimW(text: String, maxWidth: Int): String {
        val f = class_310.method_1551().field_1772
        if (f.method_1727(text) <= maxWidth) return text
        val ell = ".."
        // Reserves room for the ".." suffix, and returns an empty string when even that does not
        // fit.
        val budget = maxWidth - f.method_1727(ell)
        if (budget <= 0) return ""
        val sb = StringBuilder(); var used = 0
        for (ch in text) {
            // Characters are measured one at a time and kept while they fit, then ".." is
            // appended.
            val cw = f.method_1727(ch.toString())
            if (used + cw > budget) break
            sb.append(ch); used += cw
        }
        return sb.toString() + ell
    }

    /** unix ms → "HH:mm" เวลาไทย */
    fun clockOf(epochMs: Long): String = try {
        // Always formats in Bangkok time, whatever the player's zone, and any failure gives
        // "--:--".
        Instant.ofEpochMilli(epochMs).atZone(ZoneId.of("Asia/Bangkok"))
            .format(DateTimeFormatter.ofPattern("HH:mm"))
    } catch (e: Exception) {
        "--:--"
    }

    /** unix ms → "dd/MM" */
    fun dateOf(epochMs: Long): String = try {
        Instant.ofEpochMilli(epochMs).atZone(ZoneId.of("Asia/Bangkok"))
            .format(DateTimeFormatter.ofPattern("dd/MM"))
    } catch (e: Exception) {
        "--/--"
    }

    /** เลขสะอาด — 8.0 → "8", 8.25 → "8.25" */
    fun num(v: Double): String = if (v == kotlin.math.floor(v) && !v.isInfinite()) v.toLong().toString() else "%.2f".format(v)

    /**
     * Always shows two decimals, so 8.0 gives "8.00", unlike num.
     */
    fun num2(v: Double): String = "%.2f".format(v)

    /** เวลาสั้น — 90 วิ → "1:30", 83999 ms → "1:23" */
    fun short(ms: Long): String {
        // Negative durations clamp to 0. Hours appear only from one hour up, so 3725000 ms gives
        // "1:02:05".
        val t = (ms / 1000).coerceAtLeast(0)
        val h = t / 3600; val m = (t % 3600) / 60; val s = t % 60
        return if (h > 0) "$h:${"%02d".format(m)}:${"%02d".format(s)}" else "$m:${"%02d".format(s)}"
    }

    // ── เสียง ────────────────────────────────────────────────────────────
    private fun play(ev: class_3414, pitch: Float, vol: Float) {
        try {
            // Any exception while queuing the sound is ignored.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(ev, pitch, vol))
        } catch (e: Exception) {
        }
    }

    fun click() = play(CLICK, 0.8f, 0.6f)

    /**
     * The open and close sounds share volume 0.6 but use raised pitches of 2.0 and 1.8.
     */
    fun openMenu() = play(OPEN, 2.0f, 0.6f)

    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)

    /** เล่นเสียงจาก id ("namespace:path") — id ว่างหรือผิดรูปแบบจะไม่เล่น */
    fun playId(id: String, pitch: Float = 1.0f, volume: Float = 0.8f) {
        if (id.isBlank()) return
        try {
            // An id that fails to parse returns here quietly without playing.
            val rl = class_2960.method_12829(id) ?: return
            play(class_3414.method_47908(rl), pitch, volume)
        } catch (e: Exception) {
        }
    }
}
