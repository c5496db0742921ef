/*
 * Holds a model's name, sha1, size, problem text, marker/length milliseconds and an optional box.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class PlModelInfo(val name: String, val sha1: String, val size: Long, val problem: String, val markerMs: Int, val lengthMs: Int, val box: DoubleArray? = null)
