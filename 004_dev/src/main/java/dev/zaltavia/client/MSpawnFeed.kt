/*
 * Mutable spawn-feed settings: a webhook target, on/off flags per spawn kind, and a throttle in
 * seconds.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Spawn-feed settings. */
@Environment(EnvType.CLIENT)
class MSpawnFeed {
    var target = MWebhookTarget()
    var shiny = true
    var paradox = true
    var ultraBeast = true
    var alpha = false
    var bossSpawn = true
    var legendSpawn = true
    var throttleSeconds = 5
}
