/*
 * Holds the showcase settings that EssShowcaseScreen edits.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** อวดโปเกม่อน/ไอเทมในแชท — limits and the warnings sent with them. */
@Environment(EnvType.CLIENT)
class MShowcase {
    var enabled = true
    /**
     * The defaults of 3 and 10 lie inside the screen's stepper ranges, 1 to 10 and 0 to 600.
     */
    var maxPerMessage = 3
    var cooldownSeconds = 10
    var warning = "§cโชว์ได้ไม่เกินจำนวนที่กำหนดต่อข้อความ"
    var cooldownWarning = "§cรอคูลดาวน์ก่อนโชว์อีกครั้ง"
    var itemWarning = "§cไม่มีไอเทมให้โชว์"
}
