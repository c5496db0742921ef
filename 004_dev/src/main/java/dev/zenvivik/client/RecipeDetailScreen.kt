/*
 * Renders one recipe from the shared CraftClientState.detail, which arrives later than the screen
 * opens, so every draw pass first checks that the loaded detail matches recipeId. The body prints
 * the header lines, lays out the ingredient grid, the output (and any replacement output) and a
 * status line. The footer sends JSON actions through CraftClientState.action and then calls
 * requestDetail, so the new state shows once the reply arrives. Added recipes get edit and delete
 * buttons. Every other recipe gets hide, replace-output and clear-rule buttons.
 */
package dev.zenvivik.client

import dev.zenvivik.config.RecipeRule
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Shows one recipe: its ingredient grid, its output and its rule status.
 *
 * The footer edits or deletes an added recipe. Any other recipe gets the
 * hide / replace-output rules, and a button to clear that rule.
 */
@Environment(EnvType.CLIENT)
class RecipeDetailScreen(private val parentScreen: class_437?, private val recipeId: String) :
    CraftBaseScreen("Recipe", parentScreen) {
    override fun panelWidth() = 340
    /**
     * Pixel pitch of one item cell, used both for placing cells and for sizing the panel in
     * contentHeight.
     */
    private val cell = 19

    override fun contentHeight(): Int {
        val detail = CraftClientState.detail
        // Uses the declared height when positive, otherwise ceil(slots / 3) with at least one row:
        // 5 slots with height 0 gives (5+2)/3 = 2 rows. With no detail loaded yet, room for 3 rows
        // is reserved.
        val rows = if (detail == null) 3 else (if (detail.height > 0) detail.height else ((detail.grid ?: emptyList()).size + 2) / 3).coerceAtLeast(1)
        // The 36 matches the grid's top offset under the three header lines, and the extra 16
        // leaves room for the status line drawn at contentBottom - 10.
        return 36 + rows * cell + 6 + 10
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // A status message waiting on the client state is shown on this screen.
        if (CraftClientState.status.isNotEmpty()) { status = CraftClientState.status; CraftClientState.status = "" }
        val detail = CraftClientState.detail
        // A detail left over from another recipe fails the id check, so stale data is never drawn
        // here.
        if (detail == null || detail.id != recipeId) {
            context.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop, 0xA8B0C0, false)
            return
        }
        // Title + ids.
        context.method_51433(field_22793, CraftUi.trimW(detail.outName, contentRight - contentLeft), contentLeft, contentTop, 0xFFFFFF, false)
        context.method_51433(field_22793, CraftUi.trimW("§7${detail.id}", contentRight - contentLeft), contentLeft, contentTop + 10, 0xA8B0C0, false)
        context.method_51433(field_22793, CraftUi.trimW("§8${detail.type}", contentRight - contentLeft), contentLeft, contentTop + 20, 0xA8B0C0, false)

        // Grid as a real grid: the stored index is row-major, so index i sits
        // at row i / w, column i % w.
        val top = contentTop + 36
        // Without a declared width, the slot count clamped to 1..3 is used: 9 slots give width 3,
        // 2 slots give width 2.
        val w = if (detail.width > 0) detail.width else (detail.grid ?: emptyList()).size.coerceAtMost(3).coerceAtLeast(1)
        // Ceiling division of slots by width, at least 1: 7 slots at width 3 give (7+2)/3 = 3
        // rows.
        val h = if (detail.height > 0) detail.height else (((detail.grid ?: emptyList()).size + w - 1) / w).coerceAtLeast(1)
        val slots = detail.grid ?: emptyList()
        for (i in slots.indices) {
            val px = contentLeft + (i % w) * cell
            val py = top + (i / w) * cell
            CraftUi.drawItemCell(context, CraftClientState.stack(slots[i]), px, py)
        }
        // -> output
        val arrowX = contentLeft + w * cell + 10
        // Centres the arrow on the grid: with h = 3 it sits 3*19/2 - 4 = 24 pixels below top.
        context.method_51433(field_22793, "§7->", arrowX, top + h * cell / 2 - 4, 0xA8B0C0, false)
        val outX = arrowX + 22
        CraftUi.drawItemCell(context, CraftClientState.stack(detail.outSnbt), outX, top)
        // The current result is drawn only when the status is REPLACED and a non-blank effective
        // output exists.
        if (detail.status == "REPLACED" && detail.effectiveOutSnbt.isNotBlank()) {
            context.method_51433(field_22793, "§eตอนนี้ให้", outX + 24, top + 2, 0xA8B0C0, false)
            CraftUi.drawItemCell(context, CraftClientState.stack(detail.effectiveOutSnbt), outX + 24, top + 12)
        }

        // Any status other than these three falls back to the normal label.
        val title = when (detail.status) {
            "ADDED" -> "§aสถานะ: สูตรที่เพิ่มเอง"
            "REPLACED" -> "§eสถานะ: เปลี่ยนผลลัพธ์แล้ว"
            "HIDDEN" -> "§cสถานะ: ซ่อนอยู่ (คราฟไม่ได้ ไม่ขึ้นใน JEI)"
            else -> "§7สถานะ: ปกติ"
        }
        context.method_51433(field_22793, CraftUi.trimW(title, contentRight - contentLeft), contentLeft, contentBottom - 10, 0xFFFFFF, false)
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val detail = CraftClientState.detail ?: return
        if (detail.id != recipeId) return
        val hasRule = detail.status == "HIDDEN" || detail.status == "REPLACED"
        val bw = 100
        val y = footerY
        if (detail.status == "ADDED") {
            // This is null when hub data is not loaded or lacks this id, and null also disables
            // the Edit button.
            val added = (CraftClientState.hub?.addedRecipes ?: emptyList()).firstOrNull { it.id == detail.id }
            button(context, contentLeft, y, bw + 12, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Edit recipe", added != null) {
                added?.let { field_22787?.method_1507(RecipeEditorScreen(parentScreen, it)) }
            }
            button(context, contentRight - bw, y, bw, 18, mouseX, mouseY, 0xCCC0303E.toInt(), "Delete recipe") {
                // After the delete action is sent, the screen goes back to the parent at once,
                // without waiting for a reply.
                CraftClientState.action { addProperty("action", "added_delete"); addProperty("id", detail.id) }
                CraftClientState.recipePage = null
                field_22787?.method_1507(parentScreen)
            }
            if (added == null) {
                // The added recipe is not in the loaded hub data, so it cannot be edited from here.
                val hintX = contentLeft + bw + 18
                context.method_51433(field_22793, CraftUi.trimW("§7เปิดเมนูใหม่เพื่อแก้ไข", contentRight - bw - hintX - 6),
                    hintX, CraftUi.centerY(y, 18), 0xA8B0C0, false)
            }
            // Returning here keeps the rule buttons off added recipes.
            return
        }
        button(context, contentLeft, y, bw, 18, mouseX, mouseY, 0xCCC0303E.toInt(), "Hide recipe") {
            CraftClientState.action { addProperty("action", "rule_set")
                add("rule", CraftClientState.gson.toJsonTree(RecipeRule().also { r -> r.id = detail.id; r.mode = "HIDE" })) }
            // The detail is requested again so the status line updates after the server applies
            // the HIDE rule.
            status = "§7ส่งคำสั่งซ่อนแล้ว"; CraftClientState.requestDetail(detail.id)
        }
        button(context, contentLeft + bw + 6, y, bw + 12, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Replace output") {
            // The picker returns to this screen. Its callback receives the chosen item's SNBT as
            // the new result and ignores the second argument.
            field_22787?.method_1507(ItemPickerScreen(this, "Replace output", true) { snbt, _ ->
                CraftClientState.action { addProperty("action", "rule_set")
                    add("rule", CraftClientState.gson.toJsonTree(RecipeRule().also { it.id = detail.id; it.mode = "REPLACE"; it.resultSnbt = snbt })) }
                CraftClientState.requestDetail(detail.id)
            })
        }
        // Enabled only when a HIDE or REPLACE rule exists, since those are the only rule states
        // this screen can clear.
        button(context, contentRight - bw, y, bw, 18, mouseX, mouseY, 0xBB3A4056.toInt(), "Clear rule", hasRule) {
            CraftClientState.action { addProperty("action", "rule_delete"); addProperty("id", detail.id) }
            status = "§7ยกเลิกกฎแล้ว"; CraftClientState.requestDetail(detail.id)
        }
    }
}
