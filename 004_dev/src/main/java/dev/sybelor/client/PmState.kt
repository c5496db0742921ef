/*
 * Holds one immutable client-side copy of server settings, availability flags, message templates,
 * counts, tiers, dimension settings, lpGroups names and one page of player results. Every field
 * has a default, so a partial snapshot still constructs. The nullable collections are read through
 * getters that substitute empty lists or a default dimension view, so screen code needs no null
 * checks.
 */
package dev.sybelor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Read-only snapshot of the server state that the client screen shows. */
@Environment(EnvType.CLIENT)
class PmState(
    val isOp: Boolean = false,
    val disabled: Boolean = false,
    val storeBroken: Boolean = false,
    val lpAvailable: Boolean = false,
    val opacAvailable: Boolean = false,
    val mailAvailable: Boolean = false,

    val maxDaysPerGrant: Int = 365,
    val maxDaysTotal: Int = 1825,
    val keepExpiredDays: Int = 30,

    val announceOff: Boolean = false,
    val announceFormat: String = "",
    val grantMessage: String = "",
    val expireMessage: String = "",
    val warnMessage: String = "",
    val flyOnMessage: String = "",
    val flyOffMessage: String = "",
    val warnDaysText: String = "",

    val activeCount: Int = 0,
    val totalCount: Int = 0,

    val dailyAccrue: Boolean = false,
    val dailyMailSubject: String = "",
    val dailyMailBody: String = "",
    val dailyNoticeMessage: String = "",

    val econAvailable: Boolean = false,
    val currencies: List<String>? = null,
    val tiers: List<PmTierView>? = null,
    val dim: PmDimView? = null,
    val lpGroups: List<String>? = null,

    val players: List<PmPlayerView>? = null,
    val playerQuery: String = "",
    val playerPage: Int = 0,
    val playerPages: Int = 1,
    val playerTotal: Int = 0,
) {
    val tierList: List<PmTierView> get() = tiers ?: emptyList()
    /**
     * A new default PmDimView is built on every read while dim is null, so repeated reads return
     * distinct objects.
     */
    val dimension: PmDimView get() = dim ?: PmDimView()
    val groupList: List<String> get() = lpGroups ?: emptyList()
    val currencyList: List<String> get() = currencies ?: emptyList()
    val playerList: List<PmPlayerView> get() = players ?: emptyList()

    /**
     * Returns the first tier whose id matches exactly, or null when none matches; with duplicate
     * ids the earlier entry wins.
     */
    fun tier(id: String): PmTierView? = tierList.firstOrNull { it.id == id }
}
