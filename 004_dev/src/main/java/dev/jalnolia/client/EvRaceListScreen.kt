/*
 * Shows, as a scrollable list, the events in EvClientState.menuEvents whose style matches this
 * screen's style. Each row shows the event's name, a state label and a style-specific detail line,
 * plus a two-click delete button. Clicking the rest of a row sends an "event" request and opens
 * the matching editor screen. Opening the screen sends "menu" to ask for a fresh list, and rows()
 * filters again on every frame, so the list follows whatever the shared state holds. The footer
 * buttons depend on the style: game styles drop Models and Display, and line styles drop Models.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * รายการสนาม แยกหน้าตามสไตล์ — แสดงเฉพาะสนามของ [style] นี้
 * คลิกแถวเพื่อเปิดหน้าตั้งค่าของสนามนั้น
 */
@Environment(EnvType.CLIENT)
class EvRaceListScreen(
    private val style: String,
    title: String,
    parent: class_437?
) : EvBaseScreen(title, parent) {

    /**
     * Overwritten each frame from smooth.tick, so it mirrors the smoothed offset rather than being
     * set directly by input.
     */
    private var scroll = 0
    private val rowH = 24

    // ยืนยันลบปุ่มเดียว 2 ขั้น: เก็บ id ของสนามที่รอยืนยัน
    private var confirm = ""

    /**
     * Filtered anew on every call, so each frame sees updates to menuEvents without any explicit
     * refresh.
     */
    private fun rows() = EvClientState.menuEvents.filter { it.style == style }

    override fun method_25426() {
        super.method_25426()
        // ขอรายการสนามล่าสุดจาก server
        EvClientState.send("menu")
    }

    override fun panelWidth() = 420
    /**
     * Height grows with the row count, counts at least one row so the empty message fits, and is
     * capped at the available space; for example, 3 rows give 14 + 72 + 6 = 92.
     */
    override fun contentHeight() = (14 + rows().size.coerceAtLeast(1) * rowH + 6).coerceAtMost(availableContentH())

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val events = rows()
        var y = contentTop + 2
        context.method_51433(field_22793,
            "§7สนามทั้งหมด §f${events.size}§7 รายการ — คลิกเพื่อตั้งค่า",
            contentLeft, y, 0xC8C8CC, false)
        y += 12

        val listTop = y
        val listBottom = contentBottom - 2
        // Floored at one row height so a very short panel still leaves a usable view.
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val contentH = events.size * rowH
        if (events.isEmpty()) {
            context.method_51433(field_22793, "§8ยังไม่มีสนาม — กด New Event ด้านล่าง", contentLeft, listTop + 8, 0x6A6A70, false)
            return
        }
        // Maximum scroll is content height minus view height, never below zero; for example, 10
        // rows (240) in a 150 view allow 90.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))

        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        val bodyW = contentW - 8
        clipped(listTop, listBottom) {
            events.forEachIndexed { i, e ->
                val ry = listTop + i * rowH - scroll
                // Rows lying fully outside the list area skip both drawing and hit testing.
                if (ry + rowH < listTop || ry > listBottom) return@forEachIndexed
                // The list-bounds check keeps a row that is scrolled partly out of view from
                // highlighting through its hidden part.
                val hovered = mouseX in contentLeft until contentLeft + bodyW && mouseY in ry until ry + rowH &&
                    mouseY >= listTop && mouseY < listBottom
                context.method_25294(contentLeft, ry, contentLeft + bodyW, ry + rowH - 2, if (hovered) 0x55253040 else if (i % 2 == 0) 0x33000000 else 0x22000000)

                // ปุ่มลบ: ขวาสุด กดครั้งแรกยืนยัน → ครั้งที่สองลบจริง
                var right = contentLeft + bodyW - 2
                // right moves leftward as each element takes space from the row's right edge, so
                // the state text and the name use only what is left.
                val delW = 18; val delX = right - delW; right -= delW + 4
                // ลบไม่ได้ขณะสนามกำลังทำงาน
                val deleting = confirm == e.id
                button(context, delX, ry + 3, delW, 16, mouseX, mouseY,
                    if (deleting) 0xCCC0303E.toInt() else 0xBB3A4056.toInt(),
                    if (deleting) "!" else "\u2716", enabled = !e.running) {
                    // Only one event can wait for confirmation at a time; clicking another row's
                    // button moves confirm there, and the button is disabled while the event runs.
                    if (deleting) { EvClientState.simple("event_del", "id" to e.id); confirm = ""; status = "§eลบ '${e.name}' แล้ว" }
                    else { confirm = e.id; status = "§cกด ✖ อีกครั้งเพื่อลบ '${e.name}'" }
                }

                // สถานะ + รายละเอียด
                val hunt = EvStyle.isGame(e.style)
                // Priority: running first, then off, then a non-blank refuse reason, otherwise
                // ready.
                val state = if (e.running) if (hunt) "§aกำลังเล่น" else "§aกำลังแข่ง"
                            else if (e.off) "§8ปิดอยู่" else if (e.refuse.isNotBlank()) "§e${e.refuse}" else "§aพร้อม"
                // Capped to a third of the row so a long refuse reason cannot push the name off.
                val stW = EvUi.width(state).coerceAtMost(bodyW / 3)
                val stX = right - stW
                right = stX - 6
                context.method_51433(field_22793, EvUi.trimW(state, stW), stX, ry + 4, 0xFFFFFF, false)

                val sub = when {
                    EvStyle.isTeam(e.style) -> "§7Random Team Battle · 3 ทีมสี"
                    hunt -> "§7จุดเกิดทีมซ่อน §f${e.grid}"
                    else -> "§7${EvStyle.cpWord(e.style)} §f${e.rings} §8· §7กริด §f${e.grid}"
                }
                context.method_51433(field_22793, EvUi.trimW(sub, right - contentLeft - 8), contentLeft + 6, ry + 14, 0xC8C8CC, false)

                // ชื่อ (บรรทัดบน)
                val nameW = (right - contentLeft - 8).coerceAtLeast(20)
                context.method_51433(field_22793, EvUi.trimW("§f${e.name}", nameW), contentLeft + 6, ry + 4, 0xFFFFFF, false)

                // Hit area ends 4 px left of the delete button so a delete click does not also
                // open the row; opening clears any pending delete.
                rowHit(contentLeft, ry, delX - 4 - contentLeft, rowH - 2, listTop, listBottom) {
                    confirm = ""
                    EvClientState.simple("event", "id" to e.id)
                    // Team is checked before game, and everything else gets the generic event
                    // screen.
                    field_22787?.method_1507(when {
                        // team เปิดหน้าแบบ team
                        EvStyle.isTeam(e.style) -> EvTeamScreen(e.id, this)
                        // game เปิดหน้า hunt
                        hunt -> EvHuntScreen(e.id, this)
                        else -> EvEventScreen(e.id, this)
                    })
                }
            }
        }
        context.method_44380()
        // Dragging the scrollbar goes through smooth.drag so it stays in step with wheel
        // scrolling.
        scrollbar(context, contentLeft + bodyW + 2, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        var right = contentRight
        val gap = 4
        val hunt = EvStyle.isGame(style)
        if (!EvStyle.usesLines(style) && !hunt) {
            val modelsW = 74
            button(context, right - modelsW, footerY, modelsW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Models") {
                field_22787?.method_1507(EvModelScreen(this))
            }
            right -= modelsW + gap
        }
        // โหมดเกมไม่มีปุ่ม Display
        if (!hunt) {
            val dispW = 74
            button(context, right - dispW, footerY, dispW, 18, mouseX, mouseY, 0xCC7A38C6.toInt(), "Display") {
                field_22787?.method_1507(EvDisplayScreen(this))
            }
            right -= dispW + gap
        }
        val annW = 80
        button(context, right - annW, footerY, annW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Announce") {
            field_22787?.method_1507(EvAnnounceScreen(this))
        }
        right -= annW + gap
        val newW = 100
        // New is drawn only when space remains left of the other footer buttons.
        if (right - newW > contentLeft) {
            button(context, contentLeft, footerY, newW, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), if (hunt) "+ New Arena" else "+ New Event") {
                field_22787?.method_1507(EvNewScreen(this, style))
            }
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // Wheel input is scaled by rowH/16; one notch with rowH 24 passes 1.5 to smooth.wheel.
        smooth.wheel(vAmount * rowH / 16.0); return true
    }
}
