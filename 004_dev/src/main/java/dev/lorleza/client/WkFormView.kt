/*
 * Holds a form id and label; display falls back to WkText.formNormal when the label is blank.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkFormView(
  val id: String = "",
  val label: String = ""
) {
  fun display(): String = if (label.isBlank()) WkText.formNormal else label
}
