/*
 * Shows config.announce.categories in a scrolling RowList of 7 visible rows, each 22px tall. Each
 * row shows an enabled dot, the id, the label (blank shown as "shiny") and the throttle. Edit
 * opens EssCategoryEditScreen on that same category object, and Del removes it from the list. The
 * footer's Add appends a new category and goes straight to its editor.
 */
package dev.zaltavia.client

import dev.gardaren.client.TUi
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Spawn Alerts — scrollable category list with per-row Edit/Del + Add. */
@Environment(EnvType.CLIENT)
class EssCategoryListScreen(parent: class_437?) : EssScreen("Spawn Alerts", parent) {

    override val ph = 250
    private val rowH = 22
    private val visibleRows = 7
    override val rowList = RowList(rowH, visibleRows)

    private val cfg: MAnnounce get() = EssModel.config.announce

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        val list = cfg.categories
        if (list.isEmpty()) hint(ctx, py + 34, "ยังไม่มีหมวด — กด Add เพื่อสร้าง")
        // Remembers how many hit areas existed before the rows are drawn. clipHits can then act
        // only on the row buttons, bounded by the visible band from py+28 to py+28+viewH.
        val hitFrom = hits.size
        rowList.draw(ctx, list.size, px + 14, py + 28, pw - 28 - 8, px + pw - 18,
            mouseX, mouseY) { idx, rowY, rowMouseX, rowMouseY ->
            val c = list[idx]
            GameUi.inset(ctx, px + 14, rowY, pw - 28 - 8, 18)
            val state = if (c.enabled) "§a●" else "§8●"
            val what = c.label.ifBlank { "shiny" }
            // With enabled on, id "cat2", a blank label and 30s, this reads as a green dot, "cat2
            // · shiny · 30s".
            val line = "$state §f${c.id} §8· §7$what §8· §7${c.throttleSeconds}s"
            TUi.t(ctx, field_22793, clip(line, 216), px + 14 + 4, rowY + 5, 16777215)
            button(ctx, px + 240, rowY, 44, 18, "Edit", -869372502, rowMouseX, rowMouseY) {
                class_310.method_1551().method_1507(EssCategoryEditScreen(this, c))
            }
            button(ctx, px + 288, rowY, 44, 18, "Del", -862310352, rowMouseX, rowMouseY) {
                list.remove(c)
            }
        }
        clipHits(hitFrom, py + 28, py + 28 + rowList.viewH)
        hint(ctx, py + ph - 34, "throttle = เว้นอย่างน้อยกี่วินาทีก่อนประกาศหมวดเดิมซ้ำ")
    }

    override fun footerExtras(ctx: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int): Int {
        button(ctx, x, y, 54, 16, "Add", -870352323, mouseX, mouseY) {
            val c = MCategory().apply {
                // The id comes from the list size, so with two categories the new one is "cat3".
                id = "cat${cfg.categories.size + 1}"
                message = "§f{species} §7โผล่ที่ §f{x} {y} {z} §7({dimension})"
            }
            cfg.categories.add(c)
            class_310.method_1551().method_1507(EssCategoryEditScreen(this, c))
        }
        // Returns the next free x: the 54px button plus a 4px gap.
        return x + 58
    }
}
