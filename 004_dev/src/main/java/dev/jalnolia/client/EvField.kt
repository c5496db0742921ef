/*
 * Implements a single-line text input that draws itself, tracks an insertion cursor, and edits its
 * text from typed characters and key presses, including copy, cut and paste through
 * FieldClipboard. render stamps the time of drawing, and the mouse and keyboard handlers ignore
 * input unless the field was drawn in the last 250 ms, so a field that stops being rendered drops
 * out of input. User edits fire onChange and Enter fires onCommit. Every text assignment is
 * clipped to maxLength and re-clamps the cursor.
 */
package dev.jalnolia.client

import dev.ixvonor.ui.FieldClipboard

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class EvField(
    var x: Int = 0, var y: Int = 0, var w: Int = 100, var h: Int = 14,
    var placeholder: String = "",
    var maxLength: Int = 96
) {
    /**
     * The setter keeps only the first maxLength characters. It then re-clamps the cursor so a
     * shorter value never leaves it past the end; with maxLength 96, a 100-character value keeps
     * 96.
     */
    var text: String = ""
        set(v) { field = v.take(maxLength); setCursor(cursor.coerceIn(0, field.length)) }
    var focused = false
    /**
     * Character index from 0 to text.length; typed characters are inserted before it.
     */
    private var cursor = 0

    /** Gọi mỗi khi giá trị đổi do người gõ. */
    var onChange: (String) -> Unit = {}
    /** Gọi khi Enter trong field. */
    var onCommit: (String) -> Unit = {}

    /** Thời điểm [render] gần nhất — field chỉ nhận chuột/phím khi vừa được vẽ. */
    private var renderedAt = 0L

    fun setBounds(bx: Int, by: Int, bw: Int, bh: Int) {
        x = bx; y = by; w = bw; h = bh
    }

    fun render(ctx: class_332) {
        renderedAt = System.currentTimeMillis()
        val tr = class_310.method_1551().field_1772
        ctx.method_25294(x, y, x + w, y + h, 0x66000000.toInt())
        ctx.method_25294(x, y, x + w, y + 1, if (focused) 0x88AACCFF.toInt() else 0x33FFFFFF)
        ctx.method_25294(x, y + h - 1, x + w, y + h, 0x22FFFFFF)
        // Leaves 4 px padding on each side, matching the x + 4 text offset.
        val inner = w - 8
        // A focused empty field skips the placeholder and draws only the cursor.
        if (text.isEmpty() && !focused) {
            ctx.method_51433(tr, EvUi.trimW(placeholder, inner), x + 4, EvUi.centerY(y, h), 0x6A6A70, false)
            return
        }
        // Cuộn ngang: chọn phần đuôi sao cho con trỏ luôn nằm trong khung.
        val c = cursor.coerceIn(0, text.length)
        var start = 0
        // Moves start forward one character at a time until the text between start and the cursor
        // fits in the inner width. For example, 150 px before the cursor in a 92 px box drops
        // leading characters until the rest is at most 92 px.
        while (start < c && tr.method_1727(text.substring(start, c)) > inner) start++
        val visible = text.substring(start.coerceIn(0, text.length))
        val shown = EvUi.trimW(visible, inner)
        ctx.method_51433(tr, shown, x + 4, EvUi.centerY(y, h), 0xFFFFFF, false)
        if (focused) {
            // Measured from start, so the cursor lines up with the scrolled text rather than the
            // full string.
            val curX = x + 4 + tr.method_1727(text.substring(start.coerceAtMost(c), c))
            ctx.method_25294(curX, y + 3, curX + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
    }

    /** Field đã được vẽ trong 250ms vừa qua. */
    private fun live() = System.currentTimeMillis() - renderedAt < 250L

    fun mouseClicked(mx: Double, my: Double): Boolean {
        // A click on a stale field removes focus and reports the click as unhandled.
        if (!live()) { focused = false; return false }
        // Half-open hit test: the right and bottom edges fall outside.
        val inside = mx >= x && mx < x + w && my >= y && my < y + h
        focused = inside
        if (inside) setCursor(text.length)   // chuột = lấy focus + đưa con trỏ về cuối
        return inside
    }

    fun charTyped(chr: Char): Boolean {
        if (!focused || !live()) return false
        if (FieldClipboard.ctrl()) return false   // Ctrl+V qua keyPressed
        // Codes below 32 are control characters and are never inserted.
        if (chr.code < 32) return false
        // At the limit the character is reported as handled but dropped.
        if (text.length >= maxLength) return true
        val at = cursor.coerceIn(0, text.length)
        // Typing x into "ab" with the cursor at 1 gives "axb" with the cursor at 2.
        val next = at + 1
        text = text.substring(0, at) + chr + text.substring(at)
        setCursor(next)
        onChange(text)
        return true
    }

    fun keyPressed(keyCode: Int): Boolean {
        if (!focused || !live()) return false
        // With Ctrl held, C and X act on the whole text, since there is no selection. Other keys
        // fall through to the normal handling below.
        if (FieldClipboard.ctrl()) {
            when (keyCode) {
                GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
                GLFW.GLFW_KEY_X -> {
                    FieldClipboard.copy(text); text = ""; setCursor(0); onChange(text); return true
                }
                GLFW.GLFW_KEY_V -> {
                    // A null result leaves text and cursor unchanged, but V is still consumed.
                    val paste = FieldClipboard.paste(text, cursor, maxLength)
                    if (paste != null) {
                        text = paste.first
                        setCursor(paste.second.coerceIn(0, text.length))
                        onChange(text)
                    }
                    return true
                }
                else -> {}
            }
        }
        return when (keyCode) {
            // Enter commits without dropping focus; Escape drops focus but keeps the text.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { onCommit(text); true }
            GLFW.GLFW_KEY_ESCAPE -> { focused = false; true }
            GLFW.GLFW_KEY_BACKSPACE -> {
                val at = cursor.coerceIn(0, text.length)
                if (at > 0) {
                    val next = at - 1
                    // Removes the character before the cursor: "abc" with the cursor at 2 becomes
                    // "ac" with the cursor at 1.
                    text = text.substring(0, at - 1) + text.substring(at)
                    setCursor(next); onChange(text)
                }
                true
            }
            GLFW.GLFW_KEY_DELETE -> {
                val at = cursor.coerceIn(0, text.length)
                if (at < text.length) {
                    // Removes the character under the cursor, which stays in place.
                    text = text.substring(0, at) + text.substring(at + 1)
                    setCursor(at)
                    onChange(text)
                }
                true
            }
            // Left and Right stop at the ends instead of wrapping.
            GLFW.GLFW_KEY_LEFT -> { if (cursor > 0) setCursor(cursor - 1); true }
            GLFW.GLFW_KEY_RIGHT -> { if (cursor < text.length) setCursor(cursor + 1); true }
            GLFW.GLFW_KEY_HOME -> { setCursor(0); true }
            GLFW.GLFW_KEY_END -> { setCursor(text.length); true }
            else -> false
        }
    }

    /** Xoá nội dung và đưa con trỏ về đầu. */
    fun clear() { text = ""; setCursor(0) }

    /**
     * Every cursor write goes through this clamp to 0..text.length.
     */
    private fun setCursor(value: Int) {
        cursor = value.coerceIn(0, text.length)
    }
}
