package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** ประวัติกล่อง 1 แถว */
@Environment(EnvType.CLIENT)
class PlHistoryRow(
    val time: Long, val kind: String, val tier: String, val dim: String,
    val x: Long, val y: Long, val z: Long, val player: String,
    val items: String, val count: Int, val dest: String
) {
    /** สีของแถวตามชนิดเหตุการณ์ */
    fun tone(): Int = when (kind) {
        "SPAWN" -> 0xFF4A9EFF.toInt()
        "OPEN" -> 0xFF3FB950.toInt()
        "LOST" -> 0xFFFF5555.toInt()
        else -> 0xFF9A9A9A.toInt()
    }
}
