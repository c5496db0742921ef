/*
 * Lists the Pokémon in the client's unbreed list as a grid and sends a TagUnbreedPayload for one
 * of them only after the player confirms in a popup. Clicking an entry that is not yet unbreedable
 * stores its uuid in confirmUuid, which opens the popup. While the popup is open it takes every
 * click and Escape, and the grid tooltip is not drawn. method_25426 must run first, because it
 * sets the scale and panel origin that drawing and every hit test use.
 */
package dev.melriria.client

import dev.melriria.network.TagUnbreedPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * เลือกโปเกมอนจากรายการเพื่อทำ Unbreed —
 * มีป๊อปอัปยืนยันก่อนส่งคำขอไปฝั่ง server
 */
@Environment(EnvType.CLIENT)
class UnbreedScreen : class_437(class_2561.method_43470("Unbreed")) {

    /**
     * Layout uses virtual units; mouse positions are divided by sc so hit tests line up with the
     * scaled drawing.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0
    private var hoveredSlot = -1
    /** uuid ที่รอยืนยัน (null = ยังไม่เปิดป๊อปอัป) + ชื่อ species ที่แสดง */
    private var confirmUuid: String? = null
    private var confirmName = ""

    // scale the panel to fit the screen
    override fun method_25426() {
        super.method_25426()
        sc = GameUi.fitScale(this.field_22789, this.field_22790, W + 8, H + 8)
        // Centres the panel in the scaled screen, e.g. 400 wide at sc 1 gives px = (400 - 260) / 2
        // = 70.
        px = ((this.field_22789 / sc).toInt() - W) / 2
        py = ((this.field_22790 / sc).toInt() - H) / 2
    }

    private fun gridLeft() = px + 24
    private fun gridTop() = py + PAD + 30
    private fun closeRect(): IntArray {
        val bw = 90; val bh = 18; val gap = 14
        // Returns x, y, width and height, centred horizontally and 14 above the panel's bottom
        // edge, e.g. x = px + 85.
        return intArrayOf(px + (W - bw) / 2, py + H - gap - bh, bw, bh)
    }
    private fun mX() = px + (W - MW) / 2
    private fun mY() = py + (H - MH) / 2
    /**
     * Two popup buttons share the width after 12 margins on each side and an 8 gap: (300 - 32) / 2
     * = 134.
     */
    private fun mBtnW() = (MW - 24 - 8) / 2
    private fun list() = ClientDaycareState.unbreedList

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val vx = (mouseX / sc).toInt()
        val vy = (mouseY / sc).toInt()

        GameUi.panel(ctx, px, py, W, H)
        GameUi.title(ctx, field_22793, "UNBREED", px + W / 2, py + PAD)

        // The returned slot index is kept for the tooltip lookup after the matrix is popped.
        hoveredSlot = DcPartyGrid.draw(ctx, gridLeft(), gridTop(), list(), vx, vy, confirmUuid == null)

        val c = closeRect()
        GameUi.button(ctx, field_22793, c[0], c[1], c[2], c[3], "Close", GameUi.Style.SECONDARY, if (confirmUuid == null) vx else -1, if (confirmUuid == null) vy else -1)

        if (confirmUuid != null) {
            // แดรป + ป๊อปอัปยืนยัน
            ctx.method_25294(px, py, px + W, py + H, 0xCC000000.toInt())
            GameUi.panel(ctx, mX(), mY(), MW, MH)
            GameUi.title(ctx, field_22793, "UNBREED: $confirmName", mX() + MW / 2, mY() + 12)
            val msg = arrayOf("หากทำการ Unbreed แล้ว", "โปเกม่อนจะไม่สามารถผสมพันธุ์ได้อีก")
            for ((i, s) in msg.withIndex()) GameUi.centerText(ctx, field_22793, s, mX(), mY() + 36 + i * 12, MW, 9, 0xD04A42)
            val by = mY() + MH - 28
            GameUi.button(ctx, field_22793, mX() + 12, by, mBtnW(), 18, "Unbreed", GameUi.Style.DANGER, vx, vy)
            GameUi.button(ctx, field_22793, mX() + MW - 12 - mBtnW(), by, mBtnW(), 18, "Cancel", GameUi.Style.SECONDARY, vx, vy)
        }
        // Pops the scale before the tooltip, which is drawn at raw, unscaled mouse coordinates.
        ctx.method_51448().method_22909()

        if (confirmUuid == null) {
            // getOrNull means a hovered slot of -1, or one past the list end, shows no tooltip.
            list().getOrNull(hoveredSlot)?.let { pk ->
                val lines = DcPartyGrid.tooltip(pk, false)
                lines.add(if (pk.unbreedable) class_2561.method_43470("§cโปเกม่อนตัวนี้ถูก Unbreed แล้ว")
                          else class_2561.method_43470("§8[คลิก] ทำ Unbreed"))
                ctx.method_51434(field_22793, lines, mouseX, mouseY)
            }
        }
    }

    override fun method_25402(rawX: Double, rawY: Double, button: Int): Boolean {
        val mx = rawX / sc; val my = rawY / sc
        // While the popup is open, every click is consumed, so the grid and Close cannot be
        // reached; the mouse button number is not checked here.
        if (confirmUuid != null) {
            val by = mY() + MH - 28
            if (my >= by && my < by + 18) {
                if (mx >= mX() + 12 && mx < mX() + 12 + mBtnW()) {
                    // The popup closes right after sending, so a second click cannot send the same
                    // uuid again.
                    DaycareSounds.click(); ClientPlayNetworking.send(TagUnbreedPayload(confirmUuid!!)); confirmUuid = null; return true
                }
                if (mx >= mX() + MW - 12 - mBtnW() && mx < mX() + MW - 12) { DaycareSounds.click(); confirmUuid = null; return true }
            }
            return true
        }
        val c = closeRect()
        if (button == 0 && mx >= c[0] && mx < c[0] + c[2] && my >= c[1] && my < c[1] + c[3]) { method_25419(); return true }
        val i = DcPartyGrid.hit(gridLeft(), gridTop(), mx, my)
        if (button == 0 && i >= 0) {
            // A grid slot with no list entry is consumed without action.
            val pk = list().getOrNull(i) ?: return true
            // Entries already unbreedable give an error sound and never open the popup.
            if (pk.unbreedable) { DaycareSounds.error(); return true }
            DaycareSounds.click(); confirmUuid = pk.uuid; confirmName = DcPartyGrid.cap(pk.species); return true
        }
        return super.method_25402(rawX, rawY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape (GLFW key 256) first dismisses the popup, and only a second press closes the
        // screen.
        if (keyCode == 256) {
            if (confirmUuid != null) { DaycareSounds.click(); confirmUuid = null; return true }
            method_25419(); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() { DaycareSounds.closeMenu(); super.method_25419() }
    override fun method_25421() = false

    private companion object {
        const val PAD = 14
        const val W = 260
        const val H = 250
        const val MW = 300
        const val MH = 110
    }
}
