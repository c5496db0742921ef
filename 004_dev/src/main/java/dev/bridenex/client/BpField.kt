/*
 * Holds a single-line text box whose text, cursor and focus change as the caller forwards clicks,
 * typed characters and key codes, and which render draws each frame. Every write goes through the
 * text setter, which truncates to maxLen and pulls the cursor back inside the string. Ctrl
 * shortcuts go through FieldClipboard, and the section sign is removed from typed and pasted text
 * so formatting codes cannot get in. Setting editable to false blocks focus and edits and switches
 * to dimmer colours.
 */
package dev.bridenex.client

import dev.ixvonor.ui.FieldClipboard
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

/**
 * Minimal text field matching the backpack panel style. Supports click-focus,
 * char input, backspace/delete, arrows, Home/End, Ctrl+C/X/V and placeholder
 * text.
 */
@Environment(EnvType.CLIENT)
class BpField(
    var x: Int, var y: Int, var w: Int,
    val h: Int = 15,
    var placeholder: String = "",
    var maxLen: Int = 32
) {
    /**
     * Truncation keeps the first maxLen characters. The cursor is only clamped from above, so the
     * edit paths clamp it again with coerceIn before using it.
     */
    var text: String = ""
        set(v) { field = if (v.length > maxLen) v.substring(0, maxLen) else v; if (cursor > field.length) cursor = field.length }
    var focused = false
    var editable = true
    private var cursor = 0

    fun inside(mx: Double, my: Double) = mx >= x && mx < x + w && my >= y && my < y + h

    fun click(mx: Double, my: Double): Boolean {
        val hit = inside(mx, my)
        // A hit on a non-editable field still returns true, so the click is consumed, but focus
        // stays off.
        focused = hit && editable
        if (focused) cursor = text.length
        return hit
    }

    fun charTyped(c: Char): Boolean {
        if (!focused || !editable) return false
        // Characters that arrive while Ctrl is held are ignored, so shortcuts do not also insert
        // letters.
        if (FieldClipboard.ctrl()) return false
        if (c < ' ' || c == '§') return false
        // At the limit the character is swallowed rather than passed on.
        if (text.length >= maxLen) return true
        val i = cursor.coerceIn(0, text.length)
        text = text.substring(0, i) + c + text.substring(i)
        cursor = i + 1
        return true
    }

    fun keyPressed(code: Int): Boolean {
        if (!focused || !editable) return false
        if (FieldClipboard.ctrl()) {
            when (code) {
                GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
                GLFW.GLFW_KEY_X -> { FieldClipboard.copy(text); text = ""; cursor = 0; return true }
                GLFW.GLFW_KEY_V -> {
                    // A null paste result leaves the text unchanged but still consumes the key.
                    val r = FieldClipboard.paste(text.replace("§", ""), cursor, maxLen) ?: return true
                    text = r.first.replace("§", "")
                    cursor = r.second.coerceIn(0, text.length)
                    return true
                }
            }
        }
        val i = cursor.coerceIn(0, text.length)
        when (code) {
            GLFW.GLFW_KEY_BACKSPACE -> { if (i > 0) { text = text.substring(0, i - 1) + text.substring(i); cursor = i - 1 } }
            GLFW.GLFW_KEY_DELETE -> { if (i < text.length) text = text.substring(0, i) + text.substring(i + 1) }
            GLFW.GLFW_KEY_LEFT -> { if (i > 0) cursor = i - 1 }
            GLFW.GLFW_KEY_RIGHT -> { if (i < text.length) cursor = i + 1 }
            GLFW.GLFW_KEY_HOME -> cursor = 0
            GLFW.GLFW_KEY_END -> cursor = text.length
            else -> return false
        }
        return true
    }

    fun render(ctx: class_332) {
        val tr: class_327 = BpUi.tr()
        val border = when {
            !editable -> 0xFF3A3E4C.toInt()
            focused -> BpUi.AZURE
            else -> 0xFF303036.toInt()
        }
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, border)
        ctx.method_25294(x, y, x + w, y + h, if (editable) 0xFF101013.toInt() else 0xFF16161F.toInt())
        val ty = BpUi.centerY(y, h)
        if (text.isEmpty()) {
            ctx.method_51433(tr, BpUi.trim(placeholder, w - 6), x + 3, ty, BpUi.FAINT, false)
            return
        }
        // horizontal scroll so typing stays visible
        var start = 0
        // Drops leading characters until the rest fits in w - 8 pixels, so the end of the text
        // stays visible, not the cursor.
        while (start < text.length && tr.method_1727(text.substring(start)) > w - 8) start++
        val shown = text.substring(start)
        ctx.method_51433(tr, shown, x + 3, ty, if (editable) BpUi.TEXT else BpUi.DIM, false)
        // The caret shows during even 500 ms intervals, which gives a one-second blink cycle.
        if (focused && System.currentTimeMillis() / 500 % 2 == 0L) {
            // The cursor index is shifted by the number of hidden characters; a cursor inside the
            // hidden part is pinned to the left edge.
            val cc = (cursor - start).coerceIn(0, shown.length)
            val cx = x + 3 + tr.method_1727(shown.substring(0, cc))
            ctx.method_25294(cx, y + 2, cx + 1, y + h - 2, BpUi.WHITE)
        }
    }
}
