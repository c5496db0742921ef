package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One spawn-alert category; [message] takes {species} {x} {y} {z} {dimension}. */
@Environment(EnvType.CLIENT)
class MCategory {
    /**
     * Every field has a default, so a category can be built empty and then filled in.
     */
    var id = ""
    /** Blank = shiny. */
    var label = ""
    var enabled = true
    /** Seconds before the same category is announced again. */
    var throttleSeconds = 30
    var message = ""
}
