/*
 * Draws a 72 px square card for a menu button: an inset frame, an image preview in the upper part
 * with a resolved item as fallback, and a label strip below that shows the button id when the
 * label is blank.
 */
package dev.melrito.openpac.client

import dev.melrito.client.GameUi
import dev.melrito.client.MenuCardImage
import dev.melrito.config.MenuButton

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * Draws a menu button as a group card: item or image preview with a label underneath.
 */
@Environment(EnvType.CLIENT)
object OpenPacCardRenderer {

    fun drawAsGroupCard(context: class_332, btn: MenuButton, x: Int, y: Int, hovered: Boolean) {
        val mc = class_310.method_1551()
        val tr = mc.field_1772
        val size = 72
        GameUi.inset(context, x, y, size, size, hovered)

        // The strip is field_2000 + 5 px tall and the preview gets the rest: if field_2000 is 9,
        // the strip is 14 and the preview 72 − 14 − 2 = 56 px, starting 2 px below the card top.
        val labelH = tr.field_2000 + 5
        MenuCardImage.draw(
            g = context,
            image = btn.image,
            imageUrl = btn.imageUrl,
            fallback = resolveItem(btn.icon, btn.iconCustomModelData),
            cx = x,
            cy = y + 2,
            w = size,
            h = size - labelH - 2,
        )

        val label = btn.label.ifBlank { btn.id }
        GameUi.cardLabel(context, tr, label, x, y, size, labelH, hovered)
    }

    private fun resolveItem(itemId: String, cmd: Int): class_1799 = try {
        // An id that fails to parse and any exception during lookup both give the same default
        // stack; cmd is attached only when positive.
        val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8255)
        val st = class_1799(class_7923.field_41178.method_10223(id))
        if (cmd > 0) st.method_57379(class_9334.field_49637, class_9280(cmd))
        st
    } catch (e: Exception) {
        class_1799(class_1802.field_8255)
    }
}
