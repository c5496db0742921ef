/*
 * Serves as the root admin menu. It sends a "menu" request when it is built, and each frame it
 * draws a summary line from PlClientState.activeCrates and afkWired. Under that it draws a
 * scrolling list of cards, and each card opens its sub-screen with this screen as the parent. The
 * body height is derived from the card count, so the scroll range always matches what is drawn.
 * The footer offers Done and a rescan request.
 */
package dev.quatero.client

import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Top-level Pokeloot menu — every admin function reachable from one scrolling
 * page. Opening it sends a "menu" request to the server.
 *
 * Scrolls (holdable bar, smooth wheel) so the list never outgrows the panel.
 */
@Environment(EnvType.CLIENT)
class PlHubScreen : PlBaseScreen("Pokeloot", null) {

    private var scroll = 0

    init {
        // This runs once for each new hub instance, before its first draw.
        PlClientState.send("menu")
    }

    /**
     * Only the low 24 bits of color are used, for the card's accent strip.
     */
    private class Card(val label: String, val desc: String, val color: Int, val open: () -> Unit)

    private fun cards(): List<Card> = listOf(
        Card(
            "Tiers",
            "ระดับกล่อง · โมเดล · สี · ของในกล่อง",
            -298551080,
        ) { field_22787?.method_1507(PlTierListScreen(this)) },
        Card(
            "Spawn Rules",
            "ระยะ · คูลดาวน์ · โควตากลุ่ม · ตัวกันฟาร์ม",
            -1440599474,
        ) { field_22787?.method_1507(PlSpawnScreen(this)) },
        Card(
            "Dimensions",
            "เลือกมิติที่ให้เกิด + กฎแยกต่อมิติ",
            -1440599474,
        ) { field_22787?.method_1507(PlDimListScreen(this)) },
        Card(
            "No-Spawn Zones",
            "พื้นที่ห้ามเกิด เช่น รอบ spawn หรือ hub",
            -1440599474,
        ) { field_22787?.method_1507(PlZoneScreen(this)) },
        Card(
            "History",
            "ประวัติทุกใบที่เปิด · ค้นหาได้ · เก็บถาวร",
            -864405306,
        ) {
            // The first history page is requested before the screen opens. PlHistoryScreen sends
            // its own requests only when the user acts.
            PlClientState.send("history", "{\"q\":\"\",\"tier\":\"\",\"page\":0}")
            field_22787?.method_1507(PlHistoryScreen(this))
        },
        Card(
            "Tools",
            "ทดสอบวางกล่อง · จำลองการสุ่ม · ตัวนับ",
            -870406580,
        ) { field_22787?.method_1507(PlToolsScreen(this)) },
    )

    companion object {
        private const val CARD_H = 30
        private const val GAP = 4
        private const val SUMMARY_H = 16
    }

    override fun panelWidth(): Int = 360

    private fun bodyHeight(): Int {
        val n = cards().size
        // With six cards the height is 16 + 6×30 + 5×4 = 216.
        return SUMMARY_H + n * CARD_H + (n - 1) * GAP
    }

    override fun contentHeight(): Int = bodyHeight().coerceAtMost(availableContentH())

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val bodyH = bodyHeight()
        val viewH = contentBottom - contentTop
        // The scroll limit is the body height minus the view height, clamped to 0 when everything
        // fits.
        scroll = smooth.tick((bodyH - viewH).coerceAtLeast(0))

        var y = contentTop - scroll
        // The AFK text shows only the afkWired flag from PlClientState.
        val afk = if (PlClientState.afkWired) "\u00a7aAFK guard: on" else "\u00a7eAFK guard: inert"
        context.method_51433(
            field_22793,
            PlUi.trimW(
                "\u00a77กล่องที่มีอยู่ตอนนี้ \u00a7f${PlClientState.activeCrates} \u00a77ใบ" +
                    "  \u00a78\u00b7  ${afk}",
                contentW - 8,
            ),
            contentLeft, y, 0xC8C8CC, false,
        )
        y += SUMMARY_H

        val cardRight = contentRight - 6
        val cardW = cardRight - contentLeft
        cards().forEach { card ->
            if (y + CARD_H < contentTop || y > contentBottom) {
                // A card wholly outside the view is neither drawn nor given a hit area, but y
                // still advances past it.
                y += CARD_H + GAP; return@forEach
            }
            // The bounds are half-open, so the right and bottom edges of a card do not count as
            // hovered.
            val hovered = mouseX in contentLeft until cardRight && mouseY in y until y + CARD_H
            GameUi.inset(context, contentLeft, y, cardW, CARD_H, hovered)
            // The top byte is forced to FF and the card color's RGB is kept, so the strip is drawn
            // at full alpha.
            context.method_25294(contentLeft + 1, y + 1, contentLeft + 3, y + CARD_H - 1, 0xFF000000.toInt() or (card.color and 0xFFFFFF))
            // The label and description are centred as a two-line block. The second line sits
            // field_2000 plus 2 pixels below the first.
            val top = PlUi.centerY(y, CARD_H, lines = 2)
            context.method_51433(field_22793, PlUi.trimW(card.label, cardW - 16), contentLeft + 8, top, 0xFFFFFF, false)
            context.method_51433(
                field_22793, PlUi.trimW("\u00a77${card.desc}", cardW - 16), contentLeft + 8, top + field_22793.field_2000 + 2,
                0xC8C8CC, false,
            )
            // Clicking anywhere in the card's rectangle runs card.open.
            hit(contentLeft, y, cardW, CARD_H) { card.open() }
            y += CARD_H + GAP
        }

        scrollbar(context, contentRight - 4, contentTop, viewH, bodyH, viewH, scroll) { smooth.drag(it) }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hScroll: Double, vScroll: Double): Boolean {
        smooth.wheel(vScroll)
        return true
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, -298551080, "Done") { back() }
        button(context, contentLeft, footerY, 110, 18, mouseX, mouseY, -1440599474, "Rescan Models") {
            // The status message is set as soon as the request is sent, without waiting for any
            // reply.
            PlClientState.send("rescan")
            setStatus("\u00a7aสั่งอ่านโฟลเดอร์ models ใหม่แล้ว")
        }
    }
}
