/*
 * Holds the GTS webhook settings: a target, listing and sale switches, and a minimum price that
 * defaults to 0.0.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** GTS — webhook ตอนลงขาย/ขายได้ */
@Environment(EnvType.CLIENT)
class MGtsFeed {
    var target = MWebhookTarget()
    var onList = true
    var onSold = true
    var minPrice = 0.0
}
