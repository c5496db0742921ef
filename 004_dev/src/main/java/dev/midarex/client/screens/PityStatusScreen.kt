/*
 * Shows a read-only, scrollable list of per-player pity counts from ClientBannerConfig.pity,
 * measured against the configured threshold. method_25426 fixes the panel, list area and back
 * button. The RowList is created lazily on the first draw with the computed visible row count.
 * After that it receives the scroll, drag, release and click input forwarded here. Until that
 * first draw rl is null, so each input handler skips the list.
 */
package dev.midarex.client.screens

import dev.midarex.client.ClientBannerConfig
import dev.melrito.client.GameUi
import dev.melrito.client.RowList

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PityStatusScreen(private val parent: class_437) : class_437(class_2561.method_43470("Pity Standings")) {
    private val panelW = 300; private val panelH = 230
    private val rowH = 12
    private var px = 0; private var py = 0
    private var listX = 0; private var listY = 0; private var listW = 0; private var visibleRows = 0
    private var bBack = IntArray(4)
    private var scroll = 0
    private var rl: RowList? = null

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        // The list is 6 pixels narrower than the panel's inner width; listX + listW + 2 is passed
        // to RowList.draw as an extra x position.
        listX = px + 14; listY = py + 40; listW = panelW - 28 - 6
        // (230 - 40 - 30) / 12 gives 13 rows, which fill the space between the list top and the
        // back-button strip.
        visibleRows = (panelH - 40 - 30) / rowH
        bBack = intArrayOf(px + 14, py + panelH - 24, 70, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        val threshold = ClientBannerConfig.config.pity.threshold
        Ui.title(c, field_22793, Ui.colorize("§fPITY STANDINGS"), px + panelW / 2, py + 6)
        val th = Ui.colorize("§7threshold §f$threshold")
        // Right-aligns the threshold text by subtracting method_27525 of the text from the panel's
        // inner right edge.
        c.method_27535(field_22793, th, px + panelW - 14 - field_22793.method_27525(th), py + 26, 0xFFFFFF)

        val list = ClientBannerConfig.pity
        // Created once and reused on every later frame, so scroll state persists while the screen
        // is open.
        val r = rl ?: RowList(rowH, visibleRows).also { rl = it }
        GameUi.well(c, listX - 2, listY - 2, listW + 4, visibleRows * rowH + 4)
        r.draw(c, list.size, listX, listY, listW, listX + listW + 2, mouseX, mouseY) { idx, y, _, _ ->
            val row = list[idx]
            // A row is ready once its count reaches the threshold: with threshold 10, a count of
            // 10 draws green and 9 draws yellow.
            val ready = row.count >= threshold
            val countCol = if (ready) "§a" else "§e"
            c.method_27535(field_22793, Ui.colorize("§f${idx + 1}. ${row.player}  $countCol${row.count}§7/$threshold"),
                listX, y + 2, 0xFFFFFF)
        }
        // With an empty list, a grey line is drawn at the list's top instead of rows.
        if (list.isEmpty()) c.method_27535(field_22793, Ui.colorize("§8(ยังไม่มีข้อมูล)"), listX, listY, 0xAAAAAA)

        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    override fun method_25401(mx: Double, my: Double, hAmount: Double, vAmount: Double): Boolean {
        // Reports the scroll as handled even while rl is still null.
        rl?.scrolled(vAmount); return true
    }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        return rl?.dragged(my) == true || super.method_25403(mx, my, b, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        return rl?.released() == true || super.method_25406(mx, my, b)
    }
    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        // The list gets the first chance at a button-0 click, before the back button is tested.
        if (b == 0 && rl?.clicked(mx, my) == true) return true
        if (b == 0 && Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        return super.method_25402(mx, my, b)
    }

    override fun method_25421() = false
}
