package dev.obdanix

/**
 * A single combo tier — defines the combo threshold and the bonus rates
 * applied while the player's streak meets that threshold.
 */
data class ComboTier(
    /** Minimum combo streak required to activate this tier. */
    var combo: Int = 10,

    /** Extra shiny spawn chance (%, e.g. 5.0 = +5%). */
    var shinyPct: Double = 0.0,

    /** Extra catch-chance boost (%, e.g. 10.0 = +10%). */
    var catchPct: Double = 0.0,

    /** Extra spawn-rate boost (%, e.g. 20.0 = +20%). */
    var spawnPct: Double = 0.0,

    var haPct: Double = 0.0,
)
