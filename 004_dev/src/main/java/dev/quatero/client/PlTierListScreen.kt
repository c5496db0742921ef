/*
 * Renders a scrollable list of the tiers in PlClientState.editTiers. Each row shows the tier's
 * share of the total weight, a status line and a remove button, and clicking a row opens
 * PlTierEditScreen. Removing or adding a tier sends a JSON message through PlClientState.send,
 * with escape quoting each value. The scroll offset comes from smooth, which the wheel and
 * scrollbar drags feed. clipTop and clipBottom are narrowed only while rows are drawn, and clicks,
 * keys and typed characters are passed to nameField.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Tier list: shows each tier's chance and status, adds, removes and opens tiers for editing. */
@Environment(EnvType.CLIENT)
class PlTierListScreen(parent: class_437?) : PlBaseScreen("Tiers", parent) {

    private val nameField = PlField(0, 0, 0, 0, "ชื่อระดับใหม่ (name)", 32)
    private var scroll = 0
    private val rowH = 26

    override fun panelWidth(): Int = 400

    override fun contentHeight(): Int {
        // The list is at least one row tall even with no tiers, so the empty-state message has
        // room, and 24 is added for the Add row. For example, three tiers give 78 + 24 = 102,
        // which is then capped by the available height.
        val listH = (PlClientState.editTiers.size * rowH).coerceAtLeast(rowH)
        return (listH + 24).coerceAtMost(availableContentH())
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val tiers = PlClientState.editTiers
        // The sum is floored at 0.0001 so that all-zero weights show 0.0% instead of dividing by
        // zero.
        val totalWeight = tiers.sumOf { it.weight }.coerceAtLeast(0.0001)
        val listTop = contentTop
        val listBottom = contentBottom - 24
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val contentH = tiers.size * rowH
        // The maximum scroll is the content height minus the view height, never below zero. For
        // example, ten tiers (260) in a 150 view allow 110.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))
        PlUi.drawWell(context, contentLeft, listTop, contentW, viewH)
        if (tiers.isEmpty()) {
            context.method_51433(
                field_22793,
                "§7ยังไม่มีระดับ — กด Add ด้านล่างเพื่อสร้าง",
                contentLeft + 6,
                PlUi.centerY(listTop, viewH),
                PlUi.TEXT_DIM,
                false,
            )
        }
        context.method_44379(contentLeft, listTop, contentRight, listBottom)
        // The bounds are narrowed to the list for the row pass and widened back to the full Int
        // range once it ends.
        clipTop = listTop
        clipBottom = listBottom
        // y advances past every row, drawn or not, so each row sits at its index times rowH minus
        // scroll.
        var y = listTop - scroll
        val barX = contentRight - 4
        tiers.forEachIndexed { i, t ->
            if (y + rowH > listTop && y < listBottom) {
                // The hover box is clamped to the visible part of the row, so a half-scrolled row
                // never highlights outside the list.
                val hovered = mouseX >= contentLeft && mouseX < barX - 2 &&
                    mouseY >= y.coerceAtLeast(listTop) && mouseY < (y + rowH).coerceAtMost(listBottom)
                context.method_25294(
                    contentLeft,
                    y.coerceAtLeast(listTop),
                    barX - 2,
                    (y + rowH).coerceAtMost(listBottom),
                    if (hovered) 0x55253040 else if (i % 2 == 0) 0x33000000 else 0x22000000,
                )
                // Reserve the right end of the row first so name/status never runs
                // under the live chance text or the remove button.
                val removeW = 16
                val removeX = barX - 4 - removeW
                button(context, removeX, y + 5, removeW, 16, mouseX, mouseY, PlUi.RED, "§c✖") {
                    PlClientState.send("tier_del", "{\"id\":\"${escape(t.id)}\"}")
                    setStatus("§eลบระดับ ${t.name}")
                }
                // This is the tier's share of the total weight. For example, weights 1 and 3 give
                // 25.0% and 75.0%.
                val pct = t.weight / totalWeight * 100.0
                val pctText = "§f%.1f".format(pct) + "%"
                val pctW = PlUi.width(pctText) + 6
                context.method_51433(
                    field_22793,
                    pctText,
                    removeX - pctW,
                    PlUi.centerY(y, rowH),
                    0xFFFFFF,
                    false,
                )
                // This is the width left for the name and status lines after the percent text and
                // the remove button, never under 20 px.
                val nameZone = (removeX - pctW - contentLeft - 12).coerceAtLeast(20)
                val top = PlUi.centerY(y, rowH, 2)
                context.method_51433(field_22793, PlUi.trimW("§f${t.name}", nameZone), contentLeft + 6, top, 0xFFFFFF, false)
                val modelInfo = PlClientState.models.find { it.name == t.model }
                // The first matching case wins: empty loot, then a blank model, then a model
                // missing from PlClientState.models, then that model's problem text. Otherwise the
                // line shows the loot count and the drop range.
                val sub = when {
                    t.loot.isEmpty() -> "§cยังไม่มีของในกล่อง — ระดับนี้จะไม่เกิด"
                    t.model.isBlank() -> "§eยังไม่เลือกโมเดล §7· ของ ${t.loot.size} รายการ"
                    modelInfo == null -> "§cไม่พบไฟล์ ${t.model} §7· ของ ${t.loot.size} รายการ"
                    modelInfo.problem.isNotBlank() -> "§c${modelInfo.problem}"
                    else -> "§7${t.model} §8· §7ของ ${t.loot.size} รายการ §8· §7drop ${t.rollsMin}-${t.rollsMax}"
                }
                context.method_51433(field_22793, PlUi.trimW(sub, nameZone), contentLeft + 6, top + field_22793.field_2000 + 2, PlUi.TEXT_DIM, false)
                // The hit area spans only nameZone, which ends left of the percent text.
                rowHit(contentLeft, y, nameZone, rowH, listTop, listBottom) {
                    field_22787?.method_1507(PlTierEditScreen(this, t.id))
                }
            }
            y += rowH
        }
        context.method_44380()
        clipTop = Int.MIN_VALUE
        clipBottom = Int.MAX_VALUE
        scrollbar(context, barX, listTop, viewH, contentH, viewH, scroll) {
            smooth.drag(it)
        }
        // Add row pinned at the panel bottom (fixed below the scrolling list).
        val addY = listBottom + 6
        nameField.setBounds(contentLeft, addY, contentW - 66, 16)
        nameField.render(context)
        button(context, contentRight - 60, addY, 60, 16, mouseX, mouseY, PlUi.GREEN, "Add", nameField.text.isNotBlank()) {
            PlClientState.send("tier_add", "{\"name\":\"${escape(nameField.text)}\"}")
            setStatus("§aเพิ่มระดับ ${nameField.text}")
            // The send and status calls read the field's text before clear empties it, so clear
            // must stay last.
            nameField.clear()
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // It always returns true, so wheel input is consumed here whatever the pointer position.
        smooth.wheel(vAmount)
        return true
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean =
        nameField.mouseClicked(mouseX, mouseY)

    override fun keysHandled(keyCode: Int): Boolean = nameField.keyPressed(keyCode)

    /**
     * nameField gets each typed character first, and only characters it does not consume reach the
     * base screen.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        nameField.charTyped(chr) || super.method_25400(chr, modifiers)

    @Environment(EnvType.CLIENT)
    companion object {
        fun escape(s: String): String = buildString(s.length + 16) {
            for (ch in s) when {
                ch == '\\' -> append("\\\\")
                ch == '"' -> append("\\\"")
                ch == '\n' -> append("\\n")
                ch == '\r' -> append("\\r")
                ch == '\t' -> append("\\t")
                ch.code < 0x20 -> append("\\u%04x".format(ch.code))
                else -> append(ch)
            }
        }

        private const val ADD_ROW_H = 24
    }
}
