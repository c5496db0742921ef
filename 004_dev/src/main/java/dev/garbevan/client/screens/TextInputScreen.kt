/*
 * Collects one line of text in a modal panel centered on the screen, then passes the trimmed text
 * to onSave and returns to parent. method_25426 sets the panel, field and button rectangles, and
 * both drawing and click testing read those same values, so it must run before either. Clicks go
 * to the field before the buttons. Enter saves and Escape cancels before any key reaches the
 * field.
 */
package dev.garbevan.client.screens

import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Modal single-line text input with Save / Cancel buttons. Renders its own
 * panel; cursor editing is handled by [HTextField].
 */
@Environment(EnvType.CLIENT)
class TextInputScreen(
    private val parent: class_437,
    private val title: String,
    private val initial: String,
    private val maxLen: Int,
    private val onSave: (String) -> Unit
) : class_437(class_2561.method_43470(title)) {

    private val panelW = 300
    private val panelH = 120
    private var px = 0
    private var py = 0
    /**
     * Button rectangles are [x, y, width, height], the layout that Ui.hit and Ui.button read; they
     * stay all zero until method_25426 runs.
     */
    private var bSave = intArrayOf(0, 0, 0, 0)
    private var bCancel = intArrayOf(0, 0, 0, 0)
    /**
     * Created with zero position and width, and placed later in method_25426; maxLen is passed
     * through to HTextField.
     */
    private val field = HTextField(0, 0, 0, 18, "", maxLen).also {
        it.setValue(initial)
        it.focused = true
    }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        field.x = px + 16
        field.y = py + 46
        field.w = panelW - 32
        // With panelW 300 the inner width is 268, so each button is 268 / 2 - 3 = 131 wide: Save
        // spans px+16..px+147 and Cancel starts at px+153, leaving a 6-pixel gap.
        bSave = intArrayOf(px + 16, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
        bCancel = intArrayOf(px + 16 + (panelW - 32) / 2 + 3, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        val tr = field_22793
        GameUi.title(c, tr, title.uppercase(), px + panelW / 2, py + 10)

        field.render(c, tr)

        Ui.button(c, tr, bSave, "§aSave", mouseX, mouseY, Ui.GREEN_BG)
        Ui.button(c, tr, bCancel, "§7Cancel", mouseX, mouseY)

        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            if (field.click(mx, my)) return true
            // Save always trims the text first; if field_22787 is null, onSave still runs but the
            // screen stays open.
            if (Ui.hit(bSave, mx, my)) { onSave(field.text.trim()); field_22787?.method_1507(parent); return true }
            if (Ui.hit(bCancel, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                onSave(field.text.trim()); field_22787?.method_1507(parent); return true
            }
            GLFW.GLFW_KEY_ESCAPE -> { field_22787?.method_1507(parent); return true }
        }
        // Only keys other than Enter and Escape reach the field.
        if (field.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        field.charTyped(chr) || super.method_25400(chr, modifiers)
    override fun method_25421() = false
}
