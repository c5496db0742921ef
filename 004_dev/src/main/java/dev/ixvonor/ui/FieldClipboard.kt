package dev.ixvonor.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
object FieldClipboard {

    const val KEY_A = 65
    const val KEY_C = 67
    const val KEY_V = 86
    const val KEY_X = 88

    /**
     * True only while Control is held without Alt, so an AltGr character that reports both never
     * counts as a copy or paste chord.
     */
    fun ctrl(): Boolean = class_437.method_25441() && !class_437.method_25443()

    fun isChord(code: Int): Boolean = code == KEY_A || code == KEY_C || code == KEY_V || code == KEY_X

    /** Writes [text] to the OS clipboard. No-op for empty text; failures swallowed. */
    fun copy(text: String) {
        if (text.isEmpty()) return
        runCatching { class_310.method_1551().field_1774.method_1455(text) }
    }

    fun read(digitsOnly: Boolean = false): String {
        val raw = runCatching { class_310.method_1551().field_1774.method_1460() }.getOrNull() ?: return ""
        // Drops control characters such as newlines and tabs, so a multi-line clip pastes as one
        // line.
        val clean = raw.filter { it.code >= 0x20 }
        return if (digitsOnly) clean.filter { it in '0'..'9' } else clean
    }

    /**
     * Inserts the clipboard at [cursor], capped to [maxLen]. Returns new text +
     * cursor, or null if there is nothing to paste.
     */
    fun paste(text: String, cursor: Int, maxLen: Int, digitsOnly: Boolean = false): Pair<String, Int>? {
        val clip = read(digitsOnly)
        if (clip.isEmpty()) return null
        // Zero or negative when the field is already full; then nothing is pasted.
        val room = maxLen - text.length
        if (room <= 0) return null
        val add = if (clip.length > room) clip.take(room) else clip
        // An out-of-range cursor is clamped, e.g. cursor 9 on "abc" inserts at 3.
        val at = cursor.coerceIn(0, text.length)
        return (text.substring(0, at) + add + text.substring(at)) to (at + add.length)
    }
}
