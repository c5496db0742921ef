package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Server `herd` row — one herd member. Property names match the short JSON keys. */
@Environment(EnvType.CLIENT)
class WkHerdMemberView(
    val d: String = "",
    val k: String = "",
    val l: Boolean = false,
    val a: Boolean = false,
    val p: Double = 0.0
)
