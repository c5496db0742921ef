/*
 * Lists the equipment sets held in EquipClientState.editCopy and lets the user add, copy, edit and
 * delete them before sending the whole edited config to the server. Each render clears zones and
 * registers every button again with its action, so clicks are matched against the rectangles from
 * the latest frame. Row buttons are clipped to the RowList viewport, so a row scrolled partly out
 * of view cannot be clicked outside the list. Changes only touch editCopy until Save sends
 * EquipClientState.editJson() in an EquipConfigSavePayload; Escape leaves without sending.
 */
package dev.dravozo.client.screens

import com.google.gson.Gson
import dev.dravozo.client.EquipClientState
import dev.dravozo.config.EquipSet
import dev.dravozo.network.EquipConfigSavePayload
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

@Environment(EnvType.CLIENT)
class SetsListScreen : class_437(class_2561.method_43470("Equipment Sets")) {

    /**
     * Each entry is a clickable rectangle as [x, y, width, height] paired with its action; the
     * list is rebuilt during every render and read by the click handler.
     */
    private val zones = ArrayList<Pair<IntArray, () -> Unit>>()
    private var scroll = 0
    private val panelW = 300; private val panelH = 216
    private fun px() = (field_22789 - panelW) / 2
    private fun py() = (field_22790 - panelH) / 2
    private val maxRows = 6
    private val rowList = RowList(26, maxRows)

    override fun method_25421() = false

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        zones.clear()
        val x = px(); val y = py()
        Ui.panel(c, x, y, panelW, panelH)
        Ui.title(c, field_22793, "Equipment Sets", x + panelW / 2, y + 6)
        c.method_27535(field_22793, Ui.colorize("§7Esc"), x + 8, y + 7, 0xAAAAAA)

        val sets = EquipClientState.editCopy.sets
        val listTop = y + 28

        if (sets.isEmpty()) {
            c.method_27534(field_22793,
                Ui.colorize("§7ยังไม่มีชุด — กด New Set เพื่อเพิ่ม"),
                x + panelW / 2, listTop + 20, 0x999999)
        }

        // Marks where this frame's row buttons start, so clipZones trims only those and not the
        // bottom buttons added after them.
        val from = zones.size
        rowList.draw(c, sets.size, x + 10, listTop, panelW - 26, x + panelW - 13, mouseX, mouseY) { i, ry, mx, my ->
            drawSetRow(c, x + 10, ry, panelW - 26, sets[i], mx, my)
        }
        // The viewport runs from listTop down to listTop + rowList.viewH, and buttons of rows
        // drawn partly outside it are clipped.
        clipZones(from, listTop, listTop + rowList.viewH)

        val by = y + panelH - 26
        zoneBtn(c, intArrayOf(x + 10, by, 76, 18), "New Set", mouseX, mouseY, 0xDD27A85B.toInt()) {
            val set = EquipSet()
            // The id is the first 8 characters of a random UUID string, which is its first hex
            // group.
            set.id = UUID.randomUUID().toString().take(8)
            // Names follow the current count: with 3 sets, the new one is named Set 4.
            set.display = "Set ${sets.size + 1}"
            sets.add(set)
        }
        zoneBtn(c, intArrayOf(x + 92, by, 86, 18), "Item Editor", mouseX, mouseY, 0xDD2E74D8.toInt()) {
            field_22787?.method_1507(ItemEditorScreen(this))
        }
        zoneBtn(c, intArrayOf(x + panelW - 66, by, 56, 18), "Save", mouseX, mouseY, 0xDD27A85B.toInt()) {
            save()
        }
    }

    /**
     * Draws one 22-pixel row: the name trimmed to w - 160 pixels plus the piece count out of 4,
     * then three 46-pixel buttons packed at the right edge. With w = 274 the name gets 114 pixels,
     * and the buttons start at x + 126, 4 pixels apart, with the last ending at x + w - 2.
     */
    private fun drawSetRow(c: class_332, x: Int, y: Int, w: Int, set: EquipSet, mx: Int, my: Int) {
        val h = 22
        val hovered = mx in x..(x + w) && my in y..(y + h)
        Ui.row(c, x, y, w, h, hovered)
        c.method_27535(field_22793,
            Ui.colorize(Ui.trimEllipsis(field_22793, set.display, w - 160) +
                "  §8(${set.pieces.size}/4)"),
            x + 6, y + (h - field_22793.field_2000) / 2, 0xFFFFFF)

        fun rowBtn(bx: Int, label: String, color: Int, action: () -> Unit) {
            val bw = 46
            zoneBtn(c, intArrayOf(x + w - 148 + bx, y + 2, bw, h - 4), label, mx, my, color, action)
        }
        rowBtn(0, "Edit", 0xDD2E74D8.toInt()) { field_22787?.method_1507(SetEditScreen(this, set)) }
        rowBtn(50, "Copy", 0xDDD79A2B.toInt()) {
            // Round-tripping through Gson gives an independent copy of the serialized fields, so
            // editing the copy leaves the original untouched. A fresh id keeps the two sets
            // distinct.
            val copy = Gson().fromJson(Gson().toJson(set), EquipSet::class.java)
            copy.id = UUID.randomUUID().toString().take(8)
            copy.display = "${set.display} (copy)"
            EquipClientState.editCopy.sets.add(copy)
        }
        rowBtn(100, "Delete", 0xDDCB4A41.toInt()) {
            // List.remove drops the first element equal to set, and the row disappears on the next
            // render.
            EquipClientState.editCopy.sets.remove(set)
        }
    }

    private fun zoneBtn(c: class_332, b: IntArray, label: String, mx: Int, my: Int, color: Int, action: () -> Unit) {
        Ui.button(c, field_22793, b, label, mx, my, color)
        zones.add(b to action)
    }

    // Clamp buttons registered since `from` to the row viewport [top, bottom);
    // ones fully out of view are removed.
    private fun clipZones(from: Int, top: Int, bottom: Int) {
        // Walking backwards lets removeAt run without shifting entries that are still to be
        // visited. Example: a button at y 100 with height 18, in viewport [110, 250), becomes y
        // 110 with height 8, and one at y 90 is removed.
        for (i in zones.size - 1 downTo from) {
            val (r, a) = zones[i]
            val t = max(r[1], top)
            val b = min(r[1] + r[3], bottom)
            if (b <= t) zones.removeAt(i) else zones[i] = intArrayOf(r[0], t, r[2], b - t) to a
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && rowList.clicked(mouseX, mouseY)) return true
        // Zones are tried in registration order, row buttons before the bottom buttons, and only
        // the first hit runs.
        if (button == 0) for ((b, action) in zones) if (Ui.hit(b, mouseX, mouseY)) { action(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    // The wheel event is always consumed, whether or not the list scrolled.
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean { rowList.scrolled(v); return true }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        return rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return rowList.released() || super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is GLFW Escape. Closing here skips save(), so unsaved edits are not sent.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun save() {
        // Sends the full edit copy as JSON, then closes with the same call that Escape uses.
        ClientPlayNetworking.send(EquipConfigSavePayload(EquipClientState.editJson()))
        method_25419()
    }
}
