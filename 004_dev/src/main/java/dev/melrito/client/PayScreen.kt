/*
 * Shows a centred, scaled panel for sending money to an online player. Setup requests the online
 * player list, computes a scale that fits the panel in the window and places the two text fields.
 * Each frame filters the shared online list by the search text, then draws a header, a clipped
 * player list driven by the GridScroller in bar, and a footer whose content depends on whether a
 * player is selected. Clicking a row stores that player's uuid and name and moves focus to the
 * amount field. The confirm button or Enter then calls trySend, which sends a PayPayload and
 * returns to the parent screen.
 */
package dev.melrito.client

import dev.ixvonor.ui.HTextField
import dev.melrito.network.PayPayload
import dev.melrito.network.RequestOnlinePlayersPayload
import dev.melrito.network.OnlinePlayerInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import java.util.UUID

/**
 * Pay UI: pick a player, enter an amount, confirm.
 */
@Environment(EnvType.CLIENT)
class PayScreen(private val parent: class_437) : class_437(class_2561.method_43470("Pay")) {

    companion object {
        // Layout
        const val PANEL_W = 260
        const val PANEL_PAD_X = 12
        const val PANEL_PAD_Y = 14
        const val TITLE_H = 24
        const val SEARCH_H = 16
        /**
         * Rows sit on a 27-pixel pitch (ITEM_H + ITEM_PAD), the step given to the scroller and
         * used for every row's y.
         */
        const val ITEM_H = 24
        const val MAX_VISIBLE = 6
        const val ITEM_PAD = 3
        const val FACE_SIZE = 18
        const val FOOTER_H = 44       // divider + caption + amount row
    }

    /**
     * The zero positions are overwritten in setup once panelX and panelY are known. The width 260
     * - 2*12 = 236 fills the panel's inner width.
     */
    private val search = HTextField(0, 0, PANEL_W - PANEL_PAD_X * 2, SEARCH_H, "§8ค้นหาผู้เล่น...", 32)
    /**
     * Drawn and clickable only once a player is selected; trySend parses its text.
     */
    private val amount = HTextField(0, 0, 120, 18, "§8จำนวนเงิน", 12, true)

    /**
     * A getter, so it reads bar's current first row on every use rather than a stored copy.
     */
    private val scrollOffset get() = bar.firstRow
    // Scrollbar for the player list: 6 visible rows.
    private val bar = GridScroller(1, MAX_VISIBLE, ITEM_H + ITEM_PAD)
    /**
     * Vertical clip band of the list in scaled coordinates, set during render and read by
     * drawPlayerRow for hover tests.
     */
    private var clipTop = 0
    private var clipBot = 0
    /**
     * Index into the filtered list of the row under the pointer in the last rendered frame, or -1.
     * The click handler uses it instead of re-testing row bounds.
     */
    private var hoveredRow = -1

    /**
     * A non-null value means a player is chosen. It gates the footer content, the amount field,
     * the confirm button and Enter.
     */
    private var selectedUuid: String? = null
    private var selectedName = ""

    /**
     * Scale applied to everything drawn; panelX and panelY are in this scaled space.
     */
    private var sc = 1f
    private var panelX = 0
    private var panelY = 0
    /**
     * With these constants this is 14+24+16+9+6*27+44+14 = 283, so the list area ends exactly
     * where the footer starts.
     */
    private val panelH = PANEL_PAD_Y + TITLE_H + SEARCH_H + 9 + MAX_VISIBLE * (ITEM_H + ITEM_PAD) + FOOTER_H + PANEL_PAD_Y
    /**
     * Confirm bounds as left, top, right, bottom. All zeros disables the hit test, because right
     * is not greater than left.
     */
    private var confirmRect = intArrayOf(0, 0, 0, 0)

    /**
     * Recomputed on every access. Blank search text keeps all players; otherwise names are matched
     * case-insensitively against the trimmed text.
     */
    private val filteredPlayers: List<OnlinePlayerInfo>
        get() = FtbClientState.onlinePlayers.filter { p ->
            search.text.isBlank() || p.name.contains(search.text.trim(), true)
        }

    /**
     * Sits 63 scaled pixels below the panel top: padding, title, search field and a 9-pixel gap.
     */
    private val listTop get() = panelY + PANEL_PAD_Y + TITLE_H + SEARCH_H + 9

    override fun method_25426() {
        super.method_25426()
        // Until the reply fills the shared list, render shows the empty-list message.
        ClientPlayNetworking.send(RequestOnlinePlayersPayload())
        sc = GameUi.fitScale(field_22789, field_22790, PANEL_W + 8, panelH + 8)
        // The window size is divided by sc before centring. For example, width 854 at sc 2 gives
        // 427, so panelX = (427 - 260) / 2 = 83.
        panelX = ((field_22789 / sc).toInt() - PANEL_W) / 2
        panelY = ((field_22790 / sc).toInt() - panelH) / 2

        search.x = panelX + PANEL_PAD_X
        search.y = panelY + PANEL_PAD_Y + TITLE_H
        amount.x = panelX + PANEL_PAD_X
        amount.y = panelY + panelH - PANEL_PAD_Y - 18

        // When setup runs again with a selection kept, focus is not pulled back to the search box.
        search.focused = (selectedUuid == null)
        // Preloads faces for whatever list is already held; the list requested above may arrive
        // later.
        SkinCache.preload(FtbClientState.onlinePlayers)
    }

    override fun method_25394(context: class_332, realMouseX: Int, realMouseY: Int, delta: Float) {
        method_25420(context, realMouseX, realMouseY, delta)

        // The push and scale here must stay paired with the pop at the end of render.
        context.method_51448().method_22903()
        context.method_51448().method_22905(sc, sc, 1f)
        val mouseX = (realMouseX / sc).toInt()
        val mouseY = (realMouseY / sc).toInt()

        val players = filteredPlayers
        bar.update(players.size)
        // Only records whether the scrollbar is active; in that case rows narrow by 8 pixels to
        // leave room for it.
        val maxScroll = if (bar.active) 1 else 0

        GameUi.panel(context, panelX, panelY, PANEL_W, panelH)

        // Header
        context.method_51433(field_22793, "‹ ESC", panelX + PANEL_PAD_X, panelY + PANEL_PAD_Y, 0x8A8A92, false)
        GameUi.title(context, field_22793, "PAY", panelX + PANEL_W / 2, panelY + PANEL_PAD_Y)
        val cnt = "${players.size}"
        context.method_51433(field_22793, cnt, panelX + PANEL_W - PANEL_PAD_X - field_22793.method_1727(cnt), panelY + PANEL_PAD_Y, 0xFFF2C94C.toInt(), false)

        // Search
        search.render(context, field_22793)
        if (search.focused) GameUi.frame(context, search.x - 1, search.y - 1, search.w + 2, search.h + 2, 0xFFF2C94C.toInt())
        // Player rows (scrollable grid)
        hoveredRow = -1
        val rowW = PANEL_W - PANEL_PAD_X * 2 - (if (maxScroll > 0) 8 else 0)
        val visibleCount = players.size.coerceAtMost(MAX_VISIBLE)

        if (players.isEmpty()) {
            // The message tells an empty online list apart from a search that matched nobody.
            val msg = if (FtbClientState.onlinePlayers.isEmpty()) "กำลังโหลด..." else "ไม่พบผู้เล่น"
            context.method_51433(field_22793, msg, panelX + (PANEL_W - field_22793.method_1727(msg)) / 2, listTop + 10, 0x8A8A92, false)
        } else {
            clipTop = listTop
            // The band is 6*27 - 3 = 159 pixels high, dropping the padding after the last row.
            clipBot = listTop + MAX_VISIBLE * (ITEM_H + ITEM_PAD) - ITEM_PAD
            GameUi.scissor(context, sc, panelX + 1, clipTop, panelX + PANEL_W - 1, clipBot)
            // Runs to visibleCount inclusive, so one extra row fills the gap left when bar.subPx
            // shifts rows up mid-scroll. The break stops at the end of the list.
            for (i in 0..visibleCount) {
                val idx = scrollOffset + i
                if (idx >= players.size) break
                val rowY = listTop + i * (ITEM_H + ITEM_PAD) - bar.subPx
                drawPlayerRow(context, players[idx], idx, panelX + PANEL_PAD_X, rowY, rowW, mouseX, mouseY)
            }
            // Ends the clipping before the scrollbar and footer are drawn.
            context.method_44380()
        }
        // Scrollbar (flush right edge)
        bar.render(context, panelX + PANEL_W - PANEL_PAD_X - 4, listTop, MAX_VISIBLE * (ITEM_H + ITEM_PAD) - ITEM_PAD, mouseX, mouseY)

        drawFooter(context, mouseX, mouseY)

        context.method_51448().method_22909()
    }

    private fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // The footer starts 225 pixels below the panel top, right after the list area.
        val footerY = panelY + panelH - PANEL_PAD_Y - FOOTER_H
        GameUi.divider(context, panelX + PANEL_PAD_X, panelX + PANEL_W - PANEL_PAD_X, footerY + 4)
        if (selectedUuid == null) {
            val t = "เลือกผู้เล่นที่จะโอนเงินให้"
            context.method_51433(field_22793, t, panelX + (PANEL_W - field_22793.method_1727(t)) / 2, footerY + 20, 0x8A8A92, false)
            // Cleared so the click handler ignores the confirm area while nothing is selected.
            confirmRect = intArrayOf(0, 0, 0, 0)
        } else {
            GameUi.header(context, field_22793, "Pay to", panelX + PANEL_PAD_X, footerY + 10)
            // The name is offset by the width of "PAY TO" plus 6 and trimmed to the remaining
            // width.
            val hw = field_22793.method_1727("PAY TO") + 6
            context.method_51433(field_22793, field_22793.method_27523(selectedName, PANEL_W - PANEL_PAD_X * 2 - hw), panelX + PANEL_PAD_X + hw, footerY + 10, 0xFFFFFF, false)
            amount.render(context, field_22793)
            if (amount.focused) GameUi.frame(context, amount.x - 1, amount.y - 1, amount.w + 2, amount.h + 2, 0xFFF2C94C.toInt())
            val bw = 80
            confirmRect = GameUi.button(context, field_22793, panelX + PANEL_W - PANEL_PAD_X - bw, amount.y, bw, 18, "Confirm", GameUi.Style.SUCCESS, mouseX, mouseY)
        }
    }

    private fun drawPlayerRow(context: class_332, player: OnlinePlayerInfo, idx: Int, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        val clipMouseY = mouseY.coerceIn(clipTop, clipBot - 1)
        // A row counts as hovered only while the pointer is inside the clip band, so rows scrolled
        // partly out of view react only on their visible part.
        val hovered = mouseX in x until (x + w) && clipMouseY in (y until (y + ITEM_H)) && mouseY in clipTop until clipBot
        if (hovered) hoveredRow = idx
        val isSelected = player.uuid == selectedUuid

        GameUi.inset(context, x, y, w, ITEM_H, isSelected)
        if (hovered || isSelected) context.method_25294(x, y, x + 2, y + ITEM_H, 0xFFF2C94C.toInt())

        val faceX = x + 6
        val faceY = y + (ITEM_H - FACE_SIZE) / 2
        // If the uuid does not parse or no face texture is returned, the row shows a grey square
        // with the name's first letter uppercased.
        val uuid = runCatching { UUID.fromString(player.uuid) }.getOrNull()
        val skin = uuid?.let { SkinCache.getFaceTexture(it, player.name) }
        if (skin != null) SkinAvatar.drawFace(context, skin, faceX, faceY, FACE_SIZE)
        else {
            context.method_25294(faceX, faceY, faceX + FACE_SIZE, faceY + FACE_SIZE, 0xFF2A2A2F.toInt())
            GameUi.centerText(context, field_22793, player.name.first().toString().uppercase(), faceX, faceY, FACE_SIZE, FACE_SIZE, 0xFFFFFF)
        }

        val nameX = faceX + FACE_SIZE + 6
        val mark = if (isSelected) "✔" else ""
        // The space kept for the check mark is also taken off the name width, so a selected name
        // is trimmed shorter.
        val markW = if (isSelected) field_22793.method_1727(mark) + 6 else 0
        context.method_51433(field_22793, field_22793.method_27523(player.name, w - (nameX - x) - markW - 4), nameX, y + 8, if (isSelected) 0xFFF2C94C.toInt() else if (hovered) 0xFFF2C94C.toInt() else 0xFFFFFF, false)
        if (isSelected) context.method_51433(field_22793, mark, x + w - markW, y + 8, 0xFFF2C94C.toInt(), false)
    }

    private fun trySend() {
        // Stops when no player is selected. The payload carries the name, not the uuid.
        val name = selectedName.takeIf { selectedUuid != null } ?: return
        // Commas are stripped first, so "1,500" gives 1500. Text that is not a whole number, or is
        // outside Long range, ends the call.
        val amt = amount.text.trim().replace(",", "").toLongOrNull() ?: return
        if (amt <= 0) return
        ClientPlayNetworking.send(PayPayload(name, amt))
        // Leaves for the parent screen right after sending, without waiting for any reply.
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (bar.scrolled(verticalAmount)) return true
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Only the y coordinate is passed, converted to scaled space.
        if (bar.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(realMouseX: Double, realMouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val mouseX = realMouseX / sc
            val mouseY = realMouseY / sc

            // Scrollbar thumb/track (checked first so it beats row clicks)
            if (bar.clicked(mouseX, mouseY)) return true

            // Every left click reaches the search field; the amount field gets it only while it is
            // shown.
            search.click(mouseX, mouseY)
            if (selectedUuid != null) amount.click(mouseX, mouseY)

            // Confirm
            val r = confirmRect
            if (r[2] > r[0] && mouseX >= r[0] && mouseX < r[2] && mouseY >= r[1] && mouseY < r[3]) {
                MenuSounds.click()
                trySend()
                return true
            }
            // Select player
            val players = filteredPlayers
            // hoveredRow comes from the last frame. A -1 or an index beyond the current filtered
            // list falls through to the default handling.
            if (hoveredRow in players.indices) {
                MenuSounds.click()
                val p = players[hoveredRow]
                selectedUuid = p.uuid; selectedName = p.name
                search.focused = false; amount.focused = true
                return true
            }
        }
        return super.method_25402(realMouseX, realMouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Any search edit calls bar.update(0); the next render resizes it to the new filtered
        // count.
        if (search.charTyped(chr)) { bar.update(0); return true }
        if (amount.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to the parent whichever field has focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            MenuSounds.closeMenu()
            class_310.method_1551().method_1507(parent)
            return true
        }
        // Without a selection, Enter falls through to the text fields instead of sending.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && selectedUuid != null) {
            trySend(); return true
        }
        if (search.keyPressed(keyCode)) { bar.update(0); return true }
        if (amount.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
}
