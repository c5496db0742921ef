/*
 * Shows a recipe list that CraftClientState fetches: the search text, the status chip and the page
 * index form a query sent by requestNow, and drawBody draws whatever CraftClientState.recipePage
 * holds, so results show on a later frame. Typing delays the request through the pending tick
 * counter; chips and the footer buttons request at once. Each row has a delete area and an
 * open-detail area, and the drag grid below sends a hide-item action. After any action,
 * refreshInPlace queries again without resetting the scroll.
 */
package dev.zenvivik.client

import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

/** Searchable, status-filtered and paged list of recipes. Clicking a row
 *  opens RecipeDetailScreen. */
@Environment(EnvType.CLIENT)
class RecipeBrowserScreen(private val parentScreen: class_437?) : CraftBaseScreen("Recipes", parentScreen) {

    private val search = CField(0, 0, 0, 0, "ค้นหาในรายการที่แบนไว้")
    /**
     * Holds one of the statusChips keys; "ANY" is the first chip.
     */
    private var filterStatus = "ANY"
    /**
     * Zero-based page index sent with every query; the footer shows it plus one.
     */
    private var page = 0
    private val sm = SmoothScroll(20f)
    /**
     * Reading gives the SmoothScroll value; assigning calls sm.jump.
     */
    private var scroll get() = sm.value; set(v) = sm.jump(v)
    /**
     * Debounce counter in ticks: -1 is idle, a positive value counts down, and 0 fires requestNow.
     * Typing sets it to 6, so the request goes out on the seventh tick after the last keystroke,
     * and each new keystroke starts the wait again.
     */
    private var pending = -1

    override fun panelWidth() = 400
    // search row(19) + chips + gaps(6, 8) + capture hint(10) + grid(80); the list gets what is left
    private val fixedBlocks get() = 19 + chipRowHeight(contentW, statusChips) + 6 + 8 + 10 + 80
    /**
     * If 300 is available, 300-138 = 162 is clamped to 110; if 150 is available, 12 becomes 40,
     * and the content then needs more than the space available.
     */
    private val listH get() = (availableContentH() - fixedBlocks).coerceIn(MIN_LIST_H, MAX_LIST_H)
    override fun contentHeight() = fixedBlocks + listH

    private val statusChips = listOf("ANY" to "All", "HIDDEN" to "Hidden", "REPLACED" to "Replaced", "ADDED" to "Added")
    private val rowH = 20

    // Drop items from your inventory here to hide their recipes.
    private val grid = InvDragGrid { id, st -> banItem(id, st) }

    /** Re-runs the current search without resetting the scroll position. */
    private fun refreshInPlace() {
        // Keeps the current page and leaves scroll alone, unlike requestNow, which zeroes it.
        CraftClientState.searchRecipes(search.text, "", filterStatus, page)
    }

    override fun method_25426() {
        super.method_25426()
        // A text change goes back to the first page and starts the debounce instead of querying on
        // every key.
        search.onChange = { page = 0; pending = 6 }
        requestNow()
    }
    override fun method_25393() { if (pending > 0) pending--; else if (pending == 0) { pending = -1; requestNow() } }
    private fun requestNow() { scroll = 0; CraftClientState.searchRecipes(search.text, "", filterStatus, page) }

    override fun drawBody(ctx: class_332, mx: Int, my: Int, delta: Float) {
        // Moves a pending shared status message into this screen and clears it, so each message is
        // taken once.
        if (CraftClientState.status.isNotEmpty()) { status = CraftClientState.status; CraftClientState.status = "" }
        val nb = 84
        // The field leaves room for the 84-wide button plus a 6-pixel gap.
        search.setBounds(contentLeft, contentTop, contentRight - contentLeft - nb - 6, 15); search.render(ctx)
        button(ctx, contentRight - nb, contentTop, nb, 15, mx, my, 0xCC1EA64C.toInt(), "New recipe") {
            field_22787?.method_1507(RecipeEditorScreen(this, null))
        }
        val chipY = contentTop + 19
        // chipRow returns the height it used, and that height places the list below it.
        val chipH = chipRow(ctx, contentLeft, chipY, contentRight, mx, my, statusChips, filterStatus) {
            filterStatus = it; page = 0; requestNow()
        }
        val listY = chipY + chipH + 6
        val listBottom = listY + listH
        // These locals shadow the listH and page properties for the rest of drawBody; this page is
        // the server's result, not the requested index.
        val listH = this.listH
        val page = CraftClientState.recipePage
        val rows = page?.rows ?: emptyList()
        CraftUi.drawWell(ctx, contentLeft, listY, contentRight - contentLeft, listH)
        grid.setDropZone(contentLeft, listY, contentRight - contentLeft, listH)
        if (page == null) ctx.method_51433(field_22793, "§7กำลังโหลด...", contentLeft + 6, listY + 6, 0xA8B0C0, false)
        else if (rows.isEmpty()) {
            val msg = if (search.text.isBlank()) "§7ยังไม่ได้แบนสูตรอะไร - ลากไอเทมจากกระเป๋าลงตรงนี้"
                      else "§7ไม่พบในรายการที่แบนไว้"
            ctx.method_51433(field_22793, msg, contentLeft + 6, listY + 6, 0xA8B0C0, false)
        }

        val totalH = rows.size * rowH
        // The scroll limit is the content height minus the viewport: 10 rows give 200, so with
        // listH 110 the limit is 90, and when fewer rows fit it is 0.
        sm.tick((totalH - listH).coerceAtLeast(0))
        // Clips drawing to the list area until method_44380 below.
        ctx.method_44379(contentLeft, listY, contentRight, listBottom)
        for ((i, row) in rows.withIndex()) {
            val y = listY + i * rowH - scroll
            // Skips rows that lie wholly outside the viewport.
            if (y + rowH < listY || y > listBottom) continue
            // The hover test also needs the pointer inside the list, so a partly clipped row does
            // not highlight from outside it.
            val hovered = my in y until (y + rowH) && mx in contentLeft..contentRight && my in listY until listBottom
            ctx.method_25294(contentLeft, y, contentRight, y + rowH, if (hovered) 0x55253040 else if (i % 2 == 0) 0x33000000 else 0x22000000)
            val stack = CraftClientState.stack(row.outSnbt)
            CraftUi.drawItemCell(ctx, stack, contentLeft + 2, y + 1)
            val badge = when (row.status) {
                "HIDDEN" -> "§cซ่อน"; "REPLACED" -> "§eเปลี่ยนผลลัพธ์"; "ADDED" -> "§aเพิ่มเอง"; else -> ""
            }
            // Contextual delete: removes a user-ADDED recipe, or otherwise
            // this recipe's rule.
            val delW = 16
            ctx.method_51433(field_22793, "§c✖", contentRight - delW + 2, CraftUi.centerY(y, rowH), 0xFFFFFF, false)
            // The rightmost 16 pixels delete the row; the open-detail area set later stops short
            // of them.
            rowHit(contentRight - delW, y, delW, rowH, listY, listBottom) {
                if (row.status == "ADDED") {
                    CraftClientState.action { addProperty("action", "added_delete"); addProperty("id", row.id) }
                    status = "§7ลบสูตรที่เพิ่มเองแล้ว"
                } else {
                    CraftClientState.action { addProperty("action", "rule_delete"); addProperty("id", row.id) }
                    status = "§7ยกเลิกกฎแล้ว"
                }
                // Refreshes in place so the list stays where it was scrolled.
                refreshInPlace()
            }
            // A badge 30 wide gives bw 38, and the text width then shrinks by that amount plus
            // delW.
            val bw = if (badge.isEmpty()) 0 else CraftUi.width(badge) + 8
            if (badge.isNotEmpty()) ctx.method_51433(field_22793, badge, contentRight - delW - bw, y + 2, 0xFFFFFF, false)
            val textX = contentLeft + 24
            val textW = (contentRight - delW - bw) - textX - 4
            ctx.method_51433(field_22793, CraftUi.trimW(row.outName + " §8(" + ItemLabels.modName(row.id) + ")", textW), textX, y + 2, 0xFFFFFF, false)
            ctx.method_51433(field_22793, CraftUi.trimW("§7" + row.id + "  §8" + row.type, textW), textX, y + 11, 0xA8B0C0, false)
            rowHit(contentLeft, y, contentRight - delW - contentLeft, rowH, listY, listBottom) {
                // Asks for the detail before opening the screen that shows it.
                CraftClientState.requestDetail(row.id)
                field_22787?.method_1507(RecipeDetailScreen(this, row.id))
            }
        }
        ctx.method_44380()
        scrollbar(ctx, contentRight - 4, listY, listH, totalH, listH, scroll) { sm.drag(it) }

        // Capture grid (inventory item -> hide every recipe crafting it).
        val gy = listBottom + 8
        ctx.method_51433(field_22793, CraftUi.trimW("§7ลากไอเทมจากกระเป๋าลงลิสต์ด้านบน = แบนทุกสูตรที่คราฟไอเทมนั้น (คลิกก็ได้)", contentRight - contentLeft), contentLeft, gy, 0xA8B0C0, false)
        // Centres the grid in the panel, taking the grid as 170 wide.
        grid.render(ctx, panelX + (panelW - 170) / 2, gy + 10, mx, my)
    }

    private companion object { const val MIN_LIST_H = 40; const val MAX_LIST_H = 110 }

    private fun banItem(itemId: String, stack: class_1799) {
        CraftClientState.action { addProperty("action", "rule_hide_item"); addProperty("itemId", itemId) }
        status = "§7กำลังแบนสูตรของ ${stack.method_7964().string}"
        refreshInPlace()
    }

    override fun drawOverlay(ctx: class_332, mx: Int, my: Int) { grid.renderDrag(ctx, mx, my) }

    override fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        // Until the first page arrives, no footer is drawn.
        val page = CraftClientState.recipePage ?: return
        ctx.method_51433(field_22793, CraftUi.trimW("§7หน้า ${page.page + 1}/${page.pages}  ·  ${page.total} รายการ", panelW - 130), contentLeft, CraftUi.centerY(footerY, 18), 0xA8B0C0, false)
        button(ctx, contentRight - 108, footerY, 50, 18, mx, my, 0xAA22324E.toInt(), "Prev", page.page > 0) {
            // Steps from the page the server returned, not from the stored field.
            this.page = page.page - 1; requestNow()
        }
        button(ctx, contentRight - 54, footerY, 50, 18, mx, my, 0xAA22324E.toInt(), "Next", page.page + 1 < page.pages) {
            this.page = page.page + 1; requestNow()
        }
    }

    /**
     * Wheel input always goes to the list and is always reported as handled.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { sm.wheel(v); return true }
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // The grid gets the first chance at a left click; if it takes the click, the search field
        // and the base screen do not see it.
        if (button == 0 && grid.mouseClicked(mx, my)) return true
        search.mouseClicked(mx, my); return super.method_25402(mx, my, button)
    }
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // The release always reaches the base screen, even when the grid handled it.
        val d = button == 0 && grid.mouseReleased(mx, my)
        val base = super.method_25406(mx, my, button)
        return d || base
    }
    /**
     * The search field gets typed characters first; other keys go to the base screen.
     */
    override fun method_25400(chr: Char, modifiers: Int) = if (search.charTyped(chr)) true else super.method_25400(chr, modifiers)
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int) = if (search.keyPressed(keyCode)) true else super.method_25404(keyCode, scanCode, modifiers)
}
