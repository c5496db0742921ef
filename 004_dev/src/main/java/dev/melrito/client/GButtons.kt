package dev.melrito.client

import dev.ixvonor.ui.HUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Button list where each button declares its own bounds, label and action.
 * Buttons may carry a label/style lambda so a click can flip a value and the
 * very next frame renders the new state. Disabled buttons render as a dimmed
 * chip and do not react to clicks.
 */
@Environment(EnvType.CLIENT)
class GButtons {

    @Environment(EnvType.CLIENT)
    class B(
        var x: Int, var y: Int, var w: Int, var h: Int,
        val style: () -> GameUi.Style,
        val label: () -> String,
        val tip: String? = null,
        val enabled: () -> Boolean = { true },
        val action: () -> Unit,
    ) {
        // Half-open bounds: a point on the right or bottom edge misses, so two buttons that touch
        // never both claim the same pixel.
        fun hit(mx: Double, my: Double): Boolean =
            mx >= x && mx < x + w && my >= y && my < y + h
    }

    /**
     * Order is paint order; later entries draw on top and are tested first by click.
     */
    val list = ArrayList<B>()

    /** Call at the top of every layout pass that re-adds the buttons. */
    fun clear() { list.clear() }

    /** Static-label button. */
    fun add(
        x: Int, y: Int, w: Int, h: Int,
        label: String, style: GameUi.Style = GameUi.Style.SECONDARY,
        tip: String? = null, action: () -> Unit,
    ): B = B(x, y, w, h, { style }, { label }, tip, action = action)
        .also { list += it }

    /** Fully dynamic button — label/style re-evaluated every frame. */
    fun addLive(
        x: Int, y: Int, w: Int, h: Int,
        label: () -> String, style: () -> GameUi.Style,
        tip: String? = null, enabled: () -> Boolean = { true }, action: () -> Unit,
    ): B = B(x, y, w, h, style, label, tip, enabled, action)
        .also { list += it }

    /**
     * Instant ON/OFF toggle: "✔ " prefix and primary style when on, "✖ "
     * prefix and secondary style when off, flipped in place on click.
     */
    fun toggle(
        x: Int, y: Int, w: Int, h: Int,
        label: String, get: () -> Boolean, set: (Boolean) -> Unit, tip: String? = null,
    ): B = addLive(x, y, w, h,
        label = { (if (get()) "✔ " else "✖ ") + label },
        style = { if (get()) GameUi.Style.PRIMARY else GameUi.Style.SECONDARY },
        tip = tip,
        action = { set(!get()) },
    )

    /** Renders all buttons; returns the tooltip text of a hovered one. */
    fun render(ctx: class_332, tr: class_327, mx: Int, my: Int): String? {
        // When hovered buttons overlap, the last one in the list with a tip wins, matching the
        // button that click would fire.
        var tip: String? = null
        list.forEach { b ->
            val on = b.enabled()
            // Disabled buttons never count as hovered, so they show no tooltip.
            val hov = on && b.hit(mx.toDouble(), my.toDouble())
            if (hov && b.tip != null) tip = b.tip
            if (on) {
                // Passing -1 as the mouse position when not hovered keeps the painter from drawing
                // a hover look.
                GameUi.button(ctx, tr, b.x, b.y, b.w, b.h, b.label(), b.style(),
                    if (hov) mx else -1, if (hov) my else -1)
            } else {
                // Disabled: flat dark chip with a dimmed, upper-cased label.
                GameUi.soft(ctx, b.x, b.y, b.x + b.w, b.y + b.h, 0xFF1C1C1F.toInt(), 1.10f, 0.88f)
                GameUi.frame(ctx, b.x, b.y, b.w, b.h, 0xFF2A2A2F.toInt())
                GameUi.centerText(ctx, tr, GameUi.upperKeepEmoji(b.label()), b.x, b.y, b.w, b.h - 1, 0x6A6A70)
            }
        }
        return tip
    }

    /** Fires the top-most enabled button under the cursor (reverse render Z). */
    fun click(mx: Double, my: Double): Boolean {
        // Walking in reverse fires the button drawn last, the visible top one, when bounds
        // overlap.
        for (b in list.asReversed()) {
            if (b.enabled() && b.hit(mx, my)) {
                // Returns after the first hit, so one click runs at most one action even if the
                // action edits the list.
                HUi.click(); b.action(); return true
            }
        }
        return false
    }

    /** Shared hover-tooltip painter so every screen gets identical tips. */
    @Environment(EnvType.CLIENT)
    companion object {
        fun tooltip(ctx: class_332, tr: class_327, tip: String?, mx: Int, my: Int) {
            // Null, empty and whitespace-only tips draw nothing.
            if (tip.isNullOrBlank()) return
            // Text wraps at 200 pixels before painting.
            ctx.method_51447(tr, tr.method_1728(class_2561.method_43470(tip), 200), mx, my)
        }
    }
}
