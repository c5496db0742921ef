/*
 * Holds one milestone's display data on the client, with defaults for every field, plus getters
 * that turn the nullable reward list and the mode string into easy checks.
 */
package dev.valmeza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class DxMilestoneView(
    val id: String = "",
    val mode: String = "GLOBAL", // GLOBAL | DEX | STEP
    val dexId: String = "",
    val dexLabel: String = "",
    val percent: Double = 0.0,
    val everyN: Int = 25,
    val maxRepeat: Int = 0,
    val title: String = "",
    val displayTitle: String = "",
    val current: Double = 0.0,
    val target: Double = 0.0,
    val progress: Double = 0.0,
    val claimable: Int = 0,
    val claimedCount: Int = 0,
    val earned: Int = 0,
    val problem: String = "",
    val needText: String = "",
    val rewards: List<DxRewardView>? = null,
) {
    /**
     * A null reward list reads as empty, so callers can loop over it without a null check.
     */
    val rewardList: List<DxRewardView> get() = rewards ?: emptyList()
    /**
     * Matching is exact and case-sensitive, so "GLOBAL" or any other mode value makes both this
     * and isDex false.
     */
    val isStep: Boolean get() = mode == "STEP"
    val isDex: Boolean get() = mode == "DEX"
}
