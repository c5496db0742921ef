/*
 * Confirmation dialog for switching the party combo off, drawn by hand rather than with widgets.
 * Each render draws a centred panel, warning lines and two buttons, and refills hits with the
 * button rectangles. Clicks are matched against those rectangles, so a click before the first
 * render falls through to the default handling. Confirming sends the disable request once, and
 * every exit returns to the parent screen.
 */
package dev.obdanix.client

import dev.obdanix.ComboPartyTogglePayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class PartyOffConfirmScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Party Combo")) {

    private val hits = ArrayList<Ui.Hit>(2)
    /**
     * Set on the first confirm so repeated clicks cannot send the disable request twice.
     */
    private var answered = false

    private val panelW = 300
    private val panelH = 128

    override fun method_25426() { Ui.open() }
    /**
     * Returning false keeps the game running while the dialog is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        val x = (field_22789 - panelW) / 2
        val y = (field_22790 - panelH) / 2
        Ui.panel(ctx, x, y, panelW, panelH)
        val tr: class_327 = field_22793

        GameUi.title(ctx, tr, "TURN OFF PARTY COMBO?", x + panelW / 2, y + 7)

        val partyState = ComboClientState.partyState
        // A missing party state counts as 0, which leaves out the warning about losing the
        // accumulated combo.
        val combo = partyState?.combo ?: 0
        val lines = ArrayList<String>(3)
        lines += "§7ทุกคนจะกลับไปใช้ combo ของตัวเอง"
        if (combo > 0) lines += "§ccombo ของปาร์ตี้ที่สะสมไว้ §f$combo §cจะหายทั้งหมด"
        lines += "§8เปิดใหม่ได้ตลอด แต่ต้องเริ่มนับหนึ่งใหม่"

        var ly = y + 32
        for (line in lines) {
            ctx.method_25303(tr, Ui.trimW(tr, line, panelW - 20), x + 10, ly, Ui.TEXT)
            ly += tr.field_2000 + 5
        }

        val btnW = 128
        val btnH = 20
        // With panelH 128 the buttons sit at y+96. The two 128-wide buttons with 12-pixel margins
        // span x+12 to x+140 and x+160 to x+288, leaving a 20-pixel gap.
        val btnY = y + panelH - btnH - 12
        val leftX = x + 12
        val rightX = x + panelW - btnW - 12
        val hovLeft = mouseX in leftX until (leftX + btnW) && mouseY in btnY until (btnY + btnH)
        val hovRight = mouseX in rightX until (rightX + btnW) && mouseY in btnY until (btnY + btnH)
        Ui.button(ctx, tr, leftX, btnY, btnW, btnH, "OK, Turn Off", Ui.RED, hovLeft)
        Ui.button(ctx, tr, rightX, btnY, btnW, btnH, "Cancel", Ui.NAVY, hovRight)
        hits.add(Ui.Hit(leftX, btnY, btnW, btnH, "confirm"))
        hits.add(Ui.Hit(rightX, btnY, btnW, btnH, "cancel"))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) for (hit in hits) if (hit.contains(mouseX, mouseY)) {
            Ui.click()
            // Any hit other than confirm is the cancel button, which only closes the dialog.
            if (hit.id == "confirm") confirm() else method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun confirm() {
        if (answered) return
        answered = true
        ClientPlayNetworking.send(ComboPartyTogglePayload(false))
        method_25419()
    }

    /**
     * Shared by Escape, Cancel and confirm, so each of them plays the close sound; a null parent
     * leaves no screen open.
     */
    override fun method_25419() {
        Ui.close()
        class_310.method_1551().method_1507(parent)
    }
}
