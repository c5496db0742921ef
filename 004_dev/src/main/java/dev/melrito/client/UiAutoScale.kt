package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Marker for a screen that should auto-fit GUI scale to the window,
 * reporting the minimum window size its panel needs.
 */
@Environment(EnvType.CLIENT)
interface UiAutoScale {
    /** Minimum window size the panel needs. */
    fun uiNeedW(): Int = 440
    /**
     * Screens override these defaults when their panel needs a different minimum size.
     */
    fun uiNeedH(): Int = 300
}
