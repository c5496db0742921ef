/*
 * Pairs an integer h with a drawing callback that takes a class_332 and three integers.
 */
package dev.sybelor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class PmRow(
    val h: Int,
    val draw: (class_332, Int, Int, Int) -> Unit
)
