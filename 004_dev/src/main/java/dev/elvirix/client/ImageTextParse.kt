package dev.elvirix.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Holo text: lines split at newlines, colour codes written with § or &. */
@Environment(EnvType.CLIENT)
object ImageTextParse {
    private val CODES = Regex("[§&][0-9a-fk-orA-FK-OR]")

    /**
     * Only valid code letters are converted, so "&z" stays as it is.
     */
    fun lines(text: String): List<String> = text.replace(CODES) { "§" + it.value[1] }.split('\n')

    /**
     * This returns the first non-blank line with codes removed, or "" when every line is blank.
     */
    fun plainFirstLine(text: String): String = text.lineSequence().firstOrNull { it.isNotBlank() }?.replace(CODES, "")?.trim() ?: ""
}
