/*
 * Holds one node record; typeList reads the nullable types list, giving an empty list when absent.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkEvoNode(
  val k: String = "",
  val d: String = "",
  val n: Int = 0,
  val types: List<String>? = null
) {
  val typeList: List<String> get() = types ?: emptyList()
}
