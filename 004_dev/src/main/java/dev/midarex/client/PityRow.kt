package dev.midarex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One player's pity counter, as the server lists it. */
@Environment(EnvType.CLIENT)
data class PityRow(val player: String = "", val count: Int = 0)
