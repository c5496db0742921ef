/*
 * Top-level hub of the banner settings. It lays out one column of eight section buttons above a
 * Save/Cancel row and draws them every frame. Its click handler maps the hit rectangle to a new
 * section screen that gets this menu as its parent, so each section's Back returns here. The
 * section screens write straight into ClientBannerConfig.config. Only Save & Close calls
 * ClientBannerConfig.sendSave before closing, while Cancel just closes.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Top-level Banner settings menu — opens section screens; Save & Close sends the config for saving. */
@Environment(EnvType.CLIENT)
class BannerMenuScreen : class_437(class_2561.method_43470("Banner Config")) {

    /**
     * The panel's 280 px height fits the column laid out below: the last row ends at py + 252.
     */
    private val panelW = 240
    private val panelH = 280
    private var px = 0
    private var py = 0
    private var bGeneral = IntArray(4)
    private var bRates = IntArray(4)
    private var bDisplay = IntArray(4)
    private var bPity = IntArray(4)
    private var bAnnounce = IntArray(4)
    private var bTicket = IntArray(4)
    private var bHistory = IntArray(4)
    private var bPityStat = IntArray(4)
    private var bSave = IntArray(4)
    private var bCancel = IntArray(4)

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        val bx = px + 16
        val bw = panelW - 32
        val bh = 20
        // The eight section buttons are 20 px tall and stacked every 24 px from py + 36. The final
        // step is 28, giving the Save/Cancel row an extra 4 px of space. That row lands at py + 36
        // + 7*24 + 28 = py + 232.
        var y = py + 36
        bGeneral = intArrayOf(bx, y, bw, bh); y += 24
        bRates = intArrayOf(bx, y, bw, bh); y += 24
        bDisplay = intArrayOf(bx, y, bw, bh); y += 24
        bPity = intArrayOf(bx, y, bw, bh); y += 24
        bAnnounce = intArrayOf(bx, y, bw, bh); y += 24
        bTicket = intArrayOf(bx, y, bw, bh); y += 24
        bHistory = intArrayOf(bx, y, bw, bh); y += 24
        bPityStat = intArrayOf(bx, y, bw, bh); y += 28
        // Save and Cancel split bw with a 6 px gap. With bw = 240 - 32 = 208, each is 101 px wide,
        // and Cancel runs from bx + 107 to bx + 208, flush with the column's right edge.
        bSave = intArrayOf(bx, y, bw / 2 - 3, bh)
        bCancel = intArrayOf(bx + bw / 2 + 3, y, bw / 2 - 3, bh)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        val tr = field_22793
        Ui.title(c, tr, Ui.colorize("§fBanner Config"), px + panelW / 2, py + 14, 0xFFFFFF)
        Ui.sep(c, px + 16, py + 28, px + panelW - 16)

        Ui.button(c, tr, bGeneral, "§fGeneral", mouseX, mouseY)
        Ui.button(c, tr, bRates, "§fRates / Shiny / IV", mouseX, mouseY)
        Ui.button(c, tr, bDisplay, "§fDisplay Size", mouseX, mouseY)
        Ui.button(c, tr, bPity, "§fPity / Guarantee", mouseX, mouseY)
        Ui.button(c, tr, bAnnounce, "§fAnnouncements", mouseX, mouseY)
        Ui.button(c, tr, bTicket, "§fTicket (Poké Materializer)", mouseX, mouseY)
        Ui.button(c, tr, bHistory, "§fHistory", mouseX, mouseY)
        Ui.button(c, tr, bPityStat, "§fPity Standings", mouseX, mouseY)

        Ui.button(c, tr, bSave, "§aSave & Close", mouseX, mouseY, -0x33E0B2E1)
        Ui.button(c, tr, bCancel, "§7Cancel", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    /**
     * Only left clicks are handled. Rectangles are checked in order, and the first hit opens its
     * section with this screen as parent and returns true.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (Ui.hit(bGeneral, mouseX, mouseY)) { field_22787?.method_1507(GeneralSectionScreen(this)); return true }
            if (Ui.hit(bRates, mouseX, mouseY)) { field_22787?.method_1507(RatesSectionScreen(this)); return true }
            if (Ui.hit(bDisplay, mouseX, mouseY)) { field_22787?.method_1507(DisplaySizeSectionScreen(this)); return true }
            if (Ui.hit(bPity, mouseX, mouseY)) { field_22787?.method_1507(PitySectionScreen(this)); return true }
            if (Ui.hit(bAnnounce, mouseX, mouseY)) { field_22787?.method_1507(AnnounceSectionScreen(this)); return true }
            if (Ui.hit(bTicket, mouseX, mouseY)) { field_22787?.method_1507(TicketSectionScreen(this)); return true }
            if (Ui.hit(bHistory, mouseX, mouseY)) { field_22787?.method_1507(HistorySectionScreen(this)); return true }
            if (Ui.hit(bPityStat, mouseX, mouseY)) { field_22787?.method_1507(PityStatusScreen(this)); return true }
            // sendSave runs before the screen closes, so the config is sent with every edit the
            // section screens have already written into it.
            if (Ui.hit(bSave, mouseX, mouseY)) {
                ClientBannerConfig.sendSave()
                method_25419()
                return true
            }
            // Closes without calling sendSave.
            if (Ui.hit(bCancel, mouseX, mouseY)) {
                method_25419()
                return true
            }
        }
        // Anything not handled above falls through to the default handling.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421() = false
}
