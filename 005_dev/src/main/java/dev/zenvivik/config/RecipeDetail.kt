package dev.zenvivik.config

/** Full details of a single recipe. */
class RecipeDetail {
    var id: String = ""
    var type: String = ""
    var width: Int = 0
    var height: Int = 0

    /** Rows of a shaped recipe's grid. */
    var grid: List<String>? = null

    /** Original output as SNBT. */
    var outSnbt: String = ""

    var outName: String = ""
    var status: String = ""
    var note: String = ""
    /**
     * Output as SNBT after any rule for this recipe is applied, as opposed to outSnbt.
     */
    var effectiveOutSnbt: String = ""
}
