/*
 * Lets the user pick an online player to invite. On open it asks the server for the player list,
 * then each frame filters that list by the search text and draws it as scrollable rows. Drawing
 * runs in a space scaled by sc, so mouse handlers divide by sc first. Each render refills
 * inviteRects with the fully visible Invite buttons, and a click is tested against that list
 * before the invite is sent and the parent screen restored.
 */
package dev.melrito.openpac.client

import dev.gardaren.client.TField
import dev.melrito.client.FtbClientState
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.SkinCache
import dev.melrito.network.OnlinePlayerInfo
import dev.melrito.network.RequestOnlinePlayersPayload
import dev.melrito.openpac.PartyActionPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PartyInviteScreen(private val parent: class_437) : class_437(class_2561.method_43470("Invite Player")) {
    private companion object { const val W=280;const val PAD=12;const val TITLE_H=24;const val SEARCH_H=16;const val ROW_H=28;const val GAP=3;const val MAX_VIS=5;const val FACE=20;const val BTN_W=60;const val BTN_H=16 }
    private val search = TField(0, 0, W - PAD * 2, SEARCH_H, "§8ค้นหาผู้เล่น...", 32)
    private val bar = GridScroller(cols = 1, visibleRows = MAX_VIS, pitch = ROW_H + GAP)
    private var scroll: Int
        get() = bar.firstRow
        set(v) { if (v == 0) bar.update(0) }
    private var sc = 1f; private var px = 0; private var py = 0
    /**
     * Panel height: 12 + 24 + 16 + 6 + 5 × 31 + 12 = 225 px.
     */
    private val h = PAD + TITLE_H + SEARCH_H + 6 + MAX_VIS * (ROW_H + GAP) + PAD
    private val inviteRects = mutableListOf<Pair<IntArray, OnlinePlayerInfo>>()
    /**
     * Recomputed on every access; a blank search keeps all players, otherwise it is a trimmed,
     * case-insensitive substring match on the name.
     */
    private val filtered get() = FtbClientState.onlinePlayers.filter { search.text.isBlank() || it.name.contains(search.text.trim(), ignoreCase = true) }
    override fun method_25421(): Boolean = false
    /**
     * Centres the panel in scaled units; e.g. with sc = 1 on a 480×270 window, px = (480 − 280) /
     * 2 = 100 and py = (270 − 225) / 2 = 22.
     */
    override fun method_25426() { super.method_25426(); ClientPlayNetworking.send(RequestOnlinePlayersPayload()); sc = GameUi.fitScale(field_22789, field_22790, W + 8, h + 8); px = ((field_22789 / sc).toInt() - W) / 2; py = ((field_22790 / sc).toInt() - h) / 2; search.x = px + PAD; search.y = py + PAD + TITLE_H; search.focused = true; SkinCache.preload(FtbClientState.onlinePlayers) }
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc,sc,1f)
        val mx = (realX/sc).toInt(); val my = (realY/sc).toInt(); val players = filtered
        bar.update(players.size); val maxScroll = if (bar.active) 1 else 0
        GameUi.panel(ctx, px, py, W, h)
        ctx.method_51433(field_22793, "‹ ESC", px+PAD, py+PAD, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "INVITE PLAYER", px + W / 2, py + PAD)
        val cnt = players.size.toString(); ctx.method_51433(field_22793, cnt, px + W - PAD - field_22793.method_1727(cnt), py + PAD, 0xFFF2C94C.toInt(), false)
        search.render(ctx, field_22793); if (search.focused) GameUi.frame(ctx, search.x - 1, search.y - 1, search.w + 2, search.h + 2, 0xFFF2C94C.toInt())
        val top = py + PAD + TITLE_H + SEARCH_H + 6; val rowW = W - PAD * 2 - if (maxScroll > 0) 8 else 0; inviteRects.clear()
        // One message shows while the server list is still empty and another when only the filter
        // removed everyone.
        if (players.isEmpty()) { val t = if (FtbClientState.onlinePlayers.isEmpty()) "กำลังโหลด..." else "ไม่พบผู้เล่น"; ctx.method_51433(field_22793, t, px + (W - field_22793.method_1727(t)) / 2, top + 10, 0x8A8A92, false) }
        // Rows are clipped at top + 5 × 31 − 3 = top + 152.
        val clipBot = top + MAX_VIS * (ROW_H + GAP) - GAP; GameUi.scissor(ctx, sc, px + 1, top, px + W - 1, clipBot)
        // The inclusive range allows up to six rows, so a row partly scrolled in at the bottom
        // still draws; the loop stops at the list's end.
        for (i in 0..MAX_VIS.coerceAtMost(players.size)) {
            val p = players.getOrNull(i + scroll) ?: break
            // Rows shift up by bar.subPx for smooth scrolling, and hover counts only the part of
            // the row inside the clip.
            val x = px + PAD; val y = top + i * (ROW_H + GAP) - bar.subPx; val hov = mx >= x && mx < x + rowW && my >= maxOf(y, top) && my < minOf(y + ROW_H, clipBot)
            // Buttons cut by the clip get mouse −1, so they never highlight, and are left out of
            // inviteRects, so they can't be clicked.
            val live = y + 6 >= top && y + 6 + BTN_H <= clipBot
            GameUi.inset(ctx, x, y, rowW, ROW_H)
            if (hov) ctx.method_25294(x, y, x + 2, y + ROW_H, 0xFFF2C94C.toInt())
            PartyUi.face(ctx, field_22793, p.uuid, p.name, x + 6, y + 4, FACE)
            // With rowW 256 the button starts at x + 190 and the name at x + 32, so names are
            // trimmed to 152 px.
            val bx = x + rowW - 6 - BTN_W
            val nx = x + 6 + FACE + 6
            ctx.method_51433(field_22793, field_22793.method_27523(p.name, bx - 6 - nx), nx, y + (ROW_H - 8) / 2, if (hov) 0xFFF2C94C.toInt() else 0xFFFFFF, false)
            val r = GameUi.button(ctx, field_22793, bx, y + (ROW_H - BTN_H) / 2, BTN_W, BTN_H, "Invite", GameUi.Style.PRIMARY, if (live) mx else -1, if (live) my else -1)
            if (live) inviteRects.add(r to p)
        }
        ctx.method_44380(); bar.render(ctx, px + W - PAD - 4, top, MAX_VIS * (ROW_H + GAP) - GAP, mx, my)
        ctx.method_51448().method_22909()
    }
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean { if (bar.scrolled(vertical)) return true; return super.method_25401(mouseX, mouseY, horizontal, vertical) }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean { if (bar.dragged(mouseY / sc)) return true; return super.method_25403(mouseX, mouseY, button, dx, dy) }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean { if (bar.released()) return true; return super.method_25406(mouseX, mouseY, button) }
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Only the left button is handled; the search field sees the click first, so its focus
        // updates even when the scroller consumes the click.
        if (button == 0) { val x = realX / sc; val y = realY / sc; search.click(x,y); if (bar.clicked(x, y)) return true
            // Each rectangle is [left, top, right, bottom] in scaled units and is tested
            // half-open.
            val target = inviteRects.firstOrNull { val (r)=it;x>=r[0]&&x<r[2]&&y>=r[1]&&y<r[3] }?.second
            if (target != null) { PacSounds.click(); ClientPlayNetworking.send(PartyActionPayload("invite", target.name)); class_310.method_1551().method_1507(parent); return true }
        }; return super.method_25402(realX, realY, button)
    }
    override fun method_25400(chr: Char, modifiers: Int): Boolean { if (search.charTyped(chr)) { scroll = 0; return true }; return super.method_25400(chr, modifiers) }
    /**
     * Key 256 is GLFW's Escape and returns straight to the parent; a key the search field accepts
     * resets scrolling.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean { if (keyCode == 256) { PacSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }; if (search.keyPressed(keyCode)) { scroll = 0; return true }; return super.method_25404(keyCode, scanCode, modifiers) }
}
