/*
 * Provides a single-line text input that keeps its text, caret position, focus flag and two
 * callbacks. The owning screen must call render every frame and pass mouse clicks, typed
 * characters and key presses through to it. render stamps the time, and any event that arrives
 * more than 250 ms after the last draw is refused. A click at that point also clears focus, so a
 * field that is no longer drawn stops taking input. Every edit goes through the text setter, which
 * truncates and clamps the caret, and then fires onChange. Enter fires onCommit.
 */
package dev.quatero.client

import dev.ixvonor.ui.FieldClipboard
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** ช่องพิมพ์ข้อความ รองรับ Ctrl+C/V/X */
@Environment(EnvType.CLIENT)
class PlField(
    var x: Int = 0,
    var y: Int = 0,
    var w: Int = 100,
    var h: Int = 14,
    var placeholder: String = "",
    var maxLength: Int = 96
) {
    var text: String = ""
        set(value) {
            // Over-long values are cut rather than rejected. For example, with maxLength 96 a
            // pasted 100-character string keeps its first 96 characters.
            field = value.take(maxLength)
            cursor = cursor.coerceIn(0, field.length)
        }

    var focused: Boolean = false

    private var cursor: Int = 0

    var onChange: (String) -> Unit = {}
    var onCommit: (String) -> Unit = {}

    private var renderedAt = 0L

    fun setBounds(x: Int, y: Int, w: Int, h: Int) {
        this.x = x; this.y = y; this.w = w; this.h = h
    }

    fun render(ctx: class_332) {
        renderedAt = System.currentTimeMillis()
        val tr = class_310.method_1551().field_1772
        ctx.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
        GameUi.frame(ctx, x, y, w, h, if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        val inner = w - 8
        if (text.isEmpty() && !focused) {
            ctx.method_51433(tr, PlUi.trimW(placeholder, inner), x + 4, PlUi.centerY(y, h), 0x6A6A70, false)
            return
        }
        val caret = cursor.coerceIn(0, text.length)
        var offset = 0
        // Scrolls horizontally by dropping leading characters until the span from offset to the
        // caret fits the inner width (w - 8). The caret therefore always stays visible at the
        // right edge of long text.
        while (offset < caret && tr.method_1727(text.substring(offset, caret)) > inner) offset++
        ctx.method_51433(tr, PlUi.trimW(text.substring(offset.coerceIn(0, text.length)), inner), x + 4, PlUi.centerY(y, h), 0xFFFFFF, false)

        if (focused) {
            val left = x + 4
            val fromOffset = offset.coerceAtMost(caret)
            // The caret x is measured from the first drawn character, not from the start of the
            // text.
            val caretX = left + tr.method_1727(text.substring(fromOffset, caret))
            ctx.method_25294(caretX, y + 3, caretX + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
    }

    private fun live() = System.currentTimeMillis() - renderedAt < 250L

    fun mouseClicked(mx: Double, my: Double): Boolean {
        if (!live()) {
            focused = false
            return false
        }
        focused = mx >= x && mx < x + w && my >= y && my < y + h
        if (focused) cursor = text.length
        return focused
    }

    fun charTyped(chr: Char): Boolean {
        if (!focused || !live()) return false
        // Characters typed while Ctrl is held are left to the clipboard shortcuts in keyPressed.
        if (FieldClipboard.ctrl()) return false
        if (chr.code < 32) return false
        // A full field still reports the character as handled, so it does not fall through to the
        // screen.
        if (text.length >= maxLength) return true
        val before = cursor.coerceIn(0, text.length)
        text = text.substring(0, before) + chr + text.substring(before)
        setCursor(before + 1)
        onChange(text)
        return true
    }

    fun keyPressed(keyCode: Int): Boolean {
        if (!focused || !live()) return false

        if (FieldClipboard.ctrl()) {
            when (keyCode) {
                // 67, 86 and 88 are the GLFW key codes for C, V and X.
                67 -> {
                    FieldClipboard.copy(text)
                    return true
                }

                86 -> {
                    // paste yields the new text and caret as a pair. When it returns null the
                    // field is left unchanged, but the key is still consumed.
                    FieldClipboard.paste(text, cursor, maxLength)?.let { (t, c) ->
                        text = t
                        setCursor(c.coerceIn(0, text.length))
                        onChange(text)
                    }
                    return true
                }

                // Cut always takes the whole text, because the field has no selection.
                88 -> {
                    FieldClipboard.copy(text)
                    text = ""
                    setCursor(0)
                    onChange(text)
                    return true
                }
            }
        }

        when (keyCode) {
            256 -> { focused = false; return true } // Esc
            257, 335 -> { onCommit(text); return true } // Enter / Numpad Enter
            // The GLFW codes below are Backspace (259), Delete (261), Right (262), Left (263),
            // Home (268) and End (269). Each edit reclamps the caret before using it.
            259 -> {
                val at = cursor.coerceIn(0, text.length)
                if (at > 0) {
                    text = text.substring(0, at - 1) + text.substring(at)
                    setCursor(at - 1)
                    onChange(text)
                }
                return true
            }

            261 -> {
                val at = cursor.coerceIn(0, text.length)
                if (at < text.length) {
                    text = text.substring(0, at) + text.substring(at + 1)
                    setCursor(at)
                    onChange(text)
                }
                return true
            }

            262 -> {
                if (cursor < text.length) setCursor(cursor + 1)
                return true
            }

            263 -> {
                if (cursor > 0) setCursor(cursor - 1)
                return true
            }

            268 -> {
                setCursor(0)
                return true
            }

            269 -> {
                setCursor(text.length)
                return true
            }
        }
        // Unhandled keys return false so the screen can act on them.
        return false
    }

    /**
     * Unlike user edits, clear does not fire onChange.
     */
    fun clear() {
        text = ""
        setCursor(0)
    }

    private fun setCursor(value: Int) {
        cursor = value.coerceIn(0, text.length)
    }
}
