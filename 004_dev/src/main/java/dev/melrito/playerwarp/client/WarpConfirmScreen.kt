/*
 * Shows a confirmation popup that is drawn at a reduced scale so it fits on small windows. Init
 * works out the panel height from the number of body lines and chooses the scale. Render lays out
 * the panel in scaled coordinates and saves the rectangles of the two buttons into yes and no.
 * Mouse clicks divide their position by the same scale and test it against those saved rectangles,
 * so a click only lands once a frame has been rendered. If the player cannot afford the action,
 * the YES rectangle is reset to zeros, which makes it impossible to hit.
 */
package dev.melrito.playerwarp.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

/**
 * Generic two-button confirm popup. On YES runs [onConfirm]; on NO / Esc returns to [parent].
 *
 * If [cost] > 0 and [balance] < [cost], the YES button is drawn disabled.
 */
@Environment(EnvType.CLIENT)
class WarpConfirmScreen(
    private val parent: class_437?,
    private val titleText: String,
    private val bodyLines: List<String>,
    private val cost: Double,
    private val balance: Double,
    private val currencySymbol: String,
    private val confirmLabel: String,
    private val accentTop: Int = 0,
    private val danger: Boolean = false,
    private val onConfirm: () -> Unit,
) : class_437(class_2561.method_43470("Confirm")) {

    /**
     * W is the panel width, PAD is the inner margin, and LINE is the vertical step between body
     * lines, all in scaled GUI units.
     */
    private companion object { const val W = 280; const val PAD = 14; const val LINE = 11 }

    /**
     * Fixed when the screen is built: a cost of zero or less always counts as affordable, while
     * cost 50 with balance 30 does not.
     */
    private val affordable = cost <= 0.0 || balance >= cost

    // Scale-aware layout: panel geometry in GUI space, mouse converted via /scale.
    private var scale: Float = 1f
    private var panelX = 0
    private var panelY = 0
    private var panelHeight = 0
    /**
     * Stored as [left, top, right, bottom], with the right and bottom edges exclusive as hit reads
     * them; the starting zeros mean nothing can be hit before the first render.
     */
    private var yes = IntArray(4)
    private var no = IntArray(4)

    override fun method_25426() {
        super.method_25426()
        // The first access to lines builds that lazy list here; with three lines the height is
        // 14+22+33+10+18+14 = 111.
        panelHeight = PAD + 22 + lines.size * LINE + 10 + 18 + PAD
        // gw and gh measure the screen in scaled units, so the centering below takes place in the
        // same space the drawing uses.
        scale = GameUi.fitScale(field_22789, field_22790, W + 8, panelHeight + 8)
        val gw = (field_22789 / scale).toInt()
        val gh = (field_22790 / scale).toInt()
        panelX = (gw - W) / 2
        panelY = (gh - panelHeight) / 2
    }

    /**
     * A positive cost adds a blank line plus cost and balance lines, and a shortfall line when the
     * player cannot pay, for example cost 100 and balance 40 gives 60 missing. A cost of exactly 0
     * adds a free note, and a negative cost adds nothing.
     */
    private val lines: List<String> by lazy {
        val l = bodyLines.toMutableList()
        if (cost > 0) {
            l += ""
            l += "§7ค่าใช้จ่าย: §e${WarpUi.fmt(cost)} $currencySymbol"
            l += "§7เงินของคุณ: §f${WarpUi.fmt(balance)} $currencySymbol"
            if (!affordable) l += "§cเงินไม่พอ! ขาดอีก §e${WarpUi.fmt(cost - balance)} $currencySymbol"
        } else if (cost == 0.0) {
            l += ""
            l += "§aฟรี ไม่มีค่าใช้จ่าย"
        }
        l
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        // This push must be matched by the pop after the buttons are drawn, or the scale would
        // carry into whatever draws next.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(scale, scale, 1f)
        val mx = (realX / scale).toInt()
        val my = (realY / scale).toInt()
        GameUi.panel(ctx, panelX, panelY, W, panelHeight)

        // The raw title is used when the call returns null; ✗ marks are then removed before the
        // text is trimmed and uppercased.
        val s = class_124.method_539(titleText) ?: titleText
        val title = s.replace("✗", "").trim().uppercase()
        GameUi.title(ctx, field_22793, title, panelX + W / 2, panelY + PAD)

        var y = panelY + PAD + 22
        for (line in lines) {
            // Empty lines still move y down, so they act as spacers.
            if (line.isNotEmpty()) {
                val trimmed = field_22793.method_27523(line, W - PAD * 2)
                ctx.method_25303(field_22793, trimmed, panelX + (W - field_22793.method_1727(trimmed)) / 2, y, 0xC8C8CC)
            }
            y += LINE
        }

        // (280 − 28 − 8) / 2 = 122, giving two buttons with an 8-unit gap between them.
        val bw = (W - PAD * 2 - 8) / 2
        val by = panelY + panelHeight - PAD - 18
        if (affordable) {
            yes = GameUi.button(ctx, field_22793, panelX + PAD, by, bw, 18, confirmLabel,
                if (danger) GameUi.Style.DANGER else GameUi.Style.PRIMARY, mx, my)
        } else {
            // Passing −1, −1 as the mouse position stops the disabled button from showing a hover
            // state.
            GameUi.button(ctx, field_22793, panelX + PAD, by, bw, 18, confirmLabel, GameUi.Style.SECONDARY, -1, -1)
            yes = intArrayOf(0, 0, 0, 0)
        }
        no = GameUi.button(ctx, field_22793, panelX + PAD + bw + 8, by, bw, 18, "Cancel", GameUi.Style.SECONDARY, mx, my)
        ctx.method_51448().method_22909()
    }

    /**
     * The r[2] > r[0] check rejects the zeroed rectangle, so even a click at 0,0 does not count as
     * a hit.
     */
    private fun hit(r: IntArray, x: Double, y: Double): Boolean =
        r[2] > r[0] && x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / scale; val y = realY / scale
            // Nothing here changes the screen, so onConfirm decides where the player goes next.
            if (hit(yes, x, y)) { WarpSounds.click(); onConfirm(); return true }
            if (hit(no, x, y))  { WarpSounds.click(); class_310.method_1551().method_1507(parent); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { WarpSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
}
