package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** ข้อความกระซิบ — format and the sound the receiver hears. */
@Environment(EnvType.CLIENT)
class MWhisper {
    var enabled = true
    /** {name} = the other player, {message} = the text. */
    var format = "§d[กระซิบ] §f{name} §7» §f{message}"
    /**
     * Defaults to volume 0.7 and pitch 1.2. A blank id shows as silent on the screen.
     */
    var sound = "minecraft:entity.experience_orb.pickup"
    var soundVolume = 0.7f
    var soundPitch = 1.2f
}
