package dev.melrito.client

import dev.gardaren.client.TField
import dev.melrito.network.MenuButtonClickPayload
import dev.melrito.network.OnlinePlayerInfo
import dev.melrito.network.RequestOnlinePlayersPayload
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Teleport screen — a compact modal listing every online player, with a live search box and a
 * vertical scroller for long lists. Per player you can:
 *  - TPA →    send a normal Teleport Request (you go to them)
 *  - Here ←   send a Teleport Here request (they come to you)
 * Sends "__tpa__Name" / "__tpahere__Name" via MenuButtonClickPayload.
 */
@Environment(EnvType.CLIENT)
class TeleportScreen(private val parent: class_437) : class_437(class_2561.method_43470("Teleport")) {

    companion object {
        const val ITEM_H       = 28   // player-row height (name + button)
        const val ITEM_PAD     = 3    // gap between rows
        const val PANEL_PAD_X  = 12
        const val PANEL_PAD_Y  = 14
        const val TITLE_H      = 24   // header incl. breathing room
        const val SEARCH_H     = 16
        const val MAX_VISIBLE  = 6
        const val FACE_SIZE    = 20   // player-face avatar in each row
        const val BTN_W        = 50
        const val BTN_H        = 16
        const val BTN_GAP      = 4
        const val PANEL_W      = 270  // room for face + name + TPA + Here buttons
    }

    private val search      = TField(0, 0, PANEL_W - 2 * PANEL_PAD_X, SEARCH_H, "§8ค้นหาผู้เล่น...", 32)
    private val bar = GridScroller(1, MAX_VISIBLE, ITEM_H + ITEM_PAD)

    // Hit regions recomputed per frame.
    private var hoveredRow = -1
    private var hoveredBtn = -1   // 0=TPA, 1=Here

    // ── view-scale fit ──────────────────────────────────────────────────────────
    // The panel is laid out in a fixed virtual 270-wide space; a uniform scale shrinks it so it
    // always fits the real screen. All mouse coordinates are divided by [scale] to land back in
    // virtual space, and render/input agree so clicks align.
    private var scale = 1f

    // layout, computed each frame from virtual size + visible rows
    private var panelX = 0; private var panelY = 0; private var panelH = 0
    private var listTop = 0; private var listH = 0

    /** Filtered players shown in the list (case-insensitive name search). */
    private fun getFilteredPlayers(): List<OnlinePlayerInfo> {
        // A blank query matches everyone; otherwise a trimmed, case-insensitive substring match on
        // the name.
        return FtbClientState.onlinePlayers.filter {
            search.text.isBlank() || it.name.contains(search.text.trim(), ignoreCase = true)
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        // Asks the server for a fresh list; until it arrives the cached list, possibly empty, is
        // shown.
        ClientPlayNetworking.send(RequestOnlinePlayersPayload())
        search.focused = true
        SkinCache.preload(FtbClientState.onlinePlayers)  // prefetch real skin faces
    }

    private fun layout(visibleRows: Int) {
        // Nine px sits between the search box and the list; listTop below uses the same sum, so
        // the two must change together.
        panelH = PANEL_PAD_Y + TITLE_H + SEARCH_H + 9 + visibleRows * (ITEM_H + ITEM_PAD) + PANEL_PAD_Y
        // fit-to-screen: shrink the whole panel uniformly so it never overflows the real screen
        scale = GameUi.fitScale(field_22789, field_22790, PANEL_W + 8, panelH + 8)
        // centered in the scaled (virtual) space
        panelX = ((field_22789 / scale).toInt() - PANEL_W) / 2
        // Centering works in scaled space, so after multiplying by scale the panel is centred on
        // the real screen.
        panelY = ((field_22790 / scale).toInt() - panelH) / 2
        search.x = panelX + PANEL_PAD_X
        search.y = panelY + PANEL_PAD_Y + TITLE_H
        listTop = panelY + PANEL_PAD_Y + TITLE_H + SEARCH_H + 9
        listH   = visibleRows * (ITEM_H + ITEM_PAD)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        val list = getFilteredPlayers()
        bar.update(list.size)
        val visibleCount = list.size.coerceAtMost(MAX_VISIBLE)
        // At least one row is kept so the empty or loading message has space.
        layout(visibleCount.coerceAtLeast(1))   // panel sized to visible rows (smaller if few players)

        // Draw the whole panel inside a uniform scale (fit-to-screen).
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(scale, scale, 1f)
        // Mouse is divided by scale to match the scaled drawing; the click, drag and wheel
        // handlers use the same scale.
        val mx = (mouseX / scale).toInt(); val my = (mouseY / scale).toInt()

        GameUi.panel(ctx, panelX, panelY, PANEL_W, panelH)

        // ESC hint + centered title
        ctx.method_51433(field_22793, "‹ ESC", panelX + PANEL_PAD_X, panelY + PANEL_PAD_Y, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "TELEPORT", panelX + PANEL_W / 2, panelY + PANEL_PAD_Y)

        // Right-aligned online count in the accent yellow
        val countStr = "${list.size}"
        ctx.method_51433(field_22793, countStr,
            panelX + PANEL_W - PANEL_PAD_X - field_22793.method_1727(countStr),
            panelY + PANEL_PAD_Y, 0xFFF2C94C.toInt(), false)

        // Search field
        search.render(ctx, field_22793)
        if (search.focused) GameUi.frame(ctx, search.x - 1, search.y - 1, search.w + 2, search.h + 2, 0xFFF2C94C.toInt())

        // Hover state is cleared each frame and set again by drawPlayerRow; the click handler
        // reads this last-drawn state.
        hoveredRow = -1; hoveredBtn = -1
        // Rows give up 8 px for the scrollbar only while the list overflows.
        val scrollW = if (bar.active) 8 else 0
        val rowW = PANEL_W - PANEL_PAD_X * 2 - scrollW
        val listBottom = listTop + listH - ITEM_PAD

        if (list.isEmpty()) {
            val msg = if (FtbClientState.onlinePlayers.isEmpty()) "กำลังโหลด..." else "ไม่พบผู้เล่น"
            ctx.method_51433(field_22793, msg, panelX + (PANEL_W - field_22793.method_1727(msg)) / 2, listTop + 10, 0x8A8A92, false)
        } else {
            // Clip ONLY the row content to the viewport; the scrollbar is drawn outside so it stays
            // visible while content scrolls.
            GameUi.scissor(ctx, scale, panelX + 1, listTop, panelX + PANEL_W - 1, listBottom)
            val first = bar.firstRow
            // Draws visibleCount + 1 rows so a partly scrolled row at the bottom fills the gap;
            // the scissor clips the overflow.
            for (row in 0..visibleCount) {
                val idx = first + row
                if (idx >= list.size) break
                drawPlayerRow(ctx, list[idx], idx, panelX + PANEL_PAD_X, listTop + row * (ITEM_H + ITEM_PAD) - bar.subPx, rowW, mx, my, listBottom)
            }
            // Ends the scissor before the scrollbar is drawn, so the bar is never clipped.
            ctx.method_44380()
        }
        // Height omits the trailing gap so the bar ends with the last visible row.
        bar.render(ctx, panelX + PANEL_W - PANEL_PAD_X - 4, listTop, listH - ITEM_PAD, mx, my)

        ctx.method_51448().method_22909()
    }

    /** One player row: real face avatar + name + TPA / Here buttons (clipped to the list
     *  viewport while partially scrolled). */
    private fun drawPlayerRow(ctx: class_332, p: OnlinePlayerInfo, idx: Int,
                               ix: Int, iy: Int, rowW: Int, mx: Int, my: Int,
                               clipBottom: Int) {
        // Vertical hover is limited to the visible slice of the row, so a clipped part outside the
        // viewport never lights up.
        val hover = mx in ix until ix + rowW && my in maxOf(iy, listTop) until minOf(iy + ITEM_H, clipBottom)
        // Recessed row (rail on hover)
        GameUi.inset(ctx, ix, iy, rowW, ITEM_H, false)
        if (hover) ctx.method_25294(ix, iy, ix + 2, iy + ITEM_H, 0xFFF2C94C.toInt())

        // Real player face, else a colour block spelling the player's first letter
        val uuid = runCatching { UUID.fromString(p.uuid) }.getOrNull()
        val fx = ix + 6; val fy = iy + (ITEM_H - FACE_SIZE) / 2
        val skinTex = if (uuid != null) SkinCache.getFaceTexture(uuid, p.name) else null
        if (skinTex != null) {
            SkinAvatar.drawFace(ctx, skinTex, fx, fy, FACE_SIZE)
        } else {
            ctx.method_25294(fx, fy, fx + FACE_SIZE, fy + FACE_SIZE, 0xFF2A2A2F.toInt())
            // Assumes a non-empty name; first() throws on an empty string.
            val l = p.name.first().toString().uppercase()
            GameUi.centerText(ctx, field_22793, l, fx, fy, FACE_SIZE, FACE_SIZE, 0xFFFFFF)
        }

        // Player name (truncated to fit before the buttons)
        val nameX = fx + FACE_SIZE + 6
        // Name width is what remains between the face and both buttons, keeping 6 px margins.
        val maxNameW = ix + rowW - 6 - BTN_W * 2 - BTN_GAP - nameX - 6
        ctx.method_51433(field_22793, field_22793.method_27523(p.name, maxNameW), nameX, iy + 10,
            if (hover) 0xFFF2C94C.toInt() else 0xFFFFFF, false)

        // TPA → / Here ← buttons, hit-tested only while fully in the viewport.
        val btnY = iy + (ITEM_H - BTN_H) / 2
        val tpaX  = ix + rowW - 6 - BTN_W * 2 - BTN_GAP
        val hereX = tpaX + BTN_W + BTN_GAP
        // Buttons count only when fully inside the viewport, so a half-clipped button cannot be
        // clicked.
        val inView = btnY >= listTop && btnY + BTN_H <= clipBottom
        // Passing -1 coordinates draws the button without hover when it is out of view.
        val mxv = if (inView) mx else -1; val myv = if (inView) my else -1
        val b0 = GameUi.button(ctx, field_22793, tpaX, btnY, BTN_W, BTN_H, "TPA \u2192", GameUi.Style.PRIMARY, mxv, myv)
        val b1 = GameUi.button(ctx, field_22793, hereX, btnY, BTN_W, BTN_H, "Here \u2190", GameUi.Style.SECONDARY, mxv, myv)
        if (!inView) return
        if (mx in b0[0] until b0[2] && my in b0[1] until b0[3]) { hoveredRow = idx; hoveredBtn = 0 }
        if (mx in b1[0] until b1[2] && my in b1[1] until b1[3]) { hoveredRow = idx; hoveredBtn = 1 }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (bar.scrolled(verticalAmount)) return true
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            // Screen clicks arrive in the GUI scale's virtual space; the panel was drawn inside a
            // uniform scale (fit-to-screen), so map the mouse into panel-local virtual coords.
            val mx = realX / scale; val my = realY / scale
            // The search box is clicked first so clicks anywhere else remove its focus.
            search.click(mx, my)                                  // click box or defocus
            if (bar.clicked(mx, my)) return true
            val list = getFilteredPlayers()
            // The list is refiltered and checked against hoveredRow in case it changed after the
            // last frame.
            if (hoveredRow >= 0 && hoveredRow < list.size && hoveredBtn >= 0) {
                MenuSounds.click()
                val p = list[hoveredRow]
                // Close the menu, then send the request
                class_310.method_1551().method_1507(null)
                val msg = if (hoveredBtn == 0) "__tpa__${p.name}" else "__tpahere__${p.name}"
                ClientPlayNetworking.send(MenuButtonClickPayload(msg))
                return true
            }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // drag the scrollbar thumb (bar coords are virtual panel space → take the mouse back there)
        if (bar.dragged(mouseY / scale)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        // Any edit to the query resets scrolling so the filtered list starts at its top.
        if (search.charTyped(codePoint)) { bar.reset(); return true }
        return super.method_25400(codePoint, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape (key 256) goes back to the parent screen instead of closing every menu.
        if (keyCode == 256) { MenuSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        // the focused search box owns Backspace/Enter/arrows/etc. while typing
        if (search.keyPressed(keyCode)) { bar.reset(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
