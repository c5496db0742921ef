/*
 * Shows a read-only two-column list of players: all players on the left and those with premium on
 * the right, each with a right-aligned level. Opening or reinitialising the screen centres the
 * panel, sets the Back button rectangle and asks the server for the player list. Rendering reads
 * ClientPassStateHolder.adminPlayers on every frame, so the table fills in once the reply arrives.
 * One scroller drives both columns at the same offset. Back returns to the parent screen; closing
 * plays a sound and tells the server the pass closed.
 */
package dev.dralavex.client.screens

import dev.dralavex.client.ClientPassStateHolder
import dev.dralavex.network.AdminActionPayload
import dev.dralavex.network.ClientPlayerRow
import dev.dralavex.network.ClosePassPayload
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Two-column player table: left = all players in [ClientPassStateHolder.adminPlayers],
 * right = players on Premium Pass. Shows the level only and is read-only.
 * The list is requested from the server when the screen opens.
 */
@Environment(EnvType.CLIENT)
class PlayersScreen(private val parent: class_437) : class_437(class_2561.method_43470("Players")) {

    private val panelW = 420
    private val panelH = 230
    private var panelX = 0
    private var panelY = 0
    /**
     * A var because render replaces it when the visible row count differs; its pitch matches rowH.
     */
    private var bar = GridScroller(cols = 1, visibleRows = 11, pitch = 12)
    private val rowH = 12
    /**
     * Holds x, y, width and height rather than right and bottom; the click test treats these
     * bounds as inclusive.
     */
    private var backRect = IntArray(4)

    override fun method_25426() {
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        // Back button is 70 wide, horizontally centred, and 24 units above the panel's bottom
        // edge.
        backRect = intArrayOf(panelX + panelW / 2 - 35, panelY + panelH - 24, 70, 18)
        // Sent on every init, including after a window resize.
        ClientPlayNetworking.send(AdminActionPayload("list_players", ""))
    }

    /**
     * Leaves 90 units for header and footer: (230 − 90) / 12 = 11 rows, and never fewer than 1.
     */
    private fun visibleRows(): Int = ((panelH - 90) / rowH).coerceAtLeast(1)

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, panelX, panelY, panelW, panelH)
        val tr = field_22793
        val all = ClientPassStateHolder.adminPlayers
        // Filtered each frame from the same list, so both columns follow the latest server data.
        val premium = all.filter { it.premium }
        context.method_27534(tr, Ui.colorize("§6§lPlayers §7(${all.size})"), panelX + panelW / 2, panelY + 12, 0xFFFFFF)
        Ui.sep(context, panelX + 12, panelY + 26, panelX + panelW - 12)

        val colL = panelX + 16
        val colR = panelX + panelW / 2 + 8
        val divX = panelX + panelW / 2
        context.method_25294(divX, panelY + 34, divX + 1, panelY + panelH - 30, 0x44FFFFFF)
        context.method_27535(tr, Ui.colorize("§bAll Players"), colL, panelY + 32, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§6Premium Pass"), colR, panelY + 32, 0xFFFFFF)

        val rows = visibleRows()
        // With the fixed panel height this gives 11, matching the initial scroller, so it is
        // normally kept.
        if (bar.visibleRows != rows) bar = GridScroller(1, rows, rowH)
        // Scroll range comes from the full list only; the shorter premium column uses the same
        // offset and simply ends sooner.
        bar.update(all.size)
        // Clips both columns to the list area so rows shifted by subPx stay inside.
        context.method_44379(panelX + 4, panelY + 47, panelX + panelW - 4, panelY + 48 + rows * rowH)
        drawCol(context, all, colL, panelY + 48, rows, panelX + panelW / 2 - 16)
        drawCol(context, premium, colR, panelY + 48, rows, panelX + panelW - 20)
        context.method_44380()
        bar.render(context, panelX + panelW - 12, panelY + 48, rows * rowH, mouseX, mouseY)
        // Shown while the list is empty, including when the server reply has no players.
        if (all.isEmpty()) context.method_27535(tr, Ui.colorize("§7Loading…"), colL, panelY + 48, 0xFFFFFF)

        Ui.button(context, tr, backRect[0], backRect[1], backRect[2], backRect[3], "§7Back", mouseX, mouseY)
    }

    private fun drawCol(context: class_332, list: List<ClientPlayerRow>, x: Int, y0: Int, rows: Int, rightX: Int) {
        val tr = field_22793
        // 0..rows is inclusive, giving one extra row for a partly scrolled-in line at the bottom.
        for (r in 0..rows) {
            val i = bar.firstRow + r
            val row = list.getOrNull(i) ?: break
            val y = y0 + r * rowH - bar.subPx
            // Numbering is i + 1 within the list being drawn, so the premium column counts from 1
            // on its own.
            context.method_27535(tr, Ui.colorize("§7${i + 1}. §f${row.name}"), x, y, 0xFFFFFF)
            val lv = "§eLv ${row.level}"
            // Right-aligns the level by subtracting its rendered width from rightX.
            context.method_27535(tr, Ui.colorize(lv), rightX - tr.method_27525(Ui.colorize(lv)), y, 0xFFFFFF)
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        bar.scrolled(v); return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Mouse coordinates are used unscaled, since this screen draws at real size.
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Scrollbar clicks are checked before Back.
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        if (button == 0 && mouseX >= backRect[0] && mouseX <= backRect[0] + backRect[2] &&
            mouseY >= backRect[1] && mouseY <= backRect[1] + backRect[3]
        ) {
            // Switches straight to the parent screen instead of going through the close handler
            // below.
            PassSounds.click(); field_22787?.method_1507(parent); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false

    override fun method_25419() {
        PassSounds.closeMenu()
        // The server is told the pass closed; Back does not send this.
        ClientPlayNetworking.send(ClosePassPayload())
        super.method_25419()
    }
}
