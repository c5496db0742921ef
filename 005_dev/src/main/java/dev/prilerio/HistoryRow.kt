/*
 * One history entry: epoch-millisecond time with preformatted date and time strings, names,
 * integer coordinates and a forced flag.
 */
package dev.prilerio

data class HistoryRow(
    val epochMs: Long,
    val date: String,
    val time: String,
    val player: String,
    val legend: String,
    val species: String,
    val dim: String,
    val biome: String,
    val x: Int,
    val y: Int,
    val z: Int,
    val forced: Boolean,
)
