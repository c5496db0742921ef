/*
 * Shows a centred panel with a title, one text field filled with the initial text and limited to
 * maxLen, plus Save and Cancel buttons. Save and Enter both pass the trimmed text to onSave and
 * then return to parent. Cancel and method_25419 return to parent without calling onSave. Layout
 * is computed in method_25426 from the screen size before any drawing or hit tests use it.
 */
package dev.solrovio.client.screens

import dev.ixvonor.ui.HTextField
import dev.melrito.client.UiAutoScale

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/** Single-line text prompt; [onSave] receives the trimmed text. */
@Environment(EnvType.CLIENT)
class TextInputScreen(
    private val parent: class_437,
    private val title: String,
    private val initial: String,
    private val maxLen: Int,
    private val onSave: (String) -> Unit,
) : class_437(class_2561.method_43470(title)), UiAutoScale {

    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    private val panelW = 300
    private val panelH = 120
    private var px = 0
    private var py = 0
    private var bSave = IntArray(4)
    private var bCancel = IntArray(4)
    /**
     * Starts focused, so the user can type or press Enter straight away.
     */
    private val field = HTextField(0, 0, 0, 18, maxLen = maxLen).apply {
        setValue(initial, true)
        focused = true
    }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        field.x = px + 16
        field.y = py + 46
        field.w = panelW - 32
        // Splits the 268-pixel inner width into two buttons 131 wide: Save at px+16 and Cancel at
        // px+153, with a 6-pixel gap between them.
        bSave = intArrayOf(px + 16, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
        bCancel = intArrayOf(px + 16 + (panelW - 32) / 2 + 3, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
    }

    override fun method_25394(gg: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(gg, mouseX, mouseY, delta)
        Ui.panel(gg, px, py, panelW, panelH)
        Ui.title(gg, field_22793, Ui.colorize("§f$title"), px + panelW / 2, py + 14, 0xFFFFFF)
        field.render(gg, field_22793)
        Ui.button(gg, field_22793, bSave, "§aSave", mouseX, mouseY, accent = 0xCC1F4D1F.toInt())
        Ui.button(gg, field_22793, bCancel, "§7Cancel", mouseX, mouseY)
        super.method_25394(gg, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            if (field.inside(mx, my)) { field.click(mx, my); return true }
            // Trims the text before saving, so "  abc " saves as "abc"; an all-space entry saves
            // as an empty string.
            if (Ui.hit(bSave, mx, my)) { onSave(field.text.trim()); field_22787?.method_1507(parent); return true }
            if (Ui.hit(bCancel, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Enter takes the same path as the Save button, before the field sees the key.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                onSave(field.text.trim()); field_22787?.method_1507(parent); return true
            }
        }
        // Escape is kept from the field so the superclass handles it.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && field.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean = field.charTyped(chr) || super.method_25400(chr, modifiers)
    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
