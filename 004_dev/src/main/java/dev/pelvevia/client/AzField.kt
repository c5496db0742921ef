package dev.pelvevia.client

import dev.ixvonor.ui.FieldClipboard
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

/** Single-line text input drawn with the GUI context. */
@Environment(EnvType.CLIENT)
class AzField(
    var x: Int = 0,
    var y: Int = 0,
    var w: Int = 100,
    var h: Int = 14,
    var placeholder: String = "",
    var maxLength: Int = 96,
) {
    var text: String = ""
        set(v) { field = v.take(maxLength); cursor = cursor.coerceIn(0, field.length) }
    var focused: Boolean = false
    var onChange: (String) -> Unit = {}
    var onCommit: (String) -> Unit = {} // Enter

    // caret index within `text` (0..length). Edit at the caret, not the tail.
    private var cursor: Int = 0
        set(v) { field = v.coerceIn(0, text.length) }

    // Timestamp of the last render. A field that wasn't drawn recently was
    // replaced by another screen, so it may still be `focused` while it is
    // no longer visible/clickable.
    private var renderedAt = 0L

    fun setBounds(nx: Int, ny: Int, nw: Int, nh: Int) { x = nx; y = ny; w = nw; h = nh }

    fun render(ctx: class_332) {
        renderedAt = System.currentTimeMillis()
        val tr = class_310.method_1551().field_1772
        ctx.method_25294(x, y, x + w, y + h, 0x66000000)
        ctx.method_25294(x, y, x + w, y + 1, if (focused) 0x88AACCFF.toInt() else 0x33FFFFFF)
        ctx.method_25294(x, y + h - 1, x + w, y + h, 0x22FFFFFF)
        // The 4 px padding on each side leaves w - 8 for text; a field 100 wide shows 92 px.
        val inner = w - 8
        if (text.isEmpty() && !focused) {
            ctx.method_51433(tr, AzUi.trimW(placeholder, inner), x + 4, AzUi.centerY(y, h), 0x808080, false)
            return
        }
        // Scroll the start of the view so the caret stays inside the field.
        val caret = cursor.coerceIn(0, text.length)
        var offset = 0
        // Drop leading characters until the slice from offset to the caret fits in the inner
        // width, so the caret is always drawn inside the box.
        while (offset < caret && tr.method_1727(text.substring(offset, caret)) > inner) offset++
        val view = text.substring(offset.coerceIn(0, text.length))
        val shown = AzUi.trimW(view, inner)
        ctx.method_51433(tr, shown, x + 4, AzUi.centerY(y, h), 0xFFFFFF, false)
        if (focused) {
            // The caret x is measured from the scrolled start, not from index 0, matching the text
            // drawn at x + 4.
            val caretX = x + 4 + tr.method_1727(text.substring(offset.coerceAtMost(caret), caret))
            ctx.method_25294(caretX, y + 3, caretX + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
    }

    /** True while this instance was rendered recently, i.e. is still on screen. */
    private fun live(): Boolean = System.currentTimeMillis() - renderedAt < 250L

    /** Returns true if click landed in this field. */
    fun mouseClicked(mx: Double, my: Double): Boolean {
        // A field that has not been drawn for 250 ms loses focus here, so a hidden screen's field
        // can't steal a click or later keystrokes.
        if (!live()) { focused = false; return false } // stale fields drop focus
        val inside = mx >= x && mx < x + w && my >= y && my < y + h
        focused = inside
        if (inside) cursor = text.length // focusing by click moves the caret to the end
        return inside
    }

    fun charTyped(chr: Char): Boolean {
        if (!focused || !live()) return false
        // Ctrl combinations are left to keyPressed, which handles the clipboard keys.
        if (FieldClipboard.ctrl()) return false // ctrl combinations are not typed text
        // Control characters below code 32 are ignored; Enter, Backspace and the rest arrive
        // through keyPressed.
        if (chr.code < 32) return false
        // At maxLength the key is still consumed, so a full field swallows the character instead
        // of passing it on.
        if (text.length >= maxLength) return true
        val at = cursor.coerceIn(0, text.length)
        text = text.substring(0, at) + chr + text.substring(at)
        cursor = at + 1
        onChange(text); return true
    }

    fun keyPressed(keyCode: Int): Boolean {
        if (!focused || !live()) return false
        // Clipboard
        if (FieldClipboard.ctrl()) {
            when (keyCode) {
                GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
                // Cut copies and clears the whole text, not a selection.
                GLFW.GLFW_KEY_X -> { FieldClipboard.copy(text); text = ""; cursor = 0; onChange(text); return true }
                GLFW.GLFW_KEY_V -> {
                    FieldClipboard.paste(text, cursor, maxLength)?.let { (t, c) ->
                        text = t; cursor = c.coerceIn(0, text.length); onChange(text)
                    }
                    return true // consumed even when nothing was pasted
                }
            }
        }
        when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE -> { focused = false; return true }
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { onCommit(text); return true }
            GLFW.GLFW_KEY_BACKSPACE -> {
                val at = cursor.coerceIn(0, text.length)
                if (at > 0) { text = text.substring(0, at - 1) + text.substring(at); cursor = at - 1; onChange(text) }
                return true
            }
            GLFW.GLFW_KEY_DELETE -> {
                val at = cursor.coerceIn(0, text.length)
                if (at < text.length) { text = text.substring(0, at) + text.substring(at + 1); cursor = at; onChange(text) }
                return true
            }
            GLFW.GLFW_KEY_LEFT -> { if (cursor > 0) cursor--; return true }
            GLFW.GLFW_KEY_RIGHT -> { if (cursor < text.length) cursor++; return true }
            GLFW.GLFW_KEY_HOME -> { cursor = 0; return true }
            GLFW.GLFW_KEY_END -> { cursor = text.length; return true }
        }
        // Keys not handled return false so the screen can still process them.
        return false
    }

    /**
     * Unlike the other edits, clear does not call onChange.
     */
    fun clear() { text = ""; cursor = 0 }
}
