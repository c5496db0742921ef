/*
 * Lists model file names from ItemDefEditScreen.modelFiles() in a clipped list that scrolls
 * smoothly. Clicking a row passes that name to onPick and switches back to parentScreen. When
 * there are no files, a hint is shown instead, and the frame ends before any scrolling or
 * scrollbar work.
 */
package dev.zenvivik.client

import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ModelPickerScreen(
    private val parentScreen: class_437?,
    private val onPick: (String) -> Unit,
) : CraftBaseScreen("Model", parentScreen) {

    private val sm = SmoothScroll(14f)
    private var scroll: Int
        get() = sm.value
        set(v) {
            sm.jump(v)
        }
    private val rowH = 14

    override fun panelWidth() = 320

    override fun contentHeight() = 140

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val cw = contentLeft
        // The list is fetched on every frame rather than held by the screen.
        val files = ItemDefEditScreen.modelFiles()
        val listTop = contentTop
        val listBottom = contentBottom
        val viewH = listBottom - listTop
        CraftUi.drawWell(context, cw, listTop, contentRight - cw, viewH)
        if (files.isEmpty()) {
            context.method_51433(
                field_22793,
                "§7ยังไม่มีไฟล์ .bbmodel",
                cw + 6,
                listTop + 6,
                0xA8B0C0,
                false,
            )
            context.method_51433(
                field_22793,
                "§8วางไฟล์ที่ config/zenvivik/models",
                cw + 6,
                listTop + 12 + 6,
                0xA8B0C0,
                false,
            )
            // The early return skips sm.tick and the scrollbar, so an empty list has nothing to
            // scroll.
            return
        }
        // With 15 files, rowsH is 210; in a 140-pixel view the scroll limit is 70.
        val rowsH = files.size * rowH
        sm.tick((rowsH - viewH).coerceAtLeast(0))
        context.method_44379(cw, listTop, contentRight, listBottom)
        files.forEachIndexed { index, file ->
            val y = listTop + index * rowH - scroll
            // Rows wholly above or below the view are skipped; rows on the edges are clipped.
            if (y + rowH < listTop || y > listBottom) return@forEachIndexed
            val ry = y
            // The pointer must also be inside the list bounds, so a row partly scrolled out does
            // not highlight outside the well.
            val hover =
                mouseX in cw..contentRight && mouseY in ry until ry + rowH &&
                    mouseY in listTop until listBottom
            if (hover) {
                context.method_25294(cw, ry, contentRight, ry + rowH, 0x55253040)
            }
            context.method_51433(
                field_22793,
                CraftUi.trimW(file, contentRight - cw - 8),
                cw + 4,
                CraftUi.centerY(ry, rowH),
                0xFFFFFF,
                false,
            )
            // The list bounds are passed to rowHit together with the row rectangle.
            rowHit(cw, ry, contentRight - cw, rowH, listTop, listBottom) {
                onPick(file)
                field_22787?.method_1507(parentScreen)
            }
        }
        context.method_44380()
        scrollbar(context, contentRight - 4, listTop, viewH, rowsH, viewH, scroll) { sm.drag(it) }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Wheel input is always consumed here and not passed to the base screen.
        sm.wheel(vertical)
        return true
    }
}
