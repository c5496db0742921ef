package dev.zenvivik.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Key prefix for custom item definitions. */
@Environment(EnvType.CLIENT)
object CraftDefKeys { const val prefix = "def:" }
