/*
 * Draws a panel that either lists the entries of a biome result or shows a searchable picker over
 * the known biome list. Construction sends a "biome" and a "biomelist" request, and the drawing
 * code reads whatever has since arrived in WkClientState. drawBody shows the picker while the
 * picking flag is set or the search text is non-blank, and shows the results otherwise. Both views
 * share one SmoothScroll. Picking a biome, toggling the view or using the footer's return button
 * clears the search, resets the scroll and may send a new "biome" request.
 */
package dev.lorleza.client

import com.google.gson.JsonObject
import dev.melrito.client.SmoothScroll
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class WkBiomeScreen(parent: class_437?) : WkBaseScreen(WkText.titleBiomeHere, parent) {
    /**
     * Any non-blank text here forces the picker view even when picking is false, so every path
     * that leaves the picker must also clear it.
     */
    private val search = WkField(placeholder = "", maxLength = 40)
    private var picking = false
    /**
     * One scroller serves both views, so switching views resets it to 0 through the scroll setter.
     */
    private val smoothScroll = SmoothScroll(18.0f)
    /**
     * Reading gives the scroller's current value; assigning jumps there without animation.
     */
    private var scroll: Int
        get() = smoothScroll.value
        set(v) { smoothScroll.jump(v) }

    /**
     * Both requests go out once per screen instance; until the answers land, results show loading
     * text and the picker shows an empty list.
     */
    init { WkClientState.send("biome", JsonObject()); WkClientState.send("biomelist", JsonObject()) }

    override fun panelWidth() = 420
    override fun panelHeight() = 360
    override fun title() = WkText.titleBiomeHere

    override fun drawBody(ctx: class_332, mx: Int, my: Int, delta: Float) {
        search.placeholder = WkText.pickBiomeHint
        search.setBounds(contentLeft, contentTop + 2, contentW - 8, 14)
        search.render(ctx)

        // The list starts below the 14px search field drawn at contentTop + 2.
        val listTop = contentTop + 20
        val listBottom = contentBottom
        val viewH = listBottom - listTop
        // A panel too short for any list area draws only the search field.
        if (viewH <= 0) return

        if (picking || search.text.isNotBlank()) drawPicker(ctx, listTop, listBottom, mx, my)
        else drawResults(ctx, listTop, listBottom, mx, my)
    }

    private fun drawPicker(ctx: class_332, listTop: Int, listBottom: Int, mx: Int, my: Int) {
        val all = WkClientState.biomeList?.biomeList ?: emptyList()
        val q = search.text.trim().lowercase()
        // An empty query keeps every biome; otherwise it matches the raw key or its display name,
        // case-insensitively.
        val list = all.filter { b -> q.isEmpty() || b.contains(q) || WkText.biome(b).lowercase().contains(q) }
        val rowH = 14
        val viewH = listBottom - listTop
        // The scroll limit is content height minus view height, floored at 0; for example 30 rows
        // of 14px in a 300px view give 420 - 300 = 120.
        smoothScroll.tick((list.size * rowH - viewH).coerceAtLeast(0))
        // The matching method_44380 call sits in finally so it runs even if drawing a row throws.
        ctx.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        try {
            var y = listTop - scroll
            list.forEachIndexed { i, b ->
                if (y + rowH >= listTop && y < listBottom) {
                    // Hover also requires the mouse inside the list bounds, so a partly clipped
                    // row does not react outside the visible area.
                    val hovered = mx >= contentLeft && mx < contentRight - 4 && my in y until (y + rowH)
                        && my >= listTop && my < listBottom
                    ctx.method_25294(contentLeft, y, contentRight - 4, y + rowH - 1, WkUi.rowColor(i, hovered))
                    ctx.method_51433(field_22793, WkUi.trimW(WkText.biome(b), contentW - 90), contentLeft + 3, y + 3, 0xFFFFFF, false)
                    val src = WkText.biomeSource(b)
                    if (src.isNotEmpty()) {
                        val w = WkUi.width("§8$src")
                        ctx.method_51433(field_22793, "§8$src", contentRight - w - 6, y + 3, 0x8A8A92, false)
                    }
                    // Clearing the search matters here, because leftover text would keep the
                    // picker open after the new request is sent.
                    rowHit(contentLeft, y, contentW - 4, rowH, listTop, listBottom) {
                        picking = false; search.clear(); scroll = 0
                        WkClientState.send("biome", JsonObject().apply { addProperty("b", b) })
                    }
                }
                y += rowH
            }
        } finally { ctx.method_44380() }
        scrollbar(ctx, contentRight - 3, listTop, viewH, list.size * rowH, viewH, scroll) { e -> smoothScroll.drag(e) }
        status = WkText.pickCount(list.size)
    }

    private fun drawResults(ctx: class_332, listTop: Int, listBottom: Int, mx: Int, my: Int) {
        val res = WkClientState.biomeResult
        if (res == null) {
            ctx.method_25300(field_22793, WkText.loadingShort, panelX + panelW / 2, listTop + 12, 0xC8C8CC)
            return
        }
        ctx.method_51433(field_22793, WkUi.trimW("§7${WkText.lblBiome} §f${WkText.biome(res.b)}", contentW - 8),
            contentLeft, listTop, 0xFFFFFF, false)

        // Rows start 12px below the line that shows the biome name.
        val top = listTop + 12; val rowH = 20; val viewH = listBottom - top
        val mons = res.monList
        smoothScroll.tick((mons.size * rowH - viewH).coerceAtLeast(0))
        ctx.method_44379(panelX + 1, top, panelX + panelW - 1, listBottom)
        try {
            var y = top - scroll
            mons.forEachIndexed { i, m ->
                if (y + rowH >= top && y < listBottom) {
                    val hovered = mx >= contentLeft && mx < contentRight - 4 && my in y until (y + rowH)
                        && my >= top && my < listBottom
                    ctx.method_25294(contentLeft, y, contentRight - 4, y + rowH - 1, WkUi.rowColor(i, hovered))
                    WkPoke.icon(m.k).let { if (!it.method_7960()) ctx.method_51427(it, contentLeft + 2, y + 1) }
                    val caught = m.k in WkClientState.caught
                    // The number is zero-padded to four digits; for example 25 becomes "0025".
                    val name = "§7%04d §f%s".format(m.n, m.d)
                    val nameY = y + 6
                    // queued so the name is drawn over the item icons when flushed
                    overIcons { c ->
                        c.method_51433(field_22793, WkUi.trimW(name, contentW - 150), contentLeft + 22, nameY,
                            if (caught) 0xFFFFFF else 0xC8C8CC, false)
                    }
                    // The badge sits 60px in from the right edge, leaving room for the level text
                    // drawn there.
                    val b = WkText.bucket(m.bucket)
                    if (b.isNotEmpty()) {
                        val bw = WkUi.width(b) + 8
                        WkText.bucketColor(m.bucket).let { col ->
                            val bx = contentRight - bw - 60
                            ctx.method_25296(bx, y + 4, bx + bw, y + 15, col, WkUi.darker(col))
                            ctx.method_25300(field_22793, b, bx + bw / 2, y + 6, 0xFFFFFF)
                        }
                    }
                    // An empty level is shown as a dash.
                    val lv = "§7Lv " + m.level.ifEmpty { "—" }
                    val lw = WkUi.width(lv)
                    ctx.method_51433(field_22793, lv, contentRight - lw - 6, y + 6, 0xC8C8CC, false)
                    // This screen is passed as the detail screen's parent, so going back returns
                    // here.
                    rowHit(contentLeft, y, contentW - 4, rowH, top, listBottom) { field_22787?.method_1507(WkDetailScreen(m.k, "", this)) }
                    if (hovered) hover(listOf("§f${m.d}", "§7${WkText.context(m.context)}", WkText.clickForDetail), mx, my)
                }
                y += rowH
            }
            // This runs after every row is drawn and before clipping ends, so the queued names
            // land on top of the icons and stay clipped.
            flushOverIcons(ctx)
        } finally { ctx.method_44380() }
        scrollbar(ctx, contentRight - 3, top, viewH, mons.size * rowH, viewH, scroll) { e -> smoothScroll.drag(e) }
        // The total can exceed the listed entries; for example, a total of 40 with 25 listed shows
        // the found count followed by a "showing 25" note.
        status = (
            if (mons.isEmpty()) WkText.noSpawnHere
            else WkText.foundCount(res.total) + (if (res.total > mons.size) WkText.showingCount(mons.size) else "")
        )
    }

    override fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val backW = WkUi.width(WkText.back) + 20
        button(ctx, contentRight - backW, footerY, backW, 18, mx, my, 0xAA22324E.toInt(), WkText.back) { back() }
        val label = if (picking) WkText.showResults else WkText.changeBiome
        val w = WkUi.width(label) + 20
        // The toggle appears only if it fits beside the back button with an 8px gap.
        if (w + backW + 8 <= contentW) {
            button(ctx, contentLeft, footerY, w, 18, mx, my, 0xEE3478D8.toInt(), label) {
                picking = !picking; search.clear(); scroll = 0
            }
        }
        val hereW = WkUi.width(WkText.backToMe) + 20
        // This uses the toggle's width even when the toggle was not drawn, so the button keeps the
        // same position.
        if (w + hereW + backW + 12 <= contentW) {
            button(ctx, contentLeft + w + 4, footerY, hereW, 18, mx, my, 0xAA22324E.toInt(), WkText.backToMe) {
                // This sends the same empty request that construction sends, and leaves the
                // picker.
                picking = false; search.clear(); scroll = 0; WkClientState.send("biome", JsonObject())
            }
        }
    }

    /**
     * Clicks outside the content area unfocus the field and report the click as unhandled.
     */
    override fun fieldsClicked(mx: Double, my: Double) = if (!inContent(my)) { search.focused = false; false } else search.mouseClicked(mx, my)
    override fun keysHandled(keyCode: Int) = search.keyPressed(keyCode)
    override fun charsHandled(ch: Char) = search.charTyped(ch)
    /**
     * The wheel is always consumed, and only the vertical amount is used.
     */
    override fun method_25401(mx: Double, my: Double, ha: Double, va: Double): Boolean { smoothScroll.wheel(va); return true }
}
