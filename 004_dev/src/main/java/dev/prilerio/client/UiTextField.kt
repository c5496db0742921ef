/*
 * A self-drawn single-line text field. `click` sets focus from a hit test. Only a focused field
 * takes characters and keys. Every edit, whether typing, backspace, paste or cut, reports the new
 * text through `onChange`. When `numeric` is set, typed characters are limited to digits and '-',
 * and `intValue` turns the text into a number with a fallback.
 */
package dev.prilerio.client

import dev.ixvonor.ui.FieldClipboard

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

import org.lwjgl.glfw.GLFW

/**
 * ช่องพิมพ์ custom — วาดเอง จัดการคีย์เอง
 */
@Environment(EnvType.CLIENT)
class UiTextField(var x: Int, var y: Int, var w: Int, var h: Int) {
    var text = ""
    var focused = false
    var numeric = false
    var placeholder = ""
    var onChange: ((String) -> Unit)? = null

    private fun inside(mx: Double, my: Double) = mx >= x && mx < x + w && my >= y && my < y + h

    fun render(ctx: class_332, tr: class_327, mx: Int, my: Int) {
        box(ctx, x, y, w, h, 0xFF101013.toInt(), if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        // The placeholder shows only when the field is both empty and unfocused. Focusing an empty
        // field shows blank text with the cursor.
        val empty = text.isEmpty() && !focused
        val show = if (empty) clipRight(tr, placeholder, w - 8) else clipLeft(tr, text, w - 8)
        ctx.method_51433(tr, show, x + 4, y + (h - tr.field_2000 + 1) / 2,
            if (empty) 0xFF8A8A92.toInt() else 0xFFFFFFFF.toInt(), false)
        // Blinks the cursor in 500 ms phases. For example, t=1200 ms gives 2, which is even, so
        // the cursor is drawn, and t=1700 gives 3, so it is hidden.
        if (focused && (System.currentTimeMillis() / 500) % 2L == 0L) {
            // The cursor sits after the clipped text actually drawn. Editing only happens at the
            // end, so the cursor is always at the end.
            val cx = x + 4 + tr.method_1727(show)
            ctx.method_25294(cx, y + 3, cx + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
    }

    /**
     * Every click re-evaluates focus, so clicking elsewhere unfocuses the field. The result tells
     * the caller whether the click was used.
     */
    fun click(mx: Double, my: Double): Boolean {
        focused = inside(mx, my)
        return focused
    }

    /** รับตัวอักษรที่พิมพ์ (ช่องตัวเลขรับแค่ตัวเลขกับ '-') */
    fun charTyped(c: Char): Boolean {
        if (!focused) return false
        if (FieldClipboard.ctrl()) return false
        if (numeric && !c.isDigit() && c != '-') return false
        text += c
        onChange?.invoke(text)
        return true
    }

    fun keyPressed(key: Int): Boolean {
        if (!focused) return false
        if (FieldClipboard.ctrl()) {
            when (key) {
                // A null result from `paste` leaves the text and skips `onChange`.
                GLFW.GLFW_KEY_V -> { FieldClipboard.paste(text, text.length, 256, numeric)?.let { text = it.first; onChange?.invoke(text) }; return true }
                GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
                GLFW.GLFW_KEY_X -> { FieldClipboard.copy(text); text = ""; onChange?.invoke(text); return true }
            }
        }
        // Backspace is consumed even on empty text, so the key does not fall through to the
        // screen.
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (text.isNotEmpty()) { text = text.dropLast(1); onChange?.invoke(text) }
            return true
        }
        return false
    }

    /**
     * Returns `default` for text that isn't a whole number, such as "", "-" or "1-2", or that
     * overflows Int.
     */
    fun intValue(default: Int): Int = text.toIntOrNull() ?: default
}
