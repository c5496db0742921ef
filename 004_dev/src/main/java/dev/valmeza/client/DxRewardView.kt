package dev.valmeza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799

/** Client-side view of a single reward entry. */
@Environment(EnvType.CLIENT)
class DxRewardView(
    val kind: String = "",
    val itemSnbt: String = "",
    val itemId: String = "",
    val count: Int = 1,
    val amount: Double = 0.0,
    val amountText: String = "",
    val level: Int = 1,
    val minPerfectIv: Int = 0,
    val shinyPercent: Double = 0.0,
    val hiddenAbilityPercent: Double = 0.0,
    val alphaPercent: Double = 0.0,
    val unbreed: Boolean = false,
    val species: List<String>? = null,
    val speciesLabel: String = "",
) {
    /** Cached icon stack for this reward; transient so it is never serialized. */
    @Transient
    var iconCache: class_1799? = null

    /**
     * Kind matching is exact and case-sensitive, so any other value such as "pokemon" is neither
     * Pokemon nor currency.
     */
    val isPokemon get() = kind == "POKEMON"
    val isCurrency get() = kind == "CURRENCY"
    /**
     * A missing species list reads as empty, so callers never need a null check.
     */
    val speciesList get() = species.orEmpty()
}
