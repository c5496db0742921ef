/*
 * Plain client-side holder for a model's name, sha1 and size.
 */
package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class LtModelInfo(val name: String, val sha1: String, val size: Long)
