package dev.melrito.itemspack.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** Shared drawing helpers for the items pack UI. */
@Environment(EnvType.CLIENT)
object PackUi {

    fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = (argb ushr 24) and 0xFF
        // Alpha is kept as is; only the colour channels scale. With the default 0.66, a channel of
        // 200 becomes 132.
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Whole values print without decimals, so 5.0 shows as "5" and 2.5 as "2.50".
     */
    fun fmt(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(v)

    fun drawPanel(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        accentTop: Int = 0, accentBottom: Int = 0,
    ) {
        GameUi.panel(context, x, y, w, h)
    }

    /** Centred menu heading in the game font. Strips Text formatting codes. */
    fun title(context: class_332, text: String, cx: Int, y: Int) {
        val tr = class_310.method_1551().field_1772
        // Each section sign and the character after it are removed before uppercasing, so colour
        // codes never reach the title.
        val plain = text.replace(Regex("§."), "").uppercase()
        GameUi.title(context, tr, plain, cx, y)
    }

    /** Map the call sites' base colour onto one of the four game-theme styles. */
    fun styleOf(base: Int): GameUi.Style {
        val r = (base shr 16) and 0xFF; val g = (base shr 8) and 0xFF; val b = base and 0xFF
        return when {
            // Checks run in order and need a clear lead of one channel; muted or grey colours fall
            // through to SECONDARY.
            g > r + 40 && g > b + 40 -> GameUi.Style.SUCCESS
            r > g + 60 && r > b + 60 -> GameUi.Style.DANGER
            b > r + 60 && b > g + 30 -> GameUi.Style.PRIMARY
            else -> GameUi.Style.SECONDARY
        }
    }

    /** Draw a game-theme button, lit on hover. Returns hovered. */
    fun button(
        context: class_332, x: Int, y: Int, w: Int, h: Int,
        mouseX: Int, mouseY: Int,
        base: Int, @Suppress("UNUSED_PARAMETER") bright: Int,
        label: String,
    ): Boolean {
        // Hit area is half-open: the right and bottom edges are outside the button.
        val hov = mouseX in x until x + w && mouseY in y until y + h
        val tr = class_310.method_1551().field_1772
        // Grey-coded labels are hints and always use the secondary style.
        val hint = label.startsWith("§7") || label.startsWith("§8")
        GameUi.button(
            context, tr, x, y, w, h,
            label.replace(Regex("§."), ""),
            if (hint) GameUi.Style.SECONDARY else styleOf(base),
            if (hov) mouseX else -1, if (hov) mouseY else -1,
        )
        return hov
    }
}
