/*
 * A dropdown that turns into a filter box once the player types. The closed box shows the label of
 * the stored id. Clicking it toggles a popup list under the box, and typed characters narrow that
 * list by label or id. Scrolling and dragging go through a `GridScroller` whose `firstRow` and
 * `subPx` offsets are shared by `renderOverlay` and `click`, so drawing and hit-testing line up.
 * `renderOverlay` must run after the other widgets, and `click` must be asked before them, so that
 * the popup both sits on top and takes the clicks.
 */
package dev.prilerio.client

import dev.ixvonor.ui.FieldClipboard
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

import org.lwjgl.glfw.GLFW

/**
 * Selector (dropdown) ที่มีช่องพิมพ์ด้วย — filter รายการเหมือน combobox ใน web/browser:
 * กดแล้วพิมพ์หา, Enter เลือก, Esc ยกเลิก
 * options = (id, label) — id คือค่าที่เก็บ (เช่น namespace:path), label คือที่โชว์+ค้น
 * (ช่อง text input ที่อ่านค่าจริง = UiTextField)
 */
@Environment(EnvType.CLIENT)
class UiCombo(var x: Int, var y: Int, var w: Int, var h: Int,
              val options: List<Pair<String, String>>, var value: String) {
    var focused = false
    var open = false
    private var query = ""
    private var editing = false          // กำลังพิมพ์?
    private var scroll = 0
    private val rowH = 13
    private val maxRows = 8
    /** callback เมื่อเลือกค่าเสร็จ — แจ้ง caller อัปเดต state เอง */
    var onSelect: ((String) -> Unit)? = null
    /**
     * Sized to one column of at most `maxRows` rows of `rowH` px, so the popup is at most 8 × 13 =
     * 104 px tall.
     */
    private val bar = GridScroller(1, maxRows, rowH)

    /**
     * Falls back to the raw id when `value` matches no option, so an unknown stored value still
     * shows up.
     */
    private fun label() = options.firstOrNull { it.first == value }?.second ?: value

    /**
     * Matching is case-insensitive against both label and id. A blank or all-space query returns
     * every option.
     */
    private fun filtered(): List<Pair<String, String>> =
        if (query.isBlank()) options
        else options.filter { it.second.contains(query, true) || it.first.contains(query, true) }

    private fun insideBox(mx: Double, my: Double) =
        mx >= x && mx < x + w && my >= y && my < y + h

    private fun listH(): Int = minOf(filtered().size, maxRows) * rowH

    fun render(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        box(ctx, x, y, w, h, if (focused) 0xFF1A1A1D.toInt() else 0xFF101013.toInt(),
            if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        val shown = if (editing) query else label()
        ctx.method_51433(tr, clipRight(tr, shown, w - 16),
            x + 4, y + (h - 8) / 2, if (editing && query.isEmpty()) 0xFF8A8A92.toInt() else 0xFFFFFFFF.toInt(), false)
        ctx.method_51433(tr, if (open) "▲" else "▼", x + w - 11, y + (h - 8) / 2, 0xFFF2C94C.toInt(), false)
    }

    /** วาดรายการแบบป๊อปอัป — เรียก "หลัง" GameUi.button ทั้งโมดอลเพื่อให้ลอยทับ;
     *  แถวที่เลื่อนพ้นจะถูก scissor-clip, ยาวเกิน maxRows → สกอลล์แถบกำกับด้านขวาได้ */
    fun renderOverlay(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        if (!open) return
        val f = filtered()
        val rows = minOf(f.size, maxRows)
        val lx = x; val ly = y + h; val lw = w; val lh = rows * rowH
        val pose = ctx.method_51448()
        pose.method_22903()
        pose.method_46416(0f, 0f, 300f)   // ยกขึ้นให้ทับ widget อื่น
        ctx.method_25294(lx - 1, ly - 1, lx + lw + 1, ly + lh + 1, 0xFF08080A.toInt())
        ctx.method_25294(lx, ly, lx + lw, ly + lh, 0xFF141417.toInt())
        GameUi.frame(ctx, lx - 1, ly - 1, lw + 2, lh + 2, 0xFFF2C94C.toInt())
        bar.update(f.size)
        ctx.method_44379(lx, ly, lx + lw, ly + lh)
        // Goes to `rows` inclusive, drawing one extra row so that a row scrolled partly into view
        // by `subPx` can show. The scissor clips its overflow, and the break stops at the list's
        // end.
        for (i in 0..rows) {
            val idx = bar.firstRow + i
            if (idx >= f.size) break
            val ry = ly + i * rowH - bar.subPx
            // Hover leaves out the rightmost 6 px, where the scroll bar is drawn, and is clamped
            // to the visible list, so a half-hidden row only reacts inside the popup.
            val hover = mx >= lx && mx < lx + lw - 6 &&
                my >= maxOf(ry, ly) && my < minOf(ry + rowH, ly + lh)
            if (hover) {
                ctx.method_25294(lx, ry, lx + lw, ry + rowH, 0xFF27272C.toInt())
                ctx.method_25294(lx, ry, lx + 2, ry + rowH, 0xFFF2C94C.toInt())
            }
            ctx.method_51433(tr, clipRight(tr, f[idx].second, lw - 12),
                lx + 4, ry + 3, if (hover) 0xFFF2C94C.toInt() else 0xFFFFFFFF.toInt(), false)
        }
        ctx.method_44380()
        bar.render(ctx, lx + lw - 5, ly, lh, mx, my)
        pose.method_22909()
    }

    // ส่งต่อการลาก/ปล่อยแถบลากของรายการ (เรียกจาก mouseDragged/mouseReleased ของโมดอล)
    fun dragged(my: Double) = open && bar.dragged(my)
    fun released() = bar.released()

    /** คลิกก่อน overlay; คืน true = ใช้คลิกนี้ไปแล้ว (ไม่ให้ลง widget หลัง) */
    fun click(mx: Double, my: Double): Boolean {
        if (insideBox(mx, my)) {
            // Clicking the box toggles the popup and drops any half-typed query. Focus follows the
            // open state.
            open = !open; focused = open; editing = false; query = ""
            scroll = 0; bar.reset(); return true
        }
        if (open) {
            if (bar.clicked(mx, my)) return true   // คลิกแถบลาก = จับไว้
            val f = filtered()
            val rows = minOf(f.size, maxRows)
            val ly = y + h
            if (mx >= x && mx < x + w && my >= ly && my < ly + rows * rowH) {
                // Maps the click back into the full filtered list by adding the scroll offset.
                // Example: ly=100, firstRow=2, subPx=5, my=110 gives (10+26+5)/13 = 3, which is
                // f[3], the row drawn at y 108–121.
                val i = ((my - ly + bar.firstRow * rowH + bar.subPx) / rowH).toInt()
                if (i in f.indices) {
                    value = f[i].first; onSelect?.invoke(value)
                    open = false; focused = false; editing = false; query = ""
                    return true
                }
            }
            // A click anywhere else closes the popup without choosing. It returns false, so the
            // widget underneath still gets the click.
            open = false; focused = false; editing = false; query = ""
        }
        return false
    }

    fun charTyped(c: Char): Boolean {
        if (!focused) return false
        // With Ctrl held, characters are not taken, so shortcuts reach `keyPressed`.
        if (FieldClipboard.ctrl()) return false
        // The first typed character opens the list and switches the box from showing the label to
        // showing the query. The scroller is reset so the narrowed list starts at its top.
        editing = true; open = true; scroll = 0; bar.reset(); query += c; return true
    }

    fun keyPressed(key: Int): Boolean {
        if (!focused) return false
        if (FieldClipboard.ctrl() && key == GLFW.GLFW_KEY_V) {
            val add = FieldClipboard.read()
            // A paste keeps the combined query to at most 128 characters. An empty clipboard
            // leaves everything as it was, but the key is still consumed.
            if (add.isNotEmpty()) { query = (query + add).take(128); editing = true; open = true; scroll = 0 }
            return true
        }
        when (key) {
            GLFW.GLFW_KEY_ESCAPE -> { open = false; focused = false; editing = false; query = "" }
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                val f = filtered()
                // Enter picks the first filtered entry, not the hovered one. With an empty query
                // that is the first option overall. With no match it only closes, leaving `value`
                // unchanged.
                if (f.isNotEmpty()) { value = f[0].first; onSelect?.invoke(value) }
                open = false; focused = false; editing = false; query = ""
            }
            // Backspace on an empty query still switches to showing the (empty) query.
            GLFW.GLFW_KEY_BACKSPACE -> { if (query.isNotEmpty()) query = query.dropLast(1); editing = true; scroll = 0 }
            else -> return false
        }
        return true
    }

    /** เลื่อนรายการ (scroll wheel เหนือป๊อปอัป) */
    fun mouseScrolled(mx: Double, my: Double, amount: Double): Boolean {
        if (!open) return false
        val f = filtered()
        // Lists that fit in `maxRows` have nothing to scroll, so the wheel event passes on.
        if (f.size <= maxRows) return false
        val ly = y + h
        // The hit area is the full `maxRows` band, which is the list's height whenever scrolling
        // is possible.
        if (mx >= x && mx < x + w && my >= ly && my < ly + maxRows * rowH) { bar.scrolled(amount); return true }
        return false
    }
}
