/*
 * Holds one drop row; unset fields default to p 100.0 and q "1".
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
internal class WkDropEntry(
    val i: String = "",
    val p: Double = 100.0,
    val q: String = "1"
)
