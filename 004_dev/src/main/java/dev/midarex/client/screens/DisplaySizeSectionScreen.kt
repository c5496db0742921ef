/*
 * Settings screen that edits the two size multipliers in ClientBannerConfig's display section
 * through text boxes: one for the banner block and one for the item icon. Init centres the panel.
 * Each field call records where its label goes and adds a box whose change callback writes the
 * parsed value straight into the shared config. Render draws the panel, the recorded labels and a
 * Back button from its stored rectangle. A left click inside that rectangle returns to the parent
 * screen.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Section: Display Size — size multipliers of the featured Pokémon on the block and in the item icon. */
@Environment(EnvType.CLIENT)
class DisplaySizeSectionScreen(private val parent: class_437) : class_437(class_2561.method_43470("Display Size")) {
    private val panelW = 300; private val panelH = 140
    private var px = 0; private var py = 0
    /**
     * Each label's text and y position, filled by field(). The list is cleared at the start of
     * every init so a re-init does not draw the labels twice.
     */
    private val labels = mutableListOf<Pair<String, Int>>()
    private var bBack = IntArray(4)

    override fun method_25426() {
        labels.clear()
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        val d = ClientBannerConfig.config.display
        val bx = px + 16; val bw = panelW - 32
        // Unparsable text keeps the last value; sizes are clamped to 0.1 - 4.0.
        field("§7On the banner block (0.1 - 4.0)", d.blockScale.toString(), bx, py + 34, bw) { v -> v.toFloatOrNull()?.let { d.blockScale = it.coerceIn(0.1f, 4.0f) } }
        field("§7In the item icon (0.1 - 4.0)", d.itemScale.toString(), bx, py + 68, bw) { v -> v.toFloatOrNull()?.let { d.itemScale = it.coerceIn(0.1f, 4.0f) } }
        // Back sits near the panel bottom. With py 100 it spans y 216 to 234, because 100 + 140 -
        // 24 = 216 and 216 + 18 = 234.
        bBack = intArrayOf(bx, py + panelH - 24, 70, 18)
    }

    private fun field(label: String, initial: String, x: Int, y: Int, w: Int, onChange: (String) -> Unit) {
        labels.add(label to y)
        // The box sits 11 px below its label's y. The first field, at py + 34, draws its label
        // there and its box at py + 45.
        val box = class_342(field_22793, x, y + 11, w, 16, class_2561.method_43470(""))
        box.method_1880(10); box.method_1852(initial); box.method_1863 { onChange(it) }
        method_37063(box)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§fDisplay Size"), px + panelW / 2, py + 12, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 26, px + panelW - 16)
        for ((label, y) in labels) c.method_27535(field_22793, Ui.colorize(label), px + 16, y, 0xAAAAAA)
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0 && Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        return super.method_25402(mx, my, b)
    }

    /**
     * Returning false means this screen does not pause the game.
     */
    override fun method_25421() = false
}
