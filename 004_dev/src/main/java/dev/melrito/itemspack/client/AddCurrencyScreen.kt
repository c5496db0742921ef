/*
 * Builds a panel where the user picks a currency from PackClientState.currencies and enters either
 * one amount or, when random is true, a min, a max and a percent, then sends an "addcurrency"
 * EditAction for packId and returns to parent. method_25426 centres the panel and places the
 * fields. method_25394 draws the list and records which row and whether the Add button are under
 * the mouse. method_25402 acts on those recorded values, so a click depends on the state left by
 * the latest draw.
 */
package dev.melrito.itemspack.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.itemspack.EditAction
import dev.melrito.mail.CurrencyInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * หน้า Add Currency — เลือกสกุลเงิน + ใส่จำนวน (หรือ min/max/% เมื่อเป็นแบบสุ่ม)
 * UI: HFields + PackUi + RowList (เลื่อน/ลากแถบเลื่อน)
 */
@Environment(EnvType.CLIENT)
class AddCurrencyScreen(
    private val parent: class_437,
    private val packId: String,
    private val random: Boolean,
) : class_437(class_2561.method_43470("Add Currency")) {

    /**
     * Holds only the inputs added in init, so only the current mode's fields are drawn, clicked
     * and typed into.
     */
    private val fields = HFields()
    private val amountField = num("0")
    private val minField = num("0")
    private val maxField = num("0")
    /**
     * Starts blank with the placeholder "auto"; a blank or non-numeric entry is sent as a percent
     * of -1.0.
     */
    private val percentField = num("", "auto")
    private val rl = RowList(14, 6)
    private var px = 0; private var py = 0
    private var selectedId = ""   // เลือกจาก ID — รับกรอก id อิสระไม่ได้
    private var hovAdd = false
    private var hoveredCur = -1

    init {
        if (random) { fields.add(minField); fields.add(maxField); fields.add(percentField) }
        else fields.add(amountField)
    }

    private fun num(init: String, ph: String = "") =
        HTextField(0, 0, 80, 16, ph, 12, true, true, false).apply { setValue(init) }

    private val currencies: List<CurrencyInfo> get() = PackClientState.currencies

    override fun method_25426() {
        super.method_25426()
        // Centres the 340x200 panel: a 500-wide area gives px = 80, so the right column starts at
        // 80+14+140+14 = 248 and the fields at x 298.
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        // Defaults to the first currency only while nothing is chosen; with an empty list
        // selectedId stays blank and is still sent on Add.
        if (selectedId.isBlank()) selectedId = currencies.firstOrNull()?.id ?: ""
        val rx = px + PAD + LIST_W + PAD
        fun at(f: HTextField, y: Int) { f.x = rx + 50; f.y = y }
        at(amountField, py + PAD + 30)
        // Min shares the amount field's position, and only one of the two is in fields for a given
        // mode.
        at(minField, py + PAD + 30)
        at(maxField, py + PAD + 52)
        at(percentField, py + PAD + 74)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        PackUi.drawPanel(ctx, px, py, W, H)
        PackUi.title(ctx, "Add Currency", px + W / 2, py + PAD - 8)

        // เลือกสกุลเงิน
        ctx.method_25303(field_22793, "§7Currency:", px + PAD, py + PAD + 12, 0xAAAAAA)
        // Reset every frame; the row callback sets it again only while the mouse is over a row,
        // and method_25402 reads whatever the latest draw left.
        hoveredCur = -1
        val listY = py + PAD + 26
        if (currencies.isEmpty()) ctx.method_25303(field_22793, "§c(ไม่มี Impactor)", px + PAD, listY, 0xFF5555)
        val curs = currencies
        GameUi.well(ctx, px + PAD - 1, listY - 1, LIST_W + 2, rl.viewH + 2)
        rl.draw(ctx, curs.size, px + PAD, listY, LIST_W, px + PAD + LIST_W + 3, mouseX, mouseY) { i, ry, mx, my ->
            val c = curs[i]
            val hover = mx in (px + PAD) until (px + PAD + LIST_W) && my in ry until (ry + 14)
            if (hover) hoveredCur = i
            val selClr = c.id == selectedId
            if (selClr || hover) {
                ctx.method_25294(px + PAD, ry, px + PAD + LIST_W, ry + 14, 0xFF27272C.toInt())
                ctx.method_25294(px + PAD, ry, px + PAD + 2, ry + 14, 0xFFF2C94C.toInt())
            }
            // substringAfter(':') shows "gold" for an id like "ns:gold", and the whole id when it
            // has no colon.
            ctx.method_51433(field_22793, "${if (selClr) "§e" else "§f"}${c.symbol} §7${c.id.substringAfter(':')}", px + PAD + 5, ry + 3, 0xFFFFFF, false)
        }

        // แดชบอร์ดด้านขวา
        val rx = px + PAD + LIST_W + PAD
        if (random) {
            ctx.method_25303(field_22793, "§7Min:", rx, py + PAD + 34, 0xAAAAAA)
            ctx.method_25303(field_22793, "§7Max:", rx, py + PAD + 56, 0xAAAAAA)
            ctx.method_25303(field_22793, "§7Percent:", rx, py + PAD + 78, 0xAAAAAA)
        } else {
            ctx.method_25303(field_22793, "§7Amount:", rx, py + PAD + 34, 0xAAAAAA)
        }
        fields.render(ctx, field_22793)

        // Keeps the hover result of the button draw, and the click handler sends only when it was
        // true.
        hovAdd = PackUi.button(ctx, px + PAD, py + H - PAD - 22, W - PAD * 2, 22, mouseX, mouseY, 0xDD33DD55.toInt(), 0xFF55FF77.toInt(), "§fAdd")
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25421() = false

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (rl.scrolled(verticalAmount)) return true
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (rl.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (rl.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (rl.clicked(mouseX, mouseY)) return true
            if (fields.click(mouseX, mouseY)) return true
            // เลือกสกุลเงิน
            if (hoveredCur in currencies.indices) { selectedId = currencies[hoveredCur].id; return true }
            if (hovAdd) {
                // Percent is clamped to 0.01..100, so "150" becomes 100.0; blank or unparsable
                // text, or fixed mode, gives -1.0.
                val pct = if (random) percentField.text.toDoubleOrNull()?.coerceIn(0.01, 100.0) ?: -1.0 else -1.0
                // In fixed mode both bounds come from amountField, so "5" sends amount, minAmount
                // and maxAmount as 5.0; unparsable text becomes 0.0, and amount always carries
                // min.
                val min = if (random) minField.text.toDoubleOrNull() ?: 0.0 else amountField.text.toDoubleOrNull() ?: 0.0
                val max = if (random) maxField.text.toDoubleOrNull() ?: 0.0 else amountField.text.toDoubleOrNull() ?: 0.0
                ItemsPackClientNet.sendEdit(
                    EditAction("addcurrency", packId, percent = pct, currencyId = selectedId,
                        amount = min, minAmount = min, maxAmount = if (random) max else min)
                )
                class_310.method_1551().method_1507(parent)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (fields.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to parent without sending anything.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    companion object { const val W = 340; const val H = 200; const val PAD = 14; const val LIST_W = 140; const val ROWS = 6; const val RH = 14 }
}
