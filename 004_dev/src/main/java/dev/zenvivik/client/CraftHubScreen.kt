/*
 * Landing screen of the craft hub: it shows loading text until CraftClientState.hub arrives, then
 * draws counters, four navigation cards, a diagnostic line and a rule-status line. Each card opens
 * its sub-screen with this screen as parent. A status message left in the shared state is moved
 * into this screen's own status and cleared there. The footer's Apply now button sends an "apply"
 * action through CraftClientState.
 */
package dev.zenvivik.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class CraftHubScreen : CraftBaseScreen("Ixvonor Craft", null) {

    override fun panelWidth(): Int = 340

    /**
     * Worked value: 28 for the two counter rows, plus 4 × (26 + 6) − 6 = 122 for the cards, plus
     * 24 for the two trailing lines, gives 174.
     */
    override fun contentHeight(): Int =
        28 + cards.size * (cardH + cardGap) - cardGap + 24

    private val cardH = 26
    private val cardGap = 6

    private val cards = listOf(
        Triple("Recipes", "ค้นหา · ซ่อน · เปลี่ยนผลลัพธ์ · เพิ่มสูตร", 0xEE3478D8.toInt()),
        Triple("Drops", "แบน/เปลี่ยนของที่หล่นจากม็อบ หีบ และ Pokemon", 0xCC7A38C6.toInt()),
        Triple("Custom items", "สร้างไอเทมใหม่ ใช้เป็นวัตถุดิบและผลลัพธ์ได้", 0xCC1EA64C.toInt()),
        Triple("Journal", "ประวัติการแก้ไข และย้อนกลับ", 0xBB3A4056.toInt())
    )
    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The message is taken once and cleared, so it is not shown again on later frames.
        if (CraftClientState.status.isNotEmpty()) { status = CraftClientState.status; CraftClientState.status = "" }
        val hub = CraftClientState.hub
        if (hub == null) {
            context.method_51433(field_22793, "§7กำลังโหลด...", contentLeft, contentTop, 0xA8B0C0, false)
            return
        }

        // counters
        var y = contentTop
        var cx = contentLeft
        for (text in listOf(
            "สูตรทั้งหมด §f${hub.totalRecipes}",
            "ซ่อน §c${hub.hiddenCount}",
            "เปลี่ยนผลลัพธ์ §e${hub.replacedCount}",
            "เพิ่มเอง §a${hub.addedCount}"
        )) {
            // Each counter takes its text width plus 12 px of spacing.
            val w = CraftUi.width(text) + 12
            // The first counter that would pass the right edge stops the row, and any counters
            // after it are dropped.
            if (cx + w > contentRight) break
            context.method_51433(field_22793, text, cx, y, 0xA8B0C0, false); cx += w
        }
        y += 10
        context.method_51433(field_22793, CraftUi.trimW("loot table §f${hub.totalLootTables}   กฎดรอป §c${hub.lootRuleCount}",
            contentRight - contentLeft), contentLeft, y, 0xA8B0C0, false)
        y += 18

        // navigation cards
        cards.forEachIndexed { i, card ->
            val top = y + i * (cardH + cardGap)
            val (title, sub, colour) = card
            // The horizontal range includes the right edge, while the vertical range excludes the
            // bottom edge.
            val hovered = mouseX in contentLeft..contentRight && mouseY in top until top + cardH
            // The top colour is brighter on hover (0.9 against 0.65), and the bottom colour stays
            // at 0.45.
            context.method_25296(contentLeft, top, contentRight, top + cardH,
                CraftUi.darker(colour, if (hovered) 0.9f else 0.65f), CraftUi.darker(colour, 0.45f))
            context.method_25294(contentLeft, top, contentRight, top + 1, 0xFF2C2C32.toInt())
            context.method_51433(field_22793, title, contentLeft + 8, top + 5, 0xFFFFFF, false)
            context.method_51433(field_22793, CraftUi.trimW(sub, contentRight - contentLeft - 16),
                contentLeft + 8, top + 15, 0xA8B0C0, false)
            hit(contentLeft, top, contentRight - contentLeft, cardH) {
                // The indices follow the order of the cards list, and any index past 2 opens the
                // journal.
                when (i) {
                    0 -> field_22787?.method_1507(RecipeBrowserScreen(this))
                    1 -> field_22787?.method_1507(LootRulesScreen(this))
                    2 -> field_22787?.method_1507(ItemDefListScreen(this))
                    else -> field_22787?.method_1507(JournalScreen(this))
                }
            }
        }
        // Moves past all the cards, minus the trailing gap, plus 4 px.
        y += cards.size * (cardH + cardGap) - cardGap + 4
        context.method_51433(field_22793, CraftUi.trimW("§7${hub.diag}", contentRight - contentLeft), contentLeft, y, 0xA8B0C0, false)
        y += 10
        // A missing Cobblemon is reported ahead of the dirty state, so it hides the "applying"
        // notice.
        context.method_51433(field_22793, CraftUi.trimW(
            if (!hub.cobblemonPresent) "§eไม่พบ Cobblemon - กฎดรอป Pokemon จะไม่ทำงาน"
            else if (hub.dirty) "§eกำลังใช้กฎอัตโนมัติ..."
            else "§7กฎทั้งหมดมีผลอยู่แล้ว", contentRight - contentLeft), contentLeft, y, 0xA8B0C0, false)
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val hub = CraftClientState.hub
        // A hub that has not loaded yet counts as not dirty; the button is then only drawn grey,
        // and clicking it still works.
        val dirty = hub?.dirty == true
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY,
            if (dirty) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(), "Apply now") {
            // Sets the local status right away, before the server replies.
            status = "§7กำลังใช้กฎ..."
            CraftClientState.action { it.addProperty("action", "apply") }
        }
    }
}
