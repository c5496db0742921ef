/*
 * Lists EssModel.config.announce.schedules with one row per schedule, showing an on/off dot, id,
 * interval and a countdown to the next fire, plus Edit, Test and Del buttons. Edit and the footer
 * Add both open EssScheduleEditScreen on the same MSchedule object held in the list, so edits
 * there change the list entry directly. Test sends the action "announce:<id>" through EssPackets.
 */
package dev.zaltavia.client

import dev.zaltavia.client.net.EssPackets
import dev.gardaren.client.TUi
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** All scheduled announcements. Editing one opens the detail screen. */
@Environment(EnvType.CLIENT)
class EssScheduleListScreen(parent: class_437?) : EssScreen("Schedules", parent) {
    override val ph = 250
    private val rowH = 22
    private val visibleRows = 7
    override val rowList = RowList(rowH, visibleRows)
    /**
     * A getter, so each use re-reads EssModel.config rather than holding an old announce object.
     */
    private val cfg get() = EssModel.config.announce

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        val list = cfg.schedules
        if (list.isEmpty()) hint(ctx, py + 34, "ยังไม่มีรายการ — กด Add เพื่อสร้างอันแรก")

        val hitFrom = hits.size
        rowList.draw(ctx, list.size, px + 14, py + 28, pw - 28 - 8, px + pw - 18, mouseX, mouseY) { idx, y, mx, my ->
            val e = list[idx]
            GameUi.inset(ctx, px + 14, y, pw - 28 - 8, 18)
            val state = if (e.enabled) "§a●" else "§8●"
            // Countdown to this entry's next fire.
            val left = EssModel.secondsUntilNextFire(e.intervalMinutes)
            // Seconds become m:ss, e.g. left = 125 gives 2:05. Disabled entries show grey text
            // instead of a time.
            val countdown = if (e.enabled) "§7อีก §f" + (left / 60) + ":" + (left % 60).toString().padStart(2, '0') else "§8ปิดอยู่"
            val line = "$state §f${e.id} §8· §7ทุก §f${e.intervalMinutes}m §8· $countdown"
            // Text starts at px + 18 and is clipped to 168 px, ending at px + 186, before the Edit
            // button at px + 192.
            TUi.t(ctx, field_22793, clip(line, 168), px + 14 + 4, y + 5, 0xFFFFFF)
            button(ctx, px + 192, y, 44, 18, "Edit", -869372502, mx, my) {
                class_310.method_1551().method_1507(EssScheduleEditScreen(this, e))
            }
            button(ctx, px + 240, y, 44, 18, "Test", -868599214, mx, my) {
                EssPackets.action("announce:${e.id}")
            }
            button(ctx, px + 288, y, 44, 18, "Del", -862310352, mx, my) { list.remove(e) }
        }
        clipHits(hitFrom, py + 28, py + 28 + rowList.viewH)

        hint(ctx, py + ph - 34, "Test = ส่งให้ตัวเองดูคนเดียว ไม่กวนคนอื่น")
    }

    override fun footerExtras(ctx: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int): Int {
        var bx = x
        button(ctx, bx, y, 54, 16, "Add", -870352323, mouseX, mouseY) {
            // The id is numbered from the list size, e.g. with 2 schedules the new one is
            // "entry3".
            val e = MSchedule().apply { id = "entry${cfg.schedules.size + 1}"; messages = mutableListOf("§6[Skyhaven] §fข้อความใหม่") }
            cfg.schedules.add(e); class_310.method_1551().method_1507(EssScheduleEditScreen(this, e))
        }
        // 54 px for the button plus a 4 px gap; the returned x is where the caller may place the
        // next item.
        bx += 58
        return bx
    }
}
