/*
 * Holds one spawn entry as sent by the server. The list fields are nullable and default to null,
 * and each matching ...List getter turns null into an empty list so callers can iterate without
 * checking. The other fields default to empty or zero, except rules, which defaults to 1.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkSpawnView(
    val id: String = "",
    val bucket: String = "",
    val level: String = "",
    val weight: Double = 0.0,
    val context: String = "",
    val biomeCount: Int = 0,
    val alpha: Boolean = false,
    val herd: String = "",
    val herdOf: List<WkHerdMemberView>? = null,
    val variants: List<String>? = null,
    val rules: Int = 1,
    val cond: List<WkCondView>? = null,
    val anti: List<WkCondView>? = null,
    val held: List<WkHeldView>? = null,
    val mult: List<WkMultiplierView>? = null,
) {
    val condList: List<WkCondView> get() = cond ?: emptyList()
    val antiList: List<WkCondView> get() = anti ?: emptyList()
    val heldList: List<WkHeldView> get() = held ?: emptyList()
    val multList: List<WkMultiplierView> get() = mult ?: emptyList()
    val herdList: List<WkHerdMemberView> get() = herdOf ?: emptyList()
    val variantList: List<String> get() = variants ?: emptyList()
}
