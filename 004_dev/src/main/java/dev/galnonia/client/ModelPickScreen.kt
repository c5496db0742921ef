/*
 * Draws a centred panel for one anchored block position where the user can change its scale, pick
 * a one-shot outcome, and choose a model from a scrollable list. Each draw pass clears and
 * rebuilds the hits list, so clicks only ever act on boxes from the most recent pass. Every change
 * updates the local field first, so the next pass shows it, and is then sent through
 * CasinoNetClient as a JSON string carrying the anchor's x, y and z. Wheel, drag and release
 * events go to the SmoothBar, whose offset is read back into scroll on each draw.
 */
package dev.galnonia.client

import com.google.gson.JsonObject
import java.util.Locale

import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Client-rendered Casino-themed model picker (no Minecraft widgets). */
@Environment(EnvType.CLIENT)
class ModelPickScreen(
    private val anchor: class_2338,
    private var current: String,
    private var scale: Float,
    private var outcome: String = "",
) : class_437(class_2561.method_43470("Model")) {

    /**
     * Click targets gathered while drawing; each entry pairs a rectangle with the action it runs.
     */
    private val hits = ArrayList<CasinoUi.Hit>()
    /**
     * Pixel offset of the list, overwritten from bar.tick on every draw rather than kept between
     * passes.
     */
    private var scroll = 0
    private val bar = SmoothBar(16f)

    private val panelW = 260
    private val panelH = 236

    /**
     * Each entry is the id sent to the server, the button label, and the fill used while that
     * outcome is selected.
     */
    private val OUTCOMES = listOf(
        Triple("PLAYER", "Player", 0xEE3478D8.toInt()),
        Triple("BANKER", "Banker", 0xCCC0303E.toInt()),
        Triple("TIE", "Tie", 0xCC1EA64C.toInt()),
    )

    override fun method_25421(): Boolean = false
    /**
     * Sends an assets message with an empty JSON object every time this method runs.
     */
    override fun method_25426() { CasinoNetClient.send("assets", "{}") }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        val x = (field_22789 - panelW) / 2
        val y = (field_22790 - panelH) / 2
        CasinoUi.panel(ctx, x, y, panelW, panelH)

        // Top bar: back + centred title.
        CasinoUi.text(ctx, "§7‹ ESC", x + 8, y + 7, 0xFF8A8A92.toInt())
        // The back box covers the ESC label and goes through method_25419, so CasinoUi.close also
        // runs.
        hits.add(CasinoUi.Hit(x + 6, y + 4, 40, 14) { CasinoUi.click(); method_25419() })
        CasinoUi.textCenter(ctx, "§6เลือกโมเดล", x + panelW / 2, y + 7)

        // Scale row — single line: label left, controls right.
        val sy = y + 24
        CasinoUi.text(ctx, "§7ขนาด", x + 10, CasinoUi.centerY(sy, 16), 0xFF8A8A92.toInt())
        // Controls are placed right to left from 10px inside the edge: with x = 0, "+" sits at
        // 228, "-" at 204 leaving a 2px gap, the scale label ends at 198, and Reset starts 54px
        // plus the label width further left, so it shifts as the label grows.
        var bx = x + panelW - 10
        bx -= 22
        CasinoUi.button(ctx, hits, bx, sy, 22, 16, "+", mouseX.toDouble(), mouseY.toDouble(), 0xEE3478D8.toInt()) { bump(+1) }
        bx -= 24
        CasinoUi.button(ctx, hits, bx, sy, 22, 16, "-", mouseX.toDouble(), mouseY.toDouble(), 0xEE3478D8.toInt()) { bump(-1) }
        bx -= 6
        val scaleLabel = "x${fmt(scale)}"
        CasinoUi.textRight(ctx, "§f" + scaleLabel, bx, CasinoUi.centerY(sy, 16))
        bx -= CasinoUi.width(scaleLabel) + 8
        bx -= 46
        CasinoUi.button(ctx, hits, bx, sy, 46, 16, "Reset", mouseX.toDouble(), mouseY.toDouble(), 0xAA22324E.toInt()) {
            scale = 1f; sendScale()
        }

        // Outcome row — single line.
        val oy = y + 44
        CasinoUi.text(ctx, "§7เซ็ตผลตาถัดไป", x + 10, CasinoUi.centerY(oy, 16), 0xFF8A8A92.toInt())
        val ow = 48
        var ox = x + panelW - 10 - ow
        // Reversed so the last entry lands rightmost while the row still reads in list order: with
        // x = 0, Tie is at 202, Banker at 150 and Player at 98.
        for ((id, label, colour) in OUTCOMES.reversed()) {
            val on = outcome == id
            CasinoUi.button(ctx, hits, ox, oy, ow, 16, label, mouseX.toDouble(), mouseY.toDouble(),
                if (on) colour else 0xAA22324E.toInt(), solid = on
            ) {
                // Clicking the selected button clears outcome and sends an empty string; any other
                // button sends its id.
                outcome = if (on) "" else id
                CasinoNetClient.send("set_outcome", JsonObject().apply {
                    addProperty("x", anchor.method_10263()); addProperty("y", anchor.method_10264()); addProperty("z", anchor.method_10260())
                    addProperty("outcome", outcome)
                }.toString())
            }
            ox -= ow + 4
        }
        if (outcome.isNotEmpty()) CasinoUi.text(ctx, "§8ใช้ครั้งเดียว · บันทึกชื่อผู้กดลง log",
            x + 10, oy + 18, 0xFF8A8A92.toInt())

        // Model list fills the rest of the panel.
        val listTop = y + (if (outcome.isNotEmpty()) 78 else 66)
        // The list starts 12px lower while the note under the outcome row is shown, giving a 148px
        // view instead of 160.
        val listBottom = y + panelH - 10
        val viewH = listBottom - listTop
        val models = CsModels.models()
        val rowH = 22
        // Floored at 1 so the bar never receives a zero content height when there are no models.
        val contentH = maxOf(models.size * rowH, 1)
        val barX = x + panelW - 12
        scroll = bar.tick(contentH, viewH)
        bar.render(ctx, barX, listTop, viewH, mouseX, mouseY)
        // Drawing up to method_44380 is clipped to the list rectangle, so partly scrolled rows are
        // cut at its edges.
        ctx.method_44379(x + 1, listTop, x + panelW - 1, listBottom)
        var ry = listTop - scroll
        if (models.isEmpty()) {
            CasinoUi.textCenter(ctx, "§7ไม่มีไฟล์ในโฟลเดอร์ models", x + panelW / 2, listTop + 20, 0xFF8A8A92.toInt())
        }
        for (a in models) {
            // Rows wholly outside the view are skipped but still advance ry, so later rows keep
            // their positions.
            if (ry + rowH < listTop || ry >= listBottom) { ry += rowH; continue }
            val rx = x + 10; val rw = panelW - 30
            // Hover also checks the list bounds because a partly visible row extends into the
            // clipped area.
            val hovered = mouseX in rx until (rx + rw) && mouseY in ry until (ry + rowH) && mouseY in listTop until listBottom
            val chosen = a.name == current
            ctx.method_25294(rx, ry, rx + rw, ry + rowH - 2, if (chosen) 0x5522324E else if (hovered) 0x55253040 else 0x22000000)
            if (chosen) ctx.method_25294(rx, ry, rx + 2, ry + rowH - 2, 0xEE3478D8.toInt())
            // Size appears only once CsModels has a file; integer division means 5000 bytes shows
            // as 4 KB.
            val ready = CsModels.fileOf("model", a.name) != null
            CasinoUi.text(ctx, "§f" + CasinoUi.trim(a.name, rw - 74), rx + 8, CasinoUi.centerY(ry, rowH - 2))
            CasinoUi.textRight(ctx,
                if (ready) "§a${a.size / 1024} KB" else "§eกำลังโหลด…", rx + rw - 8, CasinoUi.centerY(ry, rowH - 2))
            // Clip each row's hit box to the visible list area.
            if (ry >= listTop - rowH && ry < listBottom) {
                // The box is clamped to the visible band and excludes the 2px gap: a row at
                // listTop - 5 gets a box from listTop to listTop + 15.
                val top = maxOf(ry, listTop); val bot = minOf(ry + rowH - 2, listBottom)
                if (bot > top) hits.add(CasinoUi.Hit(rx, top, rw, bot - top) {
                    CasinoUi.click()
                    current = a.name
                    CasinoNetClient.send("set_model", JsonObject().apply {
                        addProperty("x", anchor.method_10263()); addProperty("y", anchor.method_10264()); addProperty("z", anchor.method_10260())
                        addProperty("model", a.name)
                    }.toString())
                })
            }
            ry += rowH
        }
        ctx.method_44380()

        // The status line stays visible for 8000 ms after statusAt.
        if (CasinoState.statusText.isNotEmpty() && System.currentTimeMillis() - CasinoState.statusAt < 8000L) {
            CasinoUi.text(ctx, CasinoUi.trim(CasinoState.statusText, panelW - 20), x + 10, y + panelH - 9,
                if (CasinoState.statusOk) 0xFF6EE79A.toInt() else 0xFFFF7B7B.toInt())
        }
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun bump(dir: Int) {
        // Whole steps while method_25442 is true, quarter steps otherwise; going down from 0.25
        // gives 0, which the clamp raises to 0.05.
        val step = if (class_437.method_25442()) 1f else 0.25f
        scale = (scale + dir * step).coerceIn(0.05f, 64f)
        sendScale()
    }

    private fun sendScale() {
        CasinoNetClient.send("set_scale", JsonObject().apply {
            addProperty("x", anchor.method_10263()); addProperty("y", anchor.method_10264()); addProperty("z", anchor.method_10260())
            addProperty("scale", scale)
        }.toString())
    }

    /**
     * Two decimals with trailing zeros and the dot removed: 1.50 becomes "1.5", 2.00 becomes "2",
     * 0.05 stays "0.05".
     */
    private fun fmt(v: Float) = "%.2f".format(Locale.ROOT, v).trimEnd('0').trimEnd('.').ifEmpty { "0" }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        // The bar gets first claim on a left click; boxes are then scanned newest first, so a
        // later box wins where two overlap, and only the first match runs.
        if (button == 0) for (i in hits.indices.reversed()) if (hits[i].over(mouseX, mouseY)) { hits[i].action(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // Every wheel event is consumed by the bar wherever the pointer is.
        bar.wheel(vAmount)
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25419() {
        CasinoUi.close()
        super.method_25419()
    }
}
