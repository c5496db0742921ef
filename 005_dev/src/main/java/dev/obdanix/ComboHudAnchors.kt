package dev.obdanix

/**
 * The 4 preset HUD anchors and their cycle order. Pure data, no client/render logic.
 */
object ComboHudAnchors {
    /** Cycle order: the first entry, then the three alternates. */
    val ALL: List<String> = listOf("RIGHT_MIDDLE", "LEFT_MIDDLE", "TOP_RIGHT", "BOTTOM_RIGHT")

    /** The next anchor after [current] in [ALL], wrapping. Unknown values restart from the first entry. */
    fun next(current: String): String {
        // Unknown or stale anchor names give -1 here, which maps back to the first entry rather
        // than failing.
        val i = ALL.indexOf(current)
        // Modulo wraps the last entry to the first, e.g. index 3 gives (3 + 1) % 4 = 0.
        return if (i < 0) ALL[0] else ALL[(i + 1) % ALL.size]
    }
}
