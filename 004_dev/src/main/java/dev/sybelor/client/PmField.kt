/*
 * Implements a single-line text input that draws itself and handles mouse clicks, typed characters
 * and key presses. render has to run every frame because it records a timestamp, and each input
 * handler does nothing unless render ran within the last 250 ms. A field that stops being drawn
 * therefore loses focus on the next click and ignores keys. Edits go through the text setter,
 * which truncates to maxLength and clamps the cursor, and then notify onChange. Enter calls
 * onCommit, and copy, paste and cut go to FieldClipboard while its ctrl check is true.
 */
package dev.sybelor.client

import dev.ixvonor.ui.FieldClipboard
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class PmField(var x: Int = 0, var y: Int = 0, var w: Int = 100, var h: Int = 14, var placeholder: String = "", var maxLength: Int = 96) {
    var text = ""
        set(value) {
            // The text is truncated before the cursor is clamped. Assigning a 120-character string
            // with maxLength 96 keeps 96 characters and puts the cursor at 96 at most.
            field = value.take(maxLength)
            cursor = cursor.coerceIn(0, text.length)
        }

    var focused = false
    /**
     * Caret index between characters, kept in 0..text.length.
     */
    private var cursor = 0
    var onChange: (String) -> Unit = {}
    var onCommit: (String) -> Unit = {}
    /**
     * Stays 0 until the first render, so all input is ignored until the field has been drawn once.
     */
    private var renderedAt = 0L

    private fun setCursor(value: Int) {
        cursor = value.coerceIn(0, text.length)
    }

    fun setBounds(x: Int, y: Int, w: Int, h: Int) {
        this.x = x
        this.y = y
        this.w = w
        this.h = h
    }

    fun render(context: class_332) {
        renderedAt = System.currentTimeMillis()
        val tr: class_327 = class_310.method_1551().field_1772
        context.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
        GameUi.frame(context, x, y, w, h, if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        val inner = w - 8
        if (text.isEmpty() && !focused) {
            context.method_51433(tr, PmUi.trimW(placeholder, inner), x + 4, PmUi.centerY(y, h), 0x808080, false)
            return
        }
        val caret = cursor.coerceIn(0, text.length)
        // Scroll the start so the text up to the caret fits in the field
        var offset = 0
        // Drops characters from the left one at a time until the measured text between offset and
        // the caret fits the inner width. For example, if that prefix measures 100 against an
        // inner width of 92, offset advances until it measures 92 or less. This runs on every
        // frame.
        while (offset < caret && tr.method_1727(text.substring(offset, caret)) > inner) offset++
        val visible = PmUi.trimW(text.substring(offset.coerceIn(0, text.length)), inner)
        context.method_51433(tr, visible, x + 4, PmUi.centerY(y, h), 0xFFFFFF, false)
        if (focused) {
            // The caret sits at the left padding plus the width of the visible text before the
            // cursor.
            val cx = x + 4 + tr.method_1727(text.substring(offset.coerceAtMost(caret), caret))
            context.method_25294(cx, y + 3, cx + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
    }

    // Input is only handled while the field has been rendered recently
    private fun live(): Boolean = System.currentTimeMillis() - renderedAt < 250L

    fun mouseClicked(mx: Double, my: Double): Boolean {
        if (!live()) {
            focused = false
            return false
        }
        val inside = mx >= x && mx < x + w && my >= y && my < y + h
        focused = inside
        // A click always puts the cursor at the end of the text, not at the click position.
        if (inside) setCursor(text.length)
        return inside
    }

    fun charTyped(chr: Char): Boolean {
        if (!focused || !live()) return false
        // While ctrl is held, characters are left to the shortcuts in keyPressed.
        if (FieldClipboard.ctrl()) return false
        if (chr.code < 32) return false
        // A full field still consumes the character by returning true, so nothing else receives
        // it.
        if (text.length >= maxLength) return true
        val at = cursor.coerceIn(0, text.length)
        val next = at + 1
        text = text.substring(0, at) + chr + text.substring(at)
        setCursor(next)
        onChange(text)
        return true
    }

    fun keyPressed(keyCode: Int): Boolean {
        if (!focused || !live()) return false
        if (FieldClipboard.ctrl()) {
            when (keyCode) {
                GLFW.GLFW_KEY_C -> {
                    FieldClipboard.copy(text)
                    return true
                }
                GLFW.GLFW_KEY_V -> {
                    // If paste returns null, nothing changes, but the key is still consumed.
                    FieldClipboard.paste(text, cursor, maxLength)?.let { (value, caret) -> text = value; setCursor(caret); onChange(text) }
                    return true
                }
                // Cut copies and clears the whole text, because the field has no selection.
                GLFW.GLFW_KEY_X -> {
                    FieldClipboard.copy(text)
                    text = ""
                    setCursor(0)
                    onChange(text)
                    return true
                }
            }
        }
        // With ctrl held, keys other than C, V and X fall through to normal handling.
        when (keyCode) {
            GLFW.GLFW_KEY_BACKSPACE -> {
                val at = cursor.coerceIn(0, text.length)
                if (at > 0) {
                    val next = at - 1
                    text = text.substring(0, at - 1) + text.substring(at)
                    setCursor(next)
                    onChange(text)
                }
            }
            GLFW.GLFW_KEY_DELETE -> {
                val at = cursor.coerceIn(0, text.length)
                if (at < text.length) {
                    text = text.substring(0, at) + text.substring(at + 1)
                    setCursor(at)
                    onChange(text)
                }
            }
            GLFW.GLFW_KEY_LEFT -> if (cursor > 0) setCursor(cursor - 1)
            GLFW.GLFW_KEY_RIGHT -> if (cursor < text.length) setCursor(cursor + 1)
            GLFW.GLFW_KEY_HOME -> setCursor(0)
            GLFW.GLFW_KEY_END -> setCursor(text.length)
            // Enter leaves focus and text unchanged; the callback decides what happens next.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> onCommit(text)
            GLFW.GLFW_KEY_ESCAPE -> {
                focused = false
                return true
            }
            else -> return false
        }
        // Every listed key reports as handled, including arrows at an edge that move nothing.
        return true
    }

    /**
     * Does not call onChange.
     */
    fun clear() {
        text = ""
        setCursor(0)
    }
}
