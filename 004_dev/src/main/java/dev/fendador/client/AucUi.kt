package dev.fendador.client

import dev.melrito.client.GameUi

import java.util.Locale

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414

/** UI helper + design system (ARGB). Drawing delegates to the shared [GameUi] design system. */
@Environment(EnvType.CLIENT)
object AucUi {

    // ── Palette ───────────────────────────────────────────────────────────────
    const val NAVY = 0xAA22324E.toInt()
    const val AZURE = 0xEE3478D8.toInt()
    const val GREEN = 0xCC1EA64C.toInt()
    const val RED = 0xCCC0303E.toInt()
    const val VIOLET = 0xCC7A38C6.toInt()
    const val SLATE = 0xBB3A4056.toInt()
    const val GOLD = 0xCCC08A1E.toInt()
    const val TEXT = 0xFFFFFF
    const val TEXT_DIM = 0xC8C8CC
    const val TEXT_OFF = 0x8A8A92

    /** Pick a [GameUi.Style] from an AH accent colour. */
    fun style(base: Int): GameUi.Style = when (base) {
        // Matching is by exact ARGB value, so a colour that differs only in alpha falls through to
        // SECONDARY.
        GREEN -> GameUi.Style.SUCCESS
        RED -> GameUi.Style.DANGER
        GOLD, AZURE -> GameUi.Style.PRIMARY
        else -> GameUi.Style.SECONDARY
    }

    /** Darken an ARGB color by [f]; alpha is kept. */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // Alpha is taken unscaled so darkening never makes a translucent colour more see-through;
        // only the RGB channels are multiplied by f.
        val a = argb ushr 24 and 0xFF
        // With f above 1 a channel could exceed 255, so each is clamped before being shifted back
        // into place.
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 0xFF)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 0xFF)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 0xFF)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // ── Text / layout helpers (thin wrappers over shared glyph metrics) ───────
    /** Text Y centred in an h-tall row starting at y. */
    fun centerY(y: Int, h: Int): Int {
        val tr = class_310.method_1551().field_1772
        // Integer division rounds the offset down, so an odd leftover pixel goes below the text.
        return y + (h - tr.field_2000) / 2
    }

    fun width(text: String): Int = class_310.method_1551().field_1772.method_1727(text)

    fun trimW(text: String, maxWidth: Int): String {
        val tr = class_310.method_1551().field_1772
        if (tr.method_1727(text) <= maxWidth) return text
        val ell = ".."
        // The ".." suffix is reserved first so the result including it never exceeds maxWidth; if
        // even that does not fit, an empty string is returned.
        val budget = maxWidth - tr.method_1727(ell)
        if (budget <= 0) return ""
        val sb = StringBuilder()
        var used = 0
        for (ch in text) {
            // Characters are measured one at a time, so kerning or multi-char glyphs are not
            // accounted for and the cut is approximate.
            val w = tr.method_1727(ch.toString())
            if (used + w > budget) break
            sb.append(ch); used += w
        }
        return sb.toString() + ell
    }

    fun wrap(text: String, maxWidth: Int): List<String> {
        val tr = class_310.method_1551().field_1772
        // Empty input yields no lines, but an input of only "\n" yields two empty lines because
        // each paragraph always emits its current line.
        if (text.isEmpty()) return emptyList()
        val out = ArrayList<String>()
        for (para in text.split('\n')) {
            val words = para.split(' ')
            var cur = StringBuilder()
            for (w in words) {
                val t = if (cur.isEmpty()) w else "$cur $w"
                if (tr.method_1727(t) <= maxWidth) cur = StringBuilder(t)
                else {
                    if (cur.isNotEmpty()) out.add(cur.toString())
                    // A single word wider than the row is truncated with ".." rather than split
                    // across lines.
                    cur = StringBuilder(trimW(w, maxWidth))
                }
            }
            out.add(cur.toString())
        }
        return out
    }

    // ── Shared widgets (delegate to GameUi) ───────────────────────────────────
    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.panel(context, x, y, w, h)

    fun drawWell(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.well(context, x, y, w, h)

    /** Visibility scrollbar over (x, y, w=4, h). Returns [x,tY,tW,tH] if drawn (for click/drag). */
    fun drawScrollbar(context: class_332, x: Int, y: Int, h: Int, contentHeight: Int, viewHeight: Int, scroll: Int): IntArray? {
        if (contentHeight <= viewHeight) return null
        // Thumb is at least 14px tall so it stays grabbable; e.g. h=100, view=50, content=1000
        // gives 5, raised to 14.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(14)
        val maxScroll = contentHeight - viewHeight
        // Long arithmetic avoids Int overflow of (h - thumbH) * scroll on tall content; scroll is
        // clamped so the thumb never leaves the track.
        val thumbY = y + ((h - thumbH).toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(context, x, y, h, thumbY, thumbH, false)
        // Returned width is fixed at 4 to match the scrollbar width GameUi draws, giving callers a
        // hit box for drag.
        return intArrayOf(x, thumbY, 4, thumbH)
    }

    // ── Item icon rendering ───────────────────────────────────────────────────
    private val iconCache = HashMap<String, class_1799>()

    /** Build (and cache) an item stack from the server's item SNBT so a card can show a
     *  real item sprite. Returns null when the slot is empty/unparseable — caller falls
     *  back to text. Needs a live level registry. */
    fun icon(snbt: String): class_1799? {
        if (snbt.isBlank()) return null
        // Only successfully built stacks are cached; blank, empty or failed results are retried on
        // every call.
        iconCache[snbt]?.let { return it }
        return try {
            // Without a loaded level there is no registry lookup, so nothing is parsed and nothing
            // is cached.
            val level = class_310.method_1551().field_1687 ?: return null
            val lookup = level.method_30349() ?: return null
            val stack = class_1799.method_57360(
                lookup, class_2522.method_10718(snbt)
            ).orElse(null)
            (if (stack == null || stack.method_7960()) null else stack)?.also { iconCache[snbt] = it }
        } catch (_: Exception) { null }
    }

    /**
     * Draw [stack] centred in a [cell]-px box at top-left ([x],[y]). Scales the 16px
     * item sprite by [scale] so one helper serves tiny list rows and big headers.
     */
    fun drawIcon(
        context: class_332, stack: class_1799,
        x: Int, y: Int, cell: Int, scale: Float
    ) {
        // e.g. scale 1.5 gives a 24px sprite centred in the cell; a sprite larger than the cell
        // gives negative offsets and overhangs it.
        val s = (16f * scale).toInt()
        val ix = x + (cell - s) / 2
        val iy = y + (cell - s) / 2
        val m = context.method_51448()
        // Push and pop bracket the translate and scale so later drawing is not affected.
        m.method_22903()
        m.method_46416(ix.toFloat(), iy.toFloat(), 0f)
        m.method_22905(scale, scale, 1f)
        context.method_51427(stack, 0, 0)
        m.method_22909()
    }

    /**
     * Fraction is dropped by toLong, not rounded, and Locale.ROOT fixes the grouping separator to
     * a comma.
     */
    fun money(v: Double): String = String.format(Locale.ROOT, "%,d", v.toLong())

    /** Pokémon type colours — a per-type ARGB palette. */
    private val TYPE_ARGB = mapOf(
        "normal"   to 0xFF9FA19F.toInt(), "fire"     to 0xFFE8622B.toInt(),
        "water"     to 0xFF3B92E8.toInt(), "electric" to 0xFFE8C020.toInt(),
        "grass"     to 0xFF52B04A.toInt(), "ice"      to 0xFF62CFD6.toInt(),
        "fighting"  to 0xFFB3403A.toInt(), "poison"   to 0xFF9A4B9A.toInt(),
        "ground"    to 0xFFC7A44B.toInt(), "flying"   to 0xFF8E9BE8.toInt(),
        "psychic"   to 0xFFE85A8A.toInt(), "bug"      to 0xFF8FA81C.toInt(),
        "rock"      to 0xFFA89240.toInt(), "ghost"    to 0xFF6B57A8.toInt(),
        "dragon"    to 0xFF6A46E8.toInt(), "dark"     to 0xFF6B5648.toInt(),
        "steel"     to 0xFF9FA8B8.toInt(), "fairy"    to 0xFFE08FC4.toInt(),
    )
    fun typeColor(name: String): Int = TYPE_ARGB[key(name)] ?: 0xFF7A8494.toInt()

    private fun key(name: String): String =
        name.trim().lowercase(Locale.ROOT).substringAfterLast(':').substringAfterLast('.')

    /** § control code for a type — preserves in-chat legibility. */
    private val TYPE_CODE = mapOf(
        "normal" to "§7", "fire" to "§c", "water" to "§b", "electric" to "§e",
        "grass" to "§a", "ice" to "§b", "fighting" to "§4", "poison" to "§5",
        "ground" to "§6", "flying" to "§f", "psychic" to "§d", "bug" to "§2",
        "rock" to "§6", "ghost" to "§5", "dragon" to "§9", "dark" to "§8",
        "steel" to "§7", "fairy" to "§d",
    )
    fun typeCode(name: String): String = TYPE_CODE[key(name)] ?: "§7"

    /** IV value colour — low reads red, perfect reads green. */
    fun ivColor(v: Int): Int = when {
        v >= 31 -> 0xFF5BF08A.toInt()
        v >= 26 -> 0xFFB9E86A.toInt()
        v >= 16 -> 0xFFE8D06A.toInt()
        else -> 0xFFE07A7A.toInt()
    }

    /** EV value colour — 252 and above is highlighted. */
    fun evColor(v: Int): Int = when {
        v >= 252 -> 0xFF5BF08A.toInt()
        v > 0 -> 0xFFDCE4F0.toInt()
        else -> 0xFF6E7788.toInt()
    }

    // ── Pixel badges ──────────────────────────────────────────────────────────
    fun badge(context: class_332, x: Int, y: Int, label: String, argb: Int, padX: Int = 4): Int {
        val tr = class_310.method_1551().field_1772
        // The minus one drops the trailing glyph spacing so padding looks even on both sides.
        val w = tr.method_1727(label) - 1 + padX * 2
        val h = 12
        context.method_25296(x, y, x + w, y + h, argb, darker(argb, 0.72f))
        context.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt())
        context.method_51433(tr, label, x + padX, y + 2, 0xFFFFFF, false)
        return w
    }

    fun badgeWidth(label: String, padX: Int = 4): Int =
        class_310.method_1551().field_1772.method_1727(label) - 1 + padX * 2

    // ── IV / EV value gauge (4px) ─────────────────────────────────────────────
    fun gauge(context: class_332, x: Int, y: Int, w: Int, value: Int, max: Int, argb: Int) {
        context.method_25294(x, y, x + w, y + 4, 0xCC0C0C1A.toInt())
        if (value <= 0 || max <= 0) return
        // Any positive value shows at least 1px, and values above max are clamped to full width.
        val fill = (w * value / max).coerceIn(1, w)
        context.method_25296(x, y, x + fill, y + 4, argb, darker(argb, 0.55f))
        context.method_25294(x, y, x + fill, y + 1, 0xFF2C2C32.toInt())
    }

    // ── Time bar (4px) — colour by urgency, empties right→left ───────────────
    fun timeBar(context: class_332, x: Int, y: Int, w: Int, leftMs: Long, totalMs: Long) {
        context.method_25294(x, y, x + w, y + 4, 0xCC0C0C1A.toInt())
        context.method_25294(x - 1, y - 1, x + w + 1, y, 0x66000000)
        if (leftMs <= 0 || totalMs <= 0) return
        val frac = (leftMs.toDouble() / totalMs).coerceIn(0.0, 1.0)
        // Same 1px minimum so a nearly expired timer is still visible until leftMs reaches zero.
        val fillW = (w * frac).toInt().coerceIn(1, w)
        val leftSec = leftMs / 1000
        val base = when {
            // Under a minute reads red, under ten minutes amber, otherwise green.
            leftSec < 60 -> 0xFFFF6A6A.toInt()
            leftSec < 600 -> 0xFFFFC46A.toInt()
            else -> 0xFF5BF08A.toInt()
        }
        context.method_25296(x, y, x + fillW, y + 4, base, darker(base, 0.55f))
        context.method_25294(x, y, x + fillW, y + 1, 0x66FFFFFF)
    }

    /** Human remaining time: "9d 4h" / "3:27:05" / "4:02" / "0:38". */
    fun clock(ms: Long): String {
        if (ms <= 0) return "0:00"
        val t = ms / 1000
        val d = t / 86400
        // At a day or more only days and hours show; e.g. 100,000,000 ms gives "1d 3h".
        if (d >= 1) return "${d}d ${(t % 86400) / 3600}h"
        val h = t / 3600
        val m = (t % 3600) / 60
        val s = t % 60
        // e.g. 3,725,000 ms gives "1:02:05" and 65,000 ms gives "1:05".
        return if (h > 0) "$h:${"%02d".format(m)}:${"%02d".format(s)}" else "$m:${"%02d".format(s)}"
    }

    /** Translate `&`-style color codes from server config into § for vanilla rendering. */
    fun amp(s: String): String = s.replace('&', '§')

    // ── Sounds — Cobblemon sounds with a custom pitch ──────────────────────────
    private val CLICK = class_3414.method_47908(
        class_2960.method_60655("cobblemon", "item.pokedex.click")
    )
    private val OPEN = class_3414.method_47908(
        class_2960.method_60655("cobblemon", "pc.on")
    )
    private val CLOSE = class_3414.method_47908(
        class_2960.method_60655("cobblemon", "pc.off")
    )

    private fun play(event: class_3414, pitch: Float, volume: Float) {
        try {
            class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(event, pitch, volume)
            )
        } catch (_: Exception) {
            // sound engine unavailable — UI silence is fine
        }
    }

    /**
     * Failures are swallowed inside play, so these calls never throw into UI code.
     */
    fun click() = play(CLICK, 0.8f, 0.6f)
    fun openMenu() = play(OPEN, 2.0f, 0.6f)
    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)

    /**
     * Play a sound by id at pitch 1.0 / volume 0.8. Blank or malformed ids are
     * rejected, and the id is resolved against the sound manager first and REJECTED
     * if it isn't known (an unknown `namespace:path` is never constructed as a
     * sound event). Returns whether it played.
     */
    fun playIdSafe(id: String): Boolean {
        if (id.isBlank()) return false
        // A malformed id parses to null and is rejected here instead of throwing.
        val r = class_2960.method_12829(id) ?: return false
        val registered = try {
            // Looking the id up first means unknown sounds are refused and reported as not played.
            class_310.method_1551().method_1483().method_4869(r) != null
        } catch (_: Exception) { false }
        if (!registered) return false
        val ev = class_3414.method_47908(r)
        play(ev, 1.0f, 0.8f)
        return true
    }
}
