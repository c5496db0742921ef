/*
 * Client-only value holder pairing a key, animation, holder and remaining active milliseconds with
 * three nullable LtMonView slots.
 */
package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class LtLive(
    val key: String,
    val anim: String,
    val holder: String,
    val activeRemainMs: Long,
    val left: LtMonView?,
    val right: LtMonView?,
    val result: LtMonView?,
)
