package dev.zaltavia.client

import dev.zaltavia.client.net.EssPackets
import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/**
 * Base for Essentials config screens: a centered panel, an uppercase title,
 * labelled rows, flat buttons, a Back/Save footer and a shared color swatch bar.
 *
 * A panel can host a [RowList], which then gets click/drag/scroll first.
 */
@Environment(EnvType.CLIENT)
abstract class EssScreen(private val heading: String, protected val parentScreen: class_437?) : class_437(class_2561.method_43470(heading)) {

    protected open val pw: Int = 380
    protected open val ph: Int = 250
    /** Show the bottom row's right-hand Save button. */
    protected open val showSave: Boolean = true
    /** Optional scrolling screen-list the panel delegates click/drag/scroll to. */
    protected open val rowList: RowList? get() = null

    protected val hits = ArrayList<Hit>()
    protected val fields = ArrayList<TField>()
    private var lastFocused: TField? = null

    /**
     * The panel is recomputed on every access, so it stays centered after a resize; a panel larger
     * than the window gives a negative origin.
     */
    protected val px get() = (field_22789 - pw) / 2
    protected val py get() = (field_22790 - ph) / 2

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    override fun method_25421() = false

    /**
     * Clips the hits registered from index [from] onward to the vertical span
     * [top..bottom): partial overlaps are trimmed, fully hidden hits are removed.
     */
    protected fun clipHits(from: Int, top: Int, bottom: Int) {
        // Walking backwards keeps the indices still to visit valid while removeAt shifts the later
        // entries down.
        var i = hits.size - 1
        while (i >= from) {
            val h = hits[i]
            val t = maxOf(h.y, top)
            val b = minOf(h.y + h.h, bottom)
            // A hit at y 90 with height 16, clipped to 95..200, becomes y 95 with height 11; a hit
            // spanning 80..90 against top 95 gives b <= t and is dropped.
            if (b <= t) { hits.removeAt(i) } else if (t != h.y || b != h.y + h.h) hits[i] = Hit(h.x, t, h.w, b - t, h.action)
            i--
        }
    }

    /** The screen's content between the header and the footer bar. */
    protected abstract fun content(g: class_332, mx: Int, my: Int)

    /** Optional extra footer controls between Back and Save (x advances left→right). */
    protected open fun footerExtras(g: class_332, x: Int, y: Int, mx: Int, my: Int): Int = x

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        // Hits are rebuilt on every frame, so clicks always act on the controls and values drawn
        // most recently; callbacks capture that frame's values.
        hits.clear()
        TUi.panel(g, px, py, pw, ph)
        // Title: uppercase, centered.
        GameUi.title(g, field_22793, heading.uppercase(), px + pw / 2, py + 5)
        content(g, mx, my)
        // Text fields draw over the content but under the footer buttons.
        fields.forEach { it.render(g, field_22793) }
        drawFooter(g, mx, my)
        // Vanilla widgets are drawn last, on top of the panel and footer, but hits were registered
        // first and so get clicks first.
        super.method_25394(g, mx, my, pt)   // vanilla widgets
    }

    private fun drawFooter(g: class_332, mx: Int, my: Int) {
        val fy = py + ph - 20
        button(g, px + 10, fy, 54, 16, "Back", BTN_GREY, mx, my) { method_25419() }
        val afterExtras = footerExtras(g, px + 70, fy, mx, my)
        if (showSave) button(g, px + pw - 64, fy, 54, 16, "Save", BTN_GREEN, mx, my) { save() }
        // Extras that run past the Save slot draw a red marker instead of being clipped, so an
        // overflowing footer shows up visibly.
        if (afterExtras > px + pw - 70) TUi.t(g, field_22793, "§c!", px + pw - 70, fy + 4, 0xFFFFFF)
    }

    /** Push the model to the server and confirm in the action bar. */
    protected fun save() {
        EssPackets.save(EssModel.toJson())
        class_310.method_1551().field_1724?.method_7353(class_2561.method_43470("§6[Essentials] §7ส่งบันทึกแล้ว"), true)
    }

    // ---- shared widgets ----------------------------------------------------

    /** Row label. */
    protected fun label(g: class_332, y: Int, text: String): Int =
        TUi.t(g, field_22793, "§7" + clip(text, 130), px + 14, y + 4, 0xFFFFFF)

    /** Small grey note text. */
    protected fun hint(g: class_332, y: Int, text: String): Int =
        TUi.t(g, field_22793, "§8" + clip(text, pw - 28), px + 14, y, 0xFFFFFF)

    /** Flat solid menu button; action runs on click. */
    protected fun button(g: class_332, x: Int, y: Int, w: Int, h: Int, text: String, color: Int, mx: Int, my: Int, action: () -> Unit) {
        TUi.gbtn(g, field_22793, x, y, w, h, mx, my, color, text)
        hits.add(Hit(x, y, w, h, action))
    }

    /** ON/OFF toggle; flips on click via [onChange]. */
    protected fun toggle(g: class_332, y: Int, value: Boolean, mx: Int, my: Int, onChange: (Boolean) -> Unit) {
        val x = px + 150
        // The callback receives the inverted value captured at draw time, not a state it reads
        // later.
        button(g, x, y, 52, 16, if (value) "ON" else "OFF", if (value) BTN_GREEN else BTN_GREY, mx, my) { onChange(!value) }
    }

    /** [ - ] [ value ] [ + ] stepper row. */
    protected fun stepper(g: class_332, y: Int, text: String, mx: Int, my: Int, onMinus: () -> Unit, onPlus: () -> Unit) {
        val x = px + 150
        button(g, x, y, 18, 16, "-", BTN_GREY, mx, my, onMinus)
        // The 64-px value box sits between the two 18-px buttons, with 2-px gaps, so the whole
        // stepper spans 104 px.
        g.method_25294(x + 20, y, x + 20 + 64, y + 16, 0xFF101013.toInt())
        g.method_25294(x + 19, y - 1, x + 21 + 64, y, 0xFF303036.toInt())
        TUi.c(g, field_22793, "§f$text", x + 20 + 32, y + 4, 0xFFFFFF)
        button(g, x + 86, y, 18, 16, "+", BTN_GREY, mx, my, onPlus)
    }

    /** Color-swatch strip; hovering one highlights it, clicking inserts its code
     *  into the most recently focused text field (or the first field). */
    protected fun colorBar(g: class_332, y: Int, mx: Int, my: Int) {
        val x = px + 14
        TUi.t(g, field_22793, "§8สีข้อความ (คลิกเพื่อแทรกโค้ดสีในช่องที่กำลังพิมพ์)", x, y - 10, 0xFFFFFF)
        COLORS.forEachIndexed { i, (code, argb) ->
            val bx = x + i * 14
            g.method_25294(bx, y, bx + 12, y + 12, argb)
            // The hover test is inclusive on both ends, so it reaches one pixel beyond the 12-px
            // swatch, while the click hit uses exclusive edges.
            val hot = mx in bx..(bx + 12) && my in y..(y + 12)
            g.method_25294(bx, y, bx + 12, y + 1, if (hot) 0xFFFFFFFF.toInt() else 0x55FFFFFF.toInt())
            hits.add(Hit(bx, y, 12, 12) {
                // The fallback order is the last clicked field, then any focused field, then the
                // first field; with no fields the click does nothing.
                val f = lastFocused ?: fields.firstOrNull { it.focused } ?: fields.firstOrNull()
                // The field is refocused after inserting so typing carries on right after the
                // inserted code.
                if (f != null) { f.insert(code); f.focused = true; lastFocused = f }
            })
        }
    }

    /** Palette cells; the current code is outlined, hovering shows a faint outline. */
    protected fun colorRow(g: class_332, y: Int, current: String, mx: Int, my: Int, onPick: (String) -> Unit) {
        val x = px + 150
        COLORS.forEachIndexed { i, (code, argb) ->
            val bx = x + i * 13
            g.method_25294(bx, y + 2, bx + 11, y + 13, argb)
            // The match ignores case, so "§A" and "§a" both select the same swatch.
            val selected = current.equals(code, true)
            val hot = mx in bx..(bx + 11) && my in (y + 2)..(y + 13)
            if (selected) g.method_49601(bx - 1, y + 1, 13, 13, 0xFFFFFFFF.toInt())
            else if (hot) g.method_49601(bx - 1, y + 1, 13, 13, 0x88FFFFFF.toInt())
            hits.add(Hit(bx, y + 2, 11, 11) { onPick(code) })
        }
    }

    /** Tiny [-] value [+] stepper. */
    protected fun smallStepper(g: class_332, x: Int, y: Int, text: String, mx: Int, my: Int, onMinus: () -> Unit, onPlus: () -> Unit) {
        button(g, x, y, 14, 16, "-", BTN_GREY, mx, my, onMinus)
        g.method_25294(x + 15, y, x + 15 + 28, y + 16, 0xFF101013.toInt())
        TUi.c(g, field_22793, "§f$text", x + 15 + 14, y + 4, 0xFFFFFF)
        button(g, x + 44, y, 14, 16, "+", BTN_GREY, mx, my, onPlus)
    }

    /** One line previewing how a player chat will look. */
    protected fun preview(g: class_332, y: Int, template: String, message: String) {
        // With no player loaded, such as on a menu, the preview falls back to "Player".
        val me = class_310.method_1551().field_1724?.method_5477()?.string ?: "Player"
        val line = template
            .replace("{prefix}", "§7(Rank)").replace("{name}", me).replace("{player}", me)
            .replace("{message}", message)
        TUi.t(g, field_22793, clip(line, pw - 28), px + 14, y, 0xFFFFFF)
    }

    // ---- fields, stepping, input -------------------------------------------

    protected fun clip(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        // Characters are trimmed until the text plus the ellipsis fits; if nothing fits, a lone
        // ellipsis is returned, which can still be wider than maxW.
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    protected fun field(x: Int, y: Int, w: Int, text: String, placeholder: String = "", maxLen: Int = 128): TField =
        TField(x, y, w, 16, placeholder, maxLen).also { it.text = text; fields.add(it) }

    /**
     * The sum is clamped to the range; a stepper at max just stays at max.
     */
    protected fun stepInt(cur: Int, delta: Int, min: Int, max: Int) = (cur + delta).coerceIn(min, max)

    protected fun stepFloat(cur: Float, delta: Float, min: Float, max: Float): Float {
        val v = cur + delta
        // Rounding to one decimal keeps repeated 0.1 steps from drifting, so 0.7 + 0.1 gives 0.8
        // rather than 0.79999995. Rounding happens before clamping, so the bounds are exact.
        val rounded = Math.round(v * 10f) / 10f
        return rounded.coerceIn(min, max)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // A visible row list consumes the click before text fields and hits, so a control
            // under the list never fires while the list reports it handled.
            rowList?.let { if (it.clicked(mx, my)) return true }   // the list gets the click first
            var focusedOne = false
            // Every field gets the click, not just the first match, so each one can update its own
            // focus; lastFocused keeps the most recent hit for the color bar.
            fields.forEach { if (it.click(mx, my)) { lastFocused = it; focusedOne = true } }
            if (focusedOne) return true
            // The right and bottom edges are exclusive, so a 54-wide button at x 10 answers for x
            // 10 through 63. The first registered hit wins where hits overlap.
            for (h in hits) if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) {
                playClick(); h.action(); return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean =
        rowList?.dragged(my) == true || super.method_25403(mx, my, button, dx, dy)

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean =
        rowList?.released() == true || super.method_25406(mx, my, button)

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean =
        rowList?.scrolled(v) == true || super.method_25401(mx, my, h, v)

    override fun method_25400(chr: Char, mods: Int): Boolean {
        // Only the first focused field receives typed characters.
        if (fields.firstOrNull { it.focused }?.charTyped(chr) == true) return true
        return super.method_25400(chr, mods)
    }

    override fun method_25404(key: Int, scan: Int, mods: Int): Boolean {
        // Escape always returns to the parent screen, even while a field is focused, so a field
        // never sees Escape.
        if (key == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        if (fields.firstOrNull { it.focused }?.keyPressed(key) == true) return true
        return super.method_25404(key, scan, mods)
    }

    /**
     * A null parent closes to no screen.
     */
    override fun method_25419() { class_310.method_1551().method_1507(parentScreen) }

    protected fun playClick() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(
            class_3417.field_15015, 1.0f))
    }

    /**
     * Play any sound-effect by its registry id (e.g. "minecraft:ui.button.click")
     * at a chosen [volume] (0..1, clamped) and [pitch] (0.5..2.0, clamped).
     * Unlike [playClick] this isn't limited to one hard-coded event. Silently no-ops
     * if the id doesn't parse or doesn't resolve to a registered sound on this client.
     */
    protected fun playSound(id: String, volume: Float, pitch: Float) {
        val reg = class_7923.field_41172
        // An id that does not parse, or that is absent from the sound registry, returns early
        // without playing anything.
        val resolved = class_2960.method_12829(id)
            ?.let { reg.method_10223(it) } ?: return
        // Pitch is passed before volume here, matching this factory's parameter order.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(
            resolved, pitch.coerceIn(0.5f, 2.0f), volume.coerceIn(0f, 1f)))
    }

    protected class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    companion object {
        const val ROW_H = 22
        const val LABEL_X = 14
        const val CTRL_X = 150
        const val FIELD_H = 16

        /** §-code → ARGB swatches used by the color bar. */
        val COLORS = listOf(
            "§0" to 0xFF000000.toInt(), "§1" to 0xFF0000AA.toInt(), "§2" to 0xFF00AA00.toInt(),
            "§3" to 0xFF00AAAA.toInt(), "§4" to 0xFFAA0000.toInt(), "§5" to 0xFFAA00AA.toInt(),
            "§6" to 0xFFFFAA00.toInt(), "§7" to 0xFFAAAAAA.toInt(), "§8" to 0xFF555555.toInt(),
            "§9" to 0xFF5555FF.toInt(), "§a" to 0xFF55FF55.toInt(), "§b" to 0xFF55FFFF.toInt(),
            "§c" to 0xFFFF5555.toInt(), "§d" to 0xFFFF55FF.toInt(), "§e" to 0xFFFFFF55.toInt(),
            "§f" to 0xFFFFFFFF.toInt(),
        )

        // Flat solid button fills.
        const val BTN_BLUE  = 0xCC2E6DAA.toInt()
        const val BTN_GREEN = 0xCC1F7A3D.toInt()
        const val BTN_RED   = 0xCC9A3030.toInt()
        const val BTN_GREY  = 0xCC3A3A52.toInt()
    }
}
