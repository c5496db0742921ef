/*
 * Collects drawing and sound helpers shared by the GUIs: colour scaling, vertical text centring, §
 * code stripping, width trimming, and a button that maps a packed colour to a GameUi style.
 * Enabled buttons and panels are handed to GameUi. Disabled buttons are built here from GameUi's
 * lower-level calls. The click sound is looked up once and cached in two private fields.
 */
package dev.ixvonor.ui

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_5348
import net.minecraft.class_7923

/**
 * UI helpers; panels and buttons are drawn through GameUi.
 */
@Environment(EnvType.CLIENT)
object HUi {
    const val NAVY = -1440599474
    const val AZURE = -298551080
    const val GREEN = -870406580
    const val RED = -859819970

    /**
     * Scales each RGB channel by f and keeps alpha, e.g. 0x90 times 0.66 gives 95. The clamp also
     * covers f above 1, where 200 times 1.5 is capped at 255.
     */
    fun darker(c: Int, f: Float = 0.66f): Int {
        val a = c ushr 24
        var r = ((c ushr 16) and 0xFF) * f; var g = ((c ushr 8) and 0xFF) * f; var b = (c and 0xFF) * f
        r = r.coerceIn(0f, 255f); g = g.coerceIn(0f, 255f); b = b.coerceIn(0f, 255f)
        return (a shl 24) or (r.toInt() shl 16) or (g.toInt() shl 8) or b.toInt()
    }

    /**
     * Subtracts tr.field_2000 from the box height and halves the rest, e.g. h 15 and a value of 9
     * give y + 3.
     */
    fun centerY(tr: class_327, y: Int, h: Int): Int = y + (h - tr.field_2000) / 2

    fun panel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.panel(ctx, x, y, w, h)
    }

    /**
     * Alpha is ignored. For example, r 0x20, g 0xC0, b 0x40 has a peak above 0x70, and g leads
     * both other channels by more than 30, giving SUCCESS.
     */
    fun styleOf(base: Int): GameUi.Style {
        val r = (base shr 16) and 0xFF
        val g = (base shr 8) and 0xFF
        val b = base and 0xFF
        val hi = maxOf(r, g, b)
        return when {
            hi < 0x70 -> GameUi.Style.SECONDARY
            g == hi && g > r + 30 && g > b + 30 -> GameUi.Style.SUCCESS
            r == hi && r > g + 50 && r > b + 50 -> GameUi.Style.DANGER
            b == hi && b > r + 40 -> GameUi.Style.PRIMARY
            else -> GameUi.Style.SECONDARY
        }
    }

    /** Flat button drawn through GameUi. Returns hovered. */
    fun button(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
        base: Int, label: String, enabled: Boolean = true,
    ): Boolean {
        val g = GameUi
        // A disabled button never reports hover.
        val hov = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        val plain = strip(label)
        if (enabled) {
            // Coordinates of -1 are passed when the pointer is not over the button.
            g.button(ctx, tr, x, y, w, h, plain, styleOf(base), if (hov) mouseX else -1, if (hov) mouseY else -1)
        } else {
            // Disabled buttons are drawn here from soft, frame and centerText rather than through
            // GameUi.button.
            g.soft(ctx, x, y, x + w, y + h, -14540250, 1.1f, 0.88f)
            g.frame(ctx, x, y, w, h, -13619146)
            g.centerText(ctx, tr, trimW(tr, g.upperKeepEmoji(plain), w - 4), x, y, w, h - 1, 6974064)
        }
        return hov
    }

    /**
     * Removes each § together with the one character after it.
     */
    fun strip(s: String): String = s.replace(Regex("§."), "")

    /** Draws styled text, trimmed to [maxW]. */
    fun drawStyled(ctx: class_332, tr: class_327, text: class_2561, x: Int, y: Int, maxW: Int) {
        if (maxW <= 0) return
        val fitted: class_5348 = if (tr.method_27525(text) <= maxW) text
                     else tr.method_1714(text, maxW)
        ctx.method_35720(tr, class_2477.method_10517().method_30934(fitted), x, y, 0xFFFFFF)
    }

    /** Ellipsizes to width without leaving a dangling '§'. */
    fun trimW(tr: class_327, s: String, maxW: Int): String {
        // Reserves the width of the ellipsis, then shortens the prefix until it fits the rest; if
        // even the ellipsis leaves no budget, only the ellipsis is returned.
        if (maxW <= 0) return ""
        if (tr.method_1727(s) <= maxW) return s
        val ell = "…"
        val budget = maxW - tr.method_1727(ell)
        if (budget <= 0) return ell
        var end = s.length
        while (end > 0 && tr.method_1727(s.substring(0, end)) > budget) end--
        if (end > 0 && s[end - 1] == '§') end--
        return s.substring(0, end) + ell
    }

    fun click() {
        // The flag is set before the lookup, so a failed lookup is not retried and later clicks
        // stay silent.
        if (!soundResolved) {
            soundResolved = true
            clickSound = try {
                class_7923.field_41172.method_10223(class_2960.method_60655("cobblemon", "item.pokedex.click"))
            } catch (e: Exception) { null }
        }
        val sound = clickSound ?: return
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 0.8f)) }
        catch (e: Exception) { /* playback failures are ignored */ }
    }

    private var clickSound: class_3414? = null
    private var soundResolved = false
}
