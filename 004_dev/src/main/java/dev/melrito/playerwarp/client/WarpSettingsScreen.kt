/*
 * Shows a centered, scaled panel where a warp's visibility can be switched between PUBLIC and
 * PARTY or the warp deleted, each choice sending a WarpActionPayload and returning to the parent
 * screen. The init override computes the scale and panel origin that rendering and click handling
 * both rely on. Every render redraws the controls and rebuilds the hits list of click rectangles
 * in unscaled panel coordinates. Clicks are divided by the same scale and tested against that
 * list, so only controls drawn in the latest frame respond.
 */
package dev.melrito.playerwarp.client

import dev.melrito.client.GameUi
import dev.melrito.playerwarp.WarpActionPayload
import dev.melrito.playerwarp.WarpEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Set a warp's visibility (Public / Party) or delete it. Styled to the game-UI theme.
 */
@Environment(EnvType.CLIENT)
class WarpSettingsScreen(private val parent: class_437, private val warp: WarpEntry) :
    class_437(class_2561.method_43470("Warp Settings")) {

    /**
     * Layout sizes in unscaled units; all drawing happens inside a matrix scaled by scale.
     */
    private companion object {
        const val W = 280
        const val H = 170
        const val PAD = 14
        const val TILE_H = 30
    }

    private var scale = 1f
    private var panelX = 0
    private var panelY = 0
    /**
     * Cleared at the start of each render so only the current frame's rectangles can be clicked.
     */
    private val hits = ArrayList<Hit>()

    /** Current type read from client state, falling back to the warp's own type. */
    private val currentType: String
        get() = WarpClientState.warps.firstOrNull { it.id == warp.id }?.type ?: warp.type

    /**
     * r holds left, top, right and bottom edges, with right and bottom exclusive.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)

    override fun method_25426() {
        super.method_25426()
        /**
         * Fits the panel plus a 4-unit margin per side; the origin centers W×H in the scaled
         * screen, e.g. width 400 at scale 1 gives panelX = (400 − 280) / 2 = 60.
         */
        scale = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        panelX = ((field_22789 / scale).toInt() - W) / 2
        panelY = ((field_22790 / scale).toInt() - H) / 2
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(scale, scale, 1f)
        // Converts the mouse into the same scaled space as the drawing so hover tests line up.
        val mx = (realX / scale).toInt(); val my = (realY / scale).toInt()
        hits.clear()
        GameUi.panel(ctx, panelX, panelY, W, H)

        // header: back + warp name
        ctx.method_51433(field_22793, "‹ ESC", panelX + PAD, panelY + PAD, 0x8A8A92, false)
        // Trims the name to 170 units so it fits right of the ESC label.
        val name = field_22793.method_27523(warp.name, W - 110)
        GameUi.title(ctx, field_22793, name.uppercase(), panelX + 140, panelY + PAD)

        GameUi.header(ctx, field_22793, "Visibility", panelX + PAD, panelY + PAD + 26)
        val type = currentType
        // (280 − 28 − 8) / 2 = 122 per tile, leaving an 8-unit gap between the two.
        val tileW = (W - PAD * 2 - 8) / 2
        val ty = panelY + PAD + 40
        // Returns to the parent straight after sending; the checkmark later comes from currentType
        // reading client state.
        tile(ctx, panelX + PAD, ty, tileW, "PUBLIC", "ทุกคนเห็น", WarpUi.PUBLIC, type == "PUBLIC", mx, my) {
            ClientPlayNetworking.send(WarpActionPayload("settype", warp.id, "PUBLIC"))
            class_310.method_1551().method_1507(parent)
        }
        tile(ctx, panelX + PAD + tileW + 8, ty, tileW, "PARTY", "เฉพาะปาร์ตี้", WarpUi.PARTY, type == "PARTY", mx, my) {
            ClientPlayNetworking.send(WarpActionPayload("settype", warp.id, "PARTY"))
            class_310.method_1551().method_1507(parent)
        }

        // Delete warp — danger button; confirms in a popup.
        val by = panelY + H - PAD - 18
        // The button's returned rectangle becomes its click area.
        hits += Hit(GameUi.button(ctx, field_22793, panelX + PAD, by, W - PAD * 2, 18,
            "Delete Warp", GameUi.Style.DANGER, mx, my)) {
            // The delete payload is sent only from the confirm callback, not by this click.
            class_310.method_1551().method_1507(WarpConfirmScreen(parent, "Delete Warp", listOf(
                "§7ต้องการลบวาร์ป §e${warp.name} §7ใช่หรือไม่?",
                "§cการลบไม่สามารถย้อนกลับได้"
            ), -1.0, WarpClientState.balance, WarpClientState.currencySymbol,
                "Delete", danger = true) {
                ClientPlayNetworking.send(WarpActionPayload("delete", warp.id))
                class_310.method_1551().method_1507(parent)
            })
        }

        // Pops the matrix pushed before scaling.
        ctx.method_51448().method_22909()
    }

    private fun tile(
        ctx: class_332, x: Int, y: Int, w: Int, label: String, desc: String, color: Int,
        active: Boolean, mx: Int, my: Int, action: () -> Unit
    ) {
        // Half-open bounds, matching the test used for clicks.
        val hover = mx in x until x + w && my in y until y + TILE_H
        ctx.method_25294(x, y, x + w, y + TILE_H, if (!hover && !active) 0xFF1E1E22.toInt() else 0xFF27272C.toInt())
        GameUi.frame(ctx, x, y, w, TILE_H, if (active) color else if (hover) 0xFF3A3A40.toInt() else 0xFF303036.toInt())
        if (active) ctx.method_25294(x + 1, y + 1, x + w - 1, y + 3, color)
        val t = if (active) "✔ $label" else label
        GameUi.centerText(ctx, field_22793, t, x, y + 6, w, 7, color)
        GameUi.centerText(ctx, field_22793, field_22793.method_27523(desc, w - 8), x, y + 16, w, 7, 0x8A8A92)
        hits += Hit(intArrayOf(x, y, x + w, y + TILE_H), action)
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / scale; val y = realY / scale
            // The first rectangle that contains the point wins.
            val hit = hits.firstOrNull { x >= it.r[0] && x < it.r[2] && y >= it.r[1] && y < it.r[3] }
            if (hit != null) { WarpSounds.click(); hit.action(); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to the parent screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { WarpSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
}
