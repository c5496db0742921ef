/*
 * Modal screen for choosing an extra stake on one spot, on top of what is already placed there.
 * Chip and quick-fill buttons change `staged`, total() adds `already`, and legal() decides whether
 * Confirm is enabled. Each frame, method_25394 draws in scaled coordinates and rebuilds `hits`.
 * method_25402 divides the mouse position by the same scale and runs the matching region's action.
 * Confirm sends "bet" with the anchor coordinates, spot id and staged amount, Withdraw sends
 * "clear_bet", and both then close the screen.
 */
package dev.galnonia.client

import com.google.gson.JsonObject
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Chip-stepper for one bet spot: the amount is built up with chip buttons,
 * then sent with Confirm.
 */
@Environment(EnvType.CLIENT)
class BetAmountScreen(
    private val anchor: class_2338,
    private val spotId: String,
    private val spotName: String,
    private val mult: String,
    private val desc: String,
    private val min: Long,
    private val max: Long,
    private val already: Long,
    private val balance: Long,
    private val symbol: String,
) : class_437(class_2561.method_43470("Bet")) {

    override fun method_25421() = false

    private var staged = 0L               // extra wager on top of `already`
    /**
     * Click regions in draw order; clicks search this list backwards, so the last-drawn region
     * wins where regions overlap.
     */
    private val hits = ArrayList<CasinoUi.Hit>()
    /**
     * These are set in method_25426. px and py are the panel origin in scaled units, not screen
     * pixels.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0

    private val chips = longArrayOf(100, 500, 1_000, 5_000, 10_000, 50_000)

    override fun method_25426() {
        // The scale fits the panel plus an 8 unit margin, and px and py centre the W×H panel in
        // the scaled screen.
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = (((field_22789 / sc).toInt() - W) / 2)
        py = (((field_22790 / sc).toInt() - H) / 2)
        // Pre-stage whatever is still needed to reach the table minimum.
        if (staged == 0L) staged = (min - already).let { if (it > 0) it else 0L }
    }

    private fun total() = already + staged
    /**
     * For example, with min 1000, max 50000, already 500 and balance 2000, a staged 500 (total
     * 1000) is legal, but a staged 2500 fails the balance check.
     */
    private fun legal() = staged > 0 && total() in min..max && staged <= balance

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        val p = ctx.method_51448()
        p.method_22903()
        p.method_22905(sc, sc, 1f)
        // The mouse position is divided by the same scale as the drawing, so hit tests line up
        // with the buttons.
        val mx = (realX / sc).toDouble()
        val my = (realY / sc).toDouble()
        // The list is emptied every frame so that regions from the previous layout cannot receive
        // clicks.
        hits.clear()

        val tr = field_22793
        val w = GameUi
        w.panel(ctx, px, py, W, H)
        ctx.method_51433(tr, "‹ ESC", px + 12, py + 12, 0x8A8A92, false)
        // This region covers the "‹ ESC" label and closes the screen through method_25419.
        hits.add(CasinoUi.Hit(px + 10, py + 10, 40, 12) { CasinoUi.click(); method_25419() })
        w.title(ctx, tr, "PLACE BET", px + W / 2, py + 12)

        var y = py + 34
        w.centerText(ctx, tr, "§6$spotName §f$mult", px, y, W, 9, 0xFFFFFF); y += 12
        w.centerText(ctx, tr, CasinoUi.trim("§7$desc", 256), px, y, W, 9, 0xFFFFFF); y += 14

        // Big running total.
        w.well(ctx, px + 12, y, W - 24, 34)
        val t = total()
        // The total is drawn gold when it lies inside min..max and red otherwise.
        val tCol = if (t in min..max) 0xFFF2C94C.toInt() else 0xFFD04A42.toInt()
        w.centerText(ctx, tr, money(t), px + 12, y + 3, W - 24, 18, tCol, false, 1.5f)
        w.centerText(ctx, tr, "ขั้นต่ำ ${money(min)} · สูงสุด ${money(max)}", px + 12, y + 22, W - 24, 10, 0x8A8A92)
        y += 40
        if (already > 0) {
            w.centerText(ctx, tr, "วางไว้แล้ว ${money(already)} · เพิ่มอีก ${money(staged)}", px, y, W, 9, 0x8A8A92)
        }
        y += 12

        // Chip steppers.
        val gap = 4
        val rowX = px + 12
        val stepW = (W - 24 - gap * (chips.size - 1)) / chips.size
        var bx = rowX
        for (c in chips) {
            // A chip stays enabled only while adding it keeps staged within balance and the total
            // within max. With balance 700 and nothing staged, +500 is enabled and +1k is not.
            val afford = staged + c <= balance && already + staged + c <= max
            CasinoUi.button(ctx, hits, bx, y, stepW, 18, "+${short(c)}", mx, my, 0xAA22324E.toInt(), afford) {
                staged += c
            }
            bx += stepW + gap
        }
        y += 22

        // Quick fills + reset.
        CasinoUi.button(ctx, hits, px + 12, y, (W - 24 - gap * 2) / 3, 18, "All In", mx, my, 0xAA22324E.toInt()) {
            // Stages the most that both max and balance allow, and never below zero. With max
            // 50000, already 1000 and balance 20000 this gives 20000; if already exceeds max it
            // gives 0.
            staged = (max - already).coerceAtMost(balance).coerceAtLeast(0)
        }
        CasinoUi.button(ctx, hits, px + 12 + (W - 24 - gap * 2) / 3 + gap, y, (W - 24 - gap * 2) / 3, 18,
            "Clear", mx, my, 0xAA22324E.toInt()) { staged = 0L }
        CasinoUi.button(ctx, hits, px + 12 + ((W - 24 - gap * 2) / 3 + gap) * 2, y, (W - 24 - gap * 2) / 3, 18,
            "Withdraw", mx, my, 0xCCC0303E.toInt(), enabled = already > 0) {
            val body = JsonObject().apply {
                addProperty("x", anchor.method_10263()); addProperty("y", anchor.method_10264()); addProperty("z", anchor.method_10260())
                addProperty("spot", spotId)
            }
            CasinoNetClient.send("clear_bet", body.toString())
            method_25419()
        }
        y += 24

        w.centerText(ctx, tr, "เงินคงเหลือ ${money(balance)}", px, y, W, 9, 0xC8C8CC)
        y += 14

        // Confirm and Cancel split the inner width, minus one gap.
        val okW = (W - 24 - gap) / 2
        CasinoUi.button(ctx, hits, px + 12, y, okW, 18, "Confirm", mx, my, 0xCC1EA64C.toInt(),
            enabled = legal(), solid = true) {
            val body = JsonObject().apply {
                addProperty("x", anchor.method_10263()); addProperty("y", anchor.method_10264()); addProperty("z", anchor.method_10260())
                addProperty("spot", spotId)
                // Only the increment is sent, not total().
                addProperty("amount", staged)
            }
            CasinoNetClient.send("bet", body.toString())
            method_25419()
        }
        CasinoUi.button(ctx, hits, px + 12 + okW + gap, y, okW, 18, "Cancel", mx, my, 0xAA22324E.toInt()) { method_25419() }

        // Restores the matrix stack that was pushed and scaled at the start of the frame.
        p.method_22909()
    }

    private fun money(v: Long) = "%,d".format(v) + " " + symbol
    private fun short(v: Long): String =
        if (v >= 1_000_000) "${v / 1_000_000}M" else if (v >= 1_000) "${v / 1_000}k" else v.toString()

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / sc; val y = realY / sc
            // Only button 0 is handled, and the first match consumes the click; other buttons and
            // misses go to the superclass.
            for (i in hits.indices.reversed()) if (hits[i].over(x, y)) { hits[i].action(); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    /**
     * CasinoUi.close() runs before the superclass close on every exit path that goes through here.
     */
    override fun method_25419() { CasinoUi.close(); super.method_25419() }

    private companion object { const val W = 280; const val H = 214; const val PAD = 12 }
}
