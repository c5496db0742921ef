/*
 * Client-only settings holder with an on switch, a use count and a repairable flag.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class MTm {
    var enabled = true
    var uses = 2
    var repairable = true
}
