/*
 * Shows a popup where the player names a new warp, with the creation cost and balance taken from
 * WarpClientState. Init centers the panel at a fitted scale, places the name field inside it and
 * focuses that field. Render draws the panel and saves the button rectangles, which clicks then
 * test after dividing by the scale. Typed characters and keys go to the name field first, while
 * Enter and a click on Create both run submit. Submit sends a create request to the server and
 * goes back to the parent screen right away.
 */
package dev.melrito.playerwarp.client

import dev.gardaren.client.TField
import dev.melrito.client.GameUi
import dev.melrito.playerwarp.WarpActionPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

/**
 * Popup for creating a new warp.
 *
 * Shows: name input field, creation cost, player balance.
 * On Create: sends a "create" WarpActionPayload with the entered name and returns
 * to [parent].
 *
 * If the player can't afford it the Create button is drawn disabled.
 */
@Environment(EnvType.CLIENT)
class WarpCreateScreen(private val parent: class_437) : class_437(class_2561.method_43470("Create Warp")) {

    private companion object { const val W = 280; const val H = 150; const val PAD = 14 }

    /**
     * These are getters, so a sync that arrives while the popup is open changes the cost and the
     * colors on the next frame.
     */
    private val cost get() = WarpClientState.createCost
    private val affordable get() = cost <= 0.0 || WarpClientState.balance >= cost

    // Scale-aware layout: mouse converted via /scale in render; input widget positioned in GUI space.
    private var scale: Float = 1f
    private var panelX = 0
    private var panelY = 0
    private var yes = IntArray(4)
    private var no = IntArray(4)

    /**
     * The field has a 24-character limit and sits at 0,0 until init places it.
     */
    private val nameField = TField(0, 0, W - PAD * 2, 16, "§8ชื่อวาร์ป (สูงสุด 24 ตัว)", 24)

    override fun method_25426() {
        super.method_25426()
        scale = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        val gw = (field_22789 / scale).toInt(); val gh = (field_22790 / scale).toInt()
        panelX = (gw - W) / 2; panelY = (gh - H) / 2
        // The field is placed again on every init because panelX and panelY change when the window
        // is resized.
        nameField.x = panelX + PAD; nameField.y = panelY + PAD + 36
        nameField.focused = true
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(scale, scale, 1f)
        val mx = (realX / scale).toInt(); val my = (realY / scale).toInt()
        GameUi.panel(ctx, panelX, panelY, W, H)
        GameUi.title(ctx, field_22793, "CREATE WARP", panelX + W / 2, panelY + PAD)
        GameUi.header(ctx, field_22793, "Warp name", panelX + PAD, panelY + PAD + 24)

        nameField.render(ctx, field_22793)
        // The frame is drawn one unit outside the field on every side.
        GameUi.frame(ctx, nameField.x - 1, nameField.y - 1, nameField.w + 2, nameField.h + 2, 0xFFF2C94C.toInt())

        val sym = WarpClientState.currencySymbol
        // Labels are left-aligned, while each value is right-aligned by subtracting its measured
        // width from the panel's right padding edge.
        var y = nameField.y + nameField.h + 8
        ctx.method_51433(field_22793, "ค่าสร้างวาร์ป", panelX + PAD, y, 0x8A8A92, false)
        val c = "${WarpUi.fmt(cost)} $sym"
        ctx.method_51433(field_22793, c, panelX + W - PAD - field_22793.method_1727(c), y, 0xFFF2C94C.toInt(), false); y += 11
        ctx.method_51433(field_22793, "เงินของคุณ", panelX + PAD, y, 0x8A8A92, false)
        val b = "${WarpUi.fmt(WarpClientState.balance)} $sym"
        ctx.method_51433(field_22793, b, panelX + W - PAD - field_22793.method_1727(b), y,
            if (affordable) 0xFFFFFF else 0xD04A42, false)

        val bw = (W - PAD * 2 - 8) / 2
        val by = panelY + H - PAD - 18
        if (affordable) {
            yes = GameUi.button(ctx, field_22793, panelX + PAD, by, bw, 18, "Create", GameUi.Style.PRIMARY, mx, my)
        } else {
            // When the player cannot afford it, the button label changes and the zeroed rectangle
            // makes sure Create cannot be clicked.
            GameUi.button(ctx, field_22793, panelX + PAD, by, bw, 18, "เงินไม่พอ", GameUi.Style.SECONDARY, -1, -1)
            yes = intArrayOf(0, 0, 0, 0)
        }
        no = GameUi.button(ctx, field_22793, panelX + PAD + bw + 8, by, bw, 18, "Cancel", GameUi.Style.SECONDARY, mx, my)
        ctx.method_51448().method_22909()
    }

    private fun hit(r: IntArray, x: Double, y: Double): Boolean =
        r[2] > r[0] && x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / scale; val y = realY / scale
            // The field gets the click in scaled coordinates first, matching the GUI space it was
            // placed in, before the buttons are checked.
            nameField.click(x, y)
            if (hit(yes, x, y)) { WarpSounds.click(); submit(); return true }
            if (hit(no, x, y))  { WarpSounds.click(); class_310.method_1551().method_1507(parent); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    private fun submit() {
        val name = nameField.text.trim()
        // A blank or whitespace-only name sends nothing and leaves the popup open.
        if (name.isEmpty()) return
        // The client does not wait for a reply; the result comes back through a later sync.
        ClientPlayNetworking.send(WarpActionPayload("create", name))
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Characters the field does not accept fall through to the default handling.
        if (nameField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE -> { WarpSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
            // Enter is consumed even when the player cannot afford it, so it never reaches the
            // name field or the default handler.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { if (affordable) submit(); return true }
            else -> if (nameField.keyPressed(keyCode)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
}
