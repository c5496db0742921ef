/*
 * Holds one client-side upgrade entry whose add defaults to 9; every field has a default, giving a
 * no-arg constructor.
 */
package dev.bridenex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class AdminUpgrade(
    var id: String = "",
    var name: String = "",
    var add: Int = 9,
    var color: Int = 0x4DA8E1,
    var model: String = "",
)
