/*
 * Holds the chat settings: an on switch, a line format with {prefix}, {name} and {message}
 * placeholders, and the colors.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** แชท — format กำหนดเอง */
@Environment(EnvType.CLIENT)
class MChat {
    var enabled = true
    var format = "{prefix} {name} §7» {message}"
    var nameColor = "prefix-main"
    var messageColor = "§f"
    /** แสดงแจ้งเตือนของม็อดอื่น */
    var notifyOtherMods = true
}
