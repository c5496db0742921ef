package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Server `held` row. Property names match the short JSON keys. */
@Environment(EnvType.CLIENT)
class WkHeldView(
    val i: String = "",
    val p: Double = 0.0,
    val a: Boolean = false
)
