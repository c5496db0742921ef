/*
 * Implements a single-line editable text box that draws its background, a placeholder, the visible
 * slice of text and a caret, and edits the text at a cursor index. A click inside gives it focus
 * and puts the cursor at the end, and charTyped and keyPressed do nothing unless it has focus.
 * While Ctrl is held, charTyped leaves the key to keyPressed, which copies, pastes or cuts the
 * whole text through FieldClipboard. Edits made by typing or keys call onChange afterwards, but
 * clear() and direct assignment to text do not.
 */
package dev.zenvivik.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

/** Single-line text field with clipboard (Ctrl+C/V/X). */
@Environment(EnvType.CLIENT)
class CField(
  var x: Int = 0, var y: Int = 0, var w: Int = 100, var h: Int = 14,
  var placeholder: String = "", var maxLength: Int = 96
) {
  /**
   * Assigning cuts the value to maxLength and pulls cursor back inside the new length.
   */
  var text: String = ""
    set(v) { field = v.take(maxLength); cursor = cursor.coerceIn(0, field.length) }
  var focused = false
  /**
   * Every assignment is clamped to 0..text.length, so no edit or arrow key can put the cursor out
   * of range.
   */
  private var cursor = 0
    set(value) { field = value.coerceIn(0, text.length) }
  var onChange: (String) -> Unit = {}

  fun setBounds(x: Int, y: Int, w: Int, h: Int) { this.x = x; this.y = y; this.w = w; this.h = h }

  fun render(context: class_332) {
    val tr = class_310.method_1551().field_1772
    context.method_25294(x, y, x + w, y + h, 0x66000000)
    context.method_25294(x, y, x + w, y + 1, if (focused) 0x88AACCFF.toInt() else 0x33FFFFFF)
    context.method_25294(x, y + h - 1, x + w, y + h, 0x22FFFFFF)
    val inner = w - 8
    if (text.isEmpty() && !focused) {
      context.method_51433(tr, CraftUi.trimW(placeholder, inner), x + 4, CraftUi.centerY(y, h), 0x808080, false)
      return
    }
    val c = cursor.coerceIn(0, text.length)
    var start = 0
    // Drops leading characters one at a time until the text from start to the cursor fits in
    // inner, which keeps the caret in view; when w = 100, inner is 92 pixels.
    while (start < c && tr.method_1727(text.substring(start, c)) > inner) start++
    val visible = CraftUi.trimW(text.substring(start.coerceIn(0, text.length)), inner)
    context.method_51433(tr, visible, x + 4, CraftUi.centerY(y, h), 0xFFFFFF, false)
    if (focused) {
      // The caret sits after the 4-pixel padding, plus the width of the visible text before the
      // cursor.
      val cx = x + 4 + tr.method_1727(text.substring(start.coerceAtMost(c), c))
      context.method_25294(cx, y + 3, cx + 1, y + h - 3, 0xFFFFFFFF.toInt())
    }
  }

  fun mouseClicked(mx: Double, my: Double): Boolean {
    val inside = mx >= x && mx < x + w && my >= y && my < y + h
    focused = inside
    if (inside) cursor = text.length
    return inside
  }

  fun charTyped(chr: Char): Boolean {
    if (!focused) return false
    if (dev.ixvonor.ui.FieldClipboard.ctrl()) return false // ค้างรอ keyPressed
    if (chr >= ' ') {
      // At maxLength the character is swallowed: nothing is inserted, but true is still returned.
      if (text.length < maxLength) {
        val c = cursor.coerceIn(0, text.length)
        text = text.substring(0, c) + chr + text.substring(c); cursor = c + 1; onChange(text)
      }
      return true
    }
    return false
  }

  fun keyPressed(keyCode: Int): Boolean {
    if (!focused) return false
    if (dev.ixvonor.ui.FieldClipboard.ctrl()) {
      when (keyCode) {
        GLFW.GLFW_KEY_C -> {
          dev.ixvonor.ui.FieldClipboard.copy(text)
          return true
        }

        GLFW.GLFW_KEY_V -> {
          // A null result leaves the text unchanged; otherwise the pair gives the new text and the
          // new cursor.
          dev.ixvonor.ui.FieldClipboard.paste(text, cursor, maxLength)?.let { (v, c) ->
            text = v; cursor = c.coerceIn(0, text.length); onChange(text)
          }
          return true
        }

        // Cut always takes the whole text, because the field has no selection.
        GLFW.GLFW_KEY_X -> {
          dev.ixvonor.ui.FieldClipboard.copy(text)
          text = ""; cursor = 0; onChange(text)
          return true
        }
      }
    }
    // Ctrl with any other key falls through to these plain-key cases.
    return when (keyCode) {
      GLFW.GLFW_KEY_ESCAPE -> { focused = false; true }
      GLFW.GLFW_KEY_BACKSPACE -> {
        val c = cursor.coerceIn(0, text.length)
        if (c > 0) {
          text = text.substring(0, c - 1) + text.substring(c); cursor = c - 1; onChange(text)
        }; true
      }

      GLFW.GLFW_KEY_DELETE -> {
        val c = cursor.coerceIn(0, text.length)
        if (c < text.length) {
          text = text.substring(0, c) + text.substring(c + 1); cursor = c; onChange(text)
        }; true
      }

      GLFW.GLFW_KEY_LEFT -> {
        if (cursor > 0) cursor--; true
      }

      GLFW.GLFW_KEY_RIGHT -> {
        if (cursor < text.length) cursor++; true
      }

      GLFW.GLFW_KEY_HOME -> {
        cursor = 0; true
      }

      GLFW.GLFW_KEY_END -> {
        cursor = text.length; true
      }

      else -> false
    }
  }

  fun clear() { text = ""; cursor = 0 }
}
