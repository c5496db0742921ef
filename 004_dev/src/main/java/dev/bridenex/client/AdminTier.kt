/*
 * Holds one client-side tier entry; every field has a default, so Kotlin also emits a no-arg
 * constructor.
 */
package dev.bridenex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class AdminTier(
    var id: String = "",
    var name: String = "",
    var color: Int = 0x8B5A2B,
    var model: String = "",
)
