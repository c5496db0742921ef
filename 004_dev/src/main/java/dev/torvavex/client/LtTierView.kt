package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Read-only view of a tier's settings and species. */
@Environment(EnvType.CLIENT)
internal class LtTierView(
    val id: String, val display: String, val weight: Double, val percent: Double,
    val level: Int, val minPerfectIv: Int, val shinyPercent: Double, val alphaPercent: Double,
    val alwaysAlpha: Boolean, val banAsInput: Boolean, val excluded: Set<String>,
    val species: List<LtSpecies>,
)
