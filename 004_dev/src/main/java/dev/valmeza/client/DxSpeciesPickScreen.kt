/*
 * Shows a searchable list of the species in DxClientState and hands the chosen key to onPick
 * before returning to the parent screen. Each frame, drawBody positions and renders the search
 * field, gets the filtered rows from matches(), draws only the rows inside the list area and
 * registers a click on each one. The search text, the SmoothScroll offset and the cached filter
 * result are shared between drawBody, drawFooter and the input handlers. While the catalog is
 * empty, the screen asks for it with a "species" request at most once per second.
 */
package dev.valmeza.client

import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Searchable species picker. Calls [onPick] with the chosen species key and
 * returns to the parent screen.
 */
@Environment(EnvType.CLIENT)
class DxSpeciesPickScreen(
    parent: class_437?,
    private val onPick: (String) -> Unit,
) : DxBaseScreen("Pick Pokemon", parent) {

    private val search = DxField(placeholder = "พิมพ์ชื่อ Pokemon", maxLength = 32)
    /**
     * Reads come from smoothScroll; writes call jump, which sets the offset directly rather than
     * easing toward it.
     */
    private var scroll: Int
        get() = smoothScroll.value
        set(v) { smoothScroll.jump(v) }
    private val smoothScroll = SmoothScroll(18f)
    /**
     * Time in milliseconds of the last catalog request; starting at 0 lets the first empty frame
     * send a request at once.
     */
    private var lastRequest = 0L

    init {
        search.focused = true
        // Every edit moves back to the top, so a shorter filtered list is not left scrolled past
        // its end.
        search.onChange = { scroll = 0 }
    }

    /** Prefix match on key or lowercased display name, falling back to a substring
     *  match; cached so the per-frame draw only re-filters when the query or the data changes. */
    private var cachedQuery: String? = null
    /**
     * A catalog size is never -1, so the first call to matches() always filters.
     */
    private var cachedSize = -1
    private var cachedList: List<DxSpeciesEntry> = emptyList()
    private fun matches(): List<DxSpeciesEntry> {
        val all = DxClientState.species
        val q = search.text.trim().lowercase()
        // The list is filtered again only when the trimmed, lowercased query or the catalog size
        // changes; otherwise the stored result is reused.
        if (q != cachedQuery || all.size != cachedSize) {
            cachedQuery = q
            cachedSize = all.size
            cachedList = when {
                q.isEmpty() -> all
                else -> {
                    // With query "char", a key such as "charmander" matches here; "mander" finds
                    // no prefix match and falls through to the substring filter below.
                    val prefix = all.filter { it.k.startsWith(q) || it.d.lowercase().startsWith(q) }
                    if (prefix.isNotEmpty()) prefix
                    else all.filter { it.k.contains(q) || it.d.lowercase().contains(q) }
                }
            }
        }
        return cachedList
    }

    override fun panelWidth() = 320
    override fun contentHeight() = availableContentH().coerceAtMost(236)

    override fun drawBody(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        search.setBounds(contentLeft, contentTop + 2, contentW, 16)
        search.render(g)

        val listTop = contentTop + 24
        val listBottom = contentBottom - 2
        // Kept to at least one row height, even when the panel is very short.
        val viewH = (listBottom - listTop).coerceAtLeast(18)
        val rows = matches()

        if (rows.isEmpty()) {
            val msg = if (DxClientState.species.isEmpty()) "§7กำลังโหลดรายชื่อ..." else "§7ไม่พบชื่อนี้"
            g.method_25300(field_22793, msg, panelX + panelW / 2, listTop + 12, 0xFFFFFF)
            // The catalog hasn't arrived: ask again, throttled, rather than spamming per frame.
            if (DxClientState.species.isEmpty()) {
                val now = System.currentTimeMillis()
                // Throttles the request to more than 1000 ms apart, because drawBody runs every
                // frame.
                if (now - lastRequest > 1000) {
                    lastRequest = now
                    DxClientState.send("species")
                }
            }
            return
        }

        val contentPx = rows.size * ROW_H
        // The maximum offset is the content height minus the view, floored at 0. For example, 20
        // rows give 360 px; with a 200 px view the offset can reach 160.
        smoothScroll.tick((contentPx - viewH).coerceAtLeast(0))
        val barVisible = contentPx > viewH
        // Rows give up 8 px on the right for the scrollbar only when it is shown.
        val rowW = contentW - (if (barVisible) 8 else 0)

        clip(g, panelX + 1, listTop, panelX + panelW - 1, listBottom)
        rows.forEachIndexed { i, entry ->
            val ry = listTop + i * ROW_H - scroll
            // Rows entirely above or below the visible list are skipped.
            if (ry + ROW_H < listTop || ry > listBottom) return@forEachIndexed
            // The hover band is clamped to the visible part of the row, so a row that is cut off
            // does not catch the pointer outside the list.
            val hovered = mouseX in contentLeft until contentLeft + rowW &&
                mouseY in ry.coerceAtLeast(listTop) until minOf(ry + ROW_H, listBottom)
            g.method_25294(contentLeft, ry, contentLeft + rowW, ry + ROW_H - 1,
                if (hovered) 0x55253040 else if (i % 2 == 0) 0x33000000 else 0x22000000)

            val stack = DxCobblemonClient.pokemonItem(entry.k)
            if (!stack.method_7960()) g.method_51427(stack, contentLeft + 2, ry + 1)

            g.method_51433(field_22793, DxUi.trimW("§f${entry.d}", rowW - 26), contentLeft + 22, DxUi.centerY(ry, ROW_H - 1), 0xFFFFFF, false)
            rowHit(contentLeft, ry, rowW, ROW_H - 1, listTop, listBottom) {
                onPick(entry.k)
                // Because onPick runs before back(), the callback receives the key while this
                // screen is still active.
                back()
            }
        }
        g.method_44380()

        if (barVisible) scrollbar(g, contentRight - 3, listTop, viewH, contentPx, viewH, scroll) { smoothScroll.drag(it) }
    }

    override fun drawFooter(g: class_332, mouseX: Int, mouseY: Int) {
        // matches() returns the cached list here, so the footer count does not filter again.
        g.method_51433(field_22793, "§7พบ §f${matches().size} §7ตัว", panelX + 8, DxUi.centerY(footerY, 18), 0xC8C8CC, false)
        val backW = 90
        button(g, panelX + panelW - backW - 8, footerY, backW, 18, mouseX, mouseY, 0xAA22324Eu.toInt(), "Back") { back() }
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = search.mouseClicked(mouseX, mouseY)
    override fun keysHandled(keyCode: Int): Boolean = search.keyPressed(keyCode)
    override fun charsHandled(chr: Char): Boolean = search.charTyped(chr)

    @Suppress("OVERRIDE_DEPRECATION")
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        smoothScroll.wheel(vertical)
        // Always returns true, so the wheel event is never passed on while this screen is open.
        return true
    }

    companion object { private const val ROW_H = 18 }
}
