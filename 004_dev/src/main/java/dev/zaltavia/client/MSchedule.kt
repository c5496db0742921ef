package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One timed announcement: fires every [intervalMinutes] on the server clock. */
@Environment(EnvType.CLIENT)
class MSchedule {
    var id = ""
    var enabled = true
    /**
     * Defaults to 15 minutes. The message list starts empty.
     */
    var intervalMinutes = 15
    /** Pick the next message at random instead of in order. */
    var random = false
    var messages: MutableList<String> = mutableListOf()
}
