/*
 * Shows a picker for choosing a Cobblemon species and a level for one reward slot. The species
 * names are loaded once, filtered by the search text on every frame and drawn as a scrolling list,
 * where a click sets the selection. The level is adjusted with a slider. Footer buttons send the
 * choice, or a clear of the species, through EvClientState with the same event id, index and list
 * keys, then return to the parent screen.
 */
package dev.jalnolia.client

import dev.melrito.mail.CobblemonHelper
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * Searchable species picker covering all Cobblemon species, with a level slider.
 * Writes the chosen species and level back to the reward set.
 */
@Environment(EnvType.CLIENT)
class EvSpeciesPickScreen(
    private val eventId: String,
    private val index: Int,
    private val current: String,
    private val currentLevel: Int,
    parent: class_437?,
    /** listKey ของ reward set (ส่งกลับตอนเลือก). */
    private val list: String = ""
) : EvBaseScreen("Pick Pokémon", parent) {
    private val search = EvField(0, 0, 0, 0, "พิมพ์ชื่อ…", 32)
    private val rowH = 14
    private var scroll = 0
    /**
     * The selection starts at the incoming species, so the confirm button is already enabled when
     * editing an existing reward.
     */
    private var selected: String = current
    /**
     * Clamped so out-of-range input still opens the screen; for example 0 becomes 1 and 150
     * becomes 100.
     */
    private var level: Int = currentLevel.coerceIn(1, 100)

    private val all: List<String> by lazy {
        // This runs once, on first access. Any failure yields an empty list, and drawBody then
        // shows only the warning and returns early.
        try { CobblemonHelper.listSpeciesNames() } catch (_: Throwable) { emptyList() }
    }
    private fun rows(): List<String> {
        val q = search.text.trim().lowercase(java.util.Locale.ROOT)
        // Only the query is lowercased, not the names, so a name with capital letters never
        // matches. A blank query shows every species.
        return if (q.isEmpty()) all else all.filter { it.startsWith(q) }
    }

    override fun panelWidth(): Int = 320
    /**
     * Ten rows work out to 20 + 140 + 44 = 204 pixels, capped at the available height.
     */
    override fun contentHeight(): Int = (20 + 10 * rowH + 44).coerceAtMost(availableContentH()) // 10 rows shown

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = search.mouseClicked(mouseX, mouseY)
    override fun keysHandled(keyCode: Int): Boolean = search.keyPressed(keyCode)
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typing resets the scroll to the top so the filtered list starts at its first match.
        if (search.focused && search.charTyped(chr)) { scroll = 0; smooth.jump(0); return true }
        return super.method_25400(chr, modifiers)
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val w = contentW - 8
        var y = contentTop + 4
        search.setBounds(contentLeft, y, w, 14); search.render(context); y += 20
        if (all.isEmpty()) {
            context.method_51433(field_22793, "§cไม่พบ Cobblemon", contentLeft, y, 0xFFFFFF, false); return
        }
        // Reserve the bottom strip for the level slider (drawFooter owns the real footer buttons).
        val listTop = y
        // The bottom 24 pixels are kept free for the level slider, which is drawn at contentBottom
        // - 18.
        val listBottom = contentBottom - 24
        // The view is at least one row tall, so scroll limits stay positive on a very short panel.
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val list = rows(); val contentH = list.size * rowH
        // The scroll limit is the list height minus the view height. For example, 30 rows give 420
        // - 140 = 280, and the limit is 0 when everything fits.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))
        if (list.isEmpty()) context.method_51433(field_22793, "§7ไม่พบชื่อที่ขึ้นต้นด้วยนี้", contentLeft, listTop + 4, 0xC8C8CC, false)
        context.method_44379(contentLeft, listTop, contentLeft + w, listBottom)
        clipped(listTop, listBottom) {
        var ry = listTop - scroll
        for (sp in list) {
            // Only rows overlapping the view are drawn and hit-tested.
            if (ry + rowH >= listTop && ry <= listBottom) {
                val on = sp == selected
                // The hover test is clamped to the visible part of the row, so a partly hidden row
                // cannot react outside the list.
                val hovered = mouseX >= contentLeft && mouseX < contentLeft + w && mouseY >= maxOf(ry, listTop) && mouseY < minOf(ry + rowH, listBottom)
                if (on || hovered) {
                    context.method_25294(contentLeft, ry, contentLeft + w, ry + rowH - 1, 0xFF27272C.toInt())
                    context.method_25294(contentLeft, ry, contentLeft + 2, ry + rowH - 1, 0xFFF2C94C.toInt())
                }
                val col = if (on) "§e" else if (hovered) "§f" else "§7"
                // Only the displayed label is capitalised; the stored selection keeps the raw
                // name.
                val label = if (sp.isNotEmpty()) sp[0].toString().uppercase(java.util.Locale.ROOT) + sp.substring(1) else sp
                context.method_51433(field_22793, col + label, contentLeft + 5, EvUi.centerY(ry, rowH - 1), 0xFFFFFF, false)
                rowHit(contentLeft, ry, w, rowH - 2, listTop, listBottom) { selected = sp }
            }
            ry += rowH
        }
        }
        context.method_44380()
        // Scrollbar tracks the clipped region.
        scrollbar(context, contentLeft + w + 2, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }
        // Level slider, 1–100.
        slider(context, "lv", contentLeft, contentBottom - 18, w, mouseX, mouseY, "Lv.", level.toDouble(), 1.0, 100.0, 1.0, { it.toInt().toString() }, { level = it.toInt().coerceIn(1, 100) })
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val ok = selected.isNotBlank()
        button(context, contentLeft, footerY, 120, 18, mouseX, mouseY, if (ok) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(), if (ok) "ตั้งเป็นรางวัล" else "เลือกชื่อก่อน", ok) {
            EvClientState.set("reward_set", "species", selected, "id" to eventId, "index" to index.toString(), "list" to list)
            // Species and level are sent as two separate updates with identical keys.
            EvClientState.set("reward_set", "level", level, "id" to eventId, "index" to index.toString(), "list" to list)
            back()
        }
        // Enabled only when the slot already had a species. It clears the species and leaves the
        // level alone.
        button(context, contentLeft + 126, footerY, 110, 18, mouseX, mouseY, 0xBB3A4056.toInt(), "ล้างโปเกม่อน", current.isNotBlank()) {
            EvClientState.set("reward_set", "species", "", "id" to eventId, "index" to index.toString(), "list" to list)
            back()
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // Wheel input always goes to the smooth scroller and is reported as handled.
        smooth.wheel(vAmount)
        return true
    }
}
