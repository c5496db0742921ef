package dev.sybelor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Every field defaults to zero / false. */
@Environment(EnvType.CLIENT)
class PmBuffView(
    val shinyMult: Double = 0.0,
    val catchRateAdd: Double = 0.0,
    val minPerfectIv: Int = 0,
    val hiddenAbilityPercent: Double = 0.0,
    val spawnRareMult: Double = 0.0,
    val fishingLuck: Double = 0.0,
    val expMult: Double = 0.0,
    val evBattleAdd: Int = 0,
    val friendshipMult: Double = 0.0,
    val passXpMult: Double = 0.0,
    val dimMinutesPerDay: Int = 0,
    val berryYieldAdd: Double = 0.0,
    val apricornYieldAdd: Double = 0.0,
    val moneyMult: Double = 0.0,
    val shopDiscount: Double = 0.0,
    val gtsExtraListings: Int = 0,
    val daycareSpeedUp: Double = 0.0,
    val dailyMoney: Double = 0.0,
    val flyOff: Boolean = false,
)
