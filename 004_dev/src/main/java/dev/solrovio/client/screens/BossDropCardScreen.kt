/*
 * Shows the item drops of one boss history entry in a centred panel: the player's name, the date,
 * rank and damage go above a scrollable row list, and a Back button sits below. Initialisation
 * computes every position that drawing and click handling later read. The RowList is built on
 * first draw, so it takes the row count computed during initialisation. Wheel, drag and row clicks
 * go to that list, while Back and closing both return to the parent screen.
 */
package dev.solrovio.client.screens

import dev.solrovio.config.HistoryEntry
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Drop list for one boss history entry. */
@Environment(EnvType.CLIENT)
class BossDropCardScreen(
    private val parent: class_437,
    private val entry: HistoryEntry,
    private val dateStr: String,
) : class_437(class_2561.method_43470("Drops")), UiAutoScale {

    /**
     * Asks the auto-scaler for the panel size plus an 8-pixel margin on each side.
     */
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    private val panelW = 280
    private val panelH = 230
    private val rowH = 14
    private var px = 0; private var py = 0
    private var listX = 0; private var listY = 0; private var listW = 0; private var visibleRows = 0
    private var scroll = 0
    private var bBack = IntArray(4)
    /**
     * Built on first access, which fixes visibleRows at that moment, so initialisation must run
     * before the first draw; later re-layouts keep the count it was built with.
     */
    private val rl: RowList by lazy { RowList(rowH, visibleRows) }

    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        listX = px + 16
        listY = py + 56
        listW = panelW - 32 - 6
        // Space between header and footer divided by row height: (230 - 56 - 36) / 14 = 138 / 14 =
        // 9 rows, with the remainder dropped.
        visibleRows = ((panelH - 56 - 36) / rowH).toInt()
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        this.method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§f" + Ui.trimEllipsis(field_22793, entry.playerName, 200)), px + panelW / 2, py + 12, 0xFFFFFF)

        // Each of the top three ranks gets its own colour code; any other rank shows its number in
        // white.
        val medal = when (entry.rank) {
            1 -> "§e#1"; 2 -> "§7#2"; 3 -> "§6#3"; else -> "§f#${entry.rank}"
        }
        c.method_27534(field_22793, Ui.colorize("§7${dateStr}  $medal  §c${entry.damage} dmg"), px + panelW / 2, py + 28, 0xFFFFFF)
        c.method_27535(field_22793, Ui.colorize("§7Drops:"), listX, py + 44, 0xAAAAAA)

        val items = entry.items
        rl.draw(c, items.size, listX, listY, listW, listX + listW + 2, mouseX, mouseY) { i, ry, mx, my ->
            GameUi.inset(c, listX, ry, listW, rowH - 2)
            c.method_27535(field_22793, Ui.colorize("§f• " + Ui.trimEllipsis(field_22793, items[i], listW - 12)), listX + 5, ry + 2, 0xFFFFFF)
        }
        // Drawn over the empty list so an entry without items still shows a line of text.
        if (items.isEmpty()) c.method_27535(field_22793, Ui.colorize("§8(no drops this round)"), listX + 4, listY + 2, 0xAAAAAA)

        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    /** Mouse wheel and drag-to-scroll are delegated to the shared RowList. */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { rl.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        rl.dragged(my) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        rl.released() || super.method_25406(mx, my, b)

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        // The list gets the first chance at a left click; a click it claims never reaches the Back
        // button.
        if (b == 0 && rl.clicked(mx, my)) return true
        if (b == 0 && Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        return super.method_25402(mx, my, b)
    }

    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421(): Boolean = false
}
