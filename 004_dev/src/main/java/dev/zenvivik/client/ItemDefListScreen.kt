/*
 * Lists the custom item definitions held by CraftClientState.hub in a scrolling, clipped well, one
 * row per definition. Clicking a row opens ItemDefEditScreen for that definition, and the footer
 * button opens it with null to create a new one. Each frame, drawBody moves any pending shared
 * status message onto this screen, then recomputes the scroll limit from the current list.
 */
package dev.zenvivik.client

import dev.zenvivik.config.ItemDef
import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ItemDefListScreen(private val parentScreen: class_437?) : CraftBaseScreen("Custom items", parentScreen) {

    companion object {

        /** Preview stack of a def, cached by ItemLabels. */
        fun previewStack(def: ItemDef): class_1799 = ItemLabels.previewOf(def)
    }

    /**
     * The wheel, scrollbar drags and frame ticks all go through this single SmoothScroll.
     */
    private val sm = SmoothScroll(20f)
    /** Current scroll offset (= sm.value); setting it jumps there directly. */
    private var scroll: Int
        get() = sm.value
        set(v) { sm.jump(v) }
    private val rowH = 20
    /**
     * With 20px rows, this content height fits 7.5 rows.
     */
    private val listH = 150

    override fun panelWidth(): Int = 360
    override fun contentHeight(): Int = listH

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (CraftClientState.status.isNotEmpty()) {
            // The status is copied, then cleared in shared state, so it is shown only once.
            this.status = CraftClientState.status
            CraftClientState.status = ""
        }
        // A missing hub is treated as an empty list.
        val defs = CraftClientState.hub?.itemDefs ?: emptyList()

        val list = contentTop
        val bot = contentBottom
        val h = bot - list
        CraftUi.drawWell(context, contentLeft, list, contentRight - contentLeft, h)

        if (defs.isEmpty()) {
            context.method_51433(field_22793, "§7ยังไม่มีไอเทมที่สร้างเอง - กด New item", contentLeft + 6, list + 6, 0xA8B0C0, false)
        }

        val contentH = defs.size * rowH
        // This caps the scroll range: 12 definitions give 240px, and with h = 150 the maximum is
        // 90; when all rows fit, the maximum is 0.
        sm.tick((contentH - h).coerceAtLeast(0))

        // Row drawing is clipped to the list box until method_44380 is called.
        context.method_44379(contentLeft, list, contentRight, bot)
        defs.forEachIndexed { i, def ->
            val y = list + i * rowH - scroll
            // Rows that lie fully outside the visible box are skipped.
            if (y + rowH < list || y > bot) return@forEachIndexed
            val hot = mouseX in contentLeft..contentRight && mouseY in y until y + rowH &&
                mouseY in list until bot
            context.method_25294(contentLeft, y, contentRight, y + rowH, if (hot) 0x55253040 else if (i % 2 == 0) 0x33000000 else 0x22000000)

            CraftUi.drawItemCell(context, previewStack(def), contentLeft + 2, y + 1)

            val badge = if (def.hidden) "§8เก็บเข้าคลัง" else ""
            // The extra 8px keeps a gap before the badge, and the text width below shrinks by the
            // same amount.
            val badgeW = if (badge.isEmpty()) 0 else CraftUi.width(badge) + 8
            if (badge.isNotEmpty()) context.method_51433(field_22793, badge, contentRight - badgeW, y + 6, 0xFFFFFF, false)

            val tx = contentLeft + 24
            val tw = contentRight - badgeW - tx - 4
            // Converts '&' colour codes in the name to '§' before trimming it to fit.
            context.method_51433(field_22793, CraftUi.trimW(def.name.replace('&', '§'), tw), tx, y + 2, 0xFFFFFF, false)
            context.method_51433(field_22793, CraftUi.trimW("§7" + def.id, tw), tx, y + 11, 0xA8B0C0, false)

            rowHit(contentLeft, y, contentRight - contentLeft, rowH, list, bot) {
                field_22787?.method_1507(ItemDefEditScreen(this, def))
            }
        }
        context.method_44380()

        // แถบเลื่อน (เทียบ content จริงกับพื้นที่มอง; ลาก thumb ได้)
        scrollbar(context, contentRight - 4, list, h, contentH, h, scroll) { sm.drag(it) }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        button(context, contentRight - 100, footerY, 100, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "New item") {
            field_22787?.method_1507(ItemDefEditScreen(this, null))
        }
    }

    /**
     * Only the vertical wheel amount is used, and the event is always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean { sm.wheel(scrollY); return true }

}
