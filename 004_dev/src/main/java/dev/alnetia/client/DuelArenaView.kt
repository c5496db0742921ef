package dev.alnetia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** 客户端用的竞技场视图。 */
@Environment(EnvType.CLIENT)
data class DuelArenaView(
    val name: String,
    val type: String,
    val ready: Boolean,
    val aSet: Boolean,
    val bSet: Boolean,
    val dim: String,
    val pos: String,
    val busy: Boolean = false,
)
