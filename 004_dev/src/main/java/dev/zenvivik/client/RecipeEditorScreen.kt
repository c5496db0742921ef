/*
 * A client-only screen that builds or edits one added recipe and sends it as a JSON action through
 * CraftClientState. The editable state (type, nine grid slots, single input, result SNBT, id and
 * cook-time fields) is seeded from the existing recipe. drawBody lays it out again on every frame
 * and registers click regions that open ItemPickerScreen, whose callbacks write the chosen id or
 * SNBT back into that state. Right-clicks on the grid are tested against the grid origin saved by
 * the last drawBody, so nothing is cleared before the first draw. Save and Delete post an action,
 * reset CraftClientState.recipePage and reopen the parent screen.
 */
package dev.zenvivik.client

import dev.zenvivik.config.AddedRecipe
import dev.zenvivik.item.CraftDefs

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Add / edit an added recipe layout-first.
 *
 *   row 1 — horizontal tabs for the recipe type (crafting table + furnace family + stonecutter)
 *   row 2 — id field
 *   body  — type-specific:
 *     · grid (shaped/shapeless) : 3×3 ingredient grid (LEFT) + RESULT slot (RIGHT).
 *       Left-click a grid cell to open the item picker, right-click to clear.
 *     · single-input (furnace/smoker/blast furnace/campfire/stonecutter): one INPUT slot
 *       (+cook-time field for cooking types) with the RESULT slot on the RIGHT.
 *  Save posts the edited AddedRecipe; "Delete" (edit only) drops it.
 */
@Environment(EnvType.CLIENT)
class RecipeEditorScreen(
    private val parentScreen: class_437?,
    private val existing: AddedRecipe?,
) : CraftBaseScreen(if (existing == null) "New recipe" else "Edit recipe", parentScreen) {

    // ---- editable state ----
    private val slots = MutableList(9) { "" }      // slot i ↔ row i/3 col i%3 ; "" = empty
    /**
     * The type key picks the layout through isGrid and isCooking; "stonecutting" matches neither,
     * so it gets the single-input layout without a cook-time row.
     */
    private var type: String = existing?.type ?: "crafting_shaped"
    private var inputItem: String = existing?.inputItem ?: ""
    private var resultSnbt: String = existing?.resultSnbt ?: ""
    private var recipeId: String = existing?.id ?: ""
    private val idField = CField(placeholder = "เว้นว่าง = ตั้งชื่อให้อัตโนมัติ", maxLength = 80)
    /**
     * save parses this text and clamps it to 1..32000, falling back to 200 when it is not an
     * integer: "abc" gives 200, "0" gives 1 and "99999" gives 32000.
     */
    private val cookField = CField(placeholder = "200", maxLength = 5)

    init {
        // Only the first nine stored slots are copied; a shorter list leaves the remaining cells
        // at "".
        existing?.slots?.forEachIndexed { i, s -> if (i < 9) slots[i] = s }
        idField.text = recipeId
        cookField.text = (existing?.cookTime ?: 200).toString()
    }

    /**
     * These are getters, so they follow type as soon as a tab changes it.
     */
    private val isGrid get() = type == "crafting_shaped" || type == "crafting_shapeless"
    private val isCooking get() = type == "smelting" || type == "blasting" || type == "smoking" || type == "campfire_cooking"

    private val typeOptions = listOf(
        "crafting_shaped" to "Table (shape)", "crafting_shapeless" to "Table (any order)",
        "smelting" to "Furnace", "blasting" to "Blast Furnace", "smoking" to "Smoker",
        "campfire_cooking" to "Campfire", "stonecutting" to "Stonecutter",
    )

    /** Hint shown under the type tabs — explains what the selected station does. */
    private fun typeHelp(): String = when (type) {
        "smelting" -> "§7เตาหลอม (Furnace) · ใส่ของ 1 อย่าง รอตามเวลาที่ตั้ง"
        "blasting" -> "§7เตาถลุง (Blast Furnace) · เร็วกว่าเตาปกติ ใช้ได้กับแร่/โลหะ"
        "smoking" -> "§7เตารมควัน (Smoker) · เร็วกว่าเตาปกติ ใช้ได้กับอาหาร"
        "campfire_cooking" -> "§7กองไฟ (Campfire) · ช้าที่สุด ใช้ได้กับอาหาร"
        "crafting_shaped" -> "§7โต๊ะคราฟ · ต้องวางให้ตรงรูปทรง (ยกทั้งชุดไปวางมุมไหนก็ได้ แต่ทรงต้องเหมือนเดิม)"
        "crafting_shapeless" -> "§7โต๊ะคราฟ · วางช่องไหนก็ได้ ขอแค่ของครบตามที่ใส่ไว้"
        "stonecutting" -> "§7เครื่องตัดหิน (Stonecutter) · ใส่ของ 1 อย่าง ได้ผลลัพธ์ทันที"
        else -> ""
    }

    // ---- layout ----
    private val labelW = 44
    override fun panelWidth() = 400

    // two-column layout: ingredients on the LEFT, RESULT slot on the RIGHT (far right).
    private val bodyH: Int get() = if (isGrid) 79 else if (isCooking) 49 else 29  // label + rows + cook
    private val resultOffset = 176    // right column, clear of the 3×3 grid
    private val headerBlock = 40      // id field + the type hint line

    override fun contentHeight(): Int {
        // The tab row can wrap, so its height depends on the width left after the label column.
        val typeRowH = chipRowHeight(contentW - labelW, typeOptions)
        return typeRowH + headerBlock + bodyH
    }

    /**
     * A gridOriginY of -1 means no grid is on screen, and method_25402 then skips the right-click
     * test.
     */
    private var gridOriginX = 0; private var gridOriginY = -1   // captured for right-click handling

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // A pending status in CraftClientState is taken once: it is copied into this screen's
        // status and then cleared.
        if (CraftClientState.status.isNotEmpty()) { status = CraftClientState.status; CraftClientState.status = "" }

        // ---- row 1: horizontal type tabs (wrap if the panel is too narrow) ----
        context.method_51433(field_22793, "ทำที่ไหน", contentLeft, contentTop + 3, 0xA8B0C0, false)
        // chipRow returns the height it used, and every later row is offset by it. The callback
        // also shows the tab label as status and falls back to the raw key.
        val typeRowH = chipRow(context, contentLeft + labelW, contentTop, contentRight, mouseX, mouseY, typeOptions, type) {
            type = it
            status = "§7${typeOptions.firstOrNull { p -> p.first == it }?.second ?: it}"
        }

        // ---- row 2: id ----
        val row2y = contentTop + typeRowH + 4
        context.method_51433(field_22793, "id", contentLeft, row2y + 3, 0xA8B0C0, false)
        idField.setBounds(contentLeft + labelW, row2y, contentRight - contentLeft - labelW, 14)
        idField.render(context)

        // ---- one-line hint for the selected station ----
        val helpY = row2y + 19
        context.method_51433(field_22793, CraftUi.trimW(typeHelp(), contentRight - contentLeft), contentLeft, helpY, 0xA8B0C0, false)

        // ---- body area under the id row ----
        val top = contentTop + typeRowH + headerBlock
        // Slot i sits at column i%3 and row i/3. For example, i=5 is offset 38 px right and 19 px
        // down from the grid origin.
        val cell = 19                       // 18px cell + 1px gap
        val rightX = contentLeft + resultOffset

        context.method_51433(field_22793, "วัตถุดิบ", contentLeft, top, 0xA8B0C0, false)
        if (isGrid) {
            gridOriginX = contentLeft; gridOriginY = top + 11          // LEFT column: 3×3 ingredients
            for (i in 0 until 9) {
                val sx = gridOriginX + (i % 3) * cell
                val sy = gridOriginY + (i / 3) * cell
                drawSlot(context, sx, sy, slots[i])
                // Click regions are registered again on every frame, so each cell's left-click
                // opens the picker bound to that index.
                hit(sx, sy, 18, 18) { pickInto(i) }
            }
            context.method_51433(field_22793, CraftUi.trimW("§7คลิกช่องเพื่อเลือกวัตถุดิบ · คลิกขวาเพื่อล้าง", rightX - 8 - contentLeft), contentLeft, gridOriginY + 3 * cell + 2, 0xA8B0C0, false)
        } else {  // single-input station cooking (furnace/smoker/blaster/campfire) OR stonecutter
            // The grid cells keep their contents while hidden, and save still sends them for
            // single-input types.
            gridOriginY = -1
            drawSlot(context, contentLeft, top + 11, inputItem)      // LEFT column: input slot
            hit(contentLeft, top + 11, 18, 18) {
                // The ingredient picker hands back an id; its SNBT argument is ignored.
                field_22787?.method_1507(ItemPickerScreen(this, "Ingredient", false) { _, id -> inputItem = id })
            }
            // A "def:" key names a CraftDefs entry, and its '&' colour codes become '§'. A key
            // whose def is gone shows a fixed grey line instead of the name.
            val inName = if (inputItem.isBlank()) "§7ยังไม่ได้เลือก" else if (inputItem.startsWith("def:")) { val d = CraftDefs.get(inputItem.removePrefix("def:")); d?.name?.replace('&', '§') ?: "§7ไอเทมคัสตอมที่ถูกลบไปแล้ว" } else ItemLabels.displayName(inputItem)
            context.method_51433(field_22793, CraftUi.trimW(inName, rightX - 8 - contentLeft - 24), contentLeft + 22, CraftUi.centerY(top + 11, 18), 0xA8B0C0, false)
            if (isCooking) {
                context.method_51433(field_22793, "เวลา (tick)", contentLeft, CraftUi.centerY(top + 11 + 24, 14), 0xA8B0C0, false)
                cookField.setBounds(contentLeft + 66, top + 11 + 24, 46, 14)
                cookField.render(context)
            }
        }

        // RESULT — its own column on the RIGHT.
        context.method_51433(field_22793, "ผลลัพธ์", rightX, top, 0xA8B0C0, false)
        val rStack = CraftClientState.stack(resultSnbt)
        CraftUi.drawItemCell(context, rStack, rightX, top + 11, rStack.method_7960().not())
        hit(rightX, top + 11, 18, 18) {
            // The result picker keeps the SNBT, so the result carries full item data, while
            // ingredients store only an id.
            field_22787?.method_1507(ItemPickerScreen(this, "Result", true) { snbt, _ -> resultSnbt = snbt })
        }
        // The count is appended only above one, for example " x4" for a stack of four.
        val resultName = if (rStack.method_7960()) "§7ยังไม่ได้เลือก" else rStack.method_7964().string + (if (rStack.method_7947() > 1) " §fx${rStack.method_7947()}" else "")
        context.method_51433(field_22793, CraftUi.trimW(resultName, contentRight - rightX - 24), rightX + 22, CraftUi.centerY(top + 11, 18), 0xA8B0C0, false)
    }

    /**
     * The recipe is ready when a result is set and, for grid types, at least one cell is filled;
     * other types need the single input.
     */
    private val ready: Boolean get() = resultSnbt.isNotBlank() && when {
        isGrid -> slots.any { it.isNotBlank() }
        else -> inputItem.isNotBlank()
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        if (existing != null) {
            // Delete appears only when editing. It sends the id the recipe was opened with and
            // returns at once, with no confirmation step.
            button(context, contentLeft, footerY, 110, 18, mouseX, mouseY, 0xCCC0303E.toInt(), "Delete recipe") {
                CraftClientState.action { addProperty("action", "added_delete"); addProperty("id", existing.id) }
                CraftClientState.recipePage = null; field_22787?.method_1507(parentScreen)
            }
        } else if (!ready) context.method_51433(field_22793, CraftUi.trimW("§7ต้องเลือกวัตถุดิบและผลลัพธ์ก่อน", panelW - 130), contentLeft, CraftUi.centerY(footerY, 18), 0xA8B0C0, false)
        // ready is passed into the Save button, so save() is gated on the same check as the hint
        // text.
        button(context, contentRight - 110, footerY, 110, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Save recipe", ready) { save() }
    }

    private fun drawSlot(ctx: class_332, x: Int, y: Int, key: String) {
        val st = if (key.isBlank()) class_1799.field_8037 else itemStackOf(key)
        CraftUi.drawItemCell(ctx, st, x, y)
    }
    /**
     * A def that no longer exists yields an empty stack, so its cell draws blank even though the
     * slot key is still set.
     */
    private fun itemStackOf(key: String): class_1799 = if (key.startsWith("def:")) { val d = CraftDefs.get(key.removePrefix("def:")) ?: return class_1799.field_8037; ItemLabels.previewOf(d) } else ItemLabels.stackOf(key)

    private fun pickInto(index: Int) {
        field_22787?.method_1507(ItemPickerScreen(this, "Ingredient", false) { _, id -> slots[index] = id })
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Button 1 is a right-click. The hit test repeats drawBody's geometry, so both must change
        // together; a cleared cell consumes the click.
        if (button == 1 && isGrid && gridOriginY >= 0) {
            val cell = 19
            for (i in 0 until 9) {
                val sx = gridOriginX + (i % 3) * cell
                val sy = gridOriginY + (i / 3) * cell
                if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) { slots[i] = ""; CraftUi.click(); return true }
            }
        }
        // Both fields see the click. The cook field can only take focus in the cooking layout;
        // otherwise its focus is dropped so keys cannot reach a hidden field.
        idField.mouseClicked(mouseX, mouseY)
        if (isCooking && !isGrid) cookField.mouseClicked(mouseX, mouseY) else cookField.focused = false
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * The id field gets characters first, and the cook field sees them only if the id field did
     * not consume them.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean { if (idField.charTyped(chr)) return true; if (cookField.charTyped(chr)) return true; return super.method_25400(chr, modifiers) }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean { if (idField.keyPressed(keyCode)) return true; if (cookField.keyPressed(keyCode)) return true; return super.method_25404(keyCode, scanCode, modifiers) }

    private fun save() {
        val rec = AddedRecipe().apply {
            // The slot list is copied, and all fields are written whatever the type: grid recipes
            // still carry inputItem and single-input ones still carry slots.
            id = idField.text.trim(); type = this@RecipeEditorScreen.type; slots = this@RecipeEditorScreen.slots.toMutableList()
            inputItem = this@RecipeEditorScreen.inputItem; resultSnbt = this@RecipeEditorScreen.resultSnbt
            // With maxLength 5 the typed value can reach 99999, so the clamp is what keeps it
            // within 32000.
            cookTime = cookField.text.toIntOrNull()?.coerceIn(1, 32000) ?: 200
        }
        // origId is sent only when editing and holds the id the recipe was opened with, which
        // differs from id if the field was changed.
        CraftClientState.action { addProperty("action", "added_set"); add("recipe", CraftClientState.gson.toJsonTree(rec)); if (existing != null) addProperty("origId", existing.id) }
        CraftClientState.recipePage = null; field_22787?.method_1507(parentScreen)
    }
}
