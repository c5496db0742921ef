package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Model file info: hash, size, problem text and which animations it has. */
@Environment(EnvType.CLIENT)
class EvModelInfo(
    val name: String,
    val sha1: String,
    val size: Long,
    val problem: String,
    val hasIdle: Boolean,
    val hasActive: Boolean,
    val hasActiveIdle: Boolean,
    val box: DoubleArray?,
    val gate: DoubleArray?,
)
