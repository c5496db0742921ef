package dev.zenvivik.config

/** One row of a recipe search result. */
class RecipeRow {
    var id: String = ""

    var type: String = ""

    /** Output as SNBT. */
    var outSnbt: String = ""

    var outName: String = ""

    /** ADDED / REPLACED / HIDDEN. */
    var status: String = ""

    companion object {
        const val ST_ADDED = "ADDED"
        const val ST_REPLACED = "REPLACED"
        const val ST_HIDDEN = "HIDDEN"
        /**
         * Search filter value that matches every status; never stored as a row's own status.
         */
        const val ST_ANY = "ANY"
    }
}
