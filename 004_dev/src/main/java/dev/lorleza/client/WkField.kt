/*
 * Draws and edits a single-line text box by hand: the owning screen calls render each frame and
 * forwards clicks, typed characters and key presses to mouseClicked, charTyped and keyPressed.
 * Input is accepted only while render ran within the last 250 ms, so a field that stops being
 * drawn ignores keys and loses focus on the next click. text, cursor and the select-all flag are
 * shared state; every assignment to text passes through its setter, which clips to maxLength, and
 * input edits then call onChange, while clear does not.
 */
package dev.lorleza.client

import dev.ixvonor.ui.FieldClipboard
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

/**
 * Campo de texto mínimo para las telas del Wiki (sin widgets vanilla: se dibuja e interactúa a mano).
 *
 * Atajos estándar: Ctrl+A / Ctrl+C / Ctrl+V / Ctrl+X
 * (vía FieldClipboard) y flechas + Inicio/Fin para mover el cursor.
 */
@Environment(EnvType.CLIENT)
class WkField(
  var x: Int = 0,
  var y: Int = 0,
  var w: Int = 100,
  var h: Int = 14,
  var placeholder: String = "",
  var maxLength: Int = 48
) {
  /**
   * Clips to maxLength and re-clamps the cursor, so assigning a longer string silently truncates
   * it and the cursor never points past the end.
   */
  var text: String = ""
    set(value) { field = value.take(maxLength); setCursor(cursor.coerceIn(0, field.length)) }

  var focused: Boolean = false
  private var selectAll: Boolean = false
  private var cursor: Int = 0
  var onChange: (String) -> Unit = {}

  // Instante del último render: el campo rechaza el input si no se ha dibujado
  // en los últimos 250 ms (ver live()).
  private var renderedAt: Long = 0L

  private companion object {
    /**
     * Same value as GLFW's key code for A.
     */
    const val KEY_A = 65
  }

  fun setBounds(x: Int, y: Int, w: Int, h: Int) {
    this.x = x; this.y = y; this.w = w; this.h = h
  }

  fun render(context: class_332) {
    renderedAt = System.currentTimeMillis()
    val tr: class_327 = class_310.method_1551().field_1772
    WkUi.drawField(context, x, y, w, h, focused)
    val inner = w - 8
    if (text.isEmpty() && !focused) {
      context.method_51433(tr, WkUi.trimW(placeholder, inner), x + 4, WkUi.centerY(y, h), 0x8A8A92, false)
      return
    }
    // Scrolls horizontally: offset advances one character at a time until the text from offset to
    // the caret fits in inner pixels, keeping the caret visible; with the caret at the end of a
    // long string, leading characters are hidden.
    val caret = cursor.coerceIn(0, text.length)
    var offset = 0
    while (offset < caret) {
      if (tr.method_1727(text.substring(offset, caret)) <= inner) break
      offset++
    }
    // The visible slice starts at offset and its tail is trimmed to the inner width.
    val shown = WkUi.trimW(text.substring(offset.coerceIn(0, text.length)), inner)
    if (selectAll && text.isNotEmpty()) {
      // The highlight covers only the visible slice, capped at the inner width, not the full text.
      val selW = tr.method_1727(shown).coerceAtMost(inner)
      context.method_25294(x + 3, y + 2, x + 4 + selW, y + h - 2, 0x993478D8.toInt())
    }
    context.method_51433(tr, shown, x + 4, WkUi.centerY(y, h), 0xFFFFFF, false)
    if (focused) {
      // Caret x is the pixel width of the text between offset and the caret.
      val caretX = x + 4 + tr.method_1727(text.substring(offset.coerceAtMost(caret), caret))
      context.method_25294(caretX, y + 3, caretX + 1, y + h - 3, -1)
    }
  }

  private fun live(): Boolean = System.currentTimeMillis() - renderedAt < 250L

  fun mouseClicked(mx: Double, my: Double): Boolean {
    // A click while the field is not being drawn unfocuses it and is reported as unhandled.
    if (!live()) { focused = false; selectAll = false; return false }
    val inside = mx >= x && mx < x + w && my >= y && my < y + h
    focused = inside
    selectAll = false
    if (inside) setCursor(text.length) // el clic sitúa el cursor al final
    return inside
  }

  fun charTyped(chr: Char): Boolean {
    if (!focused || !live()) return false
    // Con Ctrl pulsado es un atajo (p.ej. Ctrl+A): no se inserta la letra y no se consume.
    if (FieldClipboard.ctrl()) return false
    // Control characters (code below 32) are ignored and not consumed.
    if (chr.code < 32) return false
    // Typing while everything is selected replaces the whole text with the new character.
    if (selectAll) { selectAll = false; text = ""; setCursor(0) }
    // At maxLength the character is consumed but dropped.
    if (text.length >= maxLength) return true
    val at = cursor.coerceIn(0, text.length)
    text = text.substring(0, at) + chr + text.substring(at)
    setCursor(at + 1)
    onChange(text)
    return true
  }

  fun keyPressed(keyCode: Int): Boolean {
    if (!focused || !live()) return false

    if (FieldClipboard.ctrl()) {
      when (keyCode) {
        KEY_A -> { if (text.isNotEmpty()) selectAll = true; return true }
        GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
        GLFW.GLFW_KEY_X -> { FieldClipboard.copy(text); text = ""; setCursor(0); selectAll = false; onChange(text); return true }
        GLFW.GLFW_KEY_V -> {
          // With select-all active the paste replaces everything, so it starts from empty at caret
          // 0; a null result leaves the field unchanged but still consumes the key.
          val fromBox = if (selectAll) "" else text
          val caret = if (selectAll) 0 else cursor
          FieldClipboard.paste(fromBox, caret, maxLength)?.let { (t, c) ->
            text = t; setCursor(c.coerceIn(0, text.length)); selectAll = false; onChange(text)
          }
          return true
        }
      }
    }

    if (selectAll) {
      when (keyCode) {
        // Escape deselecciona primero, no cierra la pantalla.
        GLFW.GLFW_KEY_ESCAPE -> { selectAll = false; return true }
        GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> { text = ""; setCursor(0); selectAll = false; onChange(text); return true }
        // Con la selección activa, las flechas/Home/End colapsan al cursor (navegación normal).
        GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_END -> selectAll = false
      }
    }

    when (keyCode) {
      // Reached with select-all off or just collapsed by an arrow, Home or End; Escape here drops
      // focus and Enter is consumed with no effect.
      GLFW.GLFW_KEY_ESCAPE -> { focused = false; return true }
      GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> return true
      GLFW.GLFW_KEY_BACKSPACE -> {
        val at = cursor.coerceIn(0, text.length)
        if (at > 0) { text = text.substring(0, at - 1) + text.substring(at); setCursor(at - 1); onChange(text) }
        return true
      }
      GLFW.GLFW_KEY_DELETE -> {
        val at = cursor.coerceIn(0, text.length)
        if (at < text.length) { text = text.substring(0, at) + text.substring(at + 1); setCursor(at); onChange(text) }
        return true
      }
      GLFW.GLFW_KEY_LEFT -> { if (cursor > 0) setCursor(cursor - 1); return true }
      GLFW.GLFW_KEY_RIGHT -> { if (cursor < text.length) setCursor(cursor + 1); return true }
      GLFW.GLFW_KEY_HOME -> { setCursor(0); return true }
      GLFW.GLFW_KEY_END -> { setCursor(text.length); return true }
    }
    // Keys not matched above, such as other Ctrl shortcuts, return false so the screen can handle
    // them.
    return false
  }

  fun clear() {
    // Resets text, cursor and selection without calling onChange.
    text = ""
    setCursor(0)
    selectAll = false
  }

  /**
   * Clamps against the current text, so it must run after text is updated.
   */
  private fun setCursor(value: Int) { cursor = value.coerceIn(0, text.length) }
}
