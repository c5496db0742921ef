package dev.zentavik.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** Playtime UI widget + helper set — thin shims onto {@link GameUi} */
@Environment(EnvType.CLIENT)
internal fun ptPanel(c: class_332, px: Int, py: Int, pw: Int, ph: Int) = GameUi.panel(c, px, py, pw, ph)

@Environment(EnvType.CLIENT)
internal fun ptDarker(argb: Int, f: Float = 0.66f): Int {
    val a=(argb ushr 24) and 0xFF
    val r=(((argb ushr 16)and 0xFF)*f).toInt().coerceIn(0,255)
    val g=(((argb ushr 8 )and 0xFF)*f).toInt().coerceIn(0,255)
    val b=(((argb       )and 0xFF)*f).toInt().coerceIn(0,255)
    return (a shl 24)or(r shl 16)or(g shl 8)or b
}
/**
 * Thumb height is proportional to the visible share, floored at 12 and capped at the track, e.g.
 * track 100, total 50, visible 10 gives 20.
 */
@Environment(EnvType.CLIENT)
internal fun ptThumbH(trackH: Int, total: Int, visible: Int) = (trackH * visible / total).coerceAtLeast(12).coerceAtMost(trackH)
@Environment(EnvType.CLIENT)
internal fun ptScrollbar(c: class_332, x: Int, y: Int, trackH: Int, total: Int, visible: Int, scroll: Int) {
    // Nothing is drawn when everything fits, which also keeps total minus visible above zero
    // below.
    if (total <= visible || trackH <= 0) return
    val th = ptThumbH(trackH, total, visible)
    val ty = y + ((trackH - th).toFloat() * scroll / (total - visible)).toInt()
    GameUi.scrollbar(c, x, y, trackH, ty, th, false)
}
/**
 * The hit area is wider than the bar, from 2 left to 5 right of x.
 */
@Environment(EnvType.CLIENT)
internal fun ptBarHit(mx: Int, my: Int, x: Int, y: Int, trackH: Int, total: Int, visible: Int) = total > visible && mx in (x - 2)..(x + 5) && my in y..(y + trackH)
@Environment(EnvType.CLIENT)
internal fun ptBarScroll(my: Double, y: Int, trackH: Int, total: Int, visible: Int): Int {
    if (total <= visible) return 0
    val maxScroll = total - visible
    val th = ptThumbH(trackH, total, visible)
    val span = (trackH - th).coerceAtLeast(1)
    return (((my - y - th / 2.0) / span) * maxScroll).toInt().coerceIn(0, maxScroll)
}
/**
 * Under 60 gives minutes only; otherwise hours plus any remainder, e.g. 125 becomes 2 ชม. 5 น.
 */
@Environment(EnvType.CLIENT)
internal fun ptFmtMin(min: Int) = if (min >= 60) "${min / 60} ชม." + (if (min % 60 > 0) " ${min % 60} น." else "") else "$min นาที"
