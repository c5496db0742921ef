/*
 * Holds the dex snapshot the client receives. Every field has a default, so a snapshot that leaves
 * fields out still builds. Null dex and milestone lists read as empty, and find returns the first
 * milestone with a matching id, or null.
 */
package dev.valmeza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Client-side model of the dex state snapshot. */
@Environment(EnvType.CLIENT)
class DxState(
    val isOp: Boolean = false,
    val cobblemon: Boolean = false,
    val currency: String = "",
    val caught: Int = 0,
    val total: Int = 0,
    val percent: Double = 0.0,
    val claimAll: Boolean = true,
    val announceOff: Boolean = false,
    val announceFormat: String = "",
    val trimmed: Boolean = false,
    val dexes: List<DxDexView>? = null,
    val milestones: List<DxMilestoneView>? = null,
) {
    val dexList get() = dexes.orEmpty()
    val milestoneList get() = milestones.orEmpty()
    fun find(id: String) = milestoneList.firstOrNull { it.id == id }
}
