/*
 * Holds one edge record; its nullable list fields are read through getters that substitute an
 * empty list when absent.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkEvoEdge(
  val f: String = "",
  val t: String = "",
  val tf: String = "",
  val ff: String = "",
  val kind: String = "",
  val res: String = "",
  val perm: Boolean = false,
  val items: List<String>? = null,
  val held: List<String>? = null,
  val cond: List<WkEvoCond>? = null,
  val moves: List<String>? = null
) {
  val itemList: List<String> get() = items ?: emptyList()
  val heldList: List<String> get() = held ?: emptyList()
  val condList: List<WkEvoCond> get() = cond ?: emptyList()
  val moveList: List<String> get() = moves ?: emptyList()

  /**
   * Drops the first space-separated word of res and joins the rest with commas, filtering blanks
   * from repeated spaces, so "x  a b" gives "a, b"; a blank res gives "".
   */
  fun aspectText(): String =
    if (res.isBlank()) "" else res.trim().split(' ').drop(1).filter { it.isNotBlank() }.joinToString(", ")
}
