/*
 * Draws a scaled marketplace search panel whose list comes from one server request and is then
 * filtered and sorted locally on every frame. Opening calls doSearch, which records
 * MpClientState.searchStamp and sends an empty-query search, and render clears the waiting flag
 * once that stamp moves. Each render rebuilds the hits list of clickable rectangles in scaled
 * coordinates, and the mouse handler divides raw coordinates by sc before testing them, so clicks
 * act only on what the last frame drew. The GridScroller owns the scroll offset and is reset
 * whenever the query text or the sort order changes.
 */
package dev.bravilio.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Market search — one tall scrollable list. Themed panel + scrollbar, it scales
 * to the GUI size and can be re-sorted (A→Z / price either way). **Locate**
 * points the marketplace arrow at the result's shop.
 */
@Environment(EnvType.CLIENT)
class MpSearchScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Marketplace Search")) {

    /**
     * A clickable rectangle in scaled panel coordinates; a left click fires the action when it
     * lands in the half-open box from x,y up to x+w,y+h.
     */
    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    @Environment(EnvType.CLIENT)
    private enum class Sort(val label: String) {
        NAME("A → Z"), CHEAP("ถูก → แพง"), RICH("แพง → ถูก");
        /**
         * Wraps by taking ordinal plus one modulo the entry count, so RICH gives (2+1)%3 = 0, back
         * to NAME.
         */
        fun next() = entries[(ordinal + 1) % entries.size]
    }

    /**
     * Cleared and refilled on every render and read by the click handler; because the first match
     * returns, earlier entries win where rectangles overlap.
     */
    private val hits = ArrayList<Hit>()
    /**
     * Its x, y and w are reassigned on every render, so the constructor values only matter before
     * the first frame.
     */
    private val queryField = MpField(0, 0, 10, 15, "พิมพ์ชื่อของที่จะหา…", 32)
    private var sort = Sort.NAME
    /**
     * Collected during the row pass; after the matrix pop at most one is drawn, and the stack
     * takes priority over the text lines.
     */
    private var hoverStack: class_1799? = null
    private var hoverLines: List<class_2561>? = null

    private val headH = 46                 // header band (title + search row)
    private val rowH = 26
    private val footH = 22
    private val visRows = 7
    private var px = 0; private var py = 0
    private val pw = 360
    /**
     * 46 + 7*26 + 22 = 250 scaled pixels tall.
     */
    private val ph = headH + visRows * rowH + footH
    private var sc = 1f
    private val bar = GridScroller(cols = 1, visibleRows = visRows, pitch = rowH)
    /**
     * The query text seen last frame, compared each render to detect edits.
     */
    private var lastQuery = ""

    /**
     * Together with askedAt, marks a request whose reply has not yet changed searchStamp.
     */
    private var awaiting = false
    private var askedAt = 0L
    /**
     * Keeps the initial fetch to the first layout pass even if method_25426 runs again.
     */
    private var firstInit = true

    override fun method_25421() = false

    override fun method_25426() {
        // Fits the panel plus a 4px margin each side (368x258) into the window; the window size
        // divided by sc is the scaled space the panel is centred in.
        sc = GameUi.fitScale(field_22789, field_22790, pw + 8, ph + 8)
        val sw = (field_22789 / sc).toInt(); val sh = (field_22790 / sc).toInt()
        px = (sw - pw) / 2; py = (sh - ph) / 2
        queryField.focused = true
        // every open asks for the full browse list (empty filter); searching
        // filters that same list locally
        if (firstInit) { firstInit = false; MpClientState.searchResults = emptyList(); doSearch() }
    }

    /**
     * 250 - 46 - 22 = 182, exactly seven 26px rows.
     */
    private fun listH() = ph - headH - footH

    private fun rows(): List<MpSearchDto> {
        val q = queryField.text.trim().lowercase()
        // the local filter matches the start of the name, species, any word of
        // the name, the shop name, its owner, or any word of the shop name
        val src = MpClientState.searchResults.filter {
            // An empty query keeps every result; otherwise a word-start match counts, so "dr"
            // finds "§6Red Dragon" through its second word once the colour code is stripped.
            q.isEmpty() || stripCodes(it.display).lowercase().startsWith(q)
                || it.species.lowercase().startsWith(q)
                || stripCodes(it.display).lowercase().split(" ").any { w -> w.startsWith(q) }
                || stripCodes(it.shopName).lowercase().startsWith(q)
                || it.ownerName.lowercase().startsWith(q)
                || stripCodes(it.shopName).lowercase().split(" ").any { w -> w.startsWith(q) }
        }
        // Sorting is stable, so ties on price keep the server's order.
        return when (sort) {
            Sort.NAME -> src.sortedBy { stripCodes(it.display).lowercase() }
            Sort.CHEAP -> src.sortedBy { it.price }
            Sort.RICH -> src.sortedByDescending { it.price }
        }
    }

    /**
     * Removes each section sign together with the one character after it, so "§eGold §fBar"
     * becomes "Gold Bar".
     */
    private fun stripCodes(s: String) = s.replace(Regex("§."), "").trim()

    override fun method_25394(ctx: class_332, rmx: Int, rmy: Int, pt: Float) {
        method_25420(ctx, rmx, rmy, pt)
        // Pushes and scales the matrix; everything until the pop is drawn in scaled units,
        // matching the mx/my computed next.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (rmx / sc).toInt(); val my = (rmy / sc).toInt()
        val s = MpClientState

        if (queryField.text != lastQuery) { lastQuery = queryField.text; bar.reset() }

        hits.clear(); hoverStack = null; hoverLines = null

        MpUi.drawPanel(ctx, px, py, pw, ph)

        // ── header: back + title, then the search row ───────────────────────
        var ty = py + 8
        ctx.method_51433(field_22793, "‹ ESC", px + 10, ty, 0x8A8A92, false)
        hits.add(Hit(px + 8, ty - 2, field_22793.method_1727("‹ ESC") + 4, 12) { method_25419() })
        GameUi.title(ctx, field_22793, "MARKET SEARCH", px + pw / 2, py + 6)

        val sy = py + 25
        val by2 = sy
        val sortW = 74
        queryField.x = px + 10; queryField.y = sy
        // 360 - 20 - 10 - 74 leaves 256 for the field, floored at 40.
        queryField.w = maxOf(40, pw - 20 - 10 - sortW)
        queryField.render(ctx, field_22793)
        val bx = queryField.x + queryField.w + 6
        // sort cycle — it re-arranges the list client-side
        MpUi.button(ctx, bx, by2, sortW, 15, mx, my, MpUi.GOLD, sort.label)
        hits.add(Hit(bx, by2, sortW, 15) { sort = sort.next(); bar.reset() })

        // ── one tall scrolled list ──────────────────────────────────────────
        val lx = px + 8
        val lw = pw - 16
        val ly = py + headH
        val lh = listH()
        // Clears the waiting state once searchStamp differs from the value captured in doSearch.
        if (awaiting && s.searchStamp != askedAt) awaiting = false
        val list = rows()
        // Updates the scroller with the filtered count before firstRow and subPx are read below.
        bar.update(list.size)

        GameUi.well(ctx, lx - 2, ly - 2, lw + 4, lh + 2)
        // The message depends on state: the waiting text while a request is pending, another for a
        // blank query, otherwise one quoting the query trimmed to 120px.
        if (list.isEmpty()) GameUi.centerText(
            ctx, field_22793, MpUi.trimW(
                when {
                    awaiting -> "กำลังโหลดตลาด…"
                    queryField.text.isBlank() -> "ยังไม่มีสินค้าในตลาด"
                    else -> "ไม่พบสินค้าที่ขึ้นต้นด้วย \"${MpUi.trimW(queryField.text, 120)}\""
                }, lw - 8
            ), lx, ly, lw, lh, 0x8A8A92
        )

        // ── the rows (scissored so a scrolled row can't escape the list) ────
        val rowW = lw - if (bar.active) 8 else 0
        val clipTop = ly - 1
        val clipBot = ly + lh - 1
        GameUi.scissor(ctx, sc, lx - 1, clipTop, lx + lw + 1, clipBot)
        // Inclusive range draws up to eight rows, since a part-scrolled list shows a slice of an
        // eighth.
        for (i in 0..visRows) {
            val idx = i + bar.firstRow
            val r = list.getOrNull(idx) ?: break
            // subPx shifts rows up by the partial-row offset so scrolling is smooth rather than
            // row-stepped.
            val ry = ly + i * rowH - bar.subPx
            // A row is live only when its Locate button band (y+5 to y+21) lies wholly inside the
            // clip, so half-hidden buttons get no hover and no hit.
            val live = ry + 5 >= clipTop && ry + 21 <= clipBot
            drawResult(ctx, r, lx, ry, rowW, mx, my, maxOf(ry, clipTop), minOf(ry + rowH - 2, clipBot), live)
        }
        // Ends the clip region opened above before the scrollbar and footer are drawn.
        ctx.method_44380()
        bar.render(ctx, lx + lw - 4, ly, lh - 2, mx, my)

        // ── footer ──────────────────────────────────────────────────────────
        val refreshW = 62
        ctx.method_51433(field_22793, MpUi.trimW("§7พบ ${list.size} รายการ §8· กด Locate เพื่อปักลูกศรเหนือร้าน", pw - 30 - refreshW), px + 10, py + ph - 15, 0xFFFFFF, false)
        MpUi.button(ctx, px + pw - 10 - refreshW, py + ph - 19, refreshW, 15, mx, my, MpUi.STEEL, "Refresh")
        hits.add(Hit(px + pw - 10 - refreshW, py + ph - 19, refreshW, 15) { doSearch() })

        // Tooltips are drawn after the pop using the raw mouse position, so they are not scaled.
        ctx.method_51448().method_22909()
        hoverStack?.let { ctx.method_51446(field_22793, it, rmx, rmy) }
            ?: hoverLines?.let { ctx.method_51434(field_22793, it, rmx, rmy) }
    }

    private fun drawResult(ctx: class_332, r: MpSearchDto, x: Int, y: Int, w: Int,
                           mx: Int, my: Int, vy1: Int, vy2: Int, live: Boolean) {
        val s = MpClientState
        // Hover highlighting is limited to the clipped band vy1..vy2, so a row's hidden part can't
        // light up.
        GameUi.inset(ctx, x, y, w, rowH - 2, mx >= x && mx < x + w && my >= vy1 && my < vy2)
        // icon at 16px, centered in the row
        val stack = s.stackOf(r.itemSnbt)
        if (!stack.method_7960()) {
            ctx.method_51427(stack, x + 6, y + 4)
            if (mx in (x + 6)..(x + 21) && my in maxOf(y + 4, vy1) until minOf(y + 20, vy2)) {
                if (r.pokemon) hoverLines = r.tooltip() else hoverStack = stack
            }
        }
        // right side: the Locate button, the price left of it, and the stock
        // (non-pokemon only) left of the price
        val btnW = 54
        val bx = x + w - 4 - btnW
        // A count above 1 appends " / count" after the price.
        val priceStr = "§e${s.money(r.price)}" + if (r.count > 1) " §7/ §f${r.count}" else ""
        val priceW = field_22793.method_1727(priceStr)
        // Layout runs right to left: button, 8px gap, price, then stock. With rowW 336, the button
        // starts at x+278; a 40px price gives priceLeft x+230, and a 50px stock leaves textW
        // 230-50-28 = 152.
        val priceLeft = bx - 8 - priceW
        val stockStr = if (r.pokemon) "" else "§7คงเหลือ §f${r.stock}"
        val stockW = if (stockStr.isBlank()) 0 else field_22793.method_1727(stockStr) + 10
        val nameX = x + 28
        val textW = maxOf(20, priceLeft - stockW - nameX)
        // pokemon (or stackless) results show their display text; items use
        // the stack's own name
        if (r.pokemon || stack.method_7960()) ctx.method_51433(field_22793, "§f" + MpUi.trimW(r.display, textW), nameX, y + 3, 0xFFFFFF, false)
        else MpUi.drawTextTrimmed(ctx, field_22793, stack.method_7964(), nameX, y + 3, textW)
        ctx.method_51433(field_22793, "§7ร้าน §f" + MpUi.trimW(r.shopName, textW - 24), nameX, y + 13, 0xFFFFFF, false)
        if (stockStr.isNotBlank()) ctx.method_51433(field_22793, stockStr, priceLeft - stockW + 5, y + 8, 0xFFFFFF, false)
        ctx.method_51433(field_22793, priceStr, priceLeft, y + 8, 0xFFFFFF, false)

        // A non-live row passes -1 coordinates so its button never shows hover.
        MpUi.button(ctx, bx, y + 5, btnW, 16, if (live) mx else -1, if (live) my else -1, MpUi.GREEN, "Locate")
        if (live) hits.add(Hit(bx, y + 5, btnW, 16) {
            // Sets the arrow from the result's key, posts a chat notice, then closes the screen.
            MpClientState.markArrow(r.key)
            field_22787?.field_1724?.method_7353(class_2561.method_43470(
                "§6[Marketplace] §aปักหมุดร้าน §f${r.shopName} §aแล้ว — มองหาลูกศรเหนือร้าน §7(${MpClientState.arrowSeconds} วินาที)"), false)
            method_25419()
        })
    }

    private fun doSearch() {
        // Captures the current stamp so render can tell when a newer reply arrives.
        askedAt = MpClientState.searchStamp
        awaiting = true
        // empty query → the server's full browse list; `rows()` filters
        // locally after that
        MpClientState.send("search", """{"q":""}""")
    }

    override fun method_25402(emx: Double, emy: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = emx / sc; val my = emy / sc
            // The field, then the scrollbar, then the hit rectangles each get first claim on a
            // left click.
            if (queryField.click(mx, my)) return true
            if (bar.clicked(mx, my)) return true
            hits.forEach { h ->
                if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) {
                    MpUi.click(); h.action(); return true
                }
            }
        }
        return super.method_25402(emx, emy, button)
    }

    /**
     * Every wheel event is consumed and handed to the scroller.
     */
    override fun method_25401(emx: Double, emy: Double, dX: Double, dY: Double): Boolean { bar.scrolled(dY); return true }

    override fun method_25403(emx: Double, emy: Double, button: Int, dX: Double, dY: Double): Boolean {
        if (bar.dragged(emy / sc)) return true
        return super.method_25403(emx, emy, button, dX, dY)
    }

    override fun method_25406(emx: Double, emy: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(emx, emy, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (queryField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is GLFW's Escape key, which skips the field and reaches the superclass.
        if (keyCode != 256 && queryField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Returns to parent, which may be null.
     */
    override fun method_25419() { MpUi.close(); field_22787?.method_1507(parent) }
}
