/*
 * Lets the player type a name for one backpack page and sends it to the server as a
 * BpPageNamePayload. The layout is worked out from the screen size when the screen is initialised.
 * The buttons' hit boxes are rebuilt on every render, and the mouse and key handlers act on those
 * boxes and on the text field. Saving, Cancel and Escape all leave through the same overridden
 * close path.
 */
package dev.bridenex.client

import dev.bridenex.network.BpPageNamePayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490

import org.lwjgl.glfw.GLFW

/**
 * A small prompt to rename one backpack page. An empty name puts the default back.
 */
@Environment(EnvType.CLIENT)
class BackpackPageNameScreen(private val page: Int, current: String) : class_437(class_2561.method_43470("Backpack page name")) {

    private val field = BpField(0, 0, 10, 16, "เว้นว่าง = ใช้ชื่อเดิม", 16)

    private val PANEL_W = 224
    private val PANEL_H = 92
    /**
     * Centres the panel: on a 400-pixel-wide screen, px is (400 - 224) / 2 = 88.
     */
    private val px: Int get() = (field_22789 - PANEL_W) / 2
    private val py: Int get() = (field_22790 - PANEL_H) / 2

    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Refilled by btn on each render, so a click is tested against the buttons drawn in the last
     * frame.
     */
    private val hits = ArrayList<Hit>()

    init {
        /**
         * The text is set only once, here. Running method_25426 again only moves and refocuses the
         * field and keeps any text already typed.
         */
        field.text = current
    }

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        field.x = px + 12; field.y = py + 38; field.w = PANEL_W - 24
        field.focused = true
    }

    private fun save() {
        // Whitespace is trimmed before sending, so a name made only of spaces goes out as an empty
        // string.
        ClientPlayNetworking.send(BpPageNamePayload(page, field.text.trim()))
        method_25419()
    }

    /**
     * Instead of just closing, this opens a new class_490 for the current player. It falls back to
     * the default close only when the client or the player is null. Save, Cancel and Escape all
     * end here.
     */
    override fun method_25419() {
        val c = field_22787
        val player = c?.field_1724
        if (c != null && player != null) c.method_1507(class_490(player)) else super.method_25419()
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        BpUi.panel(ctx, px, py, PANEL_W, PANEL_H, 0x3A4DA8E1, 20)
        // page is zero-based, so page 0 is titled with the number 1.
        BpUi.textCenter(ctx, "§6ตั้งชื่อหน้า ${page + 1}", px, py + 6, BpUi.TEXT, PANEL_W)
        BpUi.text(ctx, "§7ชื่อสั้น ๆ ไม่เกิน 16 ตัว เช่น แร่ / ของขาย", px + 12, py + 26, BpUi.DIM, 200)
        field.render(ctx)

        val bw = 96
        btn(ctx, mouseX, mouseY, px + 12, py + 64, bw, 16, "Save", BpUi.B_GREEN) { save() }
        btn(ctx, mouseX, mouseY, px + PANEL_W - 12 - bw, py + 64, bw, 16, "Cancel", BpUi.B_NAVY) { method_25419() }
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun btn(ctx: class_332, mx: Int, my: Int, bx: Int, by: Int, bw: Int, bh: Int, label: String, base: Int, action: () -> Unit) {
        BpUi.button(ctx, mx, my, bx, by, bw, bh, label, base)
        // The hit box has the same position and size as the drawn button, and the click sound
        // plays before the action runs.
        hits.add(Hit(bx, by, bw, bh) { BpUi.click(); action() })
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Only the left button does anything here. The text field gets the first chance at the
            // click. After that, the first hit box containing the point runs; its right and bottom
            // edges are excluded.
            if (field.click(mouseX, mouseY)) return true
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) { h.action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (field.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Enter, keypad Enter and Escape are handled before the field is asked, so the field
            // never receives any of those keys.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { save(); return true }
            GLFW.GLFW_KEY_ESCAPE -> { method_25419(); return true }
        }
        if (field.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
