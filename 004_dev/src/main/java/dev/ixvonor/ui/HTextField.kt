/*
 * Keeps one line of editable text with a cursor index and a select-all flag, and turns clicks,
 * typed characters and key codes into edits of that state, which render draws each frame. Callers
 * route click, charTyped and keyPressed here and treat a true return as handled. Typed input is
 * ignored until click has set focused. Numeric fields filter typed characters here and pasted text
 * through FieldClipboard or keepNumber. Text wider than the box is shown by its tail, so its last
 * characters stay visible.
 */
package dev.ixvonor.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

/**
 * Editable text box for our GUIs.
 * Click to focus, type to edit, Backspace/Delete remove characters.
 *
 * Two modes:
 *  - normal text: [digitsOnly]=false
 *  - numeric: [digitsOnly]=true, [allowDot]=true also accepts a single '.'
 *
 * Supports cursor editing (Left/Right/Home/End + insert in middle) and
 * Ctrl+A/C/X/V through [FieldClipboard].
 */
@Environment(EnvType.CLIENT)
class HTextField(
    var x: Int,
    var y: Int,
    var w: Int,
    var h: Int = 15,
    var placeholder: String = "",
    var maxLen: Int = 32,
    var digitsOnly: Boolean = false,
    /** With [digitsOnly]: also allow a single '.' (decimal like "0.5"). */
    var allowDot: Boolean = false,
    var shadow: Boolean = true,
) {
    var text = ""
    var focused = false
    private var cursor = 0          // index in [0,text.length]
    /**
     * While set, the next accepted character, paste, Backspace or Delete replaces the whole text;
     * most other key presses just clear it.
     */
    private var selectAll = false  // Ctrl+A state: next type/delete replaces everything

    fun inside(mx: Double, my: Double) =
        mx >= x && mx < x + w && my >= y && my < y + h

    /**
     * Focus follows the click: a click outside drops focus, and a click inside puts the cursor at
     * the end.
     */
    fun click(mx: Double, my: Double): Boolean {
        focused = inside(mx, my); selectAll = false
        if (focused) cursor = text.length
        return focused
    }

    fun charTyped(c: Char): Boolean {
        if (!focused) return false
        if (FieldClipboard.ctrl()) return false      // Ctrl-letter is a shortcut, not text
        if (c < ' ') return false
        if (digitsOnly) {
            // With select-all on, the old text is about to be replaced, so a '.' is allowed even
            // if the current text already has one.
            val effectiveText = if (selectAll) "" else text
            // Rejected characters still return true, so the event counts as handled and goes no
            // further.
            if (c !in '0'..'9' && !(allowDot && c == '.' && !effectiveText.contains('.'))) return true
        }
        if (selectAll) { text = ""; cursor = 0; selectAll = false }
        if (text.length < maxLen) {
            // Clamped because text is a public var and can be shortened from outside without
            // moving the cursor.
            val cur = cursor.coerceIn(0, text.length)
            text = text.substring(0, cur) + c + text.substring(cur); cursor = cur + 1
        }
        return true
    }

    fun keyPressed(code: Int): Boolean {
        if (!focused) return false
        if (FieldClipboard.ctrl()) {
            when (code) {
                GLFW.GLFW_KEY_A -> { selectAll = text.isNotEmpty(); return true }
                GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
                // Ctrl+X copies and clears the whole text, whether or not select-all is on.
                GLFW.GLFW_KEY_X -> { FieldClipboard.copy(text); text = ""; cursor = 0; selectAll = false; return true }
                GLFW.GLFW_KEY_V -> {
                    val base = if (selectAll) "" else text
                    val at = if (selectAll) 0 else cursor
                    // The last flag is true only for digit-only fields without dots; fields that
                    // allow a dot are filtered afterwards by keepNumber instead.
                    val result = FieldClipboard.paste(base, at, maxLen, digitsOnly && !allowDot)
                    if (result != null) {
                        val (t, c) = result
                        val cleaned = if (digitsOnly && allowDot) keepNumber(t) else t
                        text = cleaned
                        // The cursor moves back by the number of removed characters, e.g.
                        // "12a.3.4" with the cursor at 7 becomes "12.34" with the cursor at 5.
                        cursor = (c - (t.length - cleaned.length)).coerceIn(0, cleaned.length)
                        selectAll = false
                    }
                    return true
                }
            }
        }
        val cur = cursor.coerceIn(0, text.length)
        if (selectAll) {
            selectAll = false
            // Backspace or Delete wipes the selected text; any other key has already cleared the
            // selection and then acts normally below.
            when (code) {
                GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> { text = ""; cursor = 0; return true }
            }
        }
        when (code) {
            GLFW.GLFW_KEY_BACKSPACE -> if (cur > 0) {
                text = text.substring(0, cur - 1) + text.substring(cur)
                cursor = cur - 1
            }
            GLFW.GLFW_KEY_DELETE -> if (cur < text.length) {
                // Delete removes the character after the cursor and leaves the cursor where it is.
                text = text.substring(0, cur) + text.substring(cur + 1)
            }
            GLFW.GLFW_KEY_LEFT  -> if (cur > 0) cursor = cur - 1
            GLFW.GLFW_KEY_RIGHT -> if (cur < text.length) cursor = cur + 1
            GLFW.GLFW_KEY_HOME  -> cursor = 0
            GLFW.GLFW_KEY_END   -> cursor = text.length
            else -> return false
        }
        return true
    }

    /**
     * Falls back to default for empty or non-integer text, e.g. "12.5" or " " both give default.
     */
    fun intValue(default: Int = 1): Int = text.trim().toIntOrNull() ?: default
    /**
     * select takes effect only for a non-empty string.
     */
    fun setValue(s: String, select: Boolean = false) { text = s; cursor = s.length; selectAll = select && s.isNotEmpty() }

    /**
     * Keeps digits and only the first '.', e.g. "1.2.3a" becomes "1.23".
     */
    private fun keepNumber(s: String): String = buildString {
        var dot = false
        for (ch in s) when {
            ch in '0'..'9' -> append(ch)
            ch == '.' && !dot -> { dot = true; append(ch) }
        }
    }

    fun render(ctx: class_332, tr: class_327) {
        // The first box is one pixel larger on each side, so it shows as a border whose colour
        // depends on focus.
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, if (focused) -865972 else -13619146)
        ctx.method_25294(x, y, x + w, y + h, -15724525)
        val ty = HUi.centerY(tr, y, h)
        // The placeholder shows only while the field is empty and unfocused, with its own § codes
        // stripped.
        if (text.isEmpty() && !focused) {
            ctx.method_51433(tr, "§8" + HUi.strip(placeholder), x + 3, ty, 0xFFFFFF, shadow); return
        }
        // Drops leading characters until the rest fits in w - 8 pixels, so the end of the text
        // stays visible.
        val cut = clipStart(tr, text, w - 8); val shown = text.substring(cut)
        if (selectAll && shown.isNotEmpty())
            ctx.method_25294(x + 2, y + 2, x + 3 + tr.method_1727(shown), y + h - 2, -2134271442)
        ctx.method_51433(tr, "§f" + shown, x + 3, ty, 0xFFFFFF, shadow)
        // Integer division by 500 makes the cursor visible for half a second, then hidden for half
        // a second.
        if (focused && (System.currentTimeMillis() / 500) % 2 == 0L) {
            // The cursor index is made relative to the hidden prefix; a cursor inside that prefix
            // is drawn at the left edge.
            val cur = (cursor - cut).coerceIn(0, shown.length)
            val cx = x + 3 + tr.method_1727(shown.substring(0, cur))
            ctx.method_25294(cx, y + 2, cx + 1, y + h - 2, -1)
        }
    }

    /**
     * Returns 0 when s fits; otherwise returns the first index whose suffix fits, found by
     * measuring suffixes from the start.
     */
    private fun clipStart(tr: class_327, s: String, maxW: Int): Int {
        if (tr.method_1727(s) <= maxW) return 0
        var i = 0
        while (i < s.length && tr.method_1727(s.substring(i)) > maxW) i++
        return i
    }
}
