package dev.fendador.client

import dev.ixvonor.ui.FieldClipboard
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

/**
 * A clipped single-line text input for the auction GUI, owned by the screen and driven by it:
 * [render]/[mouseClicked]/[charTyped]/[keyPressed] are called from the screen's handlers.
 * Draws itself at [setBounds] and shows a scrolling window so text never overflows the box;
 * caret-aware editing (arrows/Home/End/Backspace/Delete), Ctrl+C/V/X via the shared
 * [FieldClipboard], click-to-focus.
 *
 * [digitsOnly] restricts typed and pasted text to 0-9.
 */
@Environment(EnvType.CLIENT)
class AucField(
    var x: Int = 0, var y: Int = 0, var w: Int = 100, var h: Int = 14,
    var placeholder: String = "",
    var maxLength: Int = 96,
    var digitsOnly: Boolean = false
) {
    /**
     * Assigning text truncates it to maxLength and pulls the caret back inside the new length.
     */
    var text: String = ""
        set(value) { field = value.take(maxLength); cursor = cursor.coerceIn(0, field.length) }
    var focused: Boolean = false
    /** Caret index in char units. */
    private var cursor: Int = 0
        set(value) { field = value.coerceIn(0, text.length) }
    var onChange: (String) -> Unit = {}
    var onCommit: (String) -> Unit = {}

    // Focus and editing only count while this field was rendered within the last 250 ms,
    // so a field that is no longer drawn cannot keep taking input.
    private var renderedAt = 0L

    fun setBounds(x: Int, y: Int, w: Int, h: Int) { this.x = x; this.y = y; this.w = w; this.h = h }

    fun render(context: class_332) {
        // Marks this field as live for the next 250 ms. Input is ignored if rendering stops.
        renderedAt = System.currentTimeMillis()
        val tr = class_310.method_1551().field_1772
        // Background + border (highlighted while focused).
        context.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
        GameUi.frame(context, x, y, w, h, if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        val pad = 4
        val inner = w - pad * 2
        // The placeholder shows only when the field is empty and unfocused. A focused empty field
        // draws the caret instead.
        if (text.isEmpty() && !focused) {
            context.method_51433(tr, AucUi.trimW(placeholder, inner), x + pad, AucUi.centerY(y, h), 0x8A8A92, false)
            return
        }
        // Scrolling window: keep the caret in view by showing the slice ending at the caret, clipped to width.
        val c = cursor.coerceIn(0, text.length)
        // Find the start index so [start..c) fits in `inner`.
        var start = 0
        // Drops characters from the left until the text up to the caret fits in the inner width.
        // This is linear, with a width measure per step.
        while (start < c && tr.method_1727(text.substring(start, c)) > inner) start++
        val visible = AucUi.trimW(text.substring(start.coerceIn(0, text.length)), inner)
        context.method_51433(tr, visible, x + pad, AucUi.centerY(y, h), 0xFFFFFF, false)
        if (focused) {
            // Caret at c, measured from the window start.
            val before = text.substring(start.coerceAtMost(c), c)
            val cx = x + pad + tr.method_1727(before)
            context.method_25294(cx, y + 3, cx + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
    }

    /** Only a field rendered recently may take focus or edit. */
    private fun live(): Boolean = System.currentTimeMillis() - renderedAt < 250L

    fun mouseClicked(mx: Double, my: Double): Boolean {
        // A field that is not live loses focus on any click and never claims it.
        if (!live()) { focused = false; return false }
        val inside = mx >= x && mx < x + w && my >= y && my < y + h
        // Clicking outside this field unfocuses it.
        focused = inside
        // Caret to END on click (arrows/Home reposition).
        if (inside) cursor = text.length
        return inside
    }

    fun charTyped(chr: Char): Boolean {
        if (!focused || !live()) return false
        // Returning false while Ctrl is held leaves the chord for keyPressed.
        if (FieldClipboard.ctrl()) return false // Ctrl+C/V/X are keys, not chars
        if (chr.code < 32) return false // control chars are ignored
        // A non-digit is consumed with true so the screen does not handle it elsewhere, but it is
        // not inserted.
        if (digitsOnly && (chr < '0' || chr > '9')) return true // swallow, ignore the char
        // At full length, extra characters are consumed without changing the text.
        if (text.length >= maxLength) return true
        val c = cursor.coerceIn(0, text.length)
        text = text.substring(0, c) + chr + text.substring(c)
        cursor = c + 1
        onChange(text)
        return true
    }

    fun keyPressed(keyCode: Int): Boolean {
        if (!focused || !live()) return false
        // Ctrl shortcuts first.
        if (FieldClipboard.ctrl()) {
            when (keyCode) {
                GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
                // Cut takes the whole text, not a selection, then empties the field.
                GLFW.GLFW_KEY_X -> { FieldClipboard.copy(text); text = ""; cursor = 0; onChange(text); return true }
                GLFW.GLFW_KEY_V -> {
                    FieldClipboard.paste(text, cursor, maxLength)?.let { (nt, nc) ->
                        text = if (digitsOnly) nt.filter { it in '0'..'9' } else nt
                        cursor = nc.coerceIn(0, text.length); onChange(text)
                    }
                    return true
                }
            }
        }
        when (keyCode) {
            // Escape is consumed here, so it unfocuses the field instead of reaching the screen's
            // own Escape handling.
            GLFW.GLFW_KEY_ESCAPE -> { focused = false; return true }
            GLFW.GLFW_KEY_BACKSPACE -> {
                val c = cursor.coerceIn(0, text.length)
                if (c > 0) { text = text.substring(0, c - 1) + text.substring(c); cursor = c - 1; onChange(text) }
                return true
            }
            GLFW.GLFW_KEY_DELETE -> {
                val c = cursor.coerceIn(0, text.length)
                if (c < text.length) { text = text.substring(0, c) + text.substring(c + 1); cursor = c; onChange(text) }
                return true
            }
            GLFW.GLFW_KEY_LEFT -> { if (cursor > 0) cursor--; return true }
            GLFW.GLFW_KEY_RIGHT -> { if (cursor < text.length) cursor++; return true }
            GLFW.GLFW_KEY_HOME -> { cursor = 0; return true }
            GLFW.GLFW_KEY_END -> { cursor = text.length; return true }
            // Enter commits without unfocusing or clearing the field.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { onCommit(text); return true }
        }
        // Unhandled keys return false so the screen can process them.
        return false
    }

    /** Clears the text and resets the caret. */
    fun clear() { text = ""; cursor = 0 }

    /** The trimmed text with commas removed, parsed as a Long, or null. */
    fun asLong(): Long? = text.trim().replace(",", "").toLongOrNull()
}
