/*
 * Shows a paged, searchable crate history. It builds a JSON query from the search text, the tier
 * filter and a page number, and sends it through PlClientState.send. It then renders whatever rows
 * PlClientState.history holds, and never reads a reply itself. drawBody compares
 * PlClientState.historyStamp with the last stamp it saw, so it can tell when new rows have arrived
 * and reset the scroll. Searching, committing the field or changing the tier chip always asks for
 * page 0. Prev and Next ask for the page next to PlClientState.historyPage, and the page count
 * comes from historyTotal and historyPageSize.
 */
package dev.quatero.client

import java.text.SimpleDateFormat
import java.util.Date

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Admin history review. Searches the server's crate history with paging.
 * A request is fired on search, on tier filter change and on page change;
 * the reply arrives through [PlClientState].
 */
@Environment(EnvType.CLIENT)
class PlHistoryScreen(parent: class_437?) : PlBaseScreen("History", parent) {

    private val searchField = PlField(
        maxLength = 64, placeholder = "\u0e04\u0e49\u0e19\u0e0a\u0e37\u0e48\u0e2d\u0e1c\u0e39\u0e49\u0e40\u0e25\u0e48\u0e19 / \u0e44\u0e2d\u0e40\u0e17\u0e21 / \u0e21\u0e34\u0e15\u0e34",
    )
    /**
     * The empty string is the id of the "All" chip, and it is sent unchanged as the tier value.
     */
    private var tierFilter = ""
    private var scroll = 0
    private val rowH = 22
    /**
     * Holds the last historyStamp handled. It starts at 0L, so a stamp of 0 does not reset the
     * scroll, but any other stamp does on the first frame.
     */
    private var seeded = 0L
    private val fmt = SimpleDateFormat("dd/MM HH:mm")

    override fun panelWidth(): Int = 460

    /**
     * The search row takes 20 pixels, then the chip row's height, then a 6-pixel gap, and the list
     * starts below that.
     */
    private fun headHeight(): Int = 20 + chipRowHeight(contentW, chipOptions()) + 6

    /**
     * "All" always comes first, followed by each editTier in order. Each chip id is the value
     * stored in tierFilter.
     */
    private fun chipOptions(): List<Pair<String, String>> {
        val out = arrayListOf<Pair<String, String>>("" to "All")
        for (tier in PlClientState.editTiers) out += tier.id to tier.name
        return out
    }

    override fun contentHeight(): Int {
        // The list is at least one row tall, so the empty-state line has room. The total is capped
        // at availableContentH, and a longer list scrolls inside that space instead of growing the
        // panel.
        val listH = (PlClientState.history.size * rowH).coerceAtLeast(rowH)
        return (headHeight() + listH).coerceAtMost(availableContentH())
    }

    /**
     * Both strings pass through PlTierListScreen.escape before they go into the JSON. The page is
     * clamped so it is never negative, and a request for page -1 sends "page":0.
     */
    private fun request(page: Int) {
        PlClientState.send(
            "history",
            "{\"q\":\"${PlTierListScreen.escape(searchField.text)}\"" +
                ",\"tier\":\"${PlTierListScreen.escape(tierFilter)}\"" +
                ",\"page\":${page.coerceAtLeast(0)}}",
        )
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Fresh data arrived — re-seat the viewport at the top of the new page.
        if (seeded != PlClientState.historyStamp) {
            // This runs before smooth.tick below, so the new page is drawn from the top in the
            // same frame.
            seeded = PlClientState.historyStamp
            scroll = 0
            smooth.jump(0)
        }

        searchField.setBounds(contentLeft, contentTop, contentW - 70, 16)
        searchField.render(context)
        // The commit callback is assigned again on every frame with the same action.
        searchField.onCommit = { request(0) }
        button(context, contentRight - 64, contentTop, 64, 16, mouseX, mouseY, -298551080, "Search") { request(0) }

        chipRow(
            context, contentLeft, contentTop + 20, contentRight, mouseX, mouseY,
            options = chipOptions(), selected = tierFilter,
        ) {
            tierFilter = it
            request(0)
        }

        val listTop = contentTop + headHeight()
        val rows = PlClientState.history
        // The view runs from the list top to contentBottom, and it is never shorter than one row.
        val viewH = (contentBottom - listTop).coerceAtLeast(rowH)
        val contentH = rows.size * rowH
        // The maximum scroll is contentH minus viewH. For example, 10 rows give 220 pixels in a
        // 150-pixel view, so the limit is 70. When the rows fit, the limit is clamped to 0.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))

        PlUi.drawWell(context, contentLeft, listTop, contentW, viewH)

        if (rows.isEmpty()) {
            context.method_51433(
                field_22793, "\u00a77\u0e44\u0e21\u0e48\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e15\u0e23\u0e07\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02",
                contentLeft + 6, PlUi.centerY(listTop, viewH), 0xC8C8CC, false,
            )
        }

        val barX = contentRight - 4
        context.method_44379(contentLeft, listTop, contentRight, contentBottom)
        // These clip bounds hold only while the rows are drawn. They are reset to the Int extremes
        // after the loop.
        clipTop = listTop; clipBottom = contentBottom
        var y = listTop - scroll
        rows.forEachIndexed { i, r ->
            if (y + rowH <= listTop || y >= contentBottom) {
                // A row that is wholly outside the view is skipped, but y still advances so the
                // rows after it keep their positions.
                y += rowH; return@forEachIndexed
            }
            // The row fill is clamped to the list bounds, and its shade alternates with the row
            // index.
            context.method_25294(
                contentLeft, y.coerceAtLeast(listTop), barX - 2, (y + rowH).coerceAtMost(contentBottom),
                if (i % 2 == 0) 0x33000000 else 0x22000000,
            )

            // Time column — fixed width on the right so names never collide.
            val timeText = "\u00a78" + fmt.format(Date(r.time))
            // The time width is measured for each row, so the name zone shrinks or grows with it.
            val timeW = PlUi.width(timeText) + 6
            context.method_51433(field_22793, timeText, barX - 4 - timeW, y + 3, 0xC8C8CC, false)

            // Kind badge.
            val kindW = 42
            context.method_25294(contentLeft + 3, y + 3, contentLeft + 3 + kindW, y + 13, 0x44000000)
            context.method_51433(field_22793, PlUi.trimW(r.kind, kindW - 4), contentLeft + 5, y + 4, r.tone(), false)

            val left = contentLeft + 3 + kindW + 5
            // The name zone is the space between the kind badge and the time column, and it is
            // never narrower than 20 pixels.
            val zone = (barX - 4 - timeW - left - 4).coerceAtLeast(20)
            // If no editTier matches r.tier, the raw tier id is shown.
            val tierName = PlClientState.editTiers.firstOrNull { it.id == r.tier }?.name ?: r.tier
            // When the player is blank, only the tier name is shown.
            val head = if (r.player.isNotBlank()) "\u00a7f${r.player} \u00a77\u00b7 \u00a7f$tierName" else "\u00a7f$tierName"
            context.method_51433(field_22793, PlUi.trimW(head, zone), left, y + 3, 0xFFFFFF, false)

            // Subline: items, else where the crate spawned.
            val sub = when {
                // A dest of "LOST" adds a red suffix after the items. Rows with no items show the
                // dimension and coordinates instead.
                r.items.isNotBlank() -> "\u00a77${r.items}${if (r.dest == "LOST") " \u00a7c(\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e25\u0e07\u0e1e\u0e37\u0e49\u0e19)" else ""}"
                else -> "\u00a78${r.dim} ${r.x}, ${r.y}, ${r.z}"
            }
            context.method_51433(field_22793, PlUi.trimW(sub, zone), left, y + 12, 0xC8C8CC, false)
            y += rowH
        }
        context.method_44380()
        clipTop = Int.MIN_VALUE; clipBottom = Int.MAX_VALUE

        scrollbar(context, barX, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val page = PlClientState.historyPage
        val total = PlClientState.historyTotal
        val size = PlClientState.historyPageSize
        // This is ceiling division. With 45 rows and a page size of 20 there are 3 pages, and with
        // a total of 0 or less the count is 1.
        val pages = if (total <= 0) 1 else (total + size - 1) / size

        button(context, contentLeft, footerY, 60, 18, mouseX, mouseY, -1440599474, "Prev", enabled = page > 0) {
            request(page - 1)
        }
        // Next stays enabled while page + 1 < pages. On page index 2 of 3 pages, 3 < 3 is false,
        // so the button is disabled.
        button(context, contentLeft + 64, footerY, 60, 18, mouseX, mouseY, -1440599474, "Next", enabled = page + 1 < pages) {
            request(page + 1)
        }

        // The summary fills the space from the end of the Next button at x + 132 to just before
        // the Done button.
        val summaryW = contentRight - 100 - (contentLeft + 132)
        context.method_51433(
            field_22793,
            PlUi.trimW("\u00a77\u0e2b\u0e19\u0e49\u0e32 \u00a7f${page + 1}\u00a77/\u00a7f$pages  \u00a78\u00b7  \u00a77\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14 \u00a7f$total \u00a77\u0e41\u0e16\u0e27", summaryW),
            contentLeft + 132, PlUi.centerY(footerY, 18), 0xC8C8CC, false,
        )

        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, -298551080, "Done") { back() }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hScroll: Double, vScroll: Double): Boolean {
        // Wheel input always goes to the smooth scroller and is always reported as handled.
        smooth.wheel(vScroll)
        return true
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = searchField.mouseClicked(mouseX, mouseY)
    override fun keysHandled(keyCode: Int): Boolean = searchField.keyPressed(keyCode)
    /**
     * A typed character goes to the search field first, and reaches the base screen only if the
     * field does not take it.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        searchField.charTyped(chr) || super.method_25400(chr, modifiers)
}
