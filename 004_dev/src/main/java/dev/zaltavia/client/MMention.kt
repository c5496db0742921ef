package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** เรียกชื่อในแชท — the named player gets a title and a sound. */
@Environment(EnvType.CLIENT)
class MMention {
    var enabled = true
    /** {name} = the player who mentioned. */
    var title = "§e{name} §fเรียกคุณ"
    /**
     * Defaults to volume 0.8 and pitch 1.0. The screen keeps pitch within 0.5 to 2.
     */
    var sound = "minecraft:block.note_block.bell"
    var soundVolume = 0.8f
    var soundPitch = 1.0f
}
