/*
 * Presents a form for changing an existing mail's subject and body, pre-filled with the current
 * values, and sends the result through MailAdminNet.sendEdit. method_25426 computes the panel
 * origin (px, py) and positions both fields, and method_25394 reads those values on every frame.
 * method_25394 also records whether the pointer is over Save, and method_25402 acts on that flag.
 * A click therefore depends on the most recent render. Escape returns to parent without sending,
 * while Save sends first and then returns.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class EditAnnounceScreen(
    private val parent: class_437,
    private val mailId: String,
    curSubject: String,
    curBody: String,
) : class_437(class_2561.method_43470("Edit Mail")) {

    override fun method_25421() = false

    private val fields = HFields()
    /**
     * The subject field starts focused so typed keys reach it first; its position and width stay
     * zero until method_25426 places it.
     */
    private val subjectField = fields.add(HTextField(0, 0, 0, 16, maxLen = 48).also { it.setValue(curSubject); it.focused = true })
    private val bodyField    = fields.add(HTextField(0, 0, 0, 16, maxLen = 256).also { it.setValue(curBody) })

    private var px = 0; private var py = 0; private var hovSave = false

    override fun method_25426() {
        super.method_25426()
        // Centres the W×H panel: if field_22789 is 640 and field_22790 is 360, then px = (640 -
        // 360) / 2 = 140 and py = (360 - 130) / 2 = 115.
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        // Fields begin after the label column: fx = px + 14 + 70 = px + 84, and fw = 360 - 28 - 70
        // = 262, so their right edge sits PAD inside the panel.
        val fx = px + PAD + LABEL_W; val fw = W - PAD * 2 - LABEL_W
        subjectField.x = fx; subjectField.y = py + PAD + 18; subjectField.w = fw
        bodyField.x = fx;    bodyField.y = py + PAD + 40;    bodyField.w = fw
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(ctx, mx, my, delta)
        MailUi.drawPanel(ctx, px, py, W, H, 0x3AC040FF, 0x00C040FF)

        // Header
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        MailUi.title(ctx, "Edit Mail", px + W / 2, py + PAD - 4)

        // Labels
        ctx.method_25303(field_22793, "§fSubject", px + PAD, py + PAD + 22, 0xFFFFFF)
        ctx.method_25303(field_22793, "§fDetail",  px + PAD, py + PAD + 44, 0xFFFFFF)

        // Fields
        fields.render(ctx, field_22793)

        // Save
        hovSave = MailUi.button(ctx, px + W - PAD - 90, py + H - PAD - 20, 90, 20, mx, my, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fSave")

        super.method_25394(ctx, mx, my, delta)
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        // Field clicks are checked before Save, so a click that lands in a field never triggers
        // sending.
        if (btn == 0 && fields.click(mx, my)) return true
        // hovSave holds the hover state from the last render, not a fresh test of (mx, my); the
        // Save button spans px + 256 to px + 346 horizontally.
        if (btn == 0 && hovSave) {
            MailSounds.click()
            MailAdminNet.sendEdit(mailId, subjectField.text, bodyField.text)
            class_310.method_1551().method_1507(parent); return true
        }
        return super.method_25402(mx, my, btn)
    }

    override fun method_25404(key: Int, scan: Int, mods: Int): Boolean {
        // Escape is handled before the fields see it, so it always closes the screen and discards
        // the edits.
        if (key == GLFW.GLFW_KEY_ESCAPE) { MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(key, class_437.method_25442())) return true
        return super.method_25404(key, scan, mods)
    }

    override fun method_25400(chr: Char, mods: Int) = fields.charTyped(chr) || super.method_25400(chr, mods)

    companion object { const val W = 360; const val H = 130; const val PAD = 14; const val LABEL_W = 70 }
}
