/*
 * Holds one result page of history rows with counts; the defaults form an empty single page.
 */
package dev.prilerio

data class HistoryPage(
    val query: String = "",
    val page: Int = 0,
    val pageCount: Int = 1,
    val matched: Int = 0,
    val total: Int = 0,
    val rows: List<HistoryRow> = emptyList(),
    val note: String = "",
)
