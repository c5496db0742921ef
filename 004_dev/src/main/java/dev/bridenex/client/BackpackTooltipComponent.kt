/*
 * Builds a tooltip section from the non-empty stacks in backpack-storage slots of the player's
 * current menu, read once when the object is constructed, plus summary text from
 * BackpackClientFlags. The stack count sets the grid size: at most nine columns, with rows rounded
 * up. The height and width reports use the same cell size that drawing uses. Drawing places the
 * header, page line, grid (or an empty marker) and hint top to bottom, at fixed offsets that the
 * height sum matches.
 */
package dev.bridenex.client

import dev.bridenex.BackpackClientFlags
import dev.bridenex.BackpackStorage
import dev.bridenex.BackpackTooltipData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5684
import kotlin.math.ceil

/**
 * Renders the backpack slots of the open menu inline as a grid of small item
 * icons, below a header line (slots/cap/used) and a page line, and above a
 * one-line hint.
 */
@Environment(EnvType.CLIENT)
class BackpackTooltipComponent(data: BackpackTooltipData) : class_5684 {
    /**
     * This must stay above cols and rows, because Kotlin runs property initializers in declaration
     * order and both of them read this list.
     */
    private val stacks: List<class_1799> = currentPageStacks()
    private val cols = if (stacks.isEmpty()) 1 else minOf(9, stacks.size)
    /**
     * Rows hold nine stacks, rounded up: 20 stacks give 3 rows and 9 columns.
     */
    private val rows = if (stacks.isEmpty()) 0 else ceil(stacks.size.toDouble() / 9).toInt()

    private val header: class_2561 = class_2561.method_43470(
        "§7ช่อง §e${BackpackClientFlags.slots}§7/§e${BackpackClientFlags.cap}" +
            "  §7ใช้ §e${BackpackClientFlags.used}" +
            (if (BackpackClientFlags.stuck > 0) "  §6ค้าง ${BackpackClientFlags.stuck}" else "")
    )

    private val pageLine: class_2561 = class_2561.method_43470(
        if (BackpackClientFlags.page == 4) "§6หน้า Premium"
        else "§7หน้า §e${BackpackClientFlags.page + 1}§7/§e${BackpackClientFlags.unlockedPages()}"
    )

    private val hint: class_2561 = class_2561.method_43470("§7กด §eB§7 เพื่อเปิดกระเป๋า")

    private fun currentPageStacks(): List<class_1799> {
        val player = class_310.method_1551().field_1724 ?: return emptyList()
        val menu = player.field_7512 ?: player.field_7498
        val out = ArrayList<class_1799>()
        for (slot in menu.field_7761) {
            if (slot.field_7871 is BackpackStorage) {
                val st = slot.method_7677()
                if (!st.method_7960()) out.add(st)
            }
        }
        return out
    }

    private val scale = 0.6f
    private val cell = 11
    /**
     * Centres the 9.6 px scaled icon in the 11 px cell: (11 - 9.6) / 2 = 0.7.
     */
    private val iconOff = (cell - 16f * scale) / 2f

    private val gridHeight get() = if (stacks.isEmpty()) 10 else rows * cell

    /**
     * The 22 covers the header and page lines, and the 15 covers the 5 px gap plus the hint; 3
     * rows give 22 + 33 + 15 = 70.
     */
    override fun method_32661(): Int = 22 + gridHeight + 15

    override fun method_32664(font: class_327): Int = maxOf(
        cols * cell,
        font.method_27525(header),
        font.method_27525(pageLine),
        font.method_27525(hint)
    )

    override fun method_32666(font: class_327, x: Int, y: Int, g: class_332) {
        g.method_51439(font, header, x, y, 0xFFFFFF, false)
        g.method_51439(font, pageLine, x, y + 11, 0xFFFFFF, false)
        val gridY = y + 22
        if (stacks.isEmpty()) {
            g.method_51439(font, class_2561.method_43470("§8(ว่าง)"), x, gridY, 0xAAAAAA, false)
        } else {
            val pose = g.method_51448()
            for (i in stacks.indices) {
                val cx = x + (i % 9) * cell
                val cy = gridY + (i / 9) * cell
                // The backdrop is cell - 1 wide, so neighbouring cells keep a 1 px gap.
                g.method_25294(cx, cy, cx + cell - 1, cy + cell - 1, 0x33FFFFFF)
                pose.method_22903()
                pose.method_22904((cx + iconOff).toDouble(), (cy + iconOff).toDouble(), 0.0)
                pose.method_22905(scale, scale, 1f)
                g.method_51427(stacks[i], 0, 0)
                g.method_51431(font, stacks[i], 0, 0)
                pose.method_22909()
            }
        }
        g.method_51439(font, hint, x, gridY + gridHeight + 5, 0xFFFFFF, false)
    }
}
