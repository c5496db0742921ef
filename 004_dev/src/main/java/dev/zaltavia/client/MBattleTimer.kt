/*
 * Holds the client-side settings for the battle move-selection countdown. These cover its length
 * and which battle types it applies to. They also give the action-bar text with a {time}
 * placeholder and an urgent variant, the warning points with their sound, and the timeout message
 * and sound.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** เวลาเลือกสกิลในศึก */
@Environment(EnvType.CLIENT)
class MBattleTimer {
    var enabled = true
    var seconds = 90
    var pvp = true
    var wild = true
    var npc = true
    var boss = true
    var actionBar = true
    var barFormat = "§eเลือกสกิลใน §f{time}§7 · §8ไม่เลือก = สุ่มให้"
    var urgentSeconds = 10
    var urgentFormat = "§cรีบเลือก! §f{time}§7 · §8ไม่เลือก = สุ่มให้"
    var warnAt = mutableListOf(30, 10)
    var warnSound = "minecraft:block.note_block.pling"
    var warnSoundVolume = 0.6f
    var warnSoundPitch = 1.5f
    var timeoutMessage = "§6[Battle] §7หมดเวลาเลือกสกิล §fระบบสุ่มให้แล้ว"
    var timeoutSound = "minecraft:block.note_block.bass"
    var timeoutSoundVolume = 0.8f
    var timeoutSoundPitch = 0.8f
}
