/*
 * Lists every world name in PlClientState.worlds as a scrollable row and matches each one by name
 * against the rules in PlClientState.dims. A row with a rule gets Edit, Active/Paused and delete
 * controls, and a row without one gets Enable. Each control sends a JSON command through
 * PlClientState.send with the escaped dim name, and most also set a status line. Scrolling goes
 * through the inherited smooth helper. The mouse wheel feeds it, scrollbar dragging feeds it, and
 * drawBody ticks it each frame to read the current offset.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * รายการมิติ — เปิด พัก หรือเอากฎการเกิดกล่องของแต่ละมิติออก
 */
@Environment(EnvType.CLIENT)
class PlDimListScreen(parent: class_437?) : PlBaseScreen("Dimensions", parent) {

    private val rowH = 26
    private var scroll = 0

    override fun panelWidth() = 430
    /**
     * Reserves at least one row, so the empty-list message has room, and caps the height at the
     * available space, so longer lists scroll. For example, 10 worlds need 260 px before the cap.
     */
    override fun contentHeight(): Int {
        val n = PlClientState.worlds.size.coerceAtLeast(1)
        return (n * rowH).coerceAtMost(availableContentH())
    }

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val worlds = PlClientState.worlds
        val viewH = contentBottom - contentTop
        // The maximum scroll is the full list height minus the visible height, floored at 0. For
        // example, 10 rows (260 px) in a 200 px view allow 60 px of scroll, and a list that fits
        // allows none.
        scroll = smooth.tick((worlds.size * rowH - viewH).coerceAtLeast(0))
        PlUi.drawWell(ctx, contentLeft, contentTop, contentW, viewH)

        if (worlds.isEmpty()) {
            ctx.method_51433(field_22793,
                "§7ยังไม่ได้รับรายชื่อมิติจากเซิร์ฟเวอร์",
                contentLeft + 6, PlUi.centerY(contentTop, viewH), 0xC8C8CC, false)
        }

        val barX = contentRight - 4
        var y = contentTop - scroll
        worlds.forEachIndexed { i, dim ->
            if (y + rowH > contentTop && y < contentBottom) {
                ctx.method_25294(contentLeft, y.coerceAtLeast(contentTop),
                    barX - 2, (y + rowH).coerceAtMost(contentBottom),
                    if (i % 2 == 0) 0x33000000 else 0x22000000)
                val rule = PlClientState.dims.firstOrNull { it.dim == dim }

                // Controls are laid out right to left from just inside the scrollbar. Each step
                // subtracts the control's width plus a 4 px gap: Edit takes 46, the toggle 60+4
                // and delete 16+4.
                var right = barX - 4
                if (rule != null) {
                    right -= 46
                    button(ctx, right, y + 5, 46, 16, mouseX, mouseY, 0xAA22324E.toInt(),
                        "Edit") { field_22787?.method_1507(PlDimEditScreen(this, dim)) }
                    right -= 64
                    toggle(ctx, right, y + 5, 60, 16, mouseX, mouseY, !rule.off,
                        if (!rule.off) "Active" else "Paused") { on ->
                        PlClientState.send("dim_set", """{"dim":"${PlTierListScreen.escape(dim)}","field":"off","v":${!on}}""")
                    }
                    right -= 20
                    button(ctx, right, y + 5, 16, 16, mouseX, mouseY, 0xCCC0303E.toInt(),
                        "§c✖") {
                        PlClientState.send("dim_del", """{"dim":"${PlTierListScreen.escape(dim)}"}""")
                        setStatus("§eเอา $dim ออกจากระบบแล้ว")
                    }
                } else {
                    right -= 70
                    button(ctx, right, y + 5, 70, 16, mouseX, mouseY, 0xCC1EA64C.toInt(),
                        "Enable") {
                        PlClientState.send("dim_add", """{"dim":"${PlTierListScreen.escape(dim)}"}""")
                        setStatus("§aเปิด $dim แล้ว")
                    }
                }

                // The text area runs from the left padding to the leftmost control, less a 6 px
                // gap, so names and subtitles are trimmed before they reach a button.
                val zone = right - (contentLeft + 6) - 6
                val ty = PlUi.centerY(y, rowH, 2)
                ctx.method_51433(field_22793, PlUi.trimW("§f" + dim, zone),
                    contentLeft + 6, ty, 0xFFFFFF, false)
                // Picks one of three subtitles. With no rule, the dimension is shown as closed. A
                // paused rule is reported as held. An active rule shows its mode and Y range, plus
                // the count of tier multipliers when there are any.
                val sub = if (rule == null) "§8ปิดอยู่ — ไม่มีกล่องเกิดในมิตินี้"
                else if (rule.off) "§ehold ไว้ ค่าที่ตั้งไม่หาย"
                else "§7mode ${rule.mode} §8· §7Y ${rule.minY}..${rule.maxY}" +
                    if (rule.tierMul.isNotEmpty()) " §8· §7ปรับโอกาส ${rule.tierMul.size} ระดับ" else ""
                ctx.method_51433(field_22793, PlUi.trimW(sub, zone),
                    contentLeft + 6, ty + field_22793.field_2000 + 2, 0xC8C8CC, false)
            }
            y += rowH
        }
        scrollbar(ctx, barX, contentTop, viewH, worlds.size * rowH, viewH, scroll) { smooth.drag(it) }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        button(ctx, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(),
            "Done") { back() }
    }

    /**
     * Every wheel event is consumed and scrolls this list whatever the pointer position.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        smooth.wheel(v); return true
    }
}
