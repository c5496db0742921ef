/*
 * Client-only webhook settings: a master switch that is off by default, a batch interval, and four
 * separate feed configurations, each created with its defaults.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class MWebhook {
    var enabled = false
    var batchSeconds = 3
    var sprite = MSprite()
    var drops = MDropFeed()
    var gts = MGtsFeed()
    var spawns = MSpawnFeed()
}
