/*
 * Edits the settings of one RarityTier in the client-side config through five text boxes and a
 * Back button. Layout creates each box with a change callback that parses the text, clamps it to
 * its range and writes it straight into the shared TierSettings object. Rendering draws the
 * remembered labels above the boxes, and clicking Back returns to the parent screen; nothing here
 * saves the config.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig
import dev.midarex.config.RarityTier
import dev.midarex.config.TierSettings
import kotlin.Pair
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * แก้ค่ารายการหนึ่งลำดับ:
 * - rate (%)
 * - shiny chance (0.0-1.0)
 * - hidden ability chance (0.0-1.0)
 * - min perfect IVs (0-6)
 * - alpha chance (0.0-1.0)
 */
@Environment(EnvType.CLIENT)
class TierEditScreen(
    private val parent: class_437,
    private val tier: RarityTier,
) : class_437(class_2561.method_43470("Tier")) {

    private val panelW = 300
    private val panelH = 236
    private var px = 0
    private var py = 0

    /**
     * Label text paired with its y position, filled by field() during layout and drawn each frame.
     */
    private val labels = mutableListOf<Pair<String, Int>>()

    private var bBack = IntArray(4)

    override fun method_25426() {
        // Layout can run more than once, so old labels are dropped to avoid drawing duplicates.
        labels.clear()
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        // A tier with no entry gets a new TierSettings with its default rate stored in the shared
        // map, so even opening the screen adds it.
        val s = ClientBannerConfig.config.tiers.getOrPut(tier.id) { TierSettings(tier.defaultRate) }
        val bx = px + 16; val bw = panelW - 32
        var y = py + 36

        // Rows are 34 pixels apart: labels sit at py+36, 70, 104, 138 and 172, each box 11 below.
        // Text that fails to parse leaves the old value; "150" gives a rate of 100.0.
        field("§7Roll rate (%)", s.rate.toString(), bx, y, bw) { v -> v.toDoubleOrNull()?.let { s.rate = it.coerceIn(0.0, 100.0) } }; y += 34
        field("§7Shiny chance (0.0 - 1.0)", s.shinyChance.toString(), bx, y, bw) { v -> v.toDoubleOrNull()?.let { s.shinyChance = it.coerceIn(0.0, 1.0) } }; y += 34
        field("§7Hidden-ability chance (0.0 - 1.0)", s.hiddenAbilityChance.toString(), bx, y, bw) { v -> v.toDoubleOrNull()?.let { s.hiddenAbilityChance = it.coerceIn(0.0, 1.0) } }; y += 34
        field("§7Min perfect IVs (0 - 6)", s.minPerfectIv.toString(), bx, y, bw) { v -> v.toIntOrNull()?.let { s.minPerfectIv = it.coerceIn(0, 6) } }; y += 34
        field("§7Alpha chance (0.0 - 1.0)", s.alphaChance.toString(), bx, y, bw) { v -> v.toDoubleOrNull()?.let { s.alphaChance = it.coerceIn(0.0, 1.0) } }

        bBack = intArrayOf(bx, py + panelH - 24, 70, 18)
    }

    private fun field(label: String, initial: String, x: Int, y: Int, w: Int, onChange: (String) -> Unit) {
        labels.add(label to y)
        val box = class_342(field_22793, x, y + 11, w, 16, class_2561.method_43470(""))
        // Input is capped at 10 characters, and the initial text is set before the listener is
        // attached.
        box.method_1880(10); box.method_1852(initial); box.method_1863 { onChange(it) }
        method_37063(box)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)

        Ui.title(c, field_22793, Ui.colorize("§f${tier.display}"), px + panelW / 2, py + 12, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 26, px + panelW - 16)
        for ((label, y) in labels) c.method_27535(field_22793, Ui.colorize(label), px + 16, y, 0xAAAAAA)

        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        // Clicks on the text boxes are handled by the superclass.
        if (b == 0 && Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        return super.method_25402(mx, my, b)
    }

    override fun method_25421() = false
}
