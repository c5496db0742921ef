/*
 * Draws the main menu as a grid of ten category cards, up to five per row, with each row centred
 * in the panel. On each frame content lays out every card, draws it through GameUi, and adds a Hit
 * whose action passes the subscreen built by that card's open to method_1507. The card under the
 * mouse is highlighted, and its description replaces the default prompt below the grid.
 */
package dev.zaltavia.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * เมนูหลัก — ตารางการ์ดหมวด เลือกแล้วเด้งไปหน้าย่อย
 */
@Environment(EnvType.CLIENT)
class EssMenuScreen : EssScreen("Essentials Settings", null) {

    private val panelWidth = 426
    private val panelHeight = 236
    override val pw: Int get() = panelWidth
    override val ph: Int get() = panelHeight

    private data class Card(val glyph: String, val name: String, val desc: String, val open: () -> class_437)

    /**
     * Building the list lazily lets each open lambda capture this as the parent, and every click
     * builds a new subscreen instance.
     */
    private val cards by lazy { listOf(
        Card("§f✎", "Chat", "รูปแบบข้อความแชทสาธารณะ") { EssChatScreen(this) },
        Card("§b✦", "Showcase", "อวดโปเกม่อน/ไอเทมในแชท") { EssShowcaseScreen(this) },
        Card("§d»", "Whisper", "ข้อความกระซิบ + เสียง") { EssWhisperScreen(this) },
        Card("§e★", "Mention", "เรียกชื่อ = Title + เสียง") { EssMentionScreen(this) },
        Card("§a✧", "Staff", "/fly และ /v") { EssStaffScreen(this) },
        Card("§6◆", "Announce", "ประกาศตามเวลา + สปอว์น") { EssAnnounceScreen(this) },
        Card("§9☁", "Webhook", "ส่งเข้า Discord") { EssWebhookScreen(this) },
        Card("§c⌛", "Timer", "นับถอยหลังบน Boss Bar") { EssTimerScreen(this) },
        Card("§c⚔", "Battle Timer", "เวลาเลือกสกิลต่อเทิร์น") { EssBattleTimerScreen(this) },
        Card("§a✚", "Repair", "ซ่อมของที่ NPC + /forcerepair") { EssRepairAdminScreen(this) },
    ) }

    private val cardSize = 74
    private val gap = 8
    private val perRow = 5

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        val startY = py + 32
        var hovered: Card? = null
        cards.forEachIndexed { i, card ->
            val row = i / perRow
            // With 10 cards, each row holds 5, so rowW = 5·74 + 4·8 = 402 and the first card sits
            // at px + (426 − 402)/2 = px + 12. A shorter final row would use its own smaller
            // width.
            val inRow = minOf(perRow, cards.size - row * perRow)
            val rowW = inRow * cardSize + (inRow - 1) * gap
            val cx = px + (pw - rowW) / 2 + (i % perRow) * (cardSize + gap)
            // Rows step by 82, so the second row spans py + 114 to py + 188, just above the
            // description drawn at py + 192.
            val cy = startY + row * (cardSize + gap)
            // Both ranges are inclusive, so the hover box is cardSize + 1 pixels wide. The 8-pixel
            // gap keeps two cards from matching at once.
            val hov = mouseX in cx..(cx + cardSize) && mouseY in cy..(cy + cardSize)
            if (hov) hovered = card
            drawCard(ctx, card, cx, cy, hov)
            hits.add(Hit(cx, cy, cardSize, cardSize) {
                class_310.method_1551().method_1507(card.open())
            })
        }
        val desc = hovered?.desc ?: "เลือกหมวดที่จะตั้งค่า"
        GameUi.centerText(ctx, field_22793, clip(desc, pw - 24), px, py + 192, pw, 11, 9079442)
    }

    private fun drawCard(ctx: class_332, card: Card, x: Int, y: Int, hovered: Boolean) {
        GameUi.inset(ctx, x, y, cardSize, cardSize, hovered)
        // labelH reserves the font height plus 6 for the name strip, and the glyph is centred in
        // the cardSize − labelH area above it.
        val labelH = field_22793.field_2000 + 6
        GameUi.centerText(ctx, field_22793, card.glyph, x, y, cardSize, cardSize - labelH,
            16777215, true, 2f)
        GameUi.cardLabel(ctx, field_22793, card.name, x, y, cardSize, labelH, hovered)
    }

}
