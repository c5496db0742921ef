/*
 * Wraps a stamp and an optional string list, exposed as a set.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkCaught(val stamp: Long = 0, val c: List<String>? = null) { val keys: Set<String> get() = c?.toHashSet() ?: emptySet() }
