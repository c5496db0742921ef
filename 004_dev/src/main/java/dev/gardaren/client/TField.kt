/*
 * A single-line text input that keeps its text, a cursor index and a Ctrl+A "select all" flag, and
 * draws itself each frame. render measures how far the long text must be cut from the front so
 * that its tail fits, and saves that cut with the renderer. cursorAt later uses those saved values
 * to map a click to a character index, so a click is placed against the last drawn frame. Typing,
 * bulk insert, paste and the edit keys all clamp the cursor into the text first. While the
 * select-all flag is set, the next edit replaces the whole text.
 */
package dev.gardaren.client

import dev.ixvonor.ui.FieldClipboard
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class TField(var x: Int, var y: Int, var w: Int, val h: Int = 15, var placeholder: String = "", var maxLen: Int = 48) {
    /**
     * Public and writable from outside, so any edit below first clamps the cursor into
     * 0..text.length instead of trusting it.
     */
    var text: String = ""
    var focused = false
    /**
     * Index between characters, from 0 up to text.length; a § code counts as two characters.
     */
    private var cursor = 0
    /** Ctrl+A の全選択マーカー。選択中は描画でハイライトし、次の入力/BS/DEL/paste で置換。 */
    private var selectAll = false
    /** 直近描画時の TextRenderer(クリック位置からのカーソル計算用)。 */
    private var lastTr: class_327? = null
    /** 直近描画時の可視開始カット位置。 */
    private var lastCut = 0

    /**
     * Half-open bounds: a point on the right or bottom edge is outside.
     */
    fun inside(mx: Double, my: Double) = mx >= x && mx < x + w && my >= y && my < y + h
    /**
     * A click outside drops focus and returns false; a click inside clears the selection and moves
     * the cursor under the mouse.
     */
    fun click(mx: Double, my: Double): Boolean { focused = inside(mx, my); if (focused) { selectAll = false; cursor = cursorAt(mx) }; return focused }

    /** クリック座標 mx に対応する文字位置。
     *  描画側の可視カットと同じ起点で、表示幅を文字ごとに累積し、幅が mx を超える直前の境界を返す。
     *  色コード(§+1文字)はまとめて進める。 */
    private fun cursorAt(mx: Double): Int {
        // Before the first render there is no renderer to measure with, so the cursor goes to the
        // end.
        val tr = lastTr ?: return text.length
        val cut = lastCut.coerceIn(0, text.length)
        val shown = text.substring(cut)
        // Measured from x + 3, the same left offset render uses for the text.
        val rel = (mx - (x + 3)).toInt()
        if (rel <= 0) return cut
        var i = 0
        while (i < shown.length) {
            val step = if (shown[i] == '§' && i + 1 < shown.length) 2 else 1
            val wNext = tr.method_1727(shown.substring(0, i + step))
            // Example: with glyphs 6 wide and rel = 7, "a" (6) fits and "ab" (12) does not, so the
            // cursor lands after the first visible character.
            if (wNext > rel) break
            i += step
        }
        return (cut + i).coerceIn(0, text.length)
    }

    /** Ctrl+A 選択中の入力/編集で選択を消す(文字挿入・BS/DEL の置換)。 */
    private fun consumeSelection() { if (selectAll) { selectAll = false; text = ""; cursor = 0 } }

    fun charTyped(c: Char): Boolean {
        if (!focused) return false
        if (FieldClipboard.ctrl()) return false   // Ctrl+C 等のショートカットと排他
        // Control characters are refused here; backspace and the other edit keys arrive through
        // keyPressed instead.
        if (c.code < 0x20) return false
        consumeSelection()
        // A full field drops the character but still returns true, so the key is treated as
        // handled.
        if (text.length < maxLen) { val i = cursor.coerceIn(0, text.length); text = text.substring(0, i) + c + text.substring(i); cursor = i + 1 }
        return true
    }

    /** 文字列の一括挿入。選択中は置換する。 */
    fun insert(s: String): Boolean {
        if (s.isEmpty()) return false
        // A selection is about to be replaced, so it counts as empty: with maxLen 48, a full
        // selected field still accepts a 5-character insert.
        val effLen = if (selectAll) 0 else text.length
        if (effLen + s.length > maxLen) return false   // 全部入らなければ丸ごと拒否(部分挿入で崩さない)
        consumeSelection()
        val i = cursor.coerceIn(0, text.length)
        text = text.substring(0, i) + s + text.substring(i)
        cursor = i + s.length
        return true
    }

    fun keyPressed(code: Int): Boolean {
        if (!focused) return false
        if (FieldClipboard.ctrl()) when (code) {   // Ctrl+A/C/X/V
            // An empty field never enters select-all; the cursor goes to the end either way.
            GLFW.GLFW_KEY_A -> { selectAll = text.isNotEmpty(); cursor = text.length; return true }
            GLFW.GLFW_KEY_C -> { FieldClipboard.copy(text); return true }
            // Cut always takes the whole text, whether or not it is selected.
            GLFW.GLFW_KEY_X -> { FieldClipboard.copy(text); text = ""; cursor = 0; selectAll = false; return true }
            GLFW.GLFW_KEY_V -> { paste(); return true }
        }
        val i = cursor.coerceIn(0, text.length)   // text が外部から短くされても範囲外にしない
        // Ctrl with any other key falls through to here, so Ctrl+Left or Ctrl+Backspace act like
        // the plain keys.
        when (code) {
            GLFW.GLFW_KEY_BACKSPACE -> when {
                selectAll -> consumeSelection()
                i > 0 -> { text = text.substring(0, i - 1) + text.substring(i); cursor = i - 1 }
            }
            GLFW.GLFW_KEY_DELETE -> when {
                selectAll -> consumeSelection()
                // Delete removes the character after the cursor and leaves the cursor where it is.
                i < text.length -> text = text.substring(0, i) + text.substring(i + 1)
            }
            // The arrow, Home and End keys only drop the selection; the text stays.
            GLFW.GLFW_KEY_LEFT -> { selectAll = false; if (i > 0) cursor = i - 1 }
            GLFW.GLFW_KEY_RIGHT -> { selectAll = false; if (i < text.length) cursor = i + 1 }
            GLFW.GLFW_KEY_HOME -> { selectAll = false; cursor = 0 }
            GLFW.GLFW_KEY_END -> { selectAll = false; cursor = text.length }
            else -> return false
        }
        return true
    }

    /** クリップボードの内容を現在カーソルに挿入。空なら何もしない。 */
    private fun paste() {
        // The empty check runs before consumeSelection, so an empty clipboard keeps both the text
        // and the selection.
        val c = FieldClipboard.read(); if (c.isEmpty()) return
        consumeSelection()   // Ctrl+A 後の貼り付けは選択を置換
        // A null result returns without changing the text or cursor any further.
        val r = FieldClipboard.paste(text, cursor, maxLen) ?: return
        text = r.first; cursor = r.second
    }

    fun render(ctx: class_332, tr: class_327) {
        // Saved for cursorAt; the width limit w - 8 leaves room for the 3-pixel left offset and
        // the right margin.
        lastTr = tr; lastCut = clipStart(tr, text, w - 8)
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        ctx.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
        if (selectAll && text.isNotEmpty()) {   // 可視部分の全文をハイライト
            // Capped at w - 5 so the highlight, which starts at x + 2, stays inside the box.
            val selW = (tr.method_1727(text.substring(lastCut)) + 1).coerceAtMost(w - 5)
            ctx.method_25294(x + 2, y + 1, x + 2 + selW, y + h - 1, 0x80C99A2E.toInt())
        }
        // With the default h of 15, the text is drawn at y + 3.
        val ty = y + (h - 8) / 2
        // The placeholder is shown only when the field is empty and unfocused; a focused empty
        // field shows the cursor instead.
        if (text.isEmpty() && !focused) TUi.t(ctx, tr, "§8" + TColor.strip(placeholder), x + 3, ty, 0xFFFFFF)
        else {
            val cut = lastCut          // 長文は末尾が収まる位置から表示
            val shown = text.substring(cut)
            // カット前に打たれた色コードを可視部分へ引き継ぐ
            val carried = TColor.trailingColor(text.substring(0, cut))
            TUi.t(ctx, tr, "§f$carried$shown", x + 3, ty, 0xFFFFFF)
            // The cursor blinks in 500 ms phases and is drawn on even phases only.
            if (focused && (System.currentTimeMillis() / 500) % 2L == 0L) {
                // When the cursor lies before the cut, the clamp draws it at the left edge of the
                // visible text.
                val cx2 = x + 3 + tr.method_1727(shown.substring(0, (cursor - cut).coerceIn(0, shown.length)))
                ctx.method_25294(cx2, y + 2, cx2 + 1, y + h - 2, 0xFFFFFFFF.toInt())
            }
        }
    }

    /** 末尾が maxW 幅に収まる最初の表示開始位置。色コード(§+1文字)は分割しない。 */
    private fun clipStart(tr: class_327, s: String, maxW: Int): Int {
        // If the whole string fits, nothing is cut.
        if (tr.method_1727(s) <= maxW) return 0
        var start = 0
        // Example: with maxW 20 and six glyphs 6 wide (36 in all), the tail fits once it is down
        // to 18, so start ends at 3.
        while (start < s.length && tr.method_1727(s.substring(start)) > maxW)
            start += if (s[start] == '§' && start + 1 < s.length) 2 else 1
        return start
    }
}
