package dev.ixnedor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** State of the in-world boards: whether the player looks at one, and the leaderboard's first row. */
@Environment(EnvType.CLIENT)
object WqBoardController {
    /**
     * Volatile so a write on one thread is seen by a reader on another without locking.
     */
    @Volatile var aimingBoard = false
    /**
     * Index of the first leaderboard row shown.
     */
    var scroll = 0
}
