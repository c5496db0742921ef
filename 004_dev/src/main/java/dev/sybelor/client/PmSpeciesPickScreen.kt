/*
 * Shows a scrolling list of species from PmWatchState.species, filtered by the search field, and
 * calls onPick with the chosen entry's k before going back. matches() computes the filtered rows
 * and caches them by trimmed lowercase query and catalog size, so drawBody and drawFooter can both
 * call it every frame. While the catalog is empty, a request is sent on open and then resent from
 * drawBody at most once a second. Entries whose k is in taken are drawn but cannot be hovered or
 * picked.
 */
package dev.sybelor.client

import dev.valmeza.client.DxCobblemonClient
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Species picker for a blank slot, shown as a scrolling list. A search matches
 *  either the entry's own name or the name of an entry in its `pre` list; own-name
 *  hits are listed first, and a row matched through `pre` shows that entry. */
@Environment(EnvType.CLIENT)
class PmSpeciesPickScreen(
    parent: class_437?,
    private val taken: List<String>,
    private val onPick: (String) -> Unit,
) : PmBaseScreen("PICK POKEMON", parent) {
    companion object {
        /**
         * Height of one row in pixels; the last pixel of each row is left as a gap between rows.
         */
        private const val ROW_H = 18
    }

    /** [via] = the `pre` entry whose name the search hit, or `null` when the
     *  entry's own name matched. */
    private class Hit(val entry: PmSpeciesEntry, val via: PmSpeciesEntry?)

    private val search = PmField(placeholder = "พิมพ์ชื่อ Pokemon (ร่างไหนก็ได้)", maxLength = 32)
    private val sm = SmoothScroll(18f)
    /**
     * Reading gives the smoothed position from sm; assigning jumps straight to the value with no
     * animation.
     */
    private var scroll: Int
        get() = sm.value
        set(v) {
            sm.jump(v)
        }
    /**
     * Time of the last catalog request in milliseconds, used only to throttle the retries in
     * drawBody.
     */
    private var lastRequest = 0L
    private var cachedQuery: String? = null
    private var cachedList: List<Hit> = emptyList()
    /**
     * Starts at -1 and cachedQuery starts at null, so the first matches() call always computes the
     * list.
     */
    private var cachedSize = -1

    init {
        search.focused = true
        // Any edit to the query sends the list back to the top.
        search.onChange = { scroll = 0 }
        if (PmWatchState.species.isEmpty()) PmClientState.send("watch_species")
    }

    /**
     * Matches by prefix first and falls back to substring matching when nothing
     * starts with the query. The result is cached per query and catalog size.
     */
    private fun matches(): List<Hit> {
        val all = PmWatchState.species
        val q = search.text.trim().lowercase()
        // A new catalog of a different size also misses the cache, so rows appear once the catalog
        // arrives even if the query is unchanged.
        if (q == cachedQuery && all.size == cachedSize) return cachedList
        cachedQuery = q
        cachedSize = all.size
        cachedList =
            if (q.isEmpty()) {
                all.map { Hit(it, null) }
            } else {
                val own = scan(all, q, prefix = true)
                // The substring pass runs only when no name starts with the query. For example,
                // "chu" would match "pikachu" only if no name begins with "chu".
                if (own.isEmpty()) scan(all, q, prefix = false) else own
            }
        return cachedList
    }

    private fun scan(
        all: List<PmSpeciesEntry>,
        q: String,
        prefix: Boolean,
    ): MutableList<Hit> {
        val own = ArrayList<Hit>()
        val via = ArrayList<Hit>()
        for (e in all) {
            when {
                // Each entry appears at most once; a `pre` hit is recorded only when the entry's
                // own name missed, and only the first matching `pre` entry is kept.
                hits(e, q, prefix) -> own.add(Hit(e, null))
                else -> e.pre.firstOrNull { hits(it, q, prefix) }?.let { via.add(Hit(e, it)) }
            }
        }
        // Own-name matches first
        return own.apply { addAll(via) }
    }

    private fun hits(
        e: PmSpeciesEntry,
        q: String,
        prefix: Boolean,
    ): Boolean = if (prefix) e.k.startsWith(q) || e.dl.startsWith(q) else e.k.contains(q) || e.dl.contains(q)

    override fun panelWidth() = 320

    override fun contentHeight() = availableContentH().coerceAtMost(236)

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        search.setBounds(contentLeft, contentTop + 2, contentW, 16)
        search.render(ctx)

        val listTop = contentTop + 24
        val listBottom = contentBottom - 2
        // Floored at one row, so the scroll maths stays sane on a very short panel.
        val viewH = (listBottom - listTop).coerceAtLeast(ROW_H)
        val rows = matches()
        if (rows.isEmpty()) {
            val msg =
                if (PmWatchState.species.isEmpty()) {
                    "§7กำลังโหลดรายชื่อ…"
                } else {
                    "§7ไม่พบชื่อนี้"
                }
            GameUi.centerText(ctx, field_22793, msg, panelX, listTop + 6, panelW, 16, 0xFFFFFF)
            // Catalog not received yet: ask again, at most once a second
            if (PmWatchState.species.isEmpty()) {
                val now = System.currentTimeMillis()
                if (now - lastRequest > 1_000L) {
                    lastRequest = now
                    PmClientState.send("watch_species")
                }
            }
            return
        }

        // The maximum scroll is the content height minus the view. For example, 20 rows give 360
        // px, and in a 200 px view that allows up to 160 px of scroll.
        sm.tick((rows.size * ROW_H - viewH).coerceAtLeast(0))
        val barVisible = rows.size * ROW_H > viewH
        // When the scrollbar is shown, rows give up 8 px on the right for it.
        val rowW = contentW - (if (barVisible) 8 else 0)
        ctx.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)
        for ((i, hit) in rows.withIndex()) {
            val ry = listTop + i * ROW_H - scroll
            // Skips rows lying wholly above or below the visible band.
            if (ry + ROW_H < listTop || ry > listBottom) continue
            val e = hit.entry
            val isTaken = e.k in taken
            val hovered =
                !isTaken &&
                    mouseX in contentLeft..<(contentLeft + rowW) &&
                    mouseY in ry.coerceAtLeast(listTop)..<((ry + ROW_H).coerceAtMost(listBottom))
            val bg = if (hovered) 0xFF27272C.toInt() else if (i % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt()
            ctx.method_25294(contentLeft, ry, contentLeft + rowW, ry + ROW_H - 1, bg)
            if (hovered) GameUi.frame(ctx, contentLeft, ry, rowW, ROW_H - 1, 0xFFF2C94C.toInt())
            // icon of the entry itself
            val stack = DxCobblemonClient.pokemonItem(e.icon)
            if (!stack.method_7960()) ctx.method_51427(stack, contentLeft + 2, ry + 1)
            drawRowLabel(ctx, hit, isTaken, contentLeft + 22, ry, contentLeft + rowW - 2)
            // Only free rows get a click handler. A pick reports k and then leaves the screen.
            if (!isTaken) rowHit(contentLeft, ry, rowW, ROW_H - 1, listTop, listBottom) {
                PmUi.click()
                onPick(e.k)
                back()
            }
        }
        ctx.method_44380()
        if (barVisible) scrollbar(ctx, contentRight - 3, listTop, viewH, rows.size * ROW_H, viewH, scroll) { sm.drag(it) }
    }

    /**
     * Draws `Name ( sprite Via ) (เลือกไว้แล้ว)`, trimming the name first so the
     * bracketed part and the taken tag fit; each of those is drawn only if it fits.
     */
    private fun drawRowLabel(
        ctx: class_332,
        hit: Hit,
        isTaken: Boolean,
        x: Int,
        ry: Int,
        right: Int,
    ) {
        val ty = PmUi.centerY(ry, ROW_H - 1)
        val alt = hit.via
        val dim = if (isTaken) "§a" else "§7"
        val tag = " §e(เลือกไว้แล้ว)"
        val tagW = if (isTaken) PmUi.width(tag) else 0
        val open = " $dim( "
        val close = "$dim )"
        val spriteW = 15 // sprite (12) + gap (3)
        // Width reserved for the bracketed `pre` part, which is zero when the row matched on its
        // own name.
        val altW = if (alt == null) 0 else PmUi.width(open) + spriteW + PmUi.width(alt.d) + PmUi.width(close)
        val name = if (isTaken) "§a" + hit.entry.d else "§f" + hit.entry.d
        // The name gets what is left after the tag and bracket widths but never less than 30 px,
        // so those later parts may then not fit and are dropped.
        val shown = PmUi.trimW(name, (right - x - tagW - altW).coerceAtLeast(30))
        var cx = x
        ctx.method_25303(field_22793, shown, cx, ty, 0xFFFFFF)
        cx += PmUi.width(shown)
        // The bracket is skipped entirely rather than partly drawn when it would pass right.
        if (alt != null && cx + altW <= right) {
            ctx.method_25303(field_22793, open, cx, ty, 0xA8B0C0)
            cx += PmUi.width(open)
            // sprite of the matched entry
            val sprite = DxCobblemonClient.pokemonItem(alt.icon)
            if (!sprite.method_7960()) PmUi.drawItemScaled(ctx, sprite, cx, ry + 3, 12)
            cx += spriteW
            ctx.method_25303(field_22793, "$dim${alt.d}", cx, ty, 0xA8B0C0)
            cx += PmUi.width(alt.d)
            ctx.method_25303(field_22793, close, cx, ty, 0xA8B0C0)
            cx += PmUi.width(close)
        }
        if (isTaken && cx + tagW <= right) ctx.method_25303(field_22793, tag, cx, ty, 0xA8B0C0)
    }

    override fun drawFooter(
        ctx: class_332,
        mouseX: Int,
        mouseY: Int,
    ) {
        // The count comes from the same cached list as the body, so it costs no extra scan.
        ctx.method_51433(field_22793, "§7พบ §f${matches().size} §7ตัว", panelX + 8, PmUi.centerY(footerY, 18), 0xA8B0C0, false)
        val abW = 90
        button(ctx, panelX + panelW - abW - 8, footerY, abW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Back") { back() }
    }

    override fun fieldsClicked(
        mouseX: Double,
        mouseY: Double,
    ): Boolean = search.mouseClicked(mouseX, mouseY)

    /**
     * Keys and typed characters go only to the search field.
     */
    override fun keysHandled(keyCode: Int) = search.keyPressed(keyCode)

    override fun charsHandled(chr: Char) = search.charTyped(chr)

    override fun method_25401(
        mouseX: Double,
        mouseY: Double,
        horizontal: Double,
        vertical: Double,
    ): Boolean {
        // The wheel always scrolls the list and reports the event as handled.
        sm.wheel(vertical)
        return true
    }
}
