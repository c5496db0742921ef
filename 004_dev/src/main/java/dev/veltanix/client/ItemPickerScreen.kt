/*
 * Presents a searchable list of registry items and hands the chosen ids back through onPick. The
 * full item list is built once from the item registry and cached in the companion object, so every
 * picker instance shares it. refresh filters that cache by the placeable flag and the current
 * query, keeping at most 200 matches. Typing resets the scroller and refreshes. Render draws the
 * visible slice from scroller.firstRow and its pixel offset, and the click handler repeats the
 * same row geometry to hit-test each Add button and the Add All button.
 */
package dev.veltanix.client

import dev.elvirix.client.ImageUi
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * หน้าค้นหาไอเทม
 * พิมพ์ค้นหา → เลือกไอเทม (หรือ add all)
 * [onPick] รับ list ของ id string "minecraft:xxx"
 * [placeableOnly] = กรองเฉพาะ block item, armor stand, frame, painting, boat, minecart
 */
@Environment(EnvType.CLIENT)
class ItemPickerScreen(
    private val parent: class_437?,
    private val title: String,
    private val placeableOnly: Boolean,
    private val allowAddAll: Boolean,
    private val onPick: (List<String>) -> Unit
) : class_437(class_2561.method_43470("Item Picker")) {

    private var searchField: class_342? = null
    /**
     * Kept outside the text field so that re-running init, which rebuilds the field, can restore
     * the typed text.
     */
    private var query = ""
    /**
     * Each pair is the displayed stack and its registry id string, rebuilt only by refresh.
     */
    private var results: List<Pair<class_1799, String>> = emptyList()
    private val scroller = GridScroller(1, 8, 24)
    private val scrollOffset get() = scroller.firstRow

    private val panelW = 440
    private val panelH = 282
    private val rowH = 22
    /**
     * Rows fully inside the list area; the clip height is maxVisible * (rowH + 2), so 8 * 24 = 192
     * pixels.
     */
    private val maxVisible = 8

    // lazy build full item list once
    @Environment(EnvType.CLIENT)
    companion object {
        @Environment(EnvType.CLIENT)
        private class Entry(val stack: class_1799, val id: String, val nameLower: String, val placeable: Boolean)
        private var allItems: List<Entry>? = null

        private fun placeableId(id: String, item: class_1792): Boolean {
            if (item is class_1747) return true
            // Non-block items are judged by the id path after the last colon: minecraft:oak_boat
            // gives oak_boat, which ends in _boat, and minecraft:chest_minecart matches on
            // minecart.
            val path = id.substringAfterLast(':')
            return path == "armor_stand"
                || path == "item_frame"
                || path == "glow_item_frame"
                || path == "painting"
                || path.endsWith("_boat")
                || path.endsWith("_raft")
                || path.endsWith("minecart")
        }

        private fun all(): List<Entry> {
            allItems?.let { return it }
            val list = buildList {
                for (item in class_7923.field_41178) {
                    val id = class_7923.field_41178.method_10221(item).toString()
                    // Air is skipped so it never appears as a pickable entry.
                    if (id == "minecraft:air") continue
                    val stack = item.method_7854()
                    val nl = stack.method_7964().string.lowercase()
                    add(Entry(stack, id, nl, placeableId(id, item)))
                }
            }
            allItems = list
            return list
        }
    }

    /**
     * Recomputed on every access so the panel stays centred after a resize; a width of 640 gives
     * (640 - 440) / 2 = 100.
     */
    private val px get() = (field_22789 - panelW) / 2
    private val py get() = (field_22790 - panelH) / 2
    private val listY get() = py + 52
    private val botY get() = py + panelH - 26

    override fun method_25426() {
        super.method_25426()
        val px = px; val py = py
        val field = class_342(field_22793, px + 16, py + 28, panelW - 32, 16, class_2561.method_43470(""))
        field.method_1880(64)
        field.method_1852(query)
        // Every edit jumps back to the top, since the old scroll position may exceed the new
        // result count.
        field.method_1863 { q -> query = q; scroller.reset(); refresh() }
        method_37063(field)
        method_48265(field)
        searchField = field
        refresh()
    }

    private fun refresh() {
        // Trimming and lowercasing makes matching case-insensitive; " Stone " becomes stone, which
        // matches minecraft:stone_bricks by id. The 200 cap applies after filtering, so registry
        // order decides which matches survive.
        val q = query.trim().lowercase()
        results = all().filter { entry ->
            (!placeableOnly || entry.placeable) &&
            (q.isEmpty() || entry.nameLower.contains(q) || entry.id.contains(q))
        }.take(200).map { it.stack to it.id }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        val px = px; val py = py

        ImageUi.panel(context, px, py, panelW, panelH)

        // header
        context.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(context, field_22793, "PICK ITEM", px + panelW / 2, py + 3)

        // empty result hint
        if (results.isEmpty()) {
            context.method_25300(field_22793, "§7ไม่พบไอเทม — ลองพิมพ์ชื่ออื่น", px + panelW / 2, listY + 40, 0xFFFFFF)
        }

        // item list
        scroller.update(results.size)
        context.method_44379(px + 8, listY, px + panelW - 8, listY + maxVisible * (rowH + 2))
        // The inclusive range draws maxVisible + 1 rows, so while subPx shifts rows upward a
        // partial row fills the bottom gap, trimmed by the clip above.
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= results.size) break
            val (stack, id) = results[idx]
            val ry = listY + i * (rowH + 2) - scroller.subPx
            val hov = ImageUi.hit(px + 12, ry, panelW - 24, rowH, mouseX, mouseY)
            val bg = if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            context.method_25296(px + 12, ry, px + panelW - 12, ry + rowH, bg, ImageUi.darker(bg))
            context.method_51427(stack, px + 16, ry + 3)
            val name = stack.method_7964().string
            // Names longer than 28 characters are cut to 27 plus an ellipsis, so a 30-character
            // name shows as 28.
            val displayName = if (name.length > 28) name.take(27) + "…" else name
            context.method_25303(field_22793, "§f$displayName", px + 38, ry + 3, 0xFFFFFF)
            val idShort = if (id.length > 34) id.take(33) + "…" else id
            context.method_25303(field_22793, "§8$idShort", px + 38, ry + 13, 0xFFFFFF)
            ImageUi.btn(context, field_22793, px + panelW - 66, ry + 3, 50, 16, "§aAdd", 0x99225522.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)
        }
        context.method_44380()
        scroller.render(context, px + panelW - 9, listY, maxVisible * (rowH + 2) - 2, mouseX, mouseY)

        // footer
        context.method_25303(field_22793, "§7ผล: §f${results.size}${if (results.size >= 200) "+" else ""}", px + 16, py + panelH - 44, 0xFFFFFF)
        // The click handler checks this same condition, so a blank query never offers or triggers
        // adding every result.
        if (allowAddAll && results.isNotEmpty() && query.isNotBlank()) {
            ImageUi.btn(context, field_22793, px + panelW - 190, botY, 174, 18, "§eAdd All Results (${results.size})", 0x99553311.toInt(), 0xCCAA6622.toInt(), mouseX, mouseY)
        }

        super.method_25394(context, mouseX, mouseY, delta)
    }

    /**
     * The scroller gets drags first, and the default handling runs only when it declines.
     */
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double) =
        scroller.dragged(my) || super.method_25403(mx, my, b, dx, dy)

    override fun method_25406(mx: Double, my: Double, b: Int) =
        scroller.released() || super.method_25406(mx, my, b)

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { scroller.scrolled(v); return true }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (scroller.clicked(mouseX, mouseY)) return true
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= results.size) break
            val ry = listY + i * (rowH + 2) - scroller.subPx
            // Rows shifted partly outside the clipped list area are skipped, so an Add button that
            // is cut off cannot be clicked.
            if (ry < listY || ry + rowH > listY + maxVisible * (rowH + 2)) continue
            if (ImageUi.hit(px + panelW - 66, ry + 3, 50, 16, mx, my)) {
                onPick(listOf(results[idx].second))
                return true
            }
        }
        // add all results
        if (allowAddAll && results.isNotEmpty() && query.isNotBlank() && ImageUi.hit(px + panelW - 190, botY, 174, 18, mx, my)) {
            // Passes the ids of every current result.
            onPick(results.map { it.second })
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Key 256 reopens the parent screen rather than running the default key handling.
        if (k == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(k, s, m)
    }

    override fun method_25421() = false
}
