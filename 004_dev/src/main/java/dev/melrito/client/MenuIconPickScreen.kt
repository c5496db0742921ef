/*
 * Shows a modal, searchable grid of every item in the registry iterated from
 * class_7923.field_41178, except "minecraft:air", and passes the chosen item id to onPick before
 * returning to the parent screen. Each render reads the search text, sends the grid back to the
 * top when the text changed, filters the cached list and redraws the visible rows. Only the cell
 * under the mouse gets a hit rectangle, so a click can pick only what the previous frame showed as
 * hovered. GridScroller handles all scrolling input. The item list is built once and kept in the
 * companion, shared by every instance.
 */
package dev.melrito.client

import dev.gardaren.client.TField
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/**
 * Modal searchable grid of all item-icons for the menu button. Returns the chosen
 * item id via [onPick]. Builds the registry list once (cached).
 */
@Environment(EnvType.CLIENT)
class MenuIconPickScreen(private val parent: class_437, private val onPick: (String) -> Unit) :
    class_437(class_2561.method_43470("Pick Icon")), UiAutoScale {

    // Space the screen needs for auto-scaling.
    override fun uiNeedW() = 376
    override fun uiNeedH() = 256

    @Environment(EnvType.CLIENT)
    private class Entry(val stack: class_1799, val id: String, val nameLower: String)

    // Scrolling (drag / click / wheel) is delegated to GridScroller; this holds the grid geometry.
    private val grid = GridScroller(
        cols = 15, visibleRows = 7, pitch = 22
    )
    /**
     * Rebuilt on every frame, so it holds at most one entry: the hovered cell.
     */
    private val hits = ArrayList<Hit>()

    private val pw = 360
    private val ph = 240
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val cell = 20
    private val perRow = 15

    private var scroll = 0
    private var query = ""
    private lateinit var search: TField
    private var hoveredName = ""

    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    companion object {
        /**
         * Stays null until the first all() call, then keeps the same list for the rest of the
         * session, whatever screen instance asks.
         */
        private var all: List<Entry>? = null
        private fun all(): List<Entry> {
            all?.let { return it }
            val list = ArrayList<Entry>()
            for (item in class_7923.field_41178) {
                val id = class_7923.field_41178.method_10221(item).toString()
                if (id == "minecraft:air") continue
                val st = item.method_7854()
                // Lowercasing with Locale.ROOT keeps matching independent of the user's default
                // locale.
                val name = st.method_7964().string.lowercase(Locale.ROOT)
                list.add(Entry(st, id, name))
            }
            all = list
            return list
        }
    }

    private fun filtered(): List<Entry> {
        // For example, "  Dia " becomes "dia" and matches any entry whose lowercased name or raw
        // id contains "dia".
        val q = query.trim().lowercase(Locale.ROOT)
        // A blank query returns the cached list itself, not a filtered copy.
        if (q.isEmpty()) return all()
        return all().filter { it.nameLower.contains(q) || it.id.contains(q) }
    }

    override fun method_25426() {
        super.method_25426()
        // The field's position comes from px and py at the moment this method runs, so it is
        // placed against the screen size current at that call.
        search = TField(
            px + 14, py + 26, pw - 28, 15, "§7ค้นหาไอเทม (ชื่อ/id)...", 48
        ).also { it.focused = true }
    }
    override fun method_25421() = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // Clearing here means hits from earlier frames can never fire.
        hits.clear()
        hoveredName = ""

    drawPanel(ctx)
        val tr = field_22793
        GameUi.title(ctx, tr, "PICK ICON", px + pw / 2, py + 6)

        // search
        if (search.text != query) { grid.reset() }
        // The check above compares the new text with the previous frame's query, so any edit
        // resets scrolling before the new filter is applied.
        query = search.text
        search.render(ctx, tr)

        val items = filtered()
        val top = py + 46
        val visibleRows = 7
        // With cell 20 and a 2px gap, viewH = 7*22-2 = 152 and gridW = 15*22-2 = 328, which
        // centres the grid at px+16.
        val viewH = visibleRows * (cell + 2) - 2
        val cols = perRow
        val gridW = cols * (cell + 2) - 2
        val left = px + (pw - gridW) / 2

        // Scroll geometry (delegated).
        grid.update(items.size)

        // Hover counts only inside the clipped view, so the extra partial row drawn below it can't
        // be hovered or picked.
        val over = mouseX in left until (left + gridW) && mouseY in top until (top + viewH)

        ctx.method_44379(left, top, left + gridW, top + viewH)
        // Draw one past the bottom so a half-scrolled partial row is visible (clipped by scissor).
        for (r in 0 until visibleRows + 1) for (c in 0 until cols) {
            // For example, firstRow 3, r 1, c 4 gives index (3+1)*15+4 = 64.
            val i = (grid.firstRow + r) * cols + c
            // This break leaves only the column loop, but every later row breaks at once too.
            if (i >= items.size) break
            val sx = left + c * (cell + 2)
            // subPx shifts every row up by the fractional scroll offset.
            val sy = top + r * (cell + 2) - grid.subPx
            val en = items[i]
            val hov = over && mouseX in sx until (sx + cell) && mouseY in sy until (sy + cell)
            ctx.method_25294(sx, sy, sx + cell, sy + cell, if (hov) 0xFF27272C.toInt() else 0xFF141417.toInt())
            GameUi.frame(ctx, sx, sy, cell, cell, if (hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            ctx.method_51427(en.stack, sx + 2, sy + 2)
            if (hov) {
                hoveredName = "§f" + en.stack.method_7964().string + " §8" + en.id
                // Picking calls onPick first and then switches back to the parent screen.
                hits.add(Hit(sx, sy, cell, cell) { onPick(en.id); class_310.method_1551().method_1507(parent) })
            }
        }
        ctx.method_44380()

        // Scrollbar (right of grid), drawn by the shared GridScroller.
        grid.render(ctx, left + gridW + 3, top, viewH, mouseX, mouseY)

        val foot = if (hoveredName.isNotBlank()) hoveredName else "§7[ESC] ยกเลิก · พิมพ์เพื่อค้นหา"
        ctx.method_25300(field_22793, trim(foot, pw - 20), px + pw / 2, py + ph - 13, 0xFFFFFF)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun trim(s: String, maxW: Int): String {
        // Characters are removed one at a time until the text plus "…" fits maxW; if none fit,
        // only "…" is returned.
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    private fun drawPanel(ctx: class_332) { GameUi.panel(ctx, px, py, pw, ph) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The scrollbar gets the click first; the search field and cells see it only if
            // GridScroller declines.
            if (grid.clicked(mouseX, mouseY)) return true       // drag / page-step scrolling
            search.click(mouseX, mouseY)
            // The first matching rectangle wins and consumes the click.
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) { h.action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        if (grid.dragged(mouseY)) true else super.method_25403(mouseX, mouseY, button, dx, dy)
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        if (grid.released()) true else super.method_25406(mouseX, mouseY, button)
    /**
     * Wheel input is always consumed, even outside the grid.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean { grid.scrolled(v); return true }

    override fun method_25400(c: Char, modifiers: Int): Boolean {
        if (search.charTyped(c)) { scroll = 0; return true }
        return super.method_25400(c, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is handled before the search field, so it always closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        if (search.keyPressed(keyCode)) { scroll = 0; return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing reopens the parent screen.
     */
    override fun method_25419() { class_310.method_1551().method_1507(parent) }
}
