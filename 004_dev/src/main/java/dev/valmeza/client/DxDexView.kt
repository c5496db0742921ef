package dev.valmeza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

// ── Data views ──────────────────────────────────────────────────────────────────
// Caught/total progress of one dex, ready for display.

@Environment(EnvType.CLIENT)
class DxDexView(
    val id: String = "",
    val label: String = "",
    val caught: Int = 0,
    val total: Int = 0,
    val percent: Double = 0.0,
)
