package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A repair permission tier with its own price and Force cooldown. */
@Environment(EnvType.CLIENT)
class MRepairTier {
    /**
     * Empty by default, so a tier needs a permission set before it can match anyone.
     */
    var permission = ""
    var price = 3000.0
    /**
     * Seconds; 21600 is six hours.
     */
    var forceCooldownSeconds = 21600
}
