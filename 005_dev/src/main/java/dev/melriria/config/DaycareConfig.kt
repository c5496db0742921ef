/*
 * Holds the daycare settings as one immutable value: breeding and hatch durations in seconds,
 * one-in-N shiny and alpha odds, claim and delete costs, egg and nest limits, owner permission and
 * breeding rule switches.
 */
package dev.melriria.config

/**
 * Every property has a default, so a no-argument constructor gives a complete configuration, and
 * copy can change single fields.
 */
data class DaycareConfig(
    val breedingDurationSeconds: Int = 1800,
    val hatchDurationSeconds: Int = 1200,
    val shinyChanceOneIn: Int = 4096,
    val alphaChanceOneIn: Int = 0,
    val alwaysAlphaEgg: Boolean = false,
    val claimCost: Double = 10000.0,
    val deleteCost: Double = 2500.0,
    val maxEggStorage: Int = 10,
    val nestCount: Int = 4,
    val ownerPermission: String = "melriria.admin",
    val ownerFallbackOpLevel: Int = 4,
    val requireEggGroupCompat: Boolean = true,
    val enableInheritance: Boolean = true,
    val currencyKey: String = "",
    val keepVanillaPasture: Boolean = true,
    val requireOppositeGender: Boolean = true,
    val ivHatchSpeedBonus: Boolean = false,
    val enableBreedingItems: Boolean = true,
    val allowDitto: Boolean = false
)
