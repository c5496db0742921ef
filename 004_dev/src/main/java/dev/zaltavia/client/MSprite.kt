/*
 * Sprite settings: an on switch plus primary and fallback URL templates, empty by default.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Sprite URL template settings. */
@Environment(EnvType.CLIENT)
class MSprite {
    var enabled = true
    var urlTemplate = ""
    var fallbackTemplate = ""
}
