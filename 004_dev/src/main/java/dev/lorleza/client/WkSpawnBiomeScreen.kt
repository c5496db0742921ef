/*
 * Requests the biome list of one spawn entry from the server when the screen is built, then on
 * each frame reads the shared reply from WkClientState and shows it only if its k and id match
 * this screen. Until a matching reply arrives it draws a loading line; after that it filters the
 * biome keys by the search text, draws the visible rows inside a clipped area, and adds an "and
 * more" row when the server holds more biomes than it sent. Scrolling is kept in SmoothScroll.
 * Clicks, keys and typed characters go to the search field, and the mouse wheel goes to the
 * scroller.
 */
package dev.lorleza.client

import com.google.gson.JsonObject
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class WkSpawnBiomeScreen(
    private val speciesKey: String,
    private val spawnId: String,
    parent: class_437?
) : WkBaseScreen(WkText.titleSpawnBiomes, parent) {

    private val search = WkField(0, 0, 0, 0, "", 32)
    private val smoothScroll = SmoothScroll(18f)
    /**
     * Reading gives the smoothed position, and setting jumps straight to the value with no easing.
     */
    private var scroll: Int
        get() = smoothScroll.value
        set(v) = smoothScroll.jump(v)

    init {
        // Ask the server for the biome list of this spawn entry
        WkClientState.send("spawnbiomes", JsonObject().apply {
            addProperty("k", speciesKey)
            addProperty("id", spawnId)
        })
    }

    override fun panelWidth() = 340
    override fun panelHeight() = 320

    override fun title(): String = WkText.titleSpawnBiomes

    /**
     * Gives null while no reply has arrived or the stored reply is for another species or spawn,
     * so a reply left over from an earlier screen is never shown.
     */
    private fun data(): WkSpawnBiomes? =
        WkClientState.spawnBiomes?.takeIf { it.k == speciesKey && it.id == spawnId }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val d = data()
        search.placeholder = WkText.filterBiome
        search.setBounds(contentLeft, contentTop + 2, contentW - 8, 14)
        search.render(context)

        val listTop = contentTop + 20
        val listBottom = contentBottom
        val viewH = listBottom - listTop
        if (d == null) {
            context.method_25300(field_22793, WkText.loadingShort, panelX + panelW / 2, listTop + 12, 0xC8C8CC)
            return
        }
        val query = search.text.trim().lowercase()
        val list = d.biomeList.filter {
            // An empty query keeps every key; otherwise a key matches by its raw text or its
            // localized name.
            query.isEmpty() || it.contains(query) || WkText.biome(it).lowercase().contains(query)
        }
        val rowH = 13
        // Example: 10 filtered rows, with total 25 and 20 keys sent, gives 10*13 + 13 = 143 px;
        // the extra row holds the "and more" line.
        val totalH = list.size * rowH + (if (d.total > d.biomeList.size) rowH else 0)
        // The scroll limit is floored at 0, so a list shorter than the view does not scroll.
        smoothScroll.tick((totalH - viewH).coerceAtLeast(0))

        // This call and method_44380 bracket all row drawing, and the finally block keeps them
        // paired even if a draw call throws.
        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        try {
            var y = listTop - scroll
            list.forEachIndexed { i, biome ->
                if (y + rowH >= listTop && y < listBottom) {
                    context.method_25294(contentLeft, y, contentRight - 4, y + rowH - 1, WkUi.rowColor(i, false))
                    val source = WkText.biomeSource(biome)
                    context.method_51433(field_22793, WkUi.trimW(WkText.biome(biome), contentW - 80), contentLeft + 3, y + 2, 0xFFFFFF, false)
                    if (source.isNotEmpty()) {
                        val tag = "§8$source"
                        val tw = WkUi.width(tag)
                        context.method_51433(field_22793, tag, contentRight - tw - 6, y + 2, 0x8A8A92, false)
                    }
                }
                y += rowH
            }
            // y now sits just below the last filtered row; the hidden count uses the unfiltered
            // list, so the filter does not change it.
            if (d.total > d.biomeList.size && y >= listTop && y < listBottom) {
                context.method_51433(field_22793, WkText.andMoreBiomes(d.total - d.biomeList.size), contentLeft + 3, y + 2, 0x8A8A92, false)
            }
        } finally {
            context.method_44380()
        }
        scrollbar(context, contentRight - 3, listTop, viewH, totalH, viewH, scroll) { smoothScroll.drag(it) }

        // The showing count is added only when the filter has removed at least one key.
        status = (WkText.totalBiomes(d.total) +
                if (list.size != d.biomeList.size) WkText.showingCount(list.size) else "")
    }

    override fun footerHeight() = 18
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        // A click outside the content area unfocuses the search field and is not consumed.
        if (!inContent(mouseY)) { search.focused = false; return false }
        return search.mouseClicked(mouseX, mouseY)
    }
    override fun keysHandled(keyCode: Int): Boolean = search.keyPressed(keyCode)
    override fun charsHandled(chr: Char): Boolean = search.charTyped(chr)
    /**
     * Consumes every wheel event, wherever the pointer is.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        smoothScroll.wheel(vAmount)
        return true
    }
}
