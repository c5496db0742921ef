/*
 * Mutable client-side repair display state: current and base price, discount flag, item-count
 * bounds, balance, currency symbol, Force status and blocked items.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Repair display state. */
@Environment(EnvType.CLIENT)
class MRepairState {
    var enabled = true
    var eco = false
    var price = 0.0
    var basePrice = 0.0
    var discounted = false
    var allDiscount = 0.0
    var minItems = 3
    var maxItems = 41
    /**
     * Starts at -1.0 rather than zero.
     */
    var balance = -1.0
    var symbol = ":pokedollar:"
    var forceEnabled = true
    var forceLeft = 0
    var forceCooldown = 0
    var blocked: MutableList<String> = mutableListOf()
}
