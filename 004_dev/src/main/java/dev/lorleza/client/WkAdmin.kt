package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
// per-player wiki settings + whether the viewer is op
class WkAdmin(val op: Boolean = false, val showDatapackFormChanges: Boolean = false)
