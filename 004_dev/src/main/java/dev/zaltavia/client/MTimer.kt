/*
 * Client-only settings for a named countdown: how its bar looks and drains, warnings at set
 * remaining marks, an end message with title and sound, and the last name, length and command
 * used.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class MTimer {
    /**
     * Templates here take {name} and {time} placeholders, and each § starts a Minecraft formatting
     * code.
     */
    var barFormat = "§e◆ §f{name} §7» §f{time}"
    var barColor = "YELLOW"
    var barStyle = "PROGRESS"
    var drain = true
    var urgent = true
    var urgentSeconds = 10
    var warnEnabled = true
    var warnAt: MutableList<Int> = mutableListOf(300, 60, 30, 10)
    var warnMessage = "§e◆ §f{name} §7» §fเหลืออีก §e{time}"
    var warnTitle = true
    var warnSound = "minecraft:block.note_block.pling"
    var warnSoundVolume = 0.7f
    var warnSoundPitch = 1.4f
    var endMessage = "§e◆ §f{name} §7» §aถึงเวลาแล้ว"
    var endTitleEnabled = true
    var endTitle = "§e{name}"
    var endSubtitle = "§fถึงเวลาแล้ว"
    var endSound = "minecraft:ui.toast.challenge_complete"
    var endSoundVolume = 0.9f
    var endSoundPitch = 1.0f
    var lingerSeconds = 4

    var lastName = ""
    var lastSeconds = 300
    var lastCommand = ""
}
