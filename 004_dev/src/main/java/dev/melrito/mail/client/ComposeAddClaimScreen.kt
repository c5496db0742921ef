/*
 * Collects a chunk count, appends it as a CLAIM reward to the shared compose draft, and returns to
 * the parent screen. The single digit-only field starts at 1 and is already focused, so typing
 * goes straight into it. Init places the field, render draws it on the panel, and the input
 * handlers reach it through HFields. As on the settings screen, the Add button's hover flag is set
 * during render and read on the next click. The icon depends on whether the bonus-claim item
 * exists in the item registry.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.mail.ComposeReward
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1935
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/**
 * Adds a bonus-claim reward to the compose draft. Only a chunk-count input → Add.
 */
@Environment(EnvType.CLIENT)
class ComposeAddClaimScreen(private val parent: net.minecraft.class_437) :
    class_437(class_2561.method_43470("Add Bonus Claim")) {

    private val fields = HFields()
    /**
     * The four-character limit matches the four digits of MAX_CHUNKS.
     */
    private val chunksField = fields.add(HTextField(0, 0, 0, 16, maxLen = 4, digitsOnly = true).also {
        it.setValue("1", true); it.focused = true
    })

    private var px = 0
    private var py = 0

    override fun method_25426() {
        super.method_25426()
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        chunksField.x = px + PAD + 60; chunksField.y = py + PAD + 30; chunksField.w = W - PAD * 2 - 60
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        this.method_25420(context, mouseX, mouseY, delta)
        MailUi.drawPanel(context, px, py, W, H, 0x3AC040FF, 0xC040FF)
        MailUi.title(context, "Add Bonus Claim", px + W / 2, py + PAD - 8)

        context.method_51427(iconStack(), px + PAD, py + PAD + 10)
        context.method_25303(this.field_22793, "§7\u0e42\u0e04\u0e27\u0e15\u0e32\u0e17\u0e35\u0e48\u0e14\u0e34\u0e19 (\u0e0a\u0e31\u0e07\u0e01\u0e4c)", px + PAD + 22, py + PAD + 14, 0xAAAAAA)

        context.method_25303(this.field_22793, "§7Chunks:", px + PAD, py + PAD + 34, 0xAAAAAA)
        context.method_25303(this.field_22793, "§81 - $MAX_CHUNKS", px + PAD + 60, py + PAD + 50, 0x888888)

        context.method_25303(this.field_22793, "§8เข้าโควตา OPAC ตอนกด Claim (ไม่ใช่ไอเทม)", px + PAD, py + PAD + 64, 0x888888)

        fields.render(context, this.field_22793)

        val addHov = MailUi.button(context, px + PAD, py + H - PAD - 22, W - PAD * 2, 22, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fAdd")
        if (addHov) hovAdd = true else hovAdd = false

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private var hovAdd = false

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && fields.click(mouseX, mouseY)) return true
        if (button == 0 && hovAdd) {
            MailSounds.click()
            // Input is clamped rather than rejected: empty text gives 1, "0" gives 1, and anything
            // above MAX_CHUNKS becomes 9999.
            val chunks = (chunksField.text.toIntOrNull() ?: 1).coerceIn(1, MAX_CHUNKS)
            // The reward goes into the shared ComposeDraft list, so the parent sees it when shown
            // again; Escape adds nothing.
            ComposeDraft.rewards.add(ComposeReward("CLAIM", count = chunks))
            class_310.method_1551().method_1507(parent)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true
        }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (fields.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25421() = false

    companion object {
        const val W = 260
        const val H = 140
        const val PAD = 14
        const val MAX_CHUNKS = 9999

        // Uses the bonus-claim item as icon when that mod is loaded, a vanilla item otherwise
        fun iconStack(): class_1799 {
            // Render calls this every frame, so the registry lookup and stack creation repeat each
            // frame.
            val id = class_2960.method_60655("opacbonusclaims", "common_claim")
            val item = if (class_7923.field_41178.method_10250(id))
                class_7923.field_41178.method_10223(id) else null
            // Uses the registered item when the id is present; otherwise it falls back to a fixed
            // vanilla item.
            return if (item != null) class_1799(item as class_1935)
            else class_1799(class_1802.field_8204 as class_1935)
        }
    }
}
