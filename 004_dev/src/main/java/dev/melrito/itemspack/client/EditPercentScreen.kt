/*
 * Shows one entry's label and a text field with its percent. On Save it sends a setpercent edit
 * for this pack and index, then returns to the parent screen. The screen itself changes no local
 * data. Escape returns without sending anything.
 */
package dev.melrito.itemspack.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.itemspack.EditAction
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * หน้าแก้ % ของ entry หนึ่งรายการใน Random Pack — ช่องว่าง = auto (แบ่งส่วนที่เหลือเท่า ๆ กัน)
 */
@Environment(EnvType.CLIENT)
class EditPercentScreen(
    private val parent: class_437,
    private val packId: String,
    private val index: Int,
    percent: Double,
    private val label: String,
) : class_437(class_2561.method_43470("Edit Percent")) {

    private val fields = HFields()
    // A negative percent is "auto" and starts the field empty.
    private val percentField = fields.add(HTextField(0, 0, W - PAD * 2, 16, "auto", 8, true, true, false).apply {
        // The field starts focused, so typing goes straight into it.
        setValue(if (percent < 0) "" else PackUi.fmt(percent), true); focused = true
    })
    /**
     * Set in init, which runs when the screen opens and on every resize, before any render.
     */
    private var px = 0; private var py = 0
    /**
     * Records whether the cursor was over Save in the last frame; the click handler uses this flag
     * instead of doing its own hit test.
     */
    private var hovSave = false

    override fun method_25426() {
        super.method_25426()
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        // The field sits 34 px below the top padding, under the label and hint lines drawn at +8
        // and +22.
        percentField.x = px + PAD; percentField.y = py + PAD + 34
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        PackUi.drawPanel(ctx, px, py, W, H)
        PackUi.title(ctx, "Edit Percent", px + W / 2, py + PAD - 8)
        ctx.method_25303(field_22793, "§f$label", px + PAD, py + PAD + 8, 0xFFFFFF)
        ctx.method_25303(field_22793, "§7Percent (ว่าง = auto):", px + PAD, py + PAD + 22, 0xAAAAAA)
        fields.render(ctx, field_22793)
        hovSave = PackUi.button(ctx, px + PAD, py + H - PAD - 20, W - PAD * 2, 20, mouseX, mouseY, 0xDD33DD55.toInt(), 0xFF55FF77.toInt(), "§fSave")
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // A click on the field is consumed before Save is checked.
            if (fields.click(mouseX, mouseY)) return true
            // Example: typing 150 sends 100.0, typing 0 sends 0.01, and an empty field sends -1.0.
            if (hovSave) {
                // As in the add screens: blank or not a number sends -1.0 (auto), else 0.01..100.
                val pct = percentField.text.toDoubleOrNull()?.coerceIn(0.01, 100.0) ?: -1.0
                ItemsPackClientNet.sendEdit(EditAction(action = "setpercent", packId = packId, index = index, percent = pct))
                class_310.method_1551().method_1507(parent)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean = fields.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * The game is not paused while this screen is open.
     */
    override fun method_25421() = false

    /**
     * Panel is 240 x 110; the field and the Save button span W - 2 * PAD = 212 px.
     */
    companion object { const val W = 240; const val H = 110; const val PAD = 14 }
}
