/*
 * Lists every rarity tier as a button labelled with its configured rate. Clicking a tier opens
 * TierEditScreen for that tier, with this screen passed as the first argument; the back button
 * returns to parent.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig
import dev.midarex.config.RarityTier

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class RatesSectionScreen(private val parent: class_437) : class_437(class_2561.method_43470("Rates")) {
    private val panelW = 280; private val panelH = 244
    private var px = 0; private var py = 0
    private val rows = ArrayList<Pair<RarityTier, IntArray>>()
    private var bBack = IntArray(4)

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        rows.clear()
        val bx = px + 16; val bw = panelW - 32; val bh = 18
        // Rows start at py + 34 and step 20 (18 high plus a 2-pixel gap), so the fifth tier's row
        // begins at py + 114.
        var y = py + 34
        RarityTier.entries.forEach { t ->
            rows += t to intArrayOf(bx, y, bw, bh); y += bh + 2
        }
        bBack = intArrayOf(bx, py + panelH - 24, 70, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§fRates / Shiny / IV"), px + panelW / 2, py + 12, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 26, px + panelW - 16)
        rows.forEach { (t, b) ->
            val s = ClientBannerConfig.config.tiers[t.id]
            // A tier with no entry in config.tiers shows 0.0% rather than failing.
            Ui.button(c, field_22793, b, "§f${t.display}  §7${s?.rate ?: 0.0}%", mouseX, mouseY)
        }
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            rows.forEach { (t, rr) ->
                if (Ui.hit(rr, mx, my)) { field_22787?.method_1507(TierEditScreen(this, t)); return true }
            }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25421() = false
}
