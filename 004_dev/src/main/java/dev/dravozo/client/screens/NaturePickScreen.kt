/*
 * Shows the 25 natures as a five-column grid of buttons on a centred panel. A click writes the
 * chosen nature, lower-cased, into the block's nature and returns to the parent screen. Each draw
 * clears and rebuilds the click zones, so the mouse handler only tests the rectangles from the
 * last frame drawn. The button matching the block's current nature is drawn gold, and Esc leaves
 * without changing anything.
 */
package dev.dravozo.client.screens

import dev.dravozo.config.StatBlock
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Picks the nature a block's nature stat applies to; a pick returns to [parent]. */
@Environment(EnvType.CLIENT)
class NaturePickScreen(private val parent: class_437, private val b: StatBlock) :
    class_437(class_2561.method_43470("Pick Nature")) {

    /**
     * Rebuilt on every draw: each entry pairs an [x, y, w, h] rectangle with the action a left
     * click inside it runs.
     */
    private val zones = ArrayList<Pair<IntArray, () -> Unit>>()
    private val panelW = 300; private val panelH = 176

    override fun method_25421() = false

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        zones.clear()
        val x = (field_22789 - panelW) / 2; val y = (field_22790 - panelH) / 2
        Ui.panel(c, x, y, panelW, panelH)
        Ui.title(c, field_22793, "Pick Nature", x + panelW / 2, y + 6)
        c.method_27535(field_22793, Ui.colorize("§7Esc"), x + 8, y + 7, 0xAAAAAA)
        NATURES.forEachIndexed { i, name ->
            val bounds = intArrayOf(x + 10 + (i % 5) * 57, y + 30 + (i / 5) * 26, 53, 20)
            // The stored nature is lower-case, so the display name is lowered before comparing;
            // otherwise no button would ever show gold.
            Ui.button(c, field_22793, bounds, name, mouseX, mouseY, if (b.nature == name.lowercase()) Ui.BTN_GOLD else Ui.BTN_NEUTRAL)
            zones.add(bounds to { b.nature = name.lowercase(); field_22787?.method_1507(parent) })
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only a left click acts, and the first zone containing the point runs its action and
        // consumes the click.
        if (button == 0) for ((bounds, action) in zones) if (Ui.hit(bounds, mouseX, mouseY)) { action(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW Escape key code; leaving this way keeps the block's nature as it was.
        if (keyCode == 256) { field_22787?.method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private companion object {
        val NATURES = listOf(
            "Hardy", "Lonely", "Brave", "Adamant", "Naughty",
            "Bold", "Docile", "Relaxed", "Impish", "Lax",
            "Timid", "Hasty", "Serious", "Jolly", "Naive",
            "Modest", "Mild", "Quiet", "Bashful", "Rash",
            "Calm", "Gentle", "Sassy", "Careful", "Quirky",
        )
    }
}
