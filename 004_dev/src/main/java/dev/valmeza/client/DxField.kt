package dev.valmeza.client

import dev.ixvonor.ui.FieldClipboard
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Single-line text field. Supports caret movement, mid-text insert/delete, Ctrl+C/X/V
 * and click-to-focus. Caret is tracked as a char index; its x position is the rendered
 * width of the visible prefix.
 *
 * Input is only accepted while the field has been rendered within the last 250 ms, so a
 * field on a screen that is no longer drawn does not react to mouse or keyboard events.
 */
@Environment(EnvType.CLIENT)
class DxField(
    var x: Int = 0,
    var y: Int = 0,
    var w: Int = 100,
    var h: Int = 14,
    var placeholder: String = "",
    var maxLength: Int = 96,
) {
    var text: String = ""
        set(v) {
            // Every assignment is cut to maxLength, so callers may pass longer strings and the
            // stored text never exceeds the limit.
            field = v.take(maxLength)
            // Shortening the text can leave the caret past the end, so it is pulled back inside
            // the new length.
            cursor = cursor.coerceIn(0, text.length)
        }
    var focused: Boolean = false
    private var cursor: Int = 0
        set(value) {
            // The caret is always kept within 0..text.length, so text must be assigned before the
            // caret whenever both change.
            field = value.coerceIn(0, text.length)
        }
    var onChange: (String) -> Unit = {}
    var onCommit: (String) -> Unit = {}
    private var renderedAt = 0L
    /**
     * A field not drawn for 250 ms or more counts as hidden and ignores input.
     */
    private fun live(): Boolean = System.currentTimeMillis() - renderedAt < 250L

    fun setBounds(x: Int, y: Int, w: Int, h: Int) {
        this.x = x; this.y = y; this.w = w; this.h = h
    }

    fun render(context: class_332) {
        // Stamping the draw time here is what keeps the field live for input.
        renderedAt = System.currentTimeMillis()
        val tr = class_310.method_1551().field_1772
        context.method_25294(x, y, x + w, y + h, 0x66000000)
        context.method_25294(x, y, x + w, y + 1, if (focused) 0x88AACCFF.toInt() else 0x33FFFFFF)
        context.method_25294(x, y + h - 1, x + w, y + h, 0x22FFFFFF)
        // Scroll the view so the caret stays inside the padded box when text overflows.
        val innerW = w - 8
        if (text.isEmpty() && !focused) {
            context.method_51433(tr, DxUi.trimW(placeholder, innerW), x + 4, DxUi.centerY(y, h), 0x8A8A92, false)
            return
        }
        val caret = cursor.coerceIn(0, text.length)
        var s = 0
        // Drops leading chars until the part before the caret fits, e.g. a 120 px prefix in a 92
        // px box keeps dropping until it is at most 92.
        while (s < caret && tr.method_1727(text.substring(s, caret)) > innerW) s++
        context.method_51433(tr, DxUi.trimW(text.substring(s.coerceIn(0, text.length)), innerW), x + 4, DxUi.centerY(y, h), 0xFFFFFF, false)
        if (focused) {
            // Measured from the first visible char, so the caret moves with the scrolled view.
            val caretX = x + 4 + tr.method_1727(text.substring(s.coerceAtMost(caret), caret))
            context.method_25294(caretX, y + 3, caretX + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
    }

    fun mouseClicked(mx: Double, my: Double): Boolean {
        // A hidden field loses focus on any click, so it cannot keep taking keys later.
        if (!live()) { focused = false; return false }
        focused = mx >= x && mx < x + w && my >= y && my < y + h
        if (focused) cursor = text.length
        return focused
    }

    fun charTyped(chr: Char): Boolean {
        if (!focused || !live()) return false
        // Ctrl chords are handled in keyPressed, and the typed char must not also be inserted.
        if (FieldClipboard.ctrl()) return false
        // Control characters below space are never inserted.
        if (chr.code < 32) return false
        // The char is consumed even when the field is full, so it does not reach other handlers.
        if (text.length >= maxLength) return true
        val c = cursor.coerceIn(0, text.length)
        text = text.substring(0, c) + chr + text.substring(c)
        cursor = c + 1
        onChange(text)
        return true
    }

    fun keyPressed(keyCode: Int): Boolean {
        if (!focused || !live()) return false
        if (FieldClipboard.ctrl()) {
            when (keyCode) {
                67 -> { FieldClipboard.copy(text); return true } // C — copy
                86 -> { // V — paste at the caret, respecting maxLength
                    FieldClipboard.paste(text, cursor, maxLength)?.let { (t, c) ->
                        text = t; cursor = c.coerceIn(0, text.length); onChange(text)
                    }
                    return true
                }
                // Cut takes the whole text, not a selection, and empties the field.
                88 -> { FieldClipboard.copy(text); text = ""; cursor = 0; onChange(text); return true } // X
            }
            // other Ctrl chords fall through to the plain key handling below
        }
        when (keyCode) {
            // GLFW Enter and keypad Enter both commit, and Escape only drops focus.
            257, 335 -> { onCommit(text); return true }
            256 -> { focused = false; return true }
            259 -> { val c = cursor.coerceIn(0, text.length); if (c > 0) { text = text.substring(0, c - 1) + text.substring(c); cursor = c - 1; onChange(text) }; return true }
            261 -> { val c = cursor.coerceIn(0, text.length); if (c < text.length) { text = text.substring(0, c) + text.substring(c + 1); cursor = c; onChange(text) }; return true }
            263 -> { if (cursor > 0) cursor--; return true }
            262 -> { if (cursor < text.length) cursor++; return true }
            268 -> { cursor = 0; return true }
            269 -> { cursor = text.length; return true }
        }
        return false
    }

    fun clear() { text = ""; cursor = 0 }
}
