/*
 * Draws a centred, scaled modal listing the pending teleport requests from FtbClientState and
 * sends the player's answers to the server. Each render pass recomputes the scale, the layout and
 * the Deny hit boxes that the click handler later tests, so clicks only act on what the last frame
 * drew. Mouse input goes in priority order to the scroller, then the hold-to-accept button, then
 * those Deny boxes. answer sends the response, drops the request locally and picks the screen that
 * follows.
 */
package dev.melrito.client

import dev.melrito.network.TpaResponsePayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Popup to handle incoming /tpa requests.
 * Scrolls when there are more than 5 requests; Accept is hold-to-confirm.
 */
@Environment(EnvType.CLIENT)
class TpaPopup(private val parent: class_437?) : class_437(class_2561.method_43470("TPA Requests")) {

    private val hold = HoldButton()
    private val bar = GridScroller(cols = 1, visibleRows = MAX_VISIBLE, pitch = ROW_H + ROW_GAP)
    /**
     * Scale of the last frame; the mouse handlers divide raw coordinates by it so they land in the
     * same space as the drawn layout.
     */
    private var sc = 1f

    /**
     * Rebuilt every frame. Rows only add Deny boxes here (accept false), since accepting goes
     * through the hold button's callback.
     */
    private class Hit(val r: IntArray, val name: String, val uuid: String, val accept: Boolean)
    private val hits = ArrayList<Hit>()

    companion object {
        const val POPUP_W = 300
        const val ROW_H = 30
        const val ROW_GAP = 4
        const val PAD = 12
        const val TITLE_H = 24
        const val MAX_VISIBLE = 5
        const val BTN_W = 56
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        context.method_25294(0, 0, field_22789, field_22790, 0x66000000)
        val requests = FtbClientState.pendingTpa.toList()
        // An empty list, such as after the last request was answered or removed, hands control
        // back to the parent screen before anything else is drawn.
        if (requests.isEmpty()) { class_310.method_1551().method_1507(parent); return }

        val visible = requests.size.coerceAtMost(MAX_VISIBLE)
        // Height grows with up to five rows. Three requests give 12 + 24 + 3*34 + 12 = 150.
        val popupH = PAD + TITLE_H + visible * (ROW_H + ROW_GAP) + PAD
        sc = GameUi.fitScale(field_22789, field_22790, POPUP_W + 8, popupH + 8)
        val vw = (field_22789 / sc).toInt()
        val vh = (field_22790 / sc).toInt()
        // Centring is done in scaled units, so px and py match coordinates after the matrix scale
        // below.
        val px = (vw - POPUP_W) / 2
        val py = (vh - popupH) / 2

        context.method_51448().method_22903()
        context.method_51448().method_22905(sc, sc, 1f)
        val mouseX = (realX / sc).toInt()
        val mouseY = (realY / sc).toInt()

        GameUi.panel(context, px, py, POPUP_W, popupH)
        GameUi.title(context, field_22793, "TPA REQUESTS", px + POPUP_W / 2, py + PAD)

        val cnt = requests.size.toString()
        context.method_51433(field_22793, cnt, px + POPUP_W - PAD - field_22793.method_1727(cnt), py + PAD, 0xFFF2C94C.toInt(), false)

        bar.update(requests.size)

        val listTop = py + PAD + TITLE_H
        val rowW = POPUP_W - PAD * 2 - (if (bar.active) 8 else 0)
        hits.clear()
        hold.beginFrame()

        GameUi.scissor(context, sc, px + 1, listTop, px + POPUP_W - 1, listTop + visible * (ROW_H + ROW_GAP) - ROW_GAP)
        // The range includes visible, so one extra row can be drawn when scrolling leaves a row
        // partly cut at the top. The break stops at the end of the list.
        for (i in 0..visible) {
            val idx = i + bar.firstRow
            if (idx >= requests.size) break
            val req = requests[idx]
            val ry = listTop + i * (ROW_H + ROW_GAP) - bar.subPx
            // Only rows whose buttons are fully inside the clip area are interactive.
            val live = ry + 6 >= listTop && ry + 24 <= listTop + visible * (ROW_H + ROW_GAP) - ROW_GAP
            // Rows that are not live get an off-screen mouse position, so they never show hover.
            val bmx = if (live) mouseX else -1
            val bmy = if (live) mouseY else -1
            val rx = px + PAD

            GameUi.inset(context, rx, ry, rowW, ROW_H)

            val remaining = (req.timeoutSeconds - ((System.currentTimeMillis() - req.receivedAt) / 1000).toInt()).coerceAtLeast(0)
            // Buttons are laid out from the right. With no scrollbar, rowW is 276, so Deny starts
            // at rx + 214 and the hold button starts 60 pixels to its left, at rx + 154.
            val denyX = rx + rowW - 6 - BTN_W
            val accX = denyX - 4 - BTN_W
            val by = ry + 6

            // Info on one line, clipped so it can never run under the buttons.
            val secs = "${remaining}s"
            val secsX = accX - 8 - field_22793.method_1727(secs)
            val ninfo = field_22793.method_27523(req.name, (secsX - 6) - (rx + 8))
            context.method_51433(field_22793, ninfo, rx + 8, ry + 11, 0xFFFFFF, false)
            // Turns red at 10 seconds or less. A 30-second request received 22.4 s ago shows 30 -
            // 22 = 8s in red.
            context.method_51433(field_22793, secs, secsX, ry + 11, if (remaining <= 10) 0xD04A42 else 0x8A8A92, false)

            if (live) {
                hold.render(context, field_22793, req.uuid, accX, by, BTN_W, 18, "Hold", bmx, bmy) { answer(req.name, req.uuid, true) }
            } else {
                GameUi.button(context, field_22793, accX, by, BTN_W, 18, "Hold", GameUi.Style.SUCCESS, -1, -1)
            }
            val r = GameUi.button(context, field_22793, denyX, by, BTN_W, 18, "Deny", GameUi.Style.DANGER, bmx, bmy)
            if (live) hits.add(Hit(r, req.name, req.uuid, false))
        }
        // Ends the clip region so the scroller below is drawn outside it.
        context.method_44380()

        bar.render(context, px + POPUP_W - PAD - 4, listTop, visible * (ROW_H + ROW_GAP) - ROW_GAP, mouseX, mouseY)

        context.method_51448().method_22909()
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        bar.scrolled(v); return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The drag position is divided by sc to match the scaled layout of the scroller.
        if (bar.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(realX, realY, button)
        val mx = realX / sc
        val my = realY / sc
        // Priority is scroller, then the hold button, then the Deny boxes from the last frame. The
        // first one that takes the click consumes it.
        if (bar.clicked(mx, my)) return true
        if (hold.pressed(mx, my)) { MenuSounds.click(); return true }
        val hit = hits.firstOrNull { mx >= it.r[0] && mx < it.r[2] && my >= it.r[1] && my < it.r[3] }
            ?: return super.method_25402(realX, realY, button)
        MenuSounds.click()
        answer(hit.name, hit.uuid, hit.accept)
        return true
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The hold is released on every button release before the scroller is checked, so it is
        // let go even when the scroller consumes the event.
        hold.released()
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    private fun answer(name: String, uuid: String, accept: Boolean) {
        // The server is told the requester's name, while the local list is cleared by uuid.
        ClientPlayNetworking.send(TpaResponsePayload(name, accept))
        FtbClientState.removeTpaRequest(uuid)
        if (accept) {
            // Accepting closes the menu entirely, back into the world.
            class_310.method_1551().method_1507(null)
        } else if (FtbClientState.pendingTpa.isEmpty()) {
            // Denying the last request returns to the parent. With others left, the popup stays
            // open and the next frame draws the shorter list.
            class_310.method_1551().method_1507(parent)
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape always returns to the parent, with no answer sent.
            MenuSounds.closeMenu()
            class_310.method_1551().method_1507(parent); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
}
