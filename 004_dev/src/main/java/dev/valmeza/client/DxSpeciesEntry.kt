package dev.valmeza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One pickable species: [k] is its key, [d] its display name. */
@Environment(EnvType.CLIENT)
class DxSpeciesEntry(
    val k: String = "",
    val d: String = "",
)
