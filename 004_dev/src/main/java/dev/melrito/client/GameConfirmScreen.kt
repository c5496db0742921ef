/*
 * Lays out a centered confirmation panel, scaled to fit the window, and reacts to clicks and
 * Escape. Init sizes and places the panel in scaled coordinates, and render draws it under a
 * pushed scale matrix. Render also saves the rectangles returned for both buttons, which the click
 * handler hit-tests after dividing the mouse position by the same scale. Buttons therefore respond
 * only after at least one render has stored their bounds.
 */
package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Confirmation screen with a heading, text lines and Confirm/Cancel buttons.
 * Confirm runs [onConfirm]; Cancel and Escape return to [parent]. The confirm
 * button's look is driven by [GameUi.Style].
 */
@Environment(EnvType.CLIENT)
open class GameConfirmScreen(
    private val parent: class_437?,
    private val heading: String,
    private val lines: List<String>,
    private val confirmLabel: String = "Confirm",
    private val confirmStyle: GameUi.Style = GameUi.Style.DANGER,
    private val onConfirm: () -> Unit,
) : class_437(class_2561.method_43470(heading)) {

    /**
     * Scale applied to both drawing and mouse input so the panel fits the window.
     */
    private var sc = 1f
    private var px = 0; private var py = 0; private var h = 0
    @Environment(EnvType.CLIENT) private companion object { const val W = 260; const val PAD = 14 }
    /**
     * Button rectangles as x0, y0, x1, y1; they stay all-zero until the first render, so no click
     * can hit them before then.
     */
    private var yes = intArrayOf(0, 0, 0, 0)
    private var no  = intArrayOf(0, 0, 0, 0)

    override fun method_25426() {
        super.method_25426()
        // Panel height grows 11px per text line; two lines give 36+22+12+18+14 = 102.
        h = 36 + lines.size * 11 + 12 + 18 + PAD
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, h + 8)
        // Centered in scaled space: a 480px-wide window at scale 1 gives px = (480-260)/2 = 110.
        px = ((field_22789 / sc).toInt() - W) / 2; py = ((field_22790 / sc).toInt() - h) / 2
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        // Mouse converted into the scaled space so hover matches what is drawn.
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        GameUi.panel(ctx, px, py, W, h)
        val tr: class_327 = field_22793
        GameUi.title(ctx, tr, heading.uppercase(), px + W / 2, py + PAD)
        var y = py + PAD + 22
        for (l in lines) {
            val t = tr.method_27523(l, W - 28)
            ctx.method_51433(tr, t, px + (W - tr.method_1727(t)) / 2, y, 0xC8C8CC, false); y += 11
        }
        // Two equal buttons with an 8px gap: (260-28-8)/2 = 112px each, placed PAD above the panel
        // bottom.
        val bw = (W - PAD * 2 - 8) / 2; val by = py + h - PAD - 18
        yes = GameUi.button(ctx, tr, px + PAD, by, bw, 18, confirmLabel, confirmStyle, mx, my)
        no  = GameUi.button(ctx, tr, px + PAD + bw + 8, by, bw, 18, "Cancel", GameUi.Style.SECONDARY, mx, my)
        ctx.method_51448().method_22909()
    }

    private fun hit(r: IntArray, x: Double, y: Double) =
        x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            // Same division by sc as render, so clicks line up with the stored rectangles.
            val x = realX / sc; val y = realY / sc
            if (hit(yes, x, y)) { MenuSounds.click(); onConfirm(); return true }
            if (hit(no, x, y)) { MenuSounds.click(); class_310.method_1551().method_1507(parent); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { MenuSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
}
