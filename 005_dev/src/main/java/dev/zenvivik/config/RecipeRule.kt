/*
 * Mutable holder for one recipe override, keyed by recipe id.
 */
package dev.zenvivik.config

/** A configured recipe override. */
class RecipeRule {
    var id: String = ""
    /**
     * New rules start as hide rules.
     */
    var mode: String = MODE_HIDE
    var resultSnbt: String = ""
    var note: String = ""
    var off: Boolean = false

    companion object {
        const val MODE_HIDE = "HIDE"
        const val MODE_REPLACE = "REPLACE"
    }
}
