/*
 * Edits one pack, identified by packId, on the client: each frame rereads the pack from
 * PackClientState and draws its name, type, entries and delete control. Every change is sent to
 * the server as an EditAction instead of being applied locally. Rendering records which control is
 * under the mouse in the hov* fields and in hoveredRemove and hoveredPercent, and the click
 * handler then acts on those flags. A click therefore hits whatever the latest frame drew. Shiny
 * packs show fixed help text in place of the add buttons and entry list.
 */
package dev.melrito.itemspack.client

import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import dev.melrito.itemspack.EditAction
import dev.melrito.itemspack.Pack
import dev.melrito.itemspack.PackType

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/** Edit an existing Pack: rename, change icon/type, manage entries, delete. */
@Environment(EnvType.CLIENT)
class EditScreen(private val parent: class_437, private val packId: String) :
    class_437(class_2561.method_43470("Edit Pack")), UiAutoScale {

    /**
     * The needed size is the panel plus 16 pixels, so 376 wide by 318 high.
     */
    override fun uiNeedW(): Int = PANEL_W + 16
    override fun uiNeedH(): Int = PANEL_H + 16

    /**
     * Seeded once, at construction, from the pack's current name, or empty if the pack is not
     * found; later frames never reset it.
     */
    private val nameField = HTextField(0, 0, 180, 16, "ชื่อแพ็ค", 40, false, false, false).apply {
        setValue(PackClientState.pack(packId)?.name ?: "")
    }
    /**
     * Holds the list's scroll and drag state, showing at most MAX_ROWS rows of ROW_H pixels.
     */
    private val rowList = RowList(ROW_H, MAX_ROWS)
    private var px = 0; private var py = 0
    /**
     * Looked up on every call, so render and click always see the latest client copy of the pack,
     * or null once it is gone.
     */
    private fun pack(): Pack? = PackClientState.pack(packId)
    private var scroll = 0
    /**
     * Written by each render pass and read by the next left click.
     */
    private var hovRename = false; private var hovIcon = false; private var hovDelete = false
    private var hovItems = false; private var hovRandom = false; private var hovShiny = false
    private var hovAddItem = false; private var hovAddPoke = false; private var hovAddCur = false
    /**
     * Entry index under the mouse for the Delete or percent button, or -1 for none.
     */
    private var hoveredRemove = -1; private var hoveredPercent = -1

    override fun method_25426() {
        super.method_25426()
        // Centers the panel, e.g. a 480-wide screen gives px = (480 - 360) / 2 = 60.
        px = (field_22789 - PANEL_W) / 2
        py = (field_22790 - PANEL_H) / 2
        // The name field is repositioned here so it follows the panel on every init.
        nameField.x = px + PAD
        nameField.y = py + PAD + 16
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        // If the pack no longer exists on the client, the screen returns to the parent and draws
        // nothing.
        val p = pack() ?: run {
            class_310.method_1551().method_1507(parent); return
        }
        val random = p.typeEnum() == PackType.RANDOM
        val shiny = p.typeEnum() == PackType.SHINY
        PackUi.drawPanel(context, px, py, PANEL_W, PANEL_H, if (random) 0x3AC040FF else 0x3A4DA8E1, 0)
        context.method_51433(field_22793, "\u2039 ESC", px + PANEL_W - PAD - 34, py + PAD - 6, 0x8A8A92, false)
        PackUi.title(context, "Edit Pack", px + PANEL_W / 2, py + PAD - 7)

        // Name row: field + Rename
        nameField.render(context, field_22793)
        hovRename = PackUi.button(context, px + PAD + 184, py + PAD + 16, 50, 16, mouseX, mouseY,
            0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "\u00a7fRename")
        hovIcon = PackUi.button(context, px + PAD + 238, py + PAD + 16, 94, 16, mouseX, mouseY,
            0xBB2060CC.toInt(), 0xFF66AAFF.toInt(), "\u00a7fSet Icon(held)")

        // Type toggle
        val tY = py + PAD + 40
        context.method_25303(field_22793, "\u00a77Type:", px + PAD, tY + 4, 0xAAAAAA)
        hovItems = drawToggle(context, px + PAD + 40, tY, 70, "Items", !random && !shiny, mouseX, mouseY, 0x2060CC)
        hovRandom = drawToggle(context, px + PAD + 116, tY, 70, "Random", random, mouseX, mouseY, 0x9020CC)
        hovShiny = drawToggle(context, px + PAD + 192, tY, 90, "Shiny Coin", shiny, mouseX, mouseY, 0xE0B020)

        // Add row (shiny ห้ามเพิ่ม)
        val aY = tY + 22
        // All list and add-button hover state is cleared because those controls are not drawn for
        // Shiny packs, so a click cannot act on stale positions.
        if (shiny) {
            hovAddItem = false; hovAddPoke = false; hovAddCur = false
            hoveredRemove = -1; hoveredPercent = -1
            // Shiny Coin: แสดงคำอธิบายแทนรายการ
            val cx = px + PANEL_W / 2
            context.method_25300(field_22793, "\u00a7eShiny Coin", cx, aY + 14, 0xFFFFFF)
            context.method_25300(field_22793, "\u00a77คลิกขวาใส่โปเกม่อนในปาร์ตี้ที่ปล่อยออกมา", cx, aY + 32, 0xAAAAAA)
            context.method_25300(field_22793, "\u00a77= เป็น Shiny ถาวร · ใช้ไป 1 เหรียญ", cx, aY + 44, 0xAAAAAA)
            context.method_25300(field_22793, "\u00a77ใช้ระหว่าง Battle ไม่ได้", cx, aY + 56, 0xAAAAAA)
            context.method_25300(field_22793, "\u00a77ตัวที่ Shiny แล้วไม่เสียเหรียญ", cx, aY + 68, 0xAAAAAA)
            context.method_25300(field_22793, "\u00a77เปลี่ยนหน้าตาเหรียญ: ถือไอเทมใหม่", cx, aY + 88, 0xAAAAAA)
            context.method_25300(field_22793, "\u00a77แล้วกด Set Icon(held)", cx, aY + 100, 0xAAAAAA)
            context.method_25300(field_22793, "\u00a77เหรียญที่แจกไปแล้วยังใช้ได้ (หน้าตาเดิม)", cx, aY + 112, 0xAAAAAA)
            // Delete
            hovDelete = PackUi.button(context, px + PAD, py + PANEL_H - PAD - 20, PANEL_W - PAD * 2, 20,
                mouseX, mouseY, 0xBBCC1111.toInt(), 0xFFFF6666.toInt(), "\u00a7fDelete Pack")
            // The base render still runs before the early return.
            super.method_25394(context, mouseX, mouseY, delta)
            return
        }
        val aw = 108
        hovAddItem = PackUi.button(context, px + PAD, aY, aw, 18, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "\u00a7f+ Item")
        hovAddPoke = PackUi.button(context, px + PAD + aw + 4, aY, aw, 18, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "\u00a7f+ Pokemon")
        hovAddCur = PackUi.button(context, px + PAD + (aw + 4) * 2, aY, aw, 18, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "\u00a7f+ Currency")

        // Scrollable entries list (RowList — cap 6 แถว)
        hoveredRemove = -1; hoveredPercent = -1
        val listY = aY + 26
        val listX = px + PAD
        val listW = PANEL_W - PAD * 2
        // Percentages are computed only for Random packs; otherwise the empty array makes each
        // row's lookup fall back to 0.0.
        val percents = if (random) PackRender.effectivePercents(p.entries) else DoubleArray(0)

        // The empty hint is drawn in addition to the list, which then has no rows.
        if (p.entries.isEmpty()) {
            context.method_25300(field_22793, "\u00a77ยังไม่มีของ — กดปุ่ม + ด้านบน", px + PANEL_W / 2, listY + 16, 0xAAAAAA)
        }
        // The row callback is given an index and row y, and draws that entry six pixels narrower
        // than the list.
        rowList.draw(context, p.entries.size, listX, listY, listW - 6, px + PANEL_W - 8, mouseX, mouseY) { idx, ry, mx, my ->
            drawEntryRow(context, p, idx, listX, ry, listW - 6, percents, mx, my)
        }

        // Delete
        hovDelete = PackUi.button(context, px + PAD, py + PANEL_H - PAD - 20, PANEL_W - PAD * 2, 20, mouseX, mouseY, 0xBBCC1111.toInt(), 0xFFFF6666.toInt(), "\u00a7fDelete Pack")

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun drawToggle(context: class_332, x: Int, y: Int, w: Int, label: String, active: Boolean, mouseX: Int, mouseY: Int, color: Int): Boolean {
        // Hover uses half-open bounds, so the pixel at x + w is outside.
        val hov = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 16
        // The real mouse position is passed only while hovered; otherwise -1, -1 is passed in its
        // place.
        GameUi.button(context, field_22793, x, y, w, 16, (if (active) "\u2714 " else "") + label,
            if (active) GameUi.Style.PRIMARY else GameUi.Style.SECONDARY,
            if (hov) mouseX else -1, if (hov) mouseY else -1)
        return hov
    }

    /** วาดแถว entry: เนื้อหาชิดซ้าย · Delete ชิดขอบขวาสุด · Random = ปุ่ม % (custom | auto) ถัดจาก Delete */
    private fun drawEntryRow(context: class_332, p: Pack, idx: Int, x: Int, y: Int, w: Int, percents: DoubleArray, mouseX: Int, mouseY: Int) {
        val entry = p.entries[idx]
        val random = p.typeEnum() == PackType.RANDOM
        GameUi.inset(context, x, y, w, ROW_H - 2)
        PackRender.drawRewardIcon(context, entry, x + 3, y + 3, 16)
        // Random rows reserve 150 pixels on the right for the percent and Delete buttons, other
        // rows 90.
        val label = trim(PackRender.label(entry), if (random) w - 150 else w - 90)
        context.method_25303(field_22793, "\u00a7f" + label, x + 24, y + 2, 0xFFFFFF)
        var sub = "\u00a77" + PackRender.amountText(p, entry)
        // Shows the effective share with two decimals, e.g. 33.333 becomes 33.33%.
        if (random) sub += "  \u00a7a" + "%.2f".format(percents.getOrElse(idx) { 0.0 }) + "%"
        context.method_25303(field_22793, sub, x + 24, y + 2 + field_22793.field_2000, 0xCCCCCC)

        // Delete ชิดขอบขวาสุด
        val rmX = x + w - 58
        if (PackUi.button(context, rmX, y + 3, 54, 16, mouseX, mouseY, 0xBBCC1111.toInt(), 0xFFFF6666.toInt(), "\u00a7fDelete")) hoveredRemove = idx
        if (random) {
            val pctX = rmX - 50
            // A negative percent is shown as auto; any other value is formatted with PackUi.fmt.
            val lbl = if (entry.percent < 0) "\u00a7fauto" else "\u00a7f" + PackUi.fmt(entry.percent) + "%"
            if (PackUi.button(context, pctX, y + 3, 46, 16, mouseX, mouseY, 0xBB9020CC.toInt(), 0xFFDD66FF.toInt(), lbl)) hoveredPercent = idx
        }
    }

    /**
     * Removes one character at a time until the text plus an ellipsis fits; if nothing fits, only
     * the ellipsis is returned.
     */
    private fun trim(text: String, maxW: Int): String {
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727("$s\u2026") > maxW) s = s.dropLast(1)
        return "$s\u2026"
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // The wheel goes to the row list first and reaches the base screen only if the list
        // ignores it.
        if (rowList.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        rowList.released() || super.method_25406(mouseX, mouseY, button)

    override fun method_25421(): Boolean = false

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters go to the name field before the base screen.
        if (nameField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to the base screen.
        if (button == 0) {
            // A click while the pack is missing is consumed and does nothing.
            val p = pack() ?: return true
            // The list is skipped for Shiny packs because it is not drawn for them.
            if (p.typeEnum() != PackType.SHINY &&
                rowList.clicked(mouseX, mouseY)) return true
            // The list and name field get the click before any button flag is checked, and the
            // first handler that matches ends the chain.
            if (nameField.click(mouseX, mouseY)) return true
            if (hovDelete) {
                ItemsPackClientNet.sendEdit(EditAction(action = "delete", packId = packId))
                // The screen closes right after sending delete, without waiting for the server.
                class_310.method_1551().method_1507(parent); return true
            }
            if (hovRename) {
                // The trimmed name is sent only when not blank, but the click is consumed either
                // way.
                val n = nameField.text.trim()
                if (n.isNotBlank()) ItemsPackClientNet.sendEdit(EditAction(action = "rename", packId = packId, name = n))
                return true
            }
            if (hovIcon) { ItemsPackClientNet.sendEdit(EditAction(action = "seticon", packId = packId)); return true }
            // Type buttons send settype even when that type is already active.
            if (hovItems) { ItemsPackClientNet.sendEdit(EditAction(action = "settype", packId = packId, type = "ITEMS")); return true }
            if (hovRandom) { ItemsPackClientNet.sendEdit(EditAction(action = "settype", packId = packId, type = "RANDOM")); return true }
            if (hovShiny) { ItemsPackClientNet.sendEdit(EditAction(action = "settype", packId = packId, type = "SHINY")); return true }
            // Each add screen gets this screen as parent and whether the pack is Random.
            if (hovAddItem) { class_310.method_1551().method_1507(AddItemScreen(this, packId, p.typeEnum() == PackType.RANDOM)); return true }
            if (hovAddPoke) { class_310.method_1551().method_1507(AddPokemonScreen(this, packId, p.typeEnum() == PackType.RANDOM)); return true }
            if (hovAddCur) { class_310.method_1551().method_1507(AddCurrencyScreen(this, packId, p.typeEnum() == PackType.RANDOM)); return true }
            if (hoveredPercent >= 0) {
                // The index comes from the previous frame, so getOrNull guards against entries
                // that have shrunk since.
                val e = p.entries.getOrNull(hoveredPercent) ?: return true
                class_310.method_1551().method_1507(EditPercentScreen(this, packId, hoveredPercent, e.percent, PackRender.label(e)))
                return true
            }
            if (hoveredRemove >= 0) {
                // Removal is by index as drawn in the last frame; the server receives only the
                // index.
                ItemsPackClientNet.sendEdit(EditAction(action = "remove", packId = packId, index = hoveredRemove))
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to the parent before the name field can see the key.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        if (nameField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Layout sizes in pixels; MAX_ROWS caps the visible rows of the list.
     */
    companion object {
        const val PANEL_W = 360
        const val PANEL_H = 302
        const val PAD = 14
        const val ROW_H = 24
        const val MAX_ROWS = 6
    }
}
