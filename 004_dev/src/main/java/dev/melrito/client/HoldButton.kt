package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/** Hold-to-confirm button: while it is held, a bar fills over [HOLD_MS] ms,
 *  and only when it's full does the action run. Releasing or dragging off
 *  before that aborts. Each button is identified by its own key. */
@Environment(EnvType.CLIENT)
class HoldButton {
    private var heldKey: String? = null
    private var since = 0L
    /** per-button rect registered this frame - used for press detection */
    private val rects = HashMap<String, IntArray>()

    /** Draws a button that must be held down. [onDone] runs when the hold completes. */
    fun render(ctx: class_332, tr: class_327, key: String, x: Int, y: Int, w: Int, h: Int,
               label: String, mx: Int, my: Int, onDone: () -> Unit) {
        // The rect is re-registered every frame, so after beginFrame() clears them only buttons
        // drawn this frame can catch a press.
        rects[key] = intArrayOf(x, y, x + w, y + h)
        val inside = mx in x until x + w && my in y until y + h
        // Leaving the button clears the hold, so sliding back over it shows no progress until it
        // is pressed again.
        if (heldKey == key && !inside) heldKey = null // dragged off the button = abort
        val s = GameUi.Style.SUCCESS
        ctx.method_25294(x, y, x + w, y + h, 0xFF1B3A20.toInt()) // inactive background
        val frac = if (heldKey == key)
            ((System.currentTimeMillis() - since).toFloat() / HOLD_MS).coerceIn(0f, 1f) else 0f
        if (frac > 0f) ctx.method_25294(x + 1, y + 1, x + 1 + ((w - 2) * frac).toInt(), y + h - 1,
            if (inside) s.hover else s.fill)
        GameUi.frame(ctx, x, y, w, h, if (inside) s.hover else s.frame)
        val t = label.uppercase()
        ctx.method_51433(tr, t, x + (w - tr.method_1727(t)) / 2, GameUi.centerY(tr, y, h - 1), 0xFFFFFF, true)
        // The hold is cleared before onDone is queued so it runs once; it is deferred to the
        // client thread's task queue rather than called mid-render.
        if (frac >= 1f) { heldKey = null; class_310.method_1551().method_18858 { onDone() } }
    }

    /** Called in mouseClicked. true if it caught a press and started the hold on that button. */
    fun pressed(mx: Double, my: Double): Boolean {
        // With overlapping rects the first match in map order wins; that order is unspecified for
        // HashMap.
        val hit = rects.entries.firstOrNull { (_, r) ->
            mx >= r[0] && mx < r[2] && my >= r[1] && my < r[3] }
        return if (hit != null) { heldKey = hit.key; since = System.currentTimeMillis(); true } else false
    }

    /** Called in mouseReleased - aborts the pending hold. */
    fun released() { heldKey = null }

    /** Clear the register at the start of each render frame. */
    fun beginFrame() { rects.clear() }

    companion object { const val HOLD_MS = 600L }
}
