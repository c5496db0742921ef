/*
 * A single-line text input that the owning screen drives by forwarding clicks, typed characters
 * and GLFW key codes. The screen reads text directly. The cursor is an index into text and is
 * clamped on each use, because text is public and may shrink outside these methods. Render draws a
 * border that changes color with focus and a dark fill. Inside it shows either the placeholder or
 * the visible tail of the text, with a blinking caret while focused.
 */
package dev.bravilio.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Tiny custom text box with a placeholder and a movable cursor; typed characters
 * and key presses are passed in through [charTyped]/[keyPressed].
 */
@Environment(EnvType.CLIENT)
class MpField(
    var x: Int, var y: Int, var w: Int, val h: Int = 14,
    var placeholder: String = "", var maxLen: Int = 64,
) {
    var text: String = ""
    var focused: Boolean = false
    private var cursor = 0

    fun inside(mx: Double, my: Double): Boolean = mx >= x && mx < x + w && my >= y && my < y + h

    /** Focus on click-inside, blur on click-outside. */
    fun click(mx: Double, my: Double): Boolean {
        focused = inside(mx, my)
        // Clicking inside always moves the cursor to the end of the text.
        if (focused) cursor = text.length
        return focused
    }

    fun charTyped(c: Char): Boolean {
        // Control characters below code 32 are rejected; once maxLen is reached, further
        // characters are still consumed but dropped.
        if (!focused || c.code < 32) return false
        if (text.length < maxLen) {
            val p = cursor.coerceIn(0, text.length)
            text = text.substring(0, p) + c + text.substring(p)
            cursor = p + 1
        }
        return true
    }

    fun keyPressed(code: Int): Boolean {
        if (!focused) return false
        val cur = cursor.coerceIn(0, text.length)
        // Unhandled key codes return false so the caller can process them.
        when (code) {
            259 -> if (cur > 0) { text = text.substring(0, cur - 1) + text.substring(cur); cursor = cur - 1 } // Backspace
            261 -> if (cur < text.length) text = text.substring(0, cur) + text.substring(cur + 1) // Delete
            263 -> if (cur > 0) cursor = cur - 1 // Left
            262 -> if (cur < text.length) cursor = cur + 1 // Right
            268 -> cursor = 0 // Home
            269 -> cursor = text.length // End
            else -> return false
        }
        return true
    }

    fun render(ctx: class_332, tr: class_327) {
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        ctx.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
        val ty = y + (h - 8) / 2
        if (text.isEmpty() && !focused) {
            // §8 and §f are Minecraft color codes, dark gray for the placeholder and white for
            // typed text.
            ctx.method_25303(tr, "§8$placeholder", x + 3, ty, 0xFFFFFF)
        } else {
            val shown = clip(tr, text, w - 8)
            ctx.method_25303(tr, "§f$shown", x + 3, ty, 0xFFFFFF)
            // Integer division gives 500 ms on and 500 ms off.
            if (focused && (System.currentTimeMillis() / 500) % 2 == 0L) {
                // The caret x is the pixel width of shown up to the cursor, with the cursor
                // clamped to the length of shown.
                val cx = x + 3 + tr.method_1727(shown.substring(0, cursor.coerceIn(0, shown.length)))
                ctx.method_25294(cx, y + 2, cx + 1, y + h - 2, 0xFFFFFFFF.toInt())
            }
        }
    }

    /** Show the visible tail when text overflows the box. */
    private fun clip(tr: class_327, s: String, maxW: Int): String {
        if (tr.method_1727(s) <= maxW) return s
        var start = 0
        // Leading characters are dropped one at a time until the rest fits within maxW.
        while (start < s.length && tr.method_1727(s.substring(start)) > maxW) start++
        return s.substring(start)
    }
}
