/*
 * Draws a menu button as a 72 px square card in the GameUi inset style, with its image or item
 * icon above a label strip, and resolves the button's icon id into an item stack for that icon.
 */
package dev.melrito.playerwarp.client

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
 * Renders a group-type MenuButton as a self-contained card (icon on top, label below)
 * using the same GameUi surface as Player Warps.
 */
@Environment(EnvType.CLIENT)
object WarpCardRenderer {

    /**
     * The label strip is one font line plus 5 px. The icon area starts 2 px below the top and
     * fills the rest; for a font height of 9, that is 72 - 14 - 2 = 56 px.
     */
    fun drawAsGroupCard(context: class_332, btn: MenuButton, x: Int, y: Int, hovered: Boolean) {
        val tr = class_310.method_1551().field_1772
        val size = 72
        GameUi.inset(context, x, y, size, size, hovered)

        val labelH = tr.field_2000 + 5
        // A blank icon id falls back to the ender pearl, and a blank label falls back to the
        // button id.
        val iconId = btn.icon.ifBlank { "minecraft:ender_pearl" }
        MenuCardImage.draw(
            context, btn.image, btn.imageUrl, resolveItem(iconId, btn.iconCustomModelData),
            x, y + 2, size, size - labelH - 2
        )
        val labelText = btn.label.ifBlank { btn.id }
        GameUi.cardLabel(context, tr, labelText, x, y, size, labelH, hovered)
    }

    /**
     * An unparsable id and any exception during lookup both yield the same fallback stack. A
     * positive cmd is attached to the stack as a component; zero or a negative value leaves the
     * stack plain.
     */
    private fun resolveItem(itemId: String, cmd: Int): class_1799 {
        return try {
            val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8634)
            val stack = class_1799(class_7923.field_41178.method_10223(id))
            if (cmd > 0) stack.method_57379(class_9334.field_49637, class_9280(cmd))
            stack
        } catch (e: Exception) { class_1799(class_1802.field_8634) }
    }
}
