/*
 * Shows the players held in BackpackAdminState as a searchable list. A left click on a row stores
 * that player's name as BackpackAdminState.selectedName and reopens the parent screen. The filter
 * is recomputed from the search text on every render and on every click; it is never cached.
 * Rendering records which row is under the mouse, and the click handler uses that recorded index,
 * so a click picks the row that was hovered in the last drawn frame.
 */
package dev.bridenex.client

import dev.melrito.client.GameUi
import dev.melrito.client.RowList

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

/** Searchable list for choosing the player selected in BackpackAdminState. */
@Environment(EnvType.CLIENT)
class BackpackPlayerPickerScreen(private val parent: class_437) : class_437(class_2561.method_43470("เลือกผู้เล่น")) {
    private var px = 0; private var py = 0; private var scroll = 0
    private var listTop = 0
    /**
     * -1 means no row is hovered. It is reset at the start of each render and set inside the row
     * callback.
     */
    private var hovered = -1

    private val search = BpField(0, 0, 10, 16, "ค้นหาผู้เล่น...", 16)
    private val rl = RowList(ROW_H, ROWS)
    /**
     * Matches any substring of the name, ignoring case. A blank or whitespace-only query returns
     * the whole player list unfiltered.
     */
    private fun filtered() = BackpackAdminState.players.let {
        val q = search.text
        if (q.isBlank()) it else it.filter { p -> p.name.contains(q, ignoreCase = true) }
    }

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        // Centres the 244 by 236 panel. The search box sits one row below the top padding, at py +
        // 28, and the list starts at py + 54.
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        search.x = px + PAD; search.y = py + PAD + ROW_H; search.w = W - PAD * 2
        search.focused = true
        listTop = py + PAD + 42
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        BpUi.panel(ctx, px, py, W, H, 0x3A9A5BE0, 22)
        BpUi.text(ctx, "§7‹ ESC", px + PAD, py + 7, BpUi.DIM, 48)
        GameUi.title(ctx, field_22793, "SELECT PLAYER", px + W / 2, py + 6)
        search.render(ctx)

        hovered = -1
        val players = filtered()
        // 244 - 24 - 6 = 214 pixels, which is 6 narrower than the padded panel interior.
        val rowW = W - PAD * 2 - 6
        rl.draw(ctx, players.size, px + PAD, listTop, rowW, px + W - PAD + 1, mouseX, mouseY) { i, y, mx, my ->
            val p = players[i]
            val hov = BpUi.hovering(mx, my, px + PAD, y, rowW, ROW_H - 1)
            if (hov) hovered = i
            // A row counts as selected only when its name equals the stored selection exactly,
            // case included.
            BpUi.rowBg(ctx, px + PAD, y, rowW, ROW_H - 1, p.name == BackpackAdminState.selectedName, hov, i)
            val dot = if (p.online) "§a●" else "§8○"
            BpUi.text(ctx, "$dot §f${p.name}", px + PAD + 8, y + 4, BpUi.TEXT, rowW - 14)
        }
        if (players.isEmpty()) {
            BpUi.text(ctx, "§7ไม่พบผู้เล่น", px + PAD, listTop + 4, BpUi.DIM, rowW)
        }
        BpUi.text(ctx, "§8${players.size} คน — คลิกเพื่อเลือก", px + PAD, py + H - 16, BpUi.FAINT, W - PAD * 2)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        if (rl.scrolled(vAmt)) return true
        return super.method_25401(mouseX, mouseY, hAmt, vAmt)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        rl.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        rl.released() || super.method_25406(mouseX, mouseY, button)

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Order matters: rl and then the search field are offered the click before the back
            // label and the rows. The back box at px + 4, py + 2, 54 by 16, covers the drawn ESC
            // label.
            if (rl.clicked(mouseX, mouseY)) return true
            if (search.click(mouseX, mouseY)) return true
            if (BpUi.hovering(mouseX.toInt(), mouseY.toInt(), px + 4, py + 2, 54, 16)) { back(); return true }
            val players = filtered()
            // The list is filtered again here. If the search text has not changed since the last
            // frame, the hovered index points at the same player that was drawn under the mouse.
            if (hovered in players.indices) {
                BpUi.click()
                BackpackAdminState.selectedName = players[hovered].name
                back()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Any character the search field accepts can change the filtered list, so scroll is zeroed
        // and rl is reset along with it.
        if (search.charTyped(chr)) { scroll = 0; rl.reset(); return true }
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to parent rather than closing the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { back(); return true }
        if (search.keyPressed(keyCode)) { scroll = 0; rl.reset(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun back() { class_310.method_1551().method_1507(parent) }

    /**
     * ROW_H and ROWS are passed to RowList as its row height and row count. W and H set the panel
     * size, and PAD is the padding inside it on each side.
     */
    private companion object {
        const val W = 244
        const val H = 236
        const val PAD = 12
        const val ROW_H = 16
        const val ROWS = 9
    }
}
