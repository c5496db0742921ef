package dev.sybelor.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414

/**
 * `PmUi` - ponte fina para a biblioteca [GameUi]:
 *
 *  - **Painel** = `GameUi#panel`.
 *  - **Moldura** = `GameUi#frame`; as constantes de cor abaixo são as cores
 *    SEMÂNTICAS de cada ação, mapeadas para os acentos da biblioteca por [styleOf].
 *  - **Scrollbar** = `GameUi#scrollbar`.
 *  - **Fontes**, **sons** e os helpers de texto/cor específicos desse mod.
 */
@Environment(EnvType.CLIENT)
object PmUi {

    // --- Cores (ARGB nas de ação, RGB nos textos) ---------------------------------
    const val NAVY = 0xAA22324E.toInt()
    const val AZURE = 0xEE3478D8.toInt()
    const val GREEN = 0xCC1EA64C.toInt()
    const val RED = 0xCCC0303E.toInt()
    const val VIOLET = 0xCC7A38C6.toInt()
    const val SLATE = 0xBB3A4056.toInt()
    const val TEXT = 0xFFFFFF
    const val TEXT_DIM = 0xA8B0C0
    const val TEXT_OFF = 0x808080

    private val HEX = Regex("^#?[0-9a-fA-F]{6}$")

    private val CLICK = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    /**
     * Escurece um ARGB pelo fator [f] (0..1): preserva o alfa e multiplica cada
     * canal RGB pelo fator.
     */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // ushr keeps alpha unsigned; f > 1 brightens but each channel is clamped to 255. Example:
        // 0xCC1EA64C at 0.66 gives R 0x13, G 0x6D, B 0x32.
        val a = argb ushr 24 and 0xFF
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // --- Fontes -----------------------------------------------------------

    /** Y para desenhar uma linha de altura fonte centralizada numa faixa de altura `h`. */
    fun centerY(y: Int, h: Int): Int {
        val tr = class_310.method_1551().field_1772
        // Integer division rounds down, so odd leftovers place text one pixel higher.
        return y + (h - tr.field_2000) / 2
    }

    fun width(text: String): Int = class_310.method_1551().field_1772.method_1727(text)

    /**
     * Corta [text] para caber em [maxWidth] px, colando `..` no fim se houver
     * corte; devolve vazio se nem o `..` couber.
     */
    fun trimW(text: String, maxWidth: Int): String {
        val tr = class_310.method_1551().field_1772
        if (tr.method_1727(text) <= maxWidth) return text
        val ellipsis = ".."
        val budget = maxWidth - tr.method_1727(ellipsis)
        if (budget <= 0) return ""
        val sb = StringBuilder()
        var used = 0
        for (ch in text) {
            val w = tr.method_1727(ch.toString())
            // The width is summed per character, so kerning or style codes are not counted. A '§'
            // sequence is measured as if it were visible text.
            if (used + w > budget) break
            sb.append(ch)
            used += w
        }
        // Não terminar num código de cor incompleto.
        if (sb.isNotEmpty() && sb.last() == '§') sb.deleteCharAt(sb.length - 1)
        return sb.toString() + ellipsis
    }

    // --- Peças GameUi ---------------------------------------------------------

    /** Painel padrão da biblioteca. */
    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.panel(context, x, y, w, h)
    }

    /** Moldura da biblioteca; `bright` usa o tom claro em vez do escuro. */
    fun drawEdges(context: class_332, x: Int, y: Int, w: Int, h: Int, bright: Boolean = false) {
        GameUi.frame(context, x, y, w, h, if (bright) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
    }

    /**
     * Mapeia uma das cores semânticas desta classe para o acento correspondente
     * da biblioteca. VIOLET e AZURE caem no mesmo acento (PRIMARY); qualquer
     * outra cor (SLATE, NAVY, hex arbitrários) → SECONDARY.
     */
    fun styleOf(base: Int): GameUi.Style = when (base) {
        GREEN -> GameUi.Style.SUCCESS
        VIOLET, AZURE -> GameUi.Style.PRIMARY
        RED -> GameUi.Style.DANGER
        else -> GameUi.Style.SECONDARY
    }

    /** Ícone num canto de [size] px; fora de 16 px redimensiona via matrix. */
    fun drawItemScaled(context: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        if (stack.method_7960()) return
        // Native 16 px draws directly and skips the matrix push and pop.
        if (size == 16) { context.method_51427(stack, x, y); return }
        val s = size / 16f
        val m = context.method_51448()
        // The push and pop pair scopes the translate and scale, so later draws in this context are
        // not scaled.
        m.method_22903()
        m.method_46416(x.toFloat(), y.toFloat(), 0f)
        m.method_22905(s, s, 1f)
        context.method_51427(stack, 0, 0)
        m.method_22909()
    }

    /** Scrollbar (delega `GameUi#scrollbar`) - null se não rolável. Retorna
     *  `[tx, ty, largura(4), altura]` do thumb para clique/arrasto. */
    fun drawScrollbar(
        context: class_332,
        x: Int,
        y: Int,
        h: Int,
        contentHeight: Int,
        viewHeight: Int,
        scroll: Int,
        active: Boolean = false,
    ): IntArray? {
        if (contentHeight <= viewHeight) return null
        // The floor of 12 px keeps the thumb clickable when the content is very tall. It can make
        // thumbH exceed h when h < 12.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(12)
        val maxScroll = contentHeight - viewHeight
        // Long math stops (h - thumbH) * scroll from overflowing Int. Example: h=100, content=400,
        // view=100 gives thumbH=25, maxScroll=300, and scroll=150 puts thumbY at y+37. maxScroll
        // is never zero here because content > view.
        val thumbY = y + ((h - thumbH).toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(context, x, y, h, thumbY, thumbH, active)
        return intArrayOf(x, thumbY, 4, thumbH)
    }

    // --- Números --------------------------------------------------------------

    /** Inteiro limpo (`30`), com 2 casas só se for fracionário. */
    fun num(v: Double): String =
        if (v == Math.floor(v) && !v.isInfinite()) v.toLong().toString() else "%.2f".format(v)

    /** Bônus de uma fração: `0.3` → `+30%`; `1.0` → `+100%`. */
    fun bonus(v: Double): String {
        val pct = v * 100.0
        // Rounds to one decimal before formatting, so 0.3 (30.000000000000004) prints "+30%" and
        // 0.1234 prints "+12.3%". Zero and negatives get no '+', for example -0.05 prints "-5%".
        val r = Math.round(pct * 10.0) / 10.0
        val body = if (r == Math.floor(r)) r.toLong().toString() else "%.1f".format(r)
        return if (r > 0) "+$body%" else "$body%"
    }

    // --- Cores / hex (cores de autoria via `&`) ---------------------------------

    /** Converte cores de autoria `&` no marcador `§` do Minecraft. */
    fun colors(s: String): String = s.replace('&', '§')

    /** `#RRGGBB` (ou sem `#`, aceitando prefixo `&`/`§`) → `0xRRGGBB` (sem alfa); null se inválido. */
    fun hex(s: String): Int? {
        // Only one prefix is stripped, so "&#abc123" works but "&&..." does not.
        val t = s.trim().removePrefix("&").removePrefix("§")
        if (!HEX.matches(t)) return null
        return try {
            // The regex already guarantees six hex digits, so this value fits in 24 bits and never
            // throws in practice.
            t.removePrefix("#").toInt(16)
        } catch (e: Exception) {
            null
        }
    }

    /** Cor de [s] como `#RRGGBB` ou código legado de um caractere (com `&`/`§`
     *  opcional) → valor RGB (null se inválida). */
    fun colorValue(s: String): Int? {
        val t = s.trim()
        if (t.isEmpty()) return null
        hex(t)?.let { return it }
        val body = t.removePrefix("&").removePrefix("§")
        if (body.length != 1) return null
        // Returns null for a letter that is not a formatting code and for format-only codes that
        // carry no color.
        return class_124.method_544(body[0])?.method_532()
    }

    /** Varredura cíclica ping-pong (de→para→de) a partir da fase [f] (0..1) com
     *  [speed] ciclos/s no instante [nowMs]; `speed <= 0` trava no ponto [f]. */
    fun sweepRgb(from: Int, to: Int, f: Double, speed: Double, nowMs: Long): Int {
        if (speed <= 0.0) return lerpRgb(from, to, f)
        // The phase moves backward as time grows, and the frac step keeps m in [0,1) even for
        // negative x. Example: f=0.25, speed=1 at 1500 ms gives x=-1.25, so m=0.75, which maps to
        // t=0.5, the midpoint.
        val x = f - nowMs / 1000.0 * speed
        val m = x - Math.floor(x) // 0..1, ciclo [0,1)
        // Primeira metade = ida, segunda metade = volta.
        return lerpRgb(from, to, if (m < 0.5) m * 2.0 else (1.0 - m) * 2.0)
    }

    /** Mistura linear (componente a componente) entre dois RGB em [f] (0..1). */
    fun lerpRgb(from: Int, to: Int, f: Double): Int =
        (lerpChannel(from, to, f, 16) shl 16) or
            (lerpChannel(from, to, f, 8) shl 8) or
            lerpChannel(from, to, f, 0)

    private fun lerpChannel(from: Int, to: Int, f: Double, shift: Int): Int {
        // shr on an ARGB with alpha in the high bit is fine here because the mask drops the sign
        // extension.
        val a = from shr shift and 0xFF
        val b = to shr shift and 0xFF
        // f outside 0..1 extrapolates; the coerce clamps the result to a valid channel.
        return (a + (b - a) * f).toInt().coerceIn(0, 255)
    }

    // --- Sons -------------------------------------------------------------------
    // Sons da Cobblemon; falhas ao tocar são ignoradas.
    private fun play(event: class_3414, pitch: Float, volume: Float) {
        try {
            // The pitch and volume arguments keep the order this call takes.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(event, pitch, volume))
        } catch (e: Exception) {
        }
    }

    fun click() = play(CLICK, 0.8f, 0.6f)
    fun openMenu() = play(OPEN, 2.0f, 0.6f)
    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)
}
