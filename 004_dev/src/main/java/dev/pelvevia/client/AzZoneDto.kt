/*
 * Holds one zone's settings and counts as the client receives them, for screens to display.
 * problems() checks four rules and adds one colour-coded message for each rule broken, in check
 * order; an empty list means none applied.
 */
package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** ข้อมูลโซน (DTO) สำหรับฝั่งไคลเอนต์. */
@Environment(EnvType.CLIENT)
class AzZoneDto(
    val id: String, val name: String, val dim: String, val disabled: Boolean,
    val periodSeconds: Int, val heightUp: Int, val heightDown: Int,
    val fixedY: Boolean, val fixedMinY: Int, val fixedMaxY: Int,
    val barColor: String, val cells: Int,
    val tiers: List<AzTierDto>,
    val payableTiers: Int, val inside: Int
) {
    /** ตรวจการตั้งค่าโซน คืนรายการปัญหา. */
    fun problems(): List<String> {
        val out = ArrayList<String>()
        // A zone with zero cells gets an error message.
        if (cells == 0) out.add("\u00a7c\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e23\u0e30\u0e1a\u0e32\u0e22\u0e1e\u0e37\u0e49\u0e19\u0e17\u0e35\u0e48 \u2014 \u0e42\u0e0b\u0e19\u0e19\u0e35\u0e49\u0e08\u0e30\u0e44\u0e21\u0e48\u0e17\u0e33\u0e07\u0e32\u0e19\u0e40\u0e25\u0e22")
        if (disabled) out.add("\u00a7c\u0e42\u0e0b\u0e19\u0e19\u0e35\u0e49\u0e16\u0e39\u0e01\u0e1b\u0e34\u0e14\u0e2d\u0e22\u0e39\u0e48")
        // Zero payable tiers gets a message with a different colour prefix from the other checks.
        if (payableTiers == 0) out.add("\u00a7e\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e21\u0e35\u0e02\u0e2d\u0e07\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25\u0e17\u0e35\u0e48\u0e08\u0e48\u0e32\u0e22\u0e44\u0e14\u0e49 \u2014 \u0e15\u0e49\u0e2d\u0e07\u0e21\u0e35\u0e23\u0e30\u0e14\u0e31\u0e1a\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01 > 0 \u0e41\u0e25\u0e30\u0e02\u0e2d\u0e07\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01 > 0")
        // This applies only in fixed-Y mode. A span of 1 or less is flagged, such as 64–65, equal
        // bounds, or inverted ones like 70–60. The message includes both bounds.
        if (fixedY && fixedMaxY - fixedMinY <= 1) out.add("\u00a7c\u0e42\u0e2b\u0e21\u0e14 Y \u0e15\u0e32\u0e22\u0e15\u0e31\u0e27\u0e41\u0e15\u0e48\u0e0a\u0e48\u0e27\u0e07 Y \u0e41\u0e04\u0e1a\u0e40\u0e01\u0e34\u0e19\u0e44\u0e1b (" + fixedMinY + "\u2013" + fixedMaxY + ")")
        return out
    }
}
