package dev.fenrelor.config

/** GTS server settings edited by the admin screen (sent as JSON). */
class GtsConfig {
    var tierFloors: MutableMap<String, Double> = mutableMapOf()
    /**
     * Six floors by default, all 0.0, one per IV stat.
     */
    var ivFloors: MutableList<Double> = MutableList(6) { 0.0 }
    var maxPrice: Double = 0.0
    var maxListingsPerPlayer: Int = 0
    var listingDurationHours: Int = 0
    var taxPercent: Double = 0.0
}
