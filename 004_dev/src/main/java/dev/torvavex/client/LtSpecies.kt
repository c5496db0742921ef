package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One species of a tier's pool: its key (as the server names it) and display name. */
@Environment(EnvType.CLIENT)
data class LtSpecies(val key: String, val name: String)
