package dev.midarex.config

/** Roll settings of one tier: rate in percent, chances as 0.0-1.0, perfect IVs as 0-6. */
class TierSettings(var rate: Double) {
    /**
     * Every extra starts off: zero chances and no guaranteed perfect IVs.
     */
    var shinyChance: Double = 0.0
    var hiddenAbilityChance: Double = 0.0
    var minPerfectIv: Int = 0
    var alphaChance: Double = 0.0
}
