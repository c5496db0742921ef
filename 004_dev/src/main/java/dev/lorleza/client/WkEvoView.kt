/*
 * Holds nodes and edges with lookups; node and from scan the lists linearly on every call.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkEvoView(
  val root: String = "",
  val nodes: List<WkEvoNode>? = null,
  val edges: List<WkEvoEdge>? = null,
  val count: Int = 0,
  val stages: Int = 1
) {
  val nodeList: List<WkEvoNode> get() = nodes ?: emptyList()

  val edgeList: List<WkEvoEdge> get() = edges ?: emptyList()

  /**
   * Returns the first node whose k matches, so duplicates shadow later entries; null when none
   * match.
   */
  fun node(key: String): WkEvoNode? = nodeList.firstOrNull { it.k == key }

  fun from(key: String): List<WkEvoEdge> = edgeList.filter { it.f == key }
}
