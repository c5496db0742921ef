/*
 * Pairs a status code with a string a, both empty by default.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkStatus(val code: String = "", val a: String = "")
