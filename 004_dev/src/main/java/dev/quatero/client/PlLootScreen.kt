/*
 * Shows and edits the loot rows of one tier. The tier is looked up again by id in
 * PlClientState.editTiers on every call, so rows follow whatever that list currently holds. Edits
 * never touch the row objects on screen: each one is sent as a JSON command through
 * PlClientState.send. drawBody draws the header, clips the list area, lays rows out from listTop
 * minus the smoothed scroll offset and draws only the rows that overlap the view. The scrollbar is
 * drawn after the clip is removed, and the mouse wheel and thumb drags both feed the same smooth
 * scroller.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Loot-item list for one tier. Each row shows the item icon (from [PlClientState.stackOf]), its count
 * range + weight as `-`/`+` steppers (sent through [PlClientState.send]), and an `Always`/`Random`
 * toggle. `Add From Bag` pushes [PlPickerScreen]; rows scroll via the wheel / dragging the scrollbar thumb.
 */
@Environment(EnvType.CLIENT)
class PlLootScreen(parent: class_437?, private val tierId: String) : PlBaseScreen("Loot", parent) {
    private var scroll = 0
    private val rowH = 32 // icon row + a gap + the control row

    /**
     * Returns null once the tier is no longer in editTiers; drawBody then prints a message and
     * stops.
     */
    private fun tier() = PlClientState.editTiers.firstOrNull { it.id == tierId }
    override fun panelWidth() = 420
    /**
     * The header plus the rows, never less than one row, capped at the available height; for
     * example, three rows give 16 + 96 = 112.
     */
    override fun contentHeight() = (HEAD_H + ((tier()?.loot?.size ?: 0) * rowH).coerceAtLeast(rowH)).coerceAtMost(availableContentH())

    /**
     * Only the ids are escaped; field and value are placed raw, so callers pass JSON literals such
     * as numbers or true/false.
     */
    private fun set(lootId: String, field: String, value: String) =
        PlClientState.send("loot_set", """{"tier":"${PlTierListScreen.escape(tierId)}","id":"${PlTierListScreen.escape(lootId)}","field":"$field","v":$value}""")

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val t = tier()
        if (t == null) { context.method_51433(field_22793, "§cระดับนี้ถูกลบไปแล้ว", contentLeft, contentTop, 0xFFFFFF, false); return }

        // The chance pool holds only non-guaranteed rows with positive weight, and the 0.0001
        // floor avoids dividing by zero when it is empty.
        val pool = t.loot.filter { !it.guaranteed && it.weight > 0 }
        val poolTotal = pool.sumOf { it.weight }.coerceAtLeast(0.0001)
        // Header: the drop-count range and how many items are guaranteed.
        val hint = "§7สุ่ม §f${t.rollsMin}-${t.rollsMax} §7ชิ้นต่อกล่อง §8·  §7ของที่ออกแน่นอน §f${t.loot.count { it.guaranteed }} §7รายการ"
        context.method_51433(field_22793, PlUi.trimW(hint, contentW - 8), contentLeft, contentTop + 3, 0xC8C8CC, false)

        val listTop = contentTop + HEAD_H
        val viewH = (contentBottom - listTop).coerceAtLeast(rowH)
        val contentH = t.loot.size * rowH
        // The scroll limit is the list overflow, or 0 when every row fits.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))
        PlUi.drawWell(context, contentLeft, listTop, contentW, viewH)
        if (t.loot.isEmpty())
            context.method_51433(field_22793, "§eยังไม่มีของ — ระดับนี้จะไม่เกิดจนกว่าจะใส่ของ", contentLeft + 6, PlUi.centerY(listTop, viewH), 0xC8C8CC, false)
        // Leave room for the scrollbar so the Remove [x] button does not collide with its drag zone.
        val barX = contentRight - 4
        context.method_44379(contentLeft, listTop, contentRight, contentBottom)
        // The clip bounds are copied into clipTop/clipBottom while the list is drawn and reset to
        // unbounded after it.
        clipTop = listTop; clipBottom = contentBottom
        var y = listTop - scroll
        t.loot.forEachIndexed { idx, l ->
            if (y + rowH > listTop && y < contentBottom) {
                // The background is clamped to the list area and stops short of the scrollbar,
                // alternating shades by index.
                context.method_25294(contentLeft, y.coerceAtLeast(listTop), barX - 2, (y + rowH).coerceAtMost(contentBottom), if (idx % 2 == 0) 0x33000000 else 0x22000000)
                val stack = PlClientState.stackOf(l.itemSnbt)
                PlUi.drawItemCell(context, stack, contentLeft + 4, y + 3)
                button(context, barX - 20, y + 3, 16, 14, mouseX, mouseY, 0xCCC0303E.toInt(), "§c✖") {
                    PlClientState.send("loot_del", """{"tier":"${PlTierListScreen.escape(tierId)}","id":"${PlTierListScreen.escape(l.id)}"}""")
                    setStatus("§eลบ ${l.display}")
                }

                // Name on the first line, the control groups on the second.
                val nameZone = barX - 24 - (contentLeft + 26)
                // Uses the item stack's own name when the row has no display text.
                val label = if (l.display.isBlank()) stack.method_7964().string else l.display
                context.method_51433(field_22793, PlUi.trimW("§f$label", nameZone), contentLeft + 26, y + 4, 0xFFFFFF, false)
                val cy = y + 17
                var cx = contentLeft + 26
                cx += stepper(context, cx, cy, mouseX, mouseY, "Count", "${l.min}-${l.max}",
                    { // lower max toward min; once they meet, lower both
                        // Minus lowers max first, so 2-5 becomes 2-4; at 3-3 both drop to 2-2; at
                        // 1-1 nothing is sent. Plus only raises max.
                        if (l.max > l.min) set(l.id, "max", (l.max - 1).toString())
                        else if (l.min > 1) { set(l.id, "min", (l.min - 1).toString()); set(l.id, "max", (l.min - 1).toString()) }
                    },
                    { set(l.id, "max", (l.max + 1).toString()) })
                cx += 6
                if (l.guaranteed) {
                    context.method_51433(field_22793, "§aออกแน่นอน", cx, PlUi.centerY(cy, 12), 0xFFFFFF, false); cx += PlUi.width("§aออกแน่นอน") + 6
                } else {
                    // Share of the pool; weights 3 and 1 give 75.0% and 25.0%.
                    val pct = l.weight / poolTotal * 100
                    cx += stepper(context, cx, cy, mouseX, mouseY, "Weight", "${PlUi.num(l.weight)} §7(${"%.1f".format(pct)}%)",
                        { set(l.id, "weight", PlUi.num((l.weight - 1.0).coerceAtLeast(0.0))) },
                        { set(l.id, "weight", PlUi.num(l.weight + 1.0)) })
                    cx += 6
                }
                // Flag last, only drawn when it fits before the Remove button.
                val toggleW = 54
                // The toggle is right-aligned 24 px left of the scrollbar and is skipped when the
                // controls already reach that point.
                if (cx + toggleW < barX - 24)
                    toggle(context, barX - 24 - toggleW, cy, toggleW, 12, mouseX, mouseY, l.guaranteed, if (l.guaranteed) "Always" else "Random") { on ->
                        set(l.id, "guaranteed", on.toString())
                    }
            }
            // y advances for rows that are skipped too, so the positions of later rows stay
            // correct.
            y += rowH
        }
        // The clip must be closed before the scrollbar is drawn, or the scrollbar would be cut off
        // as well.
        context.method_44380(); clipTop = Int.MIN_VALUE; clipBottom = Int.MAX_VALUE
        scrollbar(context, barX, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }
    }

    // A compact `label  [-][value][+]` group; returns its width.
    private fun stepper(context: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int, label: String, value: String, onMinus: () -> Unit, onPlus: () -> Unit): Int {
        var cx = x
        context.method_51433(field_22793, "§7$label", cx, PlUi.centerY(y, 12), 0xC8C8CC, false); cx += PlUi.width("§7$label") + 3
        button(context, cx, y, 11, 12, mouseX, mouseY, 0xBB3A4056.toInt(), "-") { onMinus() }; cx += 13
        val vw = PlUi.width(value) + 4
        context.method_51433(field_22793, value, cx, PlUi.centerY(y, 12), 0xFFFFFF, false); cx += vw
        button(context, cx, y, 11, 12, mouseX, mouseY, 0xBB3A4056.toInt(), "+") { onPlus() }; cx += 11
        // The width is label + 3, minus button 13, value + 4, plus button 11.
        return cx - x
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // The picker gets this screen as its parent.
        button(context, contentLeft, footerY, 130, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Add From Bag") { field_22787?.method_1507(PlPickerScreen(this, tierId)) }
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
    }

    /**
     * Every wheel event is consumed by the smooth scroller.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean { smooth.wheel(vAmount); return true }

    companion object {
        /**
         * Height reserved above the list for the drop-count header.
         */
        private const val HEAD_H = 16
    }
}
