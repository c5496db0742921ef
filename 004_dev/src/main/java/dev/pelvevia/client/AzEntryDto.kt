/*
 * Carries one entry's kind, weight, count, item SNBT, currency amount, command and label as
 * read-only values.
 */
package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT) class AzEntryDto(
    val kind: String,
    val weight: Double,
    val itemSnbt: String,
    val count: Int,
    val currencyId: String,
    val amount: Double,
    val command: String,
    val label: String,
)
