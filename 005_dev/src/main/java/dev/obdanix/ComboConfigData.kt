package dev.obdanix

/**
 * Mutable config with every field defaulted, so a missing key keeps its default. Each default tier
 * passes five numbers: a threshold, then four doubles; thresholds run ascending from 10 to 150.
 * partyTiers starts empty. Percentages are stored as whole numbers, e.g. 72 for hudOpacityPct.
 */
data class ComboConfigData(
    var timerSeconds: Int = 300,
    var keepComboOnLogout: Boolean = false,
    var tiers: MutableList<ComboTier> = mutableListOf(
        ComboTier(10, 20.0, 10.0, 50.0, 0.0),
        ComboTier(25, 50.0, 20.0, 100.0, 100.0),
        ComboTier(50, 100.0, 35.0, 200.0, 200.0),
        ComboTier(75, 200.0, 50.0, 300.0, 400.0),
        ComboTier(100, 400.0, 60.0, 400.0, 700.0),
        ComboTier(150, 900.0, 75.0, 500.0, 1100.0)
    ),
    var excludeLegendary: Boolean = true,
    var excludeMythical: Boolean = true,
    var excludeUltraBeast: Boolean = true,
    var excludeParadox: Boolean = true,
    /** Species explicitly excluded from combos. */
    var excludedSpecies: MutableList<String> = mutableListOf("ditto"),

    // Party Mode settings.
    /** Whether Party Mode sessions can run at all. */
    var partyEnabled: Boolean = true,
    /** Timer length in seconds for party sessions. */
    var partyTimerSeconds: Int = 300,
    /** Seconds allowed for party consent. */
    var partyConsentSeconds: Int = 30,
    /** Radius in blocks within which party members count as nearby. */
    var partyRadius: Double = 64.0,
    /** Late-join penalty toggle and its percentage. */
    var partyLateJoinPenaltyEnabled: Boolean = false,
    var partyLateJoinPenaltyPct: Double = 20.0,
    /** Separate tier ladder for Party Mode. */
    var partyTiers: MutableList<ComboTier> = mutableListOf(),
    /** Scale of the family boost, as a percentage. */
    var familyBoostScalePct: Double = 100.0,

    // HUD settings.
    /** Show the HUD at all. */
    var hudEnabled: Boolean = true,
    /** Which screen position the HUD anchors to. */
    var hudAnchor: String = "RIGHT_MIDDLE",
    /** Hide the HUD while in battle. */
    var hudHideInBattle: Boolean = true,
    /** HUD opacity, as a percentage. */
    var hudOpacityPct: Int = 72,
)
