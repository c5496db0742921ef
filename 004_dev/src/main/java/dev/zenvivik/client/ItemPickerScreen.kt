/*
 * Lets the player pick one item, either from their inventory slots or from the visible custom
 * definitions, optionally with a count, and passes the serialized stack and an id to onPick before
 * reopening the parent screen. Each frame, drawBody draws the active tab and registers click areas
 * that set either selected or customSelectedId. drawFooter reads that same state to enable
 * Confirm, which goes to confirm or confirmCustom. Switching tabs clears both selections and
 * resets the custom scroll, so a choice never carries across tabs.
 */
package dev.zenvivik.client

import dev.zenvivik.config.ItemDef
import dev.zenvivik.item.CraftDefs
import dev.zenvivik.item.CraftItems
import dev.melrito.client.SmoothScroll
import dev.melrito.mail.ItemNbt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_746
import net.minecraft.class_7923

/**
 * หน้าเลือกไอเทม:
 *  - tab "Inventory": ตาราง 9×3 + hotbar 9 ช่อง (ไม่มี slot 40 offhand)
 *  - tab "Custom": ไอเทมที่สร้างเอง (จาก CraftDefs)
 *  - จำนวน (เฉพาะถ้า allowCount)
 * คืน SNBT ของ ItemStack ที่เลือก พร้อม item id ผ่าน [onPick]
 */
@Environment(EnvType.CLIENT)
class ItemPickerScreen(
    private val parentScreen: class_437?,
    private val heading: String,
    private val allowCount: Boolean,
    private val onPick: (snbt: String, itemId: String) -> Unit
) : CraftBaseScreen(heading, parentScreen) {

    /**
     * Holds an inventory slot index: 9–35 for the three grid rows, 0–8 for the hotbar, and -1 when
     * nothing is picked.
     */
    private var selected = -1   // slot ใน inventory

    /**
     * Holds raw text that is only parsed at confirm time, so bad input is dealt with there rather
     * than while typing.
     */
    private val countField = CField(maxLength = 3).apply { text = "1" }

    private var showCustom = false
    private var customSelectedId = ""
    private val customRowsVisible = 4
    private val customColumns = 9
    private val customSmooth = SmoothScroll(18f)

    override fun panelWidth() = 250
    /**
     * Worked sizes with allowCount on: the custom tab is 14+4*19+6+20+12 = 128 and the inventory
     * tab is 104+20+12 = 136; each drops by 20 without the count row.
     */
    override fun contentHeight() =
        if (showCustom) 14 + customRowsVisible * 19 + 6 + (if (allowCount) 20 else 0) + 12
        else 104 + (if (allowCount) 20 else 0) + 12

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Returns before any tab or grid is drawn when there is no player, so no click areas get
        // registered that frame.
        val player = field_22787?.field_1724 ?: run {
            context.method_51433(field_22793, "§cไม่พบผู้เล่น", contentLeft, contentTop, 0xFFFFFF, false); return
        }
        val customs = CraftDefs.visible()
        context.method_51433(field_22793,
            if (showCustom) "เลือกจากไอเทมที่สร้างเอง" else "เลือกไอเทมจากกระเป๋า",
            contentLeft, contentTop, 0xA8B0C0, false)

        // The tab toggle only exists when at least one custom definition is visible.
        if (customs.isNotEmpty()) {
            val label = if (showCustom) "Inventory" else "Custom"
            button(context, contentRight - 76, contentTop, 76, 14, mouseX, mouseY, 0xCC7A38C6.toInt(), label) {
                showCustom = !showCustom
                selected = -1; customSelectedId = ""
                customSmooth.jump(0)
            }
        }

        val cell = 19
        val gridW = 9 * cell
        val gridX = panelX + (panelW - gridW) / 2
        var y = contentTop + 14

        if (showCustom) {
            drawCustomGrid(context, customs, gridX, y, cell)
            y += customRowsVisible * cell + 6
            if (allowCount) {
                context.method_51433(field_22793, "จำนวน", gridX, CraftUi.centerY(y, 14), 0xA8B0C0, false)
                countField.setBounds(gridX + 40, y, 40, 14)
                countField.render(context)
                y += 20
            }
            // Looks the selection up again each frame; if no definition has that id, the
            // placeholder text is shown instead.
            val chosen = customs.firstOrNull { it.id == customSelectedId }
            context.method_51433(field_22793,
                CraftUi.trimW(chosen?.name?.replace('&', '§') ?: "§7ยังไม่ได้เลือก", contentRight - gridX),
                gridX, y, 0xA8B0C0, false)
            return
        }

        // === โหมด Inventory ===
        for (row in 0 until 3) { drawRow(player, gridX, cell, context, 9 + row * 9, 9, y); y += cell }
        y += 4
        // Draws a one-pixel divider inside the 4-pixel gap that separates the main grid from the
        // hotbar row.
        context.method_25294(gridX, y - 3, gridX + gridW, y - 2, 0x33FFFFFF)
        drawRow(player, gridX, cell, context, 0, 9, y); y += cell + 6

        if (allowCount) {
            context.method_51433(field_22793, "จำนวน", gridX, CraftUi.centerY(y, 14), 0xA8B0C0, false)
            countField.setBounds(gridX + 40, y, 40, 14)
            countField.render(context)
            y += 20
        }
        // Reads the slot live, so the label follows whatever is currently in that slot.
        val chosen = if (selected >= 0) player.method_31548().method_5438(selected) else class_1799.field_8037
        context.method_51433(field_22793,
            CraftUi.trimW("§7" + (if (chosen.method_7960()) "ยังไม่ได้เลือก" else chosen.method_7964().string), contentRight - gridX),
            gridX, y, 0xA8B0C0, false)
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        if (showCustom) {
            // Confirm is enabled only when the stored id still resolves to a definition.
            val def = CraftDefs.get(customSelectedId)
            button(context, contentRight - 90, footerY, 90, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Confirm", def != null) {
                def?.let { confirmCustom(it) }
            }
            return
        }
        val player = field_22787?.field_1724
        // Passes the live stack in the slot at click time to confirm, not a value remembered from
        // selection.
        val chosen = player?.let { if (selected >= 0) it.method_31548().method_5438(selected) else null } ?: class_1799.field_8037
        button(context, contentRight - 90, footerY, 90, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Confirm", !chosen.method_7960()) {
            confirm(chosen)
        }
    }

    /** ตารางไอเทม custom พร้อม slot 9×4 และ scroll แบบสมูท */
    private fun drawCustomGrid(context: class_332, customs: List<ItemDef>, gx: Int, gy: Int, cell: Int) {
        // Rounds the row count up: 20 definitions give (20+8)/9 = 3 rows and no scroll, while 40
        // give 5 rows, maxScroll 1 and a pixel limit of 19.
        val totalRows = (customs.size + customColumns - 1) / customColumns
        val maxScroll = (totalRows - customRowsVisible).coerceAtLeast(0)
        val off = customSmooth.tick(maxScroll * cell)
        // Splits the pixel offset into whole rows and a remainder; an offset of 25 gives rowOffset
        // 1 and subOffset 6.
        val rowOffset = off / cell
        val subOffset = off % cell
        val viewH = customRowsVisible * cell

        // Limits drawing to the grid plus a one-pixel border until the matching call after the
        // loop, hiding the partly scrolled rows.
        context.method_44379(gx - 1, gy - 1, gx + customColumns * cell + 1, gy + viewH + 1)
        // Draws five rows for four visible ones, so a row sliding in from below is already drawn.
        for (row in 0..customRowsVisible) { // +1 สำหรับแถวที่โผล่ตอนเลื่อน
            for (column in 0 until customColumns) {
                val index = (rowOffset + row) * customColumns + column
                val cx = gx + column * cell
                val cy = gy + row * cell - subOffset
                val def = customs.getOrNull(index)
                if (def == null) {
                    CraftUi.drawItemCell(context, class_1799.field_8037, cx, cy)
                } else {
                    CraftUi.drawItemCell(context, ItemLabels.previewOf(def), cx, cy, customSelectedId == def.id)
                    // Only cells lying fully inside the view get a click area, so a half-hidden
                    // cell cannot be picked.
                    if (cy >= gy && cy + 18 <= gy + viewH) {
                        hit(cx, cy, 18, 18) {
                            customSelectedId = def.id
                            status = "§7เลือก: ${def.name.replace('&', '§')}"
                        }
                    }
                }
            }
        }
        context.method_44380()
        // A scrollbar appears only when there are more rows than fit; dragging it forwards the
        // delta to the same smooth scroller the wheel uses.
        if (maxScroll > 0) {
            scrollbar(
                context,
                gx + customColumns * cell + 2,
                gy,
                viewH,
                totalRows * cell,
                viewH,
                off
            ) { delta -> customSmooth.drag(delta) }
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // In the custom tab the wheel is always consumed, even when there is nothing to scroll.
        if (!showCustom) return super.method_25401(mouseX, mouseY, horizontal, vertical)
        customSmooth.wheel(vertical)
        return true
    }

    private fun confirmCustom(def: ItemDef) {
        // Serialization needs the world's registry lookup; without it the screen stays open and
        // shows a retry message.
        val lookup = field_22787?.field_1687?.method_30349() ?: run {
            status = "§cยังไม่พร้อม ลองใหม่อีกครั้ง"; return
        }
        // Parsing examples: "abc" gives 1, "0" is raised to 1, "250" is cut to 99.
        val count = if (allowCount) countField.text.toIntOrNull()?.coerceIn(1, 99) ?: 1 else 1
        // Any exception while building the stack becomes null and is reported like an empty
        // result.
        val stack = runCatching { CraftItems.newStack(def, count) }.getOrNull()
        if (stack == null || stack.method_7960()) { status = "§cสร้างไอเทมไม่สำเร็จ"; return }
        val snbt = ItemNbt.serialize(stack, lookup)
        // ไอเทมที่สร้างเองส่ง id เป็น "def:<id>"
        onPick(snbt, "def:${def.id}")
        field_22787?.method_1507(parentScreen)
    }

    private fun confirm(stack: class_1799) {
        if (stack.method_7960()) { status = "§cยังไม่ได้เลือกไอเทม"; return }
        val lookup = field_22787?.field_1687?.method_30349() ?: run {
            status = "§cยังไม่พร้อม ลองใหม่อีกครั้ง"; return
        }
        // Applies the same parsing and 1–99 range as for custom items.
        val count = if (allowCount) countField.text.toIntOrNull()?.coerceIn(1, 99) ?: 1 else 1
        val copy = stack.method_46651(count)
        val snbt = ItemNbt.serialize(copy, lookup)
        // A blank result stops here so onPick never receives an empty string.
        if (snbt.isBlank()) { status = "§cอ่านข้อมูลไอเทมไม่ได้"; return }
        // custom item → ส่ง id แบบ def:<id>; ของจาก inventory ปกติ → registry id
        val defId = CraftItems.defIdOf(stack)
        val itemId = if (defId != null) "def:$defId"
                     else class_7923.field_41178.method_10221(stack.method_7909()).toString()
        onPick(snbt, itemId)
        field_22787?.method_1507(parentScreen)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The count field sees the click first, but the base screen still handles it too.
        if (allowCount) countField.mouseClicked(mouseX, mouseY)
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Only digits reach the count field; any other character goes straight to the base screen.
        if (allowCount && chr.isDigit() && countField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (allowCount && countField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun drawRow(player: class_746, gridX: Int, cell: Int, context: class_332, from: Int, count: Int, y: Int) {
        for (i in 0 until count) {
            val slot = from + i
            val stack = player.method_31548().method_5438(slot)
            val cx = gridX + i * cell
            CraftUi.drawItemCell(context, stack, cx, y, selected == slot)
            // Empty slots are drawn but get no click area, so selected only ever points at a slot
            // that held something.
            if (!stack.method_7960()) hit(cx, y, 18, 18) {
                selected = slot
                status = "§7เลือก: ${stack.method_7964().string}"
            }
        }
    }
}
