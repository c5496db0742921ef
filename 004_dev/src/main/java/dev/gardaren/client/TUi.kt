/*
 * Thin drawing helpers for screens: plain and centred strings or Text values drawn through the
 * context, and buttons and panels passed on to GameUi. A button's colour style comes from the red,
 * green and blue bytes of a base colour, and btn reports whether the mouse is over it, so callers
 * can combine drawing and hit testing in one call.
 */
package dev.gardaren.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332

/** テキスト/パネル/ボタン描画。パネルとボタンは [GameUi] へ委譲。 */
@Environment(EnvType.CLIENT)
object TUi {
    /**
     * Returns whatever method_51433 returns, unchanged, and always passes true as the final flag.
     */
    fun t(ctx: class_332, tr: class_327, s: String, x: Int, y: Int, color: Int): Int =
        ctx.method_51433(tr, s, x, y, color, true)

    /**
     * Centring uses integer half-width: a 41-wide string at cx 100 starts at x 80.
     */
    fun c(ctx: class_332, tr: class_327, s: String, cx: Int, y: Int, color: Int): Int =
        ctx.method_51433(tr, s, cx - tr.method_1727(s) / 2, y, color, true)

    // Text(class_2561) 描画と中央寄せ版。
    fun tT(ctx: class_332, tr: class_327, t: class_2561, x: Int, y: Int, color: Int): Int =
        ctx.method_51439(tr, t, x, y, color, true)

    fun cT(ctx: class_332, tr: class_327, t: class_2561, cx: Int, y: Int, color: Int): Int =
        ctx.method_51439(tr, t, cx - tr.method_27525(t) / 2, y, color, true)

    /** パネル描画を [GameUi] へ委譲。 */
    fun panel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.panel(ctx, x, y, w, h)
    }

    /** base 配色の RGB から [GameUi.Style] を選ぶ。 */
    fun styleOf(base: Int): GameUi.Style {
        // Only the low 24 bits are read; alpha has no effect on the chosen style.
        val r = (base shr 16) and 0xFF
        val g = (base shr 8) and 0xFF
        val b = base and 0xFF
        // The first matching branch wins: 0x40C040 (r 64, g 192, b 64) passes the green test and
        // becomes SUCCESS.
        return when {
            g > r + 30 && g > b -> GameUi.Style.SUCCESS
            r > g + 40 && r > b + 40 && g < 90 -> GameUi.Style.DANGER
            // Anything that matches none of the tests above, including grey, falls to SECONDARY.
            r > 140 && g > 90 && b < 70 -> GameUi.Style.PRIMARY
            else -> GameUi.Style.SECONDARY
        }
    }

    /**
     * ボタンを描画し、マウスがボタン上にあるかを返す。見た目は base から選んだ style で決まり、
     * bright は使わない。ラベルの書式コードは除去して渡す。
     */
    fun btn(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int,
        mx: Int, my: Int,
        base: Int, bright: Int, label: String,
    ): Boolean {
        // Same half-open bounds as the drawn area, tested against the mouse position passed in
        // rather than any state.
        val hov = mx in x until x + w && my in y until y + h
        GameUi.button(ctx, tr, x, y, w, h, class_124.method_539(label) ?: label, styleOf(base), mx, my)
        return hov
    }

    /** bright を固定値にした [btn]。 */
    fun gbtn(
        ctx: class_332, tr: class_327,
        x: Int, y: Int, w: Int, h: Int,
        mx: Int, my: Int,
        base: Int, label: String,
    ): Boolean = btn(ctx, tr, x, y, w, h, mx, my, base, -1996488705, label)

    /** RGB 各成分を f 倍(0..255 に制限)、alpha は維持。 */
    private fun darker(argb: Int, f: Float): Int {
        val a = argb ushr 24
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
}
