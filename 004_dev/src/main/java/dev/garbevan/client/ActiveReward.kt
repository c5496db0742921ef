package dev.garbevan.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A rolled reward shown on its gacha from [startMs] until [endMs] (client clock). */
@Environment(EnvType.CLIENT)
data class ActiveReward(
    val type: String,
    val itemNbt: String,
    val species: String,
    val shiny: Boolean,
    val startMs: Long,
    val endMs: Long,
)
