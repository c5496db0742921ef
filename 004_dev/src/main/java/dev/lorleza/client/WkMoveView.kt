/*
 * Client-only value holder of three strings, two doubles and three ints, each defaulted so it can
 * be built without arguments.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkMoveView(
    val m: String = "",
    val t: String = "",
    val c: String = "",
    val p: Double = 0.0,
    val a: Double = 0.0,
    val pp: Int = 0,
    val pr: Int = 0,
    val lv: Int = 0,
)
