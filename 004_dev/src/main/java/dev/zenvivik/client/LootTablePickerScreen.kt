/*
 * Lets the user pick a loot table id from paged server results and hands it back to the parent
 * screen. The search text, category chip and page number are sent together through
 * CraftClientState.searchLoot. Results are read each frame from CraftClientState.lootRows and
 * lootPage, so drawing shows whatever state holds. Typing starts a short per-tick countdown, and
 * the query is sent only when it expires. A click on a row calls onPick with its id, or with an
 * empty string for the fixed "All chests" row on top, and then switches back to parentScreen.
 */
package dev.zenvivik.client

import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class LootTablePickerScreen(
    private val parentScreen: class_437?,
    private val onPick: (String) -> Unit,
) : CraftBaseScreen("Chests", parentScreen) {

    private val search = CField(placeholder = "ค้นหา เช่น village end_city bastion")
    /**
     * Each pair is a category value for searchLoot and its chip label; "All" sends an empty
     * category.
     */
    private val categoryOptions = listOf("chests" to "Chests", "entities" to "Mobs", "blocks" to "Blocks", "" to "All")
    private var category: String = "chests"
    private var page = 0
    private val sm = SmoothScroll(14f)
    private var scroll: Int
        get() = sm.value
        set(v) {
            sm.jump(v)
        }
    /**
     * Debounce state: -1 idle, a positive value is ticks left, 0 means the search is due on this
     * tick.
     */
    private var pending = -1
    private val rowH = 14
    private val listH = 130

    override fun panelWidth() = 380

    /**
     * Layout: a 15-pixel search field plus a 4-pixel gap (19), the chip rows wrapped to the
     * content width, a 6-pixel gap, then the fixed 130-pixel list.
     */
    override fun contentHeight() = 19 + chipRowHeight(contentW, categoryOptions) + 6 + listH

    override fun method_25426() {
        super.method_25426()
        // Debounce: typing restarts the countdown, the search fires once it reaches zero
        search.onChange = { page = 0; pending = 6 }
        // Runs the first search when the screen opens, using the current text, category and page.
        CraftClientState.searchLoot(search.text, category, page)
    }

    override fun method_25393() {
        when {
            // Example: a keystroke sets pending to 6; six ticks count it to 0 and the seventh
            // sends the search. Each new keystroke resets it to 6, so only text left unchanged
            // that long is searched.
            pending > 0 -> pending--
            pending == 0 -> {
                pending = -1
                scroll = 0
                CraftClientState.searchLoot(search.text, category, page)
            }
        }
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val cw = contentLeft
        // Bounds are set every frame so the field follows the panel layout.
        search.setBounds(cw, contentTop, contentRight - cw, 15)
        search.render(context)
        val chipY = contentTop + 19
        // chipRow returns the height it used, so the list starts below however many chip rows
        // wrapped.
        val chipH =
            chipRow(context, cw, chipY, contentRight, mouseX, mouseY, categoryOptions, category) { v ->
                category = v
                page = 0
                scroll = 0
                CraftClientState.searchLoot(search.text, category, page)
            }
        // A chip click resets page and scroll before searching, because the old page number may
        // not exist in the new category.
        val listTop = chipY + chipH + 6
        val listBottom = contentBottom
        val viewH = listBottom - listTop
        CraftUi.drawWell(context, cw, listTop, contentRight - cw, viewH)
        val rows = CraftClientState.lootRows

        // One extra row on top for the "any chest" entry
        val rowsH = (rows.size + 1) * rowH
        // 20 results plus the extra row give 21 × 14 = 294 pixels of content.
        sm.tick((rowsH - viewH).coerceAtLeast(0))
        context.method_44379(cw, listTop, contentRight, listBottom)
        run {
            // The fixed row always sits at offset 0, and result rows are shifted down by one row.
            val y = listTop - scroll
            if (y + rowH >= listTop && y <= listBottom) {
                val ry = y
                // Hover also requires the pointer to be inside the list, so clipped parts of a row
                // do not highlight.
                val hover =
                    mouseX in cw..contentRight && mouseY in ry until ry + rowH &&
                        mouseY in listTop until listBottom
                if (hover) {
                    context.method_25294(cw, ry, contentRight, ry + rowH, 0x55253040)
                }
                context.method_51433(field_22793, "§eAll chests §7- ไม่เจาะจงหีบ", cw + 4, CraftUi.centerY(ry, rowH), 0xFFFFFF, false)
                rowHit(cw, ry, contentRight - cw, rowH, listTop, listBottom) {
                    // An empty id is passed for the fixed row meaning no specific chest.
                    onPick("")
                    field_22787?.method_1507(parentScreen)
                }
            }
        }
        rows.forEachIndexed { index, row ->
            val y = listTop + (index + 1) * rowH - scroll
            if (y + rowH < listTop || y > listBottom) return@forEachIndexed
            val hover =
                mouseX in cw..contentRight && mouseY in y until y + rowH &&
                    mouseY in listTop until listBottom
            if (hover) {
                context.method_25294(cw, y, contentRight, y + rowH, 0x55253040)
            }
            // A red count appears only for tables whose ruleCount is above 0.
            val badge = if (row.ruleCount > 0) " §c(${row.ruleCount})" else ""
            context.method_51433(
                field_22793,
                CraftUi.trimW("${row.id}$badge", contentRight - cw - 8),
                cw + 4,
                CraftUi.centerY(y, rowH),
                0xFFFFFF,
                false,
            )
            rowHit(cw, y, contentRight - cw, rowH, listTop, listBottom) {
                onPick(row.id)
                field_22787?.method_1507(parentScreen)
            }
        }
        context.method_44380()
        scrollbar(context, contentRight - 4, listTop, viewH, rowsH, viewH, scroll) { sm.drag(it) }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // The footer stays empty until a page of results has arrived.
        val pageData = CraftClientState.lootPage ?: return
        context.method_51433(
            field_22793,
            CraftUi.trimW("§7หน้า ${pageData.page + 1}/${pageData.pages} · ${pageData.total} ตาราง", panelW - 130),
            contentLeft,
            CraftUi.centerY(footerY, 18),
            0xA8B0C0,
            false,
        )
        // Prev and Next step from the page actually received, not from the local page field.
        button(context, contentRight - 108, footerY, 50, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Prev", pageData.page > 0) {
            page = pageData.page - 1
            scroll = 0
            CraftClientState.searchLoot(search.text, category, page)
        }
        button(context, contentRight - 54, footerY, 50, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Next", pageData.page + 1 < pageData.pages) {
            page = pageData.page + 1
            scroll = 0
            CraftClientState.searchLoot(search.text, category, page)
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        sm.wheel(vertical)
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The search field sees the click first, but the click still goes to the base screen so
        // buttons and rows respond.
        search.mouseClicked(mouseX, mouseY)
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Characters and keys go to the search field first and reach the base screen only if the
        // field does not take them.
        if (search.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (search.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
