package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Modal image picker:
 *  - panel with a "PICK IMAGE" header across the top
 *  - scrolling 5-column × 2-row grid of image cards
 *  - each card shows a caption under the image (file name without its extension)
 * Returns the chosen file name via [onPick].
 */
@Environment(EnvType.CLIENT)
class MenuImagePickScreen(
    private val parent: class_437,
    private val onPick: (String) -> Unit
) : class_437(class_2561.method_43470("Pick Image")), UiAutoScale {

    // Space the screen needs for auto-scaling.
    override fun uiNeedW() = 376
    override fun uiNeedH() = 256

    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    // Scrolling is delegated to GridScroller (5 per row); this holds the grid geometry.
    private val grid = GridScroller(cols = 5, visibleRows = 2, pitch = 68)
    private val hits = ArrayList<Hit>()

    // layout — modal panel + 5×2 card grid
    private val pw = 360
    private val ph = 240
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val cell = 60
    private val pad = 8
    private val perRow = 5

    private var scroll = 0

    override fun method_25426() {
        super.method_25426()
        // Asks the cache for the file list on open; until it arrives the names are empty and the
        // hint shows.
        MenuImageCache.requestList()
    }
    override fun method_25421() = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()

    drawPanel(ctx)
        val tr = field_22793
        GameUi.title(ctx, tr, "PICK IMAGE", px + pw / 2, py + 6)

        val names = MenuImageCache.available
        if (names.isEmpty()) {
            ctx.method_25300(field_22793, "§7ยังไม่มีไฟล์รูป — วางไฟล์ใน config/huataewmonmenu/images/", px + pw / 2, py + ph / 2, 0xAAAAAA)
        }

        val gridTop = py + 30
        val visibleRows = 2
        // Two rows of 60px cards with 8px gaps: 2 * 68 - 8 = 128px visible height.
        val viewH = visibleRows * (cell + pad) - pad
        // Five cards across give 5 * 68 - 8 = 332px.
        val gridW = perRow * (cell + pad) - pad
        val startX = px + (pw - gridW) / 2

        // Scroll geometry (delegated).
        grid.update(names.size)

        val over = mouseX in startX until (startX + gridW) && mouseY in gridTop until (gridTop + viewH)
        // Marks where this frame's card hits start, so only they are clipped below.
        val hitMark = hits.size

        ctx.method_44379(startX, gridTop, startX + gridW, gridTop + viewH)
        // Draw one past the bottom so a half-scrolled partial row is visible (clipped by scissor).
        for (r in 0 until visibleRows + 1) for (c in 0 until perRow) {
            val i = (grid.firstRow + r) * perRow + c
            if (i >= names.size) break
            val cx = startX + c * (cell + pad)
            val cy = gridTop + r * (cell + pad) - grid.subPx
            val name = names[i]
            val hov = over && mouseX in cx until (cx + cell) && mouseY in cy until (cy + cell)
            GameUi.inset(ctx, cx, cy, cell, cell, hov)
            val tex = MenuImageCache.get(name)
            if (tex != null) {
                // If the size is unknown the image is treated as square at the card size.
                val sz = MenuImageCache.size(name) ?: (cell to cell)
                val nw = sz.first.toInt(); val nh = sz.second.toInt()
                val box = cell - 16
                // Fits the image into a 44px box keeping its aspect ratio; a 200x100 image scales
                // by 0.22 to 44x22.
                val sc = minOf(box.toFloat() / nw, box.toFloat() / nh)
                // At least 1px wide and high, so a very thin image still draws.
                val dw = (nw * sc).toInt().coerceAtLeast(1)
                val dh = (nh * sc).toInt().coerceAtLeast(1)
                ctx.method_25293(
                    tex,
                    cx + (cell - dw) / 2, cy + 2 + (cell - 14 - dh) / 2,
                    dw, dh, 0f, 0f, nw, nh, nw, nh
                )
            } else {
                ctx.method_25300(field_22793, "§8...", cx + cell / 2, cy + cell / 2 - 8, 0x888888)
            }
            // caption under image: file name without its extension
            GameUi.cardLabel(ctx, tr, name.substringBeforeLast('.'), cx, cy, cell, 12, hov)
            // Every drawn card gets a hit, including ones under the scissor, hence the clipping
            // pass below.
            hits.add(Hit(cx, cy, cell, cell) {
                onPick(name); class_310.method_1551().method_1507(parent)
            })
        }
        ctx.method_44380()
        // Clip this frame's card hit-rects to the visible grid area; cards scrolled fully out of
        // view lose their hit. Walks backwards so removals don't shift unvisited entries.
        var k = hits.size - 1
        while (k >= hitMark) {
            // Narrows the hit to its overlap with the grid, so a half-hidden card takes clicks
            // only on its visible part.
            val h = hits[k]; val t = maxOf(h.y, gridTop); val b = minOf(h.y + h.h, gridTop + viewH)
            // A card fully outside the grid gets no hit at all.
            if (b <= t) hits.removeAt(k)
            else if (t != h.y || b != h.y + h.h) hits[k] = Hit(h.x, t, h.w, b - t, h.action)
            k--
        }

        // Scrollbar (right of grid), drawn by the shared GridScroller.
        grid.render(ctx, startX + gridW + 3, gridTop, viewH, mouseX, mouseY)

        ctx.method_25300(field_22793, "§7[ESC] ยกเลิก", px + pw / 2, py + ph - 14, 0xAAAAAA)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun trim(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    private fun drawPanel(ctx: class_332) { GameUi.panel(ctx, px, py, pw, ph) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Scrollbar clicks win over cards, matching the icon picker.
        if (button == 0 && grid.clicked(mouseX, mouseY)) return true   // drag / page-step scrolling
        if (button == 0) {
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        if (grid.dragged(mouseY)) true else super.method_25403(mouseX, mouseY, button, dx, dy)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        if (grid.released()) true else super.method_25406(mouseX, mouseY, button)

    /**
     * Wheel input is always consumed, wherever the cursor is.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        grid.scrolled(v); return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() { class_310.method_1551().method_1507(parent) }
}
