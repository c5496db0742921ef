/*
 * Admin screen listing the machines held in LtClientState.machines as scrollable rows, each with
 * buttons that send admin commands for that machine. drawBody culls rows to the visible window and
 * calls row for each one, and row lays out its buttons left to right. Only one row at a time can
 * be in rename mode; its key is kept in selected, and the single shared nameField is moved into
 * that row. Footer buttons send place and rescan requests or go back to the hub screen.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HTextField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class LtMachineScreen(private val hub: LtAdminScreen) : LtBaseScreen("Machines", hub) {
    private var selected = ""
    /**
     * The one text field shared by whichever row is being renamed; it is added to fields once, and
     * only its position changes after that.
     */
    private val nameField = HTextField(0, 0, 150, 15, "ชื่อเครื่อง (ไม่ใส่ก็ได้)", 40)

    init { fields += nameField }

    private val lineH get() = field_22793.field_2000 + 2
    /**
     * Two text lines plus padding and a 16px button strip; if field_2000 were 9, lineH is 11 and
     * rowH is 4+22+2+16+6 = 50.
     */
    private val rowH get() = 4 + lineH * 2 + 2 + 16 + 6

    override fun panelWidth() = 430
    /**
     * Space is kept for at least one row, so the empty-list message still has room.
     */
    override fun contentHeight(): Int = 6 + LtClientState.machines.size.coerceAtLeast(1) * rowH + 6
    override fun headerRight() = "§7${LtClientState.machines.size} เครื่อง"

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = panelX + 10; val w = panelW - 20 - 6 // -6 for scrollbar
        val top = contentTop + 4; val viewH = contentBottom - top
        val list = LtClientState.machines

        // If the selected machine is gone or nothing is selected, the selection is cleared, focus
        // is dropped and the field is parked far off-screen.
        if (selected.isBlank() || list.none { it.key == selected }) {
            selected = ""; nameField.focused = false; nameField.x = -10000; nameField.y = -10000
        }

        if (list.isEmpty()) {
            ctx.method_25300(field_22793, "§7ยังไม่มีเครื่อง §7— ยืนตรงจุดที่ต้องการแล้วกด Place Here", panelX + panelW / 2, top + 12, 0xFFFFFF)
            return
        }
        val contentH = list.size * rowH
        // Rows start above top by the scroll offset, and each row is drawn only if some part of it
        // overlaps the visible band.
        var y = top - scroll
        list.forEachIndexed { index, m ->
            if (y + rowH >= top && y <= contentBottom) row(ctx, x, y, w, mouseX, mouseY, index, m)
            y += rowH
        }
        scrollbar(ctx, panelX + panelW - 11, top, viewH, contentH, viewH)
    }

    private fun row(ctx: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int, index: Int, m: LtMachineDto) {
        val isSel = m.key == selected
        // The rectangle stops 4px short of rowH, which leaves a gap between rows; the selected row
        // gets a translucent tint instead of the alternating stripe.
        ctx.method_25294(x, y, x + w, y + rowH - 4, if (isSel) 0x5522324E else (if (index % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt()))

        var ty = y + 4
        val name = m.name.ifBlank { "Legend Trade" }
        // substringAfter(':') drops a namespace prefix, and a world name with no colon is shown
        // whole.
        ctx.method_25303(field_22793, trim("§f$name  §7${m.world.substringAfter(':')} §f${m.x} ${m.y} ${m.z}", w - 12), x + 6, ty, 0xFFFFFF)
        ty += lineH
        val sub = buildString {
            append("§8").append(m.model.ifBlank { LtClientState.defaultModel })
            append("  §7yaw §f%.0f".format(m.yaw))
            if (m.missingBones.isNotEmpty()) append("  §cขาดโบน ").append(m.missingBones.joinToString(","))
        }
        ctx.method_25303(field_22793, trim(sub, w - 12), x + 6, ty, 0xFFFFFF)
        ty += lineH + 2

        var bx = x + 6
        // A local helper that draws a 16px button at bx and moves bx along by its width plus 4, so
        // the buttons pack left to right.
        fun rowSmall(label: String, color: Int, wpx: Int, action: () -> Unit) {
            btn(ctx, bx, ty, wpx, 16, mouseX, mouseY, color, label) { action() }
            bx += wpx + 4
        }
        // Builds the JSON body by string concatenation, adding one extra field after the machine
        // key.
        fun edit(extra: String) = LtClientState.send("admin_edit", "{\"key\":\"${m.key}\",$extra}")
        rowSmall("↺ 15°", 0xAA22324E.toInt(), 46) { edit("\"rotate\":-15") }
        rowSmall("↻ 15°", 0xAA22324E.toInt(), 46) { edit("\"rotate\":15") }
        rowSmall("Y −", 0xAA22324E.toInt(), 36) { edit("\"dy\":-1") }
        rowSmall("Y +", 0xAA22324E.toInt(), 36) { edit("\"dy\":1") }
        rowSmall("Model", 0xEE3478D8.toInt(), 50) {
            val names = LtClientState.modelNames
            if (names.isNotEmpty()) {
                // indexOf gives -1 when the model is not in the list, so floorMod makes the first
                // name next; with 3 names and cur 2 it wraps to index 0.
                val cur = names.indexOf(m.model)
                val next = names[Math.floorMod(cur + 1, names.size)]
                edit("\"model\":\"$next\"")
            }
        }
        rowSmall(if (isSel) "Name ✓" else "Name", 0xEE3478D8.toInt(), 52) {
            // A second click commits: backslashes and double quotes are removed from the text
            // before it goes into the JSON string, then the selection is cleared. A first click
            // selects the row and fills the field with the current name.
            if (isSel) { edit("\"name\":\"${nameField.text.replace("\\", "").replace("\"", "")}\""); selected = "" }
            else { selected = m.key; nameField.text = m.name }
        }
        rowSmall("✖", 0xCCC0303E.toInt(), 22) { LtClientState.send("admin_remove", "{\"key\":\"${m.key}\"}") }

        if (isSel) {
            // The field starts just after the last button and stretches to the row's right edge,
            // but is never narrower than 40px.
            nameField.x = bx + 4; nameField.y = ty; nameField.w = (x + w - nameField.x - 4).coerceAtLeast(40)
            nameField.render(ctx, field_22793)
        }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        btn(ctx, panelX + 10, footerY, 110, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Place Here") { LtClientState.send("admin_place", "{}") }
        btn(ctx, panelX + 128, footerY, 110, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Rescan Models") { LtClientState.send("admin_rescan", "{}") }
        btn(ctx, panelX + panelW - 10 - 66, footerY, 66, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Back") { onBack() }
    }

    override fun onBack() { field_22787?.method_1507(hub) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A click on the scrollbar is handled first and does not reach the base handling.
        if (scrollbarClicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
}
