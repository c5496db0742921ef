package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
// ability entries — `n` = name, `h` = the hidden-ability slot
class WkAbilityView(val n: String = "", val h: Boolean = false)
