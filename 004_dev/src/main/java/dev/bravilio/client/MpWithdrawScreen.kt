/*
 * Shows a centred, scaled panel for withdrawing stock from one listing, which is looked up by id
 * in MpClientState on every frame. Rendering draws the controls and rebuilds a list of clickable
 * rectangles at the same time, and mouse clicks are matched against that list in scaled
 * coordinates. The amount field holds the count to withdraw. The +, - and All buttons clamp it to
 * the range 1 to stock. Take sends a withdraw_stock message with the stall key, listing id and
 * amount, then returns to the parent screen.
 */
package dev.bravilio.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Screen for withdrawing stock from one of the player's own stall listings.
 */
@Environment(EnvType.CLIENT)
class MpWithdrawScreen(private val parent: class_437?,
                       private val listingId: String)
    : class_437(class_2561.method_43470("Withdraw")) {
    /**
     * Cleared and refilled on every render, so a click can only match a button drawn in the latest
     * frame.
     */
    private val hits = ArrayList<Hit>()
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val amountField = MpField(0, 0, 10, 15, "1", 4)

    // Frame in GUI-scale coords.
    private var px = 0; private var py = 0; private val pw = 250; private val ph = 112
    private var sc = 1f

    private fun getListing() = MpClientState.listings.firstOrNull { it.id == listingId }

    override fun method_25426() {
        // The scale fits the panel plus a 4px margin on each side; with a width of 400 and sc of
        // 1.5, the scaled width is 266, so px = (266 - 250) / 2 = 8.
        sc = GameUi.fitScale(field_22789, field_22790, pw + 8, ph + 8)
        px = (field_22789 / sc).toInt().minus(pw) / 2
        py = (field_22790 / sc).toInt().minus(ph) / 2
        amountField.text = "1"
    }

    /**
     * This is never below 1, even when stock is zero or the listing is missing, so the coerceIn
     * range in setAmount stays valid.
     */
    private fun maxAmount() = maxOf(1, getListing()?.stock ?: 1)

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        // If the listing is no longer in the client state, the screen closes back to the parent
        // instead of drawing.
        val l = getListing() ?: run { method_25419(); return }
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1.0f)
        val mouseX = (realX / sc).toInt(); val mouseY = (realY / sc).toInt()
        hits.clear()
        MpUi.drawPanel(ctx, px, py, pw, ph)
        ctx.method_51433(field_22793, "‹ Back", px + 10, py + 8, 0x8A8A92, false)
        hits.add(Hit(px + 8, py + 6, 40, 12) { back() })
        GameUi.title(ctx, field_22793, "WITHDRAW", px + pw / 2, py + 8)

        val stack = MpClientState.stackOf(l.itemSnbt)
        val ry = py + 28
        if (!stack.method_7960()) ctx.method_51427(stack, px + 10, ry)
        MpUi.drawTextTrimmed(ctx, field_22793, stack.method_7964(), px + 32, ry + 4, pw - 90)
        val have = "§7x${l.stock}"
        ctx.method_51433(field_22793, have, px + pw - 10 - field_22793.method_1727(have), ry + 4, 0xFFFFFF, false)

        val ay = py + 52
        val takeW = 58
        val takeX = px + pw - 10 - takeW
        var lx = px + 10
        val lbl = "§7ดึงออก"
        ctx.method_51433(field_22793, lbl, lx, ay + 4, 0xFFFFFF, false)
        lx += field_22793.method_1727(lbl) + 6
        val stepW = 60
        amountField.x = lx; amountField.y = ay
        // The field takes the space left between the label and the 60px +/-/All group (15 + 2 + 15
        // + 2 + 26) before Take, but is never narrower than 24px.
        amountField.w = maxOf(24, takeX - 8 - stepW - lx)
        amountField.render(ctx, field_22793)
        lx = amountField.x + amountField.w + 6
        MpUi.button(ctx, lx, ay, 15, 15, mouseX, mouseY, MpUi.GREEN, "+"); hits.add(Hit(lx, ay, 15, 15) { setAmount(cur() + 1) }); lx += 17
        MpUi.button(ctx, lx, ay, 15, 15, mouseX, mouseY, MpUi.RED, "-");  hits.add(Hit(lx, ay, 15, 15) { setAmount(cur() - 1) }); lx += 17
        MpUi.button(ctx, lx, ay, 26, 15, mouseX, mouseY, MpUi.GOLD, "All"); hits.add(Hit(lx, ay, 26, 15) { setAmount(maxAmount()) })
        // Empty or non-numeric text parses as 0, which disables Take and adds no hit rectangle for
        // it.
        val can = cur().let { it in 1..maxAmount() }
        MpUi.button(ctx, takeX, ay, takeW, 15, mouseX, mouseY, MpUi.GREEN, "Take", can)
        if (can) hits.add(Hit(takeX, ay, takeW, 15) {
            MpClientState.send("withdraw_stock", "{\"key\":\"${MpClientState.stallKey}\",\"id\":\"$listingId\",\"amount\":${cur()}}"); back() })
        ctx.method_51433(field_22793, MpUi.trimW("§7รายการยังอยู่ในร้านแม้ดึงออกจนหมด", pw - 20), px + 10, py + ph - 16, 0xFFFFFF, false)
        ctx.method_51448().method_22909()
    }

    private fun cur() = amountField.text.toIntOrNull() ?: 0
    /**
     * With stock 5 and text "5", pressing + gives 6, which is clamped back to 5.
     */
    private fun setAmount(v: Int) { amountField.text = v.coerceIn(1, maxAmount()).toString() }
    private fun back() { MpUi.close(); field_22787?.method_1507(parent) }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val sx = realX / sc; val sy = realY / sc
            if (amountField.click(sx, sy)) return true
            // Only the first matching rectangle runs, after the click sound plays.
            for (h in hits) if (sx >= h.x && sx < h.x + h.w && sy >= h.y && sy < h.y + h.h) { MpUi.click(); h.action(); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // While the field is focused, non-digit characters are swallowed so they never reach the
        // screen.
        if (amountField.focused) { if (chr.isDigit()) return amountField.charTyped(chr); return true }
        return super.method_25400(chr, modifiers)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape bypasses the field, so the superclass handles it even while typing.
        if (keyCode != 256 && amountField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25421() = false
    override fun method_25419() { back() }
}
