/*
 * Renders an editable list of loot rules read from the client's hub state, filtered by a search
 * field, above an inventory grid used to add new items. Each frame, drawBody lays out the search
 * field, the list well, the rows, the scrollbar, a caption and the grid, in that order. Each row
 * builds its controls from the right edge leftward, so the item name gets whatever width is left.
 * Every edit changes the LootRule object in place and then sends it with its index in the full
 * unfiltered list through CraftClientState.action. Input goes to the grid first, then the search
 * field, then the base screen.
 */
package dev.zenvivik.client

import dev.zenvivik.config.LootRule
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * All loot-rule controls in one list: per row = Remove/Replace toggle, a replacement-item button
 * (when replacing), a chest-scope button (when Chests is on) and source toggles
 * (Chests / Monsters / Pokemon). The Pokemon toggle is disabled when Cobblemon isn't present;
 * turning every source off deletes the rule.
 *
 * Items are added from the inventory grid below the list.
 */
@Environment(EnvType.CLIENT)
class LootRulesScreen(private val parentScreen: class_437?) : CraftBaseScreen("Drops", parentScreen) {

    private val search = CField(placeholder = "ค้นหาในรายการที่เพิ่มแล้ว")
    /**
     * The step equals rowH (22).
     */
    private val sm = SmoothScroll(step = 22f)
    private var scroll: Int
        get() = sm.value
        set(v) { sm.jump(v) }   // external jumps snap
    private val rowH = 22
    /**
     * Reserves 119 pixels outside the list. drawBody uses 15 + 6 for the search row, then 8 + 10
     * before the grid.
     */
    private val fixedBlocks = 14 + 5 + 100   // search + gap + capture well below list

    /**
     * For example, 300 available gives 300 - 119 = 181, clamped to 110. 150 available gives 31,
     * raised to 44.
     */
    private val listH: Int get() = (availableContentH() - fixedBlocks).coerceIn(MIN_LIST_H, MAX_LIST_H)   // caps the spill-on-tall-window gap

    override fun panelWidth(): Int = 400
    override fun contentHeight(): Int = fixedBlocks + listH

    /**
     * Each entry keeps its index in hub.lootRules, so edits address the right rule while the list
     * is filtered. The query is trimmed and lowercased and matches either the raw id or the
     * display name. A blank query keeps every rule, and a null hub yields an empty list.
     */
    private fun visibleRules(): List<Pair<Int, LootRule>> {
        val all = CraftClientState.hub?.lootRules ?: emptyList()
        val q = search.text.trim().lowercase()
        return all.mapIndexed { i, r -> i to r }.filter {
            q.isEmpty() || it.second.itemId.lowercase().contains(q) || ItemLabels.displayName(it.second.itemId).lowercase().contains(q)
        }
    }

    /**
     * The duplicate check runs against the full rule list, not the filtered one. Nothing is added
     * locally; only the server action and a status line are produced.
     */
    private fun addItem(itemId: String, stack: class_1799) {
        // `def:` ids are not real items; refuse them before round-tripping to the server.
        if (itemId.startsWith("def:")) { status = "§cกฎดรอปยังไม่รองรับไอเทมที่สร้างเอง"; return }
        val existing = CraftClientState.hub?.lootRules ?: emptyList()
        if (existing.any { it.itemId == itemId }) {
            status = "§e${stack.method_7964().string} อยู่ในลิสต์แล้ว"; return
        }
        CraftClientState.action { addProperty("action", "loot_add_item"); addProperty("itemId", itemId) }
        status = "§7เพิ่ม ${stack.method_7964().string}"
    }

    private fun push(index: Int, rule: LootRule) {
        // The whole rule is serialized with gson, so every field is resent, not just the changed
        // one.
        CraftClientState.action { addProperty("action", "loot_set"); addProperty("index", index); add("rule", CraftClientState.gson.toJsonTree(rule)) }
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // A status from shared state is copied once and then cleared, so it shows only once.
        if (CraftClientState.status.isNotEmpty()) { status = CraftClientState.status; CraftClientState.status = "" }
        val cobblemon = CraftClientState.hub?.cobblemonPresent == true
        search.setBounds(contentLeft, contentTop, contentRight - contentLeft, 15)
        search.render(context)

        val listTop = contentTop + 15 + 6
        val listBottom = listTop + listH
        CraftUi.drawWell(context, contentLeft, listTop, contentRight - contentLeft, listH)
        // The drop zone is the list well itself, so dropping a dragged item onto the list reaches
        // addItem.
        grid.setDropZone(contentLeft, listTop, contentRight - contentLeft, listH)
        val visible = visibleRules()

        if (visible.isEmpty()) context.method_51433(field_22793,
            if (search.text.isBlank()) "§7ยังไม่มีกฎดรอป - ลากไอเทมจากกระเป๋าลงตรงนี้" else "§7ไม่พบในรายการที่เพิ่มไว้", contentLeft + 6, listTop + 6, 0xA8B0C0, false)

        // Feed the current maximum scroll to the smooth scroller.
        sm.tick((visible.size * rowH - listH).coerceAtLeast(0))
        // Clips drawing to the list well until the matching call after the loop.
        context.method_44379(contentLeft, listTop, contentRight, listBottom)
        visible.forEachIndexed { pos, (index, rule) ->
            val y = listTop + pos * rowH - scroll
            // Rows fully outside the well are skipped. With listTop 100 and scroll 30, row 0 sits
            // at y = 70 and ends at 92, so it is not drawn.
            if (y + rowH < listTop || y > listBottom) return@forEachIndexed
            context.method_25294(contentLeft, y, contentRight, y + rowH, if (pos % 2 == 0) 0x33000000 else 0x22000000)
            val icon = ItemLabels.stackOf(rule.itemId)
            CraftUi.drawItemCell(context, icon, contentLeft + 2, y + 2)

            // This is the left edge of the remove glyph. Each later control subtracts its own
            // width plus a gap from it.
            var sx = contentRight - 16 - 4
            // Remove button at the far right; the other controls stack leftward from it.
            val rx = contentRight - 16; context.method_51433(field_22793, "§c✖", rx + 2, CraftUi.centerY(y, rowH), 0xFFFFFF, false)
            // The delete action sends both the index and the itemId.
            rowHit(rx, y, 16, rowH, listTop, listBottom) { CraftClientState.action { addProperty("action", "loot_delete"); addProperty("index", index); addProperty("itemId", rule.itemId) }; status = "§7ลบกฎแล้ว" }
            if (rule.action == "REPLACE") {   // replacement-item button = the row's target control
                // A 20-pixel step for the 18-pixel cell leaves a 2-pixel gap.
                sx -= 20
                val target = CraftClientState.stack(rule.replaceSnbt)
                CraftUi.drawItemCell(context, target, sx, y + 2, !target.method_7960())
                rowHit(sx, y + 2, 18, 18, listTop, listBottom) { pickReplacement(index, rule) }
            }
            // REMOVE/REPLACE toggle.
            val actLabel = if (rule.action == "REPLACE") "Replace" else "Remove"
            val actW = CraftUi.width(actLabel) + 12; sx -= actW + 4
            // A button is drawn only when the row lies fully inside the well and at least 24
            // pixels stay free for the icon. sx still shrinks either way, so partly visible rows
            // show no buttons.
            if (sx > contentLeft + 24 && y >= listTop && y + rowH <= listBottom) button(context, sx, y + 4, actW, 14, mouseX, mouseY,
                if (rule.action == "REPLACE") 0xEE3478D8.toInt() else 0xCCC0303E.toInt(), actLabel) {
                // Switching to Remove clears replaceSnbt and pushes at once. Replace is set only
                // inside the picker callback.
                if (rule.action == "REPLACE") { rule.action = "REMOVE"; rule.replaceSnbt = ""; push(index, rule); status = "§7${ItemLabels.displayName(rule.itemId)}: ไม่ให้หล่น" }
                else pickReplacement(index, rule)
            }
            // Chest scope button (only when Chests is on): all chests or one loot table.
            if (rule.fromChests) {
                // Shows the last path segment, cut to 14 characters. For example,
                // "minecraft:chests/simple_dungeon" becomes "simple_dungeon".
                val tgt = if (rule.tableId.isBlank()) "All chests" else rule.tableId.substringAfterLast('/').take(14)
                val tW = (CraftUi.width(tgt) + 12).coerceAtMost(84); sx -= tW + 3
                if (sx > contentLeft + 24 && y >= listTop && y + rowH <= listBottom) button(context, sx, y + 4, tW, 14, mouseX, mouseY,
                    if (rule.tableId.isBlank()) 0xBB3A4056.toInt() else 0xCC7A38C6.toInt(), tgt) {
                    // The picker's callback writes tableId and pushes the rule.
                    field_22787?.method_1507(LootTablePickerScreen(this) { picked ->
                        rule.tableId = picked; push(index, rule)
                    })
                }
            }
            // Source toggles, laid out right to left.
            for ((label, get, set) in SOURCES.asReversed()) {
                val on = get(rule)
                // The !gated value is passed to the button as its enabled flag.
                val gated = label == "Pokemon" && !cobblemon   // needs Cobblemon
                val w = CraftUi.width(label) + 12; sx -= w + 3
                if (sx > contentLeft + 24 && y >= listTop && y + rowH <= listBottom) button(context, sx, y + 4, w, 14, mouseX, mouseY,
                    if (on) 0xCC1EA64C.toInt() else 0xAA22324E.toInt(), label, !gated) {
                    set(rule, !on)
                    // The flag is flipped locally first. If no source remains, the rule is deleted
                    // instead of pushed.
                    if (!rule.hasAnySource()) { CraftClientState.action { addProperty("action", "loot_delete"); addProperty("index", index); addProperty("itemId", rule.itemId) }; status = "§7ปิดครบทุกแหล่ง - ลบกฎออกจากลิสต์" }
                    else { if (!rule.fromChests) rule.tableId = ""; push(index, rule) }   // chests off ⇒ scope has no meaning
                }
            }

            // Name fills the remainder up to the controls (trimmed if long), right of the icon.
            val nameW = (sx - 4) - (contentLeft + 24)
            context.method_51433(field_22793, CraftUi.trimW("${ItemLabels.displayName(rule.itemId)} §8(${ItemLabels.modName(rule.itemId)})", nameW), contentLeft + 24, CraftUi.centerY(y, rowH), 0xFFFFFF, false)
        }
        context.method_44380()
        // The content height is the total row height, and dragging the bar goes to the smooth
        // scroller.
        scrollbar(context, contentRight - 4, listTop, listH, visible.size * rowH, listH, scroll) { sm.drag(it) }

        val capY = listBottom + 8
        context.method_51433(field_22793, CraftUi.trimW("§7ลากไอเทมจากกระเป๋าลงลิสต์ด้านบน (คลิกก็ได้) · ของใหม่จะปิดดรอปทุกแหล่ง แล้วค่อยกดชิปในแถวเพื่อเลือก", contentRight - contentLeft), contentLeft, capY, 0xA8B0C0, false)
        // The grid is centered on an assumed width of 170.
        grid.render(context, panelX + (panelW - 170) / 2, capY + 10, mouseX, mouseY)
    }

    /**
     * The grid is initialized at construction and sends each added item to addItem.
     */
    private val grid = InvDragGrid { itemId, stack -> addItem(itemId, stack) }

    private fun pickReplacement(index: Int, rule: LootRule) {
        // The rule becomes REPLACE only once a snbt comes back.
        field_22787?.method_1507(ItemPickerScreen(this, "Replacement", true) { snbt, _ ->
            rule.action = "REPLACE"; rule.replaceSnbt = snbt; push(index, rule)
        })
    }

    /**
     * The dragged item is drawn in the overlay pass, above the body.
     */
    override fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) = grid.renderDrag(context, mouseX, mouseY)

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val total = CraftClientState.hub?.lootRules?.size ?: 0
        val shown = visibleRules().size
        // The count appears alone when nothing is filtered out; otherwise it shows shown / total.
        val label = if (shown == total) "§7$total รายการ" else "§7$shown / $total รายการ"
        context.method_51433(field_22793, CraftUi.trimW(label, panelW - 130), contentLeft, CraftUi.centerY(footerY, 18), 0xA8B0C0, false)
    }

    /**
     * Wheel input is always consumed and moves only the list.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean { sm.wheel(vertical); return true }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A left click the grid consumes never reaches the search field or the base screen.
        // Otherwise the search field's result is ignored and the base handler decides.
        if (button == 0 && grid.mouseClicked(mouseX, mouseY)) return true
        search.mouseClicked(mouseX, mouseY); return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The base release handler always runs, even when the grid consumed the release.
        val consumed = if (button == 0) grid.mouseReleased(mouseX, mouseY) else false   // always run the click cleanup
        return super.method_25406(mouseX, mouseY, button) || consumed
    }

    /**
     * Typed characters go to the search field first.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean { if (search.charTyped(chr)) return true; return super.method_25400(chr, modifiers) }
    /**
     * Key presses go to the search field first.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean { if (search.keyPressed(keyCode)) return true; return super.method_25404(keyCode, scanCode, modifiers) }

    private companion object {
        /**
         * Bounds for listH. The minimum of 44 shows two rows.
         */
        const val MIN_LIST_H = 44
        const val MAX_LIST_H = 110

        /** (label, flag getter, flag setter) for the source toggles. */
        val SOURCES: List<Triple<String, (LootRule) -> Boolean, (LootRule, Boolean) -> Unit>> = listOf(
            Triple("Chests", { r: LootRule -> r.fromChests }, { r: LootRule, v: Boolean -> r.fromChests = v }),
            Triple("Monsters", { r: LootRule -> r.fromMobs }, { r: LootRule, v: Boolean -> r.fromMobs = v }),
            Triple("Pokemon", { r: LootRule -> r.fromPokemon }, { r: LootRule, v: Boolean -> r.fromPokemon = v }),
        )
    }
}
