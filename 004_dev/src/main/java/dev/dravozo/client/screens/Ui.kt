/*
 * Holds the shared ARGB colours and drawing helpers that screens call; panels, titles, rows and
 * enabled buttons are passed on to GameUi, and the button style is chosen by matching the colour
 * against the BTN_* constants. colorize turns § / & codes and #RRGGBB runs into styled text, and
 * trimEllipsis measures that styled form. Both keep their results in HashMaps that are emptied
 * whole once they pass 512 entries.
 */
package dev.dravozo.client.screens

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_5251

/**
 * โทน GUI โทนสีกลาง — สีปุ่ม/การ์ด และตัวช่วยวาดที่หน้าจอทั้งหมดใช้ร่วมกัน
 */
@Environment(EnvType.CLIENT)
object Ui {
    const val TITLE_H = 22

    // ปุ่ม/แถบ
    const val BTN_BLUE    = 0xDD2E74D8.toInt()   // primary action
    /**
     * styleOf matches the BTN_* values by exact Int, so two equal values would both take the first
     * matching branch.
     */
    const val BTN_GREEN   = 0xDD27A85B.toInt()   // confirm / success
    const val BTN_RED     = 0xDDCB4A41.toInt()   // destructive
    const val BTN_GOLD    = 0xDDD79A2B.toInt()   // ทอง
    const val BTN_NEUTRAL = 0xDD4A4A7E.toInt()   // grey
    const val BTN_PURPLE  = 0xDD8A52CE.toInt()   // ม่วง

    // Card surfaces
    const val CARD        = 0x99303058.toInt()
    const val CARD_HOVER  = 0xCC44447A.toInt()
    const val CARD_SEL    = 0xDD2F6FB0.toInt()

    /**
     * Scales red, green and blue by f and keeps alpha. With 0.66, BTN_BLUE 0xDD2E74D8 becomes
     * 0xDD1E4C8E (0x74 = 116 → 76). Using ushr keeps the sign bit out of alpha.
     */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = (argb ushr 24) and 0xFF
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8)  and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.panel(c, x, y, w, h)
    }

    fun title(c: class_332, tr: class_327, text: String, cx: Int, y: Int) {
        // Codes are stripped before uppercasing, so "§aShop" is drawn as "SHOP".
        GameUi.title(c, tr, text.replace(Regex("[§&]."), "").uppercase(), cx, y)
    }

    fun sep(c: class_332, x1: Int, y: Int, x2: Int) {
        c.method_25294(x1, y, x2, y+1, 0xFF2C2C32.toInt())
    }

    /**
     * b holds x, y, width, height, and the edges are inclusive, so a box at x 0 with width 10
     * accepts mouseX 0 to 10.
     */
    fun hit(b: IntArray, mouseX: Double, mouseY: Double): Boolean =
        mouseX >= b[0] && mouseX <= b[0] + b[2] &&
            mouseY >= b[1] && mouseY <= b[1] + b[3]

    fun row(
        c: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        hovered: Boolean,
        selected: Boolean = false,
    ) {
        GameUi.inset(c, x, y, w, h, hovered || selected)
        if (selected) c.method_25294(x + 1, y + 1, x + 3, y + h - 1, 0xFFF2C94C.toInt())
    }

    // Maps a BTN_* color to the matching GameUi style.
    private fun styleOf(color: Int): GameUi.Style = when (color) {
        BTN_GREEN -> GameUi.Style.SUCCESS
        // BTN_NEUTRAL and any unlisted ARGB value fall to SECONDARY.
        BTN_BLUE, BTN_PURPLE, BTN_GOLD -> GameUi.Style.PRIMARY
        BTN_RED -> GameUi.Style.DANGER
        else -> GameUi.Style.SECONDARY
    }

    /**
     * Returns true only when the button is enabled and hovered. An unhovered button hands -1,-1 to
     * GameUi.button in place of the mouse, so GameUi sees the pointer only when hit() agrees.
     */
    fun button(
        c: class_332, tr: class_327, b: IntArray, label: String,
        mouseX: Int, mouseY: Int,
        color: Int = BTN_BLUE, enabled: Boolean = true,
    ): Boolean {
        val g = GameUi
        val hov = enabled && hit(b, mouseX.toDouble(), mouseY.toDouble())
        val plain = label.replace(Regex("[§&]."), "")
        if (!enabled) {
            // Disabled buttons are drawn here in fixed greys, with the label trimmed to the button
            // width less 6.
            g.soft(c, b[0], b[1], b[0] + b[2], b[1] + b[3],
                0xFF222226.toInt(), 1.10f, 0.88f)
            g.frame(c, b[0], b[1], b[2], b[3], 0xFF303036.toInt())
            g.centerText(c, tr,
                trimEllipsis(tr, g.upperKeepEmoji(plain), b[2] - 6),
                b[0], b[1], b[2], b[3]-1, 0x6A6A70)
        } else {
            g.button(c, tr, b[0], b[1], b[2], b[3], plain, styleOf(color),
                if (hov) mouseX else -1, if (hov) mouseY else -1)
        }
        return hov
    }

    /** ตัดข้อความให้พอดีกว้าง maxW แล้วต่อ ellipsis — cached per width + text. */
    private val trimCache = HashMap<String, String>()
    /**
     * The NUL separator keeps width 12 with "3a" apart from width 1 with "23a". Width is measured
     * on the colorized text. One character is dropped per pass until the text plus the ellipsis
     * fits, or until only the ellipsis is left.
     */
    fun trimEllipsis(tr: class_327, s: String, maxW: Int): String {
        val key = "$maxW\u0000$s"
        trimCache[key]?.let { return it }
        val out = if (tr.method_27525(colorize(s)) <= maxW) s
        else {
            var t = s
            while (t.isNotEmpty() && tr.method_27525(colorize("$t\u2026")) > maxW) t = t.dropLast(1)
            "$t\u2026"
        }
        if (trimCache.size > 512) trimCache.clear()
        trimCache[key] = out
        return out
    }

    // ── Inline color formatting ──────────────────────────────
    // Supports:  §X  or  &X  (MC legacy codes 0-9 a-f)
    //            #RRGGBB     (hex)
    private fun isHex(ch: Char): Boolean = ch in '0'..'9' || ch in 'a'..'f' || ch in 'A'..'F'

    private val colorCache = HashMap<String, class_5250>()

    /** Parses `§X` / `&X` / `#RRGGBB` formatting. Cached per raw string. */
    fun colorize(raw: String): class_5250 {
        // A repeated raw string returns the same cached instance, so any change to it shows in
        // later calls.
        colorCache[raw]?.let { return it }
        val built = buildColorized(raw)
        if (colorCache.size > 512) colorCache.clear()
        colorCache[raw] = built
        return built
    }

    private fun buildColorized(raw: String): class_5250 {
        val result: class_5250 = class_2561.method_43473()
        var style = class_2583.field_24360
        val sb = StringBuilder()
        var i = 0
        fun flush() {
            if (sb.isNotEmpty()) {
                result.method_10852(class_2561.method_43470(sb.toString()).method_10862(style))
                sb.setLength(0)
            }
        }
        while (i < raw.length) {
            val ch = raw[i]
            // The check i + 7 <= length keeps raw[i + 6] in range. In "#FF0000Hi", 0xFF0000 is
            // applied to the following "Hi".
            if (ch == '#' && i + 7 <= raw.length && (1..6).all { isHex(raw[i + it]) }) {
                flush()
                style = style.method_27703(class_5251.method_27717(raw.substring(i + 1, i + 7).toInt(16)))
                i += 7
                continue
            }
            if ((ch == '§' || ch == '&') && i + 1 < raw.length) {
                val code = raw[i + 1].lowercaseChar()
                val color = colorCode(code)
                if (color != null) {
                    flush()
                    style = style.method_27703(class_5251.method_27717(color))
                }
                if (code == 'r') { flush(); style = class_2583.field_24360 }
                // Only known codes consume two characters. The codes l, k, m, n and o are dropped
                // without changing the style, while an unknown pair such as "&z" stays as literal
                // text.
                if (color != null || code == 'r' || code in "lkmno") { i += 2; continue }
            }
            sb.append(ch); i++
        }
        flush()
        return result
    }

    /**
     * Gives RGB without alpha. The input was lowercased, so "§A" matches 'a'.
     */
    private fun colorCode(c: Char) = when (c) {
        '0' -> 0x000000; '1' -> 0x0000AA; '2' -> 0x00AA00; '3' -> 0x00AAAA
        '4' -> 0xAA0000; '5' -> 0xAA00AA; '6' -> 0xFFAA00; '7' -> 0xAAAAAA
        '8' -> 0x555555; '9' -> 0x5555FF; 'a' -> 0x55FF55; 'b' -> 0x55FFFF
        'c' -> 0xFF5555; 'd' -> 0xFF55FF; 'e' -> 0xFFFF55; 'f' -> 0xFFFFFF
        else -> null
    }
}
