/*
 * Edits the pity settings in ClientBannerConfig.config.pity in place: an enabled toggle, a numeric
 * threshold field, and two grids of rarity-tier toggles, one for the tiers a guarantee can grant
 * and one for the tiers that reset the counter. method_25426 computes every clickable rectangle as
 * an IntArray of x, y, width and height relative to the centred panel. method_25394 draws from
 * those arrays and method_25402 hit-tests against them, so the layout pass must run before either
 * one. Each click changes the shared config object directly, and nothing in this screen writes it
 * anywhere else.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig
import dev.midarex.config.RarityTier

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PitySectionScreen(private val parent: class_437) : class_437(class_2561.method_43470("Pity")) {
    private val panelW = 320; private val panelH = 268
    private var px = 0; private var py = 0
    /**
     * Rectangles in x, y, width, height order, replaced by method_25426 on each layout pass.
     */
    private var bEnabled = IntArray(4); private var bBack = IntArray(4)
    /**
     * Each tier paired with its toggle rectangle, in RarityTier.entries order, rebuilt by grid.
     */
    private val grantBtns = ArrayList<Pair<RarityTier, IntArray>>()
    private val resetBtns = ArrayList<Pair<RarityTier, IntArray>>()
    private lateinit var thresholdF: class_342
    private var grantLabelY = 0
    private var resetLabelY = 0

    // Lays the tier toggles out in a centred three-column grid starting at topY.
    private fun grid(into: ArrayList<Pair<RarityTier, IntArray>>, topY: Int) {
        // Clearing first keeps repeated calls to method_25426 from appending a second set of
        // rectangles.
        into.clear()
        val gw = 90; val gh = 16; val cols = 3; val gapX = 4; val gapY = 3
        // With 90-wide cells, 3 columns and 4-pixel gaps, gridW = 278, so gx = px + (320 - 278) /
        // 2 = px + 21. The tier at index 4 then lands in column 1, row 1, at gx + 94 and topY +
        // 19.
        val gridW = cols * gw + (cols - 1) * gapX
        val gx = px + (panelW - gridW) / 2
        RarityTier.entries.forEachIndexed { idx, t ->
            into += t to intArrayOf(gx + (idx % cols) * (gw + gapX), topY + (idx / cols) * (gh + gapY), gw, gh)
        }
    }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        val bx = px + 16; val bw = panelW - 32
        bEnabled = intArrayOf(bx, py + 30, bw, 18)
        thresholdF = class_342(field_22793, bx, py + 70, bw, 16, class_2561.method_43470(""))
        // The field accepts at most 8 characters.
        thresholdF.method_1880(8)
        thresholdF.method_1852(ClientBannerConfig.config.pity.threshold.toString())
        // Any edit that parses as an Int is stored, raised to at least 1, so "0" or "-5" store 1
        // while the field still shows the typed text. Text that does not parse leaves the stored
        // threshold unchanged.
        thresholdF.method_1863 { s -> s.toIntOrNull()?.let { ClientBannerConfig.config.pity.threshold = it.coerceAtLeast(1) } }
        method_37063(thresholdF)
        grantLabelY = py + 94
        grid(grantBtns, py + 106)
        resetLabelY = py + 168
        grid(resetBtns, py + 180)
        bBack = intArrayOf(bx, py + panelH - 26, 70, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        val pc = ClientBannerConfig.config.pity
        Ui.title(c, field_22793, Ui.colorize("§fPity / Guarantee"), px + panelW / 2, py + 12, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 26, px + panelW - 16)
        Ui.button(c, field_22793, bEnabled, "Pity enabled:  ${on(pc.enabled)}", mouseX, mouseY)
        c.method_27535(field_22793, Ui.colorize("§7Rolls before the next is guaranteed:"), px + 16, py + 56, 0xAAAAAA)
        c.method_27535(field_22793, Ui.colorize("§7Guarantee can grant these tiers:"), px + 16, grantLabelY, 0xAAAAAA)
        grantBtns.forEach { (t, b) ->
            val sel = t.id in pc.tiers
            Ui.button(c, field_22793, b, "${if (sel) "§a● " else "§7○ "}${t.display}", mouseX, mouseY,
                0xCC1F4D1F.toInt(), sel)
        }
        c.method_27535(field_22793, Ui.colorize("§7Rolling these resets the counter:"), px + 16, resetLabelY, 0xAAAAAA)
        resetBtns.forEach { (t, b) ->
            val sel = t.id in pc.resetTiers
            Ui.button(c, field_22793, b, "${if (sel) "§a● " else "§7○ "}${t.display}", mouseX, mouseY,
                0xCC6A5A1A.toInt(), sel)
        }
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            val pc = ClientBannerConfig.config.pity
            if (Ui.hit(bEnabled, mx, my)) { pc.enabled = !pc.enabled; return true }
            // Each click flips membership of the tier id. The return exits method_25402 on the
            // first hit, so one click changes at most one toggle.
            grantBtns.forEach { (t, rr) -> if (Ui.hit(rr, mx, my)) { if (t.id in pc.tiers) pc.tiers.remove(t.id) else pc.tiers += t.id; return true } }
            resetBtns.forEach { (t, rr) -> if (Ui.hit(rr, mx, my)) { if (t.id in pc.resetTiers) pc.resetTiers.remove(t.id) else pc.resetTiers += t.id; return true } }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25421() = false
}
