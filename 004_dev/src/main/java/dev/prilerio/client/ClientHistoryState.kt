package dev.prilerio.client

import dev.prilerio.HistoryPage

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Spawn history — client cache for the history screen. */
@Environment(EnvType.CLIENT)
object ClientHistoryState {
    /** The last received page. */
    @Volatile var page: HistoryPage = HistoryPage()
    /** The player's in-progress search text. */
    var draft: String = ""
}
