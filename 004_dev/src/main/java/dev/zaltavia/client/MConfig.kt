/*
 * Groups every client setting section into one object. Each field starts as a fresh default
 * instance, and because they are vars a whole section can be replaced.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** config ทั้งหมดฝั่ง client */
@Environment(EnvType.CLIENT)
class MConfig {
    var chat = MChat()
    var showcase = MShowcase()
    var whisper = MWhisper()
    var mention = MMention()
    var staff = MStaff()
    var announce = MAnnounce()
    var timer = MTimer()
    var battleTimer = MBattleTimer()
    var webhook = MWebhook()
    var repair = MRepair()
    var tm = MTm()
}
