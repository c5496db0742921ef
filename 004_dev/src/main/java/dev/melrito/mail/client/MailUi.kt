/*
 * Small drawing helpers for the mail screens that turn ARGB colours and §-formatted labels into
 * calls on GameUi. darker scales colour channels, styleOf sorts a base colour into a GameUi style,
 * and button combines that sorting with a hit test. Both text-drawing helpers pass their label
 * through strip first, so formatting codes can pick a style but are never drawn.
 */
package dev.melrito.mail.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
object MailUi {

    /**
     * Alpha is kept and each colour channel is scaled by f and truncated, e.g. 0xFF804020 at 0.5
     * gives 0xFF402010; factors above 1 brighten and clamp at 255.
     */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = (argb ushr 24) and 0xFF
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** แสดงเลขสวย ๆ (30.0 → "30", 1.5 → "1.50"). */
    fun fmt(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else String.format("%.2f", v)

    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int, accentTop: Int = 0, accentBottom: Int = 0) {
        GameUi.panel(context, x, y, w, h)
    }

    fun title(context: class_332, text: String, cx: Int, y: Int) {
        val tr = class_310.method_1551().field_1772
        GameUi.title(context, tr, strip(text).uppercase(), cx, y)
    }

    fun row(context: class_332, x: Int, y: Int, w: Int, h: Int, hot: Boolean) {
        GameUi.inset(context, x, y, w, h, hot)
    }

    /**
     * Removes each § together with the one character after it, so "§7Back" becomes "Back".
     */
    fun strip(s: String): String = s.replace(Regex("\u00a7."), "")

    /**
     * Checked in order, first match wins, and alpha is ignored: 0x30A040 (r 48, g 160, b 64) gives
     * SUCCESS, while a grey such as 0x808080 falls through to SECONDARY.
     */
    fun styleOf(base: Int): GameUi.Style {
        val r = (base shr 16) and 0xFF; val g = (base shr 8) and 0xFF; val b = base and 0xFF
        return when {
            g > r + 40 && g > b + 40 -> GameUi.Style.SUCCESS
            r > g + 60 && r > b + 60 -> GameUi.Style.DANGER
            b > r + 60 && b > g + 30 -> GameUi.Style.PRIMARY
            else -> GameUi.Style.SECONDARY
        }
    }

    /** Draws a button; labels starting with §7/§8 are secondary, otherwise the style comes from the base colour. Returns hover state. */
    fun button(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
               base: Int, bright: Int, label: String): Boolean {
        // Half-open ranges, so a pixel at x + w or y + h is outside; when not hovered,
        // GameUi.button receives -1 for both mouse coordinates instead of the real ones.
        val hov = mouseX in x until (x + w) && mouseY in y until (y + h)
        val tr = class_310.method_1551().field_1772
        // A §7 or §8 prefix forces SECONDARY whatever the base colour is.
        val hint = label.startsWith("\u00a77") || label.startsWith("\u00a78")
        val style = if (hint) GameUi.Style.SECONDARY else styleOf(base)
        GameUi.button(context, tr, x, y, w, h, strip(label), style,
            if (hov) mouseX else -1, if (hov) mouseY else -1)
        return hov
    }
}
