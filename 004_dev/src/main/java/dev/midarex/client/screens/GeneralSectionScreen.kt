/*
 * Settings screen for the general section of ClientBannerConfig: a toggle button for whether the
 * banner is enabled and a text box for the minutes between roster re-rolls. Init centres the
 * panel, stores the button rectangles and wires the box to write each valid edit into the config.
 * Render reads the enabled flag fresh every frame, so the button label follows each toggle. Clicks
 * are tested against the stored rectangles before falling through to the widgets.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Section: General — whether the banner takes rolls, and the minutes between roster re-rolls. */
@Environment(EnvType.CLIENT)
class GeneralSectionScreen(private val parent: class_437) : class_437(class_2561.method_43470("General")) {
    private val panelW = 300; private val panelH = 150
    private var px = 0; private var py = 0
    private var bEnabled = IntArray(4); private var bBack = IntArray(4)

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        val bx = px + 16; val bw = panelW - 32
        bEnabled = intArrayOf(bx, py + 34, bw, 18)
        val general = ClientBannerConfig.config.general
        val minutes = class_342(field_22793, bx, py + 76, bw, 16, class_2561.method_43470(""))
        // Six characters cap the entry at 999999 minutes, well inside Int range.
        minutes.method_1880(6)
        minutes.method_1852(general.rerollMinutes.toString())
        // Text that does not parse keeps the last value; the interval is at least one minute.
        minutes.method_1863 { s -> s.toIntOrNull()?.let { general.rerollMinutes = it.coerceAtLeast(1) } }
        method_37063(minutes)
        bBack = intArrayOf(bx, py + panelH - 26, 70, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§fGeneral"), px + panelW / 2, py + 12, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 26, px + panelW - 16)
        Ui.button(c, field_22793, bEnabled, "Banner enabled:  ${on(ClientBannerConfig.config.general.enabled)}", mouseX, mouseY)
        c.method_27535(field_22793, Ui.colorize("§7Minutes between roster re-rolls:"), px + 16, py + 64, 0xAAAAAA)
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            val general = ClientBannerConfig.config.general
            // The toggle flips the shared config flag directly. The next frame's button label
            // shows the new state.
            if (Ui.hit(bEnabled, mx, my)) { general.enabled = !general.enabled; return true }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25421() = false
}
