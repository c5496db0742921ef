package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One loot row in a tier. [itemSnbt] describes the item; [id] references this row in edit commands. */
@Environment(EnvType.CLIENT)
class PlLootDto(
    val id: String,
    val itemSnbt: String,
    val display: String,
    val min: Int,
    val max: Int,
    val weight: Double,
    val guaranteed: Boolean,
)
