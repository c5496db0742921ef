/*
 * Client-only settings for one webhook destination, covering URL, sender name, avatar and
 * plain-text mode, switched off by default.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class MWebhookTarget {
    var enabled = false
    var url = ""
    var username = "Mossvale"
    var avatarUrl = ""
    var plainText = false
}
