/*
 * Draws the operator-only list of AFK zones from AzClientState: a header with the total and broken
 * zone counts, one clickable row per zone with its problems listed beneath, and footer buttons for
 * Done, Settings and creating a zone. contentHeight and drawBody must give each zone the same
 * height, rowH plus 11 pixels per problem, so the scroll extent matches what is drawn. Deleting
 * takes two clicks: the first arms a zone id for 3000 ms through armedId and armedUntil, and a
 * second click while it is armed sends "zone_del".
 */
package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * รายการ AFK Zone ทั้งหมด (op เท่านั้น) — แสดงปัญหาของแต่ละโซนใต้แถว
 */
@Environment(EnvType.CLIENT)
class AzScreen(parent: class_437?) : AzBaseScreen("AFK Zone", parent) {

    private val rowH = 30
    private val headH = 20
    /**
     * Only one zone can be armed at a time, because arming another zone replaces the id. armed()
     * is true only for that id until armedUntil, so the arming lapses without any reset.
     */
    private var armedId = ""     // ต้องกดลบ 2 ครั้ง
    private var armedUntil = 0L
    private fun armed(id: String) = armedId == id && System.currentTimeMillis() < armedUntil

    override fun panelWidth() = 400
    /**
     * Mirrors drawBody's layout. For example, two zones with 0 and 2 problems give 20 + 30 + (30 +
     * 22) + 8 = 110. Non-ops get a fixed 40 for their single message.
     */
    override fun contentHeight(): Int {
        if (!AzClientState.isOp) return 40
        val zs = AzClientState.zones
        if (zs.isEmpty()) return headH + 30
        return headH + zs.sumOf { rowH + it.problems().size * 11 } + 8
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!AzClientState.isOp) {
            context.method_51433(field_22793, "§7จอนี้สำหรับแอดมินเท่านั้น", contentLeft, contentTop + 6, 0xA8B0C0, false)
            return
        }
        val zs = AzClientState.zones
        val w = contentW - 12
        var y = bodyTop
        // หัวรายการ: จำนวนโซนทั้งหมด + จำนวนโซนที่ยังใช้งานไม่ได้
        val broken = zs.count { it.problems().isNotEmpty() }
        val head = if (broken > 0) "§7โซนทั้งหมด §f${zs.size} §8· §cยังใช้งานไม่ได้ $broken โซน"
        else "§7โซนทั้งหมด §f${zs.size}"
        context.method_51433(field_22793, AzUi.trimW(head, w), contentLeft, y + 5, 0xA8B0C0, false)
        context.method_25294(contentLeft, y + headH - 3, contentLeft + w, y + headH - 2, 0x33FFFFFF)
        y += headH
        if (zs.isEmpty()) {
            context.method_51433(field_22793, "§8ยังไม่มีโซน — กด + New Zone เพื่อสร้าง", contentLeft, y + 8, 0x808080, false)
            return
        }
        for (z in zs) {
            drawZoneRow(context, mouseX, mouseY, z, contentLeft, y, w)
            // Advances by the same amount contentHeight adds per zone; otherwise the rows drift
            // out of the scroll range.
            y += rowH + z.problems().size * 11
        }
    }

    private fun drawZoneRow(context: class_332, mouseX: Int, mouseY: Int, z: AzZoneDto, x: Int, y: Int, w: Int) {
        val h = rowH - 4
        // The extra contentTop..contentBottom check stops rows that are scrolled out of the
        // visible content from showing a hover.
        val hovered = mouseX in x until x + w && mouseY in y until y + h && mouseY in contentTop until contentBottom
        context.method_25294(x, y, x + w, y + h, if (hovered) 0x55253040 else 0x33000000)
        val isArmed = armed(z.id)
        // When armed, the button widens from 16 to 52 to fit its confirm label. delX and infoX are
        // computed from it, so the info column moves left too.
        val delW = if (isArmed) 52 else 16
        val delX = x + w - delW - 2
        val infoW = 130
        val infoX = delX - infoW - 4
        // ชื่อ + มิติ ชิดซ้าย
        val tag = if (z.disabled) "§8[ปิด] " else ""
        // The name gets whatever space is left of the info column, but never less than 20.
        val nameW = (infoX - x - 8).coerceAtLeast(20)
        context.method_51433(field_22793, AzUi.trimW(tag + "§f" + z.name, nameW), x + 4, AzUi.centerY(y, h, 2), 0xFFFFFF, false)
        // Shows only the part of dim after the first ':'. A dim without ':' is shown whole.
        context.method_51433(field_22793, AzUi.trimW("§8" + z.dim.substringAfter(':'), nameW), x + 4, AzUi.centerY(y, h, 2) + 11, 0x808080, false)
        // info 2 บรรทัดกลาง (ก่อนปุ่มลบ): "N ช่อง · เวลา" / "x คนอยู่ในโซน" — ไม่ทับปุ่ม
        val cellText = if (z.cells > 0) "§7${z.cells} ช่อง" else "§c0 ช่อง"
        val info = "$cellText §8· §7${AzUi.clock(z.periodSeconds.toLong())}"
        context.method_51433(field_22793, AzUi.trimW(info, infoW), infoX, AzUi.centerY(y, h, 2), 0xA8B0C0, false)
        val inside = if (z.inside > 0) "§a${z.inside} คนอยู่ในโซน" else "§8ไม่มีคนอยู่"
        context.method_51433(field_22793, AzUi.trimW(inside, infoW), infoX, AzUi.centerY(y, h, 2) + 11, 0x808080, false)
        // The row's click area ends before the delete button's width plus a 6-pixel gap.
        hit(x, y, w - delW - 6, h) { field_22787?.method_1507(AzZoneScreen(this, z.id)) }
        // ปุ่มลบ — กดครั้งแรกเพื่อยืนยัน กดซ้ำภายใน 3 วิเพื่อลบจริง
        button(context, delX, y + 6, delW, h - 12, mouseX, mouseY,
            0xCCC0303E.toInt(),
            if (isArmed) "ลบจริง?" else "§c✖") {
            if (isArmed) {
                // Clearing armedId first means any later click must arm the zone again before it
                // deletes.
                armedId = ""
                AzClientState.simple("zone_del", "id" to z.id)
                status = "§7ลบโซน ${z.name} แล้ว"
            } else {
                armedId = z.id; armedUntil = System.currentTimeMillis() + 3000
                status = "§eกดอีกครั้งใน 3 วิเพื่อลบ ${z.name} §7— พื้นที่ที่ระบายไว้จะหายทั้งหมด"
            }
        }
        // problems แสดงเป็นบรรทัดใต้แถว
        var ly = y + h
        for (p in z.problems()) {
            context.method_51433(field_22793, AzUi.trimW("§c⚠ §r$p", w - 8), x + 8, ly + 1, 0xFFFFFF, false)
            ly += 11
        }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val y = footerY
        // ปุ่มเรียงจากขวา: Done แล้ว Settings; + New Zone ชิดซ้าย
        var right = contentRight
        val doneW = 80
        button(context, right - doneW, y, doneW, 18, mouseX, mouseY,
            0xEE3478D8.toInt(), "Done") { back() }
        // Buttons are laid out from right to left. Settings appears only if its left edge stays
        // right of contentLeft.
        right -= doneW + 6
        val setW = 90
        if (right - setW > contentLeft) {
            button(context, right - setW, y, setW, 18, mouseX, mouseY,
                0xAA22324E.toInt(), "Settings") {
                field_22787?.method_1507(AzSettingsScreen(this))
            }
            right -= setW + 6
        }
        val newW = 100
        // + New Zone is drawn at contentLeft, but only when the space left after the right-hand
        // buttons is wider than newW.
        if (AzClientState.isOp && right - newW > contentLeft) {
            button(context, contentLeft, y, newW, 18, mouseX, mouseY,
                0xCC1EA64C.toInt(), "+ New Zone") {
                AzClientState.simple("zone_new", "name" to "AFK Zone")
                status = "§aสร้างโซนใหม่แล้ว — กดเข้าไปตั้งค่าและระบายพื้นที่"
            }
        }
    }
}
