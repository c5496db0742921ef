package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** State of the change-skin screen that outlives the screen while a change is awaited. */
@Environment(EnvType.CLIENT)
object ChangeSkinState {
    /** While true, SkinChangeWatcher reopens the screen when nothing else is open. */
    var keepOpen = false
    /** Status line shown under the player list. */
    var status = ""
    /** Last name sent with Set, refilled into the name field. */
    var lastName = ""
}
