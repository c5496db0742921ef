/*
 * Carries one tier's id, name, abbreviation, color, weight and entries.
 */
package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class AzTierDto(val id: String, val name: String, val abbr: String, val color: String, val weight: Double, val entries: List<AzEntryDto>)
