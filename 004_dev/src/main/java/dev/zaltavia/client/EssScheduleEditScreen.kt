/*
 * Edits one MSchedule in place: method_25426 builds text fields for the id and the selected
 * message, and each content frame copies their text back into the entry, so there is no save step.
 * The copy-back runs at the top of the frame, before any Add, Del or row click can move
 * `selected`, so typed text lands on the message it was loaded from. Add, Del and row clicks then
 * change `selected` and reload fMsg with that message.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Edit one scheduled announcement: interval, random mode, and an editable message list. */
@Environment(EnvType.CLIENT)
class EssScheduleEditScreen(parent: class_437?, private val entry: MSchedule) :
    EssScreen("Schedule", parent) {
    override val ph = 278

    private val rowH = 15
    private val visibleRows = 4
    override val rowList = RowList(rowH, visibleRows)

    private lateinit var fId: TField
    private lateinit var fMsg: TField
    private var selected = 0

    override fun method_25426() {
        super.method_25426()
        // method_25426 runs again on resize, so clearing first stops a second set of fields from
        // stacking up.
        fields.clear()
        fId = field(px + 150, py + 28, 150, entry.id, "id", 32)
        // With an empty list the upper bound is (0 - 1).coerceAtLeast(0) = 0, so selected becomes
        // 0 and fMsg starts as "".
        selected = selected.coerceIn(0, (entry.messages.size - 1).coerceAtLeast(0))
        fMsg = field(px + 14, py + 204, pw - 28,
            entry.messages.getOrElse(selected) { "" }, "ข้อความที่จะประกาศ")
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Save field edits into the entry as they happen (no explicit save needed).
        entry.id = fId.text.ifBlank { "entry" }
        // With no messages there is nowhere to store fMsg's text, so it is dropped.
        if (entry.messages.isNotEmpty() && selected in entry.messages.indices) entry.messages[selected] = fMsg.text

        var y = py + 28
        label(ctx, y, "ID"); y += 22
        label(ctx, y, "Enabled")
        toggle(ctx, y, entry.enabled, mouseX, mouseY) { entry.enabled = it }; y += 22
        label(ctx, y, "Every")
        // The interval moves one minute per click, with bounds 1 and 720 passed to stepInt.
        stepper(ctx, y, "${entry.intervalMinutes}m", mouseX, mouseY,
            { entry.intervalMinutes = stepInt(entry.intervalMinutes, -1, 1, 720) },
            { entry.intervalMinutes = stepInt(entry.intervalMinutes, +1, 1, 720) })
        y += 22
        label(ctx, y, "Random order")
        toggle(ctx, y, entry.random, mouseX, mouseY) { entry.random = it }

        // Message list (click a row to select; edit field below).
        hint(ctx, py + 116, "ข้อความ / messages (${entry.messages.size}) — คลิกเพื่อเลือกมาแก้ด้านล่าง")
        button(ctx, px + pw - 78, py + 112, 30, 14, "Add", -870352323, mouseX, mouseY) {
            // The new message is selected, e.g. with 3 messages it gets index 3.
            entry.messages.add("§fNew Message"); selected = entry.messages.size - 1
            fMsg.text = entry.messages[selected]
        }
        button(ctx, px + pw - 44, py + 112, 30, 14, "Del", -862310352, mouseX, mouseY) {
            if (entry.messages.isNotEmpty() && selected in entry.messages.indices) {
                // Selection moves to the previous row; deleting index 0 keeps 0, which now holds
                // the old index 1. Deleting the last message leaves 0 and an empty field.
                entry.messages.removeAt(selected); selected = (selected - 1).coerceAtLeast(0)
                fMsg.text = entry.messages.getOrElse(selected) { "" }
            }
        }
        val listY = py + 130
        // The list width is the panel minus the 14 px margins on both sides and a further 8 px.
        val lw = pw - 28 - 8
        GameUi.well(ctx, px + 14 - 1, listY - 1, lw + 2, rowList.viewH + 2)
        // Hits added from here on belong to list rows, so clipHits can bound just those to the
        // visible list area.
        val hitFrom = hits.size
        rowList.draw(ctx, entry.messages.size, px + 14, listY, lw, px + pw - 14 - 4, mouseX, mouseY) { idx, ry, mx, my ->
            val hov = mx >= px + 14 && mx < px + 14 + lw && my >= ry && my < ry + rowH
            // A selected or hovered row gets a dark fill plus a 2 px accent stripe on its left
            // edge.
            if (idx == selected || hov) {
                ctx.method_25294(px + 14, ry, px + 14 + lw, ry + rowH, 0xFF27272C.toInt())
                ctx.method_25294(px + 14, ry, px + 14 + 2, ry + rowH, 0xFFF2C94C.toInt())
            }
            TUi.t(ctx, field_22793, "§8${idx + 1}. §r${clip(entry.messages[idx], lw - 20)}", px + 14 + 5, ry + 3, 0xFFFFFF)
            hits += Hit(px + 14, ry, lw, rowH) { selected = idx; fMsg.text = entry.messages[idx] }
        }
        clipHits(hitFrom, listY, listY + rowList.viewH)

        hint(ctx, py + 194, "แก้ข้อความที่เลือก / edit selected")
        colorBar(ctx, py + 238, mouseX, mouseY)
    }
}
