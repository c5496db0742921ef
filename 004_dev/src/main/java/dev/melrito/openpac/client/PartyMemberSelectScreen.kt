/*
 * Lists the client's party members other than the owner as a scrollable column of clickable rows,
 * and hands the picked member either to a transfer confirmation or to the rank picker, depending
 * on mode. Init works out a fit scale and the panel position once. Render then draws everything
 * under that scale and rebuilds rowRects, the on-screen hit boxes, on every frame. Mouse clicks
 * are divided by the same scale and matched against the rectangles from the last render, so a
 * click only lands on rows that were actually drawn. Escape goes back to the parent screen.
 */
package dev.melrito.openpac.client

import dev.melrito.client.GameConfirmScreen
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.SkinCache
import dev.melrito.network.OnlinePlayerInfo
import dev.melrito.openpac.PartyActionPayload
import dev.melrito.openpac.PartyMemberInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Picks a party member other than the owner, to transfer ownership to (mode "transfer") or to set the rank of (mode "rank"). */
@Environment(EnvType.CLIENT)
class PartyMemberSelectScreen(private val parent: class_437, private val mode: String) :
    class_437(class_2561.method_43470(if (mode == "rank") "Set Rank" else "Transfer Ownership")) {

    private companion object {
        const val W = 280; const val PAD = 12; const val TITLE_H = 24; const val ROW_H = 28
        const val GAP = 3; const val MAX_VIS = 5; const val FACE = 18
    }
    private val bar = GridScroller(1, MAX_VIS, ROW_H + GAP)
    private var sc = 1f
    private var px = 0; private var py = 0
    /**
     * Panel height in unscaled units is 12 + 24 + 4 + 5 × 31 + 12 = 207, which leaves room for
     * five rows plus the title and padding.
     */
    private val h = PAD + TITLE_H + 4 + MAX_VIS * (ROW_H + GAP) + PAD
    private val scroll get() = bar.firstRow
    /**
     * Rebuilt on every render with the visible part of each row and its member; click handling
     * reads it, so before the first render it is empty and no row can be hit.
     */
    private val rowRects = ArrayList<Pair<IntArray, PartyMemberInfo>>()
    /**
     * Filtered again on every read, so code that needs a stable list should take one copy, as
     * render does.
     */
    private val members get() = OpenPacClientState.members.filter { it.rank != "OWNER" }

    override fun method_25426() {
        // The scale is chosen so the panel plus a 4-unit margin fits the window, and px and py
        // centre the panel in scaled units; for example, an 854-wide window at scale 1 gives px =
        // (854 - 280) / 2 = 287.
        super.method_25426(); sc = GameUi.fitScale(field_22789, field_22790, W + 8, h + 8)
        px = ((field_22789 / sc).toInt() - W) / 2; py = ((field_22790 / sc).toInt() - h) / 2
        SkinCache.preload(members.map { OnlinePlayerInfo(it.name, it.uuid) })
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421() = false

    override fun method_25394(ctx: class_332, rx: Int, ry: Int, tickDelta: Float) {
        // Everything after the push is drawn under the fit scale, and mouse coordinates are
        // divided by the same factor so hover tests use panel units.
        method_25420(ctx, rx, ry, tickDelta); ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (rx / sc).toInt(); val my = (ry / sc).toInt()
        GameUi.panel(ctx, px, py, W, h)
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, if (mode == "rank") "SET RANK" else "TRANSFER OWNER", px + W / 2, py + PAD)
        GameUi.divider(ctx, px + PAD, px + W - PAD, py + PAD + TITLE_H - 2)
        // One snapshot sizes the scroller and indexes the rows, so both agree within the frame.
        val mems = members; bar.update(mems.size)
        val y0 = py + PAD + TITLE_H + 4
        // Row width is 280 - 24 = 256, or 248 when the scroller is active, which leaves room for
        // its track.
        val rw = W - PAD * 2 - if (bar.active) 8 else 0
        rowRects.clear()
        if (mems.isEmpty()) {
            val t = "ยังไม่มีสมาชิกคนอื่น"
            ctx.method_51433(field_22793, t, px + (W - field_22793.method_1727(t)) / 2, y0 + 10, 0x8A8A92, false)
        }
        // Bottom of the five-row viewport is y0 + 5 × 31 - 3 = y0 + 152, with the trailing gap
        // dropped.
        val clipB = y0 + MAX_VIS * (ROW_H + GAP) - GAP
        GameUi.scissor(ctx, sc, px + 1, y0, px + W - 1, clipB)
        // The inclusive range visits up to MAX_VIS + 1 rows, so a row pushed partly into view by
        // the sub-pixel offset is still drawn; getOrNull stops the loop at the end of the list.
        for (ci in 0..minOf(mems.size, MAX_VIS)) {
            val m = mems.getOrNull(ci + scroll) ?: break
            val x = px + PAD; val y = y0 + ci * (ROW_H + GAP) - bar.subPx
            // Hover and hit boxes use only the part of the row inside the viewport, so a cursor
            // over a clipped edge does not select the row.
            val vt = maxOf(y, y0); val vb = minOf(y + ROW_H, clipB)
            val hv = mx in x until x + rw && my in vt until vb
            GameUi.inset(ctx, x, y, rw, ROW_H, hv)
            ctx.method_25294(x, y, x + 3, y + ROW_H, PartyUi.rankBar(m.rank))
            PartyUi.face(ctx, field_22793, m.uuid, m.name, x + 8, y + 5, FACE)
            val tx = x + 8 + FACE + 6
            // The name is trimmed to the width left after the face and the chevron, for example
            // 256 - 32 - 16 = 208.
            ctx.method_51433(field_22793, field_22793.method_27523(m.name, rw - (tx - x) - 16), tx, y + 5, 0xFFFFFF, false)
            ctx.method_51433(field_22793, PartyUi.rankLabel(m.rank), tx, y + 16, PartyUi.rankText(m.rank), false)
            ctx.method_51433(field_22793, "›", x + rw - 10, y + 10, if (hv) 0xFFF2C94C.toInt() else 0x8A8A92, false)
            // Rows scrolled entirely out of view get no hit box.
            if (vb > vt) rowRects.add(intArrayOf(x, vt, x + rw, vb) to m)
        }
        ctx.method_44380()
        bar.render(ctx, px + W - PAD - 4, y0, MAX_VIS * (ROW_H + GAP) - GAP, mx, my)
        ctx.method_51448().method_22909()
    }

    override fun method_25401(x: Double, y: Double, sx: Double, sy: Double) = if (bar.scrolled(sy)) true else super.method_25401(x, y, sx, sy)
    /**
     * The drag position is passed in scaled units to match the scroller's layout.
     */
    override fun method_25403(x: Double, y: Double, b: Int, dx: Double, dy: Double) = if (bar.dragged(y / sc)) true else super.method_25403(x, y, b, dx, dy)
    override fun method_25406(x: Double, y: Double, b: Int): Boolean = if (bar.released()) true else super.method_25406(x, y, b)

    override fun method_25402(rx: Double, ry: Double, b: Int): Boolean {
        if (b == 0) {
            val x = rx / sc; val y = ry / sc
            if (bar.clicked(x, y)) return true
            // Clicks are tested against rectangles from the most recent frame, in the same scaled
            // units.
            val hit = rowRects.firstOrNull { val r = it.first; x >= r[0] && x < r[2] && y >= r[1] && y < r[3] }?.second
            if (hit != null) {
                PacSounds.click(); val mc = class_310.method_1551()
                // Transfer goes through a confirmation whose parent is this screen; only
                // confirming sends the action, after which all screens close.
                if (mode == "transfer") mc.method_1507(GameConfirmScreen(this, "Transfer Owner",
                    listOf("ยกหัวหน้าปาร์ตี้ให้ ${hit.name}", "คุณจะไม่ใช่เจ้าของปาร์ตี้อีกต่อไป"), "Transfer", GameUi.Style.PRIMARY) {
                    ClientPlayNetworking.send(PartyActionPayload("transfer", hit.name)); mc.method_1507(null) })
                else if (mode == "rank") mc.method_1507(PartyRankSelectScreen(this, hit))
                return true
            }
        }
        return super.method_25402(rx, ry, b)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 is Escape; it returns to the parent instead of closing every screen.
        if (keyCode == 256) { PacSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
