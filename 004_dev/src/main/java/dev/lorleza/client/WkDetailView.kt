/*
 * Holds one entry's detail data for the client UI as immutable values whose defaults let any field
 * be left out. Each nullable list has a matching getter that returns an empty list instead of
 * null, so callers can iterate without null checks. moveSource turns a move group into a mode key
 * read from moveSources; a missing egg value falls back to "egghatch_only".
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
internal class WkDetailView(
    val k: String = "",
    val form: String = "",
    val n: Int = 0,
    val d: String = "",
    val forms: List<WkFormView>? = null,
    val types: List<String>? = null,
    val regions: List<String>? = null,
    val labels: List<String>? = null,
    val height: Double = 0.0,
    val weight: Double = 0.0,
    val maleRatio: Double = -1.0,
    val shoulder: Boolean = false,
    val riding: WkRidingView? = null,
    val catchRate: Int = 0,
    val baseExp: Int = 0,
    val friendship: Int = 0,
    val eggCycles: Int = 0,
    val expGroup: String = "",
    val eggGroups: List<String>? = null,
    val stats: List<WkStatView>? = null,
    val statTotal: Int = 0,
    val abilities: List<WkAbilityView>? = null,
    val dex: List<String>? = null,
    val spawns: List<WkSpawnView>? = null,
    val legend: List<WkLegendView>? = null,
    val gated: Boolean = false,
    val evo: WkEvoView? = null,
    val msd: List<WkMsdFormView>? = null,
    val moves: WkMovesView? = null,
    val moveSources: Map<String, String>? = null,
    val drops: WkDropsView? = null
) {
    /**
     * Computed on each access and not cached; it returns forms itself when present, and the other
     * *List getters below follow the same pattern.
     */
    val formList: List<WkFormView>
        get() = forms ?: emptyList()

    val typeList: List<String>
        get() = types ?: emptyList()

    val regionList: List<String>
        get() = regions ?: emptyList()
    val labelList: List<String>
        get() = labels ?: emptyList()
    val eggGroupList: List<String>
        get() = eggGroups ?: emptyList()
    val statList: List<WkStatView>
        get() = stats ?: emptyList()
    val abilityList: List<WkAbilityView>
        get() = abilities ?: emptyList()
    val dexList: List<String>
        get() = dex ?: emptyList()
    val spawnList: List<WkSpawnView>
        get() = spawns ?: emptyList()
    val legendList: List<WkLegendView>
        get() = legend ?: emptyList()

    /**
     * Any n at or below zero shows as "----"; otherwise it is zero-padded to four digits, so 25
     * gives "0025" while 12345 prints in full.
     */
    val dexText: String
        get() = if (n <= 0) "----" else "%04d".format(n)

    /* 기술 그룹(egg/evo/learn)을 UI 가 쓰는 모드 키로 푼다.
       그 밖의 그룹은 moveSources 의 값을 그대로 쓴다. */
    fun moveSource(group: String): String = when (group) {
        "egg" -> if ((moveSources?.get("egg") ?: "").startsWith("t")) "egghatch" else "egghatch_only"
        "evo" -> "evolve"
        "learn" -> {
            // tm·tutor·legacy·special 값 중 tm_tr·tm·tr 첫 매칭, 없으면 dataonly 가 있으면 dataonly, 아니면 off.
            val learn = listOf("tm", "tutor", "legacy", "special").map { moveSources?.get(it) ?: "" }
            // The order of the source list decides between matches: with tm="dataonly" and
            // tutor="tr" the result is "tr". With all four missing, each maps to "" and the result
            // is "off".
            learn.firstOrNull { it == "tm_tr" || it == "tm" || it == "tr" }
                ?: if (learn.any { it == "dataonly" }) "dataonly" else "off"
        }
        else -> moveSources?.get(group) ?: ""
    }
}
