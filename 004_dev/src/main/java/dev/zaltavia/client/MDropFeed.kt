/*
 * Holds the drop and boss announcement settings: one webhook target plus banner, gacha and boss
 * switches. bannerTiers starts empty, and both chance caps default to 5.0.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** ดรอป & บอส */
@Environment(EnvType.CLIENT)
class MDropFeed {
    var target = MWebhookTarget()

    var bannerEnabled = true
    /** tier ที่ให้ประกาศ */
    var bannerTiers = mutableListOf<String>()
    var bannerPityAlways = true

    var gachaEnabled = true
    var gachaMaxChance = 5.0
    var gachaMutedIds = mutableListOf<String>()
    var legendTradeOff = false

    var bossEnabled = true
    var bossOneWinner = true
    var bossEveryone = true
    var bossMaxChance = 5.0
}
