package dev.galnonia.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414

/**
 * Paleta, primitivas e sons da UI do cassino.
 */
@Environment(EnvType.CLIENT)
object CasinoUi {

    // ── Paleta (ARGB) ────────────────────────────────────────────────────
    const val NAVY = -0x55ddcdb2    // #AA22324E — fundo azul-marinho translúcido
    const val AZURE = -0x11cb8728   // #EE3478D8 — azul
    const val GREEN = -0x33e159b4   // #CC1EA64C — verde
    const val RED = -0x333fcfc2     // #CCC0303E — vermelho
    const val VIOLET = -0x3385c73a  // #CC7A38C6 — violeta
    const val TEXT = -0x171716      // #FFE8E8EA — texto base
    const val DIM = -0x75756e       // #FF8A8A92 — texto de apoio
    const val GOLD = -0xd36b4       // #FFF2C94C — amarelo dourado

    // ── Cores de estado ──────────────────────────────────────────────────
    const val OK = -0x911866    // #FF6EE79A — verde "ganhou"
    const val BAD = -0x8485     // #FFFF7B7B — vermelho "não hit"

    val tr get() = class_310.method_1551().field_1772

    fun width(s: String): Int = tr.method_1727(s)

    /**
     * Vertical centring of one font line inside a box of height h, pushed down 1 px. For example h
     * = 20 and a font height of 9 give y + 6.
     */
    fun centerY(y: Int, h: Int): Int = y + (h - tr.field_2000) / 2 + 1

    fun text(ctx: class_332, s: String, x: Int, y: Int, color: Int = TEXT) {
        ctx.method_51433(tr, s, x, y, color, false)
    }

    fun textRight(ctx: class_332, s: String, right: Int, y: Int, color: Int = TEXT) {
        ctx.method_51433(tr, s, right - width(s), y, color, false)
    }

    fun textCenter(ctx: class_332, s: String, cx: Int, y: Int, color: Int = TEXT) {
        // Subtracting 1 before halving centres odd widths. A width of 9 at cx = 100 starts at x =
        // 96.
        ctx.method_51433(tr, s, cx - (width(s) - 1) / 2, y, color, false)
    }

    /** Corta o texto até caber em `maxW`, terminando em reticências. */
    fun trim(s: String, maxW: Int): String {
        // Strings that already fit are returned unchanged, with no ellipsis added.
        if (width(s) <= maxW) return s
        var out = s
        // Characters are dropped one at a time until the text plus the ellipsis fits. If even the
        // ellipsis alone is wider than maxW, out ends empty and the ellipsis is still returned.
        while (out.isNotEmpty() && width(out + "\u2026") > maxW) out = out.dropLast(1)
        return out + "\u2026"
    }

    fun panel(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.panel(ctx, x, y, w, h)
    }

    /** Escurece (ou clareia, com f > 1) os canais RGB mantendo o alfa. */
    fun darker(c: Int, f: Float): Int {
        val a = c ushr 24 and 0xff
        // f > 1 can push a channel past 255, hence the clamp. Alpha is read with ushr and written
        // back unchanged.
        val r = ((c shr 16 and 0xff) * f).toInt().coerceIn(0, 255)
        val g = ((c shr 8 and 0xff) * f).toInt().coerceIn(0, 255)
        val b = ((c and 0xff) * f).toInt().coerceIn(0, 255)
        return a shl 24 or (r shl 16) or (g shl 8) or b
    }

    fun button(ctx: class_332, hits: MutableList<Hit>, x: Int, y: Int, w: Int, h: Int,
               label: String, mx: Double, my: Double, accent: Int = NAVY, enabled: Boolean = true,
               solid: Boolean = false, action: () -> Unit) {
        // Acento → estilo do GameUi; desabilitado é sempre SECONDARY.
        val style = when {
            // The accent is matched by exact colour value, so any colour other than these palette
            // constants falls to SECONDARY.
            !enabled -> GameUi.Style.SECONDARY
            accent == GREEN -> GameUi.Style.SUCCESS
            accent == RED -> GameUi.Style.DANGER
            accent == AZURE || accent == VIOLET -> GameUi.Style.PRIMARY
            else -> GameUi.Style.SECONDARY
        }
        GameUi.button(ctx, tr, x, y, w, h, class_124.method_539(label) ?: label, style,
            if (enabled) mx.toInt() else -1, if (enabled) my.toInt() else -1)
        if (enabled) {
            hits.add(Hit(x, y, w, h) {
                // The click sound plays before the action runs.
                click()
                action()
            })
        }
    }

    /** Área clicável `(x,y,w,h)` + callback. */
    @Environment(EnvType.CLIENT)
    class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit) {
        /**
         * Right and bottom edges are excluded, so two Hits that touch edge to edge never both
         * match one point.
         */
        fun over(mx: Double, my: Double): Boolean = mx >= x && mx < x + w && my >= y && my < y + h
    }

    fun click() {
        // Pokédex-style page tick — not the generic button UI click.
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4757(
                class_3414.method_47908(
                    class_2960.method_60655("cobblemon", "item.pokedex.click")
                ), 0.8f, 0.6f))
    }

    fun open() {
        // PC power-on.
        playRaw("cobblemon", "pc.on", 2.00f)
    }

    fun close() {
        // PC power-off — the mirror of open().
        playRaw("cobblemon", "pc.off", 1.80f)
    }

    private fun playRaw(ns: String, path: String, pitch: Float) {
        val mc = class_310.method_1551()
        mc.method_1483().method_4873(class_1109.method_4757(
            class_3414.method_47908(
                class_2960.method_60655(ns, path)),
            pitch, 0.6f))
    }

    /** Barra de rolagem: trilho + polegar + clique no trilho. `set` recebe o
     *  offset já no range. Devolve o offset efetivo. */
    fun scrollbar(ctx: class_332, hits: MutableList<Hit>, x: Int, y: Int, h: Int,
                  contentH: Int, viewH: Int, scroll: Int, mx: Double, my: Double, set: (Int) -> Unit): Int {
        // Some quando o conteúdo cabe na vista.
        if (contentH <= viewH) return 0
        val max = contentH - viewH
        val s = scroll.coerceIn(0, max)
        // The thumb is at least 14 px. With h = 100, viewH = 50 and contentH = 200, it is 25 px.
        val thumbH = Math.max(14, h * viewH / contentH)
        // max > 0 here because of the early return. s = max puts the thumb flush with the bottom
        // of the track.
        val ty = y + (h - thumbH) * s / max
        GameUi.scrollbar(ctx, x, y, h, ty, thumbH, false)
        // The hit area starts 2 px left of the track and is 7 px wide, so it is easier to grab
        // than the track.
        hits.add(Hit(x - 2, y, 7, h) {
            // The click centres the thumb on the cursor. rel is clamped, so set always receives
            // 0..max.
            val rel = ((my - y - thumbH / 2.0) / (h - thumbH)).coerceIn(0.0, 1.0)
            set((rel * max).toInt())
        })
        // The clamped offset is returned so the caller can store the in-range value.
        return s
    }
}
