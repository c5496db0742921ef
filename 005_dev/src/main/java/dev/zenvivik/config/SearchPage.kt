package dev.zenvivik.config

/** One page of recipe search results. */
class SearchPage {
    var rows: List<RecipeRow>? = null
    var page: Int = 0
    var pages: Int = 0
    var total: Int = 0
    var query: String = ""
    /**
     * Echoed back so a reply can be matched to the request that asked for it.
     */
    var token: Int = 0
}
